/*
 * Implements a tip calculator screen with four inputs: bill amount, tip percent, sales tax already
 * in the bill, and number of people. Keypad Done, the arrow buttons and restored state all compute
 * through calculateAndShowResult. Each run fills seven currency result views, swaps the keypad for
 * the result panel and rebuilds the shareable resultText. It saves a history row only when called
 * from keypad Done. showKeypad reverses the swap. The "last_tip_keypad_state" preference records
 * which of the two was shown, so onViewCreated can rebuild the result panel on return.
 * keypadSlidingOut stops a second slide-out from starting while one is already flagged.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import base.BaseFragment;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.TipHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.control.NumberFormatTextView;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;
import strings.StringUtils;
import dialog.DialogUtils;
import settings.AppFormatUtil;
import input.FormatType;
import input.KeypadListener;
import prefs.PrefUtils;
import support.CalcTypeUtil;
import common.NoopTouchListener;
import format.FormatUtils;
import platform.ScreenUtils;

public class TipFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, KeypadListener {
    /**
     * Each input field gets its own TipTextWatcher, indexed 0 to 3 in the order bill, percent,
     * tax, people.
     */
    public MultiEditText billAmountEdit;
    public MultiEditText tipPercentEdit;
    public MultiEditText salesTaxEdit;
    public MultiEditText numPeopleEdit;

    public ViewGroup salesTaxTitleLayout;
    public ViewGroup resultLayout;
    public NumberFormatTextView tipBasisText;
    public NumberFormatTextView tipAmountText;
    public NumberFormatTextView taxAmountText;
    public NumberFormatTextView totalToPayText;
    public NumberFormatTextView billPerPersonText;
    public NumberFormatTextView tipPerPersonText;
    public NumberFormatTextView totalPerPersonText;

    public KeypadCurrencyView keypadView;
    public View keypadBackButton;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    public final Handler handler = new Handler();

    /**
     * Null until the first successful calculation; the share button and resultText() return
     * whatever it holds.
     */
    public String resultText;

    /**
     * Set to true once the slide-out starts; while it is true, an animated calculation neither
     * animates again nor writes the keypad state.
     */
    public boolean keypadSlidingOut;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // appContext is set here, before onViewCreated reads preferences and the history table
        // through it.
        this.appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_tip, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ActionBar actionBar;
        // Assumes the host is an AppCompatActivity; any other activity fails at this cast.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_tip);
            appCompatActivity.invalidateOptionsMenu();
        }

        ((MainActivity) getHostActivity()).panelSlideListener = null;
        // The screen's history pane in the right drawer; a saved calculation refreshes it.
        TipHistoryFragment historyFragment = new TipHistoryFragment();
        this.historyFragment = historyFragment;
        ((MainActivity) getHostActivity()).showRightDrawerFragment(historyFragment);

        // Used when remembering last input is off or a key is missing: empty bill, 15 percent, no
        // tax, one person.
        String lastTipBillAmount = "";
        String lastTipPercent = "15";
        String lastTipSalesTax = "";
        String lastTipNumPeople = "1";
        if (appContext != null && AppFormatUtil.isRememberLastInput(appContext)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            lastTipBillAmount = prefs.getString("last_tip_bill_amount", lastTipBillAmount);
            lastTipPercent = prefs.getString("last_tip_percent", lastTipPercent);
            lastTipSalesTax = prefs.getString("last_tip_sales_tax", lastTipSalesTax);
            lastTipNumPeople = prefs.getString("last_tip_num_people", lastTipNumPeople);
        }

        salesTaxTitleLayout = (ViewGroup) view.findViewById(R.id.sales_tax_title_layout);
        salesTaxTitleLayout.setOnClickListener(this);

        billAmountEdit = (MultiEditText) view.findViewById(R.id.bill_amount_edittext);
        billAmountEdit.setFocusOnly();
        billAmountEdit.setFormatType(FormatType.CURRENCY);
        billAmountEdit.setTextWithFormatStripZeros(lastTipBillAmount);
        // bill amount digits
        int maxIntLength = 12;
        // The bill accepts up to 12 whole digits and 2 decimals.
        int maxDecLength = 2;
        billAmountEdit.setDigitLimit(maxIntLength, maxDecLength);
        // The hint shows zero formatted with no decimal places.
        billAmountEdit.setHint(AppFormatUtil.formatNumber(0.0, 0, false));
        billAmountEdit.setOnTouchListener(this);
        billAmountEdit.addTextChangedListener(new TipTextWatcher(this, 0));

        tipPercentEdit = (MultiEditText) view.findViewById(R.id.tip_percent_edittext);
        tipPercentEdit.setFocusOnly();
        tipPercentEdit.setFormatType(FormatType.PERCENT);
        tipPercentEdit.setTextWithFormatStripZeros(lastTipPercent);
        // tip percent digits
        maxIntLength = 4;
        // The percent accepts up to 4 whole digits and 3 decimals, e.g. 9999.999.
        maxDecLength = 3;
        tipPercentEdit.setDigitLimit(maxIntLength, maxDecLength);
        tipPercentEdit.setHint("0%");
        tipPercentEdit.setOnTouchListener(this);
        tipPercentEdit.addTextChangedListener(new TipTextWatcher(this, 1));
        View upButton = view.findViewById(R.id.tip_percent_up_imageview);
        View downButton = view.findViewById(R.id.tip_percent_down_imageview);
        upButton.setOnClickListener(this);
        // The arrows get a NoopTouchListener instead of this fragment, so onTouch never opens the
        // keypad for them.
        upButton.setOnTouchListener(new NoopTouchListener());
        downButton.setOnClickListener(this);
        downButton.setOnTouchListener(new NoopTouchListener());

        salesTaxEdit = (MultiEditText) view.findViewById(R.id.sales_tax_edittext);
        salesTaxEdit.setFocusOnly();
        salesTaxEdit.setFormatType(FormatType.CURRENCY);
        salesTaxEdit.setTextWithFormatStripZeros(lastTipSalesTax);
        // sales tax digits
        maxIntLength = 12;
        maxDecLength = 2;
        salesTaxEdit.setDigitLimit(maxIntLength, maxDecLength);
        salesTaxEdit.setHint(AppFormatUtil.formatNumber(0.0, 0, false));
        salesTaxEdit.setOnTouchListener(this);
        salesTaxEdit.addTextChangedListener(new TipTextWatcher(this, 2));

        numPeopleEdit = (MultiEditText) view.findViewById(R.id.num_people_edittext);
        numPeopleEdit.setFocusOnly();
        numPeopleEdit.setFormatType(FormatType.NUMBER);
        numPeopleEdit.setTextWithFormatStripZeros(lastTipNumPeople);
        // num people digits
        maxIntLength = 4;
        // People are whole numbers of up to 4 digits.
        maxDecLength = 0;
        numPeopleEdit.setDigitLimit(maxIntLength, maxDecLength);
        numPeopleEdit.setHint("0");
        numPeopleEdit.setOnTouchListener(this);
        numPeopleEdit.addTextChangedListener(new TipTextWatcher(this, 3));
        upButton = view.findViewById(R.id.num_people_up_imageview);
        downButton = view.findViewById(R.id.num_people_down_imageview);
        upButton.setOnClickListener(this);
        upButton.setOnTouchListener(new NoopTouchListener());
        downButton.setOnClickListener(this);
        downButton.setOnTouchListener(new NoopTouchListener());

        resultLayout = (ViewGroup) view.findViewById(R.id.result_layout);

        View shareImageView = view.findViewById(R.id.result_share_imageview);
        shareImageView.setOnClickListener(this);

        tipBasisText = (NumberFormatTextView) view.findViewById(R.id.result_tip_basis_textview);
        tipBasisText.setFormatType(FormatType.CURRENCY);
        tipAmountText = (NumberFormatTextView) view.findViewById(R.id.result_tip_amount_textview);
        tipAmountText.setFormatType(FormatType.CURRENCY);
        taxAmountText = (NumberFormatTextView) view.findViewById(R.id.result_tax_amount_textview);
        taxAmountText.setFormatType(FormatType.CURRENCY);
        totalToPayText = (NumberFormatTextView) view.findViewById(R.id.result_total_to_pay_textview);
        totalToPayText.setFormatType(FormatType.CURRENCY);
        billPerPersonText = (NumberFormatTextView) view.findViewById(R.id.result_bill_per_person_textview);
        billPerPersonText.setFormatType(FormatType.CURRENCY);
        tipPerPersonText = (NumberFormatTextView) view.findViewById(R.id.result_tip_per_person_textview);
        tipPerPersonText.setFormatType(FormatType.CURRENCY);
        totalPerPersonText = (NumberFormatTextView) view.findViewById(R.id.result_total_per_person_textview);
        totalPerPersonText.setFormatType(FormatType.CURRENCY);

        // The refresh is posted and runs after this method returns, once the views are set up.
        scheduleRefresh();

        keypadView = (KeypadCurrencyView) view.findViewById(R.id.keypad_view);
        keypadView.setOnKeypadListener(new KeypadActionListener(this, 18));
        keypadBackButton = view.findViewById(R.id.keypad_back_imageview);
        keypadBackButton.setOnClickListener(this);

        boolean resultShown = false;
        if (appContext != null) {
            // True when the result panel, not the keypad, was showing when this preference was
            // last written.
            resultShown = PrefUtils.getBoolean(appContext, Context.MODE_PRIVATE, "last_tip_keypad_state", false);
        }
        if (resultShown) {
            // Rebuilds the result panel without animation or a history save. If the stored bill or
            // people value is zero, the method shows a toast and the keypad stays up.
            calculateAndShowResult(false, false);
        }

        // In portrait the keypad is half the content height at full screen width. In landscape it is
        // half the screen width at full content height.
        if (ScreenUtils.isPortrait(getContext())) {
            // In portrait the keypad is half the content height, e.g. 1600 px of content gives
            // 800. If the params are not RelativeLayout ones, the cast fails and neither the
            // height nor the keys change.
            try {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keypadView.getLayoutParams();
                lp.height = (int) (getContentHeight() * 0.5);
                keypadView.setLayoutParams(lp);
                keypadView.resizeKeys((int) ScreenUtils.getScreenWidth(), lp.height);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            // In landscape the keys are sized to half the screen width and the full content
            // height, with no change to the layout params.
            keypadView.resizeKeys((int) (ScreenUtils.getScreenWidth() / 2), getContentHeight());
        }

        // The base class runs last, after every field it might touch is assigned.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onResume() {
        // Focus goes to the first empty field in the order bill, percent, tax, people; if all four
        // are filled, it goes to the bill.
        if (billAmountEdit.inputText.length() == 0) {
            billAmountEdit.requestFocus();
        } else if (tipPercentEdit.inputText.length() == 0) {
            tipPercentEdit.requestFocus();
        } else if (salesTaxEdit.inputText.length() == 0) {
            salesTaxEdit.requestFocus();
        } else if (numPeopleEdit.inputText.length() == 0) {
            numPeopleEdit.requestFocus();
        } else {
            billAmountEdit.requestFocus();
        }
        scheduleRefresh();

        super.onResume();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.tip_percent_up_imageview: {
                // Adds one to the current percent, e.g. 15 becomes 16.
                double tipPercent = tipPercentEdit.getDouble(0);
                tipPercent = tipPercent + 1;
                tipPercentEdit.setDoubleWithFormatStripZeros(tipPercent);
                boolean enterByKeypad = false;
                if (keypadView != null && keypadView.isShown()) {
                    enterByKeypad = true;
                }
                // Animates only while the keypad is on screen, and never saves history.
                calculateAndShowResult(enterByKeypad, false);
                break;
            }
            case R.id.tip_percent_down_imageview: {
                double tipPercent = tipPercentEdit.getDouble(0);
                tipPercent = tipPercent - 1;
                // The clamp stops at zero, so 0.5 goes to -0.5 and is then set to 0.
                if (tipPercent < 0) {
                    tipPercent = 0;
                }
                tipPercentEdit.setDoubleWithFormatStripZeros(tipPercent);
                boolean enterByKeypad = false;
                if (keypadView != null && keypadView.isShown()) {
                    enterByKeypad = true;
                }
                calculateAndShowResult(enterByKeypad, false);
                break;
            }
            case R.id.num_people_up_imageview: {
                double numPeople = numPeopleEdit.getDouble(0);
                numPeople = numPeople + 1;
                // The int cast drops any fraction before the value is written back.
                numPeopleEdit.setTextWithFormat(String.valueOf((int) numPeople));
                boolean enterByKeypad = false;
                if (keypadView != null && keypadView.isShown()) {
                    enterByKeypad = true;
                }
                calculateAndShowResult(enterByKeypad, false);
                break;
            }
            case R.id.num_people_down_imageview: {
                double numPeople = numPeopleEdit.getDouble(0);
                numPeople = numPeople - 1;
                // A count clamped to 0 reaches calculateAndShowResult, which then rejects it with
                // the people toast.
                if (numPeople < 0) {
                    numPeople = 0;
                }
                numPeopleEdit.setTextWithFormat(String.valueOf((int) numPeople));
                boolean enterByKeypad = false;
                if (keypadView != null && keypadView.isShown()) {
                    enterByKeypad = true;
                }
                calculateAndShowResult(enterByKeypad, false);
                break;
            }

            case R.id.keypad_back_imageview:
                showKeypad();
                break;
            case R.id.result_share_imageview: {
                Context context = activity;
                // Passes resultText as it stands, which is null before any successful calculation.
                DialogUtils.shareText(context, context.getString(R.string.result), resultText);
                break;
            }
            case R.id.sales_tax_title_layout:
                DialogUtils.showMessageDialog(getHostActivity(), getString(R.string.tip_sales_tax), getString(R.string.tip_sales_tax_desc),
                        getString(android.R.string.ok), false);
                break;
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int id = view.getId();
        // Only ACTION_UP on one of the four inputs acts; down and other actions fall through.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                switch (id) {
                    case R.id.bill_amount_edittext:
                    case R.id.tip_percent_edittext:
                    case R.id.sales_tax_edittext:
                    case R.id.num_people_edittext:
                        scheduleRefresh();
                        // Opens the keypad only if it is hidden, so a tap while it is up does not
                        // restart the slide-in.
                        if (keypadView != null && !keypadView.isShown()) {
                            showKeypad();
                        }
                        break;
                }
                break;
        }

        // Returning false lets the edit field handle the touch as usual.
        return false;
    }

    @Override
    public final void onKeypadTint() {
        if (keypadView != null) {
            keypadView.applyBackgroundTint();
        }
    }

    @Override
    public String resultText() {
        return resultText;
    }

    @Override
    public final void onKeypadDone() {
        // The only caller here that saves history; it shows the result without the slide
        // animation.
        calculateAndShowResult(false, true);
    }

    @Override
    public final void onKeypadClose() {

    }

    /**
     * Computes and shows the result, with withAnim choosing slide-out or an instant swap and
     * saveHistory adding a history row. Each early return leaves every view and preference
     * unchanged.
     */
    public final void calculateAndShowResult(boolean withAnim, boolean saveHistory) {
        // Only a focused field still holding an unevaluated expression blocks the calculation.
        // Unfocused fields are read through getDouble.
        if (billAmountEdit.isFocused() && billAmountEdit.isInputPending()) {
            return;
        }
        if (tipPercentEdit.isFocused() && tipPercentEdit.isInputPending()) {
            return;
        }
        if (numPeopleEdit.isFocused() && numPeopleEdit.isInputPending()) {
            return;
        }
        if (salesTaxEdit.isFocused() && salesTaxEdit.isInputPending()) {
            return;
        }

        int decPlaces = AppFormatUtil.getDecimalPlaces();
        double billAmount = billAmountEdit.getDouble(0);
        // A zero bill, which includes an empty field read as 0, focuses the bill and shows a
        // toast; a zero tip percent is allowed.
        if (billAmount == 0) {
            billAmountEdit.requestFocus();
            Toast.makeText(activity, R.string.alert_tip_bill_amount, Toast.LENGTH_SHORT).show();
            return;
        }
        double tipPercent = tipPercentEdit.getDouble(0);
        double tipRate = tipPercent / 100;
        double numPeople = numPeopleEdit.getDouble(0);
        // Rejecting zero people also prevents the divisions by numPeople below.
        if (numPeople == 0) {
            numPeopleEdit.requestFocus();
            Toast.makeText(activity, R.string.alert_tip_num_people, Toast.LENGTH_SHORT).show();
            return;
        }
        double salesTax = salesTaxEdit.getDouble(0);
        // Only a positive tax is taken off the tip basis; zero or less leaves the basis equal to
        // the bill.
        boolean bHasSalesTax = (salesTax > 0);

        double tipBasis = billAmount;
        if (bHasSalesTax) {
            tipBasis -= salesTax;
        }
        // For bill 100, tax 8, 15 percent and 2 people: basis 92, tip 13.8, total 113.8, and per
        // person 50 bill, 6.9 tip, 56.9 total. Tax is not added again, because the total is bill
        // plus tip.
        double tipAmount = tipRate * tipBasis;
        double totalToPay = tipAmount + billAmount;
        double billPerPerson = billAmount / numPeople;
        double tipPerPerson = tipAmount / numPeople;
        double totalPerPerson = tipPerPerson + billPerPerson;

        // Each double is passed as its String.valueOf text and rounded for display to the app's
        // decimal places.
        tipBasisText.setTextWithFormat(String.valueOf(tipBasis), decPlaces);
        tipAmountText.setTextWithFormat(String.valueOf(tipAmount), decPlaces);
        taxAmountText.setTextWithFormat(String.valueOf(salesTax), decPlaces);
        totalToPayText.setTextWithFormat(String.valueOf(totalToPay), decPlaces);
        billPerPersonText.setTextWithFormat(String.valueOf(billPerPerson), decPlaces);
        tipPerPersonText.setTextWithFormat(String.valueOf(tipPerPerson), decPlaces);
        totalPerPersonText.setTextWithFormat(String.valueOf(totalPerPerson), decPlaces);

        // Breaking out of this block skips both the animation and the preference write; the result
        // views above are already filled.
        keypadState:
        {
            if (withAnim) {
                // slide-out already running: leave the stored keypad state alone
                if (keypadSlidingOut) {
                    break keypadState;
                }
                Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_out);
                anim.setAnimationListener(new TipAnimationListener(this, 0));
                keypadView.startAnimation(anim);
                keypadSlidingOut = true;
            } else {
                // Without animation, the panels swap at once: keypad gone, back button and result
                // panel shown.
                keypadView.setVisibility(View.GONE);
                keypadBackButton.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
            }

            if (appContext != null) {
                // Mode 0 equals Context.MODE_PRIVATE, which is the mode onViewCreated reads this
                // flag with.
                StringUtils.putBoolean(appContext, 0, "last_tip_keypad_state", true);
            }
        }

        // The share text is rebuilt even when the keypad block was skipped.
        StringBuilder sb = new StringBuilder();
        FormatUtils.appendString(activity, R.string.tip_bill_amount, sb, ": ");
        String billAmountStr = sb.append(AppFormatUtil.formatCurrency(billAmount)).toString();

        // tipRate * 100 gives back the entered percent, e.g. 0.15 prints as 15%.
        String tipPercentStr = activity.getString(R.string.tip_tip_percent) + ": " + AppFormatUtil.formatDecimal((tipRate * 100)) + "%";

        sb = new StringBuilder();
        FormatUtils.appendString(activity, R.string.tip_num_people, sb, ": ");
        String numPeopleStr = sb.append(AppFormatUtil.formatDecimal(numPeople)).toString();

        sb = new StringBuilder();
        FormatUtils.appendString(activity, R.string.tip_sales_tax, sb, ": ");
        String salesTaxStr = sb.append(AppFormatUtil.formatCurrency(salesTax)).toString();

        // Bill, percent and people lines; a sales tax line follows only when the tax is nonzero.
        String tmpStr = StringUtils.builderOf("", billAmountStr, "\n", tipPercentStr, "\n").append(numPeopleStr).toString();
        if (salesTax != 0) {
            tmpStr = FormatUtils.concat(tmpStr, "\n", salesTaxStr);
        }

        // result lines, each ending with a line break
        String summary = StringUtils.appendAndBuild(new StringBuilder("").append(getString(R.string.tip_tip_basis)).append(": "),
                AppFormatUtil.formatNumber(tipBasis, decPlaces, true), "\n");
        summary = StringUtils.appendAndBuild(CalcTypeUtil.builder(summary).append(getString(R.string.tip_tip_amount)).append(": "),
                AppFormatUtil.formatNumber(tipAmount, decPlaces, true), "\n");
        summary = StringUtils.appendAndBuild(CalcTypeUtil.builder(summary).append(getString(R.string.tip_total_to_pay)).append(": "),
                AppFormatUtil.formatNumber(totalToPay, decPlaces, true), "\n");
        summary = StringUtils.appendAndBuild(CalcTypeUtil.builder(summary).append(getString(R.string.tip_bill_per_person)).append(": "),
                AppFormatUtil.formatNumber(billPerPerson, decPlaces, true), "\n");
        summary = StringUtils.appendAndBuild(CalcTypeUtil.builder(summary).append(getString(R.string.tip_tip_per_person)).append(": "),
                AppFormatUtil.formatNumber(tipPerPerson, decPlaces, true), "\n");
        summary = StringUtils.appendAndBuild(CalcTypeUtil.builder(summary).append(getString(R.string.tip_total_per_person)).append(": "),
                AppFormatUtil.formatNumber(totalPerPerson, decPlaces, true), "\n");
        // The inputs, a blank line, the six result lines and a fixed link line form the shared
        // text.
        resultText = StringUtils.concat(tmpStr, "\n\n", summary, "\nhttp://share.example/tip");

        if (saveHistory) {
            TipHistoryTable tipHistoryDb = TipHistoryTable.getInstance(appContext);
            TipHistoryTable.TipHistoryRow historyRow = new TipHistoryTable.TipHistoryRow();
            historyRow.id = -1;
            historyRow.billAmount = AppFormatUtil.formatDecimal(billAmount);
            historyRow.tipPercent = AppFormatUtil.formatDecimal((tipRate * 100));
            historyRow.salesTax = AppFormatUtil.formatDecimal(salesTax);
            // People are stored with zero decimal places.
            historyRow.numPeople = AppFormatUtil.formatDecimal(numPeople, 0);

            // store the row in the tip history table. An id of -1 marks a new row: it gets the
            // last stored id plus one and the current date, and goes first in the cached list
            // only when the insert succeeded.
            tipHistoryDb.addRow(appContext, historyRow);

            // The toast appears unless the setting hides it.
            if (!AppFormatUtil.isSaveToastHidden(appContext)) {
                Toast.makeText(activity, R.string.unitprice_confirm_store_msg, Toast.LENGTH_SHORT).show();
            }

            // The history pane is refreshed at once, so the new row shows without reopening the
            // drawer.
            if (historyFragment != null) {
                historyFragment.refresh();
            }
        }
    }

    public final void showKeypad() {
        // INVISIBLE rather than GONE keeps the back button's space in the layout.
        keypadBackButton.setVisibility(View.INVISIBLE);
        // The keypad must be visible before its slide-in animation starts.
        keypadView.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_in);
        anim.setAnimationListener(new TipAnimationListener(this, 1));
        keypadView.startAnimation(anim);

        // Fades the result panel from fully opaque to transparent over 300 ms, while the keypad
        // slides in.
        anim = new AlphaAnimation(1, 0);
        anim.setDuration(300);
        anim.setAnimationListener(new TipAnimationListener(this, 2));
        resultLayout.startAnimation(anim);

        if (appContext != null) {
            // Stores false so the next onViewCreated leaves the keypad up.
            StringUtils.putBoolean(appContext, 0, "last_tip_keypad_state", false);
        }
    }

    public final void scheduleRefresh() {
        // The runnable (mode 9) is queued on the handler rather than run at once, so it runs after
        // the current touch or lifecycle call returns.
        handler.post(new DelayedFocusRunnable(this, 9));
    }
}
