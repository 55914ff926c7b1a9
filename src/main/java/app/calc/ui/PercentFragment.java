package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.db.VatHistoryTable;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.main.CalcMenu;
import com.bellatia.calc.currency.ui.main.VatTypes;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;

import app.text.AfterTextWatcher;
import dialog.DialogUtils;
import input.FormatType;
import input.KeypadListener;
import settings.AppFormatUtil;

/**
 * The PERCENT menu's screen, a VAT calculator: with the rate, the net amount, the VAT or the gross
 * amount typed last gives the other two (the tax rounded half up to the app's decimals). The keypad's
 * = saves the calculation in VatHistory, listed by the pane in the right drawer; the options menu
 * archives (saves), copies, sends or shares it.
 */
public class PercentFragment extends MenuTitleFragment implements KeypadListener {
    public MultiEditText rateEdit, netEdit, vatEdit, grossEdit;
    public KeypadCurrencyView keypadView;
    /** Which amount the user typed; the other two are worked out from it. */
    public VatTypes.UnitType unitType = VatTypes.UnitType.NET_AMOUNT;
    /** The last worked-out calculation, or null while the input gives none. */
    public VatHistoryTable.VatHistoryRow result;
    private boolean updating;

    public PercentFragment() {
        super(CalcMenu.PERCENT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_percent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyFragment = new VatHistoryFragment();
        ((MainActivity) getHostActivity()).showRightDrawerFragment(historyFragment);

        keypadView = view.findViewById(R.id.keypad_view);
        keypadView.setOnKeypadListener(this);
        rateEdit = field(view, R.id.vat_rate_edittext, FormatType.PERCENT, null);
        netEdit = field(view, R.id.vat_net_edittext, FormatType.CURRENCY, VatTypes.UnitType.NET_AMOUNT);
        vatEdit = field(view, R.id.vat_vat_edittext, FormatType.CURRENCY, VatTypes.UnitType.VAT_AMOUNT);
        grossEdit = field(view, R.id.vat_gross_edittext, FormatType.CURRENCY, VatTypes.UnitType.GROSS_AMOUNT);
        netEdit.requestFocus();
    }

    /** Sets up a field typed on the keypad; typing in an amount makes it the one the others follow. */
    private MultiEditText field(View view, int id, FormatType formatType, final VatTypes.UnitType type) {
        MultiEditText edit = view.findViewById(id);
        edit.setFocusOnly();
        edit.setFormatType(formatType);
        edit.setDigitLimit(formatType == FormatType.PERCENT ? 3 : 12, AppFormatUtil.getDecimalPlaces());
        edit.setOnClickListener(v -> keypadView.setVisibility(View.VISIBLE));
        edit.addTextChangedListener((AfterTextWatcher) s -> {
            if (!updating) {
                if (type != null) {
                    unitType = type;
                }
                calculate();
            }
        });
        return edit;
    }

    /** Works out the two amounts the user did not type, or clears them when the input gives none. */
    public void calculate() {
        MultiEditText source = unitType == VatTypes.UnitType.NET_AMOUNT ? netEdit
                : unitType == VatTypes.UnitType.VAT_AMOUNT ? vatEdit : grossEdit;
        double rate = rateEdit.getDouble(Double.NaN) / 100;
        double amount = source.getDouble(Double.NaN);
        int digits = AppFormatUtil.getDecimalPlaces();
        double net, vat, gross;
        if (unitType == VatTypes.UnitType.NET_AMOUNT) {
            net = amount;
            vat = AppFormatUtil.round(net * rate, digits);
            gross = net + vat;
        } else if (unitType == VatTypes.UnitType.GROSS_AMOUNT) {
            gross = amount;
            vat = AppFormatUtil.round(gross * rate / (1 + rate), digits);
            net = gross - vat;
        } else {
            vat = amount;
            net = AppFormatUtil.round(vat / rate, digits);
            gross = net + vat;
        }
        boolean valid = !Double.isNaN(rate) && rate > 0 && !Double.isNaN(amount) && !Double.isInfinite(net);
        result = null;
        updating = true;
        for (MultiEditText edit : new MultiEditText[]{netEdit, vatEdit, grossEdit}) {
            if (edit != source) {
                double value = edit == netEdit ? net : edit == vatEdit ? vat : gross;
                if (valid) {
                    edit.setDoubleWithFormatStripZeros(value, digits);
                } else {
                    edit.setTextWithFormat("");
                }
            }
        }
        updating = false;
        if (valid) {
            result = new VatHistoryTable.VatHistoryRow();
            result.vatRate = AppFormatUtil.formatDecimal(rate * 100);
            result.netAmount = AppFormatUtil.formatDecimal(net, digits);
            result.vatAmount = AppFormatUtil.formatDecimal(vat, digits);
            result.grossAmount = AppFormatUtil.formatDecimal(gross, digits);
            result.vatUnitType = unitType;
            result.vatRoundType = VatTypes.RoundType.ROUND;
            result.memo = "";
        }
    }

    /** Saves the shown calculation as a VatHistory row; nothing while there is none. */
    @Override
    public void store() {
        if (result == null) {
            return;
        }
        VatHistoryTable.getInstance(appContext).insertRow(appContext, (VatHistoryTable.VatHistoryRow) result.clone());
        if (!AppFormatUtil.isSaveToastHidden(appContext)) {
            Toast.makeText(activity, R.string.unitprice_confirm_store_msg, Toast.LENGTH_SHORT).show();
        }
        if (historyFragment != null) {
            historyFragment.refresh();
        }
    }

    @Override
    public void archive() {
        store();
    }

    /** The calculation as text: rate and the three amounts, one a line. */
    @Override
    public String resultText() {
        if (result == null) {
            return "";
        }
        return getString(R.string.vat_rate) + ": " + result.vatRate + "%\n"
                + getString(R.string.vat_net_amount) + ": " + AppFormatUtil.formatCurrency(Double.parseDouble(result.netAmount)) + "\n"
                + getString(R.string.vat_vat_amount) + ": " + AppFormatUtil.formatCurrency(Double.parseDouble(result.vatAmount)) + "\n"
                + getString(R.string.vat_gross_amount) + ": " + AppFormatUtil.formatCurrency(Double.parseDouble(result.grossAmount));
    }

    @Override
    public void share() {
        if (result != null) {
            DialogUtils.shareText(activity, getString(R.string.menu_vat), resultText());
        }
    }

    @Override
    public void onKeypadDone() {
        calculate();
        store();
    }

    @Override
    public void onKeypadTint() {
        keypadView.applyBackgroundTint();
    }

    @Override
    public void onKeypadClose() {
    }
}
