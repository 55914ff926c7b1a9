package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.MenuTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.main.CalcMenu;
import com.bellatia.calc.currency.utils.Application;

import java.util.Locale;

import app.calc.adapter.MenuAdapter;
import base.BaseFragment;
import settings.AppFormatUtil;

/**
 * MainActivity's left drawer: the calculators of the menu table, then the purchase entry and the
 * entries MainMenuHandler opens (more apps, premium, info, settings). A calculator tap switches the
 * screen and records it as the last menu.
 */
public class MainMenuFragment extends BaseFragment {
    public final MenuAdapter menuAdapter = new MenuAdapter(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuAdapter.items = MenuTable.getInstance(appContext).getMenus();
        menuAdapter.selectedMenuId = CalcMenu.idOf(Application.sStartMenuName.toUpperCase(Locale.ROOT));
        menuAdapter.refresh();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView listView = view.findViewById(R.id.main_menu_listview);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener((parent, row, position, id) -> onEntryClick(menuAdapter.getItem(position)));
        applyColors();
    }

    private void onEntryClick(Object entry) {
        MainMenuHandler handler = new MainMenuHandler(this);
        if (entry instanceof MenuTable.MenuRow) {
            selectMenu(((MenuTable.MenuRow) entry).menuId);
        } else if (entry instanceof Integer) {
            handler.handleMenuItem((Integer) entry);
        } else {
            handler.handleMenuKey((String) entry);
        }
    }

    /** Shows the calculator with this menu number (CalcMenu ordinal + 1) and records it as the last menu. */
    public void selectMenu(int menuId) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt("last_menu", menuId).apply();
        menuAdapter.selectedMenuId = menuId;
        menuAdapter.refresh();
        ((MainActivity) getHostActivity()).switchContentFragment(MainActivity.fragmentForMenu(menuId));
    }

    /** The shown calculator's entry takes the theme colour; before the drawer is attached there is nothing to colour. */
    @Override
    public void applyColors() {
        if (appContext == null) {
            return;
        }
        menuAdapter.highlightColor = AppFormatUtil.getThemeColor(appContext);
        menuAdapter.refresh();
    }
}
