/*
 * Runs a calculator screen. onViewCreated wires a formula edit box, a result view, a Deg/Rad label
 * and a paged keypad, and routes every key page through the shared keypadListener. Each edit calls
 * evaluateExpression(false), which balances parentheses, rewrites the text into evaluator syntax
 * with convertToEvalSyntax, evaluates it with ExpressionEvaluator and shows a formatted preview.
 * evaluateExpression(true) instead writes the answer into the formula, stores a history row and
 * reports failures as toasts. Angle mode, decimal places, memory value and the saved formula come
 * from preferences through AppFormatUtil, and onResume restores the formula and evaluates it
 * again.
 */
package app.calc.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.core.arity.SyntaxException;
import com.bellatia.calc.currency.db.CalcHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.appwidget.CalcFullAppWidget;
import com.bellatia.calc.currency.ui.control.CalcEditText;
import com.bellatia.calc.currency.ui.control.MyTextView;
import com.bellatia.calc.currency.ui.view.Keypad0View;
import com.bellatia.calc.currency.ui.view.Keypad1View;
import com.bellatia.calc.currency.ui.view.Keypad2View;
import com.bellatia.calc.currency.ui.view.KeypadLandView;
import com.bellatia.calc.currency.ui.view.KeypadView;
import com.bellatia.libjee.utils.PApplication;

import adapter.KeypadPagerAdapter;
import base.BaseFragment;
import strings.StringUtils;
import app.ads.CalcConstants;
import platform.ScreenUtils;
import dialog.DialogUtils;
import engine.ExpressionEvaluator;
import prefs.PrefUtils;
import settings.AppFormatUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.EmptyStackException;
import java.util.Locale;
import java.util.Vector;

/**
 * Fragment that owns the calculator views and the evaluation pipeline. It also listens for clicks
 * on the Deg/Rad label and for touches on the drag hint overlay.
 */
public class CalculatorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private static final String LOG_TAG = "CalculatorFragment";

    public KeypadView keypadView;
    public Keypad1View keypad1View;
    public Keypad2View keypad2View;

    /**
     * Text size limits for the formula box, read from dimension resources and passed to
     * CalcEditText.setTextSize in onViewCreated.
     */
    public float maxTextSize;
    public float minTextSize;
    public float stepTextSize;

    public ViewGroup calcAreaLayout;
    public ViewGroup keypadLayout;
    public ViewPager keypadPager;
    public CalcEditText formulaEdit;
    public MyTextView resultText;
    public TextView degRadText;
    public ViewGroup dragHintLayout;
    public ImageView dragHintImage;

    /**
     * Created in onViewCreated, so evaluateExpression must not run before the view exists.
     */
    public ExpressionEvaluator calcEngine;

    /**
     * Message code that onViewCreated sends to the handler 10 ms after layout setup.
     */
    public final int updateMessage = 100;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets appContext before onViewCreated and the preference helpers read it.
        appContext = getHostActivity().getApplicationContext();
        // Without this call onCreateOptionsMenu is never invoked and the decimals menu item does
        // not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_calculator, container, false);
    }

    @Override
    public final void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_calculator);
            getActivity().invalidateOptionsMenu();
        }

        ((MainActivity)getHostActivity()).panelSlideListener = null;
        ((MainActivity)getHostActivity()).showRightDrawerFragment(historyFragment = new CalcHistoryFragment());

        // When formula saving is off, the stored formula is emptied, so onResume restores an empty
        // expression instead of the last one.
        if (AppFormatUtil.isSaveFormula(appContext) == false) {
            AppFormatUtil.setSavedFormula(appContext, "");
        }
        calcEngine = new ExpressionEvaluator();

        // Reads the resource dimensions through the activity field, not through the local activity
        // declared further down in this method.
        Resources res = activity.getResources();
        maxTextSize = res.getDimension(R.dimen.exprMaxTextSize);
        minTextSize = res.getDimension(R.dimen.exprMinTextSize);
        stepTextSize = res.getDimension(R.dimen.exprStepTextSize);

        calcAreaLayout = rootView.findViewById(R.id.calc_area_layout);
        // The layout change listener is created with mode 0.
        calcAreaLayout.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));

        refreshMemoryTitle();

        formulaEdit = rootView.findViewById(R.id.calc_formula_edittext);
        formulaEdit.setTextSize(maxTextSize, minTextSize, stepTextSize);
        // The number-change and edit-text callbacks each get their own KeypadEventListener
        // instance bound to this fragment.
        formulaEdit.setOnNumberChangedListener(new KeypadEventListener(this));
        formulaEdit.setOnCalcEditTextListener(new KeypadEventListener(this));
        // The raw input type is text and the field is selectable, so the user can place the cursor
        // while keys insert at that position.
        formulaEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        formulaEdit.setTextIsSelectable(true);
        formulaEdit.setOnFocusChangeListener(new FormulaFocusListener(CalculatorFragment.this, 0));
        // Focus is needed so that getCharBeforeCursor and getSelectionStart in insertFormulaText
        // refer to a real cursor.
        formulaEdit.requestFocus();
        formulaEdit.setOnClickListener(new FormulaClickListener(CalculatorFragment.this));

        resultText = rootView.findViewById(R.id.calc_result_textview);

        degRadText = rootView.findViewById(R.id.calc_degrad_textview);
        degRadText.setText(AppFormatUtil.getAngleMode(appContext));
        degRadText.setOnClickListener(this);

        dragHintLayout = rootView.findViewById(R.id.drag_drop_hint_layout);
        dragHintImage = rootView.findViewById(R.id.drag_drop_hint_imageview);

        if (dragHintLayout != null) {
            dragHintLayout.setOnTouchListener(this);
        }
        // The drag hint is used only in portrait, where there are several keypad pages. It
        // animates until the flag is_calc_keypad_page_xp has been written by onTouch, and after
        // that it is hidden.
        if (ScreenUtils.isPortrait(getContext())) {
            boolean isKeypadPageXp = (appContext != null
                    && PrefUtils.getBoolean(appContext, 0, "is_calc_keypad_page_xp", false));
            if (!isKeypadPageXp) {
                startHintAnimation();
            } else {
                if (dragHintLayout != null) {
                    dragHintLayout.setVisibility(View.GONE);
                }
            }
        }

        keypadLayout = rootView.findViewById(R.id.keypad_layout);
        keypadPager = rootView.findViewById(R.id.keypad_viewpager);
        // A limit of 2 keeps all three portrait pages alive at once, so their Deg/Rad state and
        // listeners persist while the user swipes.
        keypadPager.setOffscreenPageLimit(2);
        Activity activity = getHostActivity();
        Vector<View> pages = new Vector<View>();
        // Portrait builds three pages (main, keypad1View, keypad2View). Landscape builds only a
        // KeypadLandView, so keypad1View and keypad2View stay null there.
        if (ScreenUtils.isPortrait(getContext())) {
            keypadView = new Keypad0View(activity);
        } else {
            keypadView = new KeypadLandView(activity);
        }
        keypadView.setOnKeypadListener(keypadListener);
        pages.add(keypadView);
        if (ScreenUtils.isPortrait(getContext())) {
            keypad1View = new Keypad1View(activity);
            keypad1View.setOnKeypadListener(keypadListener);
            pages.add(keypad1View);

            keypad2View = new Keypad2View(activity);
            keypad2View.setOnKeypadListener(keypadListener);
            pages.add(keypad2View);
        }
        KeypadPagerAdapter adapter = new KeypadPagerAdapter();
        adapter.pages = pages;
        keypadPager.setAdapter(adapter);
        keypadPager.addOnPageChangeListener(new KeypadPageChangeListener(this, 0));

        // Adjust layout weights for screens with a low aspect ratio.
        if (ScreenUtils.isPortrait(getContext())) {
            // When the computed height-to-width ratio is below 1.7, the calculation area gets
            // weight 30 and the keypad gets weight 70 to give the keys more room.
            if (ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth() < 1.7) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) calcAreaLayout.getLayoutParams();
                param.weight = 30;
                calcAreaLayout.setLayoutParams(param);
                param = (LinearLayout.LayoutParams) keypadLayout.getLayoutParams();
                param.weight = 70;
                keypadLayout.setLayoutParams(param);
            }
        }

        // Posts updateMessage to FormulaCursorHandler after a short delay, so the handler runs
        // after the views above are attached.
        handler.sendEmptyMessageDelayed(updateMessage, 10L);

        // When formula saving is off, both views start empty.
        if (AppFormatUtil.isSaveFormula(appContext) == false) {
            formulaEdit.setText("");
            resultText.setText("");
        }
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calculator, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Offers 0 to 15 decimal places. Because each label equals its index, the current setting
        // works directly as the checked item, and KeypadEventListener receives the chosen index.
        if (item.getItemId() == R.id.menu_calc_num_of_decimals) {
            final CharSequence[] ds = new CharSequence[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
            DialogUtils.showSingleChoiceDialog(
                    getHostActivity(),
                    getString(R.string.num_of_decimals),
                    ds,
                    AppFormatUtil.getDecimalPlaces(appContext),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel),
                    new KeypadEventListener(this)
            );
        }
        // Always hands control on to the superclass, so the return value does not signal that the
        // item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Broadcasts an APPWIDGET_UPDATE to CalcFullAppWidget when the screen is left, so the
        // widget can refresh from the stored state.
        Intent intent = new Intent(activity, CalcFullAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] appWidgetIds = {0};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        appContext.sendBroadcast(intent);
    }

    @Override
    public final void onResume() {
        // setDegRad
        String degRad = AppFormatUtil.getAngleMode(appContext);
        // Portrait shows the angle mode on keypad2View. Landscape casts keypadView to
        // KeypadLandView, and if that throws it tries keypad2View and reports a second failure to
        // Crashlytics. The label is updated only when the matching keypad exists.
        if (ScreenUtils.isPortrait(getContext())) {
            if (keypad2View != null) {
                keypad2View.setDegRad(degRad);
                degRadText.setText(degRad);
            }
        } else {
            if (keypadView != null) {
                try {
                    ((KeypadLandView)keypadView).setDegRad(degRad);
                } catch (Exception e) {
                    try {
                        keypad2View.setDegRad(degRad);
                    } catch (Exception e2) {
                        FirebaseCrashlytics.getInstance().recordException(e2);
                    }
                }
                degRadText.setText(degRad);
            }
        }

        String savedFormula = AppFormatUtil.getSavedFormula(appContext);
        // The formula is stored with '.' as the decimal point and converted back to the display
        // separator before it is shown.
        formulaEdit.setText(savedFormula.replace('.', CalcConstants.DECIMAL_SEPARATOR));
        // A preview evaluation fills the result line for the restored formula.
        evaluateExpression(false);

        // historyFragment is assigned in onViewCreated, which runs before onResume.
        historyFragment.refresh();

        super.onResume();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // On the first touch of the hint overlay, it fades out over 500 ms with listener mode 1
        // and stops taking clicks. The flag it stores keeps onViewCreated from showing the hint
        // again.
        if (v.getId() == R.id.drag_drop_hint_layout && event.getAction() == MotionEvent.ACTION_DOWN) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500L);
            animation.setAnimationListener(new HintAnimationListener(this, 1));
            dragHintLayout.startAnimation(animation);
            dragHintLayout.setClickable(false);
            if (appContext != null) {
                StringUtils.putBoolean(appContext, 0, "is_calc_keypad_page_xp", true);
            }
        }
        // Returns false, so the touch is not consumed and still reaches other handlers.
        return false;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        // The label toggles the angle mode and then evaluates again, because convertToEvalSyntax
        // maps sin, cos and tan differently in Deg and Rad.
        case R.id.calc_degrad_textview:
            toggleDegRad();
            evaluateExpression(false);
            break;

        default:
            break;
        }
    }

    public final void refreshMemoryTitle() {
        // The title shows the memory value unless it equals BigDecimal.ZERO. Because
        // BigDecimal.equals also compares scale, only a zero with scale 0 selects the plain
        // calculator title.
        BigDecimal memValue = AppFormatUtil.getMemoryValue(appContext);
        String memValueStr = null;
        if (memValue.equals(BigDecimal.ZERO)) {
            memValueStr = null;
        } else {
            memValueStr = getString(R.string.memory_n, memValue.toString());
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(memValueStr != null ? memValueStr : getString(R.string.menu_calculator));
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Plays the hint once. An alpha pulse to 0.5 and back takes 400 ms; from 1000 ms the image
     * slides left for 1000 ms; at 3000 ms it fades out over 200 ms, and that fade carries
     * HintAnimationListener mode 0.
     */
    public final void startHintAnimation() {
        if (dragHintImage != null) {
            AnimationSet animationSet = new AnimationSet(true);
            Animation animation;
            animation = new AlphaAnimation(1.0f, 0.5f);
            animation.setDuration(200);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            animationSet.addAnimation(animation);

            // Offsets are fractions of the image's own width. The default slide goes from 0.3 to
            // -0.4, and large portrait screens slide from 0.1 to -0.9.
            float startX = 0.3f;
            float endX = -0.4f;
            if (ScreenUtils.isLargeScreen() && ScreenUtils.isPortrait(getContext())) {
                startX = 0.1f;
                endX = -0.9f;
            }
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startX,
                    Animation.RELATIVE_TO_SELF, endX, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setStartOffset(1000);
            animation.setDuration(1000);
            animationSet.addAnimation(animation);

            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(200L);
            animation.setStartOffset(3000L);
            animation.setAnimationListener(new HintAnimationListener(this, 0));
            animationSet.addAnimation(animation);

            dragHintImage.startAnimation(animationSet);
        }
    }

    /**
     * Any stored value other than "Deg" switches to "Deg", so an unexpected value becomes degrees.
     */
    public final void toggleDegRad() {
        String oldDegRad = AppFormatUtil.getAngleMode(appContext);
        String newDegRad;
        if (oldDegRad.equals("Deg")) {
            newDegRad = "Rad";
        } else {
            newDegRad = "Deg";
        }
        Context context = appContext;
        if (context != null) {
            // Writes deg_rad_switch, the same key that convertToEvalSyntax reads. apply updates
            // the in-memory preferences at once, so the next evaluation sees the new mode.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("deg_rad_switch", newDegRad);
            editor.apply();
        }

        // Mirrors the new mode on whichever keypad shows it, using the same portrait/landscape
        // split as onResume but without the fallback.
        if (ScreenUtils.isPortrait(getContext())) {
            if (keypad2View != null) {
                keypad2View.setDegRad(newDegRad);
            }
        } else {
            if (keypadView != null) {
                ((KeypadLandView)keypadView).setDegRad(newDegRad);
            }
        }
        degRadText.setText(newDegRad);
    }

    /**
     * One listener instance is shared by every keypad page.
     */
    public final KeypadEventListener keypadListener = new KeypadEventListener(this);

    /**
     * Handler that receives updateMessage from onViewCreated.
     */
    public final FormulaCursorHandler handler = new FormulaCursorHandler(this, 4);

    // Drops a trailing operator and closes any open parentheses.
    public static String balanceParentheses(String expr) {
        // Only one trailing ASCII operator is removed. For example, "5*(2+" becomes "5*(2" before
        // the parentheses are counted.
        if (expr.endsWith("+") || expr.endsWith("-") || expr.endsWith("*") || expr.endsWith("/")) {
            expr = expr.substring(0, expr.length() - 1);
        }
        // Each '(' adds one and each ')' subtracts one, and the remaining count is the number of
        // closers appended. For example, "(2+(3*4" counts 2 and becomes "(2+(3*4))". A negative
        // count appends nothing.
        int openCount = 0;
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (c == '(') {
                openCount++;
            } else if (c == ')') {
                openCount--;
            }
        }
        for (int i = 0; i < openCount; i++) {
            expr = StringUtils.concat(expr, ")");
        }
        return expr;
    }

    // Returns the last operator with the number following it, or null if there is none.
    public static String extractTrailingOperand(String expr) {
        // Scans backward, collecting digits and the decimal separator into number until the first
        // other character.
        int lastIndex = expr.length() - 1;
        String number = "";
        int i = lastIndex;
        while (i >= 0) {
            char c = expr.charAt(i);
            if (c >= '0' && c <= '9' || c == CalcConstants.DECIMAL_SEPARATOR) {
                number = c + number;
                i--;
                continue;
            }
            // An expression that does not end in a number, such as "12+" or an empty string, gives
            // null.
            if (i == lastIndex) {
                return null;
            }
            // For example, "12*35" gives "*35". A leading sign has nothing before it, so "-5"
            // gives "-5".
            if (c == '+' || c == '-' || c == '*' || c == '/' || c == '^') {
                // a sign after 'E' belongs to an exponent, not an operator
                if (c != '+' && c != '-' || --i < 0 || expr.charAt(i) != 'E') {
                    return c + number;
                }
                // In "2E+5" the '+' follows 'E', so the result is null and an exponent is never
                // repeated as an operation.
                return null;
            }
            // Any other character, such as a function name or a bracket, ends the scan with null.
            break;
        }
        return null;
    }

    /**
     * Returns true only for a non-empty string made of digits, the two app separators or '.'. Null
     * and "" both give false.
     */
    public static boolean isNumber(String str) {
        if (str == null) {
            return false;
        }
        int length = str.length();
        int i = 0;
        boolean result = false;
        while (i < length) {
            char c = str.charAt(i);
            if ((c < '0' || c > '9') && c != CalcConstants.DECIMAL_SEPARATOR && c != CalcConstants.GROUPING_SEPARATOR && c != '.') {
                return false;
            }
            i++;
            result = true;
        }
        return result;
    }

    public final void saveHistoryRow(String exp, String ans) {
        // Uses the application singleton, not the fragment context, to open the history table.
        PApplication appContext = PApplication.sInstance;
        CalcHistoryTable calcHistoryDb = CalcHistoryTable.getCalcHistoryTable(appContext);
        CalcHistoryTable.CalcHistoryRow calcHistory = new CalcHistoryTable.CalcHistoryRow();
        // The row is built with id -1, and the formula is stored as displayed while the result is
        // stored with '.'.
        calcHistory.id = -1;
        calcHistory.formula = exp;
        calcHistory.result = ans.replace(CalcConstants.DECIMAL_SEPARATOR, '.');    // convert the decimal separator to '.'.
        calcHistory.info = "";
        calcHistoryDb.insert(appContext, calcHistory);
        // Refreshes the drawer list so the new row appears at once.
        if (historyFragment != null) {
            historyFragment.refresh();
        }
    }

    /**
     * Evaluates the current formula. With isFinal false it only updates the preview line. With
     * isFinal true it replaces the formula with the answer, saves history and shows toasts for
     * errors. It returns null for NaN or infinite results, otherwise the double result as a
     * BigDecimal, which is 0 when evaluation did not happen or threw before assigning res.
     */
    public final BigDecimal evaluateExpression(boolean isFinal) {
        String expr = formulaEdit.getText().toString();
        DialogUtils.logDebug("calc, expr[before]: " + expr, LOG_TAG);
        // The plain text is only logged. The evaluated string comes from getExpression and then
        // goes through balanceParentheses.
        expr = balanceParentheses(formulaEdit.getExpression());
        DialogUtils.logDebug("calc, expr[after]: " + expr, LOG_TAG);

        double res = 0;
        String ansStr = "";

        // A preview of a bare number, such as "12" or "1.5E3", is skipped and ansStr stays "", so
        // the result line is cleared rather than echoing the input.
        if (isFinal == false && expr.matches(String.format("^[0-9E.%c]*$", CalcConstants.DECIMAL_SEPARATOR))) {
            // Only a number. Do nothing.
        } else {
            DialogUtils.logDebug("calc, exp[display]: " + expr, LOG_TAG);

            if (isFinal) {
                // This gives repeated equals. If "2+3" is evaluated, "+3" is saved. When the
                // result "5" is evaluated again, extractTrailingOperand returns null, the stored
                // preference value is read, and if it is "+3" the expression becomes "5+3" and
                // gives 8.
                String lastOpAndNum = extractTrailingOperand(expr);
                if (lastOpAndNum != null) {
                    AppFormatUtil.setLastOpAndNum(appContext, lastOpAndNum);
                } else {
                    Context context = appContext;
                    if (context == null) {
                        lastOpAndNum = "";
                    } else {
                        lastOpAndNum = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("last_op_and_num", "");
                    }
                    // Only a formula ending in a number repeats the last operator and operand.
                    if (lastOpAndNum != null && expr.matches(".*[0-9]")) {
                        expr += lastOpAndNum;
                    }
                }
                DialogUtils.logDebug("calc, lastOpAndNum: " + lastOpAndNum, LOG_TAG);
            }

            try {
                String calcExpr = convertToEvalSyntax(expr);
                DialogUtils.logDebug("calc, exp[calc]: " + calcExpr, LOG_TAG);

                res = calcEngine.evaluate(calcExpr);
                DialogUtils.logDebug("calc, res[double]: " + res, LOG_TAG);

                // NaN and infinity return null before formatting. Only the final evaluation shows
                // a toast, and the preview is cleared in both cases.
                if (Double.isNaN(res)) {
                    if (isFinal) {
                        String msg = String.format("%s (NaN)", getString(R.string.error_invalid_op));
                        showToast(msg);
                    }
                    resultText.setText("");
                    return null;
                } else if (Double.isInfinite(res)) {
                    if (isFinal) {
                        String target = getString(res == Double.POSITIVE_INFINITY ?
                                R.string.error_positive_infinity : R.string.error_negative_infinity);
                        String msg = String.format("%s (%s)", getString(R.string.error_invalid_op), target);
                        showToast(msg);
                    }
                    resultText.setText("");
                    return null;
                }

                // Arabic and Persian locales format with English symbols but with the app's own
                // separators, so the answer keeps ASCII digits that the formula box can evaluate
                // again.
                String lan = Locale.getDefault().getLanguage();
                boolean isRTL = (lan.equals("ar") || lan.equals("fa"));

                DecimalFormatSymbols symbols = new DecimalFormatSymbols(isRTL ? Locale.ENGLISH : AppFormatUtil.getLocale());
                if (isRTL) {
                    symbols.setDecimalSeparator(CalcConstants.DECIMAL_SEPARATOR);
                    symbols.setGroupingSeparator(CalcConstants.GROUPING_SEPARATOR);
                }

                // Allows up to 15 fraction digits with no grouping. The decimal-place preference
                // is applied afterwards.
                DecimalFormat formatter = new DecimalFormat("0.###############", symbols);
                ansStr = formatter.format(res);
                DialogUtils.logDebug("calc, ansStr: " + ansStr, LOG_TAG);

                DialogUtils.logDebug("calc, CalcConstants.DECIMAL_SEPARATOR: " + CalcConstants.DECIMAL_SEPARATOR, LOG_TAG);
                // limit the number of decimal places
                int decPos = ansStr.indexOf(CalcConstants.DECIMAL_SEPARATOR);
                DialogUtils.logDebug("calc, decPos: " + decPos, LOG_TAG);
                // Falls back to '.' and then ',' when the app separator is not found, so a locale
                // whose symbols differ from CalcConstants is still handled.
                if (decPos == -1) {
                    decPos = ansStr.indexOf('.');
                    DialogUtils.logDebug("calc, [.] decPos: " + decPos, LOG_TAG);
                    if (decPos == -1) {
                        decPos = ansStr.indexOf(',');
                        DialogUtils.logDebug("calc, [,] decPos: " + decPos, LOG_TAG);
                    }
                }
                // For example, 3.14159265 has 8 decimals. With a limit of 2, the value is rounded
                // and formatted again as 3.14. A result without a fraction skips this step.
                if (decPos > 0) {
                    int numOfDec = ansStr.length() - decPos - 1;
                    DialogUtils.logDebug("calc, numOfDec: " + numOfDec, LOG_TAG);
                    int limitNumOfDec = AppFormatUtil.getDecimalPlaces(appContext);
                    DialogUtils.logDebug("calc, limitNumOfDec: " + limitNumOfDec, LOG_TAG);
                    if (numOfDec > limitNumOfDec) {
                        ansStr = formatter.format(AppFormatUtil.round(res, limitNumOfDec));
                    }
                }

                // Long answers are rounded and printed through BigDecimal.toString, which may use
                // exponent notation such as "1.0E+20". convertToEvalSyntax later turns "E+" into
                // "E", so such text can be evaluated again.
                if (ansStr.length() >= 15) {
                    BigDecimal bigNum = BigDecimal.valueOf(AppFormatUtil.round(res, AppFormatUtil.getDecimalPlaces(appContext)));
                    ansStr = bigNum.toString().replace('.', CalcConstants.DECIMAL_SEPARATOR);
                    DialogUtils.logDebug("calc, ansStr(BigDecimal valueOf): " + ansStr, LOG_TAG);
                }

                // The final evaluation writes the answer into the formula and sets the
                // result-applied flag. A history row is written only when the answer text differs
                // from the evaluated expression, so evaluating "5" alone adds nothing.
                if (isFinal) {
                    resultText.setText("");
                    formulaEdit.setText(ansStr);
                    AppFormatUtil.setResultApplied(appContext, true);

                    if (expr.equals(ansStr) == false) {
                        saveHistoryRow(expr, ansStr);
                    }
                }
            } catch (NumberFormatException e) {
                DialogUtils.logError("calc, " + e, LOG_TAG);
                if (isFinal) {
                    String errStr = e.getMessage();
                    if (errStr != null) {
                        String[] token = errStr.split(":");
                        if (token.length == 2) {
                            if (token[1].contains("NaN")) {
                                String msg = String.format("%s (NaN)", getString(R.string.error_invalid_op));
                                showToast(msg);
                            } else if (token[1].contains("Infinity")) {
                                String msg = String.format("%s (%s)", getString(R.string.error_invalid_op), getString(R.string.error_positive_infinity));
                                showToast(msg);
                            }
                        }
                    }
                }
            } catch (ArithmeticException e) {
                DialogUtils.logError("calc, " + e, LOG_TAG);
                if (isFinal) {
                    String errStr = String.valueOf(e.getMessage());
                    if (errStr.contains("NaN")) {
                        String msg = String.format("%s (NaN)", getString(R.string.error_invalid_op));
                        showToast(msg);
                    } else if (errStr.contains("+Infinity")) {
                        String msg = String.format("%s (%s)", getString(R.string.error_invalid_op), getString(R.string.error_positive_infinity));
                        showToast(msg);
                    } else if (errStr.contains("-Infinity")) {
                        String msg = String.format("%s (%s)", getString(R.string.error_invalid_op), getString(R.string.error_negative_infinity));
                        showToast(msg);
                    } else if (errStr.contains("zero")) {
                        showToastResource(R.string.error_invalid_op);
                    } else {
                        showToastResource(R.string.error_unknown);
                    }
                }
            } catch (EmptyStackException | SyntaxException e) {
                // fail to calculation
                DialogUtils.logError("calc, " + e, LOG_TAG);
                if (isFinal) {
                    showToastResource(R.string.error_wrong_format);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } catch (RuntimeException e) {
                // Other runtime failures show a format error only when the message names an
                // operator or function, and in all cases they are logged and printed.
                DialogUtils.logError("calc, " + e, LOG_TAG);
                if (isFinal) {
                    String errStr = String.valueOf(e.getMessage());
                    if (errStr.contains("operator") || errStr.contains("function")) {
                        showToastResource(R.string.error_wrong_format);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                e.printStackTrace();
            }
        }

        // The preview always overwrites the result line, including with "" after a failure, so a
        // stale result never stays visible.
        if (isFinal == false) {
            resultText.setTextWithFormulaFormat(ansStr);
        }

        return BigDecimal.valueOf(res);
    }

    // Convert expression string to evaluate format.
    public final String convertToEvalSyntax(String expr) {
        // Convert exp[display] to exp[calc].
        expr = expr.replace("E+", "E");

        // trig inverse functions
        expr = expr.replace("sin" + KeypadView.INVERSE, "asin");
        // The inverse forms are replaced before plain trig. In degree mode the following step then
        // also turns "asin" into "asind". The reverse order would turn "sin" into "sind" first and
        // break the inverse match.
        expr = expr.replace("cos" + KeypadView.INVERSE, "acos");
        expr = expr.replace("tan" + KeypadView.INVERSE, "atan");

        // trig functions
        Context context = appContext;
        // Degrees are used when there is no context or the preference is missing, because "Deg" is
        // the default read here.
        if (context == null || PreferenceManager.getDefaultSharedPreferences(context).getString("deg_rad_switch", "Deg").equals("Deg")) {
            expr = expr.replace("sin", "sind");
            expr = expr.replace("cos", "cosd");
            expr = expr.replace("tan", "tand");
        }

        // The display root sign becomes sqrt for the evaluator.
        expr = expr.replace("√", "sqrt");  // for display string.
        return expr;
    }

    public final void insertFormulaText(String text, boolean ignoreParentheses) {
        CalcEditText editText = formulaEdit;
        // Incoming text uses '.' and ASCII operators, and these are mapped to the display
        // separator and the MINUS, TIMES and DIVIDE characters that the formula box shows.
        String separatedText = text.replace('.', CalcConstants.DECIMAL_SEPARATOR);
        // show operators with their display symbols
        String insertText = separatedText.replace('-', CalcEditText.MINUS).replace('*', CalcEditText.TIMES).replace('/', CalcEditText.DIVIDE);
        Editable editable = editText.getText();
        // Inserted text is wrapped in parentheses unless ignoreParentheses is set or the box is
        // empty. For example, "-5" inserted after "3" becomes "3×(−5)".
        if (!ignoreParentheses && editable.length() != 0) {
            insertText = String.format("(%s)", insertText);
        }
        char prevChar = editText.getCharBeforeCursor();
        char nextChar = editText.getCharAfterCursor();
        // add an implicit multiplication sign next to a number or a bracket
        if (prevChar != '\0' && !CalcEditText.isOperator(prevChar) && prevChar != '(') {
            editable.insert(editText.getSelectionStart(), "\u00d7");
            editable.insert(editText.getSelectionStart(), insertText);
        } else {
            editable.insert(editText.getSelectionStart(), insertText);
        }
        // If a number or '(' follows the cursor, a second sign separates the inserted text from
        // it.
        if (CalcEditText.isNumberChar(true, nextChar) || nextChar == '(') {
            editable.insert(editText.getSelectionStart(), "\u00d7");
        }
        // The preview is refreshed after every insertion.
        evaluateExpression(false);
    }

    public final void showToastResource(int resId) {
        // Uses the application context and a long duration.
        Toast.makeText(getActivity().getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    public final void showToast(final String message) {
        // Null or empty messages are ignored, so callers can pass an unchecked string.
        if (message == null || message.length() == 0) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
