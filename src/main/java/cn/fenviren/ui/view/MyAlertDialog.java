/*
 * Wraps an AlertDialog whose window is filled with a custom layout of title, message and a row of
 * buttons. The dialog is shown as soon as it is constructed, so the setters and add methods change
 * a dialog already on screen. The two add methods style buttons by call order: the first button
 * alone gets the single-button background, and adding a second turns the first into the left
 * button, puts a divider after it and makes the new one the right button.
 */
package cn.fenviren.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenviren.R;

/**
 * 自定义精致绘制的AlertDialog
 *
 *
 */
public class MyAlertDialog {
    Context context;
    AlertDialog dialog;
    TextView titleView;
    TextView messageView;
    LinearLayout buttonLayout;

    Button confirmButton;
    Button cancelButton;

    /**
     * When true, pressing back also runs confirmListener with confirmButton, so a confirm button
     * must have been added first.
     */
    private boolean backKeyConfirms = false;
    View.OnClickListener confirmListener;

    public MyAlertDialog(Context context) {
        this.context = context;

        dialog = new AlertDialog.Builder(context).create();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the key to the dialog's default back handling, which
                // still runs after the confirm listener.
                if (keyCode == KeyEvent.KEYCODE_BACK && backKeyConfirms) {
                    confirmListener.onClick(confirmButton);
                }
                return false;
            }
        });

        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown; setting the window content afterwards replaces it, and the views below are
        // looked up in that replacement.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_my_alert);
        titleView = (TextView) window.findViewById(R.id.title);
        messageView = (TextView) window.findViewById(R.id.message);
        buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
    }

    /**
     * set dialog title
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * set dialog message
     */
    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    /**
     * dialog 是否能被点击外面时kill掉
     * cancel
     */
    public void setCancelableOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);

    }

    /**
     * 添加确认按钮
     */
    public void addConfirmButton(String text, View.OnClickListener listener) {
        // Kept for the back key handler; a second call replaces both it and the confirmButton
        // reference.
        confirmListener = listener;
        confirmButton = new Button(context);
        // Full width with weight 1 lets two buttons split the row evenly, at the height given by
        // R.dimen.button_height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                (int) context.getResources().getDimension(R.dimen.button_height), 1);

        // With no cancel button yet this is the only button; calling again still finds
        // cancelButton null, so a second confirm button is added in the single style.
        if (cancelButton == null) {
            confirmButton.setBackgroundResource(R.drawable.my_alert_one_btn);
            confirmButton.setTextColor(context.getResources().getColor(
                    R.color.text_blue_dark));
            confirmButton.setText(text);
            confirmButton.setLayoutParams(params);
            confirmButton.setOnClickListener(listener);
        } else {
            cancelButton.setBackgroundResource(R.drawable.my_alert_left_btn);

            // A 2-pixel-wide divider of button height, added before this button so it sits between
            // the two.
            TextView tvLine = new TextView(context);
            tvLine.setHeight((int) context.getResources().getDimension(R.dimen.button_height));
            tvLine.setWidth(2);
            tvLine.setBackgroundColor(context.getResources().getColor(R.color.line_color));

            confirmButton.setBackgroundResource(R.drawable.my_alert_right_btn);
            confirmButton.setTextColor(context.getResources().getColor(
                    R.color.text_blue_dark));
            confirmButton.setText(text);
            confirmButton.setLayoutParams(params);
            confirmButton.setOnClickListener(listener);

            buttonLayout.addView(tvLine);
        }

        buttonLayout.addView(confirmButton);
    }

    /**
     * 添加确认按钮（文字取自 R.string.confirm）
     */
    public void addConfirmButton(View.OnClickListener listener) {
        addConfirmButton(context.getString(R.string.confirm), listener);
    }

    /**
     * 添加取消按钮
     */
    public void addCancelButton(String text, View.OnClickListener listener) {
        // Mirrors addConfirmButton: adding cancel first puts it on the left and confirm on the
        // right, and the reverse order swaps them.
        cancelButton = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                (int) context.getResources().getDimension(R.dimen.button_height), 1);

        if (confirmButton == null) {
            cancelButton.setBackgroundResource(R.drawable.my_alert_one_btn);
            cancelButton.setTextColor(context.getResources().getColor(
                    R.color.text_blue_dark));
            cancelButton.setText(text);
            cancelButton.setLayoutParams(params);
            cancelButton.setOnClickListener(listener);
        } else {
            confirmButton.setBackgroundResource(R.drawable.my_alert_left_btn);

            TextView tvLine = new TextView(context);
            tvLine.setHeight((int) context.getResources().getDimension(R.dimen.button_height));
            tvLine.setWidth(2);
            tvLine.setBackgroundColor(context.getResources().getColor(R.color.line_color));

            cancelButton.setBackgroundResource(R.drawable.my_alert_right_btn);
            cancelButton.setTextColor(context.getResources().getColor(
                    R.color.text_blue_dark));
            cancelButton.setText(text);
            cancelButton.setLayoutParams(params);
            cancelButton.setOnClickListener(listener);

            buttonLayout.addView(tvLine);
        }

        buttonLayout.addView(cancelButton);
    }

    /**
     * 添加取消按钮（文字取自 R.string.cancel）
     */
    public void addCancelButton(View.OnClickListener listener) {
        addCancelButton(context.getString(R.string.cancel), listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }


}
