/*
 * Stand-in for com.google.maps.android.ui.IconGenerator (android-maps-utils). See
 * clustering.ClusterManager for why this package is our own. It draws a content view (by default
 * a TextView) on a background into a bitmap, for use as a marker icon.
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {

    private final Context context;
    private final FrameLayout container;
    private TextView textView;

    public IconGenerator(Context context) {
        this.context = context;
        this.container = new FrameLayout(context);
        TextView defaultText = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        defaultText.setPadding(padding, padding, padding, padding);
        setContentView(defaultText);
    }

    /** The text goes into the view itself if it is a TextView, else into its first TextView. */
    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
        textView = findTextView(contentView);
    }

    public void setTextAppearance(int resid) {
        if (textView != null) {
            textView.setTextAppearance(context, resid);
        }
    }

    public void setBackground(Drawable background) {
        container.setBackgroundDrawable(background);
    }

    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
