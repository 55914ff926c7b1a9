/*
 * Lists saved salary calculations from SalaryHistoryTable through a CalcHistoryAdapter and offers
 * a delete-all that asks for confirmation first. onViewCreated wires the views and adapter, then
 * calls refresh, which sets the visibility of the list, empty text and delete button from the
 * table's count and reloads the adapter.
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
import com.bellatia.calc.currency.db.SalaryHistoryTable;

/**
 * Shows the salary history stored in SalaryHistoryTable. The delete-all
 * button appears only while that history has at least one entry.
 */
public class SalaryHistoryFragment extends BaseFragment2 implements View.OnClickListener {
    public TextView emptyView;
    public ImageButton deleteButton;
    public ListView historyList;
    public CalcHistoryAdapter historyAdapter;

    @Override
    public void refresh() {
        // Returns early until onViewCreated has assigned the views, so calls made before the view
        // exists change nothing.
        if (historyList == null || emptyView == null) {
            return;
        }

        // A count of zero or less hides the list and delete button and shows the empty text; any
        // positive count does the reverse.
        int count = SalaryHistoryTable.getInstance(appContext).getCount(appContext);
        deleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        historyList.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
        historyAdapter.refresh();
    }

    public void confirmDeleteAll() {
        final SalaryHistoryTable db = SalaryHistoryTable.getInstance(appContext);
        // With nothing stored no dialog appears; otherwise the confirmation goes to
        // ConfirmListener kind 8 together with this table.
        if (db.getCount(appContext) <= 0) {
            // 지울 내역이 없음
        } else {
            // 삭제 확인
            DialogUtils.showConfirmDialog(getHostActivity(), R.string.menu_delete_all_calc_history, R.string.msg_sure_delete, android.R.string.ok,
                    new ConfirmListener(this, db, 8));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the delete button routes clicks here.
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
        // Adapter kind 7, with a CalcHistoryListener of kind 15 receiving item events.
        historyAdapter = new CalcHistoryAdapter(getHostActivity(), 7);
        historyAdapter.listener = new CalcHistoryListener(this, 15);
        historyList.setAdapter(historyAdapter);

        emptyView = (TextView) view.findViewById(R.id.history_empty_textview);

        // Visibility is set once here and again by refresh, which also refreshes the
        // adapter. emptyView must be assigned before that call, or it returns early.
        int count = SalaryHistoryTable.getInstance(appContext).getCount(appContext);
        historyList.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);

        refresh();

        super.onViewCreated(view, savedInstanceState);
    }
}
