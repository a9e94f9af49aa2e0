package cn.fenviren.ui.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel of labels, turned by hand; its value is the index of the label shown.
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItems(String[] labels, int current) {
		// NumberPicker requires its labels to cover the whole range. The old labels are cleared
		// first so that the range can grow past their length before the new labels are set.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(labels.length - 1);
		setDisplayedValues(labels);
		setValue(current);
	}

	/**
	 * Only one listener is kept. A second call replaces the first.
	 */
	public void addChangingListener(final WheelChangeListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onWheelChanged(WheelView.this, oldVal, newVal);
			}
		});
	}
}
