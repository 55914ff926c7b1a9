package app.actions;

import com.bellatia.calc.currency.ui.activity.CheckPremiumActivity;

import dialog.DialogUtils;

/**
 * Dialog buttons chosen by mode. 16 (CheckPremiumActivity, failed restore): the positive button
 * opens the Play order history.
 */
public final class ClickAction implements DialogUtils.OnAlertResultListener {
    public final Object owner;
    public final int mode;

    public ClickAction(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onPositive() {
        switch (mode) {
            case 16:
                ((CheckPremiumActivity) owner).openOrderHistory();
                break;
        }
    }
}
