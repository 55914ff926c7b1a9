/*
 * On gaining focus, mode 0 passes focus to timeTextView when the time picker is visible, and any
 * other mode passes it to dateTextView when the date picker is visible. Losing focus is ignored.
 */
package app.ui.listener;

import android.view.View;

import com.bellatia.calc.currency.ui.view.SetBaseDateView;

@SuppressWarnings("ALL")
public final class BaseDateFocusListener implements View.OnFocusChangeListener {
    public final SetBaseDateView view;
    public final int mode;

    public BaseDateFocusListener(SetBaseDateView view, int mode) {
        this.mode = mode;
        this.view = view;
    }
    
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0:
                if (hasFocus) {
                    // If the picker is hidden, focus stays where it landed.
                    if (this.view.timePicker.getVisibility() == View.VISIBLE) {
                        this.view.timeTextView.requestFocus();
                    }
                }
                break;
            default:
                if (hasFocus) {
                    if (this.view.datePicker.getVisibility() == View.VISIBLE) {
                        this.view.dateTextView.requestFocus();
                    }
                }
        }
    }
}
