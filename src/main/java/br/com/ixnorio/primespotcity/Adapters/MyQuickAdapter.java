package br.com.ixnorio.primespotcity.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for rows of a single layout. Subclasses fill each row in convert(); the row's
 * views are found once and kept in a MyBaseAdapterHelper attached to the row.
 */
public abstract class MyQuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data = new ArrayList<>();

    public MyQuickAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyBaseAdapterHelper helper = MyBaseAdapterHelper.get(context, convertView, parent, layoutResId);
        convert(helper, getItem(position));
        return helper.getView();
    }

    protected abstract void convert(MyBaseAdapterHelper helper, T item);

    /**
     * Appends the items and refreshes the list.
     */
    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes every item and refreshes the list.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
