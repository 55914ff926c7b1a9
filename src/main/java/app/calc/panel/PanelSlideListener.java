package app.calc.panel;

import android.view.View;

/**
 * Hears MainActivity's drawers slide, open and close; the screen that sets MainActivity.panelSlideListener
 * reacts to its history or editor pane.
 */
public interface PanelSlideListener {
    void onStateChanged(int state);

    void onSlide(View drawerView, float slideOffset);

    void onOpened(View drawerView);

    void onClosed(View drawerView);
}
