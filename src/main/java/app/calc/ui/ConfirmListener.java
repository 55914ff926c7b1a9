package app.calc.ui;

import com.bellatia.calc.currency.db.DdayTable;

import dialog.DialogUtils;

/**
 * Answer of a confirm dialog, chosen by mode; captured is what the dialog was about. Mode 1
 * (DdayEditFragment): the D-day type picked from the captured type names.
 */
public final class ConfirmListener implements DialogUtils.OnAlertResultListener {
    public final Object owner;
    public final Object captured;
    public final int mode;

    public ConfirmListener(Object owner, Object captured, int mode) {
        this.owner = owner;
        this.captured = captured;
        this.mode = mode;
    }

    @Override
    public void onItem(int which) {
        switch (mode) {
            case 1: {
                DdayEditFragment fragment = (DdayEditFragment) owner;
                fragment.dday.dayType = which;
                fragment.typeEdit.setText(((String[]) captured)[which]);
                DdayTable.getDdayTable(fragment.appContext).update(fragment.appContext, fragment.dday);
                fragment.dateChanged = true;
                break;
            }
        }
    }
}
