/*
 * Opens the soft keyboard on one field of ShoppingItemEditActivity, picked by mode: 0 for the item
 * name, 1 for the price, and any other value for the quantity. Because it is a Runnable, it can be
 * posted to a handler or view instead of being run at once.
 */
package app.ui.callbacks;

import com.bellatia.calc.currency.ui.activity.ShoppingItemEditActivity;

import platform.ScreenUtils;

public final class ShoppingItemSaveRunnable implements Runnable {
    public final ShoppingItemEditActivity activity;
    public final int mode;

    public ShoppingItemSaveRunnable(ShoppingItemEditActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ScreenUtils.showKeyboard(activity.itemNameEditText);
                break;
            case 1:
                ScreenUtils.showKeyboard(activity.priceEditText);
                break;
            default:
                ScreenUtils.showKeyboard(activity.qtyEditText);
                break;
        }
    }
}
