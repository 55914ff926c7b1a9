package com.bellatia.calc.currency.ui.control;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

import input.FormatType;

/**
 * Number field typed by the app's currency keypad through the key-press methods below. It keeps
 * the typed text as a plain string ('.' for decimals, + - * / for operators) and, once a
 * FormatType is set, shows it with the locale's separators. A typed expression stays pending
 * until done or focus loss replaces it with its value.
 */
public class MultiEditText extends EditText {

    private static final String OPERATORS = "+-*/";

    /** The plain text. */
    public String inputText = "";

    private FormatType formatType;
    private String prefix = "", suffix = "";
    private int maxIntDigits = 12, maxFractionDigits = 2;

    public MultiEditText(Context context) {
        super(context);
    }

    public MultiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Plain number or expression -> shown text with the locale's separators and + – × ÷. */
    public static String formatPlain(String plain) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            b.append(c == '.' ? CalcEditText.decimalSeparator() : c == '*' ? CalcEditText.TIMES
                    : c == '/' ? CalcEditText.DIVIDE : c == '-' && i > 0 ? CalcEditText.MINUS : c);
        }
        return CalcEditText.formatFormula(b);
    }

    /** A stored or formatted value -> plain text. */
    static String toPlain(String value) {
        if (value == null) {
            return "";
        }
        char dec = CalcEditText.decimalSeparator();
        if (dec != '.' && value.indexOf(dec) >= 0) {
            value = value.replace(String.valueOf(CalcEditText.groupingSeparator()), "").replace(dec, '.');
        }
        if (value.indexOf('E') >= 0) {
            try {
                value = new BigDecimal(value.trim()).toPlainString();
            } catch (NumberFormatException e) {
                // not a number; the filter below keeps what it can
            }
        }
        return value.replaceAll("[^0-9.+\\-*/]", "");
    }

    /** Evaluates a plain expression, * and / before + and -. */
    static double evaluate(String expr) {
        int n = expr.length();
        if (n == 0 || OPERATORS.indexOf(expr.charAt(n - 1)) >= 0) {
            throw new NumberFormatException(expr);
        }
        double sum = 0, product = 0;
        char addOp = '+', mulOp = 0;
        int i = 0;
        while (i < n) {
            int start = i++; // an operand's first character may be its sign
            while (i < n && OPERATORS.indexOf(expr.charAt(i)) < 0) {
                i++;
            }
            double value = Double.parseDouble(expr.substring(start, i));
            product = mulOp == 0 ? value : mulOp == '*' ? product * value : product / value;
            char op = i < n ? expr.charAt(i++) : '+';
            if (op == '*' || op == '/') {
                mulOp = op;
            } else {
                sum += addOp == '+' ? product : -product;
                addOp = op;
                mulOp = 0;
            }
        }
        if (Double.isNaN(sum) || Double.isInfinite(sum)) {
            throw new NumberFormatException(expr);
        }
        return sum;
    }

    /** Takes focus without the soft keyboard: the app's keypad types into it. */
    public void setFocusOnly() {
        setShowSoftInputOnFocus(false);
        setLongClickable(false);
    }

    public void setFormatType(FormatType type) {
        setFormatType(type, "", type == FormatType.PERCENT ? "%" : "");
    }

    public void setFormatType(FormatType type, String prefix, String suffix) {
        formatType = type;
        this.prefix = prefix;
        this.suffix = suffix;
        setRaw(inputText);
    }

    public void setDigitLimit(int intDigits, int fractionDigits) {
        maxIntDigits = intDigits;
        maxFractionDigits = fractionDigits;
    }

    public void setTextWithFormat(String value) {
        setRaw(toPlain(value));
    }

    public void setTextWithFormatStripZeros(String value) {
        String plain = toPlain(value);
        try {
            plain = new BigDecimal(plain).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            // empty or an expression: kept as it is
        }
        setRaw(plain);
    }

    public void setDoubleWithFormatStripZeros(double value) {
        setDoubleWithFormatStripZeros(value, maxFractionDigits);
    }

    public void setDoubleWithFormatStripZeros(double value, int scale) {
        setTextWithFormatStripZeros(BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString());
    }

    public double getDouble(double defaultValue) {
        try {
            return evaluate(inputText);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int getIntValue(int defaultValue) {
        return (int) getDouble(defaultValue);
    }

    /** True while the text holds an expression that done or focus loss has not replaced yet. */
    public boolean isInputPending() {
        for (int i = 1; i < inputText.length(); i++) {
            if (OPERATORS.indexOf(inputText.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            onFocusLost();
        }
    }

    public void onFocusLost() {
        applyExpression();
    }

    /** Key press (done): replaces a typed expression with its value; false if it has none. */
    public boolean applyExpression() {
        if (!isInputPending()) {
            return true;
        }
        String expr = inputText;
        while (OPERATORS.indexOf(expr.charAt(expr.length() - 1)) >= 0) {
            expr = expr.substring(0, expr.length() - 1);
        }
        try {
            setDoubleWithFormatStripZeros(evaluate(expr));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Key press: appends digits ("0".."9", "00") while the digit limit allows. */
    public boolean typeDigits(String digits) {
        boolean typed = false;
        for (char d : digits.toCharArray()) {
            String operand = currentOperand();
            int dot = operand.indexOf('.');
            String raw = inputText;
            if (dot >= 0) {
                if (operand.length() - dot - 1 >= maxFractionDigits) {
                    break;
                }
            } else if (operand.equals("0") || operand.equals("-0")) {
                raw = raw.substring(0, raw.length() - 1);
            } else if (operand.replace("-", "").length() >= maxIntDigits) {
                break;
            }
            setRaw(raw + d);
            typed = true;
        }
        return typed;
    }

    /** Key press: the decimal separator, unless the field takes no fraction or has one. */
    public boolean typeDecimalPoint() {
        String operand = currentOperand();
        if (maxFractionDigits == 0 || operand.indexOf('.') >= 0) {
            return false;
        }
        setRaw(inputText + (operand.replace("-", "").isEmpty() ? "0." : "."));
        return true;
    }

    /** Key press: + - * / (or – × ÷); replaces an operator just typed. */
    public boolean typeOperator(char op) {
        op = op == CalcEditText.MINUS ? '-' : op == CalcEditText.TIMES ? '*' : op == CalcEditText.DIVIDE ? '/' : op;
        if (inputText.isEmpty() || OPERATORS.indexOf(op) < 0) {
            return false;
        }
        String raw = inputText;
        if (raw.length() > 1 && OPERATORS.indexOf(raw.charAt(raw.length() - 1)) >= 0) {
            raw = raw.substring(0, raw.length() - 1);
        }
        setRaw(raw + op);
        return true;
    }

    /** Key press: deletes the last typed character. */
    public void deleteLast() {
        if (!inputText.isEmpty()) {
            setRaw(inputText.substring(0, inputText.length() - 1));
        }
    }

    /** Key press: empties the field. */
    public void clearInput() {
        setRaw("");
    }

    /** The number being typed: the text after the last operator. */
    private String currentOperand() {
        int i = inputText.length();
        while (i > 1 && OPERATORS.indexOf(inputText.charAt(i - 1)) < 0) {
            i--;
        }
        return i > 1 ? inputText.substring(i) : inputText;
    }

    private void setRaw(String raw) {
        inputText = raw;
        String shown = formatType == null || raw.isEmpty() ? raw : prefix + formatPlain(raw) + suffix;
        setText(shown);
        setSelection(getText().length());
    }
}
