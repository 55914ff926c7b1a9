package app.calc.ui;

import android.view.View;

import com.bellatia.calc.currency.R;

import dialog.DialogUtils;

/**
 * A tap on one of the time calculator's result rows copies its text. isDateRow marks the date
 * rows (base date, plus and minus the time).
 */
public final class ResultClickListener implements View.OnClickListener {
    public final TimeFragment fragment;
    public final boolean isDateRow;
    public final String text;

    public ResultClickListener(TimeFragment fragment, boolean isDateRow, String text) {
        this.fragment = fragment;
        this.isDateRow = isDateRow;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        DialogUtils.copyText(v.getContext(), v.getContext().getString(R.string.menu_time), text);
    }
}
