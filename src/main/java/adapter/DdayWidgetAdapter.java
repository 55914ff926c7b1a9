package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.ui.view.DdayBannerWidgetView;

/**
 * The D-days to choose from for a banner widget, each with its count to the target date. A tap
 * makes that D-day the selected one and runs the listener.
 */
public class DdayWidgetAdapter extends DdayRowsAdapter {
    public final Activity activity;
    public final int mode;
    public int selectedId = -1;
    public Runnable listener;

    public DdayWidgetAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /** Reads the D-days again from the table. */
    public void load() {
        DdayTable table = DdayTable.getDdayTable(activity);
        table.load(activity);
        rows.clear();
        rows.addAll(table.getRows());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        final DdayTable.DdayRow row = rows.get(position);
        view.setText(row.memo + "  " + DdayBannerWidgetView.getCountText(row));
        view.setChecked(row.id == selectedId);
        view.setOnClickListener(v -> {
            selectedId = row.id;
            notifyDataSetChanged();
            if (listener != null) {
                listener.run();
            }
        });
        return view;
    }
}
