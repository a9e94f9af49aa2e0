package cn.fenviren.update;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.fenviren.R;

/**
 * A list of actions at the bottom of the screen, with a cancel button under them. An action does
 * not close the sheet by itself.
 */
public class ActionSheetDialog extends Dialog {

	private final LinearLayout items;

	public ActionSheetDialog(Context context) {
		super(context);
		// This must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		root.addView(items);
		Button cancel = new Button(context);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(cancel);
		setContentView(root);
		// Pins the sheet to the bottom edge of the screen.
		getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * Actions appear above cancel in the order they are added. A listener that should close the
	 * sheet must dismiss it itself.
	 */
	public void addItem(String text, View.OnClickListener listener) {
		Button item = new Button(getContext());
		item.setText(text);
		item.setOnClickListener(listener);
		items.addView(item);
	}
}
