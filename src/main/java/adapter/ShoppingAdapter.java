/*
 * Binds a shopping list's detail rows to a RecyclerView and adds one footer item after them.
 * reload fetches the rows by the history row's id and picks the row view type from the
 * edit-on-list setting. Holders either save each edit straight to ShoppingDetailTable or open the
 * editor activity. moveRow and dropRow together handle a drag: moveRow swaps rows in memory and
 * remembers the first source, and dropRow persists the new order once. Every save and reorder
 * calls onChangedListener, so that field must be set.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.ShoppingDetailTable;
import com.bellatia.calc.currency.db.ShoppingDetailTable.ShoppingDetailRow;
import com.bellatia.calc.currency.db.ShoppingHistoryTable.ShoppingHistoryRow;
import com.bellatia.calc.currency.ui.activity.ShoppingItemEditActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.calc.ui.ShoppingDialogListener;
import app.calc.ui.ShoppingFragment;
import app.text.AfterTextWatcher;
import settings.AppFormatUtil;

/**
 * The rows of the current shopping list and, last, the "add" row. mode is the rows' view type: 0
 * when a row opens the item editor (request 1012), 2 when it is edited on the list. A drag moves
 * a row from fromPosition to toPosition; the drop writes every row's order.
 */
public class ShoppingAdapter extends RecyclerView.Adapter<ShoppingAdapter.RowHolder> {
    /**
     * Row view types are 0 or 2, so 1 never clashes with mode.
     */
    public static final int TYPE_FOOTER = 1;

    public int mode;
    /**
     * Set by the first moveRow of a drag when it is -1; dropRow resets it to -1.
     */
    public int fromPosition;
    public int toPosition;
    /**
     * Kept equal to rows.size() by reload and notifyRowsChanged; getItemCount adds one for the
     * footer.
     */
    public int count;
    public ShoppingFragment fragment;
    public Activity activity;
    public Context appContext;
    public ShoppingHistoryRow historyRow;
    public ShoppingDialogListener onChangedListener;

    public ArrayList<ShoppingDetailRow> rows = new ArrayList<ShoppingDetailRow>();

    /** Reads the list's rows again; with notify the views follow at once. */
    public void reload(boolean notify) {
        // historyRow must be set first. rows is replaced, so holders keep their old row objects
        // until they are bound again.
        rows = ShoppingDetailTable.getInstance(appContext).getRowsByPid(historyRow.id);
        count = rows.size();
        // The setting is read on each reload, so a change takes effect on the next reload.
        mode = AppFormatUtil.isEditOnList(appContext) ? 2 : 0;
        if (notify) {
            notifyRowsChanged();
        }
    }

    /**
     * Call after changing rows in place, so count is updated before the redraw.
     */
    public void notifyRowsChanged() {
        count = rows.size();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 3 rows there are 4 items: positions 0 to 2 are rows and position 3 is the footer.
        return count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < count ? mode : TYPE_FOOTER;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            View footer = inflater.inflate(R.layout.layout_shopping_add_item, parent, false);
            // The fragment handles the footer tap, so it must be set before the first layout.
            footer.setOnClickListener(fragment);
            return new RowHolder(footer);
        }
        // viewType 2 builds a holder whose fields save as the user types; 0 builds one whose
        // fields open the editor.
        return new RowHolder(inflater.inflate(R.layout.layout_shopping_item, parent, false), viewType == 2);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The footer has nothing to bind.
        if (position < count) {
            holder.bind(rows.get(position));
        }
    }

    /** The dragged row moves one place; the list keeps the new order until the drop. */
    public void moveRow(int from, int to) {
        // Only the first source of a drag is kept, so dropRow can tell whether the row ended where
        // it started.
        if (fromPosition == -1) {
            fromPosition = from;
        }
        toPosition = to;
        // The calls (0,1) then (1,2) move the first row to third place and leave fromPosition 0
        // and toPosition 2.
        Collections.swap(rows, from, to);
        notifyItemMoved(from, to);
    }

    /** The dragged row was dropped: each row's order becomes its place in the list. */
    public void dropRow() {
        // A drag that ends where it began writes nothing.
        if (fromPosition != -1 && fromPosition != toPosition) {
            ShoppingDetailTable table = ShoppingDetailTable.getInstance(appContext);
            for (int i = 0; i < rows.size(); i++) {
                // Orders start at 1: the third row gets order 3.
                rows.get(i).order = i + 1;
                table.updateDetail(appContext, rows.get(i));
            }
            onChangedListener.onChanged();
        }
        fromPosition = -1;
        toPosition = -1;
    }

    private void save(ShoppingDetailRow row) {
        ShoppingDetailTable.getInstance(appContext).updateDetail(appContext, row);
        onChangedListener.onChanged();
    }

    /** Opens the item editor on the field that was tapped: 1 name, 3 price, 2 quantity. */
    private void edit(ShoppingDetailRow row, int controlType) {
        Intent intent = new Intent(activity, ShoppingItemEditActivity.class);
        intent.putExtra("shopping_detail_row", row.clone());
        intent.putExtra("shopping_detail_control_type", controlType);
        // Started from the fragment, so the fragment's onActivityResult receives request 1012.
        fragment.startActivityForResult(intent, 1012);
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        EditText nameEdit, priceEdit, countEdit;
        ShoppingDetailRow row;
        /**
         * True while bind sets the views, so the listeners ignore the changes bind causes instead
         * of saving them back.
         */
        boolean binding;

        /**
         * Footer holders leave every field null, and onBindViewHolder never binds them.
         */
        RowHolder(View footer) {
            super(footer);
        }

        RowHolder(View view, boolean editOnList) {
            super(view);
            checkBox = view.findViewById(R.id.shop_check);
            nameEdit = view.findViewById(R.id.shop_name_edittext);
            priceEdit = view.findViewById(R.id.shop_price_edittext);
            countEdit = view.findViewById(R.id.shop_count_edittext);
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                if (!binding) {
                    row.selected = checked;
                    save(row);
                }
            });
            // The order name, count, price gives setField indexes 0, 1 and 2, and field + 1 gives
            // editor control types 1, 2 and 3.
            EditText[] edits = {nameEdit, countEdit, priceEdit};
            for (int i = 0; i < edits.length; i++) {
                final int field = i;
                if (editOnList) {
                    // Each keystroke writes the whole row to the table.
                    edits[i].addTextChangedListener((AfterTextWatcher) s -> {
                        if (!binding) {
                            setField(field, s.toString());
                            save(row);
                        }
                    });
                } else {
                    // Not focusable, so a tap opens the editor instead of the keyboard.
                    edits[i].setFocusable(false);
                    edits[i].setOnClickListener(v -> edit(row, field + 1));
                }
            }
        }

        void setField(int field, String text) {
            if (field == 0) {
                row.name = text;
            } else if (field == 1) {
                row.count = text;
            } else {
                row.cost = text;
            }
        }

        void bind(ShoppingDetailRow row) {
            this.row = row;
            binding = true;
            checkBox.setChecked(row.selected);
            nameEdit.setText(row.name);
            priceEdit.setText(row.cost);
            countEdit.setText(row.count);
            binding = false;
        }
    }
}
