package app.dialog;

import dialog.DialogUtils;

/** A DialogUtils dialog listener; the buttons and dismissal are the defaults of OnAlertResultListener. */
public interface DismissListener extends DialogUtils.OnAlertResultListener {
}
