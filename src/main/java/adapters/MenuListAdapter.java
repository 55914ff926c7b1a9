/*
 * Lists MenuTable's menus as plain text rows and tracks the one the user picks. loadMenus replaces
 * the list. getView titles each row from calc_menu_titles by menuId - 1 and colours the picked
 * row. A tap stores both the id and the row, redraws the list, then runs onMenuSelected.
 */
package adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.MenuTable;
import com.bellatia.calc.currency.db.MenuTable.MenuRow;

import java.util.ArrayList;

import settings.AppFormatUtil;

/**
 * The calculators a shortcut widget can open, one row each, the selected one in the theme colour.
 * A tap selects the row's menu and runs onMenuSelected.
 */
public class MenuListAdapter extends BaseAdapter {

    public final Activity activity;
    public final int kind;
    public final ArrayList<MenuRow> menus = new ArrayList<>();
    /** The selected menu's id (CalcMenu ordinal + 1), -1 for none. */
    public int selectedMenuId = -1;
    /**
     * The row of the last tap; it stays null until a tap, even if selectedMenuId is set from
     * outside.
     */
    public MenuRow selectedMenu;
    public Runnable onMenuSelected;

    public MenuListAdapter(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public void loadMenus() {
        menus.clear();
        menus.addAll(MenuTable.getInstance(activity).getMenus());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the table's row ids, not positions.
        return menus.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
        final MenuRow row = menus.get(position);
        // menuId 1 maps to the first title, so every menuId must be at least 1 and within the
        // array.
        view.setText(activity.getResources().getStringArray(R.array.calc_menu_titles)[row.menuId - 1]);
        view.setBackgroundColor(row.menuId == selectedMenuId ? AppFormatUtil.getThemeColor(activity) : Color.TRANSPARENT);
        // The highlight follows selectedMenuId, so setting it before notifyDataSetChanged moves
        // the colour to the tapped row.
        view.setOnClickListener(v -> {
            selectedMenuId = row.menuId;
            selectedMenu = row;
            notifyDataSetChanged();
            if (onMenuSelected != null) {
                onMenuSelected.run();
            }
        });
        return view;
    }
}
