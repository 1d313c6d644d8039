package com.lannoria.whocantdraw.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * A dialog with no title that shows the given view
 */
public class CustomDialogClass extends Dialog {

	public CustomDialogClass(Activity activity, View view) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
	}
}
