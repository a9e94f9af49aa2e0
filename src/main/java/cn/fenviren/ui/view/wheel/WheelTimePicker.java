package cn.fenviren.ui.view.wheel;

/**
 * A day, an hour and a minute wheel that together pick a time.
 */
public class WheelTimePicker {

	private final WheelView dayWheel;
	private final WheelView hourWheel;
	private final WheelView minuteWheel;

	public WheelTimePicker(WheelView dayWheel, WheelView hourWheel, WheelView minuteWheel) {
		this.dayWheel = dayWheel;
		this.hourWheel = hourWheel;
		this.minuteWheel = minuteWheel;
	}

	/** Shows the days with the one at dayIndex picked, and the hour and minute given. */
	public void setPicker(String[] days, int dayIndex, Integer hour, Integer minute) {
		dayWheel.setItems(days, dayIndex);
		hourWheel.setItems(numbers(24), hour);
		minuteWheel.setItems(numbers(60), minute);
	}

	private static String[] numbers(int count) {
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			// Always two digits, so 5 shows as "05".
			labels[i] = String.format("%02d", i);
		}
		return labels;
	}
}
