/*
 * Lets the user pick the from or to currency from a resource list, with recently used currencies
 * moved to the top, the current code scrolled into view and a search box. The full list is built
 * once in onCreate. A second list, filteredCurrencies, is the single object the adapter shows, and
 * filterCurrencies refills it in place from the full list and reapplies the adapter's fields. The
 * search listener and the adapter's item listener both hold this activity.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.FinishClickListener;
import platform.ScreenUtils;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b7.StringMatchUtil;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.AdBaseActivity;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui.callbacks.CurrencySearchListener;

import o6.CurrencyAdapter;

import app.calc.ui.CurrencyItem;

import settings.AppFormatUtil;

import v3.ActionCallback;

import dialog.DialogUtils;

public class CurrencyChooseActivity extends AdBaseActivity {

    public String currentCode;
    public boolean isFromCurrency;

    public RecyclerView recyclerView;
    public CurrencyAdapter adapter;
    public SearchView searchView;
    public ImageView bgImageView;

    public ArrayList allCurrencies;
    public ArrayList filteredCurrencies;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_currency);

        Intent intent = getIntent();
        // currentCode is null when the extra is absent; no row then matches it, and
        // selectedPosition stays 0.
        currentCode = intent.getStringExtra("currency_code");
        // When the extra is missing this defaults to the from currency, which also decides the
        // toolbar title.
        isFromCurrency = intent.getBooleanExtra("is_from_currency", true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(isFromCurrency ? R.string.choose_from_currency : R.string.choose_to_currency));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this, 7));

        bgImageView = (ImageView) findViewById(R.id.calc_bg_imageview);

        int bgColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        bgImageView.setImageDrawable(new ColorDrawable(bgColor));

        int themeColor = AppFormatUtil.getThemeColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }
        if (ScreenUtils.canColorStatusBar) {
            getWindow().setStatusBarColor(DialogUtils.scaleColor(0.1f, themeColor));
        }

        String[] allCodeArray = getResources().getStringArray(R.array.currency_code_array);
        allCurrencies = new ArrayList();
        // For example, "abcdefghij" gives code "hij" and name "abcd", and the three characters
        // between them are dropped. A string of 3 or fewer characters becomes the whole code, and
        // one of 4 or 5 characters gets an empty name.
        for (String code : allCodeArray) {
            // The last 3 characters are the currency code, the part before the last 6 is the name
            CurrencyItem currencyItem = new CurrencyItem(
                    (3 >= code.length() ? code : code.substring(code.length() - 3, code.length())),
                    (code.length() - 6 < 0 ? "" : code.substring(0, code.length() - 6) ));
            allCurrencies.add(currencyItem);
        }

        // Recently used currencies are moved to the top
        ArrayList<String> recentCodes = AppFormatUtil.getRecentCurrencyCodes(this);
        // Each recent code that is found is moved to index 0 in turn, so the last entry in
        // recentCodes ends up first: recent [A, B] gives B, A, then the rest in resource order.
        // Codes not in the list are skipped, and a repeated code is moved to the front again.
        for (String recentCode : recentCodes) {
            CurrencyItem movingItem = null;
            for (Iterator iterator = allCurrencies.iterator(); iterator.hasNext();) {
                CurrencyItem item = (CurrencyItem) iterator.next();
                if (item.code.equals(recentCode)) {
                    iterator.remove();
                    item.recent = true;
                    movingItem = item;
                    break;
                }
            }
            if (movingItem != null)
                allCurrencies.add(0, movingItem);
        }

        // A separate list lets filtering clear it without losing allCurrencies. The adapter keeps
        // this same object, so later refills change what it shows.
        filteredCurrencies = new ArrayList();
        filteredCurrencies.addAll(allCurrencies);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CurrencyAdapter();
        adapter.context = getApplicationContext();
        adapter.highlightColor = ContextCompat.getColor(this, R.color.calc_keypad_red);
        adapter.items = filteredCurrencies;
        adapter.currentCode = currentCode;
        adapter.query = null;
        // itemCount is kept by hand next to items, so it must be reset on every list change, as
        // filterCurrencies does.
        adapter.itemCount = filteredCurrencies.size();
        adapter.notifyDataSetChanged();
        adapter.listener = new ActionCallback(this, 15);
        recyclerView.setAdapter(adapter);

        int selectedPosition = 0;
        // The first matching row wins, and with no match selectedPosition stays 0. A selection at
        // row 10 scrolls to row 7.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (((CurrencyItem) adapter.items.get(i)).code.equals(adapter.currentCode)) {
                selectedPosition = i;
                break;
            }
        }
        // Scrolls to three rows above the selection, or to the top when it is in the first three
        // rows.
        recyclerView.scrollToPosition(Math.max(0, selectedPosition - 3));

        adLayout = (ViewGroup) findViewById(R.id.ad_layout);
        adEmptyLayout = (ViewGroup) findViewById(R.id.ad_empty_layout);

        loadAds();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_currency_choose, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // getActionView can return null, and then no hint or search listener is set, so the list
        // cannot be filtered.
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.menu_search));
            searchView.setOnQueryTextListener(new CurrencySearchListener(this));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * A null or empty filter restores the full list. Otherwise an item is kept when
     * StringMatchUtil matches its code or its name, in full-list order, so recent currencies stay
     * on top. The filter is also stored as the adapter's query.
     */
    public static void filterCurrencies(final CurrencyChooseActivity activity, final String filter) {
        activity.filteredCurrencies.clear();
        if (filter == null || filter.length() == 0) {
            activity.filteredCurrencies.addAll(activity.allCurrencies);
        } else {
            for (CurrencyItem item : (ArrayList<CurrencyItem>) activity.allCurrencies) {
                if (StringMatchUtil.matches(item.code, filter) || StringMatchUtil.matches(item.name, filter))
                    activity.filteredCurrencies.add(item);
            }
        }
        // Reassigns the same list and current code, then resets itemCount before notifying, so the
        // adapter's count matches the new contents.
        CurrencyAdapter adapter = activity.adapter;
        ArrayList filteredCurrencies = activity.filteredCurrencies;
        String currentCode = activity.currentCode;
        adapter.items = filteredCurrencies;
        adapter.currentCode = currentCode;
        adapter.query = filter;
        adapter.itemCount = filteredCurrencies.size();
        adapter.notifyDataSetChanged();
    }
}
