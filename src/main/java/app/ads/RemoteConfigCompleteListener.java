/*
 * Handles completion of the ads remote-config fetch. For kind 0, it writes the flag
 * remote_config_ads_decided = true through StringUtils and then calls the Application's
 * adsConfigListener.onDecided; any other kind does nothing.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bellatia.calc.currency.utils.Application;

import strings.StringUtils;

/**
 * Kind 0 ends the ads remote-config fetch for an Application target.
 */
public final class RemoteConfigCompleteListener implements OnCompleteListener {
    public final int kind;
    public final Object target;

    public RemoteConfigCompleteListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 0:
                Application app = (Application) target;
                Context context = app.getApplicationContext();
                // The flag write is skipped when there is no application context, but onDecided
                // still runs. The task's result or failure is never inspected.
                if (context != null)
                    StringUtils.putBoolean(context, 0,
                            "remote_config_ads_decided", true);
                app.adsConfigListener.onDecided();
                break;
        }
    }
}
