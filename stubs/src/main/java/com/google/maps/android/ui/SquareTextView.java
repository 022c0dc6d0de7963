/*
 * Stand-in for com.google.maps.android.ui.SquareTextView (android-maps-utils). See
 * clustering.ClusterManager for why this package is our own. A TextView measured as a square (the
 * larger of its two sides).
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

    private int offsetTop;
    private int offsetLeft;

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int side = Math.max(width, height);
        // The text stays centred in the square.
        offsetLeft = (side - width) / 2;
        offsetTop = (side - height) / 2;
        setMeasuredDimension(side, side);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(offsetLeft, offsetTop);
        super.draw(canvas);
    }
}
