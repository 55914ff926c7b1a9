/*
 * One instance serves one dialog of the D-day editor, and its mode picks which callback acts.
 * onPositive and onItem return unless the mode is theirs, and onPositive and onDate return when no
 * D-day is loaded. A delete or a date change writes to the D-day table at once and sets
 * ddayChanged, and a date change also refreshes the editor's results. The picture choice only
 * starts an activity, whose result comes back to the fragment under request code 1005 or 1006.
 */
package app.calc.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.bellatia.calc.currency.db.DdayTable;

import java.io.File;
import java.text.DateFormat;

import common.CalendarDate;
import dialog.DialogUtils;

/**
 * The D-day editor's dialogs, chosen by mode. 0: delete the D-day. 1 and 2: the start date and the
 * target date picked. 3: where the picture comes from, 0 camera (request 1005), 1 gallery (1006).
 */
public final class DdayDialogListener implements DialogUtils.OnAlertResultListener {
    public final DdayEditFragment fragment;
    public final int mode;

    public DdayDialogListener(DdayEditFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onPositive() {
        if (mode != 0 || fragment.dday == null) {
            return;
        }
        DdayTable.getDdayTable(fragment.appContext).deleteById(fragment.appContext, fragment.dday.id);
        // The thumbnail file is removed along with the row; if there is no path, nothing is
        // deleted.
        String thumbPath = DialogUtils.getThumbPath(fragment.dday.id);
        if (thumbPath != null) {
            new File(thumbPath).delete();
        }
        // Clearing dday makes later onPositive and onDate calls return early; the listener is told
        // only after this state is cleared.
        fragment.dday = null;
        fragment.ddayChanged = true;
        if (fragment.listener != null) {
            fragment.listener.onDdayDeleted();
        }
    }

    @Override
    public void onDate(int year, int month, int dayOfMonth) {
        if (fragment.dday == null) {
            return;
        }
        // Mode 1 sets the start date, and any other mode sets the target date.
        CalendarDate date = mode == 1 ? fragment.startDate : fragment.endDate;
        // month goes straight to Calendar.set, which counts months from 0, so March is 2.
        date.calendar.set(year, month, dayOfMonth);
        date.refresh();
        // The date is shown in the default locale's long format.
        String text = DateFormat.getDateInstance(DateFormat.LONG).format(date.calendar.getTime());
        if (mode == 1) {
            fragment.dday.date = date.calendar.getTimeInMillis();
            fragment.dateEdit.setText(text);
        } else {
            fragment.dday.targetDate = date.calendar.getTimeInMillis();
            fragment.targetDateEdit.setText(text);
        }
        // Each date is written at once, and updateResults recomputes the editor's results after
        // the write.
        DdayTable.getDdayTable(fragment.appContext).update(fragment.appContext, fragment.dday);
        fragment.ddayChanged = true;
        fragment.updateResults();
    }

    @Override
    public void onItem(int which) {
        if (mode != 3) {
            return;
        }
        Intent intent;
        int requestCode;
        if (which == 0) {
            // The camera writes to a fixed cache file, so a new shot replaces the last one. The
            // fragment keeps the URI because a camera given EXTRA_OUTPUT need not return the
            // picture's location in its result.
            File photo = new File(fragment.appContext.getCacheDir(), "dday_camera.jpg");
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(fragment.appContext, "com.bellatia.calc.currency.fileprovider", photo);
            fragment.imageUri = uri;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grants let the camera app write the photo to the file and read it.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            requestCode = 1005;
        } else {
            // Any choice other than 0 opens the gallery picker; the chooser has no title because
            // null is passed.
            Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
            picker.setType("image/*");
            intent = Intent.createChooser(picker, null);
            requestCode = 1006;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
