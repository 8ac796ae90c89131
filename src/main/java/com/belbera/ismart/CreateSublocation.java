/*
 * Shows a form for adding a sub location under an existing location and stores it in the
 * tbl_location table. When the view is first built, the names of all rows typed "Location" are
 * loaded into a shared array, and the first name is put in the parent field. Tapping that field
 * reloads the array and opens a list dialog that writes the picked name back into the field.
 * Saving checks both fields and rejects a name already stored under the same parent. It then
 * inserts a row typed "Sublocation", hides the keyboard and goes back.
 */
package com.belbera.ismart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.dao.DatabaseHelper;

public class CreateSublocation extends BaseCommanFragment
{
	Button saveButton;
	private EditText location;
	/**
	 * Parent location names. getLocation fills this array, and it is read by the prefill, by the
	 * picker dialog and by the check that decides whether the picker can open.
	 */
	String[] getlocation;
	private EditText locationEditText;
	private String locationname;
	private String correspondlocation;
	Button cancel;
	SpinnerList dialog;
	View view;
	
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The inflated view is kept in a field, so a fragment instance that is shown again reuses
		// the same widgets and listeners instead of inflating and wiring them twice.
		if(view==null){
			view=inflater.inflate(R.layout.createsublocation, container, false);
			location=(EditText)view.findViewById(R.id.sublocationid);
			saveButton=(Button)view.findViewById(R.id.save);
			// Starting from an empty array keeps the length check below valid when the query finds
			// no rows or throws.
			getlocation=new String[]{};
			locationEditText=(EditText)view.findViewById(R.id.locationid);
			cancel=(Button)view.findViewById(R.id.cancel);
			try
			{
				getLocation();
				if(getlocation.length>0){
					locationEditText.setText(getlocation[0]);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			saveButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					locationname=location.getText().toString();
					correspondlocation=locationEditText.getText().toString();
					// The parent is checked first, so leaving both fields empty reports the
					// missing location.
					if(TextUtils.isEmpty(correspondlocation)){
						ToastUtils.showToastShortOnce(getActivity(), "Please fill location");
					}else if(TextUtils.isEmpty(locationname)){
						ToastUtils.showToastShortOnce(getActivity(), "Please fill sub location");
					}else{
						// Matches on name and parent together, so the same sub location name may
						// exist under two different locations.
						boolean get=getlocation(getActivity(),locationname,correspondlocation);
						if(get){
							Toast.makeText(getActivity(),"You have already created this sub location",Toast.LENGTH_LONG).show();
						}
						else
						{
							SQLiteDatabase sqLiteDatabase=new DatabaseHelper(getActivity()).getReadableDatabase();
							ContentValues contentValues=new ContentValues();
							contentValues.put("locationtype", "Sublocation");
							contentValues.put("locationname", locationname);
							contentValues.put("correspondlocation",correspondlocation);
							contentValues.put("image","");
							// insert returns the new row id, or -1 on failure, so only a positive
							// id counts as success.
							long loc=sqLiteDatabase.insert("tbl_location",null,contentValues);
							sqLiteDatabase.close();
							if(loc>0){
								hideKeyboard(getActivity());
								Toast.makeText(getActivity()," Sub Location Created Successfully",Toast.LENGTH_LONG).show();
								// Leaves this screen after a successful save, returning to
								// whatever was shown before it.
								getActivity().onBackPressed();
							}else{
								Toast.makeText(getActivity(),"You have already created this sub location",Toast.LENGTH_LONG).show();	
							}
						}
					}
				}
			});
			locationEditText.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reloaded on each tap, so locations created after this view was built show up
					// in the picker.
					getLocation();
					FragmentManager fm = getFragmentManager();
					if(getlocation!=null && getlocation.length>0){
						dialog = new SpinnerList(getlocation,locationEditText);
						dialog.show(fm, "dialog");
					}else{
						Toast.makeText(getActivity(),"Create Location First",Toast.LENGTH_LONG).show();
					}
				}
			});
			cancel.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					getActivity().onBackPressed();
				}
			});
		}
		return view;
	}

	/**
	 * Hides the soft keyboard by using the window token of the focused view, or of a fresh view
	 * when nothing has focus.
	 */
	public void hideKeyboard(Activity activity) {
		 InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		 //Find the currently focused view, so we can grab the correct window token from it.
		 View view = activity.getCurrentFocus();
		 //If no view currently has focus, create a new one, just so we can grab a window token from it
		 if (view == null) {
		     view = new View(activity);
		 }
		 imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Takes its rows and target field through a constructor rather than arguments, and lint flags
	 * that on a fragment.
	 */
	@SuppressLint("ValidFragment")
	public static class SpinnerList extends DialogFragment implements OnItemClickListener{

		String[] spinner_data;
		ListView mylist;
		EditText editText;
		
		// The framework re-creates a shown dialog through this one when the activity is re-created.
		public SpinnerList() {
		}

		public SpinnerList(String[] data, EditText editText) {
			this.spinner_data = data;
			this.editText=editText;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootview = inflater.inflate(R.layout.customdropdownllayout, null, false);
			mylist = (ListView)rootview.findViewById(R.id.listView1);
			// requestFeature has to run before the window gets its content, and onCreateView runs
			// before the dialog sets the returned view.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			return rootview;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// A re-created dialog has neither its rows nor the field to fill, so it closes; the
			// field opens it again.
			if (editText == null) {
				dismiss();
				return;
			}
			try {
				// Forces black text on every row. The root of simple_list_item_1 is itself the
				// TextView, so the cast on the returned view holds.
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity() , android.R.layout.simple_list_item_1,spinner_data){
					@Override
					public View getView(int position, View convertView, ViewGroup parent)  
					{
						View view;
						view = super.getView(position, convertView, parent);
						TextView textView = (TextView) view;
						textView.setTextColor(Color.BLACK);
						try{
							TextView textview = (TextView)super.getView(position, convertView, parent).findViewById(android.R.id.text1);
							textview.setTextColor(Color.BLACK);
						}catch(Exception e){
							e.printStackTrace();
						}
						return view;
					}
				};
				mylist.setAdapter(arrayAdapter);
				mylist.setOnItemClickListener(this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Copies the tapped row's name into the field that opened the dialog, for example the
			// second row gives spinner_data[1].
			dismiss();
			editText.setText(""+spinner_data[position]);
		}	
	}
	
/**
 * Reads every row typed "Location" and stores their locationname values in cursor order. When no
 * rows match, the array is left as it was.
 */
private void getLocation()
{
		String locationtype=null;
		try
		{
			SQLiteDatabase sqLiteDatabase=DatabaseHelper.getInstance(getActivity()). getReadableDatabase();
			String query="Select * from tbl_location where locationtype = '"+"Location"+"'";
			Cursor cursor= sqLiteDatabase.rawQuery(query, null);
			if(cursor!=null)
			{
				if(cursor.getCount()!=0)
				{
					// The array is sized to the row count, so i stays within its bounds for each
					// moveToNext.
					getlocation=new String[cursor.getCount()];
					int i=0;
					while(cursor.moveToNext())
					{
						int columnIndex = cursor.getColumnIndex("locationname");
						Lg.d("Sqlite", "---------name----1-->"+locationtype);
						locationtype = cursor.getString(columnIndex);
						getlocation[i]=locationtype;
						i++;
					}
				}
				Lg.d("Sqlite", "---------name---2--->"+locationtype);
				cursor.close();
				sqLiteDatabase.close();
			}
			sqLiteDatabase.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Lg.d("Sqlite", "---------name---3--->"+locationtype==null?"null":locationtype);
	}
/**
 * Returns true when at least one row of any type has this name and parent. It returns false when
 * none match, or when the query throws.
 */
private boolean getlocation(Context context,String name,String correspondlocation)
{
	boolean loccheck=false;
	String locationtype=null;
		try
		{
			SQLiteDatabase sqLiteDatabase=DatabaseHelper.getInstance(context). getReadableDatabase();
			// The name and parent go in as bound arguments, so quotes typed into either field
			// cannot change the SQL.
			String query="Select * from tbl_location where locationname = ? and correspondlocation = ?";
			Cursor cursor= sqLiteDatabase.rawQuery(query, new String[]{name, correspondlocation});
			if(cursor!=null)
			{
				if(cursor.getCount()!=0)
				{
					loccheck=true;
				}
				cursor.close();
				sqLiteDatabase.close();
			}
			sqLiteDatabase.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Lg.d("Sqlite", "---------name---3--->"+locationtype==null?"null":locationtype);
		return loccheck;
	}
}
