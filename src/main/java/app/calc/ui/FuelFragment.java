/*
 * Reads fuel amount, distance, economy and an optional price from four keypad-driven fields, while
 * two spinners choose what to solve and which units apply. Spinner positions are used directly as
 * FuelCalc enum ordinals and as rows of UNIT_SYMBOLS, so spinner entries must stay in enum order.
 * calculate validates, solves, writes the solved value back into its field and shows a summary. On
 * the done key it also inserts a FuelHistory row and refreshes the history pane that onViewCreated
 * put in the right drawer.
 */
package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import base.BaseFragment;
import calc.app.core.common.fuel.model.FuelCalc;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.FuelHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;
import input.FormatType;
import input.KeypadListener;
import settings.AppFormatUtil;

/**
 * Fuel calculator: of fuel amount, distance and economy, the calc type solves one from the other
 * two (FUEL_COST solves the amount too), and a price per unit gives the fuel cost. The done key
 * saves the calculation to FuelHistory.
 */
public class FuelFragment extends BaseFragment implements KeypadListener {
    /** Amount, distance and economy units, by FuelUnit ordinal. */
    public static final String[][] UNIT_SYMBOLS = {{"L", "km", "km/L"}, {"L", "km", "L/100 km"}, {"gal", "mi", "mpg"}};

    public Spinner calcTypeSpinner;
    public Spinner fuelUnitSpinner;
    public MultiEditText amountEdit;
    public MultiEditText distanceEdit;
    public MultiEditText economyEdit;
    public MultiEditText priceEdit;
    public TextView resultText;
    public KeypadCurrencyView keypadView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_fuel, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_fuel);
            appCompatActivity.invalidateOptionsMenu();
        }

        ((MainActivity) getHostActivity()).panelSlideListener = null;
        // The pane is kept in the inherited historyFragment field so calculate can refresh it
        // after saving; with panelSlideListener cleared, closing the drawer triggers nothing here.
        FuelHistoryFragment historyFragment = new FuelHistoryFragment();
        this.historyFragment = historyFragment;
        ((MainActivity) getHostActivity()).showRightDrawerFragment(historyFragment);

        amountEdit = field(view, R.id.fuel_amount_edittext);
        distanceEdit = field(view, R.id.fuel_distance_edittext);
        economyEdit = field(view, R.id.fuel_economy_edittext);
        priceEdit = field(view, R.id.fuel_price_edittext);
        // Only the price shows as currency; the other three keep the NUMBER format that field
        // gives them.
        priceEdit.setFormatType(FormatType.CURRENCY);
        resultText = (TextView) view.findViewById(R.id.fuel_result_textview);

        calcTypeSpinner = (Spinner) view.findViewById(R.id.fuel_calc_type_spinner);
        fuelUnitSpinner = (Spinner) view.findViewById(R.id.fuel_unit_spinner);
        // One listener serves both spinners, and either selection simply relabels the fields.
        AdapterView.OnItemSelectedListener labelUpdater = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                updateLabels();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        calcTypeSpinner.setOnItemSelectedListener(labelUpdater);
        fuelUnitSpinner.setOnItemSelectedListener(labelUpdater);
        // Called once directly so the labels carry units right away, without waiting for a spinner
        // callback.
        updateLabels();

        keypadView = (KeypadCurrencyView) view.findViewById(R.id.keypad_view);
        keypadView.setOnKeypadListener(this);
        amountEdit.requestFocus();
        super.onViewCreated(view, savedInstanceState);
    }

    private MultiEditText field(View view, int id) {
        MultiEditText edit = (MultiEditText) view.findViewById(id);
        edit.setFocusOnly();
        edit.setFormatType(FormatType.NUMBER);
        edit.setDigitLimit(12, 3);
        edit.setHint("0");
        // A tap on a field brings back the keypad that its hide key closed.
        edit.setOnClickListener(v -> keypadView.setVisibility(View.VISIBLE));
        return edit;
    }

    /** Labels each field with its unit; the solved field is filled by the calculation. */
    public final void updateLabels() {
        View view = getView();
        // getView is null outside the view's lifetime, and the labels are then left alone.
        if (view == null) {
            return;
        }
        // The unit spinner's position picks the row; for example, position 2 gives gal, mi and
        // mpg.
        String[] symbols = UNIT_SYMBOLS[fuelUnitSpinner.getSelectedItemPosition()];
        ((TextView) view.findViewById(R.id.fuel_amount_textview)).setText(getString(R.string.fuel_amount) + " (" + symbols[0] + ")");
        ((TextView) view.findViewById(R.id.fuel_distance_textview)).setText(getString(R.string.fuel_distance) + " (" + symbols[1] + ")");
        ((TextView) view.findViewById(R.id.fuel_economy_textview)).setText(getString(R.string.fuel_economy) + " (" + symbols[2] + ")");
    }

    @Override
    public final void onKeypadDone() {
        // Passing true stores the calculation; when validation fails, calculate returns before any
        // row is written.
        calculate(true);
    }

    @Override
    public final void onKeypadTint() {
        keypadView.applyBackgroundTint();
    }

    @Override
    public final void onKeypadClose() {
    }

    /**
     * Solves the calc type's value from the others and shows it, with the cost when a price is
     * given. Missing inputs show a toast and change nothing. Returns whether it solved.
     */
    public final boolean calculate(boolean saveHistory) {
        // Spinner positions are taken as enum ordinals, so each position must fall within its
        // enum's range.
        FuelCalc.CalcType calcType = FuelCalc.CalcType.values()[calcTypeSpinner.getSelectedItemPosition()];
        FuelCalc.FuelUnit fuelUnit = FuelCalc.FuelUnit.values()[fuelUnitSpinner.getSelectedItemPosition()];
        // Only LITER_PER_100KM states economy as fuel per distance; the other units state distance
        // per fuel, so each formula below has two forms.
        boolean per100 = fuelUnit == FuelCalc.FuelUnit.LITER_PER_100KM;
        // Empty fields read as 0, which the check below treats as missing.
        double amount = amountEdit.getDouble(0);
        double distance = distanceEdit.getDouble(0);
        double economy = economyEdit.getDouble(0);
        double price = priceEdit.getDouble(0);

        boolean solvesEconomy = calcType == FuelCalc.CalcType.FUEL_ECONOMY;
        boolean solvesAmount = calcType == FuelCalc.CalcType.FUEL_AMOUNT || calcType == FuelCalc.CalcType.FUEL_COST;
        // Every input except the solved one must be positive, and FUEL_COST also needs a price.
        // This keeps every divisor below non-zero: economy when solving amount or distance, and
        // amount or distance when solving economy. For example, FUEL_ECONOMY with distance 500 and
        // amount 0 stops here.
        if ((!solvesEconomy && economy <= 0) || (!solvesAmount && amount <= 0)
                || (calcType != FuelCalc.CalcType.DISTANCE && distance <= 0)
                || (calcType == FuelCalc.CalcType.FUEL_COST && price <= 0)) {
            Toast.makeText(activity, R.string.fuel_alert_input, Toast.LENGTH_SHORT).show();
            return false;
        }

        String[] symbols = UNIT_SYMBOLS[fuelUnit.ordinal()];
        String result;
        if (solvesEconomy) {
            // For example, amount 40 and distance 500 give 40 * 100 / 500 = 8 L/100 km per 100 km,
            // or else 500 / 40 = 12.5 km/L.
            economy = per100 ? amount * 100 / distance : distance / amount;
            economyEdit.setDoubleWithFormatStripZeros(economy);
            result = getString(R.string.fuel_economy) + ": " + AppFormatUtil.formatNumber(economy, 3) + " " + symbols[2];
        } else if (solvesAmount) {
            // FUEL_COST lands here too: with economy 12.5 km/L and distance 500, the amount is 500
            // / 12.5 = 40, which the price below turns into the cost.
            amount = per100 ? economy * distance / 100 : distance / economy;
            amountEdit.setDoubleWithFormatStripZeros(amount);
            result = getString(R.string.fuel_amount) + ": " + AppFormatUtil.formatNumber(amount, 3) + " " + symbols[0];
        } else {
            // For example, amount 40 and economy 8 L/100 km give 40 * 100 / 8 = 500 km; in km/L,
            // 40 * 12.5 = 500.
            distance = per100 ? amount * 100 / economy : amount * economy;
            distanceEdit.setDoubleWithFormatStripZeros(distance);
            result = getString(R.string.fuel_distance) + ": " + AppFormatUtil.formatNumber(distance, 3) + " " + symbols[1];
        }
        // The cost uses the amount after solving, so it holds whichever value was solved; price
        // 1.5 and amount 40 show 60 formatted as currency.
        if (price > 0) {
            result += "\n" + getString(R.string.fuel_cost) + ": " + AppFormatUtil.formatCurrency(amount * price);
        }
        resultText.setText(result);

        if (saveHistory) {
            // The row holds all four values, the solved one included, as decimal strings; a price
            // of 0 is stored as well.
            FuelHistoryTable.FuelHistoryRow row = new FuelHistoryTable.FuelHistoryRow();
            row.calcType = calcType;
            row.fuelUnit = fuelUnit;
            row.fuelAmount = AppFormatUtil.formatDecimal(amount);
            row.fuelDistance = AppFormatUtil.formatDecimal(distance);
            row.fuelEconomy = AppFormatUtil.formatDecimal(economy);
            row.fuelPrice = AppFormatUtil.formatDecimal(price);
            row.memo = "";
            FuelHistoryTable.getFuelHistoryTable(appContext).insert(appContext, row);
            if (!AppFormatUtil.isSaveToastHidden(appContext)) {
                Toast.makeText(activity, R.string.unitprice_confirm_store_msg, Toast.LENGTH_SHORT).show();
            }
            // Refreshes the drawer pane so the new row appears without reopening it.
            if (historyFragment != null) {
                historyFragment.refresh();
            }
        }
        return true;
    }

    @Override
    public String resultText() {
        // Returns whatever the result view shows, which is the last successful summary once
        // calculate has run.
        return resultText.getText().toString();
    }
}
