// Stand-in: it.sephiroth HListView: a horizontal scrolling row with one child per adapter item, rebuilt when the
// adapter's data changes, item clicks to the listener, and setSelection scrolling to the item.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Builds a child for every adapter item inside a horizontal scroll view, where the library makes
 * and recycles only the visible ones.
 */
public class HListView extends AdapterView<ListAdapter> {
    private final HorizontalScrollView scroller;
    private final LinearLayout row;
    private ListAdapter adapter;
    private int selection = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        row.removeAllViews();
        fill();
    }

    @Override
    public void setSelection(int position) {
        selection = position;
        // Scrolls smoothly after the next layout pass, and an out-of-range position does nothing,
        // where the library places the selected item at once.
        post(new Runnable() {
            @Override
            public void run() {
                View item = selection >= 0 && selection < row.getChildCount() ? row.getChildAt(selection) : null;
                if (item != null) {
                    scroller.smoothScrollTo(item.getLeft(), 0);
                }
            }
        });
    }

    /** Asks the adapter for every item, passing the current child at that place as the view to reuse. */
    private void fill() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            View view = adapter.getView(i, old, row);
            if (view != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(view, i);
            }
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, adapter.getItemId(position));
                }
            });
        }
        while (row.getChildCount() > count) {
            row.removeViewAt(count);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(scroller, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(scroller.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(scroller.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scroller.layout(0, 0, r - l, b - t);
    }
}
