// Stand-in for the pull-to-refresh library: a view that holds a scrolling view and reports a drag
// down at its top as a pull-down, and a drag up at its end as a pull-up, as its mode allows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pullDistance = 48 * context.getResources().getDisplayMetrics().density;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the content stands at its top, so that a drag down pulls. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the content stands at its end, so that a drag up pulls. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /**
     * Unlike the library, no loading header is drawn or scrolled while dragging. Only the straight
     * distance from the down to the up event counts, and a cancelled gesture is never reported.
     */
    private void track(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            pulled(event.getY() - downY);
        }
    }

    private void pulled(float distance) {
        if (refreshing || listener == null) {
            return;
        }
        if (distance > pullDistance && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart()) {
            refreshing = true;
            listener.onPullDownToRefresh(this);
        } else if (-distance > pullDistance && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd()) {
            refreshing = true;
            listener.onPullUpToRefresh(this);
        }
    }
}
