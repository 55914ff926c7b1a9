package app.calc.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bellatia.calc.currency.R;

/**
 * A tap on one of the time calculator's result rows copies its text. canAdd marks the date rows
 * (base date, plus and minus the time).
 */
public final class ResultClickListener implements View.OnClickListener {
    public final TimeFragment fragment;
    public final boolean canAdd;
    public final String text;

    public ResultClickListener(TimeFragment fragment, boolean canAdd, String text) {
        this.fragment = fragment;
        this.canAdd = canAdd;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.menu_time), text));
        Toast.makeText(context, context.getString(R.string.time_result_copied, text), Toast.LENGTH_SHORT).show();
    }
}
