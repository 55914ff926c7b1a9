package runnable;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.DdayWidgetSettingsStep1Activity;
import com.bellatia.calc.currency.ui.activity.InfoActivity;
import com.bellatia.calc.currency.ui.activity.ShortcutWidgetSettingsActivity;
import com.bellatia.calc.currency.utils.Application;

import app.ads.DismissCallback;
import dialog.DialogUtils;
import settings.AppFormatUtil;

/**
 * Actions of the secondary screens, chosen by mode; owner is the screen the mode names.
 * 15 (CalcFullWidgetSettingsActivity): the unconfirmed-purchase notice closed; the screen ends.
 * 17 (DdayWidgetSettingsStep1Activity): a D-day was picked; step 2 opens.
 * 18 (DevSupportActivity), 20 (InfoActivity): the user confirmed going back to the unpaid version.
 * 21 (SettingsActivity): the user agreed to see the maker's other apps.
 * 22 (ShortcutWidgetSettingsActivity): a menu was picked; the widget is saved with it.
 */
public final class ActionRunnable implements Runnable, DismissCallback, DialogUtils.OnAlertResultListener {
    public final Object owner;
    public final int mode;

    public ActionRunnable(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 17:
                ((DdayWidgetSettingsStep1Activity) owner).openStep2();
                break;
            case 22: {
                ShortcutWidgetSettingsActivity activity = (ShortcutWidgetSettingsActivity) owner;
                activity.saveWidget(activity.adapter.selectedMenu);
                break;
            }
        }
    }

    @Override
    public final void onDismiss() {
        if (mode == 15) {
            ((Activity) owner).finish();
        }
    }

    @Override
    public final void onPositive() {
        switch (mode) {
            case 18:
            case 20: {
                Activity activity = (Activity) owner;
                AppFormatUtil.setPremium(activity.getApplicationContext(), false);
                Application.premiumStateChanged = true;
                Toast.makeText(activity.getApplicationContext(), "Premium version has been deleted.", Toast.LENGTH_SHORT).show();
                if (mode == 18) {
                    activity.findViewById(R.id.delete_premium_layout).setVisibility(View.GONE);
                } else {
                    InfoActivity infoActivity = (InfoActivity) activity;
                    infoActivity.promoTextView.setVisibility(View.VISIBLE);
                    infoActivity.promoTextView.setOnClickListener(infoActivity);
                }
                break;
            }
            case 21:
                Application.openMoreApps((Activity) owner);
                break;
        }
    }
}
