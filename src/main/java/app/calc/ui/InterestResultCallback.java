package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.InterestHistoryTable;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;
import dialog.DialogUtils;

/**
 * The interest screen's history pane: the saved InterestHistory rows with a button that deletes all
 * of them after confirmation. An empty history shows the empty text in place of the list.
 */
public class InterestResultCallback extends BaseFragment2 implements View.OnClickListener {

    public ListView historyListView;
    public TextView emptyTextView;
    public CalcHistoryAdapter historyAdapter;
    public ImageButton deleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_calc_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        deleteButton = view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);

        historyListView = view.findViewById(R.id.history_listview);
        historyAdapter = new CalcHistoryAdapter(getHostActivity(), 9);
        historyAdapter.listener = new CalcHistoryListener(this, 9);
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
        int count = InterestHistoryTable.getInstance(appContext).count(appContext);
        deleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        historyListView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyTextView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        historyAdapter.refresh();
    }

    /** An empty history shows no confirmation. */
    public void confirmDeleteAll() {
        InterestHistoryTable table = InterestHistoryTable.getInstance(appContext);
        if (table.count(appContext) > 0) {
            DialogUtils.showConfirm(getHostActivity(), R.string.menu_delete_all_calc_history, R.string.msg_sure_delete,
                    android.R.string.ok, new ConfirmListener(this, table, 9));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_button) {
            confirmDeleteAll();
        }
    }
}
