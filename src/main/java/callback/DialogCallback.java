/*
 * Handles a dialog's positive button for the mode it was built with. Only mode 6 acts: it casts
 * owner to DevSupportActivity and deletes the file at path.
 */
package callback;

import android.widget.Toast;

import com.bellatia.calc.currency.ui.activity.DevSupportActivity;

import java.io.File;

import dialog.DialogUtils;

/**
 * Dialog buttons chosen by mode. 6 (DevSupportActivity): OK removes the log file at path and shows
 * the new log status.
 */
public final class DialogCallback implements DialogUtils.OnAlertResultListener {
    public final int mode;
    public final Object owner;
    public final String path;

    public DialogCallback(int mode, Object owner, String path) {
        this.mode = mode;
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void onPositive() {
        switch (mode) {
            case 6: {
                DevSupportActivity activity = (DevSupportActivity) owner;
                // File.delete returns false rather than throwing when the file is missing or
                // cannot be removed, and the toast reports either outcome.
                boolean deleted = new File(path).delete();
                Toast.makeText(activity.getApplicationContext(), deleted ? "The log file has been removed." : "The log file could not be removed.",
                        Toast.LENGTH_SHORT).show();
                // The status is refreshed whether or not the delete worked.
                activity.updateLogStatus();
                break;
            }
        }
    }
}
