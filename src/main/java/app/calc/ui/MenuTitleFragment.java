/*
 * Base for calculator screens that label themselves with their menu's title, taken from a string
 * array by CalcMenu ordinal, on screen and in the action bar. Subclasses pass their menu to the
 * constructor; one that inflates its own layout and calls super.onViewCreated must still include
 * menu_title_textview.
 */
package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.main.CalcMenu;

import base.BaseFragment;

/**
 * A calculator screen that so far shows only its title, in the action bar and on the screen.
 */
public abstract class MenuTitleFragment extends BaseFragment {
    public final CalcMenu menu;

    protected MenuTitleFragment(CalcMenu menu) {
        this.menu = menu;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_title, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // calc_menu_titles needs an entry for every CalcMenu ordinal in order, or this throws
        // ArrayIndexOutOfBoundsException.
        String title = getResources().getStringArray(R.array.calc_menu_titles)[menu.ordinal()];
        ((TextView) view.findViewById(R.id.menu_title_textview)).setText(title);

        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // Without a support action bar only the on-screen title is set.
        if (actionBar != null) {
            actionBar.setTitle(title);
            requireActivity().invalidateOptionsMenu();
        }
    }
}
