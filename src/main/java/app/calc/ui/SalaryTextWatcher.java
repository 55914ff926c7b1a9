package app.calc.ui;

import android.text.Editable;

import app.text.AfterTextWatcher;
import settings.AppFormatUtil;

/**
 * Saves a salary input as it is typed, so the screen can restore it. Mode 0 salary amount, 1
 * dependents, 2 children under 20, 3 non-taxable amount; the two amounts also show in Korean
 * units under their fields.
 */
public final class SalaryTextWatcher implements AfterTextWatcher {
    public final SalaryFragment fragment;
    public final int mode;

    public SalaryTextWatcher(SalaryFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: {
                String text = fragment.salaryAmountEditText.inputText;
                if (fragment.simpleAmountTextView != null) {
                    fragment.simpleAmountTextView.setText(AppFormatUtil.formatSimpleAmount(text));
                }
                save(text, null, null, null);
                break;
            }
            case 1:
                save(null, fragment.dependentFamilyNoEditText.inputText, null, null);
                break;
            case 2:
                save(null, null, fragment.under20ChildrenNoEditText.inputText, null);
                break;
            default: {
                String text = fragment.nonTaxableAmountEditText.inputText;
                if (fragment.simpleNonTaxableTextView != null) {
                    fragment.simpleNonTaxableTextView.setText(AppFormatUtil.formatSimpleAmount(text));
                }
                save(null, null, null, text);
                break;
            }
        }
    }

    /** A null value keeps what is saved; type 0 keeps the saved salary type. */
    private void save(String amount, String dependents, String children, String nonTaxable) {
        if (fragment.appContext != null) {
            AppFormatUtil.saveSalaryInputs(fragment.appContext, 0, amount, dependents, children, nonTaxable);
        }
    }
}
