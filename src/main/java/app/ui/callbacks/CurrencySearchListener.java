/*
 * Filters the currency list in CurrencyChooseActivity as the user types into a SearchView, and
 * again on submit, passing the raw query each time.
 */
package app.ui.callbacks;

import androidx.appcompat.widget.SearchView;

import com.bellatia.calc.currency.ui.activity.CurrencyChooseActivity;

public final class CurrencySearchListener implements SearchView.OnQueryTextListener {
    public final CurrencyChooseActivity activity;

    public CurrencySearchListener(CurrencyChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(String s) {
        CurrencyChooseActivity.filterCurrencies(activity, s);
        // Returning false leaves SearchView to carry out its own default action as well.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String s) {
        CurrencyChooseActivity.filterCurrencies(activity, s);
        return false;
    }
}
