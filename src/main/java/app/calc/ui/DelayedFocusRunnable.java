package app.calc.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bellatia.calc.currency.db.ShoppingDetailTable.ShoppingDetailRow;
import com.bellatia.calc.currency.ui.control.CalcEditText;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;

import java.util.ArrayList;

import platform.ScreenUtils;
import settings.AppFormatUtil;

/**
 * Work a screen posts to run a moment later, chosen by mode. Modes 0 (CalculatorFragment) and 8
 * (TimeFragment) come from LayoutChangeListener after the formula area changed size: the formula
 * takes the focus again with its cursor scrolled into view. Modes 1 (DiscountFragment), 3
 * (HealthFragment), 6 (SalaryFragment) and 9 (TipFragment) come after a field took the focus: the
 * screen's keypad types into that field. Mode 4 (InterestFragment) the same, also after the fields
 * changed. Mode 7 (ShoppingFragment, on its own thread): the totals of the list and of its
 * checked rows, shown on the UI thread.
 */
public final class DelayedFocusRunnable implements Runnable {
    public final Object owner;
    public final int mode;

    public DelayedFocusRunnable(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 7: {
                ShoppingFragment fragment = (ShoppingFragment) owner;
                // [0] all rows, [1] checked rows; each {total, discount, tax}
                final double[][] sums = new double[2][3];
                boolean anyChecked = false;
                // An empty quantity counts as 1, as in the item editor.
                for (ShoppingDetailRow row : new ArrayList<ShoppingDetailRow>(fragment.details)) {
                    double amount = AppFormatUtil.parseDouble(row.cost, 0) * AppFormatUtil.parseDouble(row.count, 1);
                    double discount = amount * AppFormatUtil.parseDouble(row.discountRate, 0) / 100;
                    double tax = (amount - discount) * AppFormatUtil.parseDouble(row.taxRate, 0) / 100;
                    for (int i = 0; i < (row.selected ? 2 : 1); i++) {
                        sums[i][0] += amount - discount + tax;
                        sums[i][1] += discount;
                        sums[i][2] += tax;
                    }
                    anyChecked |= row.selected;
                }
                final boolean checked = anyChecked;
                Activity activity = fragment.getHostActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> showSums(fragment, sums, checked));
                }
                break;
            }
            case 0: {
                CalcEditText formula = ((CalculatorFragment) ((LayoutChangeListener) owner).fragment).formulaEdit;
                formula.requestFocus();
                formula.bringPointIntoView(Math.max(formula.getSelectionEnd(), 0));
                break;
            }
            case 8: {
                CalcEditText formula = ((TimeFragment) ((LayoutChangeListener) owner).fragment).formulaEdit;
                formula.requestFocus();
                formula.bringPointIntoView(Math.max(formula.getSelectionEnd(), 0));
                break;
            }
            case 1:
                bindKeypad(((DiscountFragment) owner).keypadView);
                break;
            case 3:
                bindKeypad(((HealthFragment) owner).keypadView);
                break;
            case 6:
                bindKeypad(((SalaryFragment) owner).keypadView);
                break;
            case 9:
                bindKeypad(((TipFragment) owner).keypadView);
                break;
            case 4:
                bindKeypad(((InterestFragment) owner).keypadView);
                break;
        }
    }

    /**
     * The keypad types at the cursor of the focused field: the cursor goes to the end of its text,
     * and the soft keyboard stays away.
     */
    static void bindKeypad(KeypadCurrencyView keypadView) {
        if (keypadView == null) {
            return;
        }
        View focused = keypadView.getRootView().findFocus();
        if (focused instanceof EditText) {
            EditText edit = (EditText) focused;
            edit.setSelection(edit.length());
            ScreenUtils.hideKeyboard(edit);
        }
    }

    private static void showSums(ShoppingFragment fragment, double[][] sums, boolean checked) {
        if (fragment.sumTextView == null) {
            return;
        }
        fragment.sumTextView.setText(format(sums[0][0]));
        fragment.discountSumTextView.setText(format(sums[0][1]));
        fragment.taxSumTextView.setText(format(sums[0][2]));
        fragment.discountSumLayout.setVisibility(sums[0][1] != 0 ? View.VISIBLE : View.GONE);
        fragment.taxSumLayout.setVisibility(sums[0][2] != 0 ? View.VISIBLE : View.GONE);
        fragment.sumMoreLayout.setVisibility(sums[0][1] != 0 || sums[0][2] != 0 ? View.VISIBLE : View.GONE);

        fragment.selSumTextView.setText(format(sums[1][0]));
        fragment.selDiscountSumTextView.setText(format(sums[1][1]));
        fragment.selTaxSumTextView.setText(format(sums[1][2]));
        fragment.selSumLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        fragment.selDiscountSumLayout.setVisibility(sums[1][1] != 0 ? View.VISIBLE : View.GONE);
        fragment.selTaxSumLayout.setVisibility(sums[1][2] != 0 ? View.VISIBLE : View.GONE);
        fragment.selSumMoreLayout.setVisibility(checked && (sums[1][1] != 0 || sums[1][2] != 0) ? View.VISIBLE : View.GONE);
    }

    private static String format(double value) {
        return AppFormatUtil.formatNumber(value, 2, AppFormatUtil.getNumberFormat() == 2);
    }
}
