package app.calc.ui;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.db.CalcHistoryTable;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.view.CurrencyFormatView;
import com.bellatia.calc.currency.utils.Application;
import dialog.DialogUtils;

/**
 * Events of a history pane's list, chosen by mode. Mode 21 (TimeHistoryFragment), 15
 * (SalaryHistoryFragment), 11 (LoanHistoryFragment), 9 (InterestHistoryFragment): a row deleted from the list may leave it empty, so the pane refreshes.
 * Mode 16 (SettingsFragment): OK in the my-currency dialog stores the format typed in its view.
 */
public final class CalcHistoryListener implements CalcHistoryAdapter.CalcHistoryListener,
        DialogUtils.OnAlertResultListener {
    public final Object owner;
    public final int mode;

    public CalcHistoryListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onItemClick(CalcHistoryTable.CalcHistoryRow item) {
        // Only the calculator's own pane lists CalcHistory rows; the other panes get no taps.
    }

    @Override
    public void onDeleteClick() {
        switch (mode) {
            case 21:
                ((BaseFragment2) owner).refresh();
                break;
            case 15:
                ((BaseFragment2) owner).refresh();
                break;
            case 11:
            case 9:
                ((BaseFragment2) owner).refresh();
                break;
        }
    }

    @Override
    public void onPositive() {
        switch (mode) {
            case 16: {
                SettingsFragment fragment = (SettingsFragment) owner;
                CurrencyFormatView view = DialogUtils.sDialog.findViewById(R.id.currency_format_view);
                String[] format = view.getCurrencyFormat();
                fragment.currencyFormat = format[0] + "|" + format[1];
                PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                        .putString("setting_my_currency", fragment.currencyFormat).apply();
                fragment.showCurrencyFormat();
                // The money screens read the format when they are made again.
                Application.sNeedToRestart = true;
                break;
            }
        }
    }
}
