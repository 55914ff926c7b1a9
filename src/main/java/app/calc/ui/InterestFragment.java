/*
 * Runs the interest calculator screen: it restores saved inputs, when remembering is on, into
 * spinners and formatted fields. On the keypad's done key, calcInterest validates them and solves
 * the chosen unknown with simple or compound formulas for installment or lump-sum savings. It then
 * shows the figures, builds share text and records a history row. Spinner callbacks store each
 * choice through AppFormatUtil.saveInterestInput and recompute only while results are on screen.
 * updateCalcTypeSpinner runs before updateFieldStates because it may reset calcTypeIndex, which
 * the layout reads. Keypad-or-results state is stored, so a reopened screen can go straight to
 * results.
 */
package app.calc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.InterestHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.control.NumberFormatTextView;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;
import com.bellatia.libjee.ui.JCheckBox;

import base.BaseFragment;
import app.calc.ui.main.finance.tools.InterestCalculator;
import platform.ScreenUtils;
import dialog.DialogUtils;
import format.FormatUtils;
import input.FormatType;
import input.KeypadListener;
import prefs.PrefUtils;
import support.CalcTypeUtil;
import settings.AppFormatUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The fragment is itself the click, touch, keypad and spinner listener, so each callback below
 * dispatches on the view id or the keypad event. Its state lives in public fields, which the
 * helper listener objects built with a reference to this fragment can reach.
 */
public class InterestFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, KeypadListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Bound to the looper of the thread that constructs the fragment. It is used only to post
     * focus runnables, so they run after the current callback returns.
     */
    public final Handler handler = new Handler();

    public ViewGroup aprLayout;
    public ViewGroup resultLayout;
    public Spinner savingsTypeSpinner;
    public Spinner interestTypeSpinner;
    public Spinner calcTypeSpinner;
    /**
     * Solve mode as mapped through CalcTypeUtil. The code treats 1 as the maturity calculation
     * from a given amount, 2 as solving the monthly amount, 3 the rate and 4 the period.
     * onItemSelected keeps it in step with calcTypeSpinner, and updateCalcTypeSpinner may reset it
     * to 1.
     */
    public int calcTypeIndex;
    public JCheckBox initialDepositOptionCheckBox;
    /**
     * Whether an initial lump sum joins an installment plan. It is seeded from a saved "1", and
     * calcInterest reads the initial deposit field only while this is true.
     */
    public boolean initialOptionEnabled;
    public JCheckBox ignoreFirstMonthCheckBox;
    /**
     * When true and the plan is an installment maturity calculation, calcInterest counts one month
     * fewer of deposits.
     */
    public boolean ignoreFirstMonthEnabled;
    public ViewGroup initialOptionButtonLayout;
    public ViewGroup initialOptionLayout;
    public TextView depositTitleTextView;
    public TextView monthlyDepositTitleTextView;
    public TextView interestRateTitleTextView;
    public TextView periodTitleTextView;
    public TextView expectedDepositTitleTextView;
    public NumberFormatTextView expectedDepositTextView;
    public MultiEditText depositEditText;
    public MultiEditText initialDepositEditText;
    public MultiEditText monthlyDepositEditText;
    public MultiEditText periodEditText;
    public MultiEditText interestRateEditText;
    public Spinner periodUnitSpinner;
    public int periodUnitIndex; // last selected period unit index in periodUnitSpinner
    public MultiEditText taxRateEditText;
    public Spinner taxRateSpinner;
    public NumberFormatTextView totalPrincipalTextView;
    public NumberFormatTextView preTaxInterestTextView;
    public TextView taxesTitleTextView;
    public NumberFormatTextView taxesTextView;
    public NumberFormatTextView afterTaxInterestTextView;
    public NumberFormatTextView totalSavingsTextView;
    public NumberFormatTextView aprTextView;
    public ViewGroup expectedDepositLayout;

    public View keypadBackImageView;
    public KeypadCurrencyView keypadView;

    /**
     * Summary plus result lines from the last successful calcInterest. It stays null until then,
     * and both the share button and resultText hand it out.
     */
    public String shareText;
    public ViewGroup taxRateEditTextLayout;

    /**
     * Matches on the default locale's language code. In Korean the free tax field is swapped for a
     * fixed-rate spinner, and each caller re-checks this rather than caching it.
     */
    public static boolean isKorean() {
        return Locale.getDefault().getLanguage().contains("ko");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // appContext is set before inflating because onViewCreated and the preference helpers read
        // it. getHostActivity() must return a non-null activity here, or this line throws.
        appContext = getHostActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_interest, container, false);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast assumes the host is an AppCompatActivity. The options menu is rebuilt only when
        // an action bar exists.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_interest);
            getActivity().invalidateOptionsMenu();
        }

        ((MainActivity)getHostActivity()).panelSlideListener = null;

        ((MainActivity)getHostActivity()).showRightDrawerFragment(historyFragment = new InterestHistoryFragment());

        Context prefContext = appContext;
        // Defaults by slot: 0 savings type, 1 interest type, 2 solve mode, 3 main amount, 4
        // period, 5 rate, 6 tax rate, 7 skip-first-month flag, 8 initial deposit, 9 initial-option
        // flag, 10 monthly amount, 11 period unit ("m" or "y"). Empty strings leave fields blank,
        // and flags are "0" or "1".
        String[] lastValues = {"INSTALLMENT_SAVINGS", "SIMPLE", "DEPOSIT", "", "", "", "", "0", "", "0", "", "m"};
        if (prefContext != null && AppFormatUtil.isRememberLastInput(prefContext)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(prefContext);
            lastValues[0] = pref.getString("last_interest_savings_type", lastValues[0]);
            lastValues[1] = pref.getString("last_interest_interest_type", lastValues[1]);
            lastValues[2] = pref.getString("last_interest_calc_type", lastValues[2]);
            lastValues[3] = pref.getString("last_interest_amount", lastValues[3]);
            lastValues[4] = pref.getString("last_interest_period", lastValues[4]);
            lastValues[5] = pref.getString("last_interest_rate", lastValues[5]);
            lastValues[6] = pref.getString("last_interest_tax_rate", lastValues[6]);
            lastValues[7] = pref.getString("last_interest_ignore_first_month", lastValues[7]);
            lastValues[8] = pref.getString("last_interest_amount2", lastValues[8]);
            lastValues[9] = pref.getString("last_interest_initial_option_show", lastValues[9]);
            lastValues[10] = pref.getString("last_interest_monthly_deposit", lastValues[10]);
            lastValues[11] = pref.getString("last_interest_period_unit", lastValues[11]);

            // A Japanese locale with no stored tax rate starts at 8 percent. This sits inside the
            // remember branch, so it applies only when saved inputs are restored.
            if (Locale.getDefault().getLanguage().contains("ja")) {
                if (lastValues[6].length() == 0)
                    lastValues[6] = "8";
            }
        }

        // period unit
        if (lastValues[11].equals("m"))
            periodUnitIndex = 0;
        else
            periodUnitIndex = 1;

        // Stored names are parsed to an index, and CalcTypeUtil.ordinal turns that index into a
        // spinner position, so stored values and list positions are kept apart.
        int savingsTypeIndex = FormatUtils.parseSavingsType(lastValues[0]);

        // 종류: 정기예금, 정기적금
        savingsTypeSpinner = (Spinner) view.findViewById(R.id.savings_type_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.savings_type_array, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        savingsTypeSpinner.setAdapter(adapter);
        savingsTypeSpinner.setSelection(CalcTypeUtil.ordinal(savingsTypeIndex));
        savingsTypeSpinner.setOnItemSelectedListener(this);

        // 이자유형: 단리, 복리
        interestTypeSpinner = (Spinner) view.findViewById(R.id.interest_type_spinner);
        adapter = ArrayAdapter.createFromResource(context, R.array.interest_type_array, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        interestTypeSpinner.setAdapter(adapter);
        interestTypeSpinner.setSelection(CalcTypeUtil.ordinal(FormatUtils.parseInterestType(lastValues[1])));
        interestTypeSpinner.setOnItemSelectedListener(this);

        // 계산종류: 만기금액, 최초 예금액, 연 이율, 예치기간
        calcTypeIndex = FormatUtils.parseCalcType(lastValues[2]);
        calcTypeSpinner = (Spinner) view.findViewById(R.id.calc_type_spinner);
        // Needs savingsTypeSpinner and interestTypeSpinner already filled, because it picks the
        // list from their selections. It then selects the entry for calcTypeIndex.
        updateCalcTypeSpinner();

        // 최초 예금 옵션 버튼 레이아웃
        initialOptionButtonLayout = (ViewGroup)view.findViewById(R.id.initial_option_button_layout);

        // 최초 예금 옵션 레이아웃
        initialOptionLayout = (ViewGroup)view.findViewById(R.id.initial_option_layout);

        // 최초 예금 옵션 체크박스
        initialDepositOptionCheckBox = (JCheckBox) view.findViewById(R.id.initial_deposit_option_checkbox);
        initialDepositOptionCheckBox.setOnCheckedChangeListener(new InterestCheckedListener(this, 0));
        // Only a stored "1" turns the option on; any other text leaves it off.
        initialOptionEnabled = lastValues[9].equals("1");
        initialDepositOptionCheckBox.setChecked(initialOptionEnabled);

        // 첫달 예금 제외 체크박스
        ignoreFirstMonthCheckBox = (JCheckBox) view.findViewById(R.id.ignore_first_month_checkbox);
        ignoreFirstMonthCheckBox.setOnCheckedChangeListener(new InterestCheckedListener(this, 1));
        // Same rule as the initial option: only "1" enables skipping the first month.
        ignoreFirstMonthEnabled = lastValues[7].equals("1");
        ignoreFirstMonthCheckBox.setChecked(ignoreFirstMonthEnabled);

        // 예치금액
        depositTitleTextView = (TextView) view.findViewById(R.id.deposit_title_textview);
        depositEditText = (MultiEditText) view.findViewById(R.id.deposit_edittext);
        // The money fields share one setup: currency format, the restored text, a digit limit of
        // (12, 2), a zero hint, and this fragment as touch listener so a tap opens the keypad.
        // Each also gets a text watcher tagged with its index: 0 deposit, 1 initial, 2 monthly, 3
        // period, 4 rate, 5 tax.
        depositEditText.setFocusOnly();
        depositEditText.setFormatType(FormatType.CURRENCY);
        depositEditText.setTextWithFormat(lastValues[3]);
        depositEditText.setDigitLimit(12, 2);
        depositEditText.setHint(AppFormatUtil.formatNumber(0, 0, false));
        depositEditText.setOnTouchListener(this);
        depositEditText.addTextChangedListener(new InterestTextWatcher(this, 0));

        // 최초 예금
        initialDepositEditText = (MultiEditText) view.findViewById(R.id.initial_deposit_edittext);
        initialDepositEditText.setFocusOnly();
        initialDepositEditText.setFormatType(FormatType.CURRENCY);
        initialDepositEditText.setTextWithFormat(lastValues[8]);
        initialDepositEditText.setDigitLimit(12, 2);
        initialDepositEditText.setHint(AppFormatUtil.formatNumber(0, 0, false));
        initialDepositEditText.setOnTouchListener(this);
        initialDepositEditText.addTextChangedListener(new InterestTextWatcher(this, 1));

        // 매달 예금(적금)
        monthlyDepositTitleTextView = (TextView) view.findViewById(R.id.monthly_deposit_title_textview);
        monthlyDepositEditText = (MultiEditText) view.findViewById(R.id.monthly_deposit_edittext);
        monthlyDepositEditText.setFocusOnly();
        monthlyDepositEditText.setFormatType(FormatType.CURRENCY);
        monthlyDepositEditText.setTextWithFormat(lastValues[10]);
        monthlyDepositEditText.setDigitLimit(12, 2);
        monthlyDepositEditText.setHint(AppFormatUtil.formatNumber(0, 0, false));
        monthlyDepositEditText.setOnTouchListener(this);
        monthlyDepositEditText.addTextChangedListener(new InterestTextWatcher(this, 2));

        // 기간(개월)
        periodTitleTextView = (TextView) view.findViewById(R.id.period_title_textview);
        periodEditText = (MultiEditText) view.findViewById(R.id.period_edittext);
        periodEditText.setFocusOnly();
        periodEditText.setFormatType(FormatType.NUMBER);
        // Period and rate restore through the strip-zeros setter and use their own digit limits,
        // (4, 1) and (4, 3).
        periodEditText.setTextWithFormatStripZeros(lastValues[4]);
        periodEditText.setDigitLimit(4, 1);
        periodEditText.setHint("0");
        periodEditText.setOnTouchListener(this);
        periodEditText.addTextChangedListener(new InterestTextWatcher(this, 3));

        // 기간 단위
        ArrayList<CharSequence> periodUnitArray = new ArrayList<>();
        periodUnitArray.add(this.getText(R.string.months));
        periodUnitArray.add(this.getText(R.string.years));
        periodUnitSpinner = (Spinner)view.findViewById(R.id.period_unit_spinner);
        // The unit list is built in code with months first and years second, so positions 0 and 1
        // match periodUnitIndex and the saved "m" and "y".
        ArrayAdapter<CharSequence> periodUnitAdapter = new ArrayAdapter<>(getHostActivity(), R.layout.simple_spinner_center_item, periodUnitArray);
        periodUnitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        periodUnitSpinner.setAdapter(periodUnitAdapter);
        periodUnitSpinner.setSelection(periodUnitIndex);
        periodUnitSpinner.setOnItemSelectedListener(this);

        // 연 이율
        interestRateTitleTextView = (TextView) view.findViewById(R.id.int_rate_title_textview);
        interestRateEditText = (MultiEditText) view.findViewById(R.id.interest_rate_edittext);
        interestRateEditText.setFocusOnly();
        interestRateEditText.setFormatType(FormatType.PERCENT);
        interestRateEditText.setTextWithFormatStripZeros(lastValues[5]);
        interestRateEditText.setDigitLimit(4, 3);
        interestRateEditText.setHint("0%");
        interestRateEditText.setOnTouchListener(this);
        interestRateEditText.addTextChangedListener(new InterestTextWatcher(this, 4));

        // 세금
        taxRateEditTextLayout =  (ViewGroup)view.findViewById(R.id.tax_rate_edittext_layout);
        taxRateEditText = (MultiEditText) view.findViewById(R.id.tax_rate_edittext);
        taxRateSpinner = (Spinner) view.findViewById(R.id.tax_rate_spinner);
        // In a Korean locale the tax rate comes from a four-entry spinner. The edit field is
        // hidden but still assigned, because calcInterest checks its focus state in every locale.
        if (isKorean()) {
            taxRateEditTextLayout.setVisibility(View.GONE);
            taxRateSpinner.setVisibility(View.VISIBLE);

            adapter = ArrayAdapter.createFromResource(context, R.array.tax_type_array, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            taxRateSpinner.setAdapter(adapter);
            // The stored rate text maps to a position by exact match: 9.5 gives 1, 1.4 gives 2, 0
            // gives 3, and 15.4 or anything unmatched gives 0. parseDouble is handed 15.4 as its
            // fallback. The spinner saves exactly these strings, so an equality test finds them.
            double taxRateValue = AppFormatUtil.parseDouble(lastValues[6], 15.4);
            int pos = 0;
            if (taxRateValue == 9.5)
                pos = 1;
            else if (taxRateValue == 1.4)
                pos = 2;
            else if (taxRateValue == 0)
                pos = 3;
            taxRateSpinner.setSelection(pos);
            taxRateSpinner.setOnItemSelectedListener(this);
        } else {
            taxRateEditTextLayout.setVisibility(View.VISIBLE);
            taxRateSpinner.setVisibility(View.GONE);

            taxRateEditText = (MultiEditText) view.findViewById(R.id.tax_rate_edittext);
            taxRateEditText.setFocusOnly();
            taxRateEditText.setFormatType(FormatType.PERCENT);
            taxRateEditText.setTextWithFormat(lastValues[6]);
            taxRateEditText.setDigitLimit(4, 3);
            taxRateEditText.setHint("0%");
            taxRateEditText.setOnTouchListener(this);
            taxRateEditText.addTextChangedListener(new InterestTextWatcher(this, 5));
            // This second hint replaces the "0%" set just above, so the field shows the localized
            // tax-rate label with "(%)".
            taxRateEditText.setHint(getString(R.string.tax_rate) + "(%)");
        }

        // 만기금액
        expectedDepositTitleTextView = (TextView) view.findViewById(R.id.expected_deposit_title_textview);
        // The result views are display-only; each uses currency formatting except the annual-rate
        // view, which is percent.
        expectedDepositTextView = (NumberFormatTextView) view.findViewById(R.id.expected_deposit_textview);
        expectedDepositTextView.setFormatType(FormatType.CURRENCY);
        // 총 원금
        totalPrincipalTextView = (NumberFormatTextView) view.findViewById(R.id.total_principal_textview);
        totalPrincipalTextView.setFormatType(FormatType.CURRENCY);
        // 세전 이자
        preTaxInterestTextView = (NumberFormatTextView) view.findViewById(R.id.pre_tax_interest_textview);
        preTaxInterestTextView.setFormatType(FormatType.CURRENCY);
        // 세금
        taxesTitleTextView = (TextView) view.findViewById(R.id.taxes_title_textview);
        taxesTextView = (NumberFormatTextView) view.findViewById(R.id.taxes_textview);
        taxesTextView.setFormatType(FormatType.CURRENCY);
        // 세후 이자
        afterTaxInterestTextView = (NumberFormatTextView) view.findViewById(R.id.after_tax_interest_textview);
        afterTaxInterestTextView.setFormatType(FormatType.CURRENCY);
        // 총 적립금
        totalSavingsTextView = (NumberFormatTextView) view.findViewById(R.id.total_savings_textview);
        totalSavingsTextView.setFormatType(FormatType.CURRENCY);
        // 실제 연 이율
        aprTextView = (NumberFormatTextView) view.findViewById(R.id.apr_textview);
        aprTextView.setFormatType(FormatType.PERCENT);

        // 결과
        resultLayout = (ViewGroup) view.findViewById(R.id.result_layout);

        // 결과 공유 버튼
        view.findViewById(R.id.result_share_imageview).setOnClickListener(this);

        expectedDepositLayout = (ViewGroup)view.findViewById(R.id.expected_deposit_layout);
        aprLayout = (ViewGroup)view.findViewById(R.id.apr_layout);

        // The solve-mode listener is attached only after every input and result view is bound,
        // since its callback touches many of them. updateFieldStates then applies the first
        // layout.
        calcTypeSpinner.setOnItemSelectedListener(this);
        updateFieldStates();

        // keypad
        keypadView = (KeypadCurrencyView) view.findViewById(R.id.keypad_view);
        // Keypad events reach this fragment through a KeypadActionListener wrapper built with it.
        keypadView.setOnKeypadListener(new KeypadActionListener(this, 9));
        keypadBackImageView = view.findViewById(R.id.keypad_back_imageview);
        keypadBackImageView.setOnClickListener(this);

        // A stored true means results were on screen last time, so they are recomputed with no
        // animation and no history entry. This must follow all the view binding above, because
        // calcInterest reads every field.
        boolean resultShown = false;
        if (appContext != null)
            resultShown = PrefUtils.getBoolean(appContext, Context.MODE_PRIVATE, "last_interest_keypad_state", false);
        if (resultShown) {
            calcInterest(false, false);
        }

        // 키패드 크기 조정
        if (ScreenUtils.isPortrait(getContext())) {
            // In portrait the keypad gets 44% of the content height, e.g. 1000 px content gives
            // 440 px, with keys sized to the full screen width. If the parent's params are not
            // RelativeLayout params, the failure is logged and the default size stays.
            try {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keypadView.getLayoutParams();
                lp.height = (int) (getContentHeight() * 0.44);
                keypadView.setLayoutParams(lp);

                keypadView.resizeKeys((int) ScreenUtils.getScreenWidth(), lp.height);
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        } else {
            // In landscape the keys are sized to half the screen width and the whole content
            // height, with the layout params left as they are.
            keypadView.resizeKeys((int) (ScreenUtils.getScreenWidth() / 2), getContentHeight());
        }

        // The superclass runs last, once all views and listeners are ready.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onResume() {
        // Focus goes to the first empty field in the order deposit, initial deposit, period, rate,
        // then the monthly amount if shown. With all filled, it returns to the deposit field.
        if (depositEditText.inputText.length() == 0)
            depositEditText.requestFocus();
        else if (initialDepositEditText.inputText.length() == 0)
            initialDepositEditText.requestFocus();
        else if (periodEditText.inputText.length() == 0)
            periodEditText.requestFocus();
        else if (interestRateEditText.inputText.length() == 0)
            interestRateEditText.requestFocus();
        else if (monthlyDepositEditText.isShown() && monthlyDepositEditText.inputText.length() == 0) {
            monthlyDepositEditText.requestFocus();
        } else
            depositEditText.requestFocus();
        // Posted, so it runs after onResume and the focus requests above have finished.
        handler.post(new DelayedFocusRunnable(this, 4));
        super.onResume();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.keypad_back_imageview:
                showKeypad();
                break;
            case R.id.result_share_imageview:
                // Shares the text from the last calculation; before any calculation, shareText is
                // null.
                DialogUtils.shareText(context, context.getString(R.string.result), shareText);
                break;
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Callbacks without a parent view are ignored, since dispatch needs its id.
        if (parent == null)
            return;
        switch (parent.getId()) {
            case R.id.savings_type_spinner: {
                // Position 0 of the savings spinner labels the expected amount as the monthly
                // deposit, and any other position as the regular deposit.
                if (position == 0)
                    expectedDepositTitleTextView.setText(R.string.monthly_deposit);
                else
                    expectedDepositTitleTextView.setText(R.string.regular_deposit);

                int index = CalcTypeUtil.values(2)[position];
                // saveInterestInput takes one slot per stored value, and each call here fills only
                // the slot that changed, passing 0 or null elsewhere. The three indexes come
                // first, then the text slots, with the tax rate fourth and the period unit last.
                AppFormatUtil.saveInterestInput(appContext, index, 0, 0, null, null, null, null, null, null, null, null, null);
                // The solve-mode list depends on both savings and interest type, so it is rebuilt
                // first. updateFieldStates then lays out the fields for the possibly reset
                // calcTypeIndex.
                updateCalcTypeSpinner();
                updateFieldStates();
                // Recalculates only while the keypad is hidden, which is when results are shown;
                // during editing, the keypad's done key does it instead. keypadView is null until
                // late in onViewCreated.
                if (keypadView != null && !keypadView.isShown()) {
                    calcInterest(false, false);
                }
                break;
            }
            case R.id.interest_type_spinner: {
                int index = CalcTypeUtil.values(5)[position];
                AppFormatUtil.saveInterestInput(appContext, 0, index, 0, null, null, null, null, null, null, null, null, null);
                updateCalcTypeSpinner();
                updateFieldStates();
                if (keypadView != null && !keypadView.isShown()) {
                    calcInterest(false, false);
                }
                break;
            }
            case R.id.calc_type_spinner: {
                // Both the field and the stored preference take the mapped index, not the raw
                // spinner position.
                int index = CalcTypeUtil.values(4)[position];
                calcTypeIndex = index;
                AppFormatUtil.saveInterestInput(appContext, 0, 0, index, null, null, null, null, null, null, null, null, null);

                int savingsIndex = CalcTypeUtil.values(2)[savingsTypeSpinner.getSelectedItemPosition()];
                // Title of the main amount field. Maturity mode calls it the monthly deposit on an
                // installment plan and the regular deposit otherwise; every solve mode calls it
                // the target savings.
                if (savingsIndex == 1) {
                    // 적금
                    if (calcTypeIndex == 1) {
                        depositTitleTextView.setText(R.string.monthly_deposit);
                    } else {
                        depositTitleTextView.setText(R.string.target_savings);
                    }
                } else {
                    if (calcTypeIndex == 1) {
                        depositTitleTextView.setText(R.string.regular_deposit);
                    } else {
                        depositTitleTextView.setText(R.string.target_savings);
                    }
                }

                updateFieldStates();
                // Focus returns to the main amount, the one field every mode needs.
                depositEditText.requestFocus();
                if (keypadView != null && !keypadView.isShown()) {
                    calcInterest(false, false);
                }
                break;
            }
            case R.id.period_unit_spinner:
                // Position 0 is months and 1 is years. The stored unit "m" or "y" is what
                // onViewCreated reads back.
                periodUnitIndex = position;
                String unitStr = "m";
                if (periodUnitIndex == 1)
                    unitStr = "y";
                AppFormatUtil.saveInterestInput(appContext, 0, 0, 0, null, null, null, null, null, null, null, null, unitStr);

                if (keypadView != null && !keypadView.isShown()) {
                    calcInterest(false, false);
                }
                break;
            case R.id.tax_rate_spinner: {
                // Position maps to a percent string: 0 gives "15.4", 1 "9.5", 2 "1.4", 3 "0".
                // onViewCreated and calcInterest use the same table.
                String taxRateStr = "15.4";
                if (position == 1)
                    taxRateStr = "9.5";
                else if (position == 2)
                    taxRateStr = "1.4";
                else if (position == 3)
                    taxRateStr = "0";

                AppFormatUtil.saveInterestInput(appContext, 0, 0, 0, null, null, null, taxRateStr, null, null, null, null, null);
                if (keypadView != null && !keypadView.isShown()) {
                    calcInterest(false, false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Nothing changes when a selection is cleared; the last values stay in effect.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    // 계산종류 update
    public final void updateCalcTypeSpinner() {
        // spinnerArray 2개 중 1개를 만듬
        int savingsPosition = savingsTypeSpinner.getSelectedItemPosition();

        // Four lists are possible. Savings position 0 picks the installment pair, and interest
        // type 1 takes the full list; any other interest type takes the compound list.
        int interestTypeIndex = CalcTypeUtil.values(5)[interestTypeSpinner.getSelectedItemPosition()];
        if (interestTypeIndex == 1) {
            ArrayAdapter<CharSequence> calcTypeAdapter = ArrayAdapter.createFromResource(context,
                    savingsPosition == 0 ? R.array.calc_type_installment_array : R.array.calc_type_regular_array,
                    R.layout.simple_spinner_item);
            calcTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            calcTypeSpinner.setAdapter(calcTypeAdapter);
            calcTypeSpinner.setSelection(CalcTypeUtil.ordinal(calcTypeIndex));
        } else {
            ArrayAdapter<CharSequence> calcTypeAdapter = ArrayAdapter.createFromResource(context,
                    savingsPosition == 0 ? R.array.calc_type_installment_compound_array : R.array.calc_type_regular_compound_array,
                    R.layout.simple_spinner_item);
            calcTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            calcTypeSpinner.setAdapter(calcTypeAdapter);
            // For the compound lists, any mode whose position is above 1 is reset to 1 before
            // selecting, so only the first two positions are ever selected there.
            if (CalcTypeUtil.ordinal(calcTypeIndex) > 1)
                calcTypeIndex = 1;
            calcTypeSpinner.setSelection(CalcTypeUtil.ordinal(calcTypeIndex));
        }
    }

    /**
     * Lays out the inputs for the current savings type and solve mode. It reads calcTypeIndex, so
     * callers update that field first.
     */
    public final void updateFieldStates() {
        int selectedSavingsType = CalcTypeUtil.values(2)[savingsTypeSpinner.getSelectedItemPosition()];
        // The initial-deposit option applies only to installment maturity calculations, and its
        // inner layout follows the checkbox.
        if (selectedSavingsType == 1 && calcTypeIndex == 1) {
            // 적금 옵션 보이기
            initialOptionButtonLayout.setVisibility(View.VISIBLE);
            initialOptionLayout.setVisibility(initialDepositOptionCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        } else {
            // 적금 옵션 감추기
            initialOptionButtonLayout.setVisibility(View.GONE);
            initialOptionLayout.setVisibility(View.GONE);
        }

        int white_color = ContextCompat.getColor(appContext, R.color.white);
        int yellow_color = ContextCompat.getColor(appContext, R.color.highlight_yellow);

        // Every highlight is first reset to white, normal text, so switching modes never leaves an
        // old field yellow.
        monthlyDepositTitleTextView.setTextColor(white_color);
        monthlyDepositTitleTextView.setTypeface(null, Typeface.NORMAL);
        monthlyDepositEditText.setTextColor(white_color);

        interestRateTitleTextView.setTextColor(white_color);
        interestRateTitleTextView.setTypeface(null, Typeface.NORMAL);
        interestRateEditText.setTextColor(white_color);

        periodTitleTextView.setTextColor(white_color);
        periodTitleTextView.setTypeface(null, Typeface.NORMAL);
        periodEditText.setTextColor(white_color);

        if (selectedSavingsType == 1) {
            // 적금
            monthlyDepositTitleTextView.setText(R.string.monthly_deposit); // 월 적금액
        } else {
            // 정기예금
            monthlyDepositTitleTextView.setText(R.string.regular_deposit); // 월 예치금액
        }
        interestRateTitleTextView.setText(R.string.annual_int_rate); // 연 이율
        periodTitleTextView.setText(R.string.period_month); // 기간 (개월)
        // Maturity mode: the monthly field is GONE while its title is only INVISIBLE, keeping the
        // row's space. All three inputs stay editable with the plain background.
        if (calcTypeIndex == 1) {
            initialDepositOptionCheckBox.setVisibility(View.VISIBLE); // 적금 최초 예금 옵션 체크박스 보이기
            monthlyDepositTitleTextView.setVisibility(View.INVISIBLE);
            monthlyDepositEditText.setVisibility(View.GONE);

            monthlyDepositEditText.setEnabled(true);
            periodEditText.setEnabled(true);
            interestRateEditText.setEnabled(true);

            monthlyDepositEditText.setBackgroundResource(R.drawable.round_edittext_bg);
            periodEditText.setBackgroundResource(R.drawable.round_edittext_bg);
            interestRateEditText.setBackgroundResource(R.drawable.round_edittext_bg);
        } else {
            // Solve modes: the option row is shown, but its checkbox is gone. The field being
            // solved for turns yellow and bold, gets " = ?" in its title, is disabled and gets the
            // target background, since calcInterest writes the answer into it.
            initialOptionButtonLayout.setVisibility(View.VISIBLE);
            initialDepositOptionCheckBox.setVisibility(View.GONE);
            monthlyDepositTitleTextView.setVisibility(View.VISIBLE);

            if (calcTypeIndex == 2) {
                monthlyDepositTitleTextView.setTextColor(yellow_color);
                monthlyDepositTitleTextView.setTypeface(null, Typeface.BOLD);
                monthlyDepositEditText.setTextColor(yellow_color);

                if (selectedSavingsType == 1) {
                    // 적금
                    monthlyDepositTitleTextView.setText(getString(R.string.monthly_deposit) + " = ?"); // 월 적금액  = ?
                } else {
                    // 정기예금
                    monthlyDepositTitleTextView.setText(getString(R.string.regular_deposit) + " = ?"); // 월 예치금액  = ?
                }
            } else if (calcTypeIndex == 3) {
                interestRateTitleTextView.setTextColor(yellow_color);
                interestRateTitleTextView.setTypeface(null, Typeface.BOLD);
                interestRateEditText.setTextColor(yellow_color);

                interestRateTitleTextView.setText(getString(R.string.annual_int_rate) + " = ?"); // 연 이율  = ?
            } else if (calcTypeIndex == 4) {
                periodTitleTextView.setTextColor(yellow_color);
                periodTitleTextView.setTypeface(null, Typeface.BOLD);
                periodEditText.setTextColor(yellow_color);

                periodTitleTextView.setText(getString(R.string.period_month) + " = ?"); // 기간 (개월)
            }

            monthlyDepositEditText.setVisibility(View.VISIBLE);

            monthlyDepositEditText.setEnabled(calcTypeIndex != 2);
            periodEditText.setEnabled(calcTypeIndex != 4);
            interestRateEditText.setEnabled(calcTypeIndex != 3);

            monthlyDepositEditText.setBackgroundResource(calcTypeIndex == 2 ? R.drawable.round_edittext_bg_target : R.drawable.round_edittext_bg);
            periodEditText.setBackgroundResource(calcTypeIndex == 4 ? R.drawable.round_edittext_bg_target : R.drawable.round_edittext_bg);
            interestRateEditText.setBackgroundResource(calcTypeIndex == 3 ? R.drawable.round_edittext_bg_target : R.drawable.round_edittext_bg);
        }
        // Padding is set after the backgrounds because setting a background drawable can replace a
        // view's padding with its own. The right padding is 10 dp, e.g. 30 px at density 3.
        monthlyDepositEditText.setPadding(0, 0, (int) (ScreenUtils.getDensity() * 10f), 0);
        periodEditText.setPadding(0, 0, (int) (ScreenUtils.getDensity() * 10f), 0);
        interestRateEditText.setPadding(0, 0, (int) (ScreenUtils.getDensity() * 10f), 0);

        // The expected-amount row is hidden in maturity mode, where calcInterest fills it with the
        // entered amount anyway.
        expectedDepositLayout.setVisibility(calcTypeIndex == 1 ? View.GONE : View.VISIBLE);
        handler.post(new DelayedFocusRunnable(this, 4));
    }

    /**
     * Swaps the results for the keypad. The back button hides, the keypad slides in, and the
     * results fade out over 300 ms, with listener tags 1 and 2 for the two animations. The stored
     * keypad state becomes false, so a reopened screen starts in input mode.
     */
    public final void showKeypad() {
        keypadBackImageView.setVisibility(View.INVISIBLE);
        keypadView.setVisibility(View.VISIBLE);

        Animation slideInAnimation = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_in);
        slideInAnimation.setAnimationListener(new KeypadAnimationListener(InterestFragment.this, 1));
        keypadView.startAnimation(slideInAnimation);

        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setAnimationListener(new KeypadAnimationListener(InterestFragment.this, 2));
        resultLayout.startAnimation(fadeOutAnimation);

        AppFormatUtil.saveInterestKeypadState(appContext, false);
    }

    /**
     * Builds one history row from values already computed. Enum indexes are 1-based, so 1 picks
     * each enum's first constant and 0 would throw. Rate and tax arrive as percents kept to three
     * decimals; the rest become plain strings.
     */
    public final void saveHistory(int savingsTypeIndex, int interestTypeIndex, int calcTypeIndex,
                             double deposit, double period, double rate, double taxRate,
                             boolean ignoreFirstMonth, double initialDeposit, double monthlyDeposit, double totalPrincipal, double preTaxInterest,
                             double taxes, double afterTaxInterest, double totalSavings,
                             double apr, String periodUnit) {
        InterestHistoryTable.InterestHistoryRow item = new InterestHistoryTable.InterestHistoryRow();
        item.id = -1;
        item.savingsType = InterestCalculator.SavingsType.values()[savingsTypeIndex - 1];
        item.interestType = InterestCalculator.InterestType.values()[interestTypeIndex - 1];
        item.calcType = InterestCalculator.CalcType.values()[calcTypeIndex - 1];
        item.amount = AppFormatUtil.toPlainString(deposit);
        item.period = AppFormatUtil.toPlainString(period);
        item.intRate = AppFormatUtil.toScaledString(rate, 3);
        item.taxRate = AppFormatUtil.toScaledString(taxRate, 3);
        item.ignoreFirstMonth = ignoreFirstMonth;

        item.amount2 = AppFormatUtil.toPlainString(initialDeposit);
        item.monthlyDeposit = AppFormatUtil.toPlainString(monthlyDeposit);
        item.totalPrincipal = AppFormatUtil.toPlainString(totalPrincipal);
        item.pretaxInterest = AppFormatUtil.toPlainString(preTaxInterest);
        item.taxes = AppFormatUtil.toPlainString(taxes);
        item.aftertaxInterest = AppFormatUtil.toPlainString(afterTaxInterest);
        item.totalSavings = AppFormatUtil.toPlainString(totalSavings);
        item.apr = AppFormatUtil.toPlainString(apr);
        item.periodUnit = periodUnit;

        // The table gives the row its id and date, stores an installment maturity row with its two
        // amounts swapped, and lists the row first only when the insert succeeds.
        InterestHistoryTable.getInstance(appContext).insert(appContext, item);

        // A confirmation toast shows unless turned off in settings. Then the history panel created
        // in onViewCreated, if any, reloads.
        if (!AppFormatUtil.isSaveToastHidden(appContext)) {
            Toast.makeText(context, R.string.unitprice_confirm_store_msg, Toast.LENGTH_SHORT).show();
        }

        // notify result listener
        if (historyFragment != null) {
            historyFragment.refresh();
        }
    }

    /**
     * Reads and validates every input, solves for the chosen unknown and shows the results and
     * share text; when isCallSaveHistory is true, it also stores a history row. doAnimation picks
     * a slide-out keypad over an instant swap. Each refusal returns before any result or stored
     * state changes.
     */
    public final void calcInterest(boolean doAnimation, boolean isCallSaveHistory) {
        DialogUtils.log("calcInterest: " + doAnimation + ", " + isCallSaveHistory, "InterestFragment");
        // If the focused field still holds unfinished input, the calculation is skipped. Only the
        // focused field is checked, with one test per field.
        if (depositEditText.isFocused()) {
            if (depositEditText.isInputPending()) {
                return;
            }
        }

        if (initialDepositEditText.isFocused()) {
            if (initialDepositEditText.isInputPending()) {
                return;
            }
        }

        if (monthlyDepositEditText.isFocused()) {
            if (monthlyDepositEditText.isInputPending()) {
                return;
            }
        }

        if (periodEditText.isFocused()) {
            if (periodEditText.isInputPending()) {
                return;
            }
        }

        if (interestRateEditText.isFocused()) {
            if (interestRateEditText.isInputPending()) {
                return;
            }
        }

        if (taxRateEditText.isFocused()) {
            if (taxRateEditText.isInputPending()) {
                return;
            }
        }

        // getDouble(0.0) yields 0 for an empty field, so empty and zero are refused alike.
        double deposit = depositEditText.getDouble(0.0);
        if (deposit == 0) {
            depositEditText.requestFocus();
            Toast.makeText(context, R.string.alert_deposit_amount, Toast.LENGTH_SHORT).show();
            return;
        }

        // Percent input becomes a fraction, so 3.5 becomes 0.035. Zero is refused because the
        // period solvers divide by the rate, unless the rate is the value solved for (position 2).
        double interestRate = interestRateEditText.getDouble(0.0) / 100;
        if (interestRate == 0 && calcTypeSpinner.getSelectedItemPosition() != 2) {
            interestRateEditText.requestFocus();
            Toast.makeText(context, R.string.alert_interest_rate, Toast.LENGTH_SHORT).show();
            return;
        }

        double period = periodEditText.getDouble(0.0);
        // Years become months, e.g. 2.5 years gives 30, and everything below works in months.
        if (periodUnitIndex == 1) {
            period *= 12; // 연개월 변환
        }
        if (period == 0 && calcTypeSpinner.getSelectedItemPosition() != 3) { // unless solved for
            periodEditText.requestFocus();
            Toast.makeText(context, R.string.alert_period, Toast.LENGTH_SHORT).show();
            return;
        }

        // Spinner positions are mapped through CalcTypeUtil. savingsTypeIndex 1 selects the
        // installment formulas below, and interestTypeIndex 1 the simple ones. This local
        // calcTypeIndex comes from the spinner and shadows the field.
        int savingsTypeIndex = CalcTypeUtil.values(2)[savingsTypeSpinner.getSelectedItemPosition()];

        int interestTypeIndex = CalcTypeUtil.values(5)[interestTypeSpinner.getSelectedItemPosition()];
        int calcTypeIndex = CalcTypeUtil.values(4)[calcTypeSpinner.getSelectedItemPosition()];

        double initialDeposit = 0;
        // The initial deposit counts only when the option is on and the field is non-empty;
        // otherwise it is 0.
        if (initialOptionEnabled && initialDepositEditText.inputText.length() > 0) {
            initialDeposit = initialDepositEditText.getDouble(0.0);
        }

        double taxRate = 0;
        // Korean positions 0 to 2 map to 15.4%, 9.5% and 1.4% as fractions, and position 3 keeps
        // 0. Elsewhere the typed percent is divided by 100, e.g. 22 gives 0.22, and an empty field
        // means no tax.
        if (isKorean()) {
            int taxRatePos = taxRateSpinner.getSelectedItemPosition();
            if (taxRatePos == 0)
                taxRate = 0.154;
            else if (taxRatePos == 1) {
                taxRate = 0.095;
            } else if (taxRatePos == 2) {
                taxRate = 0.014;
            }
        } else {
            if (taxRateEditText.inputText.length() > 0) {
                taxRate = taxRateEditText.getDouble(0.0);
                taxRate /= 100;
            }
        }

        // The app-wide decimal place count, used to round solved amounts and to format every money
        // result.
        int scale = AppFormatUtil.getDecimalPlaces();

        // compounding periods per year
        double n = 1;
        // Compounding periods per year by interest-type position: 1 gives 12, 2 gives 4, 3 gives
        // 2, and anything else 1. So position 0 compounds yearly in the annual-rate formula.
        switch (CalcTypeUtil.ordinal(interestTypeIndex)) {
            case 1:
                n = 12;
                break;
            case 2:
                n = 4;
                break;
            case 3:
                n = 2;
                break;
            default:
                break;
        }

        double monthlyDeposit = 0;
        // Solving for the period (4) or the rate (3) divides by the monthly deposit field, so an
        // empty or zero field is refused here.
        if (calcTypeIndex == 4 || calcTypeIndex == 3) {
            if (monthlyDepositEditText.getDouble(0.0) == 0) {
                monthlyDepositEditText.requestFocus();
                Toast.makeText(context, R.string.alert_deposit_amount, Toast.LENGTH_SHORT).show();
                return;
            }
            monthlyDeposit = monthlyDepositEditText.getDouble(0.0);
        }

        Resources res = this.context.getResources();

        // The labels index the string arrays by the positions the spinners use. The calc-type
        // label always comes from the full installment or regular list, even in compound mode.
        String savingsTypeStr = res.getString(R.string.savings_type) + ": " + res.getStringArray(R.array.savings_type_array)[CalcTypeUtil.ordinal(savingsTypeIndex)];
        String interestTypeStr = res.getStringArray(R.array.interest_type_array)[CalcTypeUtil.ordinal(interestTypeIndex)];
        String calcTypeStr = res.getString(R.string.calc_type) + ": " + (res.getStringArray(savingsTypeIndex == 1 ? R.array.calc_type_installment_array : R.array.calc_type_regular_array)[CalcTypeUtil.ordinal(calcTypeIndex)]);
        String periodStr;
        // The period shows in the user's unit, with years recovered from the month count, e.g. 30
        // months gives 2.5 years.
        if (periodUnitIndex == 0) {
            // months
            periodStr = CalcTypeUtil.builder(res.getString(R.string.period_month) + ": ").append(AppFormatUtil.toPlainString(period)).append(" ").append(this.context.getString(R.string.months)).toString();
        } else {
            // years
            periodStr = CalcTypeUtil.builder(res.getString(R.string.period_month) + ": ").append(AppFormatUtil.toPlainString(period / 12)).append(" ").append(this.context.getString(R.string.years)).toString();
        }
        // The rate is shown as a percent with three decimals, converted back from the fraction.
        String rateStr = FormatUtils.appendDecimal(interestRate * 100, 3, new StringBuilder().append(this.context.getString(R.string.annual_int_rate)).append(": "), "%");
        String taxStr = this.context.getString(R.string.tax_rate) + ": ";
        // The Korean label is found by matching the fraction to its fixed value: 0 gives entry 3,
        // 0.014 entry 2, 0.095 entry 1, and anything else entry 0. Equality holds because the same
        // literals set taxRate above.
        if (isKorean()) {
            int index = 0;
            if (taxRate == 0)
                index = 3;
            else if (taxRate == 0.014)
                index = 2;
            else if (taxRate == 0.095)
                index = 1;
            taxStr = CalcTypeUtil.builder(taxStr).append(res.getStringArray(R.array.tax_type_array)[index]).toString();
        } else {
            taxStr = FormatUtils.appendDecimal(taxRate * 100, 3, CalcTypeUtil.builder(taxStr), "%");
        }
        // The summary has five lines: savings type, rate with interest type, calc type, period and
        // tax.
        String summaryString = savingsTypeStr + "\n" + rateStr + " (" + interestTypeStr + ")\n" + calcTypeStr + "\n" + periodStr + "\n" + taxStr;

        // Only installment maturity calculations can skip the first month, so only they carry this
        // note.
        if (savingsTypeIndex == 1 && calcTypeIndex == 1 && ignoreFirstMonthEnabled) {
            summaryString = CalcTypeUtil.builder(summaryString).append(", ").append(this.context.getString(R.string.ignore_first_month_deposit)).toString();
        }

        double totalPrincipal;
        double preTaxInterest;
        double taxes;
        double afterTaxInterest;
        double totalSavings;
        // Each branch below yields the same five figures: principal, pre-tax interest, tax on that
        // interest, after-tax interest, and the total, which is gross maturity minus tax.
        if (savingsTypeIndex == 1) { // 적금
            // Compound installment: each monthly deposit grows for the whole months it stays in,
            // by (1 + r/n) raised to n times those months over 12.
            if (interestTypeIndex != 1) {
                // 복리
                double months = (ignoreFirstMonthEnabled && calcTypeIndex == 1) ? period - 1 : period;
                double factorSum = 0;
                // E.g. n 12, r 0.12 and 3 months give 1.01³ + 1.01² + 1.01 = 3.060401. The int
                // cast floors remaining months, and the loop runs while i < months, so 2.5 months
                // sums terms for 2, 1 and 0 months.
                for (int i = 0; i < months; i++) {
                    factorSum += Math.pow(interestRate / n + 1, n * (int) (months - i) / 12.0);
                }
                // 매달 예치금액 구하기
                if (calcTypeIndex == 1) {
                    monthlyDeposit = deposit;
                } else {
                    // In any other mode, the main amount is the target total, and dividing by the
                    // factor sum gives the deposit, e.g. 306,040.10 / 3.060401 = 100,000. No tax
                    // adjustment is made here.
                    monthlyDeposit = deposit / factorSum;
                }
                // The initial lump sum compounds over the full entered period, not the shortened
                // month count.
                double initialAmount = Math.pow(interestRate / n + 1, n * (int) period / 12.0) * initialDeposit;
                // Principal counts only the months actually deposited, e.g. 12 months with the
                // first skipped gives 11 deposits.
                totalPrincipal = months * monthlyDeposit + initialDeposit;
                // 만기환산금액
                double expected = factorSum * monthlyDeposit + initialAmount;
                // E.g. 100,000 a month for 3 months at 12% compounded monthly matures to
                // 306,040.10, of which 6,040.10 is pre-tax interest.
                preTaxInterest = expected - totalPrincipal;
                taxes = preTaxInterest * taxRate;
                afterTaxInterest = preTaxInterest - taxes;
                totalSavings = expected - taxes;
            } else {
                // 매달 예치금액 구하기
                if (calcTypeIndex == 1) {
                    monthlyDeposit = deposit;
                } else if (calcTypeIndex == 2) {
                    // Simple installment target: a deposit made k months before maturity earns k
                    // months of interest, so the after-tax total per unit deposit is p +
                    // (1−t)·r·p(p+1)/24. E.g. target 1,219,500 over 12 months at 3% with no tax
                    // gives divisor 12.195, so the deposit is 100,000.
                    monthlyDeposit = AppFormatUtil.round(deposit / ((1 - taxRate) * interestRate * ((period + 1) * period / 2) / 12 + period), scale);
                } else if (calcTypeIndex == 4) {
                    double rateAfterTax = (1 - taxRate) * interestRate;
                    double b = -rateAfterTax - 24;
                    // Solving that relation for p gives r′p² + (r′+24)p − 24·D/M = 0, with r′ the
                    // after-tax rate, and this is its larger root. E.g. r′ 0.03 and D/M 12.195:
                    // √(35.1216 + 577.4409) = 24.75, minus 24.03 = 0.72, over 0.06 = 12 months.
                    double x = (Math.sqrt(4 * rateAfterTax * 24 * deposit / monthlyDeposit + Math.pow(b, 2)) + b) / (rateAfterTax * 2);
                    // A negative result is reported as an invalid operation, and nothing is shown.
                    if (x < 0) {
                        Toast.makeText(context, R.string.error_invalid_op, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The solved period is kept to two decimals, in months.
                    period = AppFormatUtil.round(x, 2);
                } else if (calcTypeIndex == 3) {
                    // The rate form of the same relation is r = (D/M − p)·24 / ((1−t)·p(p+1)). D/M
                    // 12.195 and p 12 give 0.195·24/156 = 0.03. A target below the plain sum of
                    // deposits makes it negative.
                    double x = (deposit / monthlyDeposit - period) * 24 / ((1 - taxRate) * ((period + 1) * period));
                    if (x < 0) {
                        Toast.makeText(context, R.string.error_invalid_op, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Five decimals of a fraction are three decimals of a percent.
                    interestRate = AppFormatUtil.round(x, 5);
                } else {
                    monthlyDeposit = 0;
                }

                // The skipped first month shortens the schedule only in maturity mode; solve modes
                // use the full period.
                double months = (ignoreFirstMonthEnabled && calcTypeIndex == 1) ? period - 1 : period;
                // 월 납입금 * 개월 + 최초 예금액
                totalPrincipal = monthlyDeposit * months + initialDeposit;
                // 만기환산금액
                double expected = ((months + 1) * months / 2 * interestRate / 12 + months) * monthlyDeposit + (period / 12 * interestRate + 1) * initialDeposit;
                // Simple interest on each deposit plus simple interest on the lump sum over the
                // full period. E.g. 100,000 a month for 12 months at 3%: (78·0.0025 + 12)·100,000
                // = 1,219,500, so pre-tax interest is 19,500.
                preTaxInterest = expected - totalPrincipal;
                taxes = preTaxInterest * taxRate;
                afterTaxInterest = preTaxInterest - taxes;
                totalSavings = expected - taxes;
            }
        } else { // 예금
            // Lump-sum deposit with simple interest matures to P·(1 + r·p/12).
            if (interestTypeIndex == 1) {
                // 단리는 계산식이 매우 간단함.
                if (calcTypeIndex == 1) {
                    // E.g. 1,000,000 for 12 months at 3% matures to 1,030,000. At 15.4% tax the
                    // 30,000 of interest loses 4,620, leaving 25,380 and a total of 1,025,380.
                    totalPrincipal = deposit;
                } else if (calcTypeIndex == 2) {
                    // Target mode divides the target by the after-tax growth 1 + (1−t)·r·p/12 to
                    // get the principal, rounded to scale.
                    totalPrincipal = AppFormatUtil.round(deposit / ((1 - taxRate) * (period / 12 * interestRate) + 1), scale);
                } else if (calcTypeIndex == 4) {
                    // The monthly field holds the principal in this mode. p = (D/P −
                    // 1)/((1−t)·r)·12, e.g. 1,030,000 from 1,000,000 at 3% with no tax gives 12
                    // months.
                    double x = (deposit / monthlyDeposit - 1) / ((1 - taxRate) * interestRate) * 12;
                    if (x < 0) {
                        Toast.makeText(context, R.string.error_invalid_op, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    period = AppFormatUtil.round(x, 2);
                    totalPrincipal = monthlyDeposit;
                } else if (calcTypeIndex == 3) {
                    // r = (D/P − 1)/((1−t)·p/12), e.g. the same amounts over 12 months give 0.03.
                    double x = (deposit / monthlyDeposit - 1) / ((1 - taxRate) * (period / 12));
                    if (x < 0) {
                        Toast.makeText(context, R.string.error_invalid_op, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    interestRate = AppFormatUtil.round(x, 5);
                    totalPrincipal = monthlyDeposit;
                } else {
                    // Any other mode yields zero principal, and so zero results.
                    totalPrincipal = 0;
                }
                // 만기환산금액
                double expected = (period / 12 * interestRate + 1) * totalPrincipal;
                preTaxInterest = expected - totalPrincipal;
                taxes = preTaxInterest * taxRate;
                afterTaxInterest = preTaxInterest - taxes;
                // 세후만기금액
                totalSavings = expected - taxes;
                // For lump sums, the expected-amount row shows the principal, so monthlyDeposit
                // carries it.
                monthlyDeposit = totalPrincipal;
            } else {
                // Compound lump sum matures to P·(1 + r/n)^(n·p/12). There is no int cast here, so
                // partial months compound too.
                if (calcTypeIndex == 1) {
                    totalPrincipal = deposit;
                } else if (calcTypeIndex == 2) {
                    // The after-tax total is P·((1−t)·growth + t), since tax falls only on the
                    // growth part, so the target divided by that bracket gives P. This branch has
                    // no rate or period solver, so those modes give zero principal.
                    totalPrincipal = AppFormatUtil.round(deposit / ((1 - taxRate) * Math.pow(interestRate / n + 1, n * period / 12) + taxRate), scale);
                } else {
                    totalPrincipal = 0;
                }
                // 만기환산금액
                double expected = Math.pow(interestRate / n + 1, n * period / 12) * totalPrincipal;
                // E.g. 1,000,000 at 12% compounded monthly for 12 months: 1.01¹² ≈ 1.126825, so it
                // matures to about 1,126,825 with 126,825 of pre-tax interest.
                preTaxInterest = expected - totalPrincipal;
                taxes = preTaxInterest * taxRate;
                afterTaxInterest = preTaxInterest - taxes;
                // 세후만기금액
                totalSavings = expected - taxes;
                monthlyDeposit = totalPrincipal;
            }
        }

        // Effective annual rate in percent, (1 + r/n)^n − 1. 12% compounded monthly gives about
        // 12.6825%, and with n = 1 it equals the nominal rate. When the rate was the unknown, the
        // solved rate is used.
        double aprInterestRate = (Math.pow(1 + interestRate / n, n) - 1) * 100.0f;

        // The results appear either by sliding the keypad out, with listener tag 0, or at once, by
        // hiding the keypad and showing the back button and the results.
        if (doAnimation) {
            Animation slideOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_out);
            slideOutAnimation.setAnimationListener(new KeypadAnimationListener(InterestFragment.this, 0));
            keypadView.startAnimation(slideOutAnimation);
        } else {
            keypadView.setVisibility(View.GONE);
            keypadBackImageView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
        }

        // Stored only after all checks pass, so onViewCreated restores the results view next time;
        // showKeypad stores false.
        AppFormatUtil.saveInterestKeypadState(appContext, true);

        // Writes the solved value back into its input field: the monthly amount at the currency
        // scale, the period to one decimal in its unit, and the rate as a percent with three
        // decimals.
        if (calcTypeIndex == 2) {
            monthlyDepositEditText.setDoubleWithFormatStripZeros(monthlyDeposit, scale);
        } else if (calcTypeIndex == 4) {
            periodEditText.setDoubleWithFormatStripZeros(periodUnitIndex == 1 ? period / 12 : period, 1);
        } else if (calcTypeIndex == 3) {
            interestRateEditText.setDoubleWithFormatStripZeros(interestRate * 100, 3);
        }
        // The expected-amount row shows monthlyDeposit, which the lump-sum branches set to the
        // principal.
        expectedDepositTextView.setTextWithFormat(String.valueOf(monthlyDeposit), scale);
        totalPrincipalTextView.setTextWithFormat(String.valueOf(totalPrincipal), scale);

        preTaxInterestTextView.setTextWithFormat(String.valueOf(preTaxInterest), scale);

        // 세금 타이틀
        String taxRateLabel = null;
        // The tax title follows the spinner position directly. In other locales it echoes the raw
        // typed text, so an empty field shows just "%".
        if (isKorean()) {
            int pos = taxRateSpinner.getSelectedItemPosition();
            switch (pos) {
                case 3:
                    taxRateLabel = "0%";
                    break;
                case 2:
                    taxRateLabel = "1.4%";
                    break;
                case 1:
                    taxRateLabel = "9.5%";
                    break;
                case 0:
                    taxRateLabel = "15.4%";
                    break;
                default:
                    break;
            }
        } else {
            taxRateLabel = taxRateEditText.inputText + "%";
        }
        taxesTitleTextView.setText(getString(R.string.tax) + (taxRateLabel != null ? ("(" + taxRateLabel + ")") : ""));

        taxesTextView.setTextWithFormat(String.valueOf(taxes), scale);

        afterTaxInterestTextView.setTextWithFormat(String.valueOf(afterTaxInterest), scale);
        totalSavingsTextView.setTextWithFormat(String.valueOf(totalSavings), scale);
        // The annual-rate row is hidden for interest type 1, the simple-interest case above.
        if (interestTypeIndex == 1) {
            aprLayout.setVisibility(View.GONE);
        } else {
            aprLayout.setVisibility(View.VISIBLE);
            aprTextView.setDoubleWithFormatStripZeros(aprInterestRate, 3);
        }

        // The share lines start with deposit lines only for installment plans. Maturity mode lists
        // an optional initial deposit and the entered monthly amount; other modes list the solved
        // monthly amount.
        String resultLines = "";
        if (savingsTypeIndex == 1) {
            if (calcTypeIndex == 1) {
                String initialStr = "";
                if (initialDeposit > 0) {
                    StringBuilder initialBuilder = new StringBuilder("");
                    FormatUtils.appendString(this.context, R.string.initial_deposit, initialBuilder, ": ");
                    initialStr = initialBuilder.append(AppFormatUtil.formatNumber(initialDeposit, scale, true)).append("\n").toString();
                }
                StringBuilder monthlyBuilder = CalcTypeUtil.builder(initialStr);
                FormatUtils.appendString(this.context, R.string.monthly_deposit, monthlyBuilder, ": ");
                resultLines = monthlyBuilder.append(AppFormatUtil.formatNumber(deposit, scale, true)).append("\n").toString();
            } else {
                StringBuilder monthlyBuilder = new StringBuilder("");
                FormatUtils.appendString(this.context, R.string.monthly_deposit, monthlyBuilder, ": ");
                resultLines = monthlyBuilder.append(AppFormatUtil.formatNumber(monthlyDeposit, scale, true)).append("\n").toString();
            }
        }
        // Principal, pre-tax interest, tax, after-tax interest and total follow, each formatted by
        // AppFormatUtil.formatNumber at scale.
        StringBuilder builder = CalcTypeUtil.builder(resultLines);
        FormatUtils.appendString(this.context, R.string.total_principal, builder, ": ");
        resultLines = builder.append(AppFormatUtil.formatNumber(totalPrincipal, scale, true)).append("\n").toString();
        builder = CalcTypeUtil.builder(resultLines);
        FormatUtils.appendString(this.context, R.string.pre_tax_interest, builder, ": ");
        resultLines = builder.append(AppFormatUtil.formatNumber(preTaxInterest, scale, true)).append("\n").toString();
        builder = CalcTypeUtil.builder(resultLines);
        FormatUtils.appendString(this.context, R.string.tax, builder, ": ");
        resultLines = builder.append(AppFormatUtil.formatNumber(taxes, scale, true)).append("\n").toString();
        builder = CalcTypeUtil.builder(resultLines);
        FormatUtils.appendString(this.context, R.string.after_tax_interest, builder, ": ");
        resultLines = builder.append(AppFormatUtil.formatNumber(afterTaxInterest, scale, true)).append("\n").toString();
        builder = CalcTypeUtil.builder(resultLines);
        FormatUtils.appendString(this.context, R.string.total_savings, builder, ": ");
        resultLines = builder.append(AppFormatUtil.formatNumber(totalSavings, scale, true)).append("\n").toString();

        // Compound results add the effective annual rate line, with three decimals.
        if (interestTypeIndex != 1) {
            builder = CalcTypeUtil.builder(resultLines);
            FormatUtils.appendString(this.context, R.string.apr, builder, ": ");
            resultLines = FormatUtils.appendDecimal(aprInterestRate, 3, builder, "%\n");
        }
        // The share text is the summary, a blank line, the result lines and a fixed closing line.
        shareText = summaryString + "\n\n" + resultLines + "\n" + "http://share.example/interest";

        // Only onKeypadDone passes true. The installment maturity row records monthlyDeposit,
        // equal to the entered amount here, and includes the initial deposit only when the option
        // is on.
        if (isCallSaveHistory) {
            if (savingsTypeIndex == 1 && calcTypeIndex == 1) {
                saveHistory(savingsTypeIndex, interestTypeIndex, calcTypeIndex,
                        monthlyDeposit, period, interestRate * 100, taxRate * 100,
                        ignoreFirstMonthEnabled, initialOptionEnabled ? initialDeposit : 0, monthlyDeposit, totalPrincipal, preTaxInterest, taxes, afterTaxInterest, totalSavings,
                        aprInterestRate, periodUnitIndex == 0 ? "m" : "y");
            } else {
                saveHistory(savingsTypeIndex, interestTypeIndex, calcTypeIndex,
                        deposit, period, interestRate * 100, taxRate * 100,
                        ignoreFirstMonthEnabled, initialDeposit, monthlyDeposit, totalPrincipal, preTaxInterest, taxes, afterTaxInterest, totalSavings,
                        aprInterestRate, periodUnitIndex == 0 ? "m" : "y");
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up event acts, so one tap triggers once. Returning false keeps the edit
        // text's own touch handling.
        if (event.getAction() != MotionEvent.ACTION_UP)
            return false;

        switch (v.getId()) {
            case R.id.deposit_edittext:
            case R.id.initial_deposit_edittext:
            case R.id.monthly_deposit_edittext:
            case R.id.period_edittext:
            case R.id.interest_rate_edittext:
            case R.id.tax_rate_edittext:
                // A tap on any input field reopens the keypad if it is hidden, switching back to
                // input mode.
                handler.post(new DelayedFocusRunnable(InterestFragment.this, 4));
                if (keypadView != null && !keypadView.isShown()) {
                    showKeypad();
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public String resultText() {
        return shareText;
    }

    @Override
    public final void onKeypadDone() {
        // The done key computes without animation and saves a history row.
        calcInterest(false, true);
    }

    @Override
    public final void onKeypadTint() {
        // The null check covers calls that arrive before onViewCreated binds the keypad.
        if (keypadView != null)
            keypadView.applyBackgroundTint();
    }

    /**
     * Closing the keypad needs no action here; results appear only through onKeypadDone.
     */
    @Override
    public final void onKeypadClose() {

    }

}
