package app.calc.ui;

import android.content.Context;

import com.bellatia.calc.currency.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import dialog.DialogUtils;
import input.KeypadListener;

/**
 * The loan screen's keypad listener (mode 2: done calculates and saves, tint re-tints the keypad,
 * close is the screen's to handle) and its table share chooser (mode 0: item 0 shares the table as
 * text, item 1 as a CSV file through the FileProvider).
 */
public final class LoanFragmentListener implements KeypadListener, DialogUtils.OnAlertResultListener {
    public final LoanFragment fragment;
    public final int mode;

    public LoanFragmentListener(LoanFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onKeypadDone() {
        if (mode == 2) {
            fragment.onKeypadDone();
        }
    }

    @Override
    public final void onKeypadTint() {
        if (mode == 2) {
            fragment.onKeypadTint();
        }
    }

    @Override
    public final void onKeypadClose() {
        if (mode == 2) {
            fragment.onKeypadClose();
        }
    }

    @Override
    public final void onItem(int which) {
        if (mode != 0) {
            return;
        }
        Context context = fragment.context;
        String title = fragment.getString(R.string.menu_send);
        if (which == 0) {
            DialogUtils.shareText(context, title, LoanFragment.buildTableText(fragment, LoanFragment.TABLE_OUT_FORMAT_OF_CELL_TEXT));
            return;
        }
        File file = new File(context.getCacheDir(), "loan_table.csv");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(LoanFragment.buildTableText(fragment, 1));
        } catch (IOException e) {
            DialogUtils.logError(String.valueOf(e.getMessage()), "LoanFragment");
            return;
        }
        DialogUtils.shareFile(context, file, "text/csv", title);
    }
}
