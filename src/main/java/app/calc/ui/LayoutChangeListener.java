/*
 * Adjusts a fragment's input area each time the watched view's bottom edge moves. The mode chooses
 * the fragment type: 0 treats the fragment as a CalculatorFragment, and any other value treats it
 * as a TimeFragment. In both cases the listener hides or shows result text by the area's height in
 * inches and scales the formula text size range to fit that height. It then re-applies keypad
 * tints and, 50 ms later, posts a DelayedFocusRunnable on the fragment's handler. It reads the
 * fragment's public views and size fields directly, so those must exist before the first layout
 * pass.
 */
package app.calc.ui;

import android.view.View;

import base.BaseFragment;
import platform.ScreenUtils;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    /**
     * Decides which cast and branch onLayoutChange uses, and the mode handed to
     * DelayedFocusRunnable (0 or 8).
     */
    public final int mode;
    public final BaseFragment fragment;

    public LayoutChangeListener(BaseFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        float areaHeight;
        float heightInches;
        // The fragment passed to the constructor must match the mode, or the casts below throw
        // ClassCastException.
        switch (mode) {
            case 0:
                areaHeight = bottom - top;
                // Turns the pixel height into inches by dividing by getDpi, e.g. 120 px at 480
                // gives 0.25.
                heightInches = areaHeight / ScreenUtils.getDpi();
                // Only a change of the bottom edge does any work, so a layout that moves just the
                // top or the sides leaves the sizes alone.
                if (bottom != oldBottom) {
                    // An area under 0.155 inch hides the result and deg/rad lines, which leaves
                    // the room to the formula.
                    if (heightInches < 0.155) {
                        ((CalculatorFragment) fragment).resultText.setVisibility(View.GONE);
                        ((CalculatorFragment) fragment).degRadText.setVisibility(View.GONE);
                    } else {
                        ((CalculatorFragment) fragment).resultText.setVisibility(View.VISIBLE);
                        ((CalculatorFragment) fragment).degRadText.setVisibility(View.VISIBLE);
                    }

                    // If the area is at most twice the largest text size, the range scales down.
                    // The maximum becomes half the height, the minimum shrinks by the same ratio,
                    // and the step is a third of the gap. For example, with height 60, max 40 and
                    // min 20: max 30, min 20*30/40 = 15, step (30-15)/3 = 5.
                    if (areaHeight <= ((CalculatorFragment) fragment).maxTextSize * 2) {
                        ((CalculatorFragment) fragment).formulaEdit.setTextSize(areaHeight / 2f, ((CalculatorFragment) fragment).minTextSize * (areaHeight / 2f) / ((CalculatorFragment) fragment).maxTextSize, ((areaHeight / 2f) - ((CalculatorFragment) fragment).minTextSize * (areaHeight / 2f) / ((CalculatorFragment) fragment).maxTextSize) / 3f);
                    } else {
                        ((CalculatorFragment) fragment).formulaEdit.setTextSize(((CalculatorFragment) fragment).maxTextSize, ((CalculatorFragment) fragment).minTextSize, ((CalculatorFragment) fragment).stepTextSize);
                    }

                    // Each keypad view is checked on its own, because any of them may be null for
                    // this layout.
                    if (((CalculatorFragment) fragment).keypadView != null) {
                        ((CalculatorFragment) fragment).keypadView.applyBackgroundTint();
                    }
                    if (((CalculatorFragment) fragment).keypad1View != null) {
                        ((CalculatorFragment) fragment).keypad1View.applyBackgroundTint();
                    }
                    if (((CalculatorFragment) fragment).keypad2View != null) {
                        ((CalculatorFragment) fragment).keypad2View.applyBackgroundTint();
                    }
                }
                // Tests the same condition once more and posts the focus runnable 50 ms later,
                // after this layout pass has finished.
                if (bottom != oldBottom) {
                    ((CalculatorFragment) fragment).handler.postDelayed(new DelayedFocusRunnable(this, 0), 50);
                }
                break;
            // Handles a TimeFragment the same way, with a single result field, the formula size
            // fields and one keypad.
            default:
                areaHeight = bottom - top;
                heightInches = areaHeight / ScreenUtils.getDpi();
                if (bottom != oldBottom) {
                    if (heightInches < 0.155) {
                        ((TimeFragment) fragment).resultEdit.setVisibility(View.GONE);
                    } else {
                        ((TimeFragment) fragment).resultEdit.setVisibility(View.VISIBLE);
                    }

                    // The same halving rule as above, applied to the formula size fields.
                    if (areaHeight <= ((TimeFragment) fragment).formulaMaxTextSize * 2) {
                        ((TimeFragment) fragment).formulaEdit.setTextSize(areaHeight / 2f, ((TimeFragment) fragment).formulaMinTextSize * (areaHeight / 2f) / ((TimeFragment) fragment).formulaMaxTextSize, ((areaHeight / 2f) - ((TimeFragment) fragment).formulaMinTextSize * (areaHeight / 2f) / ((TimeFragment) fragment).formulaMaxTextSize) / 3f);
                    } else {
                        ((TimeFragment) fragment).formulaEdit.setTextSize(((TimeFragment) fragment).formulaMaxTextSize, ((TimeFragment) fragment).formulaMinTextSize, ((TimeFragment) fragment).formulaStepTextSize);
                    }

                    if (((TimeFragment) fragment).keypadView != null) {
                        ((TimeFragment) fragment).keypadView.applyBackgroundTint();
                    }
                }
                if (bottom != oldBottom) {
                    ((TimeFragment) fragment).handler.postDelayed(new DelayedFocusRunnable(this, 8), 50);
                }
                break;
        }
    }
}
