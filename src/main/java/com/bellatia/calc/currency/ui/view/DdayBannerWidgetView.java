package com.bellatia.calc.currency.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.DdayTable;

import common.CalendarDate;

/**
 * The preview of the D-day banner widget: the D-day's memo and its count to the target date
 * ("D-3", "D-Day", "D+2") in its text colour with its shadow colour, placed by its text alignment
 * on its widget colour.
 */
public class DdayBannerWidgetView extends FrameLayout {

    public final LinearLayout textLayout;
    public final TextView memoTextView;
    public final TextView countTextView;

    public DdayBannerWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_dday_banner_widget, this);
        textLayout = findViewById(R.id.dday_banner_text_layout);
        memoTextView = findViewById(R.id.dday_banner_memo_textview);
        countTextView = findViewById(R.id.dday_banner_count_textview);
    }

    public void setDday(DdayTable.DdayRow dday) {
        setBackgroundColor(dday.widgetColor);
        memoTextView.setText(dday.memo);
        countTextView.setText(getCountText(dday));
        for (TextView textView : new TextView[]{memoTextView, countTextView}) {
            textView.setTextColor(dday.textColor);
            textView.setShadowLayer(2f, 1f, 1f, dday.textShadowColor);
        }
        int horizontal;
        int vertical;
        switch (dday.textAlign) {
            case LEFT_TOP: horizontal = Gravity.START; vertical = Gravity.TOP; break;
            case LEFT_BOTTOM: horizontal = Gravity.START; vertical = Gravity.BOTTOM; break;
            case RIGHT_TOP: horizontal = Gravity.END; vertical = Gravity.TOP; break;
            case CENTER_TOP: horizontal = Gravity.CENTER_HORIZONTAL; vertical = Gravity.TOP; break;
            case CENTER_BOTTOM: horizontal = Gravity.CENTER_HORIZONTAL; vertical = Gravity.BOTTOM; break;
            case CENTER: horizontal = Gravity.CENTER_HORIZONTAL; vertical = Gravity.CENTER_VERTICAL; break;
            default: horizontal = Gravity.END; vertical = Gravity.BOTTOM; break;
        }
        textLayout.setGravity(horizontal);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textLayout.getLayoutParams();
        lp.gravity = horizontal | vertical;
        textLayout.setLayoutParams(lp);
    }

    /**
     * Whole days from today to the D-day's date: "D-n" before it, "D-Day" on it, "D+n" after it.
     * A day count (type 1) counts the date itself as day 1, so its day after is "D+2".
     */
    public static String getCountText(DdayTable.DdayRow dday) {
        CalendarDate today = new CalendarDate();
        today.normalize();
        CalendarDate target = new CalendarDate(dday.date);
        target.normalize();
        long days = Math.round((target.calendar.getTimeInMillis() - today.calendar.getTimeInMillis()) / 86400000.0);
        if (dday.dayType == 1 && days <= 0) {
            days--;
        }
        return days == 0 ? "D-Day" : days > 0 ? "D-" + days : "D+" + (-days);
    }
}
