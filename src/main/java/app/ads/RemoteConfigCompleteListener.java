package app.ads;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bellatia.calc.currency.utils.Application;

import strings.StringUtils;

import dialog.DialogUtils;

import coroutines.TaskContinuation;

/**
 * Kind 0 ends the ads remote-config fetch for an Application target; any other kind hands a Task's
 * outcome to a TaskContinuation target.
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
                if (task.isSuccessful()) {
                    boolean updated = (boolean) task.getResult();
                }
                Application app = (Application) target;
                Context context = app.getApplicationContext();
                // The decision flag is written and onDecided fires whether the fetch succeeded or
                // not.
                if (context != null)
                    StringUtils.putBoolean(context, 0,
                            "remote_config_ads_decided", true);
                app.adsConfigListener.onDecided();
                break;
            default:
                final TaskContinuation callback = (TaskContinuation) target;
                final Exception err = task.getException();
                // An exception takes priority and resumes with a failure; without one, a cancelled
                // task cancels the continuation, otherwise its result is resumed.
                if (err == null) {
                    if (task.isCanceled()) {
                        callback.cancel(null);
                    } else {
                        callback.resume(task.getResult());
                    }
                } else {
                    callback.resume(DialogUtils.toFailure(err));
                }
        }
    }
}
