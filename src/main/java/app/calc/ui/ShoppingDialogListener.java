/*
 * Runs the shopping screen's dialog and pane callbacks through one listener per mode. onPositive,
 * onNegative and onItem branch on the mode and call back into ShoppingFragment, always working on
 * the current list, whose id is fragment.historyRow.id. The delete modes go through reload, which
 * re-reads the list's rows from ShoppingDetailTable, rebuilds the adapter and refreshes the saved
 * lists pane. Sharing builds plain text or a CSV file from the rows that are not blank.
 */
package app.calc.ui;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.ShoppingDetailTable;
import com.bellatia.calc.currency.db.ShoppingDetailTable.ShoppingDetailRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import dialog.DialogUtils;

/**
 * The shopping list's dialogs and panes, chosen by mode. 0: delete all rows. 1: a saved list picked
 * in the saved lists pane (onItem gets its id). 2: a row changed on the list. 3: new list, 7: copy
 * the checked rows as a new list (store, discard or cancel). 4: share as text (0) or CSV (1).
 * 6: delete the checked rows.
 */
public final class ShoppingDialogListener implements DialogUtils.OnAlertResultListener {
    /**
     * The screen whose current list, rows and views every callback reads and changes.
     */
    public final ShoppingFragment fragment;
    /**
     * Picks the branch in each callback; a mode that a callback does not handle does nothing
     * there.
     */
    public final int mode;

    public ShoppingDialogListener(ShoppingFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onPositive() {
        ShoppingDetailTable table = ShoppingDetailTable.getInstance(fragment.appContext);
        switch (mode) {
            case 0:
                // Every row of the current list goes, so a blank row is added straight after and
                // the list is never left with no rows at all.
                table.deleteDetailsByPid(fragment.appContext, fragment.historyRow.id);
                fragment.addNewRow();
                reload();
                break;
            case 3:
                fragment.newShopping(true);
                break;
            case 6:
                // Rows are deleted one at a time by id and pid; the table is then asked again, and
                // a blank row is added only if nothing is left, as in mode 0.
                for (ShoppingDetailRow row : fragment.getCheckedRows()) {
                    table.deleteDetail(fragment.appContext, row.id, row.pid);
                }
                if (table.getRowsByPid(fragment.historyRow.id).isEmpty()) {
                    fragment.addNewRow();
                }
                reload();
                break;
            case 7:
                // Store and discard both go to the same copy, which differs only in the flag: true
                // from here, false from onNegative.
                ShoppingFragment.copyAsNewShopping(fragment, true);
                break;
        }
    }

    @Override
    public void onNegative() {
        if (mode == 3) {
            fragment.newShopping(false);
        } else if (mode == 7) {
            ShoppingFragment.copyAsNewShopping(fragment, false);
        }
    }

    @Override
    public void onItem(int which) {
        // Here `which` is the saved list's id, not a position: the saved lists pane passes the id
        // of the row that was tapped.
        if (mode == 1) {
            // Opening a saved list keeps the current one as a saved list too, unless it is blank.
            ShoppingFragment.copyShopping(fragment, which, true);
        } else if (mode == 4) {
            // Any choice other than 0 shares the CSV.
            if (which == 0) {
                DialogUtils.shareText(fragment.getHostActivity(), fragment.getString(R.string.menu_shopping), listText());
            } else {
                shareCsv();
            }
        }
    }

    /** Mode 2: a row was checked, edited or moved; the totals follow. */
    public void onChanged() {
        // The rows are re-read from the table rather than patched in memory, so the list and its
        // totals show what is stored.
        fragment.details = ShoppingDetailTable.getInstance(fragment.appContext).getRowsByPid(fragment.historyRow.id);
        fragment.reloadList();
    }

    /**
     * The rows are reloaded first so the list and the adapter both see the rows left after a
     * delete; the saved lists pane is refreshed last.
     */
    private void reload() {
        onChanged();
        fragment.adapter.reload(true);
        fragment.historyFragment.refresh();
    }

    /**
     * Builds a title line, one line per non-blank row, and the total. A checked row "Milk" with
     * cost "2.50" and a blank count gives "[v] Milk  2.50 x 1"; a row with no cost shows only its
     * name. The total is copied from the text on screen, not worked out here.
     */
    private String listText() {
        StringBuilder sb = new StringBuilder(fragment.getString(R.string.menu_shopping)).append('\n');
        for (ShoppingDetailRow row : rows()) {
            sb.append(row.selected ? "[v] " : "[ ] ").append(row.name);
            if (row.cost.length() > 0) {
                sb.append("  ").append(row.cost).append(" x ").append(row.count.length() > 0 ? row.count : "1");
            }
            sb.append('\n');
        }
        return sb.append(fragment.getString(R.string.shop_total)).append(": ")
                .append(fragment.sumTextView.getText()).toString();
    }

    private void shareCsv() {
        // The same cache file is written again on every share.
        File file = new File(fragment.appContext.getCacheDir(), "shopping.csv");
        // The writer is closed before sharing. Any exception is logged and ends the method, so
        // shareFile runs only after the whole file was written and closed without error.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // The byte order mark lets spreadsheets read the file as UTF-8.
            out.write('\uFEFF');
            // The header has the same five columns, in the same order, as each row written below
            // it.
            out.write(csv(fragment.getString(R.string.shop_item_name), fragment.getString(R.string.shop_price),
                    fragment.getString(R.string.shop_qty), fragment.getString(R.string.discount),
                    fragment.getString(R.string.shop_tax_rate)));
            for (ShoppingDetailRow row : rows()) {
                out.write(csv(row.name, row.cost, row.count, row.discountRate, row.taxRate));
            }
        } catch (Exception e) {
            DialogUtils.logError(String.valueOf(e.getMessage()), "ShoppingDialogListener");
            return;
        }
        DialogUtils.shareFile(fragment.getHostActivity(), file, "text/csv", fragment.getString(R.string.menu_send));
    }

    /**
     * Keeps a row if its name, cost or count has text; a row that holds only a discount or tax
     * rate is left out.
     */
    private ArrayList<ShoppingDetailRow> rows() {
        ArrayList<ShoppingDetailRow> rows = new ArrayList<ShoppingDetailRow>();
        for (ShoppingDetailRow row : fragment.details) {
            if (row.name.length() > 0 || row.cost.length() > 0 || row.count.length() > 0) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Quotes every field, doubles the quotes inside it and writes null as empty. The fields
     * ("a\"b", null) give "a""b","" followed by CRLF. An empty first field still writes two quote
     * marks, so the length test still puts a comma before the second field.
     */
    private static String csv(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('"').append(field == null ? "" : field.replace("\"", "\"\"")).append('"');
        }
        return sb.append("\r\n").toString();
    }
}
