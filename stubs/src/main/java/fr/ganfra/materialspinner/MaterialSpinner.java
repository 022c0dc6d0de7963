/*
 * Stand-in for fr.ganfra.materialspinner.MaterialSpinner (material-spinner), which is not served.
 * A Spinner with a hint: the adapter it is given is shown behind one extra row, position 0, that
 * shows the hint and cannot be picked from the list. So position 0 means "nothing chosen" and
 * position p is the adapter's item p - 1. The hint comes from the layout attribute app:ms_hint
 * (declared in stubs/res/values/attrs.xml). The stand-in draws no floating label or underline.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends Spinner {

    private static final Object HINT_TAG = new Object();

    private CharSequence hint;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        readHint(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readHint(context, attrs);
    }

    private void readHint(Context context, AttributeSet attrs) {
        // The attribute lives in the app's resources (stubs/res), so its id is looked up by name.
        int attr = context.getResources().getIdentifier("ms_hint", "attr", context.getPackageName());
        if (attr == 0 || attrs == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
        hint = array.getText(0);
        array.recycle();
    }

    public CharSequence getHint() {
        return hint;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(new HintAdapter(adapter));
    }

    private final class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : adapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : adapter.getItemId(position - 1);
        }

        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        // A Spinner takes one view type only, so a recycled hint row (tagged) is never handed to
        // the adapter.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(parent);
            }
            return adapter.getView(position - 1, isHintView(convertView) ? null : convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(parent);
            }
            return adapter.getDropDownView(position - 1, isHintView(convertView) ? null : convertView, parent);
        }

        private boolean isHintView(View view) {
            return view != null && view.getTag() == HINT_TAG;
        }

        private View hintView(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setTag(HINT_TAG);
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setText(hint);
            view.setTextColor(Color.GRAY);
            return view;
        }
    }
}
