/*
 * Lays out a page of app menu tiles, three per row across four table rows, with one tile per
 * MainMenu.MenuType. setMenuTypes must be called first: it copies the types and, on the first call
 * only, inflates a tile per type, then rebuildLayout places the tiles in type order. Each tile's
 * view id is set to its type's ordinal. That id is how rebuildLayout finds tiles, how onClick
 * turns a tap back into a type and how updateInstallStatus picks the package to check. A tile's
 * check image is shown while its package is not installed.
 */
package com.bellatia.calc.currency.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.main.MainMenu;
import com.bellatia.libjee.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MainMenuPageView extends LinearLayout implements View.OnClickListener {
    private ArrayList menuViews; // view
    private ArrayList menuTypes; // MainMenu.MenuType

    public interface OnMainMenuListener {
    }

    /**
     * Only used by casting it to MainMenu in onClick, because this interface declares no methods.
     */
    private OnMainMenuListener listener;

    /**
     * Four rows of three give room for twelve tiles. A type at list index 12 or more maps to no
     * row, and its tile is not shown.
     */
    private TableRow menuRow1;
    private TableRow menuRow2;
    private TableRow menuRow3;
    private TableRow menuRow4;

    public MainMenuPageView(Context context) {
        super(context);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MainMenuPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public MainMenuPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates the page layout into this view itself and keeps the four rows. Both lists start
     * empty until setMenuTypes fills them.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_main_menu_page, this);
        menuRow1 = findViewById(R.id.main_menu1_layout);
        menuRow2 = findViewById(R.id.main_menu2_layout);
        menuRow3 = findViewById(R.id.main_menu3_layout);
        menuRow4 = findViewById(R.id.main_menu4_layout);
        menuViews = new ArrayList();
        menuTypes = new ArrayList();
    }

    public void rebuildLayout() {
        // Rows are emptied first because a view that still has a parent cannot be added to
        // another, and each call re-adds the same tiles.
        menuRow1.removeAllViews();
        menuRow2.removeAllViews();
        menuRow3.removeAllViews();
        menuRow4.removeAllViews();

        for (int i = 0; i < menuTypes.size(); i++) {
            MainMenu.MenuType menuType = (MainMenu.MenuType) menuTypes.get(i);
            // Integer division groups three tiles per row: indices 0 to 2 go to the first row, 3
            // to 5 to the second, and index 7 gives 7 / 3 = 2, the third row.
            int row = i / 3;

            View find = null;
            // Tiles are matched by view id, which setMenuTypes set to the type's ordinal, so
            // reordering menuTypes moves tiles without rebuilding them.
            for (Iterator iter = menuViews.iterator(); iter.hasNext(); ) {
                View v = (View) iter.next();
                if (v.getId() == menuType.ordinal()) {
                    find = v;
                    break;
                }
            }
            if (row == 0) {
                menuRow1.addView(find);
            } else if (row == 1) {
                menuRow2.addView(find);
            } else if (row == 2) {
                menuRow3.addView(find);
            } else if (row == 3) {
                menuRow4.addView(find);
            }
        }

    }

    /**
     * Refreshes the install marks. Each view's type comes from its id (the ordinal), so a
     * reordered menuTypes still pairs them right.
     */
    public void updateInstallStatus() {
        for (int i = 0; i < menuViews.size(); i++) {
            View menuView = (View) menuViews.get(i);
            // Indexing values() by the view id relies on that id being the ordinal set in
            // setMenuTypes.
            MainMenu.MenuType menuType = MainMenu.MenuType.values()[menuView.getId()];
            String packageName = "com.bellatia.calc.";
            // This ordinal-to-package mapping repeats the one in setMenuTypes. The two must change
            // together, or the install marks will differ between the first build and a refresh.
            switch (menuType.ordinal()) {
                case 0:
                    packageName = "com.bellatia.calc.basic";
                    break;
                case 1:
                    packageName = "com.bellatia.calc.currency";
                    break;
                case 2:
                    packageName = "com.bellatia.calc.interest";
                    break;
                case 3:
                    packageName = "com.bellatia.calc.dday";
                    break;
                case 4:
                    packageName = "com.bellatia.calc.discount";
                    break;
                case 5:
                    packageName = "com.bellatia.calc.loan";
                    break;
                case 6:
                    packageName = "com.bellatia.calc.unit";
                    break;
                case 7:
                    packageName = "com.bellatia.calc.health";
                    break;
                case 8:
                    packageName = "com.bellatia.calc.tip";
                    break;
                case 9:
                    packageName = "com.bellatia.calc.vat";
                    break;
                case 10:
                    packageName = "com.bellatia.calc.fuel";
                    break;
                case 11:
                    packageName = "com.bellatia.calc.shopping";
                    break;
                default:
                    packageName = "com.bellatia.calc.";
                    break;
            }
            boolean installed = AppUtils.isPackageInstalled(getContext(), packageName);

            ImageView check = (ImageView) menuView.findViewById(R.id.check_install_imageview);
            // The mark is visible while the package is missing and hidden once it is installed.
            int visible = installed ? GONE : VISIBLE;
            check.setVisibility(visible);
        }
    }

    @Override
    public void onClick(View v) {
        int menuType = v.getId();
        // The view id was set to the type's ordinal, so indexing values() recovers the tapped
        // type.
        MainMenu.MenuType type = MainMenu.MenuType.values()[menuType];
        // The listener must be a MainMenu, because the cast fails for any other
        // OnMainMenuListener.
        if (listener != null)
            ((MainMenu) listener).onMenuSelected(type);

    }

    /**
     * Copies the given types into its own list, so later changes to the caller's list do not
     * affect this page.
     */
    public void setMenuTypes(ArrayList menuTypes) {
        this.menuTypes.clear();
        this.menuTypes.addAll(menuTypes);

        // Tiles are built only while none exist. Later calls only reorder the tiles built by the
        // first call.
        if (menuViews.size() == 0) {
            for (int i = 0; i < this.menuTypes.size(); i++) {
                int resId = 0, nameId = 0;
                String packageName = "com.bellatia.calc.";
                MainMenu.MenuType type = (MainMenu.MenuType) this.menuTypes.get(i);
                // Picks the icon, label and package for each type by ordinal. Unmatched ordinals
                // keep resId and nameId at 0.
                switch (type.ordinal()) {
                    case 0:
                        resId = R.drawable.ic_menu_calc;
                        nameId = R.string.menu_calculator;
                        packageName = "com.bellatia.calc.basic";
                        break;
                    case 1:
                        resId = R.drawable.ic_menu_currency;
                        nameId = R.string.menu_exchange;
                        packageName = "com.bellatia.calc.currency";
                        break;
                    case 2:
                        resId = R.drawable.ic_menu_interest;
                        nameId = R.string.menu_interest;
                        packageName = "com.bellatia.calc.interest";
                        break;
                    case 3:
                        resId = R.drawable.ic_menu_day;
                        nameId = R.string.menu_dday;
                        packageName = "com.bellatia.calc.dday";
                        break;
                    case 4:
                        resId = R.drawable.ic_menu_discount;
                        nameId = R.string.menu_discount;
                        packageName = "com.bellatia.calc.discount";
                        break;
                    case 5:
                        resId = R.drawable.ic_menu_loan;
                        nameId = R.string.menu_loan;
                        packageName = "com.bellatia.calc.loan";
                        break;
                    case 6:
                        resId = R.drawable.ic_menu_unit;
                        nameId = R.string.menu_unit;
                        packageName = "com.bellatia.calc.unit";
                        break;
                    case 7:
                        resId = R.drawable.ic_menu_health;
                        nameId = R.string.menu_health;
                        packageName = "com.bellatia.calc.health";
                        break;
                    case 8:
                        resId = R.drawable.ic_menu_tip;
                        nameId = R.string.menu_tip;
                        packageName = "com.bellatia.calc.tip";
                        break;
                    case 9:
                        resId = R.drawable.ic_menu_vat;
                        nameId = R.string.menu_vat;
                        packageName = "com.bellatia.calc.vat";
                        break;
                    case 10:
                        resId = R.drawable.ic_menu_fuel;
                        nameId = R.string.menu_fuel;
                        packageName = "com.bellatia.calc.fuel";
                        break;
                    case 11:
                        resId = R.drawable.ic_menu_shopping;
                        nameId = R.string.menu_shopping;
                        packageName = "com.bellatia.calc.shopping";
                        break;
                    default:
                        break;
                }

                LayoutInflater flator = LayoutInflater.from(getContext());
                View view = flator.inflate(R.layout.layout_menu_item, null);
                // Must happen before the tile is added to menuViews, since every later lookup
                // compares against this id.
                view.setId(type.ordinal());

                if (type == MainMenu.MenuType.BASIC || type == MainMenu.MenuType.CURRENCY || type == MainMenu.MenuType.INTEREST
                        || type == MainMenu.MenuType.DDAY || type == MainMenu.MenuType.LOAN
                        || type == MainMenu.MenuType.DISCOUNT || type == MainMenu.MenuType.UNIT
                        || type == MainMenu.MenuType.HEALTH || type == MainMenu.MenuType.TIP || type == MainMenu.MenuType.VAT
                        || type == MainMenu.MenuType.FUEL || type == MainMenu.MenuType.SHOPPING) {
                    ImageView icon = view.findViewById(R.id.icon_imageview);
                    TextView iconName = view.findViewById(R.id.menu_textview);
                    ImageView check = view.findViewById(R.id.check_install_imageview);

                    icon.setImageResource(resId);
                    String menuItemStr = "type: " + type + ", " + nameId;
                    iconName.setText(nameId);

                    boolean installed = AppUtils.isPackageInstalled(getContext(), packageName);
                    int visible = installed ? GONE : VISIBLE;
                    check.setVisibility(visible);

                    view.setOnClickListener(this);
                } else {
                    // Types outside the listed set get an empty tile: icon and label are hidden
                    // and no click listener is attached, so tapping it does nothing.
                    View icon = view.findViewById(R.id.icon_imageview);
                    icon.setVisibility(GONE);
                    View iconName = view.findViewById(R.id.menu_textview);
                    iconName.setVisibility(GONE);
                }
                // Width 0 with equal weights splits the row evenly. 1f * 99 / 3 is 33.0 for every
                // tile, so three tiles each take a third.
                TableRow.LayoutParams param = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
                param.weight = 1f * 99 / 3;
                view.setLayoutParams(param);

                menuViews.add(view);
            }
        }

        // Runs on every call, so a new order is applied even when the tiles already existed.
        rebuildLayout();
    }

    public void setOnMainMenuListener(OnMainMenuListener onMainMenuListener) {
        this.listener = onMainMenuListener;
    }

}
