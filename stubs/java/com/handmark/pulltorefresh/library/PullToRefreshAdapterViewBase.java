// Stand-in for the pull-to-refresh library: the pulling view around a list or a grid.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        View first = view.getChildAt(0);
        // a list's pull indicator is one pixel high: its first row at the top is the top too
        int top = view instanceof android.widget.ListView ? ((android.widget.ListView) view).getHeaderViewsCount() : 0;
        return view.getFirstVisiblePosition() <= top && (first == null || first.getTop() >= view.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        return view.getCount() == 0 || view.getLastVisiblePosition() >= view.getCount() - 1;
    }
}
