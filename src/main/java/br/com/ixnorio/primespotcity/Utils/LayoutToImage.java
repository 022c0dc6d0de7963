package br.com.ixnorio.primespotcity.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Draws a view that is not on screen (for example one just inflated with a null parent) into a
 * Bitmap. The view gets the screen width and the height its content needs.
 */
public class LayoutToImage {

    private final Context context;
    private final View layout;

    public LayoutToImage(Context context, View layout) {
        this.context = context;
        this.layout = layout;
    }

    /**
     * Throws IllegalArgumentException when the view measures to zero width or height.
     */
    public Bitmap convertLayout() {
        int width = context.getResources().getDisplayMetrics().widthPixels;

        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The image is saved as JPEG, which has no transparency: a white base keeps transparent
        // areas from turning black.
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }
}
