/*
 * A small dialog without a title that offers update, delete and cancel for a TimeTableTabView.
 * Update and delete call back into that view for its selected entry, and every button press closes
 * the dialog.
 */
package com.obvevex.unifriends.views;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obvevex.unifriends.R;

public class CustomContextDialog extends Dialog implements View.OnClickListener
{
	private TimeTableTabView parent;
	
	public CustomContextDialog(Context context,TimeTableTabView parent) 
	{
		super(context);
		this.parent = parent;
		// The window feature has to be requested before setContentView, or Android throws when it
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.customcontextdialog_layout);
			
	    Button button = (Button) findViewById(R.id.contextUpdateButtonID);
	    button.setOnClickListener(this);
	    
	    button = (Button) findViewById(R.id.contextDeleteButtonID);
	    button.setOnClickListener(this);
	    
	    button = (Button) findViewById(R.id.contextCancelButtonID);
	    button.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0)
	{	
		// Cancel has no case of its own, so it only reaches the dismiss below.
		switch(arg0.getId())
		{
			case R.id.contextUpdateButtonID:
			{
				parent.UpdateSelectedIndex();
				break;
			}
			case R.id.contextDeleteButtonID:
			{
				Log.i("OBVEVEX","Calling delete..");	
				parent.DeleteSelectedIndex();	
				break;
			}
		}		
		this.dismiss();
	}
}
