/*
 * Computes a loan repayment schedule from a principal, a term, an annual rate, an optional
 * interest-only period and a repayment method, then shows the totals and a month-by-month table.
 * onViewCreated wires the views and restores the last inputs from preferences. Touching an input
 * field brings up the custom keypad, and the keypad's Done runs calculateLoan. That method checks
 * the inputs, fills four per-month arrays, hands them to a table filler, writes the summary views
 * and the share text, and stores a history row. showKeypad undoes this by hiding the results and
 * clearing the table. The "last_loan_keypad_state" preference records which of the two states was
 * last shown, and on the next creation it decides whether results are recomputed.
 */
package app.calc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.LoanHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.control.NumberFormatTextView;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;

import java.util.ArrayList;

import adapter.LoanTableAdapter;
import adapter.LoanTableItem;
import base.BaseFragment;
import input.FormatType;
import input.KeypadListener;
import dialog.DialogUtils;
import support.CalcTypeUtil;
import format.FormatUtils;
import settings.AppFormatUtil;
import prefs.PrefUtils;
import strings.StringUtils;
import app.calc.ui.main.finance.tools.LoanCalculator;
import platform.ScreenUtils;

/**
 * Acts as its own listener for clicks, touches, keypad events and spinner selections.
 * calculateLoan treats repayment type 1 as level payment, 2 as level principal and 3 as principal
 * at maturity, which matches the order of the help text in onClick.
 */
public class LoanFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, KeypadListener, AdapterView.OnItemSelectedListener {

    /**
     * buildTableText treats this type value as plain comma-separated text with unquoted cells; any
     * other value produces the quoted, byte-order-marked CSV variant.
     */
    public static final int TABLE_OUT_FORMAT_OF_CELL_TEXT = 0;

    /**
     * Summary block holding the four result views; showKeypad hides it and calculateLoan shows it
     * again once a schedule exists.
     */
    public ViewGroup resultLayout;
    public View keypadBackView;
    public KeypadCurrencyView keypadView;
    public MultiEditText principalEdit;
    public MultiEditText periodEdit;
    public Spinner periodUnitSpinner;
    public Spinner interestOnlyUnitSpinner;
    public MultiEditText interestOnlyPeriodEdit;
    public MultiEditText interestRateEdit;
    public Spinner repayTypeSpinner;
    public NumberFormatTextView monthlyPaymentView;
    public NumberFormatTextView totalPaymentView;
    public NumberFormatTextView monthlyInterestView;
    public NumberFormatTextView totalInterestView;
    /**
     * Backs the schedule ListView; showKeypad empties it and buildTableText reads its rows, so an
     * export taken while the keypad is up has only the header line.
     */
    public LoanTableAdapter scheduleAdapter;

    /**
     * Stays null until the first calculation that gets past validation; a failed validation
     * returns early and leaves the previous text in place.
     */
    public String shareText;

    /**
     * Both unit indices use 0 for months and 1 for years, matching the order of the shared spinner
     * list; they are stored as "m" or "y".
     */
    public int periodUnitIndex;
    public int interestOnlyUnitIndex;

    public View inputsLayout;
    public ListView listView;

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the fragment;
     * scheduleKeypadUpdate uses it to defer work until the current event has finished.
     */
    public final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // appContext is set before the layout is inflated because preferences, animations and the
        // history table all read it later; several call sites still guard against it being null.
        appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_loan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.menu_loan);
            getActivity().invalidateOptionsMenu();
        }

        ((MainActivity) getHostActivity()).panelSlideListener = null;
        Context activityContext = getHostActivity();
        // Kept in historyFragment so that calculateLoan can refresh the drawer list after it
        // stores a new row.
        LoanHistoryFragment history = new LoanHistoryFragment();
        historyFragment = history;
        ((MainActivity) activityContext).showRightDrawerFragment(history);

        listView = (ListView) view.findViewById(R.id.listview);
        boolean isPortrait = ScreenUtils.isPortrait(getContext());
        // In portrait the inputs and results are a list header, so they scroll together with the
        // schedule rows; in landscape they are part of the fragment layout itself, and
        // inputsLayout is just the root view.
        if (isPortrait) {
            inputsLayout = LayoutInflater.from(activityContext).inflate(R.layout.view_loan_inputs_results, null);
            listView.addHeaderView(inputsLayout);
        } else {
            inputsLayout = view;
        }

        FirebaseCrashlytics.getInstance().setCustomKey("LoanFragment, onCreate, isPortrait", isPortrait);

        // The adapter starts empty; its count is kept in step with items by hand, as showKeypad
        // also does after clearing.
        LoanTableAdapter tableAdapter = new LoanTableAdapter();
        tableAdapter.context = activityContext.getApplicationContext();
        tableAdapter.inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tableAdapter.items = new ArrayList<>();
        tableAdapter.count = tableAdapter.items.size();
        tableAdapter.notifyDataSetChanged();
        scheduleAdapter = tableAdapter;

        listView.setAdapter(tableAdapter);
        listView.setOnItemClickListener(new LoanItemClickListener(this));

        // 마지막 입력값: 상환방법, 거치기간, 원금, 기간, 이자율, 기간 단위, 거치기간 단위
        Context prefsContext = appContext;
        // These defaults apply when remembering is off or a key is missing: level payment, empty
        // numeric fields, and months for both units.
        String[] lastInputs = {"LEVEL_PAYMENT", "", "", "", "", "m", "m"};
        if (prefsContext != null && AppFormatUtil.isRememberLastInput(prefsContext)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(prefsContext);
            lastInputs[0] = prefs.getString("last_loan_repay_type", lastInputs[0]);
            lastInputs[1] = prefs.getString("last_loan_grace_period", lastInputs[1]);
            lastInputs[2] = prefs.getString("last_loan_principal", lastInputs[2]);
            lastInputs[3] = prefs.getString("last_loan_period", lastInputs[3]);
            lastInputs[4] = prefs.getString("last_loan_int_rate", lastInputs[4]);
            lastInputs[5] = prefs.getString("last_loan_period_unit", lastInputs[5]);
            lastInputs[6] = prefs.getString("last_loan_grace_period_unit", lastInputs[6]);
        }
        // Any stored unit other than "m" selects index 1 (years), so an unexpected value falls
        // back to years rather than failing.
        periodUnitIndex = (lastInputs[5].equals("m") ? 0 : 1);
        interestOnlyUnitIndex = (lastInputs[6].equals("m") ? 0 : 1);

        if (inputsLayout.findViewById(R.id.repay_type_title_layout) != null) {
            inputsLayout.findViewById(R.id.repay_type_title_layout).setOnClickListener(this);
        }

        // The stored repayment name is parsed into a type and then turned into a spinner position,
        // so the spinner shows the last method used.
        int repayType = FormatUtils.parseRepayType(lastInputs[0]);
        repayTypeSpinner = (Spinner) inputsLayout.findViewById(R.id.repay_type_spinner);
        ArrayAdapter<CharSequence> repayTypeAdapter = ArrayAdapter.createFromResource(context, R.array.loan_repay_type_array,
                R.layout.simple_spinner_item);
        repayTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        repayTypeSpinner.setAdapter(repayTypeAdapter);
        repayTypeSpinner.setSelection(CalcTypeUtil.ordinal(repayType));
        repayTypeSpinner.setOnItemSelectedListener(this);

        principalEdit = (MultiEditText) inputsLayout.findViewById(R.id.principal_edittext);
        principalEdit.setFocusOnly();
        principalEdit.setFormatType(FormatType.CURRENCY);
        principalEdit.setTextWithFormat(lastInputs[2]);
        principalEdit.setDigitLimit(12, 2);
        principalEdit.setHint(AppFormatUtil.formatNumber(0.0, 0, false));
        principalEdit.setOnTouchListener(this);
        principalEdit.addTextChangedListener(new LoanInputWatcher(this, 0));

        periodEdit = (MultiEditText) inputsLayout.findViewById(R.id.period_edittext);
        periodEdit.setFocusOnly();
        periodEdit.setFormatType(FormatType.NUMBER);
        periodEdit.setTextWithFormat(lastInputs[3]);
        periodEdit.setDigitLimit(4, 1);
        periodEdit.setHint("0");
        periodEdit.setOnTouchListener(this);
        periodEdit.addTextChangedListener(new LoanInputWatcher(this, 1));

        // One list serves both unit spinners, and its order (months, then years) is what makes
        // positions 0 and 1 match periodUnitIndex and interestOnlyUnitIndex.
        ArrayList<CharSequence> list = new ArrayList<>();
        list.add(getText(R.string.months));
        list.add(getText(R.string.years));
        periodUnitSpinner = (Spinner) view.findViewById(R.id.period_unit_spinner);
        ArrayAdapter<CharSequence> periodUnitAdapter = new ArrayAdapter<CharSequence>(getHostActivity(), R.layout.simple_spinner_center_item, list);
        periodUnitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        periodUnitSpinner.setAdapter(periodUnitAdapter);
        periodUnitSpinner.setSelection(periodUnitIndex);
        periodUnitSpinner.setOnItemSelectedListener(this);

        interestRateEdit = (MultiEditText) inputsLayout.findViewById(R.id.int_rate_edittext);
        interestRateEdit.setFocusOnly();
        interestRateEdit.setFormatType(FormatType.PERCENT);
        interestRateEdit.setTextWithFormatStripZeros(lastInputs[4]);
        interestRateEdit.setDigitLimit(4, 3);
        interestRateEdit.setHint("0%");
        interestRateEdit.setOnTouchListener(this);
        interestRateEdit.addTextChangedListener(new LoanInputWatcher(this, 2));

        inputsLayout.findViewById(R.id.interest_only_period_title_layout).setOnClickListener(this);

        interestOnlyPeriodEdit = (MultiEditText) inputsLayout.findViewById(R.id.interest_only_period_edittext);
        interestOnlyPeriodEdit.setFocusOnly();
        interestOnlyPeriodEdit.setFormatType(FormatType.NUMBER);
        interestOnlyPeriodEdit.setTextWithFormat(lastInputs[1]);
        interestOnlyPeriodEdit.setDigitLimit(4, 1);
        interestOnlyPeriodEdit.setHint("0");
        interestOnlyPeriodEdit.setOnTouchListener(this);
        interestOnlyPeriodEdit.addTextChangedListener(new LoanInputWatcher(this, 3));

        interestOnlyUnitSpinner = (Spinner) view.findViewById(R.id.interest_only_period_unit_spinner);
        ArrayAdapter<CharSequence> interestOnlyUnitAdapter = new ArrayAdapter<CharSequence>(getHostActivity(), R.layout.simple_spinner_center_item, list);
        interestOnlyUnitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        interestOnlyUnitSpinner.setAdapter(interestOnlyUnitAdapter);
        interestOnlyUnitSpinner.setSelection(interestOnlyUnitIndex);
        interestOnlyUnitSpinner.setOnItemSelectedListener(this);

        monthlyPaymentView = (NumberFormatTextView) inputsLayout.findViewById(R.id.monthly_payment_textview);
        monthlyPaymentView.setFormatType(FormatType.CURRENCY);
        totalPaymentView = (NumberFormatTextView) inputsLayout.findViewById(R.id.total_payment_textview);
        totalPaymentView.setFormatType(FormatType.CURRENCY);
        monthlyInterestView = (NumberFormatTextView) inputsLayout.findViewById(R.id.monthly_interest_textview);
        monthlyInterestView.setFormatType(FormatType.CURRENCY);
        totalInterestView = (NumberFormatTextView) inputsLayout.findViewById(R.id.total_interest_textview);
        totalInterestView.setFormatType(FormatType.CURRENCY);
        resultLayout = (ViewGroup) inputsLayout.findViewById(R.id.result_layout);

        view.findViewById(R.id.result_share_imageview).setOnClickListener(this);
        view.findViewById(R.id.table_share_imageview).setOnClickListener(this);

        scheduleKeypadUpdate();

        keypadView = (KeypadCurrencyView) view.findViewById(R.id.keypad_view);
        keypadView.setOnKeypadListener(new LoanFragmentListener(this, 2));
        keypadBackView = view.findViewById(R.id.keypad_back_imageview);
        keypadBackView.setOnClickListener(this);

        // A false or missing keypad state means the keypad was showing last time, so the results
        // start at zero. A true state means results were showing, so they are recomputed without
        // animation and without adding a history row.
        if (appContext == null || PrefUtils.getBoolean(appContext, 0, "last_loan_keypad_state", false) == false) {
            int cf = AppFormatUtil.getDecimalPlaces();
            monthlyPaymentView.setTextWithFormat(String.valueOf(0.0), cf);
            totalPaymentView.setTextWithFormat(String.valueOf(0.0), cf);
            monthlyInterestView.setTextWithFormat(String.valueOf(0.0), cf);
            totalInterestView.setTextWithFormat(String.valueOf(0.0), cf);
        } else {
            calculateLoan(false, false);
        }

        if (ScreenUtils.isPortrait(getContext())) {
            try {
                // The keypad fills half of the content height in portrait; if the layout params
                // are not RelativeLayout params, the cast fails, the trace is printed and the
                // keypad keeps its size.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keypadView.getLayoutParams();
                params.height = (int) (getContentHeight() * 0.5);
                keypadView.setLayoutParams(params);
                keypadView.resizeKeys((int) ScreenUtils.getScreenWidth(), params.height);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            // In landscape the keypad gets half the screen width and the full content height,
            // sitting beside the inputs.
            keypadView.resizeKeys((int) (ScreenUtils.getScreenWidth() / 2.0F), getContentHeight());
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Focus goes to the first empty required field, in the order principal, period, rate; the
        // interest-only period is optional and never chosen. When all three are filled, focus
        // returns to principal.
        if (principalEdit.inputText.length() == 0) {
            principalEdit.requestFocus();
        } else if (periodEdit.inputText.length() == 0) {
            periodEdit.requestFocus();
        } else if (interestRateEdit.inputText.length() == 0) {
            interestRateEdit.requestFocus();
        } else {
            principalEdit.requestFocus();
        }
        scheduleKeypadUpdate();

        super.onResume();
    }

    @Override
    public void onKeypadClose() {
    }

    @Override
    public void onKeypadTint() {
        if (keypadView != null) {
            keypadView.applyBackgroundTint();
        }
    }

    @Override
    public String resultText() {
        return shareText;
    }

    @Override
    public void onKeypadDone() {
        // Done computes without the slide-out animation and passes process=true, so this is the
        // path that stores a history row and shows the save toast.
        calculateLoan(false, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.result_share_imageview:
                DialogUtils.shareText(context, context.getString(R.string.result), shareText);
                break;
            case R.id.table_share_imageview:
                shareTable();
                break;
            case R.id.keypad_back_imageview:
                showKeypad();
                break;
            case R.id.repay_type_title_layout: {
                // Builds one help message covering all three repayment methods, each as a
                // bracketed name followed by its description, separated by blank lines.
                String repayTypeDescription = "[" + getString(R.string.loan_repay_type_level_payment) + "] - " + getString(R.string.loan_repay_type_level_payment_desc) + "\n\n";
                repayTypeDescription += "[" + getString(R.string.loan_repay_type_level_principal) + "] - " + getString(R.string.loan_repay_type_level_principal_desc) + "\n\n";
                repayTypeDescription += "[" + getString(R.string.loan_repay_type_ballon_payment) + "] - " + getString(R.string.loan_repay_type_ballon_payment_desc);
                DialogUtils.showMessageDialog(getHostActivity(), getString(R.string.loan_repay_type), repayTypeDescription, getString(android.R.string.ok), false);
                break;
            }
            case R.id.interest_only_period_title_layout: {
                DialogUtils.showMessageDialog(getHostActivity(), getString(R.string.loan_interest_only_period), getString(R.string.loan_interest_only_period_desc), getString(android.R.string.ok), false);
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lifting off one of the four input fields opens the keypad, and only when
        // the keypad is not already on screen.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.principal_edittext:
                case R.id.period_edittext:
                case R.id.int_rate_edittext:
                case R.id.interest_only_period_edittext: {
                    scheduleKeypadUpdate();
                    if (keypadView != null) {
                        if (!keypadView.isShown()) {
                            showKeypad();
                        }
                    }
                    break;
                }
            }
        }

        // Returning false lets the edit text go on to handle the touch itself, for example moving
        // focus.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

        // A null parent cannot be matched to a spinner id, so the event is ignored.
        if (parent == null) {
            return;
        }

        switch (parent.getId()) {
            case R.id.repay_type_spinner:
                int repayType = CalcTypeUtil.values(3)[position];
                // The save call takes one slot per input; only the changed value is given here and
                // the other slots are null.
                AppFormatUtil.saveLastLoanInputs(appContext, repayType, null, null, null, null, null, null);
                scheduleKeypadUpdate();
                // While the keypad is showing, a change only waits for Done; when results are
                // showing, they are recomputed right away so the table matches the new choice.
                if (keypadView != null && !keypadView.isShown()) {
                    calculateLoan(false, false);
                }
                break;
            case R.id.period_unit_spinner:
                periodUnitIndex = position;
                AppFormatUtil.saveLastLoanInputs(appContext, 0, null, null, null, null, (periodUnitIndex != 1 ? "m" : "y"), null);
                if (keypadView != null && !keypadView.isShown()) {
                    calculateLoan(false, false);
                }
                break;
            case R.id.interest_only_period_unit_spinner:
                interestOnlyUnitIndex = position;
                AppFormatUtil.saveLastLoanInputs(appContext, 0, null, null, null, null, null, (interestOnlyUnitIndex != 1 ? "m" : "y"));
                if (keypadView != null && !keypadView.isShown()) {
                    calculateLoan(false, false);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * isAnimate chooses between the keypad slide-out and an immediate swap to the results; process
     * adds a history row and a toast. Each validation failure focuses the offending field, shows a
     * toast and returns before any view or share text changes.
     */
    public final void calculateLoan(boolean isAnimate, boolean process) {
        DialogUtils.log("calcLoan: " + isAnimate + ", " + process, "LoanFragment");

        // If a focused field still has unfinished input, nothing is computed and no toast is
        // shown, so a half-typed value is never validated.
        if ((principalEdit.isFocused() && principalEdit.isInputPending())
                || (periodEdit.isFocused() && periodEdit.isInputPending())
                || (interestRateEdit.isFocused() && interestRateEdit.isInputPending())
                || (interestOnlyPeriodEdit.isFocused() && interestOnlyPeriodEdit.isInputPending())) {
            return;
        }

        // cf is the app's decimal-place setting; the principal, every interest and payment figure,
        // and the displayed totals are rounded to it.
        int cf = AppFormatUtil.getDecimalPlaces();

        // principal 금액 입력
        double principal = AppFormatUtil.round(principalEdit.getDouble(0.0), cf);
        // The check runs after rounding, so a principal that rounds to zero is rejected as
        // missing; with 0 places, 0.4 becomes 0.
        if (principal == 0) {
            principalEdit.requestFocus();
            Toast.makeText(context, R.string.alert_loan_principal_amount, Toast.LENGTH_SHORT).show();
            return;
        }

        // period 기간
        double period = periodEdit.getDouble(0.0);
        // Everything below works in whole months, so years are multiplied by 12 (3 years becomes 36)
        // and a part of a month counts as a month, one slot of the schedule.
        double totalPeriod = Math.ceil(periodUnitIndex == 1 ? period * 12.0 : period);
        if (totalPeriod == 0) {
            periodEdit.requestFocus();
            Toast.makeText(context, R.string.alert_period, Toast.LENGTH_SHORT).show();
            return;
        }

        // 이자율
        double interestRate = interestRateEdit.getDouble(0.0) / 100.0;
        if (interestRate == 0) {
            interestRateEdit.requestFocus();
            Toast.makeText(context, R.string.alert_interest_rate, Toast.LENGTH_SHORT).show();
            return;
        }

        // 거치기간 => 월 단위로 변환
        double interestOnlyPeriod = interestOnlyPeriodEdit.getDouble(0.0);
        if (interestOnlyUnitIndex == 1) {
            interestOnlyPeriod = interestOnlyPeriod * 12.0;
        }
        interestOnlyPeriod = Math.ceil(interestOnlyPeriod); // whole months, as the schedule counts them

        // 거치기간은 상환기간보다 짧아야 한다.
        if (interestOnlyPeriod >= totalPeriod) {
            interestOnlyPeriodEdit.requestFocus();
            Toast.makeText(context, R.string.alert_interest_only_period, Toast.LENGTH_SHORT).show();
            return;
        }

        // 상환방법!!!
        int repayType = CalcTypeUtil.values(3)[repayTypeSpinner.getSelectedItemPosition()];
        DialogUtils.log("calcLoan, before calc", "LoanFragment");

        // periodCount is exact because totalPeriod has already been rounded up to a whole number.
        double remainingPeriod = totalPeriod - interestOnlyPeriod;
        int periodCount = (int) totalPeriod;
        // 회차별 납입금, 상환원금, 이자, 잔액
        double[] outloan1 = new double[periodCount];
        double[] outloan2 = new double[periodCount];
        double[] outloan3 = new double[periodCount];
        double[] outloan4 = new double[periodCount];

        // The monthly rate is the annual rate divided by 12, so 12% gives 0.01. On 1,200,000 the
        // first month's interest is then 12,000, and it stays the same for every interest-only or
        // maturity-only month because the balance does not change.
        double monthlyRate = interestRate / 12.0;
        double firstInterest = principal * monthlyRate;
        double roundedInterest = AppFormatUtil.round(firstInterest, cf);
        double totalPayment = 0;
        double totalInterest = 0;
        int inx = 0;

        // 거치기간 처리
        if (interestOnlyPeriod > 0) {
            // During interest-only months the payment equals the interest and the balance stays at
            // the principal; outloan2 keeps its default 0 because nothing is repaid.
            for (; inx < interestOnlyPeriod; inx++) {
                outloan1[inx] = roundedInterest;
                outloan3[inx] = roundedInterest;
                outloan4[inx] = principal;

                totalPayment += outloan1[inx];
                totalInterest += outloan3[inx];
            }
        }

        if (repayType == 1) {
            // 원리금 균등상환
            double num1 = AppFormatUtil.round(firstInterest * Math.pow(1 + monthlyRate, remainingPeriod) / (Math.pow(1 + monthlyRate, remainingPeriod) - 1), cf);
            for (; inx < totalPeriod; inx++) {
                outloan1[inx] = num1;
                // The first repaying month starts from the full principal; this also avoids
                // reading outloan4[-1] when there is no interest-only period.
                if (inx == interestOnlyPeriod) {
                    outloan3[inx] = AppFormatUtil.round(firstInterest, cf);
                    outloan2[inx] = outloan1[inx] - outloan3[inx];
                    outloan4[inx] = principal - outloan2[inx];
                } else {
                    outloan3[inx] = AppFormatUtil.round(outloan4[inx - 1] * monthlyRate, cf);
                    outloan2[inx] = outloan1[inx] - outloan3[inx];
                    outloan4[inx] = outloan4[inx - 1] - outloan2[inx];
                }

                // Rounding each month leaves a small remainder on the last balance, so it is added
                // to the last month's principal and payment and the balance is set to exactly 0.
                if (inx == totalPeriod - 1 && outloan4[inx] != 0) {
                    outloan2[inx] = outloan2[inx] + outloan4[inx];
                    outloan1[inx] = outloan1[inx] + outloan4[inx];
                    outloan4[inx] = 0;
                }

                totalPayment += outloan1[inx];
                totalInterest += outloan3[inx];
            }
        } else if (repayType == 2) {
            // 원금 균등상환
            double num1;
            // The principal is split evenly over the repaying months, so 1,200,000 over 12 is
            // 100,000. At 1% the payments fall from 112,000 to 111,000 and so on as the balance
            // shrinks.
            num1 = AppFormatUtil.round(principal / remainingPeriod, cf);

            for (; inx < totalPeriod; inx++) {
                outloan2[inx] = num1;
                if (inx == interestOnlyPeriod) {
                    outloan3[inx] = AppFormatUtil.round(firstInterest, cf);
                    outloan4[inx] = principal - outloan2[inx];
                } else {
                    outloan3[inx] = AppFormatUtil.round(outloan4[inx - 1] * monthlyRate, cf);
                    outloan4[inx] = outloan4[inx - 1] - outloan2[inx];
                }

                // The payment is worked out after the principal and interest because in this
                // method it is their sum and changes every month.
                outloan1[inx] = outloan2[inx] + outloan3[inx];

                if (inx == totalPeriod - 1 && outloan4[inx] != 0) {
                    outloan2[inx] = outloan2[inx] + outloan4[inx];
                    outloan1[inx] = outloan1[inx] + outloan4[inx];
                    outloan4[inx] = 0;
                }

                totalPayment += outloan1[inx];
                totalInterest += outloan3[inx];
            }
        } else if (repayType == 3) {
            // 만기일시상환
            for (; inx < totalPeriod - 1; inx++) {
                outloan1[inx] = roundedInterest;
                outloan3[inx] = roundedInterest;
                outloan4[inx] = principal;

                totalPayment += outloan1[inx];
                totalInterest += outloan3[inx];
            }

            // The last month repays the whole principal plus that month's interest; at 1,200,000
            // and 1%, that is 1,212,000.
            outloan1[inx] = principal + roundedInterest;
            outloan2[inx] = principal;
            outloan3[inx] = roundedInterest;
            outloan4[inx] = 0;

            totalPayment += outloan1[inx];
            totalInterest += outloan3[inx];
        }

        // These are averages over all months, interest-only months included, so for level
        // principal and maturity loans they differ from any single month's payment.
        double monthlyPayment = AppFormatUtil.round(totalPayment / totalPeriod, cf);
        double monthlyIntrest = AppFormatUtil.round(totalInterest / totalPeriod, cf);

        DialogUtils.log("calcLoan, after calc", "LoanFragment");

        // The schedule arrays go to the table filler. With animation it runs when the keypad
        // slide-out ends; without animation the keypad is hidden and the table filled at once.
        LoanTableFiller tableFiller = new LoanTableFiller(this, outloan1, outloan2, outloan3, outloan4);
        if (isAnimate) {
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_out);
            animation.setAnimationListener(new KeypadSlideOutListener(this, tableFiller));
            keypadView.startAnimation(animation);
        } else {
            keypadView.setVisibility(View.GONE);
            keypadBackView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
            tableFiller.fill();
        }

        // Recording true means the results were showing, which lets onViewCreated restore them on
        // the next creation.
        if (appContext != null) {
            StringUtils.putBoolean(appContext, 0, "last_loan_keypad_state", true);
        }

        // 계산 결과를 화면에 표시
        monthlyPaymentView.setTextWithFormat(String.valueOf(monthlyPayment), cf);
        totalPaymentView.setTextWithFormat(String.valueOf(totalPayment), cf);
        monthlyInterestView.setTextWithFormat(String.valueOf(monthlyIntrest), cf);
        totalInterestView.setTextWithFormat(String.valueOf(totalInterest), cf);

        // 공유를 위한 본문 작성
        String shareText = "";
        // The repayment label is looked up by the same ordinal that positions the spinner, so it
        // matches the text the user picked.
        String repayTypeText = context.getResources().getStringArray(R.array.loan_repay_type_array)[CalcTypeUtil.ordinal(repayType)];
        StringBuilder principalBuilder = new StringBuilder();
        principalBuilder.append(context.getString(R.string.loan_principal)).append(": ");
        String principalText = principalBuilder.append(AppFormatUtil.formatNumber(principal, cf, false)).toString();

        // 기간 단위가 개월일 경우, 년단위일 경우 처리
        String loanPeriodText = context.getString(R.string.loan_period) + ": ";
        if (periodUnitIndex == 0) {         // 개월 단위
            loanPeriodText = loanPeriodText + periodCount + " " + context.getString(R.string.months);
        } else {                            // 년 단위
            // Years are derived back from the month count, e.g. 36 gives 3 and 30 gives 2.5.
            loanPeriodText = new StringBuilder(loanPeriodText).append(AppFormatUtil.toPlainString(totalPeriod / 12.0)).append(" ").append(context.getString(R.string.years)).toString();
        }

        StringBuilder intRateBuilder = new StringBuilder().append(context.getString(R.string.annual_int_rate)).append(": ");
        double annualRatePercent = interestRate * 100.0;
        // The rate is shown as a percentage with up to 3 decimal places, the same scale the
        // history row stores.
        String intRateText = FormatUtils.appendDecimal(annualRatePercent, 3, intRateBuilder, "%");

        shareText += repayTypeText + "\n";
        shareText += principalText + "\n";
        shareText += loanPeriodText + "\n";
        shareText += intRateText;
        shareText += "\n\n";

        String monthlyPaymentText = context.getString(R.string.loan_monthly_payment) + ": ";
        monthlyPaymentText += AppFormatUtil.formatNumber(monthlyPayment, cf, true) + "\n";
        monthlyPaymentText += context.getString(R.string.loan_total_payment) + ": ";
        monthlyPaymentText += AppFormatUtil.formatNumber(totalPayment, cf, true) + "\n";
        monthlyPaymentText += context.getString(R.string.loan_monthly_interest) + ": ";
        monthlyPaymentText += AppFormatUtil.formatNumber(monthlyIntrest, cf, true) + "\n";
        monthlyPaymentText += context.getString(R.string.loan_total_interest) + ": ";
        monthlyPaymentText += AppFormatUtil.formatNumber(totalInterest, cf, true) + "\n";

        shareText += monthlyPaymentText;
        shareText += "\nhttp://calc.example/loan";
        this.shareText = shareText;

        if (process) {
            // 이력에 추가.
            String periodUnit = (periodUnitIndex == 0 ? "m" : "y");
            String interestOnlyPeriodUnit = (interestOnlyUnitIndex == 0 ? "m" : "y");

            LoanHistoryTable historyTable = LoanHistoryTable.getInstance(appContext);
            LoanHistoryTable.LoanHistoryRow row = new LoanHistoryTable.LoanHistoryRow();
            row.id = -1;
            // Types 1 to 3 map to SavingsType positions 0 to 2.
            row.savingsType = LoanCalculator.SavingsType.values()[repayType - 1];
            row.gracePeriod = AppFormatUtil.toPlainString(interestOnlyPeriod);
            row.principal = AppFormatUtil.toPlainString(principal);
            // The period and grace period are stored as month counts even when the unit is years;
            // the chosen unit is saved alongside them in periodUnit and gracePeriodUnit.
            row.period = AppFormatUtil.toPlainString(totalPeriod);
            row.intRate = AppFormatUtil.toScaledString(annualRatePercent, 3);
            row.monthlyPayment = AppFormatUtil.toPlainString(monthlyPayment);
            row.totalPayment = AppFormatUtil.toPlainString(totalPayment);
            row.monthlyInterest = AppFormatUtil.toPlainString(monthlyIntrest);
            row.totalInterest = AppFormatUtil.toPlainString(totalInterest);
            row.gracePeriodUnit = interestOnlyPeriodUnit;
            row.periodUnit = periodUnit;

            // The table gives a new row (id -1) its id and date, and lists it first only when the
            // insert succeeds, so the list does not show rows that were never stored.
            historyTable.insert(appContext, row);

            if (!AppFormatUtil.isSaveToastHidden(appContext)) {
                Toast.makeText(context, R.string.unitprice_confirm_store_msg, Toast.LENGTH_SHORT).show();
            }

            if (historyFragment != null) {
                historyFragment.refresh();
            }
        }
    }

    public final void scheduleKeypadUpdate() {
        // The runnable runs after the current callback returns, which lets touch and focus changes
        // settle before it executes.
        handler.post(new LoanFragmentRunnable(this, 0));
    }

    public final void showKeypad() {
        // The back button is hidden while the keypad is open, so it can only be used again after
        // the next calculation brings the results back.
        keypadBackView.setVisibility(View.INVISIBLE);
        keypadView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_in);
        animation.setAnimationListener(new KeypadSlideInListener(this, 0));
        keypadView.startAnimation(animation);
        resultLayout.setVisibility(View.GONE);
        if (scheduleAdapter != null) {
            // The table is emptied so that stale rows from the last inputs are not shown or
            // exported while the values are being edited.
            if (scheduleAdapter.items != null) {
                scheduleAdapter.items.clear();
            }
            scheduleAdapter.count = scheduleAdapter.items.size();
            scheduleAdapter.notifyDataSetChanged();
        }
        if (appContext != null) {
            StringUtils.putBoolean(appContext, 0, "last_loan_keypad_state", false);
        }
    }

    public final void shareTable() {
        // The dialog offers two entries, plain text and CSV; the chosen position goes to
        // LoanFragmentListener.
        CharSequence[] items = new CharSequence[]{getString(R.string.menu_send_text), getString(R.string.menu_send_csv)};
        DialogUtils.showItemsDialog(context, getString(R.string.menu_send), items, false, new LoanFragmentListener(this, 0));
    }

    /**
     * Writes a header line of column names and then one line per schedule row, with each amount
     * formatted using the app's decimal places.
     */
    public static String buildTableText(LoanFragment fragment, int type) {
        StringBuilder stringBuilder = new StringBuilder();
        String formatTableCellText;
        if (type == TABLE_OUT_FORMAT_OF_CELL_TEXT) {
            formatTableCellText = "%d,%s,%s,%s,%s";
        } else {
            // U+FEFF is the Unicode byte order mark, so the CSV starts by marking its encoding;
            // the quotes around each amount keep any comma inside a formatted number from
            // splitting it into two columns.
            stringBuilder.append('\uFEFF');
            formatTableCellText = "%d,\"%s\",\"%s\",\"%s\",\"%s\"";
        }
        stringBuilder.append(fragment.getString(R.string.loan_no) + "," + fragment.getString(R.string.loan_payment) + "," + fragment.getString(R.string.loan_repay_principal) + "," + fragment.getString(R.string.loan_interest) + "," + fragment.getString(R.string.loan_balance));
        stringBuilder.append("\n");

        int cp = AppFormatUtil.getDecimalPlaces();
        // Rows come straight from the adapter, so the export matches the table on screen, and it
        // is empty after showKeypad has cleared it.
        for (LoanTableItem obj : fragment.scheduleAdapter.items) {
            stringBuilder.append(String.format(formatTableCellText, obj.number, AppFormatUtil.formatNumber(obj.payment, cp, true), AppFormatUtil.formatNumber(obj.principal, cp, true), AppFormatUtil.formatNumber(obj.interest, cp, true), AppFormatUtil.formatNumber(obj.balance, cp, true)));
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

}
