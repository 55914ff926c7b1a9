/*
 * Fills the unit converter's history pane, counting rows straight from UnitHistoryTable and acting
 * itself as both the row listener and the delete-all confirmation listener. A row tap casts the
 * host to MainActivity and its content fragment to UnitFragment, so it needs the Units screen to
 * be the one shown. A deleted row or a confirmed delete-all reloads the pane through refresh.
 */
package app.calc.ui;

import com.bellatia.calc.currency.db.CalcHistoryTable;
import com.bellatia.calc.currency.db.UnitHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;

import adapter.CalcHistoryAdapter;
import dialog.DialogUtils;

/**
 * The unit converter's history pane: the saved conversions. A tap puts one back on the Units screen;
 * a deleted row and the delete-all confirmation refresh the pane.
 */
public class UnitHistoryFragment extends HistoryPaneFragment
        implements CalcHistoryAdapter.CalcHistoryListener, DialogUtils.OnAlertResultListener {

    public UnitHistoryFragment() {
        super(17);
    }

    @Override
    protected int count() {
        return UnitHistoryTable.getInstance(appContext).getCount(appContext);
    }

    @Override
    protected CalcHistoryAdapter.CalcHistoryListener rowListener() {
        return this;
    }

    @Override
    protected DialogUtils.OnAlertResultListener deleteAllListener() {
        return this;
    }

    @Override
    public void onItemClick(CalcHistoryTable.CalcHistoryRow item) {
    }

    @Override
    public void onRowClick(Object row) {
        MainActivity host = (MainActivity) getHostActivity();
        ((UnitFragment) host.contentFragment).restore((UnitHistoryTable.UnitHistoryRow) row);
        host.closeRightDrawer();
    }

    @Override
    public void onDeleteClick() {
        refresh();
    }

    @Override
    public void onConfirm() {
        // The table is emptied before refresh, so the reload reads an empty table.
        UnitHistoryTable.getInstance(appContext).deleteAll(appContext);
        refresh();
    }
}
