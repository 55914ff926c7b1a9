/*
 * Edits one stored D-day. loadDday reads the row by id from DdayTable into the form and saves that
 * id in default shared preferences, and onViewCreated reads the id back so the last D-day opened
 * is shown again. The date and type fields open picker dialogs from onTouch instead of taking
 * typed input. The memo and day-offset fields report edits through DdayFieldWatcher, and picker
 * and confirm outcomes go to DdayDialogListener and ConfirmListener with a kind number.
 * updateResults derives the offset dates and the start-to-target counts from startDate, endDate
 * and the row, and the thumbnail flow runs from onClick through onActivityResult and the crop
 * launcher to ResultHandler.
 */
package app.calc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.ui.control.MultiEditText;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

import dialog.DialogUtils;
import app.calc.core.FragmentCallback;
import settings.AppFormatUtil;
import app.calc.image.ImageLoader;
import app.calc.model.DayCountType;
import app.calc.result.ResultHandler;
import common.CalendarDate;
import platform.ScreenUtils;

public class DdayEditFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        View.OnFocusChangeListener, FragmentCallback {

    /**
     * Application context, set in onCreateView and used for the table, preferences and file
     * provider; the preference blocks check it for null because it is unset before then.
     */
    public Context appContext;

    public ImageView backgroundImage;
    public TextView titleView;
    public ScrollView scrollView;
    public ImageView thumbImage;
    public MultiEditText memoEdit, dateEdit, typeEdit;
    public EditText plusDayEdit, minusDayEdit;
    public TextView plusDayResult, minusDayResult;
    public MultiEditText targetDateEdit;
    public TextView targetDateResult;

    /**
     * Uri of the current thumbnail or picked image; loadDday sets it from the stored thumbnail
     * file, and a picked result replaces it before cropping.
     */
    public Uri imageUri;
    /**
     * The row being edited; it stays null until loadDday finds one, and onTouch opens no picker
     * while it is null.
     */
    public DdayTable.DdayRow dday;
    /**
     * startDate and endDate are built from the row's date and target date in loadDday;
     * updateResults reads both, so it must not run before a successful load.
     */
    public CalendarDate startDate;
    public CalendarDate endDate;
    /**
     * Reset to false on every load; RightDrawerListener reads it when the drawer closes to decide
     * whether to reload the list and widgets.
     */
    public boolean ddayChanged;

    public DdayListener listener;

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, as the activity-result API requires before the fragment is created; crop
     * results go to ResultHandler with kind 25.
     */
    public final ActivityResultLauncher<CropImageContractOptions> cropLauncher =
            registerForActivityResult(new CropImageContract(), new ResultHandler(this, 25));

    public Activity hostActivity;
    /**
     * Prefers the activity stored by onAttach and falls back to getActivity when none was stored.
     */
    public Activity getHostActivity() {
        return hostActivity == null ? getActivity() : hostActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        hostActivity = activity;
        super.onAttach(activity);
    }

    // region Calc

    public void updateResults() {
        // The start day counts as day 1, so plusDay - 1 days are added: a start of January 1 with
        // plusDay 100 adds 99 days and shows April 9 in a non-leap year. Each offset works on a
        // clone, so startDate itself does not move.
        CalendarDate tempDate = startDate.clone();
        tempDate.calendar.add(Calendar.DAY_OF_YEAR, dday.plusDay - 1);
        tempDate.refresh();
        plusDayResult.setText(DateFormat.getDateInstance(DateFormat.FULL).format(tempDate.calendar.getTime()));

        tempDate = startDate.clone();
        // The minus offset subtracts minusDay in full, with no day-1 adjustment: a start of
        // January 1 with minusDay 10 shows December 22 of the year before.
        tempDate.calendar.add(Calendar.DAY_OF_YEAR, -dday.minusDay);
        tempDate.refresh();
        minusDayResult.setText(DateFormat.getDateInstance(DateFormat.FULL).format(tempDate.calendar.getTime()));

        final String NEWLINE_DELI = "\n";
        // endDate is aligned to startDate before any of the four counts is taken, so every count
        // uses the aligned dates.
        endDate.alignTo(startDate);
        StringBuilder sb = new StringBuilder();
        // Day, week, month and year counts between the two dates, one per line in that order.
        sb.append(DialogUtils.getCountText(hostActivity, DayCountType.DAY_COUNT, startDate, endDate));
        sb.append(NEWLINE_DELI)
                .append(DialogUtils.getCountText(hostActivity, DayCountType.WEEK_COUNT, startDate, endDate))
                .append(NEWLINE_DELI)
                .append(DialogUtils.getCountText(hostActivity, DayCountType.MONTH_COUNT, startDate, endDate))
                .append(NEWLINE_DELI)
                .append(DialogUtils.getCountText(hostActivity, DayCountType.YEAR_COUNT, startDate, endDate));
        targetDateResult.setText(sb.toString());
    }
    // endregion

    public boolean loadDday(final int id) {
        // The form views are assigned in onViewCreated; before that, false is returned without
        // reading the row.
        if (titleView == null) {
            return false;
        }
        titleView.setText(R.string.dday_edit);
        // Cleared before the lookup, so a failed load also leaves it false.
        ddayChanged = false;

        // An id with no stored row returns false, and only the title has been updated by then.
        dday = DdayTable.getDdayTable(appContext).findById(id);
        if (dday == null) {
            return false;
        }

        // thumb
        String thumbPath = DialogUtils.getThumbPath(id);
        // The thumbnail is used only when the path is known and names an existing regular file;
        // otherwise the empty placeholder is shown and imageUri keeps its previous value.
        File thumbnail = null;
        if (thumbPath != null) {
            thumbnail = new File(thumbPath);
        }
        if (thumbnail != null && thumbnail.isFile()) {
            try {
                // FileProvider throws IllegalArgumentException when the file lies outside the
                // provider's configured paths, and the catch falls back to a plain file Uri.
                imageUri = FileProvider.getUriForFile(appContext, "com.bellatia.calc.currency.fileprovider", thumbnail);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                imageUri = Uri.fromFile(thumbnail);
            }
            ImageLoader.getInstance().load(thumbnail).into(thumbImage, null);
        } else {
            thumbImage.setImageResource(R.drawable.ic_dday_thumb_empty);
        }

        final String[] DDAY_TYPE_ARRAY = getResources().getStringArray(R.array.dday_type_array);

        // dday.dayType indexes the array directly and must be in 0..length-1, or this throws.
        typeEdit.setText(DDAY_TYPE_ARRAY[dday.dayType]);

        memoEdit.setText(dday.memo);

        startDate = new CalendarDate(dday.date);
        dateEdit.setText(DateFormat.getDateInstance(DateFormat.LONG).format(startDate.calendar.getTime()));

        // target date
        endDate = new CalendarDate(dday.targetDate);
        targetDateEdit.setText(DateFormat.getDateInstance(DateFormat.LONG).format(endDate.calendar.getTime()));

        // Concatenating with an empty string turns the int offsets into text; setting these fields
        // also fires the DdayFieldWatcher instances attached in onViewCreated.
        plusDayEdit.setText("" + dday.plusDay);
        minusDayEdit.setText("" + dday.minusDay);

        if (appContext != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            // Saved so that onViewCreated can reopen this D-day the next time the view is created.
            editor.putInt("last_dday_id", dday.id);
            editor.apply();
        }

        // Returns the form to its top for the newly loaded row.
        scrollView.scrollTo(0, 0);

        // set results
        updateResults();

        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the delete button and the thumbnail act here; other ids do nothing.
        int id = v.getId();
        if (id == R.id.delete_button) {
            final View focusedView = getHostActivity().getCurrentFocus();
            if (focusedView != null) {
                ScreenUtils.hideKeyboard(focusedView);
            }

            // The memo becomes the dialog title, and an empty memo falls back to the platform's
            // untitled string.
            String dialogTitle = memoEdit.getText().toString();
            if (dialogTitle.length() == 0) {
                dialogTitle = getString(android.R.string.untitled);
            }
            // The confirmation outcome goes to DdayDialogListener kind 0.
            DialogUtils.showConfirmDialog(getHostActivity(), dialogTitle, getString(R.string.msg_sure_delete),
                    getString(android.R.string.ok), getString(android.R.string.cancel), true,
                    new DdayDialogListener(this, 0));

        } else if (id == R.id.thumb_imageview) {
            // Focus is cleared first and then looked up again, because clearing can move focus to
            // another view, and the keyboard is hidden for whichever view now holds focus.
            final View focusedView = getHostActivity().getCurrentFocus();
            if (focusedView != null) {
                focusedView.clearFocus();
            }

            final View focusedView2 = getHostActivity().getCurrentFocus();
            if (focusedView2 != null) {
                ScreenUtils.hideKeyboard(focusedView2);
            }

            // camera app available?
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The take-or-pick dialog (listener kind 3) is offered only when some activity handles
            // an image-capture intent; without one, the gallery chooser opens directly with
            // request code 1006.
            if (appContext.getPackageManager().queryIntentActivities(takePictureIntent, 0).size() > 0) {
                final CharSequence[] items = {getString(R.string.take_picture), getString(R.string.pick_picture)};
                DialogUtils.showItemsDialog(getHostActivity(), getString(R.string.select_picture), items, false,
                        new DdayDialogListener(this, 3));

            } else {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 1006);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches hand an image Uri to the cropper with guidelines shown; the capture branch
        // reuses the imageUri already held by the fragment instead of reading the result intent.
        if (requestCode == 1005) { // taken picture
            if (resultCode == Activity.RESULT_OK) {
                CropImageOptions options = new CropImageOptions();
                options.guidelines = CropImageView.Guidelines.ON;
                CropImageContractOptions request = new CropImageContractOptions(imageUri, options);
                cropLauncher.launch(request);
            }
        } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) { // picked picture
            // The picked image's Uri replaces imageUri before cropping.
            imageUri = data.getData();
            CropImageOptions options = new CropImageOptions();
            options.guidelines = CropImageView.Guidelines.ON;
            CropImageContractOptions request = new CropImageContractOptions(imageUri, options);
            cropLauncher.launch(request);
        }
        // super is called for every request code, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        // Only the initial touch of a gesture opens a picker, so one tap shows one dialog.
        if (motion.getAction() == MotionEvent.ACTION_DOWN && dday != null) {
            int id = view.getId();
            if (id == R.id.date_edittext) {
                // Seeded with startDate and reported as kind 1; the target-date picker below uses
                // endDate, no title and kind 2.
                DialogUtils.showDatePicker(getHostActivity(), getString(R.string.dday_date), startDate,
                        getString(android.R.string.ok), getString(android.R.string.cancel), new DdayDialogListener(this, 1));

            } else if (id == R.id.target_date_edittext) {
                DialogUtils.showDatePicker(getHostActivity(), null, endDate,
                        getString(android.R.string.ok), getString(android.R.string.cancel), new DdayDialogListener(this, 2));

            } else if (id == R.id.type_edittext) { // 유형
                final String[] DDAY_TYPE_ARRAY = getResources().getStringArray(R.array.dday_type_array);
                // dday.dayType is preselected; the check above skips the pickers until a D-day is loaded.
                DialogUtils.showSingleChoiceDialog(getHostActivity(), getString(R.string.dday_type), DDAY_TYPE_ARRAY, dday.dayType,
                        new ConfirmListener(this, DDAY_TYPE_ARRAY, 1));
            }
        }
        // Returning false leaves the touch unconsumed, so the field still receives it and can take
        // focus.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The date, target-date and type fields register this listener; when one gains focus the
        // keyboard is hidden, because those fields are edited through dialogs rather than typing.
        if (hasFocus) {
            final View focusedView = getHostActivity().getCurrentFocus();
            if (focusedView != null) {
                ScreenUtils.hideKeyboard(focusedView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here, before onViewCreated and loadDday use it.
        appContext = getHostActivity().getApplicationContext();
        View rootView = inflater.inflate(R.layout.fragment_dday_edit, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        backgroundImage = (ImageView) view.findViewById(R.id.calc_bg_imageview);
        // Where ScreenUtils allows tinting, the stored background color is drawn and multiplied by
        // the theme color.
        if (ScreenUtils.canTintBackground) {
            if (backgroundImage != null) {
                backgroundImage.setImageDrawable(new ColorDrawable(AppFormatUtil.getBackgroundColor(appContext)));
                backgroundImage.setColorFilter(AppFormatUtil.getThemeColor(appContext), PorterDuff.Mode.MULTIPLY);
            }
        }

        titleView = (TextView) view.findViewById(R.id.title_textview);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        thumbImage = (ImageView) view.findViewById(R.id.thumb_imageview);
        memoEdit = (MultiEditText) view.findViewById(R.id.memo_edittext);
        dateEdit = (MultiEditText) view.findViewById(R.id.date_edittext);
        typeEdit = (MultiEditText) view.findViewById(R.id.type_edittext);
        plusDayEdit = (EditText) view.findViewById(R.id.plus_day_edittext);
        plusDayResult = (TextView) view.findViewById(R.id.plus_day_result_textview);
        minusDayEdit = (EditText) view.findViewById(R.id.minus_day_edittext);
        minusDayResult = (TextView) view.findViewById(R.id.minus_day_result_textview);
        targetDateEdit = (MultiEditText) view.findViewById(R.id.target_date_edittext);
        targetDateResult = (TextView) view.findViewById(R.id.target_date_result_textview);

        thumbImage.setOnClickListener(this);

        if (ScreenUtils.showSoftInputOnFocus) {
            memoEdit.setShowSoftInputOnFocus(true);
        }
        // The memo, plus and minus fields report edits to watchers of kinds 0, 1 and 2.
        memoEdit.addTextChangedListener(new DdayFieldWatcher(this, 0));
        // The picker fields are focus-only and get touch and focus listeners, so a tap opens a
        // dialog and focus hides the keyboard.
        dateEdit.setFocusOnly();
        dateEdit.setOnTouchListener(this);
        dateEdit.setOnFocusChangeListener(this);
        typeEdit.setFocusOnly();
        typeEdit.setOnTouchListener(this);
        typeEdit.setOnFocusChangeListener(this);
        if (ScreenUtils.showSoftInputOnFocus) {
            plusDayEdit.setShowSoftInputOnFocus(true);
        }
        plusDayEdit.addTextChangedListener(new DdayFieldWatcher(this, 1));
        if (ScreenUtils.showSoftInputOnFocus) {
            minusDayEdit.setShowSoftInputOnFocus(true);
        }
        minusDayEdit.addTextChangedListener(new DdayFieldWatcher(this, 2));

        targetDateEdit.setFocusOnly();
        targetDateEdit.setOnTouchListener(this);
        targetDateEdit.setOnFocusChangeListener(this);

        view.findViewById(R.id.delete_button).setOnClickListener(this);

        // init data
        int lastDdayId = 0;
        // Falls back to id 0 when no id was saved or the context is missing; loadDday runs after
        // every view above is assigned, since it writes into them.
        if (appContext != null) {
            lastDdayId = PreferenceManager.getDefaultSharedPreferences(appContext).getInt("last_dday_id", 0);
        }
        loadDday(lastDdayId);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
