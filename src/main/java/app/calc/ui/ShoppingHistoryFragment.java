/*
 * Shows the saved shopping lists in a drawer pane, reading ShoppingHistoryTable for the lists and
 * ShoppingDetailTable for each list's item names. refresh fills savedRows and a matching list of
 * texts in the same order, so a row's position in the ListView indexes savedRows. A tap passes
 * that row's id to listener.onItem. The delete button confirms first, then removes every history
 * row and detail row except those of the current list, and refreshes.
 */
package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.ShoppingDetailTable;
import com.bellatia.calc.currency.db.ShoppingDetailTable.ShoppingDetailRow;
import com.bellatia.calc.currency.db.ShoppingHistoryTable;
import com.bellatia.calc.currency.db.ShoppingHistoryTable.ShoppingHistoryRow;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment2;
import dialog.DialogUtils;

/**
 * The shopping list's pane in the right drawer: the saved lists, newest first. The newest list of
 * the table is the current one and is not shown. A tap hands the list's id to the listener; the
 * delete button removes every saved list.
 */
public class ShoppingHistoryFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Set from outside; while it is null, taps on saved lists do nothing.
     */
    public ShoppingDialogListener listener;

    public ListView listView;
    public View emptyView;
    public final List<ShoppingHistoryRow> savedRows = new ArrayList<ShoppingHistoryRow>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calc_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = view.findViewById(R.id.history_listview);
        emptyView = view.findViewById(R.id.history_empty_textview);
        view.findViewById(R.id.delete_button).setOnClickListener(this);
        // The position indexes savedRows, because refresh builds the adapter from savedRows in the
        // same order.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (listener != null) {
                listener.onItem(savedRows.get(position).id);
            }
        });
        // Runs only after listView and emptyView are assigned, because refresh returns early while
        // listView is null.
        refresh();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void refresh() {
        if (listView == null) {
            return;
        }
        List<ShoppingHistoryRow> rows = ShoppingHistoryTable.getInstance(appContext).getRows();
        savedRows.clear();
        // Skips row 0, the current list. With 3 rows, rows 1 and 2 are shown; with an empty table,
        // min gives 0, so subList(0, 0) is empty and nothing is thrown. addAll copies the elements
        // into savedRows.
        savedRows.addAll(rows.subList(Math.min(1, rows.size()), rows.size()));
        ArrayList<String> texts = new ArrayList<String>();
        for (ShoppingHistoryRow row : savedRows) {
            texts.add(describe(row));
        }
        // A new adapter is built on every refresh, from texts that match savedRows one to one.
        listView.setAdapter(new ArrayAdapter<String>(getHostActivity(), android.R.layout.simple_list_item_1, texts));
        emptyView.setVisibility(savedRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The list's date and its item names. */
    private String describe(ShoppingHistoryRow row) {
        StringBuilder names = new StringBuilder();
        // Runs one detail query per saved list. Blank names are skipped, so "Milk", "" and "Eggs"
        // give "Milk, Eggs"; a null date leaves the first line empty.
        for (ShoppingDetailRow detail : (List<ShoppingDetailRow>) ShoppingDetailTable.getInstance(appContext).getRowsByPid(row.id)) {
            if (detail.name.length() > 0) {
                names.append(names.length() > 0 ? ", " : "").append(detail.name);
            }
        }
        return (row.date == null ? "" : row.date) + "\n" + names;
    }

    @Override
    public void onClick(View v) {
        // Shows no dialog when there are no saved lists to delete.
        if (v.getId() == R.id.delete_button && !savedRows.isEmpty()) {
            DialogUtils.showConfirmDialog(getHostActivity(), null, getString(R.string.shop_delete_saved_msg),
                    getString(android.R.string.ok), getString(android.R.string.cancel), true,
                    new DialogUtils.OnAlertResultListener() {
                        @Override
                        public void onPositive() {
                            deleteSavedLists();
                        }
                    });
        }
    }

    /** Keeps only the current list, the newest row of the table. */
    public void deleteSavedLists() {
        List<ShoppingHistoryRow> rows = ShoppingHistoryTable.getInstance(appContext).getRows();
        // Row 0 is the newest, the current list. When this is reached from onClick, savedRows is
        // not empty, so the table holds at least two rows and row 0 exists.
        int currentId = rows.get(0).id;
        ShoppingHistoryTable.getInstance(appContext).deleteRowsExceptId(appContext, currentId);
        // Details are removed by pid, so the current list keeps its items while every saved list
        // loses its items.
        ShoppingDetailTable.getInstance(appContext).deleteDetailsExceptPid(appContext, currentId);
        refresh();
    }
}
