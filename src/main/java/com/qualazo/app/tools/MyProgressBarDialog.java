/*
 * A progress dialog that shows itself on construction and cannot be cancelled by the user, so its
 * creator must dismiss it.
 */
package com.qualazo.app.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualazo.app.R;

public class MyProgressBarDialog extends Dialog {

	public MyProgressBarDialog(Context context) {
		super(context, R.style.Theme_dialog);
		init(context,"");
	}
	
	public MyProgressBarDialog(Context context,String content) {
		super(context,R.style.Theme_dialog);
		init(context,content);
	}
	
	private void init(Context context,String content){
		View view = android.view.View.inflate(context, R.layout.progress_bar_dialog,
				null);
		// An empty string keeps the layout's default text; a null content would throw a
		// NullPointerException here.
		if (!content.equals("")) {
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(content);
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setContentView(view, lp);
		// With touch-outside and back-key cancelling both off, and show() called inside the
		// constructor, only an explicit dismiss() closes the dialog.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		this.show();
	}

}
