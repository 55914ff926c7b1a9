/*
 * Shows the saved calculation history in a list, and swaps the list and delete button for an
 * empty-state message whenever CalcHistoryTable holds no rows. onCreateView stores the application
 * context that onViewCreated and refresh use for every table lookup. onViewCreated then binds the
 * views, attaches the adapter and its callbacks, and calls refresh. refresh recounts the rows,
 * sets the three views' visibility and reloads the adapter, so it runs after each change: a
 * confirmed delete-all or a single row deleted through the adapter.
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
import com.bellatia.calc.currency.db.CalcHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;
import dialog.DialogUtils;

public class CalcHistoryFragment extends BaseFragment2 implements View.OnClickListener {
    public ImageButton mDeleteButton;
    public ListView mHistoryListView;
    public CalcHistoryAdapter mHistoryAdapter;
    public TextView mEmptyTextView;

    @Override
    public final void refresh() {
        // Returns early when called before onViewCreated has bound the views; mDeleteButton needs
        // no check because onViewCreated assigns it before these two.
        if (mHistoryListView == null || mEmptyTextView == null) {
            return;
        }

        // With a count of 0 the delete button and list become GONE and the empty text VISIBLE;
        // with 3 rows it is the reverse.
        int count = CalcHistoryTable.getCalcHistoryTable(appContext).count(appContext);
        mDeleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mHistoryListView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mEmptyTextView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);

        mHistoryAdapter.refresh();
    }

    public final void deleteAll() {
        CalcHistoryTable db = CalcHistoryTable.getCalcHistoryTable(appContext);
        int count = db.count(appContext);
        // With no rows no dialog opens, so the button does nothing.
        if (count > 0) {
            DialogUtils.showConfirmDialog(requireActivity(),
                    R.string.menu_delete_all_calc_history,
                    R.string.msg_sure_delete, android.R.string.ok, new DeleteAllListener(db));
        }
    }

    // Clears the whole history once the user confirms the dialog.
    private class DeleteAllListener implements DialogUtils.OnAlertResultListener {
        /**
         * Held so the confirmed delete runs on the table instance fetched when the dialog opened.
         */
        CalcHistoryTable db;

        DeleteAllListener(CalcHistoryTable db) {
            this.db = db;
        }

        @Override
        public void onPositive() {
            db.deleteAll(appContext);
            // Recounts afterwards so the views match the number of rows left after the deletion.
            refresh();
        }

        @Override
        public void onNegative() {
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_button:
                deleteAll();
                break;
            default:
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here because onViewCreated and refresh reach the database through this
        // context.
        appContext = requireActivity().getApplicationContext();

        return inflater.inflate(R.layout.fragment_calc_history, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        mDeleteButton = view.findViewById(R.id.delete_button);
        mDeleteButton.setOnClickListener(this);

        mHistoryListView = view.findViewById(R.id.history_listview);
        mHistoryAdapter = new CalcHistoryAdapter(requireActivity(), 3);
        mHistoryAdapter.listener = new CalcHistoryAdapter.CalcHistoryListener() {
            @Override
            public void onItemClick(CalcHistoryTable.CalcHistoryRow item) {
                // A tapped row's formula goes back into the calculator at the cursor.
                MainActivity host = (MainActivity) requireActivity();
                // When the content area shows any other fragment, the tap is ignored and the
                // drawer stays open.
                if (host.contentFragment instanceof CalculatorFragment) {
                    ((CalculatorFragment) host.contentFragment).insertFormulaText(item.formula, false);
                    host.drawerLayout.closeDrawers();
                }
            }

            @Override
            public void onDeleteClick() {
                // Recounts after a row is removed, so deleting the last row switches the view to
                // the empty message.
                refresh();
            }
        };
        mHistoryListView.setAdapter(mHistoryAdapter);

        mEmptyTextView = view.findViewById(R.id.history_empty_textview);

        int count = CalcHistoryTable.getCalcHistoryTable(appContext).count(appContext);
        mHistoryListView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mEmptyTextView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);

        refresh();

        // The base class's onViewCreated runs only after all views, the adapter and the first
        // refresh are in place.
        super.onViewCreated(view, savedInstanceState);
    }
}
