package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatia.calc.currency.R;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;
import dialog.DialogUtils;

/**
 * A screen's history pane: the rows of one history table (the adapter's kind) with a button that
 * deletes all of them after confirmation. An empty history shows the empty text in place of the
 * list and hides the button. Each screen's pane names its kind, its count, its row listener and what
 * the confirmation does.
 */
public abstract class HistoryPaneFragment extends BaseFragment2 implements View.OnClickListener {

    public ListView historyListView;
    public TextView emptyTextView;
    public CalcHistoryAdapter historyAdapter;
    public ImageButton deleteButton;

    private final int kind;

    protected HistoryPaneFragment(int kind) {
        this.kind = kind;
    }

    /** The number of rows the pane lists. */
    protected abstract int count();

    /** Told when a row is deleted from the list; null for a pane that is not. */
    protected abstract CalcHistoryAdapter.CalcHistoryListener rowListener();

    /** The answer to the delete-all confirmation. */
    protected abstract DialogUtils.OnAlertResultListener deleteAllListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calc_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        deleteButton = view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);

        historyListView = view.findViewById(R.id.history_listview);
        historyAdapter = new CalcHistoryAdapter(getHostActivity(), kind);
        historyAdapter.listener = rowListener();
        historyListView.setAdapter(historyAdapter);

        emptyTextView = view.findViewById(R.id.history_empty_textview);
        refresh();

        super.onViewCreated(view, savedInstanceState);
    }

    /** Does nothing until onViewCreated has looked up the views. */
    @Override
    public void refresh() {
        if (historyListView == null || emptyTextView == null) {
            return;
        }
        historyAdapter.refresh();
        int count = count();
        deleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        historyListView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyTextView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    /** An empty history shows no confirmation. */
    public void confirmDeleteAll() {
        if (count() > 0) {
            DialogUtils.showConfirmDialog(getHostActivity(), R.string.menu_delete_all_calc_history, R.string.msg_sure_delete,
                    android.R.string.ok, deleteAllListener());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_button) {
            confirmDeleteAll();
        }
    }
}
