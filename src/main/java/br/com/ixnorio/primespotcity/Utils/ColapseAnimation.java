package br.com.ixnorio.primespotcity.Utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height. Type 0 opens it: the view becomes VISIBLE at once and grows from 0 to
 * the height its content needs. Type 1 closes it: it shrinks to 0 and becomes GONE at the end.
 * Afterwards the view's own height setting (e.g. wrap_content) is put back.
 */
public class ColapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View view;
    private final int type;
    private final int originalHeight;
    private final int targetHeight;

    public ColapseAnimation(View view, int duration, int type, Context context) {
        this.view = view;
        this.type = type;
        setDuration(duration);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        originalHeight = params.height;

        if (type == EXPAND) {
            targetHeight = measureHeight(view, context);
            params.height = 0;
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
        } else {
            targetHeight = view.getHeight();
        }
    }

    /**
     * A fixed height in the layout is used as is; otherwise the view is measured at its
     * parent's width (or the screen width) with unlimited height.
     */
    private static int measureHeight(View view, Context context) {
        int height = view.getLayoutParams().height;
        if (height > 0) {
            return height;
        }
        int width = 0;
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
        if (width <= 0) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (interpolatedTime >= 1f) {
            if (type != EXPAND) {
                view.setVisibility(View.GONE);
            }
            params.height = originalHeight;
        } else if (type == EXPAND) {
            params.height = (int) (targetHeight * interpolatedTime);
        } else {
            params.height = targetHeight - (int) (targetHeight * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
