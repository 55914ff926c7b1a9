package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.VatHistoryTable;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;
import dialog.DialogUtils;

/** The VAT screen's history pane: the saved VatHistory rows, with a delete-all button. */
public class VatHistoryFragment extends BaseFragment2 {
    public CalcHistoryAdapter adapter;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calc_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view;
        adapter = new CalcHistoryAdapter(getHostActivity(), 4);
        ((ListView) view.findViewById(R.id.history_listview)).setAdapter(adapter);
        view.findViewById(R.id.delete_button).setOnClickListener(v -> {
            if (!adapter.isEmpty()) {
                DialogUtils.showConfirmDialog(getHostActivity(), R.string.menu_delete_all_calc_history, R.string.msg_sure_delete,
                        android.R.string.ok, new DialogUtils.OnAlertResultListener() {
                            @Override
                            public void onConfirm() {
                                VatHistoryTable.getInstance(appContext).deleteAll(appContext);
                                refresh();
                            }
                        });
            }
        });
        refresh();
    }

    /** Lists the rows again; the list, the empty text and the delete button follow the count. */
    @Override
    public void refresh() {
        if (view == null) {
            return;
        }
        adapter.refresh();
        boolean any = !adapter.isEmpty();
        view.findViewById(R.id.delete_button).setVisibility(any ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.history_listview).setVisibility(any ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.history_empty_textview).setVisibility(any ? View.GONE : View.VISIBLE);
    }
}
