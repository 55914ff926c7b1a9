/*
 * Converts a value typed on the keypad into every unit of one category. UNITS, FACTORS and
 * TEMPERATURE_ZEROS are parallel tables indexed first by category and then by unit. The category
 * spinner picks the category and fills the unit spinner; a change of either spinner, the keypad's
 * done key and restore all run convert, which fills resultAdapter. resultText and archive read
 * that adapter, so both do nothing until a conversion is on screen. archive saves spinner
 * positions and the raw input to UnitHistoryTable, then refreshes the history pane in the right
 * drawer.
 */
package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import base.BaseFragment;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.UnitHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;
import input.FormatType;
import input.KeypadListener;
import settings.AppFormatUtil;

/**
 * Unit converter: a value in one unit of a category (length, weight, area, volume, temperature)
 * is shown in every unit of that category.
 */
public class UnitFragment extends BaseFragment implements KeypadListener {
    /** Unit symbols by category, in the order of R.array.unit_categories. */
    public static final String[][] UNITS = {
            {"mm", "cm", "m", "km", "in", "ft", "yd", "mi"},
            {"mg", "g", "kg", "t", "oz", "lb"},
            {"cm\u00b2", "m\u00b2", "ha", "km\u00b2", "ft\u00b2", "ac"},
            {"mL", "L", "m\u00b3", "fl oz", "cup", "qt", "gal"},
            {"\u00b0C", "\u00b0F", "K"}};
    /** Each unit's size in the category's base unit (m, kg, m², L; for temperature, °C per degree). */
    public static final double[][] FACTORS = {
            {0.001, 0.01, 1, 1000, 0.0254, 0.3048, 0.9144, 1609.344},
            {0.000001, 0.001, 1, 1000, 0.028349523125, 0.45359237},
            {0.0001, 1, 10000, 1000000, 0.09290304, 4046.8564224},
            {0.001, 1, 1000, 0.0295735295625, 0.2365882365, 0.946352946, 3.785411784},
            {1, 5.0 / 9, 1}};
    /** The base value of a unit's zero (only temperatures have one). */
    public static final double[] TEMPERATURE_ZEROS = {0, -32 * 5.0 / 9, -273.15};

    /**
     * Its position indexes the first level of UNITS and FACTORS; the last position is temperature.
     */
    public Spinner categorySpinner;
    /**
     * Holds the current category's units; its position is the unit the value is converted from.
     */
    public Spinner fromSpinner;
    /**
     * Its inputText is the raw value that convert reads and archive stores, while its shown text
     * is what resultText uses.
     */
    public MultiEditText valueEdit;
    public ListView resultList;
    /**
     * Holds one "value symbol" line per unit of the category, or nothing while there is no
     * conversion.
     */
    public ArrayAdapter<String> resultAdapter;
    public KeypadCurrencyView keypadView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_unit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_unit);
            appCompatActivity.invalidateOptionsMenu();
        }

        // A new history pane is put in the right drawer each time the view is created; archive
        // refreshes it.
        historyFragment = new UnitHistoryFragment();
        ((MainActivity) getHostActivity()).showRightDrawerFragment(historyFragment);

        valueEdit = (MultiEditText) view.findViewById(R.id.unit_value_edittext);
        valueEdit.setFocusOnly();
        valueEdit.setFormatType(FormatType.NUMBER);
        valueEdit.setDigitLimit(12, 6);
        valueEdit.setHint("0");
        // A tap on the field brings back the keypad that its hide key closed.
        valueEdit.setOnClickListener(v -> keypadView.setVisibility(View.VISIBLE));
        resultAdapter = new ArrayAdapter<>(getHostActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultList = (ListView) view.findViewById(R.id.unit_results_listview);
        resultList.setAdapter(resultAdapter);

        categorySpinner = (Spinner) view.findViewById(R.id.unit_category_spinner);
        fromSpinner = (Spinner) view.findViewById(R.id.unit_from_spinner);
        // Starts with the first category's units, matching the category spinner's first position.
        fromSpinner.setAdapter(new ArrayAdapter<>(getHostActivity(), android.R.layout.simple_spinner_item, UNITS[0]));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Count and first symbol together tell the categories apart, since weight and area
                // both have six units but start with "mg" and "cm²". The adapter is replaced only
                // when the category really changed, because a new adapter would drop the unit
                // already picked, such as the one restore just set.
                if (fromSpinner.getAdapter().getCount() != UNITS[position].length
                        || !fromSpinner.getAdapter().getItem(0).equals(UNITS[position][0])) {
                    fromSpinner.setAdapter(new ArrayAdapter<>(getHostActivity(), android.R.layout.simple_spinner_item, UNITS[position]));
                }
                convert();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                convert();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Its done key runs convert; its close key does nothing in this screen.
        keypadView = (KeypadCurrencyView) view.findViewById(R.id.keypad_view);
        keypadView.setOnKeypadListener(this);
        valueEdit.requestFocus();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onKeypadDone() {
        convert();
    }

    @Override
    public final void onKeypadTint() {
        keypadView.applyBackgroundTint();
    }

    @Override
    public final void onKeypadClose() {
    }

    /** The value and its unit, then the converted values, one a line; empty while nothing is converted. */
    @Override
    public String resultText() {
        if (resultAdapter.isEmpty()) {
            return "";
        }
        // Starts with the value as shown, with its formatting, then the unit symbol; each result
        // line follows on its own line.
        StringBuilder text = new StringBuilder(valueEdit.getText()).append(' ').append(fromSpinner.getSelectedItem());
        for (int i = 0; i < resultAdapter.getCount(); i++) {
            text.append('\n').append(resultAdapter.getItem(i));
        }
        return text.toString();
    }

    /** Saves the category, value and unit of the conversion on screen; nothing while there is none. */
    @Override
    public void archive() {
        if (resultAdapter.isEmpty()) {
            return;
        }
        UnitHistoryTable.UnitHistoryRow row = new UnitHistoryTable.UnitHistoryRow();
        // Category and unit are stored as positions in UNITS, so reordering or inserting units
        // changes what older saved rows bring back.
        row.category = categorySpinner.getSelectedItemPosition();
        row.value = valueEdit.inputText;
        row.unit = fromSpinner.getSelectedItemPosition();
        UnitHistoryTable.getInstance(appContext).addRow(appContext, row);
        // The toast can be hidden by a setting, but the row is stored either way.
        if (!AppFormatUtil.isSaveToastHidden(appContext)) {
            Toast.makeText(activity, R.string.unitprice_confirm_store_msg, Toast.LENGTH_SHORT).show();
        }
        historyFragment.refresh();
    }

    /** Puts a saved conversion back on the screen and converts it. */
    public final void restore(UnitHistoryTable.UnitHistoryRow row) {
        // The unit list is set for the saved category before the unit is selected, because the
        // saved unit position counts within that category's list.
        categorySpinner.setSelection(row.category);
        fromSpinner.setAdapter(new ArrayAdapter<>(getHostActivity(), android.R.layout.simple_spinner_item, UNITS[row.category]));
        fromSpinner.setSelection(row.unit);
        valueEdit.setTextWithFormat(row.value);
        // Converts straight away rather than waiting for the spinner callbacks, which also run
        // convert later.
        convert();
    }

    /** Lists the value in every unit of the category; an empty value lists nothing. */
    public final void convert() {
        resultAdapter.clear();
        int category = categorySpinner.getSelectedItemPosition();
        int from = fromSpinner.getSelectedItemPosition();
        // Returns with the results empty when there is no input, when no unit is selected
        // (position below 0), or when the unit position lies beyond this category's list, as while
        // the unit spinner still holds another category's units.
        if (valueEdit.inputText.length() == 0 || from < 0 || from >= UNITS[category].length) {
            return;
        }
        boolean temperature = category == UNITS.length - 1;
        // The value is turned into the base unit, plus the unit's zero offset for temperature. 212
        // °F gives 212 × 5/9 − 32 × 5/9 = 100 °C; 1 ft gives 0.3048 m.
        double base = valueEdit.getDouble(0) * FACTORS[category][from] + (temperature ? TEMPERATURE_ZEROS[from] : 0);
        for (int i = 0; i < UNITS[category].length; i++) {
            // Each unit subtracts its own zero and divides by its own factor. 100 °C becomes (100
            // + 273.15) / 1 = 373.15 K, and 0.3048 m becomes 0.3048 / 0.0254 = 12 in.
            double value = (base - (temperature ? TEMPERATURE_ZEROS[i] : 0)) / FACTORS[category][i];
            resultAdapter.add(AppFormatUtil.formatNumber(value, 6) + " " + UNITS[category][i]);
        }
    }
}
