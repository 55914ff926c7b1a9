package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.appwidget.DdayBannerAppWidget;

import base.BaseFragment;
import common.CalendarDate;

/**
 * The DDAY menu's screen: the D-days with their memo, thumbnail and count to or from today. The
 * floating button adds a D-day; a tap opens one in the editor in the right drawer. When the drawer
 * closes, RightDrawerListener (kind 0) reloads the list and the banners if the editor changed
 * something, and locks the drawer while there is no D-day.
 */
public class DdayFragment extends BaseFragment implements DdayListener {
    /** What lists the D-days: reload(true) reads them again from the table. */
    public interface DdayList {
        void reload(boolean scrollToTop);
    }

    /** The D-day editor in the right drawer. */
    public DdayEditFragment editFragment;
    public DdayList ddayList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dday, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_dday);
            requireActivity().invalidateOptionsMenu();
        }

        MainActivity activity = (MainActivity) getHostActivity();
        activity.panelSlideListener = new RightDrawerListener(this, 0);
        editFragment = new DdayEditFragment();
        editFragment.listener = this;
        activity.showRightDrawerFragment(editFragment);

        ListView listView = view.findViewById(R.id.dday_listview);
        listView.setEmptyView(view.findViewById(R.id.dday_empty_textview));
        DdayListAdapter adapter = new DdayListAdapter(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> openEditor((int) id));
        ddayList = adapter;
        adapter.reload(false);
        lockDrawerIfEmpty();
        super.onViewCreated(view, savedInstanceState);
    }

    /** The floating button: a new D-day on today's date, opened in the editor. */
    @Override
    public void addNewRow() {
        DdayTable.DdayRow row = new DdayTable.DdayRow();
        CalendarDate today = new CalendarDate();
        today.normalize();
        row.date = row.targetDate = today.calendar.getTimeInMillis();
        DdayTable.getDdayTable(context).insert(context, row);
        ddayList.reload(true);
        DdayBannerAppWidget.updateWidgets(context);
        openEditor(row.id);
    }

    /** Shows the D-day of this id in the editor and slides the right drawer open. */
    public void openEditor(int id) {
        MainActivity activity = (MainActivity) getHostActivity();
        activity.getSupportFragmentManager().executePendingTransactions();
        editFragment.loadDday(id);
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, activity.rightDrawer);
        activity.drawerLayout.openDrawer(activity.rightDrawer);
    }

    /** The editor deleted its D-day: the drawer closes, and its listener reloads the list. */
    @Override
    public void onDdayDeleted() {
        ((MainActivity) getHostActivity()).closeRightDrawer();
    }

    /** The last D-day is gone: its editor has nothing to show, so the drawer closes. */
    public void onDdayListEmpty() {
        ((MainActivity) getHostActivity()).closeRightDrawer();
    }

    private void lockDrawerIfEmpty() {
        if (DdayTable.getDdayTable(context).count(context) == 0) {
            MainActivity activity = (MainActivity) getHostActivity();
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.rightDrawer);
        }
    }
}
