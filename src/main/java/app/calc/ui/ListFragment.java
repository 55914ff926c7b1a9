/*
 * Shows the calculator list: onCreateView stores the application context and inflates the layout.
 * onViewCreated then titles the action bar and turns a row tap into a drawer menu selection; for
 * example, the first row, at position 0, calls selectMenu(1).
 */
package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import base.BaseFragment;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.MainActivity;

/**
 * The list of the calculators; a tap opens one as its entry in the menu drawer does.
 */
public class ListFragment extends BaseFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is stored in the inherited appContext field before the view is
        // inflated.
        this.appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The host is cast to AppCompatActivity, so a host of any other type throws
        // ClassCastException here.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.calc_menu_list);
            // The options menu is rebuilt only when an action bar exists to hold it.
            appCompatActivity.invalidateOptionsMenu();
        }
        // Menu numbers are the list position + 1 (CalcMenu ordinal + 1).
        ((ListView) view.findViewById(R.id.calc_list_listview)).setOnItemClickListener((parent, row, position, id) ->
                ((MainActivity) getHostActivity()).leftDrawerFragment.selectMenu(position + 1));
        // The superclass call comes after the title and the row listener are set.
        super.onViewCreated(view, savedInstanceState);
    }
}
