package br.com.ixnorio.primespotcity.Adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * View holder of one MyQuickAdapter row: it keeps the row's views by id, so each id is looked up
 * only once per row.
 */
public class MyBaseAdapterHelper {

    private final Context context;
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private MyBaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * Reuses the helper of a recycled row, or inflates a new row.
     */
    static MyBaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null || !(convertView.getTag() instanceof MyBaseAdapterHelper)) {
            return new MyBaseAdapterHelper(context, parent, layoutId);
        }
        return (MyBaseAdapterHelper) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public View getView() {
        return convertView;
    }

    public MyBaseAdapterHelper setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Loads the image at the URL into the ImageView with Glide.
     */
    public MyBaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
        ImageView view = getView(viewId);
        Glide.with(context).load(imageUrl).into(view);
        return this;
    }

    public MyBaseAdapterHelper setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Sets the weight of a view inside a LinearLayout; e.g. weights 70 and 30 split a row 70/30.
     */
    public MyBaseAdapterHelper setLayoutWeight(int viewId, int weight) {
        View view = getView(viewId);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
        return this;
    }
}
