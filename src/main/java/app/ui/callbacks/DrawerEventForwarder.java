/*
 * Passes each of DrawerLayout's four callbacks to MainActivity's panelSlideListener under the
 * matching method. The field is read afresh on every event, so a listener set or cleared later
 * takes effect at the next event. While the field is null, events are dropped.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bellatia.calc.currency.ui.activity.MainActivity;

import app.calc.panel.PanelSlideListener;

/**
 * MainActivity's drawer listener: hands the drawers' events on to the screen's
 * panelSlideListener, if one is set.
 */
public final class DrawerEventForwarder implements DrawerLayout.DrawerListener {
    public final MainActivity owner;

    public DrawerEventForwarder(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // The field is read into a local once, so the null check and the call use the same
        // reference even if the field changes in between.
        PanelSlideListener listener = owner.panelSlideListener;
        if (listener != null) {
            listener.onSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        PanelSlideListener listener = owner.panelSlideListener;
        if (listener != null) {
            listener.onOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        PanelSlideListener listener = owner.panelSlideListener;
        if (listener != null) {
            listener.onClosed(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // State changes are forwarded like the others, so the listener sees idle, dragging and
        // settling as well as the slide offsets.
        PanelSlideListener listener = owner.panelSlideListener;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }
}
