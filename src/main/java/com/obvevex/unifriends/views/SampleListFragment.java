/*
 * List fragment showing a fixed two-entry list of strings in the platform's simple one-line rows,
 * with no item click handling.
 */
package com.obvevex.unifriends.views;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

public class SampleListFragment extends ListFragment {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayAdapter<String> titles = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,
				new String[] {"test","test2"});
		
		setListAdapter(titles);
	}
}
