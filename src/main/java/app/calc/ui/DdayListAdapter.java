/*
 * Feeds DdayFragment's ListView as its DdayList. reload replaces the held rows with a fresh read
 * of DdayTable and redraws, and getView fills one item layout per row. The ListView is kept both
 * as the Context for reading the table and to scroll back to the top.
 */
package app.calc.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.ui.view.DdayBannerWidgetView;

import java.io.File;

import adapter.DdayRowsAdapter;
import app.calc.image.ImageLoader;
import dialog.DialogUtils;

/** DdayFragment's rows from DdayTable, newest first: thumbnail, memo and D-n / D+n. */
public final class DdayListAdapter extends DdayRowsAdapter implements DdayFragment.DdayList {
    public final ListView listView;

    public DdayListAdapter(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void reload(boolean scrollToTop) {
        // Clearing first makes the list match the table exactly; without it, each reload would
        // append a second copy of every D-day.
        rows.clear();
        rows.addAll(DdayTable.getDdayTable(listView.getContext()).getRows());
        notifyDataSetChanged();
        if (scrollToTop) {
            // Used after addNewRow, so the new D-day, which comes first in newest-first order, is
            // in view.
            listView.setSelection(0);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled item view is filled again rather than inflated anew, so every field below
        // must be set on each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dday_item, parent, false);
        DdayTable.DdayRow row = rows.get(position);
        ((TextView) view.findViewById(R.id.dday_memo_textview)).setText(row.memo);
        ((TextView) view.findViewById(R.id.dday_count_textview)).setText(DdayBannerWidgetView.getCountText(row));
        ImageView thumb = view.findViewById(R.id.dday_thumb_imageview);
        String thumbPath = DialogUtils.getThumbPath(row.id);
        // A recycled row may still hold another D-day's picture, so the placeholder is set
        // whenever the path is null or names no file.
        if (thumbPath != null && new File(thumbPath).isFile()) {
            ImageLoader.getInstance().load(new File(thumbPath)).into(thumb, null);
        } else {
            thumb.setImageResource(R.drawable.ic_dday_thumb_empty);
        }
        return view;
    }
}
