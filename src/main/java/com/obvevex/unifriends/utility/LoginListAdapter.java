/*
 * Shows an Account array as rows built from login_list_item, each displaying the account name
 * after one leading space in black text. getView inflates a fresh row on every call and looks up
 * names by position in the same array passed to the superclass.
 */
package com.obvevex.unifriends.utility;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvevex.unifriends.R;

public class LoginListAdapter extends ArrayAdapter<Account> 
{
	
	private Account[ ] objects;
	private Context context;
	
	public LoginListAdapter(Context _context, int resource, Account[]  _objects)
	{
		super(_context,resource, _objects);
		objects = _objects;
		context = _context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.login_list_item, parent, false);
		TextView text = (TextView) rowView.findViewById(R.id.login_text_item);
		text.setText(" " + objects[position].name);
		text.setTextColor(Color.BLACK);
		// The single-argument setTextSize takes scaled-pixel units.
		text.setTextSize(15);
		return rowView;
	}
	
	
	
	
}
