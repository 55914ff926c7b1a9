/*
 * View that draws a loading spinner through SpinnerDrawer while loading is true and the view is
 * visible. setLoading toggles this and requests a redraw.
 */
package com.bellatia.calc.currency.ui.control.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ProgressSpinnerView extends View {

    private SpinnerDrawer spinnerDrawer = new SpinnerDrawer();

    /**
     * Starts true, so a new view shows the spinner until setLoading(false) is called.
     */
    private boolean loading = true;

    public ProgressSpinnerView(Context context) {
        super(context);
    }

    public ProgressSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgressSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loading && getVisibility() == VISIBLE) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            spinnerDrawer.draw(this, canvas, width, height);
        }

        super.onDraw(canvas);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;

        // invalidate schedules onDraw, so the change shows without waiting for some other redraw.
        invalidate();
    }

}
