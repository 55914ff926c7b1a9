/*
 * Shows the stored discount history through CalcHistoryAdapter with kind 1, and rows report to
 * KeypadActionListener mode 3. The table's row count decides what shows: the list when there are
 * rows, the empty text when there are none, and the delete button only alongside rows. The delete
 * button leads to confirmDeleteAll, which passes the table to ConfirmListener mode 2 as the
 * dialog's result listener.
 */
package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bellatia.calc.currency.R;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;
import com.bellatia.calc.currency.db.DiscountHistoryTable;
import dialog.DialogUtils;

/**
 * Lists the discount history with a button that deletes all entries after confirmation.
 */
public class DiscountHistoryFragment extends BaseFragment2 implements View.OnClickListener {

    public ListView historyListView;
    public TextView emptyTextView;
    public CalcHistoryAdapter historyAdapter;
    public ImageButton deleteButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // appContext is set here, before onViewCreated, refresh and confirmDeleteAll use it to
        // reach the table; being the application context, it is not tied to this screen's views.
        appContext = getHostActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_calc_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        deleteButton = view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);

        historyListView = view.findViewById(R.id.history_listview);
        historyAdapter = new CalcHistoryAdapter(getHostActivity(), 1);
        historyAdapter.listener = new KeypadActionListener(this, 3);
        historyListView.setAdapter(historyAdapter);

        emptyTextView = view.findViewById(R.id.history_empty_textview);
        // Visibility is set from the stored count before refresh runs, and refresh also
        // sets the delete button.
        int count = DiscountHistoryTable.getInstance(appContext).getCount(appContext);
        historyListView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyTextView.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);

        // Besides repeating the two visibilities above, refresh sets the delete button and has the
        // adapter read its rows again.
        refresh();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void refresh() {
        // refresh may be called before onViewCreated has run. deleteButton is assigned in the
        // same pass as these views, so checking these two covers it.
        if (historyListView == null || emptyTextView == null) {
            return;
        }

        int count = DiscountHistoryTable.getInstance(appContext).getCount(appContext);
        // With a count of 0 the button hides along with the list, leaving only the empty text.
        deleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        historyListView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyTextView.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
        historyAdapter.refresh();
    }

    public void confirmDeleteAll() {
        DiscountHistoryTable historyDb = DiscountHistoryTable.getInstance(appContext);
        // The count is read again when the button is tapped rather than taken from the last
        // refresh.
        int count = historyDb.getCount(appContext);
        // Nothing to delete, so no confirmation dialog is shown.
        if (count <= 0) {
            return;
        }
        // The table travels with the listener, so the dialog's result is handled against this same
        // DiscountHistoryTable instance.
        DialogUtils.showConfirmDialog(getHostActivity(), R.string.menu_delete_all_calc_history, R.string.msg_sure_delete,
                android.R.string.ok, new ConfirmListener(this, historyDb, 2));
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is handled; clicks from any other view fall through the switch
        // and do nothing.
        switch (v.getId()) {
            case R.id.delete_button:
                confirmDeleteAll();
                break;
        }
    }
}
