/*
 * Stand-in for org.lucasr.twowayview.widget.TwoWayView, the RecyclerView-based TwoWayView. The
 * served org.lucasr.twowayview:twowayview 0.1.4 is the older AdapterView widget in another package
 * (org.lucasr.twowayview, no .widget). This is a RecyclerView laid out as a list along the layout's
 * android:orientation, horizontal unless the layout says vertical.
 */
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int orientation = LinearLayoutManager.HORIZONTAL;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
            orientation = array.getInt(0, LinearLayoutManager.HORIZONTAL);
            array.recycle();
        }
        setLayoutManager(new LinearLayoutManager(context, orientation, false));
    }
}
