package app.calc.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.control.CalcEditText;
import com.bellatia.calc.currency.ui.view.KeypadView;

import java.math.BigDecimal;

import app.ads.CalcConstants;
import dialog.DialogUtils;
import settings.AppFormatUtil;

/**
 * The calculator's keys, its formula field and its decimals dialog. A key types into the formula
 * at the cursor ("=" evaluates and stores the row, the memory keys keep a value in the settings);
 * every change of the formula re-evaluates the preview and saves the formula; the dialog's choice
 * sets the result decimals.
 */
public final class KeypadEventListener implements KeypadView.OnKeypadListener,
        CalcEditText.OnNumberChangedListener, CalcEditText.OnCalcEditTextListener,
        DialogUtils.OnAlertResultListener {
    public final CalculatorFragment fragment;

    public KeypadEventListener(CalculatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeypadClick(int keyId, String text) {
        CalcEditText edit = fragment.formulaEdit;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.appContext);
        // After "=" the formula holds the result: a number typed next starts a new formula, any
        // other key goes on from the result.
        boolean resultApplied = prefs.getBoolean("calc_result_applied", false);
        if (resultApplied) {
            AppFormatUtil.setResultApplied(fragment.appContext, false);
            edit.setSelection(edit.length());
        }
        switch (keyId) {
            case R.id.keypad_equal:
                fragment.evaluateExpression(true);
                break;
            case R.id.keypad_clear:
                edit.clearFormula();
                fragment.resultText.setText("");
                break;
            case R.id.keypad_del:
                edit.deleteAtCursor();
                break;
            case R.id.keypad_degrad:
                fragment.toggleDegRad();
                fragment.evaluateExpression(false);
                break;
            case R.id.keypad_mc:
                setMemory(prefs, BigDecimal.ZERO);
                break;
            case R.id.keypad_mr: {
                BigDecimal memory = AppFormatUtil.getMemoryValue(fragment.appContext);
                fragment.insertFormulaText(memory.toPlainString(), memory.signum() >= 0);
                break;
            }
            case R.id.keypad_mplus:
            case R.id.keypad_mminus: {
                BigDecimal value = currentValue();
                if (value != null) {
                    BigDecimal memory = AppFormatUtil.getMemoryValue(fragment.appContext);
                    setMemory(prefs, keyId == R.id.keypad_mplus ? memory.add(value) : memory.subtract(value));
                }
                break;
            }
            case R.id.keypad_plus:
            case R.id.keypad_minus:
            case R.id.keypad_multiply:
            case R.id.keypad_divide:
            case R.id.keypad_power: {
                // A new operator replaces the one before it; only a minus sign may follow × ÷ ^.
                char prev = edit.getCharBeforeCursor();
                if (CalcEditText.isOperator(prev) && !(keyId == R.id.keypad_minus
                        && prev != '+' && prev != CalcEditText.MINUS)) {
                    edit.deleteAtCursor();
                }
                edit.insertAtCursor(text);
                break;
            }
            case R.id.keypad_sin:
            case R.id.keypad_cos:
            case R.id.keypad_tan:
            case R.id.keypad_sqrt:
                edit.insertAtCursor(text + "(");
                break;
            default:
                // digits, the decimal separator, parentheses and E
                if (resultApplied && CalcEditText.isNumberChar(true, text.charAt(0))) {
                    edit.clearFormula();
                }
                edit.insertAtCursor(text);
                break;
        }
    }

    /** The value of the formula as it stands, or null when it has none. */
    private BigDecimal currentValue() {
        try {
            String expr = CalculatorFragment.balanceParentheses(fragment.formulaEdit.getExpression());
            return BigDecimal.valueOf(fragment.calcEngine.evaluate(fragment.convertToEvalSyntax(expr)));
        } catch (Exception e) {
            return null;
        }
    }

    private void setMemory(SharedPreferences prefs, BigDecimal value) {
        // 7.0 + 7.0 is kept and shown as 14
        value = value.stripTrailingZeros();
        value = value.scale() < 0 ? value.setScale(0) : value;
        prefs.edit().putString("calc_memory_value", value.toPlainString()).apply();
        fragment.refreshMemoryTitle();
    }

    @Override
    public void onNumberChanged(CalcEditText editText) {
        fragment.evaluateExpression(false);
        // stored with '.' for decimals and no grouping; onResume shows it with the locale's marks
        String formula = editText.getText().toString()
                .replace(String.valueOf(CalcConstants.GROUPING_SEPARATOR), "")
                .replace(CalcConstants.DECIMAL_SEPARATOR, '.');
        AppFormatUtil.setSavedFormula(fragment.appContext, formula);
    }

    @Override
    public void onSelectionChanged(CalcEditText editText, int selStart, int selEnd) {
        // A cursor put inside a shown result means the result is being edited, not replaced.
        if (selStart > 0 && selStart < editText.length()) {
            AppFormatUtil.setResultApplied(fragment.appContext, false);
        }
    }

    /** The decimals dialog: the chosen row is the number of places. */
    @Override
    public void onItem(int which) {
        Context context = fragment.appContext;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("calc_num_of_decimals", which).apply();
        fragment.evaluateExpression(false);
    }
}
