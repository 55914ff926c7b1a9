/*
 * Rates are loaded once in onViewCreated, and the last chosen codes come from preferences,
 * defaulting to USD and EUR. convert reads the codes, the rates and the amount field, then
 * rewrites the button labels, the rate line and the result. Every change of input ends in convert:
 * typed text through afterTextChanged, keypad done, and a currency set through setCurrency, which
 * also saves both codes so the pair returns next time. Choosing a currency starts
 * CurrencyChooseActivity with the current code and the side, and the pick comes back through
 * onActivityResult.
 */
package app.calc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.CurrencyChooseActivity;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.main.CalcMenu;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Currency;
import java.util.HashMap;

import app.text.AfterTextWatcher;
import base.BaseFragment;
import input.FormatType;
import input.KeypadListener;
import settings.AppFormatUtil;

/**
 * The CONVERTER menu's screen: an amount typed on the keypad in the "from" currency shows its value
 * in the "to" currency, at the rates shipped in res/raw/currency_rates.txt (units per US dollar).
 * A currency button opens CurrencyChooseActivity for that side. The back key first hides its keypad
 * while that is shown.
 */
public class ConverterFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        KeypadListener, AfterTextWatcher {
    /**
     * Ties the result in onActivityResult to the currency picker.
     */
    public static final int REQUEST_CHOOSE_CURRENCY = 1004;

    public KeypadCurrencyView keypadView;
    public View keypadBackButton;
    public MultiEditText amountEdit;
    public Button fromButton;
    public Button toButton;
    public TextView resultText;
    public TextView rateText;

    public String fromCode;
    public String toCode;
    /**
     * Code to units per US dollar; null until onViewCreated fills it, which afterTextChanged
     * checks.
     */
    public HashMap<String, Double> rates;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The application context is kept for the preference and raw resource reads made later.
        this.appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_converter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getStringArray(R.array.calc_menu_titles)[CalcMenu.CONVERTER.ordinal()]);
            appCompatActivity.invalidateOptionsMenu();
        }
        ((MainActivity) getHostActivity()).panelSlideListener = null;

        // The rates must be loaded before convert first runs, and the codes read before the
        // buttons are labelled.
        rates = readRates(appContext);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        fromCode = prefs.getString("last_converter_from_currency", "USD");
        toCode = prefs.getString("last_converter_to_currency", "EUR");

        fromButton = (Button) view.findViewById(R.id.from_currency_button);
        fromButton.setOnClickListener(this);
        toButton = (Button) view.findViewById(R.id.to_currency_button);
        toButton.setOnClickListener(this);
        view.findViewById(R.id.swap_button).setOnClickListener(this);
        resultText = (TextView) view.findViewById(R.id.to_amount_textview);
        rateText = (TextView) view.findViewById(R.id.rate_textview);

        amountEdit = (MultiEditText) view.findViewById(R.id.from_amount_edittext);
        amountEdit.setFocusOnly();
        amountEdit.setFormatType(FormatType.NUMBER);
        amountEdit.setDigitLimit(12, 4);
        // The hint is zero in the app's number format.
        amountEdit.setHint(AppFormatUtil.formatNumber(0.0, 0, false));
        amountEdit.setOnTouchListener(this);
        amountEdit.addTextChangedListener(this);
        amountEdit.requestFocus();

        // The keypad opens when the amount is touched or its button tapped, so back leaves at once.
        keypadView = (KeypadCurrencyView) view.findViewById(R.id.keypad_view);
        keypadView.setOnKeypadListener(this);
        keypadBackButton = view.findViewById(R.id.keypad_back_imageview);
        keypadBackButton.setOnClickListener(this);
        hideKeypad();

        // The first conversion comes after every view is found, because convert writes both
        // buttons and both text views.
        convert();
        super.onViewCreated(view, savedInstanceState);
    }

    /** Each line of the data file is "CODE rate", the units of CODE that one US dollar buys. */
    public static HashMap<String, Double> readRates(Context context) {
        // A duplicate code later in the file replaces the earlier rate.
        HashMap<String, Double> rates = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.currency_rates), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                // Only lines that split into exactly two fields are used, e.g. "JPY 150.2" maps
                // JPY to 150.2; blank lines and lines with more words are skipped.
                if (parts.length == 2) {
                    rates.put(parts[0], Double.parseDouble(parts[1]));
                }
            }
        } catch (IOException e) {
            // On a read error the map keeps the rates read so far, and it may be empty; convert
            // then shows blanks for any missing code.
            e.printStackTrace();
        }
        return rates;
    }

    /** Shows the amount in the "to" currency; an empty amount shows nothing. */
    public void convert() {
        fromButton.setText(fromCode);
        toButton.setText(toCode);
        Double from = rates.get(fromCode);
        Double to = rates.get(toCode);
        // An unknown code on either side blanks both the rate and the result.
        if (from == null || to == null) {
            rateText.setText("");
            resultText.setText("");
            return;
        }
        // Both rates are per dollar, so to / from is the cross rate. Example: KRW 1300 and EUR 0.9
        // give 0.9 / 1300, about 0.000692 euro per won, shown to six decimals.
        rateText.setText(getString(R.string.converter_rate, fromCode, AppFormatUtil.formatNumber(to / from, 6), toCode));
        // NaN is the fallback value, and the next line treats it as no amount.
        double amount = amountEdit.getDouble(Double.NaN);
        // Example: 100 USD (rate 1) to JPY (rate 150) gives 100 x 150 / 1 = 15000, shown with 0
        // decimals because JPY's default fraction digits is 0.
        resultText.setText(Double.isNaN(amount) ? "" : AppFormatUtil.formatNumber(amount * to / from, digitsOf(toCode), false));
    }

    /** The currency's own decimals: 2 for EUR, 0 for JPY. */
    public static int digitsOf(String code) {
        try {
            // getDefaultFractionDigits returns -1 for pseudo-currencies such as gold, so the
            // result is clamped to 0.
            return Math.max(0, Currency.getInstance(code).getDefaultFractionDigits());
        } catch (IllegalArgumentException e) {
            // A code Java does not know gets 2 decimals.
            return 2;
        }
    }

    public void setCurrency(boolean isFromCurrency, String code) {
        if (isFromCurrency) {
            fromCode = code;
        } else {
            toCode = code;
        }
        // Both codes are saved on every change, so a swap stores the new pair in one write.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putString("last_converter_from_currency", fromCode)
                .putString("last_converter_to_currency", toCode).apply();
        convert();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.from_currency_button || id == R.id.to_currency_button) {
            boolean isFromCurrency = id == R.id.from_currency_button;
            Intent intent = new Intent(getHostActivity(), CurrencyChooseActivity.class);
            intent.putExtra("currency_code", isFromCurrency ? fromCode : toCode);
            intent.putExtra("is_from_currency", isFromCurrency);
            startActivityForResult(intent, REQUEST_CHOOSE_CURRENCY);
        } else if (id == R.id.swap_button) {
            // Swap: fromCode takes toCode directly, then setCurrency puts the old from code in
            // toCode, saves both codes and converts once, so USD to EUR becomes EUR to USD.
            String code = fromCode;
            fromCode = toCode;
            setCurrency(false, code);
        } else if (id == R.id.keypad_back_imageview) {
            showKeypad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing code leaves both currencies as they were; a missing side
        // flag counts as the from side.
        if (requestCode == REQUEST_CHOOSE_CURRENCY && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("currency_code") != null) {
            setCurrency(data.getBooleanExtra("is_from_currency", true), data.getStringExtra("currency_code"));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Opens the keypad only when the finger lifts and the keypad is hidden. Returning false
        // lets the edit field handle the touch as usual.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && !keypadView.isShown()) {
            showKeypad();
        }
        return false;
    }

    public void showKeypad() {
        keypadView.setVisibility(View.VISIBLE);
        // INVISIBLE hides the back button while the keypad shows but keeps its space in the
        // layout.
        keypadBackButton.setVisibility(View.INVISIBLE);
        amountEdit.requestFocus();
    }

    public void hideKeypad() {
        keypadView.setVisibility(View.GONE);
        keypadBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeypadDone() {
        convert();
    }

    @Override
    public void onKeypadTint() {
        keypadView.applyBackgroundTint();
    }

    @Override
    public void onKeypadClose() {
        // Only the back button is set here, so it is there to reopen the keypad.
        keypadBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text changes that arrive before the rates are loaded are skipped.
        if (rates != null) {
            convert();
        }
    }
}
