/*
 * Shows a dialog with date, hour and minute wheels and keeps selectedTime, a "date time" string
 * such as "2020-03-05 09:30", in step with them. showDialog inflates the layout, wires the buttons
 * and calls setupWheels, which builds the date labels with buildDateOptions and hands them to
 * WheelTimePicker. Wheel changes arrive in onWheelChanged, which rewrites one part of
 * selectedTime, and confirm passes the string to DateConfirmListener. setStartDate and setEndDate
 * only take effect if called before showDialog, because the date labels are built there.
 */
package cn.fenviren.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.ui.view.wheel.WheelChangeListener;
import cn.fenviren.ui.view.wheel.WheelTimePicker;
import cn.fenviren.ui.view.wheel.WheelView;
import cn.fenviren.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * wheelDateTime dialog
 *
 */
public class DateTimeWheelDialog implements WheelChangeListener {
    private Dialog dialog;
    /**
     * Index of the date label matching selectedTime's month and day, set by buildDateOptions; it
     * keeps its prior value (0 at first) when no label matches, and when several match, the last
     * one wins.
     */
    private int selectedDateIndex = 0;
    /**
     * Must hold a date and a time split by one space, the date split by "-" into at least three
     * parts and the time as two-digit "HH:mm", since the parsing here relies on split(" ")[1],
     * substring(2) and substring(0, 3).
     */
    private String selectedTime;
    // 格式yyyy-MM-dd
    private String startDate;
    // 格式yyyyMMdd
    private String endDate;

    public Context context;
    public DateConfirmListener confirmListener;

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) maps to the first entry.
     */
    private final static String[] WEEKDAYS = new String[]{"周日", "周一", "周二",
            "周三", "周四", "周五", "周六"};

    /**
     * Labels such as "03月07日" followed by spacing and a weekday; onWheelChanged reads month and
     * day back out by splitting on "月" and "日".
     */
    private String[] dateOptions;
    /** The year of each date option, which its label does not show. */
    private int[] dateYears;

    public DateTimeWheelDialog(Context context, String time,
                               DateConfirmListener onConfirmListener) {
        super();
        this.context = context;
        this.selectedTime = time;
        this.confirmListener = onConfirmListener;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * buildDateOptions must run before setPicker because it sets selectedDateIndex; the time part
     * "09:30" starts the wheels at hour 9 and minute 30, and a non-numeric part throws
     * NumberFormatException.
     */
    private void setupWheels(View v) {

        WheelView dayWheel = (WheelView) v.findViewById(R.id.date);
        dayWheel.addChangingListener(this);
        WheelView hourWheel = (WheelView) v.findViewById(R.id.hour);
        hourWheel.addChangingListener(this);
        WheelView minuteWheel = (WheelView) v.findViewById(R.id.minute);
        minuteWheel.addChangingListener(this);
        WheelTimePicker scheduleTimePicker = new WheelTimePicker(dayWheel,
                hourWheel, minuteWheel);
        String tempTime = selectedTime.split(" ")[1];
        dateOptions = buildDateOptions();
        scheduleTimePicker.setPicker(dateOptions, selectedDateIndex,
                Integer.valueOf(tempTime.split(":")[0]),
                Integer.valueOf(tempTime.split(":")[1]));

    }

    /**
     * Each call inflates a fresh view and creates a new Dialog; after show() the window is
     * centered and sized to the display width less 20dp as converted by TimeUtils.dpToPx.
     */
    public void showDialog(String titleStr) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View wheelView = inflater.inflate(R.layout.dialog_wheel_chose_date,
                null);
        assert wheelView != null;
        wheelView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button confirm = (Button) wheelView.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // selectedTime already carries the changes applied by onWheelChanged, so the
                // listener gets the latest choice.
                dialog.dismiss();
                confirmListener.onConfirm(selectedTime);

            }
        });

        Button cancel = (Button) wheelView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = (TextView) wheelView.findViewById(R.id.dialog_title);
        title.setText(titleStr);
        setupWheels(wheelView);

        if (dialog != null) {
            dialog = null;
        }
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(wheelView);
        dialog.show();

        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - TimeUtils.dpToPx(context, 20.0F);

        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);

    }

    /**
     * For the date wheel newValue is a label index; for hour and minute it is used directly as the
     * number, zero-padded so 5 becomes "05". From "2020-03-05 09:30": date index 2 labelled
     * "03月07日" with year 2020 gives "2020-03-07 09:30", hour 14 gives "14:30" after the space, and
     * minute 5 gives "09:05".
     */
    @Override
    public void onWheelChanged(WheelView aView, int oldValue, int newValue) {
        TimeUtils.vibrate(context, 40);
        int vid = aView.getId();
        String value = String.valueOf(newValue);
        if (newValue < 10) {
            value = "0" + value;
        }
        switch (vid) {
            case R.id.date:
                // The year is the picked date's own, so a range may run past New Year.
                String tempDate = "" + dateYears[newValue];
                String tempTime = selectedTime.split(" ")[1] ;
                selectedTime = tempDate + "-" + dateOptions[newValue].split("月")[0] + "-" + dateOptions[newValue].split("月")[1].split
                        ("日")[0] + " " + tempTime;
                break;
            case R.id.hour:
                tempTime = selectedTime.split(" ")[1];
                tempTime = value + tempTime.substring(2, tempTime.length());
                selectedTime = selectedTime.split(" ")[0] + " " + tempTime;
                break;
            case R.id.minute:
                tempTime = selectedTime.split(" ")[1];
                tempTime = tempTime.substring(0, 3) + value;
                selectedTime = selectedTime.split(" ")[0] + " " + tempTime;
                break;

        }

    }

    /**
     * Receives selectedTime as it stands when confirm is pressed.
     */
    public interface DateConfirmListener {
        void onConfirm(String selectedTime);
    }

    /**
     * Walks day by day from startDate, or from now when none is set, recording each day's year and
     * label; the calendar advances only after labelling, so entry 0 is the start day itself.
     */
    private String[] buildDateOptions() {
        Calendar cNow = Calendar.getInstance();
        if (startDate != null) {
            Date sDate = TimeUtils.parseDate(startDate, "yyyy-MM-dd");
            cNow.setTime(sDate);

        }
        // Ten days are offered when no endDate is set.
        int length = 10;

        if (endDate != null) {
            Date eDate = TimeUtils.parseDate(endDate, "yyyyMMdd");
            Calendar cEnd = Calendar.getInstance();
            cEnd.setTime(eDate);
            // Counts started days, so a start later in the day than the midnight of endDate still
            // offers endDate. If endDate is before the start, the length is zero or negative, and
            // a negative length throws when the array is created.
            length = (int) Math.ceil((cEnd.getTimeInMillis() - cNow.getTimeInMillis()) / (1000.0 * 3600 * 24)) + 1;
        }

        String[] dateArr = new String[length];
        dateYears = new int[length];
        for (int i = 0; i < length; i++) {
            dateYears[i] = cNow.get(Calendar.YEAR);
            String dateStr = TimeUtils.formatTimeMillis(cNow
                    .getTimeInMillis(), "MM-dd");
            dateArr[i] = dateStr.split("-")[0] + "月" + dateStr.split("-")[1] + "日　　" + WEEKDAYS[cNow.get(Calendar.DAY_OF_WEEK) - 1];
            cNow.add(Calendar.DATE, 1);
            // Turns selectedTime's date "2020-03-05" into "03月05日" for the match, so its zero
            // padding must agree with the "MM-dd" labels or no entry matches.
            String temp = selectedTime.split(" ")[0];
            temp = temp.split("-")[1] + "月" + temp.split("-")[2] + "日";
            if (dateArr[i].contains(temp)) {
                selectedDateIndex = i;
            }
        }
        return dateArr;
    }

}
