package app.ui.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.ui.activity.DdayWidgetSettingsStep2Activity;

/**
 * A spinner's choice, by mode. Mode 1 (DdayWidgetSettingsStep2Activity): the banner's text alignment,
 * shown at once in the preview.
 */
public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final Object owner;
    public final int mode;

    public SpinnerSelectListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 1: {
                DdayWidgetSettingsStep2Activity activity = (DdayWidgetSettingsStep2Activity) owner;
                // dday_text_align_array lists the alignments in TextAlign order.
                activity.dday.textAlign = DdayTable.TextAlign.values()[position];
                activity.previewView.setDday(activity.dday);
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
