/*
 * Dialog with no title bar that shows the custom_progress_dialog layout. The second constructor
 * also puts the given message into that layout's textView1.
 */
package com.gartarel.bandi.pico.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;

public class CustomProgressDialog extends Dialog {
	public CustomProgressDialog(Context context){
		super(context);
		// The window feature has to be requested before setContentView; Android rejects the
		// request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_dialog);    
	}


	public CustomProgressDialog(Context context, String strMessage){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_dialog);    

		TextView tv = (TextView)findViewById(R.id.textView1);
		tv.setText(strMessage);
	}
}
