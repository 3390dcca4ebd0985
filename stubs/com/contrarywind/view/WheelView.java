// Stand-in of the wheel picker library's WheelView (com.contrarywind, not served): a small working
// replacement with the members the app calls. It shows every item of its CountedItemSource as a
// row, the current one highlighted; a tap on a row makes it current and reports its index.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contrarywind.listener.OnItemSelectedListener;

import unnamed.CountedItemSource;

public class WheelView extends LinearLayout {
    private CountedItemSource adapter;
    private int currentItem;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(CountedItemSource adapter) {
        this.adapter = adapter;
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, 8, 0, 8);
            row.setText(String.valueOf(adapter.getItem(i)));
            final int index = i;
            row.setOnClickListener(v -> {
                setCurrentItem(index);
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            });
            addView(row);
        }
        setCurrentItem(Math.min(currentItem, Math.max(count - 1, 0)));
    }

    public CountedItemSource getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView row = (TextView) getChildAt(i);
            row.setTextColor(i == index ? Color.BLACK : Color.GRAY);
            row.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
