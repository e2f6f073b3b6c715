/*
 * Full-screen dialog on a no-title-bar theme that shows the progress_dialog layout over a
 * transparent window.
 */
package net.peltenor.tamil.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import net.peltenor.tamil.R;

public class ProgressDialog2 extends Dialog {
	
	/**
	 * Creates custom and full screen Progress Dialog
	 * 
	 * @param context
	 */
	public ProgressDialog2(Context context) {
		super(context, android.R.style.Theme_NoTitleBar);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);
		// A transparent window background lets whatever is behind the dialog show around the
		// layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
