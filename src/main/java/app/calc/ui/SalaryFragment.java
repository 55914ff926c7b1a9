/*
 * Runs a salary calculator screen in which four numeric fields and a pay-period spinner feed
 * AppFormatUtil.calculateSalary, and the returned map is drawn as rows of labelled amounts.
 * onViewCreated restores the last inputs when that setting is on, wires every view to this
 * fragment, and reopens the results if they were showing when the screen was last left. The
 * keypad's done action, the stepper arrows and spinner changes made while results show all run
 * calcSalary, which hides the keypad, rebuilds the result rows and, only on keypad done, writes a
 * history row. showKeypad reverses that switch, and a preference records which of the two views
 * was last visible. salaryHistoryRow and resultMap hold the latest result and feed both the share
 * button and resultText.
 */
package app.calc.ui;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import base.BaseFragment;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.SalaryHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;
import support.CalcTypeUtil;
import common.NoopTouchListener;
import com.bellatia.calc.currency.db.DatabaseManager;
import dialog.DialogUtils;
import settings.AppFormatUtil;
import input.FormatType;
import input.KeypadListener;
import listener.DescriptionClickListener;
import prefs.PrefUtils;
import format.FormatUtils;
import com.bellatia.libjee.utils.DateTime;
import platform.ScreenUtils;

import java.util.HashMap;

/**
 * Acts as its own click, touch, keypad and spinner listener, so each handler switches on the view
 * id to tell its sources apart.
 */
public class SalaryFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, KeypadListener, AdapterView.OnItemSelectedListener {

    /**
     * calcSalary reads these fields through getDouble or getIntValue with 0 as the fallback, and
     * copies their raw inputText into the history row.
     */
    public MultiEditText salaryAmountEditText = null;
    public MultiEditText dependentFamilyNoEditText = null;
    public MultiEditText under20ChildrenNoEditText = null;
    public MultiEditText nonTaxableAmountEditText = null;

    /**
     * The spinner position, not salaryType, is what calcSalary reads as the type.
     */
    public Spinner typeSpinner = null;
    public TextView simpleAmountTextView = null;
    public TextView simpleNonTaxableTextView = null;
    public KeypadCurrencyView keypadView = null;
    public View keypadBackImageView = null;

    /**
     * resultLayout is shown or hidden as a whole, while resultValuesLayout is emptied and refilled
     * with rows on each calculation.
     */
    public ViewGroup resultLayout = null;
    public ViewGroup resultValuesLayout = null;

    /**
     * The pay-period type last applied to the inputs. onItemSelected compares the spinner's mapped
     * value with it to decide whether the amounts need converting.
     */
    public int salaryType = 0;

    /**
     * Both fields stay null until the first calcSalary that gets past its early returns. resultMap
     * is keyed by strings such as "incomeY", and its values are cast to Double on read.
     */
    public SalaryHistoryTable.SalaryHistoryRow salaryHistoryRow = null;
    public HashMap resultMap = null;

    /**
     * Work is posted here so it runs on a later pass of the thread's message loop rather than
     * inside the current callback.
     */
    public final Handler handler = new Handler();

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_salary, container, false);
    }

    /**
     * The order of steps matters here. Each field gets its text before its watcher is attached,
     * and the saved keypad state is applied only after resultLayout and keypadView are found,
     * because calcSalary touches both.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_salary);
            getActivity().invalidateOptionsMenu();
        }
        ((MainActivity) getHostActivity()).panelSlideListener = null;

        // history fragment
        Activity activity = getHostActivity();
        // A new history fragment is made each time the view is created and kept in
        // historyFragment, which calcSalary refreshes after saving a row.
        SalaryHistoryFragment historyFragment = new SalaryHistoryFragment();
        this.historyFragment = historyFragment;
        ((MainActivity) activity).showRightDrawerFragment(historyFragment);

        // defaults, replaced by the last entered values when those are kept
        Context context = appContext;
        // The slots hold, in order, the type key, salary amount, dependent family count, under-20
        // children count and non-taxable amount, matching the preference keys below. If
        // remembering is off or the context is null, these defaults are used as they stand.
        String[] savedStates = {"SALARY_ANNUAL", "", "1", "", "2400000"};
        if (context != null && AppFormatUtil.isRememberLastInput(context)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            savedStates[0] = prefs.getString("last_salary_type", savedStates[0]);
            savedStates[1] = prefs.getString("last_salary_amount", savedStates[1]);
            savedStates[2] = prefs.getString("last_salary_dependent_family_no", savedStates[2]);
            savedStates[3] = prefs.getString("last_salary_under_20_children_no", savedStates[3]);
            savedStates[4] = prefs.getString("last_salary_non_taxable_amount", savedStates[4]);
        }
        // salaryType is set before the spinner gets its listener, so the first selection callback
        // finds the same type and converts nothing.
        salaryType = FormatUtils.parseSalaryType(savedStates[0]);

        typeSpinner = view.findViewById(R.id.salary_type_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.context,
                R.array.salary_type_array, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        // CalcTypeUtil.ordinal maps the type to a position, and onItemSelected maps positions back
        // through CalcTypeUtil.values(2). The two must agree, or the first callback would be read
        // as a type change.
        typeSpinner.setSelection(CalcTypeUtil.ordinal(salaryType));
        typeSpinner.setOnItemSelectedListener(this);

        // salary
        salaryAmountEditText = view.findViewById(R.id.salary_amount_edittext);
        salaryAmountEditText.setFocusOnly();
        salaryAmountEditText.setFormatType(FormatType.CURRENCY);
        // Text is restored before the text watcher is attached below, so restoring it does not
        // reach SalaryTextWatcher.
        salaryAmountEditText.setTextWithFormat(savedStates[1]);
        // The salary field allows 13 digits, the non-taxable field 12 and each count field 2.
        salaryAmountEditText.setDigitLimit(13, 0);
        salaryAmountEditText.setHint(AppFormatUtil.formatNumber(0.0, 0, false));
        salaryAmountEditText.setOnTouchListener(this);
        // Each field's watcher gets its own index: 0 for salary, 1 for dependents, 2 for children
        // and 3 for non-taxable.
        salaryAmountEditText.addTextChangedListener(new SalaryTextWatcher(this, 0));

        simpleAmountTextView = view.findViewById(R.id.salary_amount_simple_textview);
        simpleAmountTextView.setText(AppFormatUtil.formatSimpleAmount(savedStates[1]));

        dependentFamilyNoEditText = view.findViewById(R.id.dependent_family_no_edittext);
        dependentFamilyNoEditText.setFocusOnly();
        dependentFamilyNoEditText.setFormatType(FormatType.NUMBER);
        dependentFamilyNoEditText.setTextWithFormatStripZeros(savedStates[2]);
        dependentFamilyNoEditText.setDigitLimit(2, 0);
        // The hint 1 matches calcSalary, which treats an empty or zero dependent count as one.
        dependentFamilyNoEditText.setHint("1");
        dependentFamilyNoEditText.setOnTouchListener(this);
        dependentFamilyNoEditText.addTextChangedListener(new SalaryTextWatcher(this, 1));

        View dependentFamilyNoUpImageView = view.findViewById(R.id.dependent_family_no_up_imageview);
        View dependentFamilyNoDownImageView = view.findViewById(R.id.dependent_family_no_down_imageview);
        // The up and down arrows go to onClick, which clamps the counts so that children stay
        // below the family count.
        dependentFamilyNoUpImageView.setOnClickListener(this);
        dependentFamilyNoUpImageView.setOnTouchListener(new NoopTouchListener());
        dependentFamilyNoDownImageView.setOnClickListener(this);
        dependentFamilyNoDownImageView.setOnTouchListener(new NoopTouchListener());

        under20ChildrenNoEditText = view.findViewById(R.id.under_20_children_no_edittext);
        under20ChildrenNoEditText.setFocusOnly();
        under20ChildrenNoEditText.setFormatType(FormatType.NUMBER);
        under20ChildrenNoEditText.setTextWithFormatStripZeros(savedStates[3]);
        under20ChildrenNoEditText.setDigitLimit(2, 0);
        // The hint 0 matches the 0 fallback calcSalary uses when this field is empty.
        under20ChildrenNoEditText.setHint("0");
        under20ChildrenNoEditText.setOnTouchListener(this);
        under20ChildrenNoEditText.addTextChangedListener(new SalaryTextWatcher(this, 2));

        View under20childrenNoUpImageView = view.findViewById(R.id.under_20_children_no_up_imageview);
        View under20childrenNoDownImageView = view.findViewById(R.id.under_20_children_no_down_imageview);
        under20childrenNoUpImageView.setOnClickListener(this);
        under20childrenNoUpImageView.setOnTouchListener(new NoopTouchListener());
        under20childrenNoDownImageView.setOnClickListener(this);
        under20childrenNoDownImageView.setOnTouchListener(new NoopTouchListener());

        nonTaxableAmountEditText = view.findViewById(R.id.non_taxable_amount_edittext);
        nonTaxableAmountEditText.setFocusOnly();
        nonTaxableAmountEditText.setFormatType(FormatType.CURRENCY);
        nonTaxableAmountEditText.setTextWithFormat(savedStates[4]);
        nonTaxableAmountEditText.setDigitLimit(12, 0);
        nonTaxableAmountEditText.setHint(AppFormatUtil.formatNumber(0.0, 0, false));
        nonTaxableAmountEditText.setOnTouchListener(this);
        nonTaxableAmountEditText.addTextChangedListener(new SalaryTextWatcher(this, 3));

        simpleNonTaxableTextView = view.findViewById(R.id.non_taxable_amount_simple_textview);
        simpleNonTaxableTextView.setText(AppFormatUtil.formatSimpleAmount(savedStates[4]));

        View dependentFamilyNoTitleLayout = view.findViewById(R.id.dependent_family_no_title_layout);
        // Tapping a title row opens a message dialog with that field's description.
        dependentFamilyNoTitleLayout.setOnClickListener(this);
        View under20ChildrenNoTitleLayout = view.findViewById(R.id.under_20_children_no_title_layout);
        under20ChildrenNoTitleLayout.setOnClickListener(this);
        View nonTaxableAmountTitleLayout = view.findViewById(R.id.non_taxable_amount_title_layout);
        nonTaxableAmountTitleLayout.setOnClickListener(this);

        resultLayout = view.findViewById(R.id.result_layout);
        resultValuesLayout = view.findViewById(R.id.result_values_layout);

        View resultShareImageView = view.findViewById(R.id.result_share_imageview);
        resultShareImageView.setOnClickListener(this);

        // Posted rather than run inline, so the runnable runs only after this method has finished
        // setting up the view.
        scheduleRefresh();

        keypadView = view.findViewById(R.id.keypad_view);
        keypadView.setOnKeypadListener(new KeypadActionListener(this, 14));
        keypadBackImageView = view.findViewById(R.id.keypad_back_imageview);
        // The back arrow shown over the results reopens the keypad through onClick.
        keypadBackImageView.setOnClickListener(this);

        Context keypadContext = appContext;
        // This is true when results were last showing, since calcSalary stores true and showKeypad
        // stores false. The results are then redrawn without animation or saving. With a zero
        // salary calcSalary returns early and the keypad stays up.
        if (keypadContext != null && PrefUtils.getBoolean(keypadContext, 0, "last_salary_keypad_state", false)) {
            calcSalary(false, false);
        }

        // In portrait the keypad takes half the content height and its keys span the full screen
        // width. In landscape the keys get half the width and the full content height.
        if (ScreenUtils.isPortrait(getContext())) {
            try {
                // The cast assumes a RelativeLayout parent; with any other parent the exception is
                // logged and the keypad keeps its layout size. For example, a content height of
                // 1600 px gives a keypad 800 px tall.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keypadView.getLayoutParams();
                lp.height = (int) (getContentHeight() * 0.5);
                keypadView.setLayoutParams(lp);
                keypadView.resizeKeys((int) ScreenUtils.getScreenWidth(), lp.height);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            keypadView.resizeKeys((int) (ScreenUtils.getScreenWidth() / 2f), getContentHeight());
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Focuses the first empty field in screen order, skipping fields not currently shown, and
     * falls back to salary when all are filled. For example, with salary filled and dependents
     * empty, dependents gets focus.
     */
    @Override
    public final void onResume() {
        if (salaryAmountEditText.inputText.length() == 0) {
            salaryAmountEditText.requestFocus();
        } else if (dependentFamilyNoEditText.isShown() && dependentFamilyNoEditText.inputText.length() == 0) {
            dependentFamilyNoEditText.requestFocus();
        } else if (under20ChildrenNoEditText.isShown() && under20ChildrenNoEditText.inputText.length() == 0) {
            under20ChildrenNoEditText.requestFocus();
        } else if (nonTaxableAmountEditText.isShown() && nonTaxableAmountEditText.inputText.length() == 0) {
            nonTaxableAmountEditText.requestFocus();
        } else {
            salaryAmountEditText.requestFocus();
        }
        // Queued after the focus change, so the runnable runs once this call has returned.
        scheduleRefresh();
        super.onResume();
    }

    /**
     * A repeat of the current type is ignored, which matters because the spinner also reports its
     * selection on first layout.
     */
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null)
            return;

        if (parent.getId() == R.id.salary_type_spinner) {
            int type = CalcTypeUtil.values(2)[position];
            if (type != salaryType) {
                salaryType = type;

                // convert the entered amounts between annual and monthly
                String salaryAmount = salaryAmountEditText.inputText;
                // A zero or empty amount is left as typed, so an empty field stays empty.
                double value = salaryAmountEditText.getDouble(0);
                if (value > 0) {
                    // Type 1 multiplies by 12 and any other type divides by 12, and the int cast
                    // truncates. For example, 2,400,000 becomes 28,800,000 going to type 1, and
                    // 1,000,001 becomes 83,333 going the other way.
                    value = salaryType == 1 ? value * 12.0 : value / 12.0;
                    salaryAmount = String.valueOf((int) value);

                    salaryAmountEditText.setTextWithFormat(salaryAmount);
                }

                String nonTaxableAmount = nonTaxableAmountEditText.inputText;
                value = nonTaxableAmountEditText.getDouble(0);
                if (value > 0) {
                    value = salaryType == 1 ? value * 12.0 : value / 12.0;
                    nonTaxableAmount = String.valueOf((int) value);

                    nonTaxableAmountEditText.setTextWithFormat(nonTaxableAmount);
                }

                // The saved strings are the converted values when one was computed, otherwise the
                // raw text; both count arguments are passed as null.
                AppFormatUtil.saveSalaryInputs(appContext, salaryType, salaryAmount, null, null, nonTaxableAmount);

                scheduleRefresh();

                // While the keypad is open the new type only changes the inputs; the results are
                // recalculated at once only when they are already showing.
                if (keypadView != null && !keypadView.isShown()) {
                    calcSalary(false, false);
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.dependent_family_no_up_imageview: {
                // The family count goes up by one with no upper clamp in this handler.
                int val = dependentFamilyNoEditText.getIntValue(0);
                val = val + 1;

                dependentFamilyNoEditText.setTextWithFormat(val + "");

                // Slides the keypad away only if it is open; if results are already showing they
                // are simply rebuilt. The steppers never save a history row.
                calcSalary(keypadView != null && keypadView.isShown(), false);
                break;
            }

            case R.id.dependent_family_no_down_imageview: {
                int val = dependentFamilyNoEditText.getIntValue(0);
                val = val - 1;
                // The family count never drops below 1, and children are pulled to one less than
                // it when they would reach it. For example, family 3 with children 2, pressing
                // down, gives family 2 and children 1.
                if (val < 1) {
                    val = 1;
                }

                int under20childrenNo = under20ChildrenNoEditText.getIntValue(0);
                if (under20childrenNo >= val) {
                    under20ChildrenNoEditText.setTextWithFormat((val - 1) + "");
                }

                dependentFamilyNoEditText.setTextWithFormat(val + "");

                calcSalary(keypadView != null && keypadView.isShown(), false);
                break;
            }

            case R.id.under_20_children_no_up_imageview: {
                int val = under20ChildrenNoEditText.getIntValue(0);

                val = val + 1;
                int dependentfamilyNo = dependentFamilyNoEditText.getIntValue(0);
                // An increase that would make children equal or exceed the family count is undone,
                // so family 3 with children 2 stays at 2.
                if (val >= dependentfamilyNo) {
                    val = under20ChildrenNoEditText.getIntValue(0);
                }

                under20ChildrenNoEditText.setTextWithFormat(val + "");

                calcSalary(keypadView != null && keypadView.isShown(), false);
                break;
            }

            case R.id.under_20_children_no_down_imageview: {
                int val = under20ChildrenNoEditText.getIntValue(0);
                val = val - 1;
                // The children count never goes below 0.
                if (val < 0) {
                    val = 0;
                }

                under20ChildrenNoEditText.setTextWithFormat(val + "");

                calcSalary(keypadView != null && keypadView.isShown(), false);
                break;
            }

            case R.id.dependent_family_no_title_layout:
                DialogUtils.showMessageDialog(getHostActivity(), getString(R.string.salary_dependent_family_no), getString(R.string.salary_dependent_family_no_desc),
                        getString(android.R.string.ok), false);
                break;

            case R.id.under_20_children_no_title_layout:
                DialogUtils.showMessageDialog(getHostActivity(), getString(R.string.salary_under_20_children_no), getString(R.string.salary_under_20_children_no_desc),
                        getString(android.R.string.ok), false);
                break;

            case R.id.non_taxable_amount_title_layout:
                DialogUtils.showMessageDialog(getHostActivity(), getString(R.string.salary_non_taxable_amount), getString(R.string.salary_non_taxable_amount_desc),
                        getString(android.R.string.ok), false);
                break;

            case R.id.result_share_imageview:
                // Shares the same text resultText returns, built from the last row and result map.
                DialogUtils.shareText(context, context.getString(R.string.result),
                        AppFormatUtil.shareResult(getHostActivity(), salaryHistoryRow, resultMap));
                break;

            case R.id.keypad_back_imageview:
                showKeypad();
                break;
        }
    }

    /**
     * Only a finger-up on one of the four fields acts: it queues the refresh and reopens a hidden
     * keypad. Returning false leaves the event unconsumed, so the field still handles the tap
     * itself.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            switch (view.getId()) {
                case R.id.salary_amount_edittext:
                case R.id.dependent_family_no_edittext:
                case R.id.under_20_children_no_edittext:
                case R.id.non_taxable_amount_edittext:
                    scheduleRefresh();
                    if (keypadView != null && !keypadView.isShown()) {
                        showKeypad();
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Appends a separator line; calcSalary calls it between groups of result rows.
     */
    public final void addResultDivider() {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_salary_result_line, null);
        resultValuesLayout.addView(view);
    }

    /**
     * Appends one result row. Depth 1 prefixes the title with a corner mark under the row above,
     * title2 is shown in parentheses, and a null desc hides the question mark and leaves the title
     * with no click handler. For example, title2 "10%" shows as "(10%)".
     */
    public final void addResultItem(int depth, String title1, String title2, String desc, double value) {
        // Values are shown with no decimal places.
        String valueStr = AppFormatUtil.formatNumber(value, 0, true);
        if (title2 != null) {
            title2 = "(" + title2 + ")";
        }

        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_salary_result_item, null);
        resultValuesLayout.addView(view);

        ViewGroup titleLayout = view.findViewById(R.id.title_layout);
        TextView title1TextView = view.findViewById(R.id.result_title1_textview);
        TextView title2TextView = view.findViewById(R.id.result_title2_textview);
        ImageView qmarkImageView = view.findViewById(R.id.result_qmark_imageview);
        TextView valueTextView = view.findViewById(R.id.result_value_textview);

        String prefix = "";
        if (depth == 1) prefix = "└ ";
        title1TextView.setText(String.format("%s%s", prefix, title1));

        if (title2 == null) {
            title2TextView.setVisibility(View.GONE);
        } else {
            title2TextView.setText(title2);
        }

        if (desc == null) {
            qmarkImageView.setVisibility(View.GONE);
        } else {
            titleLayout.setOnClickListener(new DescriptionClickListener(this, desc, title1));
        }
        valueTextView.setText(valueStr);
    }

    /**
     * Returns the same text the share button sends.
     */
    @Override
    public String resultText() {
        return AppFormatUtil.shareResult(getHostActivity(), salaryHistoryRow, resultMap);
    }

    /**
     * Keypad done is the only path that saves a row; it also switches to the results without
     * animation.
     */
    @Override
    public final void onKeypadDone() {
        calcSalary(false, true);
    }

    /**
     * Rebuilds the whole result list from the current inputs, swaps the keypad for the results,
     * and saves a row when isSave is set. Callers pass animate only when the keypad is visible and
     * should slide away.
     */
    public final void calcSalary(boolean animate, boolean isSave) {
        DialogUtils.log("calcSalary: " + animate + ", " + isSave, "SalaryFragment");
        // A focused field still holding an unevaluated expression blocks the calculation, and the
        // previous result stays on screen. Unfocused fields are not checked.
        if (salaryAmountEditText.isFocused() && salaryAmountEditText.isInputPending()) {
            return;
        }
        if (dependentFamilyNoEditText.isFocused() && dependentFamilyNoEditText.isInputPending()) {
            return;
        }
        if (under20ChildrenNoEditText.isFocused() && under20ChildrenNoEditText.isInputPending()) {
            return;
        }
        if (nonTaxableAmountEditText.isFocused() && nonTaxableAmountEditText.isInputPending()) {
            return;
        }

        double salaryAmount = salaryAmountEditText.getDouble(0d);
        // A zero or empty salary aborts before any state changes, and focus moves back to the
        // salary field.
        if (salaryAmount == 0) {
            salaryAmountEditText.requestFocus();
            return;
        }

        // The type comes from the spinner position, which onItemSelected keeps in step with
        // salaryType.
        int type = CalcTypeUtil.values(2)[typeSpinner.getSelectedItemPosition()];
        int dependentFamilyNo = dependentFamilyNoEditText.getIntValue(0);
        // A zero or empty dependent count becomes 1, so 0 turns into 1. Children and the
        // non-taxable amount pass through with 0 as their fallback.
        dependentFamilyNo = dependentFamilyNo > 0 ? dependentFamilyNo : 1;
        int under20ChildrenNo = under20ChildrenNoEditText.getIntValue(0);
        double nonTaxableAmount = nonTaxableAmountEditText.getDouble(0);

        // The row records the raw field text, not the parsed numbers, and id -1 marks it as not
        // yet stored.
        salaryHistoryRow = new SalaryHistoryTable.SalaryHistoryRow();
        salaryHistoryRow.id = -1;
        salaryHistoryRow.type = type;
        salaryHistoryRow.salaryAmount = salaryAmountEditText.inputText;
        salaryHistoryRow.dependentFamilyNo = dependentFamilyNoEditText.inputText;
        salaryHistoryRow.under20ChildrenNo = under20ChildrenNoEditText.inputText;
        salaryHistoryRow.nonTaxableAmount = nonTaxableAmountEditText.inputText;

        resultMap = AppFormatUtil.calculateSalary(type,
                salaryAmount,
                dependentFamilyNo,
                under20ChildrenNo,
                nonTaxableAmount
        );

        // Old rows are cleared first, otherwise each run would append another full set.
        resultValuesLayout.removeAllViews();

        addResultItem(0, getString(R.string.salary_type_annual), null, null, (Double) resultMap.get("incomeY"));
        addResultItem(0, getString(R.string.salary_type_monthly), null, null,
                AppFormatUtil.toMonthly((Double) resultMap.get("incomeM"), 0));

        addResultDivider();

        // The rate strings only label rows and fill description text, while every amount comes
        // from resultMap. Changing a rate here changes no figure; for example, %.3f of 3.545 gives
        // "3.545%".
        String rateStr = String.format("%.1f%%", 4.5);
        addResultItem(0, getString(R.string.salary_national_pension), rateStr,
                getString(R.string.salary_national_pension_desc, rateStr, rateStr),
                (Double) resultMap.get("nationalPensionM"));

        rateStr = String.format("%.3f%%", 3.545);
        addResultItem(0, getString(R.string.salary_health_insurance), rateStr,
                getString(R.string.salary_health_insurance_desc, rateStr, rateStr),
                (Double) resultMap.get("healthInsuranceM"));

        rateStr = String.format("%.2f%%", 12.95);
        // Depth 1 nests this row under the health insurance row above it.
        addResultItem(1, getString(R.string.salary_long_care_insurance), rateStr,
                getString(R.string.salary_long_care_insurance_desc, rateStr),
                (Double) resultMap.get("longCareInsuranceM"));

        rateStr = String.format("%.1f%%", 0.9);
        addResultItem(0, getString(R.string.salary_employment_insurance), rateStr,
                getString(R.string.salary_employment_insurance_desc, rateStr),
                (Double) resultMap.get("employmentInsuranceM"));

        addResultItem(0, getString(R.string.salary_earned_income_tax),
                getString(R.string.salary_simplified_tax_amount),
                getString(R.string.salary_earned_income_tax_desc),
                (Double) resultMap.get("settledTaxAmountM"));
        addResultItem(1, getString(R.string.salary_local_income_tax), "10%",
                getString(R.string.salary_local_income_tax_desc),
                (Double) resultMap.get("localIncomeTaxM"));

        addResultDivider();

        addResultItem(0, getString(R.string.salary_deduction_sum), null,
                getString(R.string.salary_deduction_sum_desc),
                (Double) resultMap.get("deductionSum"));

        addResultDivider();

        addResultItem(0, getString(R.string.salary_exp_annual_income), null,
                getString(R.string.salary_exp_annual_income_desc),
                (Double) resultMap.get("netIncomeY"));
        addResultItem(1, getString(R.string.salary_exp_monthly_income), null,
                getString(R.string.salary_exp_monthly_income_desc),
                AppFormatUtil.toMonthly((Double) resultMap.get("netIncomeM"), 0));

        // With animate, the keypad slides out and AnimationEndListener handles the rest; otherwise
        // the keypad, back arrow and result layout switch at once.
        if (animate) {
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_out);
            animation.setAnimationListener(new AnimationEndListener(this, 0));
            keypadView.startAnimation(animation);
        } else {
            keypadView.setVisibility(View.GONE);
            keypadBackImageView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
        }
        // Stored as true so that the next onViewCreated reopens the results.
        AppFormatUtil.setLastSalaryKeypadState(appContext, true);

        if (isSave) {
            // store the result as a new history row
            SalaryHistoryTable historyDb = SalaryHistoryTable.getInstance(appContext);
            Context context = appContext;
            SalaryHistoryTable.SalaryHistoryRow row = salaryHistoryRow;
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            // Always true here, because salaryHistoryRow was created above with id -1. The new id
            // is one past the table's last id.
            if (row.id == -1) {
                row.id = historyDb.getLastId(context) + 1;
                row.date = new DateTime().toString();
            }
            long insertedId;
            // Open, insert and close run under the DatabaseManager's lock. Another thread
            // holding the same lock cannot close the database in between.
            synchronized (dbHelper) {
                insertedId = DatabaseManager.getDatabase().insert("SalaryHistory", null, SalaryHistoryTable.toContentValues(row));
                DatabaseManager.closeDatabase();
            }
            // SQLiteDatabase.insert returns -1 on failure, so only a stored row is put at the
            // front of the in-memory list.
            if (insertedId != -1L) {
                historyDb.rows.add(0, row);
            }

            // The confirmation toast is skipped when the user setting hides it.
            if (!AppFormatUtil.isSaveToastHidden(appContext)) {
                Toast.makeText(this.context, R.string.unitprice_confirm_store_msg, Toast.LENGTH_SHORT).show();
            }
            // The drawer's history list is refreshed so that the new row appears.
            if (historyFragment != null) historyFragment.refresh();
        }
    }

    /**
     * Reverses calcSalary's switch. INVISIBLE keeps the back arrow's space while the keypad slides
     * in and the results fade from full to zero opacity over 300 ms; the final state of each view
     * is left to AnimationEndListener.
     */
    public final void showKeypad() {
        keypadBackImageView.setVisibility(View.INVISIBLE);
        keypadView.setVisibility(View.VISIBLE);

        Animation keypadAnim = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_in);
        keypadAnim.setAnimationListener(new AnimationEndListener(this, 1));
        keypadView.startAnimation(keypadAnim);

        Animation resultAnim = new AlphaAnimation(1, 0);
        resultAnim.setDuration(300);
        resultAnim.setAnimationListener(new AnimationEndListener(this, 2));
        resultLayout.startAnimation(resultAnim);

        // Stored as false so that the keypad, not the results, is shown next time.
        AppFormatUtil.setLastSalaryKeypadState(appContext, false);
    }

    @Override
    public final void onKeypadTint() {
        // Re-applies the keypad's background tint, and does nothing until the keypad view has been
        // found.
        if (keypadView != null)
            keypadView.applyBackgroundTint();
    }

    @Override
    public final void onKeypadClose() {
    }

    /**
     * Each call queues a new DelayedFocusRunnable on the handler, so several calls in a row queue
     * several runnables.
     */
    public final void scheduleRefresh() {
        handler.post(new DelayedFocusRunnable(this, 6));
    }
}
