/*
 * Shows the rows counted in LoanHistoryTable as a list with a delete-all button and an empty-state
 * text. The row count decides which of these views is visible. refresh reapplies that choice and
 * reloads the adapter. The views are bound in onViewCreated, so refresh does nothing before then.
 * Clearing goes through a confirmation dialog, whose listener receives this fragment and the
 * table.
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
import com.bellatia.calc.currency.db.LoanHistoryTable;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;
import dialog.DialogUtils;

public class LoanHistoryFragment extends BaseFragment2 implements View.OnClickListener {

    public ImageButton deleteButton;
    public ListView historyList;
    public CalcHistoryAdapter historyAdapter;
    public TextView emptyView;

    @Override
    public final void refresh() {
        // These fields are null until onViewCreated binds them, so an early call exits here;
        // deleteButton is bound in the same method, just before historyList.
        if (historyList == null || emptyView == null) {
            return;
        }
        // With one or more rows the button and list show and the empty text is GONE; with zero
        // rows it is the reverse.
        int count = LoanHistoryTable.getInstance(appContext).count(appContext);
        deleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        historyList.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        historyAdapter.refresh();
    }

    public final void clearHistory() {
        LoanHistoryTable historyDb = LoanHistoryTable.getInstance(appContext);
        int count = historyDb.count(appContext);
        // With zero rows no dialog opens, so there is never a prompt to delete an empty history.
        if (count > 0) {
            DialogUtils.showConfirmDialog(getHostActivity(), R.string.menu_delete_all_calc_history,
                    R.string.msg_sure_delete, android.R.string.ok, new ConfirmListener(this, historyDb, 6));
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.delete_button: {
                clearHistory();
                break;
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // appContext is set here because onViewCreated and refresh read it, and the framework
        // calls this method first.
        appContext = getHostActivity().getApplicationContext();

        final View layout = inflater.inflate(R.layout.fragment_calc_history, container, false);
        return layout;
    }

    @Override
    public final void onViewCreated(View inflatedView, final Bundle savedInstanceState) {

        deleteButton = inflatedView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        historyList = inflatedView.findViewById(R.id.history_listview);
        historyAdapter = new CalcHistoryAdapter(getHostActivity(), 5);
        historyAdapter.listener = new CalcHistoryListener(this, 11);
        historyList.setAdapter(historyAdapter);

        emptyView = inflatedView.findViewById(R.id.history_empty_textview);


        LoanHistoryTable historyDb = LoanHistoryTable.getInstance(appContext);
        int count = historyDb.count(appContext);

        historyList.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);

        // refresh also sets the delete button's visibility and reloads the adapter, which the two
        // lines above do not do.
        refresh();

        super.onViewCreated(inflatedView, savedInstanceState);
    }
}
