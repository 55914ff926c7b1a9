/*
 * Runs a time-span calculator screen. The user types amounts tagged with the units Y, W, D, h, m
 * and s, joined by + - * /. The result is shown in seconds and in larger units, plus three dates
 * around a stored base date. calculate rewrites the formula into plain arithmetic on seconds and
 * evaluates it with ExpressionEvaluator. It then either previews the formatted answer (withAns
 * false), or saves a history row and swaps the keypad for the results panel (withAns true).
 * onViewCreated binds the views and installs a TimeHistoryFragment in the right drawer, which
 * saveHistory and onResume later refresh.
 */
package app.calc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.core.arity.SyntaxException;
import com.bellatia.calc.currency.db.TimeHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.CalcEditText;
import com.bellatia.calc.currency.ui.control.TimeCalcEditText;
import com.bellatia.calc.currency.ui.view.KeypadTimeView;
import com.bellatia.calc.currency.ui.view.SetBaseDateView;
import com.bellatia.libjee.utils.PApplication;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.EmptyStackException;

import app.ads.CalcConstants;
import base.BaseFragment;
import com.bellatia.calc.currency.db.DatabaseManager;
import engine.ExpressionEvaluator;
import common.CalendarDate;
import platform.ScreenUtils;
import settings.AppFormatUtil;
import dialog.DialogUtils;

public class TimeFragment extends BaseFragment implements View.OnClickListener {

    public TimeCalcEditText formulaEdit;  // 수식 에딧 텍스트

    public TimeCalcEditText resultEdit;

    public ExpressionEvaluator calcEngine;

    public KeypadTimeView keypadView;
    public ViewGroup calcAreaLayout;
    public ViewGroup keypadLayout;
    public ViewGroup resultLayout;
    public ViewGroup resultContentLayout;
    /**
     * Largest, smallest and step sizes for the formula text, read from dimensions in onViewCreated
     * and passed to formulaEdit.setTextSize.
     */
    public float formulaMaxTextSize;
    public float formulaMinTextSize;
    public float formulaStepTextSize;

    /**
     * Message code that onViewCreated posts to handler with a 10 ms delay, once all the views are
     * bound.
     */
    public final int updateMessage = 100;
    public final FormulaCursorHandler handler = new FormulaCursorHandler(this, 5);

    /**
     * calcListener serves the keypad; the formula field and the base-date dialog each get their
     * own TimeInputListener instance.
     */
    public final TimeInputListener calcListener = new TimeInputListener(this);

    @Override
    public final void refresh() {
        // keypadView is null until onViewCreated binds it, so earlier refreshes are skipped.
        if (keypadView != null) {
            keypadView.refresh();
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.keypad_back_imageview:
                // The back arrow makes the keypad visible and slides it in, while the results
                // panel fades from opaque to transparent over 300 ms; this reverses showResults,
                // and the stored keypad flag goes back to false.
                keypadView.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_in);
                ani.setAnimationListener(new KeypadAnimationListener(this, 1));
                keypadView.startAnimation(ani);

                Animation alphaAnim = new AlphaAnimation(1, 0);
                alphaAnim.setDuration(300);
                alphaAnim.setAnimationListener(new KeypadAnimationListener(this, 2));
                resultLayout.startAnimation(alphaAnim);

                AppFormatUtil.setLastTimeKeypadState(appContext, false);
                break;
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_time, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        appContext = getHostActivity().getApplicationContext();
        // Without this call onCreateOptionsMenu is not invoked, and menu_time with its base-date
        // item would not appear.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_time, container, false);
    }

    @Override
    public final void onViewCreated(View inflatedView, final Bundle savedInstanceState) {

        // The casts here and below require the host to be an AppCompatActivity and a MainActivity.
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_time);
            getActivity().invalidateOptionsMenu();
        }

        ((MainActivity) getHostActivity()).panelSlideListener = null;
        // Kept in historyFragment so that saveHistory and onResume can refresh it.
        TimeHistoryFragment childFragment = new TimeHistoryFragment();
        historyFragment = childFragment;
        ((MainActivity) getHostActivity()).showRightDrawerFragment(childFragment);

        // When formulas are not kept, the stored last_time_formula string is emptied; both edit
        // fields are also cleared near the end of this method.
        if (!AppFormatUtil.isSaveFormula(appContext)) {
            Context context = appContext;
            if (context != null) {
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(context).edit();
                editor.putString("last_time_formula", "");
                editor.apply();
            }
        }

        // A new evaluator is made on each view creation, and calculate uses it for every
        // evaluation.
        calcEngine = new ExpressionEvaluator();

        Resources res = activity.getResources();

        formulaMaxTextSize = res.getDimension(R.dimen.exprMaxTextSize);
        formulaMinTextSize = res.getDimension(R.dimen.exprMinTextSize);
        formulaStepTextSize = res.getDimension(R.dimen.exprStepTextSize);

        // 키패드
        keypadLayout = (ViewGroup) inflatedView.findViewById(R.id.keypad_layout);
        keypadView = (KeypadTimeView) inflatedView.findViewById(R.id.keypad_view);
        keypadView.setOnKeypadListener(calcListener);
        calcAreaLayout = (ViewGroup) inflatedView.findViewById(R.id.calc_area_layout);
        calcAreaLayout.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));

        resultLayout = (ViewGroup) inflatedView.findViewById(R.id.result_layout);
        resultContentLayout = (ViewGroup) inflatedView.findViewById(R.id.result_content_layout);

        View backImageView = inflatedView.findViewById(R.id.keypad_back_imageview);
        backImageView.setOnClickListener(this);

        formulaEdit = (TimeCalcEditText) inflatedView.findViewById(R.id.calc_formula_edittext);
        formulaEdit.setTextSize(formulaMaxTextSize, formulaMinTextSize, formulaStepTextSize);
        AppFormatUtil.getLastTimeFormula(appContext);
        formulaEdit.setOnNumberChangedListener(new TimeInputListener(this));
        formulaEdit.setOnCalcEditTextListener(new TimeInputListener(this));
        formulaEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        formulaEdit.setOnFocusChangeListener(new FormulaFocusListener(this, 1));
        formulaEdit.requestFocus();

        resultEdit = (TimeCalcEditText) inflatedView.findViewById(R.id.calc_result_textview);
        float resultMaxTextSize = res.getDimension(R.dimen.resultMaxTextSize);
        float resultMinTextSize = res.getDimension(R.dimen.resultMinTextSize);
        float resultStepTextSize = res.getDimension(R.dimen.resultStepTextSize);
        resultEdit.setTextSize(resultMaxTextSize, resultMinTextSize, resultStepTextSize);

        // Portrait screens below the height-to-width ratio of 1.7 give the calc area and keypad 30/70
        // weights.
        if (ScreenUtils.isPortrait(getContext())
                && ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth() < 1.7) {
            LinearLayout.LayoutParams layoutParams;

            layoutParams = (LinearLayout.LayoutParams) calcAreaLayout.getLayoutParams();
            layoutParams.weight = 30;
            calcAreaLayout.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) keypadLayout.getLayoutParams();
            layoutParams.weight = 70;
            keypadLayout.setLayoutParams(layoutParams);
        }

        // Posted only after every view above is bound; handler receives code 100 about 10 ms
        // later.
        handler.sendEmptyMessageDelayed(updateMessage, 10);

        if (!AppFormatUtil.isSaveFormula(appContext)) {
            formulaEdit.setText("");
            resultEdit.setText("");
        }

        super.onViewCreated(inflatedView, savedInstanceState);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the base-date item gets special handling; every item still goes on to the
        // superclass.
        if (item.getItemId() == R.id.menu_set_base_date) {

            showSetBaseDateDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Restores the saved formula, turning '.' into the locale decimal separator that calculate
        // converts back. calculate(false) only previews the result, with no history row and no
        // toasts. historyFragment was set in onViewCreated, which the framework runs before
        // onResume.
        String saveFormula = AppFormatUtil.getLastTimeFormula(appContext);
        saveFormula = saveFormula.replace('.', CalcConstants.DECIMAL_SEPARATOR);
        formulaEdit.setText(saveFormula);
        calculate(false);
        historyFragment.refresh();
        super.onResume();
    }

    public final void saveHistory(String formula, String result) {
        PApplication app = PApplication.sInstance;
        TimeHistoryTable historyDb = TimeHistoryTable.getInstance(app);
        TimeHistoryTable.TimeHistoryRow row = new TimeHistoryTable.TimeHistoryRow();
        // The id starts at -1, so the branch below gives the row one more than the table's last id
        // and stamps the current date; a last id of 41 gives 42.
        row.id = -1;
        row.formula = formula;
        row.result = result;
        DatabaseManager dbHelper = DatabaseManager.getInstance(app);
        if (row.id == -1) {
            row.id = historyDb.getLastId(app) + 1;
            row.date = new CalendarDate().toString();
        }
        long insert;
        // The insert and close run while holding the lock of the shared DatabaseManager instance,
        // so other code synchronized on it cannot interleave.
        synchronized (dbHelper) {
            insert = DatabaseManager.getDatabase().insert("TimeHistory", null, TimeHistoryTable.toContentValues(row));
            DatabaseManager.closeDatabase();
        }
        // Only an insert result other than -1 puts the row at index 0 of the cached rows, so the
        // list keeps newest first.
        if (insert != -1L) {
            historyDb.rows.add(0, row);
        }
        if (historyFragment != null) {
            // The refresh lets the history list show the new row.
            historyFragment.refresh();
        }
    }

    public final void addResultView(String text, boolean isDateRow) {
        final LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each result line is a fresh layout_time_result_item; its click listener receives the
        // line text and whether it is a date row.
        View viewToAdd = inflater.inflate(R.layout.layout_time_result_item, null);

        TextView textView = (TextView) viewToAdd.findViewById(R.id.textview1);
        textView.setText(text);

        viewToAdd.setOnClickListener(new ResultClickListener(this, isDateRow, text));

        resultContentLayout.addView(viewToAdd);
    }

    /**
     * 수식을 계산한다.
     */
    public final BigDecimal calculate(final boolean withAns) {
        // Undoes display formatting: grouping separators are removed, the locale decimal separator
        // becomes '.', and the display minus, times and divide signs become - * /. The resulting
        // exp is what is evaluated and stored in history.
        String exp = formulaEdit.getText().toString();
        exp = exp.replace(String.valueOf(CalcConstants.GROUPING_SEPARATOR), "");
        exp = exp.replace(String.valueOf(CalcConstants.DECIMAL_SEPARATOR), ".");
        exp = exp.replace(CalcEditText.MINUS, '-');
        exp = exp.replace(CalcEditText.TIMES, '*');
        exp = exp.replace(CalcEditText.DIVIDE, '/');

        DialogUtils.logDebug("calc, expr 1: " + exp, TimeFragment.class.getSimpleName());

        String expr;
        String calcExp = exp;
        // A trailing operator is dropped for evaluation only, so a half-typed "2h+" still
        // evaluates as 2h; exp keeps it for the history comparison and the saved row.
        if (exp.endsWith("+") || exp.endsWith("-") || exp.endsWith("*") || exp.endsWith("/")) {
            calcExp = exp.substring(0, exp.length() - 1);
        }
        // An empty formula gives an empty expression, which is still handed to the evaluator.
        int exp_len = calcExp.length();
        if (exp_len == 0) {
            expr = "";
        } else {
            // Each unit letter turns the digits since prev_j into seconds, and each operator
            // closes one group and opens the next. For "1h30m+20s": 1h gives "(3600" plus "+"
            // because a digit follows, and 30m adds "1800". Then '+' adds ")+(", 20s adds "20" and
            // the end adds ")". That gives "(3600+1800)+(20)", which is 5420 seconds.
            expr = "(";

            long num;
            char exp_c;
            int prev_j = 0;
            for (int i = 0; i < exp_len; i++) {
                exp_c = calcExp.charAt(i);
                if (exp_c == 'Y' || exp_c == 'W' || exp_c == 'D'
                        || exp_c == 'h' || exp_c == 'm' || exp_c == 's') {
                    String sub = calcExp.substring(prev_j, i);
                    int parsed;
                    try {
                        // A digit run that does not parse as an int counts as 0; this includes an
                        // empty run such as a bare "D", and a value above 2147483647.
                        parsed = Integer.parseInt(sub);
                    } catch (Exception e) {
                        parsed = 0;
                    }
                    // num is a long, so the products are long arithmetic; even the largest int
                    // times 31536000 fits. A year counts as 365 days and a week as 7 days.
                    num = parsed;
                    if (exp_c == 'Y') {
                        expr += String.valueOf(num * 3600 * 24 * 365);
                    } else if (exp_c == 'W') {
                        expr += String.valueOf(num * 3600 * 24 * 7);
                    } else if (exp_c == 'D') {
                        expr += String.valueOf(num * 3600 * 24);
                    } else if (exp_c == 'h') {
                        expr += String.valueOf(num * 3600);
                    } else if (exp_c == 'm') {
                        expr += String.valueOf(num * 60);
                    } else if (exp_c == 's') {
                        expr += String.valueOf(num);
                    }

                    // A digit right after a unit starts another amount in the same group, so "+"
                    // joins them; an operator or the end of the text needs no joiner.
                    if (exp_len > i + 1) {
                        char next_c = calcExp.charAt(i + 1);
                        if (next_c >= '0' && next_c <= '9') {
                            expr += "+";
                        }
                    }

                    prev_j = i + 1;
                }

                if (exp_c == '+' || exp_c == '-' || exp_c == '*' || exp_c == '/') {
                    expr += calcExp.substring(prev_j, i);  // digits without a unit count as seconds
                    // A group with nothing before its operator gets a 0, so the leading '-' of
                    // "-5s" yields "(0)-(5)".
                    char prev_c = expr.charAt(expr.length() - 1);
                    if (prev_c == '(') {
                        expr += "0";
                    }
                    expr += ")";

                    expr += String.valueOf(exp_c);
                    expr += "(";
                    prev_j = i + 1;
                }
            }

            // Digits after the last unit or operator are appended as bare seconds, so "90" becomes
            // "(90)".
            if (exp_len > prev_j) {
                expr += calcExp.substring(prev_j, exp_len);
            }
            expr += ")";
        }

        DialogUtils.logDebug("calc, expr 2: " + expr, TimeFragment.class.getSimpleName());
        DialogUtils.logDebug("calc, exp[display]: " + exp, TimeFragment.class.getSimpleName());

        // res stays 0 if evaluate throws, so the catch paths return a BigDecimal of 0, while NaN
        // and infinite results return null and blank resultEdit.
        double res = 0;
        String ansStr = "";
        try {
            DialogUtils.logDebug("calc, exp[calc]: " + expr, TimeFragment.class.getSimpleName());
            res = calcEngine.evaluate(expr);
            DialogUtils.logDebug("calc, res[double]: " + res + ", [long]: " + (long) res,
                    TimeFragment.class.getSimpleName());

            if (Double.isNaN(res)) {
                if (withAns) {
                    String text = getString(R.string.error_invalid_op) + " (NaN)";
                    showToast(text);
                }
                resultEdit.setText("");
                return null;
            } else if (Double.isInfinite(res)) {
                if (withAns) {
                    String text = getString(R.string.error_invalid_op) +
                            " (" + ((res == Double.POSITIVE_INFINITY) ? getString(R.string.error_positive_infinity) :
                            getString(R.string.error_negative_infinity)) + ")";
                    showToast(text);
                }
                resultEdit.setText("");
                return null;
            }

            // ansStr is the answer formatted with option 'Y'; it is shown in preview mode and
            // compared with exp before saving.
            ansStr = AppFormatUtil.formatValue(getActivity(), res, 'Y');
            DialogUtils.logDebug("calc, ansStr: " + ansStr,
                    TimeFragment.class.getSimpleName());

            if (withAns) {
                // Nothing is saved when the formula already equals the formatted answer. The
                // stored result is whole seconds: the long cast drops the fraction.
                if (!exp.equals(ansStr)) {
                    saveHistory(exp, String.valueOf((long) res));
                }
                showResults(res);
            }
        } catch (EmptyStackException | SyntaxException e) {
            // Every catch logs in both modes, but toasts and crash reports happen only when
            // withAns is true, so live previews fail silently.
            DialogUtils.logError("calc, " + e, TimeFragment.class.getSimpleName());
            if (withAns) {
                showErrorToast(R.string.error_wrong_format);
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(e);
            }
        } catch (NumberFormatException e) {
            DialogUtils.logError("calc, " + e, TimeFragment.class.getSimpleName());
            if (withAns) {
                String message = String.valueOf(e.getMessage());
                // Only a message with exactly one ':' is inspected, and the text after it is
                // checked for NaN first, then Infinity.
                String[] split = message.split(":");
                if (split.length == 2) {
                    if (split[1].contains("NaN")) {
                        String text = getString(R.string.error_invalid_op) + " (NaN)";
                        showToast(text);
                    } else if (split[1].contains("Infinity")) {
                        String text = getString(R.string.error_invalid_op) + " (" +
                                getString(R.string.error_positive_infinity) + ")";
                        showToast(text);
                    }
                }
            }
        } catch (ArithmeticException e) {
            DialogUtils.logError("calc, " + e, TimeFragment.class.getSimpleName());
            if (withAns) {
                String message = String.valueOf(e.getMessage());
                // The message is checked in order: NaN, +Infinity, -Infinity, a mention of zero,
                // and otherwise a generic error toast.
                if (message.contains("NaN")) {
                    String text = getString(R.string.error_invalid_op) + " (NaN)";
                    showToast(text);
                } else if (message.contains("+Infinity")) {
                    String text = getString(R.string.error_invalid_op) + " (" +
                            getString(R.string.error_positive_infinity) + ")";
                    showToast(text);
                } else if (message.contains("-Infinity")) {
                    String text = getString(R.string.error_invalid_op) + " (" +
                            getString(R.string.error_negative_infinity) + ")";
                    showToast(text);
                } else if (message.contains("zero")) {
                    showErrorToast(R.string.error_invalid_op);
                } else {
                    showErrorToast(R.string.error_unknown);
                }
            }
        } catch (RuntimeException e) {
            // This catch is last because NumberFormatException, ArithmeticException and
            // EmptyStackException all extend RuntimeException, and Java rejects a subclass catch
            // placed after its superclass; here only messages naming an operator or function get a
            // toast.
            DialogUtils.logError("calc, " + e, TimeFragment.class.getSimpleName());

            if (withAns) {
                final String message = String.valueOf(e.getMessage());
                if (message.contains("operator") || message.contains("function")) {
                    showErrorToast(R.string.error_wrong_format);
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(e);
                }
            }
            e.printStackTrace();
        }

        // In preview mode resultEdit shows ansStr, which is empty when evaluate threw; with
        // withAns true the results panel is used instead.
        if (!withAns) {
            resultEdit.setText(ansStr);
        }

        return BigDecimal.valueOf(res);
    }

    // 기초일 설정 다이얼로그
    public final void showSetBaseDateDialog() {

        final SetBaseDateView view = new SetBaseDateView(activity);
        // Confirming the dialog goes to a new TimeInputListener on this fragment, together with
        // the SetBaseDateView.
        DialogUtils.showCustomViewDialog(activity, getString(R.string.time_change_base_date), view,
                getString(android.R.string.ok), getString(android.R.string.cancel), new TimeInputListener(this));
    }

    public final void showErrorToast(int resId) {
        Toast.makeText(getActivity().getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    public final void showToast(String message) {
        // A null or empty message shows no toast.
        if (message == null || message.length() == 0)
            return;
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public final void showResults(double time) {
        // Only a visible keypad slides out and sets the stored flag to true; the result lines are
        // rebuilt either way.
        if (keypadView.getVisibility() == View.VISIBLE) {
            Animation ani = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_out);
            ani.setAnimationListener(new KeypadAnimationListener(this, 0));
            keypadView.startAnimation(ani);
            AppFormatUtil.setLastTimeKeypadState(appContext, true);
        }

        String str;
        resultContentLayout.removeAllViewsInLayout();

        str = AppFormatUtil.formatValue(getActivity(), time, 's');
        addResultView(str, false);

        // Each larger unit line appears only once time exceeds one of that unit, so 5420 seconds
        // gives s, m and h lines but no D line. The tests are strict, so exactly 60 seconds shows
        // only the seconds line.
        if (time > 60) {
            str = AppFormatUtil.formatValue(getActivity(), time, 'm');
            addResultView(str, false);
        }

        if (time > 3600) {
            str = AppFormatUtil.formatValue(getActivity(), time, 'h');
            addResultView(str, false);
        }

        if (time > 3600 * 24) {
            str = AppFormatUtil.formatValue(getActivity(), time, 'D');
            addResultView(str, false);
        }

        if (time > 3600 * 24 * 7) {
            str = AppFormatUtil.formatValue(getActivity(), time, 'W');
            addResultView(str, false);
        }

        if (time > 3600 * 24 * 365) {
            str = AppFormatUtil.formatValue(getActivity(), time, 'Y');
            addResultView(str, false);
        }

        String dateText;

        // Each of the three date lines starts from its own clone of the stored base calendar, so
        // one shift does not carry into the next: base plus time, the base itself, then base minus
        // time.
        Calendar baseCal = AppFormatUtil.getBaseDate(appContext);
        CalendarDate baseDate = new CalendarDate((Calendar) baseCal.clone());
        Calendar cal = baseDate.calendar;
        AppFormatUtil.addTime(cal, time);
        baseDate.calendar = cal;
        // The shifted calendar is stored back and refresh runs before getLabel and the formatters
        // read baseDate.
        baseDate.refresh();
        dateText = DateFormat.getDateInstance(DateFormat.MEDIUM, AppFormatUtil.getLocale(appContext))
                .format(baseDate.calendar.getTime());
        // Each date line is the medium date, the CalendarDate label in parentheses, then the short
        // time, all in the app's locale.
        dateText += " (" + CalendarDate.getLabel(baseDate) + ") ";
        dateText += DateFormat.getTimeInstance(DateFormat.SHORT, AppFormatUtil.getLocale(appContext))
                .format(baseDate.calendar.getTime());
        // Date rows pass isDateRow true to their click listener; unit rows pass false.
        addResultView("(+) " + dateText, true);

        baseDate = new CalendarDate((Calendar) baseCal.clone());
        dateText = DateFormat.getDateInstance(DateFormat.MEDIUM, AppFormatUtil.getLocale(appContext))
                .format(baseDate.calendar.getTime());
        dateText += " (" + CalendarDate.getLabel(baseDate) + ") ";
        dateText += DateFormat.getTimeInstance(DateFormat.SHORT, AppFormatUtil.getLocale(appContext))
                .format(baseDate.calendar.getTime());
        addResultView(dateText, true);

        baseDate = new CalendarDate((Calendar) baseCal.clone());
        cal = baseDate.calendar;
        // Passing the negated span moves this clone back by the same amount that the first line
        // moved forward.
        AppFormatUtil.addTime(cal, -time);
        baseDate.calendar = cal;
        baseDate.refresh();
        dateText = DateFormat.getDateInstance(DateFormat.MEDIUM, AppFormatUtil.getLocale(appContext))
                .format(baseDate.calendar.getTime());
        dateText += " (" + CalendarDate.getLabel(baseDate) + ") ";
        dateText += DateFormat.getTimeInstance(DateFormat.SHORT, AppFormatUtil.getLocale(appContext))
                .format(baseDate.calendar.getTime());
        addResultView("(–) " + dateText, true);
    }
}
