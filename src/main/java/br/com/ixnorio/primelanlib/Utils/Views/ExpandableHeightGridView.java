package br.com.ixnorio.primelanlib.Utils.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the sign-up form's layout. Nothing expands it, so it measures as a GridView does.
 */
public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
