/*
 * Runs the screen for the shopping list being edited: it loads or creates the current history row,
 * shows that row's detail rows through ShoppingAdapter, and handles the options menu and the
 * drag-and-drop hint overlay. The fragment keeps historyRow, details and adapter.historyRow in
 * step. After any change to the tables, details is read again with getRowsByPid and the adapter is
 * reloaded. Store, new list and both copy paths each insert a fresh ShoppingHistoryRow that
 * becomes current, then refresh the history pane in the right drawer. Confirmations, sharing and
 * animation ends go to ShoppingDialogListener and ShoppingAnimationListener, each built with this
 * fragment and a numeric code.
 */
package app.calc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.ShoppingDetailTable.ShoppingDetailRow;
import com.bellatia.calc.currency.db.ShoppingHistoryTable.ShoppingHistoryRow;
import com.bellatia.calc.currency.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.ShoppingAdapter;
import base.BaseFragment;
import settings.AppFormatUtil;
import com.bellatia.calc.currency.db.ShoppingDetailTable;
import com.bellatia.calc.currency.db.ShoppingHistoryTable;
import dialog.DialogUtils;
import helper.ItemDragCallback;
import common.CalendarDate;
import platform.ScreenUtils;
import prefs.PrefUtils;
import strings.StringUtils;

/**
 * Screen for the current shopping list. The list is the ShoppingHistoryRow in historyRow, and
 * details holds its rows as read from ShoppingDetailTable. Storing, starting new and copying all make
 * a fresh history row the current one.
 */
public class ShoppingFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Totals area: the plain, selected, discount and tax sum views are bound in onViewCreated; the
     * "sel" and "more" layouts start hidden there.
     */
    public TextView sumTextView;
    public TextView selSumTitleTextView;
    public TextView selSumTextView;
    public ViewGroup selSumLayout;
    public ViewGroup sumMoreLayout;
    public ViewGroup selSumMoreLayout;
    public ViewGroup discountSumLayout;
    public ViewGroup taxSumLayout;
    public ViewGroup selDiscountSumLayout;
    public ViewGroup selTaxSumLayout;
    public TextView discountSumTextView;
    public TextView taxSumTextView;
    public TextView selDiscountSumTextView;
    public TextView selTaxSumTextView;

    public RecyclerView recyclerView;
    public ShoppingAdapter adapter;

    /**
     * Rows of historyRow as last read from ShoppingDetailTable. isAllEmpty, hasCheckedRows,
     * getCheckedRows and the menu checks read this list, not the table, so it must be re-read
     * after the table changes.
     */
    public ArrayList<ShoppingDetailRow> details;
    /**
     * Null until onViewCreated. It is replaced by store, newShopping and both copy methods, and
     * adapter.historyRow must be set to the same object each time.
     */
    public ShoppingHistoryRow historyRow = null;

    public ViewGroup dragDropHintLayout;
    public ImageView dragDropHintImageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The application context is cached before the view exists because onViewCreated and the
        // menu callbacks read appContext.
        appContext = getHostActivity().getApplicationContext();
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_shopping, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final Activity activity = getHostActivity();

        // Setting the title and invalidating the options menu makes onPrepareOptionsMenu run
        // again, so the edit-mode title is current.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_shopping);
            getActivity().invalidateOptionsMenu();
        }

        ((MainActivity) getHostActivity()).panelSlideListener = new RightDrawerListener(this, 1);

        // Both tables are reached through getInstance with the application context, and the same
        // calls are used in every method below.
        ShoppingHistoryTable shopDb = ShoppingHistoryTable.getInstance(appContext);
        ShoppingDetailTable shoppingDetailDb = ShoppingDetailTable.getInstance(appContext);

        // 히스토리 디비를 새로 만들었다면 새 항목을 추가한다.
        if (shopDb.getCount(appContext) == 0) {
            // On a first run the new history row gets one blank detail row with id -1, so the list
            // opens with an empty line to type into.
            historyRow = new ShoppingHistoryRow();
            shopDb.addRow(appContext, historyRow);
            ShoppingDetailRow row = new ShoppingDetailRow();
            row.id = -1;
            row.selected = false;
            row.pid = historyRow.id;
            shoppingDetailDb.addDetail(appContext, row);
        }

        // Count is read again after the insert. If it is still zero, the method returns before any
        // view is bound or the adapter is created.
        if (shopDb.getCount(appContext) == 0) {
            historyRow = null;
        } else {
            // Index 0 of getRows() is the current list. The menu handler reads index 1 as the
            // previously saved list.
            historyRow = (ShoppingHistoryRow) shopDb.getRows().get(0);
        }
        if (historyRow == null) {
            return;
        }
        // Loads the current list's rows into memory. The menu and copy actions work on this
        // snapshot.
        details = shoppingDetailDb.getRowsByPid(historyRow.id);

        // A new history pane is made each time the view is built and registered with
        // MainActivity. Anything holding the old one will not see later refreshes.
        historyFragment = new ShoppingHistoryFragment();
        ((MainActivity) activity).showRightDrawerFragment(historyFragment);
        ((ShoppingHistoryFragment) historyFragment).listener = new ShoppingDialogListener(this, 1);

        sumTextView = view.findViewById(R.id.sum_textview);
        selSumTitleTextView = view.findViewById(R.id.sel_sum_title_textview);
        selSumTextView = view.findViewById(R.id.sel_sum_textview);
        selSumLayout = view.findViewById(R.id.sel_sum_layout);
        sumMoreLayout = view.findViewById(R.id.sum_more_layout);
        selSumMoreLayout = view.findViewById(R.id.sel_sum_more_layout);
        // Selected-sum and "more" layouts are hidden until other code decides to show them.
        selSumLayout.setVisibility(View.GONE);
        sumMoreLayout.setVisibility(View.GONE);
        selSumMoreLayout.setVisibility(View.GONE);

        discountSumLayout = view.findViewById(R.id.discount_sum_layout);
        taxSumLayout = view.findViewById(R.id.tax_sum_layout);
        selDiscountSumLayout = view.findViewById(R.id.sel_discount_sum_layout);
        selTaxSumLayout = view.findViewById(R.id.sel_tax_sum_layout);
        discountSumTextView = view.findViewById(R.id.discount_sum_textview);
        taxSumTextView = view.findViewById(R.id.tax_sum_textview);
        selDiscountSumTextView = view.findViewById(R.id.sel_discount_sum_textview);
        selTaxSumTextView = view.findViewById(R.id.sel_tax_sum_textview);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Adapter starts with mode 0, no drag positions (-1) and count 0. It shares this
        // fragment's historyRow and is filled with reload(false) before it is attached.
        ShoppingAdapter shoppingAdapter = new ShoppingAdapter();
        shoppingAdapter.mode = 0;
        shoppingAdapter.fromPosition = -1;
        shoppingAdapter.toPosition = -1;
        shoppingAdapter.count = 0;
        shoppingAdapter.fragment = this;
        shoppingAdapter.activity = getHostActivity();
        shoppingAdapter.appContext = shoppingAdapter.activity.getApplicationContext();
        shoppingAdapter.historyRow = historyRow;
        shoppingAdapter.reload(false);
        adapter = shoppingAdapter;
        adapter.onChangedListener = new ShoppingDialogListener(this, 2);
        recyclerView.setAdapter(adapter);

        // Drag reordering is handled by ItemDragCallback on the same adapter, so moved rows are
        // reported to it.
        ItemTouchHelper.Callback callback = new ItemDragCallback(adapter, new int[] {0, 2});
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        dragDropHintLayout = view.findViewById(R.id.drag_drop_hint_layout);
        dragDropHintImageView = view.findViewById(R.id.drag_drop_hint_imageview);
        dragDropHintLayout.setOnTouchListener(this);
        // The hint plays until the user dismisses it. onTouch stores false under this key, so
        // later views hide the overlay.
        boolean showHint = PrefUtils.getBoolean(appContext, 0, "show_shopping_list_drag_drop_hint", true);
        if (showHint) {
            startHintAnimation();
        } else {
            dragDropHintLayout.setVisibility(View.GONE);
        }

        // Runs reloadList once the adapter and hint are set up. super.onViewCreated is then called
        // last.
        reloadList();

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.drag_drop_hint_layout:
                // Only ACTION_DOWN reacts. Returning false below leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(500);
                    animation.setAnimationListener(new ShoppingAnimationListener(this, 1));
                    dragDropHintLayout.startAnimation(animation);
                    // The overlay fades from alpha 1 to 0 over 500 ms, and
                    // ShoppingAnimationListener code 1 is told when it ends. The layout is made
                    // unclickable at once so a second touch does nothing.
                    dragDropHintLayout.setClickable(false);

                    StringUtils.putBoolean(appContext, 0, "show_shopping_list_drag_drop_hint", false);
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On request 1012 with RESULT_OK, the adapter re-reads its rows from the table and
        // reloadList runs. Other results only reach super.
        if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.reload(true);
                reloadList();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shopping, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The title names the mode that tapping will switch to: with edit-on-list on, it offers
        // editing in the edit screen.
        menu.findItem(R.id.menu_edit_on_list).setTitle(
                AppFormatUtil.isEditOnList(appContext) ? R.string.shop_edit_in_edit_screen : R.string.shop_edit_on_list
        );
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new_shopping:
                // A list whose rows all have empty cost, count and name is dropped without asking.
                if (isAllEmpty()) {
                    newShopping(false);
                } else {
                    ShoppingHistoryTable shopDb = ShoppingHistoryTable.getInstance(appContext);
                    ShoppingDetailTable shoppingDetailDb = ShoppingDetailTable.getInstance(appContext);
                    boolean lastSavedWithSameValues = false;
                    // Index 1 of getRows() is the last saved list. With fewer than two history
                    // rows there is none, so the confirm dialog always appears.
                    if (shopDb.getCount(appContext) >= 2) {
                        ShoppingHistoryRow lastHistoryRow = (ShoppingHistoryRow) shopDb.getRows().get(1);
                        ArrayList<ShoppingDetailRow> lastDetailRows = shoppingDetailDb.getRowsByPid(lastHistoryRow.id);
                        boolean containsInLast;
                        lastSavedWithSameValues = true;
                        // Checks that each current row has a match somewhere in the saved list.
                        // The saved list may hold extra rows. For example, current [milk] against
                        // saved [milk, bread] still counts as saved, so the list is dropped
                        // without a prompt.
                        for (ShoppingDetailRow currentRow : details) {
                            containsInLast = false;
                            for (ShoppingDetailRow lastRow : lastDetailRows) {
                                // A match needs equal selected state, cost, count and name
                                // strings. taxRate and unit are not compared.
                                if (currentRow.selected == lastRow.selected &&
                                        currentRow.cost.equals(lastRow.cost) &&
                                        currentRow.count.equals(lastRow.count) &&
                                        currentRow.name.equals(lastRow.name)) {
                                    containsInLast = true;
                                    break;
                                }
                            }
                            if (!containsInLast) {
                                lastSavedWithSameValues = false;
                                break;
                            }
                        }
                    }
                    // The current list is deleted with newShopping(false), because its contents
                    // already exist in the last saved list.
                    if (lastSavedWithSameValues) {
                        newShopping(false);
                    } else {
                        DialogUtils.showConfirm(getHostActivity(), R.string.shop_new_shopping,
                                new ShoppingDialogListener(this, 3));
                    }
                }

                break;
            case R.id.menu_copy_as_new_shopping:
                // Copy-as-new asks for confirmation only when a row is checked. Otherwise a toast
                // is shown and nothing changes.
                if (hasCheckedRows()) {
                    DialogUtils.showConfirm(getHostActivity(), R.string.shop_copy_as_new_shopping,
                            new ShoppingDialogListener(this, 7));
                } else {
                    Toast.makeText(getContext(), R.string.shop_no_checked_items, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_copy_to_bottom:
                copyCheckedRows(getCheckedRows());
                break;
            case R.id.menu_delete_all:
                // No dialog is shown when the list is empty or holds only a single blank row.
                if (details.size() == 0) {
                    // no details.
                } else if (details.size() == 1 && details.get(0).cost.length() == 0
                        && details.get(0).count.length() == 0 && details.get(0).name.length() == 0) {
                    // empty detail exists.
                } else {
                    DialogUtils.showConfirmDialog(getHostActivity(),
                            getString(R.string.shop_delete_all_msg), null,
                            getString(android.R.string.ok), getString(android.R.string.cancel),
                            true, new ShoppingDialogListener(this, 0));
                }
                break;
            case R.id.menu_delete_sel:
                if (hasCheckedRows()) {
                    DialogUtils.showConfirmDialog(getHostActivity(),
                            getString(R.string.shop_delete_sel_msg), null,
                            getString(android.R.string.ok), getString(android.R.string.cancel),
                            true, new ShoppingDialogListener(this, 6));
                } else {
                    Toast.makeText(getContext(), R.string.shop_no_checked_items, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_edit_on_list:
                // Flips the stored edit-on-list flag. Recreating the activity rebuilds the screens
                // so the new mode takes effect.
                boolean newVal = !AppFormatUtil.isEditOnList(appContext);
                if (appContext != null) {
                    StringUtils.putBoolean(appContext, 0, "show_edit_on_list", newVal);
                }
                getActivity().recreate();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_layout:
                addNewRow();
                break;
        }
    }

    /** The menu's Send: the list as text or CSV. */
    @Override
    public void send() {
        shareShopping();
    }

    @Override
    public void shareShopping() {
        // Two choices, text and CSV. The chosen index is handled by ShoppingDialogListener code 4.
        CharSequence[] items = new CharSequence[] {
                getString(R.string.menu_send_text),
                getString(R.string.menu_send_csv)
        };
        DialogUtils.showItemsDialog(activity, getString(R.string.menu_send), items, false,
                new ShoppingDialogListener(this, 4));
    }

    public void reloadList() {
        // DelayedFocusRunnable code 7 runs on a new background thread, so reloadList returns at
        // once.
        new Thread(new DelayedFocusRunnable(this, 7)).start();
    }

    public void startHintAnimation() {
        // Timeline: a 200 ms dim to 0.5 alpha played forward and back (400 ms in all), a slide
        // from 1000 ms to 2000 ms, then a 200 ms fade-out from 3000 ms.
        AnimationSet set = new AnimationSet(true);

        Animation anim;
        anim = new AlphaAnimation(1.0f, 0.5f);
        anim.setDuration(200);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        set.addAnimation(anim);

        // Offsets are fractions of the image's own height. Large screens move from 0.2 to 1.2 in
        // landscape or 1.6 in portrait; other screens move from 0 to 0.7.
        float fromYDelta = ScreenUtils.isLargeScreen() ? 0.2f : 0.0f;
        float toYDelta = ScreenUtils.isLargeScreen() ? (ScreenUtils.isLandscape(getContext()) ? 1.2f : 1.6f) : 0.7f;
        anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setStartOffset(1000);
        anim.setDuration(1000);
        set.addAnimation(anim);

        anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        anim.setStartOffset(1000 + 2000);
        // The listener is attached to the final fade-out, so code 0 fires when the whole sequence
        // is over.
        anim.setAnimationListener(new ShoppingAnimationListener(this, 0));
        set.addAnimation(anim);

        dragDropHintImageView.startAnimation(set);
    }

    @Override
    public void store() {
        // Blank rows are deleted from the table before the list is stamped with the date.
        removeEmptyRows();

        ShoppingHistoryTable shopDb = ShoppingHistoryTable.getInstance(appContext);
        ShoppingDetailTable shopDetailDb = ShoppingDetailTable.getInstance(appContext);

        // The current row keeps its id and detail rows and becomes a dated saved entry. The
        // working list then moves to a new history row.
        historyRow.date = new CalendarDate().toString();
        shopDb.updateRow(appContext, historyRow);

        historyRow = new ShoppingHistoryRow();
        shopDb.addRow(appContext, historyRow);

        ShoppingDetailRow newRow;
        // Each row is cloned with id -1 and its pid set to the new row's id, which is read after
        // addRow. The saved entry keeps its own rows.
        for (ShoppingDetailRow row : details) {
            newRow = row.clone();
            newRow.id = -1;
            newRow.pid = historyRow.id;
            shopDetailDb.addDetail(appContext, newRow);
        }

        // Re-reads the copies so details holds the new rows rather than the saved entry's rows.
        details = shopDetailDb.getRowsByPid(historyRow.id);

        adapter.historyRow = historyRow;
        adapter.reload(true);

        historyFragment.refresh();

        Toast.makeText(activity, R.string.shop_confirm_store_msg, Toast.LENGTH_LONG).show();
    }

    /**
     * With store true, the old list is kept with its blank rows removed. With false, the list and
     * its rows are deleted.
     */
    public void newShopping(boolean store) {
        if (store) {
            removeEmptyRows();
        } else {
            deleteCurrentShopping();
        }

        ShoppingHistoryTable shopDb = ShoppingHistoryTable.getInstance(appContext);
        ShoppingDetailTable shopDetailDb = ShoppingDetailTable.getInstance(appContext);

        // The new history row must be current before addNewRow, because addNewRow uses
        // historyRow.id as the pid and order scope.
        historyRow = new ShoppingHistoryRow();
        shopDb.addRow(appContext, historyRow);

        adapter.historyRow = historyRow;
        adapter.reload(true);

        addNewRow();

        // details is read after addNewRow, so it holds the single new blank row.
        details = shopDetailDb.getRowsByPid(historyRow.id);
        reloadList();

        historyFragment.refresh();

        if (store) {
            Toast.makeText(activity, R.string.shop_confirm_store_msg, Toast.LENGTH_LONG).show();
        }
    }

    // Starts a new shopping list that contains copies of the checked rows.
    public static void copyAsNewShopping(ShoppingFragment fragment, boolean store) {
        // Checked rows are taken from details before the old list can be deleted. The in-memory
        // objects stay usable as a copy source after their table rows are gone.
        ArrayList<ShoppingDetailRow> checkedRows = fragment.getCheckedRows();
        if (store) {
            fragment.removeEmptyRows();
        } else {
            fragment.deleteCurrentShopping();
        }

        ShoppingHistoryTable shopDb = ShoppingHistoryTable.getInstance(fragment.appContext);

        fragment.historyRow = new ShoppingHistoryRow();
        shopDb.addRow(fragment.appContext, fragment.historyRow);

        // copyCheckedRows guards on hasCheckedRows over details, which still holds the old list,
        // and writes its copies under the new historyRow.id.
        fragment.copyCheckedRows(checkedRows);

        fragment.adapter.historyRow = fragment.historyRow;
        fragment.adapter.reload(true);
        fragment.adapter.notifyRowsChanged();
        fragment.reloadList();

        fragment.historyFragment.refresh();

        if (store) {
            Toast.makeText(fragment.activity, R.string.shop_confirm_store_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes a copy of the history entry with the given id and makes that copy the current list.
     * The drawer is closed whether or not the id is found.
     */
    public static void copyShopping(ShoppingFragment fragment, int id, boolean store) {
        if (store) {
            fragment.removeEmptyRows();
        } else {
            fragment.deleteCurrentShopping();
        }

        // allEmpty is worked out from details, the in-memory rows of the list being replaced, and
        // also controls the toast below.
        boolean allEmpty = fragment.isAllEmpty();
        if (allEmpty) {
            fragment.deleteCurrentShopping();
        } else {
            fragment.removeEmptyRows();
        }

        ShoppingHistoryTable shopDb = ShoppingHistoryTable.getInstance(fragment.appContext);
        ShoppingHistoryRow targetHistoryRow = null;
        // Linear search by id. If no row matches, the current list is not replaced, though the
        // delete or blank-row removal above has already run.
        for (ShoppingHistoryRow currentItem : (List<ShoppingHistoryRow>) shopDb.getRows()) {
            if (currentItem.id == id) {
                targetHistoryRow = currentItem;
                break;
            }
        }

        if (targetHistoryRow != null) {
            fragment.historyRow = new ShoppingHistoryRow();
            shopDb.addRow(fragment.appContext, fragment.historyRow);
            ShoppingDetailTable shopDetailDb = ShoppingDetailTable.getInstance(fragment.appContext);

            // Rows are read by the source id and cloned with id -1 under the new pid, so the
            // source entry is left as it was.
            ArrayList<ShoppingDetailRow> detailRows = shopDetailDb.getRowsByPid(id);
            ShoppingDetailRow newRow;
            for (ShoppingDetailRow row : detailRows) {
                newRow = row.clone();
                newRow.id = -1;
                newRow.pid = fragment.historyRow.id;
                shopDetailDb.addDetail(fragment.appContext, newRow);
            }

            fragment.details = shopDetailDb.getRowsByPid(fragment.historyRow.id);

            fragment.adapter.historyRow = fragment.historyRow;
            fragment.adapter.reload(true);
            fragment.reloadList();

            fragment.historyFragment.refresh();

            // The stored message is shown only when the previous list had content and was kept.
            if (store && !allEmpty) {
                Toast.makeText(fragment.activity, R.string.shop_confirm_store_msg, Toast.LENGTH_LONG).show();
            }
        }

        // getHostActivity may return null here, and the drawer is closed only when there is an
        // activity.
        MainActivity mainActivity = (MainActivity) fragment.getHostActivity();
        if (mainActivity != null) {
            mainActivity.closeRightDrawer();
        }
    }

    /**
     * Walks backwards over details and deletes each row whose cost, count and name are all empty
     * from ShoppingDetailTable, using its id and pid. The details list itself is not changed.
     */
    public void removeEmptyRows() {
        ShoppingDetailRow currentDetail;
        ShoppingDetailTable detailDb = ShoppingDetailTable.getInstance(appContext);
        for (int i = details.size() - 1; i >= 0; i--) {
            currentDetail = details.get(i);
            if (currentDetail.cost.length() == 0 && currentDetail.count.length() == 0 && currentDetail.name.length() == 0) {
                detailDb.deleteDetail(appContext, currentDetail.id, currentDetail.pid);
            }
        }
    }

    /**
     * Adds one blank row to the current list. When "shop_tax_always_on" is set, its tax rate comes
     * from the "shop_tax_rate_default" preference, or from the locale default if that is unset.
     */
    @Override
    public void addNewRow() {
        ShoppingDetailTable shopDetailDb = ShoppingDetailTable.getInstance(appContext);
        ShoppingDetailRow newRow = new ShoppingDetailRow();
        newRow.id = -1;
        newRow.selected = false;
        newRow.pid = historyRow.id;

        if (appContext != null) {
            boolean alwaysOn = PrefUtils.getBoolean(appContext, 0, "shop_tax_always_on", false);
            if (alwaysOn) {
                String country = Locale.getDefault().getCountry();
                String defaultTaxRate;
                switch (country) {
                    // "KR" shares the default branch, so KR and any country not listed get "10".
                    // For example, a JP locale gives "8".
                    case "KR":
                    default:
                        defaultTaxRate = "10";
                        break;
                    case "JP":
                        defaultTaxRate = "8";
                        break;
                    case "GB":
                    case "FR":
                        defaultTaxRate = "20";
                        break;
                    case "TW":
                        defaultTaxRate = "5";
                        break;
                    case "IT":
                        defaultTaxRate = "22";
                        break;
                    case "DE":
                        defaultTaxRate = "19";
                        break;
                    case "ES":
                        defaultTaxRate = "21";
                        break;
                    case "RU":
                        defaultTaxRate = "20";
                        break;
                    case "CA":
                        defaultTaxRate = "12";
                        break;
                    case "AU":
                        defaultTaxRate = "10";
                        break;
                    case "IN":
                        defaultTaxRate = "5.5";
                        break;
                    case "BR":
                        defaultTaxRate = "20";
                        break;
                    case "MX":
                        defaultTaxRate = "16";
                        break;
                    case "SG":
                        defaultTaxRate = "7";
                        break;
                    case "MY":
                        defaultTaxRate = "6";
                        break;
                    case "ID":
                        defaultTaxRate = "10";
                        break;
                    case "PH":
                        defaultTaxRate = "12";
                        break;
                    case "NL":
                        defaultTaxRate = "21";
                        break;
                    case "TR":
                        defaultTaxRate = "18";
                        break;
                    case "PL":
                        defaultTaxRate = "23";
                        break;
                }
                newRow.taxRate = PreferenceManager.getDefaultSharedPreferences(appContext)
                        .getString("shop_tax_rate_default", defaultTaxRate);
            }
        }

        // The new row goes last: if the largest order in this list is 4, it gets 5.
        newRow.order = ShoppingDetailTable.getMaxOrder(appContext, historyRow.id) + 1;

        shopDetailDb.addDetail(appContext, newRow);

        adapter.reload(false);
        adapter.notifyRowsChanged();
        // After the reload, the list scrolls to the last adapter position, where the new row
        // appears.
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Returns the same row objects held in details, not copies. The list is empty when none are
     * selected.
     */
    public ArrayList<ShoppingDetailRow> getCheckedRows() {
        ArrayList<ShoppingDetailRow> checkedRows = new ArrayList<ShoppingDetailRow>();

        for (ShoppingDetailRow row : details) {
            if (row.selected == true) {
                checkedRows.add(row);
            }
        }

        return checkedRows;
    }

    /**
     * The guard checks details, not the argument, so a non-empty list is ignored when nothing in
     * details is selected.
     */
    public void copyCheckedRows(ArrayList<ShoppingDetailRow> checkedRows) {
        if (hasCheckedRows()) {
            ShoppingDetailTable shopDetailDb = ShoppingDetailTable.getInstance(appContext);

            for (ShoppingDetailRow row : checkedRows) {
                ShoppingDetailRow newRow = new ShoppingDetailRow();
                newRow.id = -1;
                newRow.selected = false;
                newRow.pid = historyRow.id;
                newRow.name = row.name;
                newRow.cost = row.cost;
                newRow.count = row.count;
                newRow.taxRate = row.taxRate;
                newRow.unit = row.unit;

                // Order is read from the table again for each copy, so copies get consecutive
                // orders in the argument's order. For example, with max 3, two rows get 4 and 5.
                newRow.order = ShoppingDetailTable.getMaxOrder(appContext, historyRow.id) + 1;
                shopDetailDb.addDetail(appContext, newRow);

                adapter.reload(false);
                adapter.notifyRowsChanged();
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }

            // details is read again once, after all inserts, so it includes the appended copies.
            details = shopDetailDb.getRowsByPid(historyRow.id);

        } else {
            Toast.makeText(getContext(), R.string.shop_no_checked_items, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the current list's detail rows, then its history row. historyRow still points at the
     * deleted row, so callers replace it right away.
     */
    public void deleteCurrentShopping() {
        ShoppingHistoryTable shopDb = ShoppingHistoryTable.getInstance(appContext);
        ShoppingDetailTable shopDetailDb = ShoppingDetailTable.getInstance(appContext);
        shopDetailDb.deleteDetailsByPid(appContext, historyRow.id);
        shopDb.deleteById(appContext, historyRow.id);
    }

    /**
     * True when no row in details has any text in cost, count or name, and also when details is
     * empty.
     */
    public boolean isAllEmpty() {
        boolean hasContent = false;

        for (ShoppingDetailRow detail : details) {
            if (detail.cost.length() > 0 || detail.count.length() > 0 || detail.name.length() > 0) {
                hasContent = true;
                break;
            }
        }

        return !hasContent;
    }

    /**
     * True once any row in details has selected set. Only the in-memory list is read.
     */
    public boolean hasCheckedRows() {
        boolean isChecked = false;

        for (ShoppingDetailRow row : details) {
            if (row.selected == true) {
                isChecked = true;
                break;
            }
        }

        return isChecked;
    }
}
