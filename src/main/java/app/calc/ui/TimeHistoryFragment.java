/*
 * Lists saved time calculations from TimeHistoryTable through a CalcHistoryAdapter, with a
 * delete-all button that asks for confirmation. onViewCreated wires the views, then calls refresh,
 * which sets visibility from the table's count and reloads the adapter.
 */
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
import com.bellatia.calc.currency.db.TimeHistoryTable;

/** The time calculator's history pane: the saved TimeHistory rows. */
public class TimeHistoryFragment extends BaseFragment2 implements View.OnClickListener {
    public TextView emptyView;
    public ImageButton deleteButton;
    public ListView historyList;
    public CalcHistoryAdapter historyAdapter;

    @Override
    public void refresh() {
        // Returns early until onViewCreated has assigned the list and the empty text.
        if (historyList == null || emptyView == null) {
            return;
        }

        // A count of 0 or less hides the list and delete button and shows the empty text.
        int count = TimeHistoryTable.getInstance(appContext).getCount(appContext);
        deleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        historyList.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
        historyAdapter.refresh();
    }

    public void confirmDeleteAll() {
        // After confirmation, ConfirmListener kind 12 acts on this table.
        final TimeHistoryTable db = TimeHistoryTable.getInstance(appContext);
        // An empty history shows no dialog.
        if (db.getCount(appContext) <= 0) {
            // 지울 내역이 없음
        } else {
            // 삭제 확인
            DialogUtils.showConfirmDialog(getHostActivity(), R.string.menu_delete_all_calc_history, R.string.msg_sure_delete, android.R.string.ok,
                    new ConfirmListener(this, db, 12));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_button) {
            confirmDeleteAll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here so that onViewCreated and refresh can query the table.
        appContext = getHostActivity().getApplicationContext();
        View rootView = inflater.inflate(R.layout.fragment_calc_history, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        deleteButton = (ImageButton) view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);

        // history list
        historyList = (ListView) view.findViewById(R.id.history_listview);
        // Adapter kind 11, with a CalcHistoryListener of kind 21 receiving item events.
        historyAdapter = new CalcHistoryAdapter(getHostActivity(), 11);
        historyAdapter.listener = new CalcHistoryListener(this, 21);
        historyList.setAdapter(historyAdapter);

        emptyView = (TextView) view.findViewById(R.id.history_empty_textview);

        // refresh sets these again and also sets the delete button, whose visibility is set only
        // there; emptyView must be assigned before that call, or refresh returns without acting.
        int count = TimeHistoryTable.getInstance(appContext).getCount(appContext);
        historyList.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);

        refresh();

        super.onViewCreated(view, savedInstanceState);
    }
}
