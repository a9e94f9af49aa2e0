package cn.fenviren.ui.view.wheel;

/**
 * Told when a wheel turns to another item.
 */
public interface WheelChangeListener {
	/**
	 * oldValue and newValue are indexes into the wheel's labels, not the labels themselves.
	 */
	void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
