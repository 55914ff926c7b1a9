/*
 * Lets an ItemTouchHelper drag rows up and down, but only rows whose view type is listed in
 * dragTypes. While a drag passes over another listed row, each step goes to the adapter's moveRow
 * with both adapter positions. When the dragged view is released, dropRow is called, so the
 * adapter sees a run of moves and then one drop.
 */
package helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ShoppingAdapter;

/**
 * Long-press drag of the shopping list's rows, up and down. Only views of the given types move,
 * and a row can only take the place of another such row.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {
    public final ShoppingAdapter adapter;
    public final int[] dragTypes;

    public ItemDragCallback(ShoppingAdapter adapter, int[] dragTypes) {
        this.adapter = adapter;
        this.dragTypes = dragTypes;
    }

    private boolean canDrag(RecyclerView.ViewHolder holder) {
        for (int type : dragTypes) {
            if (holder.getItemViewType() == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, so rows never swipe, and a holder whose type is not listed gets no
        // flags and cannot be dragged at all.
        return canDrag(viewHolder) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false leaves both rows in place, so a dragged row never passes a row of
        // another type.
        if (!canDrag(target)) {
            return false;
        }
        adapter.moveRow(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The base class resets the view first; dropRow then runs once per drag, after the last
        // moveRow.
        adapter.dropRow();
    }
}
