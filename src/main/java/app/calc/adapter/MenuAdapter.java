/*
 * Builds the drawer list from three kinds of entries in one Object list: MenuRow objects for
 * calculators, the "close" String for the purchase entry, and the Integers 1 to 4 for fixed items.
 * refresh rebuilds entries from items and must run after items changes. getView picks each label
 * by the entry's type, and only the calculator whose menuId equals selectedMenuId gets
 * highlightColor.
 */
package app.calc.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.MenuTable.MenuRow;

import java.util.ArrayList;

import app.calc.ui.MainMenuFragment;
import settings.AppFormatUtil;

/**
 * The drawer's entries: a MenuRow per calculator, the purchase entry (key "close") while it is to
 * be shown, then MainMenuHandler's items 1 more apps, 2 premium, 3 info, 4 settings.
 */
public final class MenuAdapter extends BaseAdapter {
    /**
     * Indexed by item number minus one, so the Integers 1 to 4 that refresh adds map to these
     * titles in order.
     */
    private static final int[] ITEM_TITLES = {R.string.menu_more_apps, R.string.premium_version,
            R.string.menu_info, R.string.menu_setting};

    public final MainMenuFragment fragment;
    public ArrayList<MenuRow> items = new ArrayList<>();
    public final ArrayList<Object> entries = new ArrayList<>();
    public int selectedMenuId;
    public int highlightColor;

    public MenuAdapter(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    /** Rebuilds the entries from items and the purchase-entry flag, and redraws them. */
    public void refresh() {
        entries.clear();
        entries.addAll(items);
        // Skipped while the fragment has no context yet.
        if (fragment.appContext != null && AppFormatUtil.isPurchaseMenuShown(fragment.appContext)) {
            entries.add("close");
        }
        // With two calculators and the purchase entry shown, entries become two rows, "close",
        // then 1 to 4: eight in all.
        for (int item = 1; item <= ITEM_TITLES.length; item++) {
            entries.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, since entries mix rows, a String and Integers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_menu_row, parent, false));
        Object entry = entries.get(position);
        // Recycled views are reset to transparent unless this entry is the selected calculator.
        int background = Color.TRANSPARENT;
        if (entry instanceof MenuRow) {
            int menuId = ((MenuRow) entry).menuId;
            view.setText(parent.getResources().getStringArray(R.array.calc_menu_titles)[menuId - 1]);
            if (menuId == selectedMenuId) {
                background = highlightColor;
            }
        } else if (entry instanceof Integer) {
            view.setText(ITEM_TITLES[(Integer) entry - 1]);
        } else {
            // Only the purchase String reaches this branch.
            view.setText(R.string.calc_menu_remove_ads);
        }
        view.setBackgroundColor(background);
        return view;
    }
}
