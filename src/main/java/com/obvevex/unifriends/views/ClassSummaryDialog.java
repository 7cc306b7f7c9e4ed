/*
 * Shows one class's details from the launching intent's Values string array. Index 0 becomes the
 * title, and indexes 1 to 4 fill the start time, end time, comment and location fields in that
 * order, so the array needs at least five entries.
 */
package com.obvevex.unifriends.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obvevex.unifriends.R;

public class ClassSummaryDialog extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.class_summary_layout);
		Bundle data = getIntent().getExtras();
		
		String[] values = data.getStringArray("Values");
		
		this.setTitle(values[0]);
		
		TextView text = (TextView)findViewById(R.id.classSummaryStartTime); 
		text.setText(values[1]);
		text = (TextView)findViewById(R.id.classSummaryEndTime); 
		text.setText(values[2]);
		text = (TextView)findViewById(R.id.classSummaryComment); 
		text.setText(values[3]);
		text = (TextView)findViewById(R.id.classSummaryLocation); 
		text.setText(values[4]);
	}
}
