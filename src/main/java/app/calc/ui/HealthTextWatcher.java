package app.calc.ui;

import android.text.Editable;

import com.bellatia.calc.currency.ui.control.MultiEditText;

import app.text.AfterTextWatcher;
import dialog.DialogUtils;
import settings.AppFormatUtil;

/**
 * Saves a health input as it is typed, lengths in cm and weight in kg whatever unit is shown. Mode 0
 * age, 1 height cm (also fills the ft/in pair while cm is shown), 2 feet and 3 inches (fill the cm
 * field while ft/in is shown), 4 weight, 5 waist, 6 neck, 7 hip.
 */
public final class HealthTextWatcher implements AfterTextWatcher {
    public final HealthFragment fragment;
    public final int mode;

    public HealthTextWatcher(HealthFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        HealthFragment f = fragment;
        switch (mode) {
            case 0:
                save(0, f.ageEdit.inputText);
                break;
            case 1:
                save(2, f.heightCmEdit.inputText);
                if (f.heightUnitIndex == 0 && f.heightFtEdit != null && f.heightInEdit != null) {
                    double[] ftIn = DialogUtils.toFeetInches(f.heightCmEdit.getDouble(0) / 100.);
                    f.heightFtEdit.setTextWithFormat(AppFormatUtil.formatDecimal(ftIn[0], 0));
                    f.heightInEdit.setTextWithFormat(AppFormatUtil.formatDecimal(ftIn[1], 1));
                }
                break;
            case 2:
            case 3:
                if (f.heightUnitIndex == 1) {
                    double inches = f.heightFtEdit.getDouble(0) * 12 + f.heightInEdit.getDouble(0);
                    f.heightCmEdit.setDoubleWithFormatStripZeros(inches * 2.54, 2);
                }
                break;
            case 4:
                save(4, toMetric(f.weightEdit, f.weightUnitIndex == 1 ? 0.453592 : 1));
                break;
            case 5:
                save(6, toMetric(f.waistEdit, f.waistUnitIndex == 1 ? 2.54 : 1));
                break;
            case 6:
                save(8, toMetric(f.neckEdit, f.neckUnitIndex == 1 ? 2.54 : 1));
                break;
            default:
                save(10, toMetric(f.hipEdit, f.hipUnitIndex == 1 ? 2.54 : 1));
                break;
        }
    }

    /** The shown value times factor, as a plain number; an empty field stays empty. */
    private static String toMetric(MultiEditText edit, double factor) {
        return edit.inputText.length() == 0 ? "" : AppFormatUtil.formatDecimal(edit.getDouble(0) * factor, 2);
    }

    /** Slots follow AppFormatUtil.saveLastHealthValues; the others stay as saved. */
    private void save(int slot, String value) {
        if (fragment.appContext != null) {
            String[] values = new String[12];
            values[slot] = value;
            AppFormatUtil.saveLastHealthValues(fragment.appContext, values);
        }
    }
}
