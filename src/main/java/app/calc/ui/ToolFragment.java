/*
 * Stores unit-price items in UnitPriceDetailTable and shows them through an ArrayAdapter with
 * two-line rows. Adding through the dialog and removing by long tap both write to the table first
 * and then call refresh, which reloads every row, sorts a copy and replaces the adapter's
 * contents; the list is never edited in place. The unit price is worked out once, when an item is
 * added, and stored with the row, while the price and quantity stay as the strings that were
 * typed.
 */
package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

import base.BaseFragment;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.UnitPriceDetailTable;
import settings.AppFormatUtil;

/**
 * Unit-price comparison: the floating button adds an item (name, price, quantity); the items are
 * listed cheapest unit price first, each with its unit price. A long tap removes an item.
 */
public class ToolFragment extends BaseFragment {
    /**
     * Shows the adapter's rows; a long tap on a row deletes that item.
     */
    public ListView itemList;
    /**
     * Visible only while the table has no items.
     */
    public TextView emptyText;
    /**
     * Starts empty and is filled only by refresh.
     */
    public ArrayAdapter<UnitPriceDetailTable.UnitPriceDetailRow> adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_tool, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Gives this screen its own title and rebuilds the options menu for it.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.calc_menu_tool);
            appCompatActivity.invalidateOptionsMenu();
        }

        emptyText = (TextView) view.findViewById(R.id.unitprice_empty_textview);
        itemList = (ListView) view.findViewById(R.id.unitprice_listview);
        // super.getView fills text1 from the row's toString, and the code below then writes over
        // both lines.
        adapter = new ArrayAdapter<UnitPriceDetailTable.UnitPriceDetailRow>(getHostActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<UnitPriceDetailTable.UnitPriceDetailRow>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The second line reads "price / quantity = unit price". Price and quantity are
                // parsed again from the stored strings, while the unit price uses the stored
                // double.
                UnitPriceDetailTable.UnitPriceDetailRow item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(AppFormatUtil.formatCurrency(AppFormatUtil.parseDouble(item.price))
                        + " / " + AppFormatUtil.formatNumber(AppFormatUtil.parseDouble(item.quantity))
                        + " = " + AppFormatUtil.formatNumber(item.unitPrice, 4));
                return row;
            }
        };
        itemList.setAdapter(adapter);
        // Deletes by the item's table id and then rebuilds the list from the table; returning true
        // ends the long tap so no normal click follows.
        itemList.setOnItemLongClickListener((parent, row, position, id) -> {
            UnitPriceDetailTable.getInstance(appContext).deleteById(appContext, adapter.getItem(position).id);
            refresh();
            return true;
        });
        // The adapter and emptyText are set above, because refresh clears the adapter and sets the
        // empty text's visibility.
        refresh();
        super.onViewCreated(view, savedInstanceState);
    }

    /** Lists the stored items sorted by UnitPriceComparator. */
    @Override
    public final void refresh() {
        // The rows are copied into a new list, so the sort changes only the copy.
        ArrayList rows = new ArrayList(UnitPriceDetailTable.getInstance(appContext).getRows());
        Collections.sort(rows, new UnitPriceComparator());
        adapter.clear();
        adapter.addAll(rows);
        // emptyText follows the row count, so it shows again when the last item is long-tapped
        // away.
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The floating button: asks for an item's name, price and quantity. */
    @Override
    public final void addNewRow() {
        final View form = LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_unitprice_item, null);
        // OK reads the three fields and passes them to addItem, which checks them; cancel only
        // closes the dialog.
        new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.calc_menu_tool)
                .setView(form)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> addItem(
                        ((EditText) form.findViewById(R.id.unitprice_name_edittext)).getText().toString(),
                        ((EditText) form.findViewById(R.id.unitprice_price_edittext)).getText().toString(),
                        ((EditText) form.findViewById(R.id.unitprice_quantity_edittext)).getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Stores an item with its unit price; a missing or zero price or quantity adds nothing. */
    public final void addItem(String name, String price, String quantity) {
        double priceValue = AppFormatUtil.parseDouble(price);
        double quantityValue = AppFormatUtil.parseDouble(quantity);
        // Written as !(x > 0) so that NaN fails as well as zero and negative values; either bad
        // value shows the alert and stores nothing.
        if (!(priceValue > 0) || !(quantityValue > 0)) {
            Toast.makeText(activity, R.string.unitprice_alert_input, Toast.LENGTH_SHORT).show();
            return;
        }
        UnitPriceDetailTable.UnitPriceDetailRow row = new UnitPriceDetailTable.UnitPriceDetailRow();
        row.name = name;
        row.price = price;
        row.quantity = quantity;
        // Price 3 with quantity 500 stores a unit price of 0.006, the price of one unit of
        // quantity.
        row.unitPrice = priceValue / quantityValue;
        // The table is written before refresh, so the new item shows up in its sorted place.
        UnitPriceDetailTable.getInstance(appContext).addRow(appContext, row);
        refresh();
    }
}
