/*
 * Places the group's buttons left to right and wraps to a new row when the next one would pass the
 * available width. onMeasure and onLayout walk the children with the same wrapping rule, so the
 * measured height matches the rows that are placed.
 */
package cn.fenviren.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose buttons flow on to the next row when a row is full.
 */
public class FlowRadioGroup extends RadioGroup {

	public FlowRadioGroup(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test keeps a button wider than the row on a row of its own instead of
			// wrapping before it. For example, width 300 and buttons of 120, 120 and 120 give rows
			// of 240 and 120.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The last row's height is added here, because the loop adds a row's height only when it
		// wraps.
		setMeasuredDimension(maxWidth, resolveSize(height + rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions are relative to the group, so only its width matters; padding and margins are
		// not counted.
		int maxWidth = r - l;
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
