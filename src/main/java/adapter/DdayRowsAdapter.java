package adapter;

import android.widget.BaseAdapter;

import com.bellatia.calc.currency.db.DdayTable;

import java.util.ArrayList;

/**
 * DdayTable rows, one a position, each with its row id: the D-day screen's list and the banner
 * widget's choice of D-day.
 */
public abstract class DdayRowsAdapter extends BaseAdapter {
    public final ArrayList<DdayTable.DdayRow> rows = new ArrayList<DdayTable.DdayRow>();

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public DdayTable.DdayRow getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position).id;
    }
}
