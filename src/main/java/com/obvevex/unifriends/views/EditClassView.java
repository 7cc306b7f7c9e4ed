/*
 * Lists the stored classes with edit and delete buttons, handing this activity to the adapter.
 * onClick tells the edit, delete and colour buttons apart by view id and reads the class id from
 * the button's Integer tag. Editing opens a dialog with the class name and a colour button. The
 * colour button opens a picker that updates currentColor, and OK saves the name and colour through
 * update. Delete asks for confirmation, then removes the class's timeslots. After each change,
 * reQuery closes the old cursor and installs a new cursor and adapter.
 */
package com.obvevex.unifriends.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.utility.DataOpenHelper;
import com.obvevex.unifriends.utility.EditClassListAdapter;
import com.obvevex.unifriends.utility.Util;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class EditClassView extends SherlockListActivity implements View.OnClickListener
{

	private Cursor editClassCursor;
	/**
	 * Name the class had when the edit dialog opened; update compares the new name to it and
	 * passes it to updateClass.
	 */
	private String oldText;
	/**
	 * Colour button of the open edit dialog; the picker recolours it.
	 */
	private Button col;
	/**
	 * Colour that the edit dialog shows and saves. It is loaded from the class when the dialog
	 * opens and changed by the picker.
	 */
	private int currentColor = Color.BLACK;
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);	
		final DataOpenHelper help = Util.getDB(this);
		editClassCursor = help.LoadClassDetails();
		EditClassListAdapter adap = new EditClassListAdapter(this, editClassCursor ,false,this);
		setListAdapter(adap);	 		
		setTitle("Edit Classes");
		getListView().setClickable(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// reQuery keeps this field pointing at the newest cursor, so the one closed here is the
		// one still in use.
		editClassCursor.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

			case android.R.id.home:
				finish();
				break;			
		}
		return true;
	}
	
	
	@Override
	public void onClick(View v) 
	{		
		if( v.getId() == R.id.editClassEditButton)
		{
			// The tag must be an Integer; a button without a tag fails here when the null is
			// unboxed.
			final int id = (Integer) v.getTag();
			DataOpenHelper help = Util.getDB(this);		
			currentColor = help.getColorOfClass(id);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
			alert.setTitle("Edit Classes");
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View dialogView = inflater.inflate(R.layout.addclassdialog, null);
		    
		    col = (Button)dialogView.findViewById(R.id.newaddclassdialogcolor);	
		    Log.i("OBVEVEX","The id "+id);
		    col.setBackgroundColor(currentColor);
		    col.setOnClickListener(this);										
			
		    final TextView text = (TextView)dialogView.findViewById(R.id.newaddclassdialogname); 
			oldText = help.getClassNameFromId(id);
			text.setText(oldText);
			alert.setView(dialogView);
			
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					
					update(currentColor,text.getText().toString(),id);		  	  				  	  			 
				}
			});
		
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			    // Canceled.
			  }
			});
		
		alert.show();
		}
		else if(v.getId() == R.id.newaddclassdialogcolor)
		{
			// The picker starts at the dialog's current colour, and its callback updates both the
			// saved value and the button.
			ColorPickerDialog diag = new ColorPickerDialog(this, currentColor);
			diag.show();
			diag.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
				
				@Override
				public void onColorChanged(int color) 
				{					
					currentColor = color;
					col.setBackgroundColor(currentColor);					
				}
			});
			
		}
		else if (v.getId() == R.id.editClassDeleteButton)
		{
			final int id = (Integer) v.getTag();
			new AlertDialog.Builder(this)
			.setMessage("This will delete any timeslots in your timetable that use this class.\n\nDo you want to continue?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					onDelete(id);
					// Rebuilds the list from a fresh query after the timeslots are deleted.
					reQuery();
				}
			}).setNegativeButton("No", null).show();
			
			
		}
	}

	protected void onDelete(int id) 
	{
		DataOpenHelper data = Util.getDB(this);
		data.deleteAllTimeSlotsWithClassID(id);	
	}

	protected void update(int curCol, String newName,int id) 
	{
		DataOpenHelper help = Util.getDB(this);
		// An unchanged name skips the duplicate check, so saving only a new colour works. If a new
		// name is already taken, the old name is kept, but the colour is still saved.
		if(!newName.equals(oldText) && help.doesClassNameExist(newName))
		{
			Toast.makeText(this, "Class name already exists!", Toast.LENGTH_LONG).show();
			newName = oldText;
		}
		help.updateClass(id,newName,oldText,curCol);
		Log.i("OBVEVEX","Updating class with id "+id);
		reQuery();
		
	}
	
	private void reQuery()
	{
		// The old cursor is closed before it is replaced, and the new adapter takes the new
		// cursor.
		editClassCursor.close();
		editClassCursor = Util.getDB(this).LoadClassDetails();
		EditClassListAdapter adap = new EditClassListAdapter(this, editClassCursor ,false,this);
		setListAdapter(adap);	 		
	}
	
}
