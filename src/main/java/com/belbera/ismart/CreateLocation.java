/*
 * Lets the user name a new location and stores it as a "Location" row in tbl_location. Save
 * rejects an empty name and any name already present in the table, inserts the row, hides the
 * keyboard and goes back; Cancel just goes back. The view is inflated once and kept in a field, so
 * returning to this fragment reuses the same widgets and listeners.
 */
package com.belbera.ismart;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.dao.DatabaseHelper;

public class CreateLocation extends BaseCommanFragment {

    private EditText location;
    Button saveButton,cancel;
    View view;
    private String locationname;
    private String sublocationString;
    private Intent intent;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reusing the kept view means the text typed earlier is still shown when the fragment
        // comes back.
        if (view == null) {
            view = inflater.inflate(R.layout.createlocation, container, false);
            location = (EditText) view.findViewById(R.id.locationid);
            saveButton = (Button) view.findViewById(R.id.save);
            cancel = (Button) view.findViewById(R.id.cancel);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    locationname = location.getText().toString();

                    if (TextUtils.isEmpty(locationname)) {
                        if (TextUtils.isEmpty(locationname)) {
                            ToastUtils.showToastShortOnce(getActivity(), "Please fill location");
                        }
                    }else {

                        // The duplicate check matches locationname across all rows whatever their
                        // locationtype, so a sublocation with the same name also blocks saving.
                        boolean get = getlocation(getActivity(), locationname);
                        if (get){
                            Toast.makeText(getActivity(), "You have already created this location", Toast.LENGTH_LONG).show();
                        }else {
                            // Inserting through getReadableDatabase works because SQLiteOpenHelper
                            // returns a writable database unless it can only be opened read-only.
                            SQLiteDatabase db = new DatabaseHelper(getActivity()).getReadableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("locationtype", "Location");
                            values.put("locationname",locationname );
                            values.put("correspondlocation", "");
                            values.put("image", "");

                            long id = db.insert("tbl_location", null, values);
                            db.close();
                            // insert returns -1 on failure, and any failure is reported with the
                            // same already-created message.
                            if (id > 0) {
                                // The keyboard is hidden before going back so it does not stay
                                // open over the previous screen.
                                hideKeyboard(getActivity());
                                Toast.makeText(getActivity(), "Location Created Successfully", Toast.LENGTH_LONG).show();
                                getActivity().onBackPressed();
                            } else {
                                Toast.makeText(getActivity(), "You have already created this location", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
               }

            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        return view;
    }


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

    /**
     * Returns true when at least one row has exactly this locationname, matched through a bound
     * argument; any exception is printed and the result stays false.
     */
    private boolean getlocation(Context context,String location){
          String name=null;
        boolean find=false;
        try
        {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            String sql= "Select * from tbl_location where locationname = ?";

            Cursor cursor = db.rawQuery(sql, new String[]{location});
            if(cursor != null){
                if(cursor.getCount() == 0){

                }
                else {

                    find=true;

                }
                      cursor.close();
                        db.close();
                    }
            db.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Lg.d(	"Sqlite","---------name---3--->" + name == null? "null" : name);

        return find;
    }

}
