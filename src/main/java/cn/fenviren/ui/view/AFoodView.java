/*
 * LinearLayout subclass with no members beyond a protected constructor passing null.
 */
package cn.fenviren.ui.view;

import android.widget.LinearLayout;

public class AFoodView extends LinearLayout {

	protected AFoodView() {
		super(null);
	}

}
