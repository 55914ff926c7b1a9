/*
 * Lists saved tip calculations for the right drawer. Each refresh counts rows in TipHistoryTable,
 * sets the visibility of the list, the empty text and the delete button from that count, and
 * reloads the adapter. TipFragment calls refresh after saving a row. The delete button deletes
 * nothing here: it opens a confirm dialog whose ConfirmListener gets the table.
 */
package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;
import com.bellatia.calc.currency.R;
import dialog.DialogUtils;
import com.bellatia.calc.currency.db.TipHistoryTable;

/**
 * Tip history list with a delete-all button. An empty history shows the empty text in place
 * of the list.
 */
public class TipHistoryFragment extends BaseFragment2 implements View.OnClickListener {

    public ListView historyList;
    public CalcHistoryAdapter adapter;
    public TextView emptyText;
    public ImageButton deleteButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_calc_history, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        deleteButton = (ImageButton) view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);

        historyList = (ListView) view.findViewById(R.id.history_listview);
        // The adapter is built with type 2, and its row listener is a KeypadActionListener with
        // mode 5.
        adapter = new CalcHistoryAdapter(getHostActivity(), 2);
        adapter.listener = new KeypadActionListener(this, 5);
        historyList.setAdapter(adapter);

        emptyText = (TextView) view.findViewById(R.id.history_empty_textview);

        // The list and empty text are set from the row count before refresh, which repeats
        // this and also sets the delete button.
        int count = TipHistoryTable.getInstance(appContext).getCount(appContext);
        // The list and empty text are set here directly, before refresh runs.
        historyList.setVisibility((count > 0) ? View.VISIBLE : View.GONE);
        emptyText.setVisibility((count > 0) ? View.GONE : View.VISIBLE);

        refresh();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void refresh() {
        // Does nothing until onViewCreated has set the views, so a call before the view exists is
        // harmless.
        if (historyList != null && emptyText != null) {
            int count = TipHistoryTable.getInstance(appContext).getCount(appContext);
            // deleteButton is assumed set whenever the list and empty text are, since
            // onViewCreated assigns it first.
            deleteButton.setVisibility((count > 0) ? View.VISIBLE : View.GONE);
            historyList.setVisibility((count > 0) ? View.VISIBLE : View.GONE);
            emptyText.setVisibility((count > 0) ? View.GONE : View.VISIBLE);
            adapter.refresh();
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_button: {
                confirmDeleteAll();
                break;
            }
        }
    }

    public final void confirmDeleteAll() {
        final TipHistoryTable historyDb = TipHistoryTable.getInstance(appContext);
        // With no rows no dialog opens, so tapping delete on an empty history does nothing.
        if (historyDb.getCount(appContext) > 0) {
            DialogUtils.showConfirmDialog(getHostActivity(), R.string.menu_delete_all_calc_history, R.string.msg_sure_delete,
                    android.R.string.ok, new ConfirmListener(this, historyDb, 3));
        }
    }
}
