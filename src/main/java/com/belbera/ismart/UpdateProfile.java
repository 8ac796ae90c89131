/*
 * Lets the user change a profile name and picture and stores them in the private "updateprofile"
 * preferences file. Tapping the image opens a picker with request code 1. onActivityResult decodes
 * the result on a worker thread into the bitmap field and posts it to the image view. The update
 * button reads the name and calls saveprofile, which stores the name and/or a Base64 PNG of the
 * bitmap and then restarts WiFiSmart. WiFiSmart reads the same keys to fill its drawer header, so
 * the file name and keys must stay in step with it.
 */
package com.belbera.ismart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belbera.ismart.common.CommonUtils;

import java.io.ByteArrayOutputStream;

public class UpdateProfile extends BaseCommanFragment
{
    View view;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    EditText editText;
    Button button;
    /**
     * Written by the worker thread in onActivityResult and read on the UI thread by
     * changebackground and saveprofile; it stays null until a pick decodes, and saveprofile then
     * treats the picture as unchanged.
     */
    Bitmap bitmap;
    BitmapDrawable background;
    ImageView imageView;
    String  name;
    int requestcode=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         view=inflater.inflate(R.layout.updateprofile,null);
        // The same file name and the keys "profilename", "updateimg" and "updateprofile" are read
        // back in WiFiSmart.onCreate and WiFiSmart.onOptionsItemSelected.
        preferences= getActivity().getSharedPreferences("updateprofile",
                Context.MODE_PRIVATE);
        editor =preferences.edit();

        imageView=(ImageView)view.findViewById(R.id.updateimageView);
        editText=(EditText)view.findViewById(R.id.editname);
        button=(Button) view.findViewById(R.id.profileupdate);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                chooeseimage();
            }
        });
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 // The text is read at click time, so saveprofile sees what is typed now; an empty
                 // field counts as no name change.
                 name=editText.getText().toString();

                    saveprofile();

            }
        });

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        requestcode= requestCode;
        // Only code 1, the code chooeseimage sends, is handled, and a result with no intent is
        // ignored; the result code itself is not checked.
        if (requestCode == 1 && data != null) {
            progressDialog= new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait While changing background");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Decoding runs off the UI thread; the dialog cannot be cancelled, so it stays up
            // until one of the dismiss calls below runs.
            Thread th= new Thread()
            {
                @Override
                public void run() {
                    try {
                        sleep(50);
                        if (data != null) {

                            try {
                                bitmap= CommonUtils.pickedPicture(getActivity(), data);


                                if (bitmap != null )
                                {

                                    background = new BitmapDrawable(bitmap);
                                    // This thread cannot touch views, so changebackground hands
                                    // the bitmap to the UI thread.
                                    changebackground();

                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }catch (Exception e){
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            };
            th.start();
        }
    }
    /**
     * Starting WiFiSmart afresh and finishing the host makes its onCreate re-read the stored name
     * and picture for the drawer header.
     */
    public void refresh(){
        Intent intent=new Intent(getActivity() ,WiFiSmart.class);
        startActivity(intent);

        getActivity().finish();
    }
     /*
     * show the picked image in the profile image view
     */
    private void changebackground()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);

                }
            }
        });
    }



    /**
     * PNG is lossless, so the quality value 100 has no effect; if compression throws, for example
     * on a null bitmap, the catch leaves the result as the empty string.
     */
    public   static  String convert(Bitmap bitmap)
    {
        String img="";
        try {


            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            img=Base64.encodeToString(byteArray, Base64.DEFAULT);


        }catch (Exception e){
            e.printStackTrace();
        }

        return  img;
    }

    /**
     * The name and the picture are saved independently, and either one alone counts as an update;
     * commit writes synchronously, so the values are stored before refresh starts the new
     * activity.
     */
    private void saveprofile()
    {
        boolean check=false;
        if(name != null && !name.isEmpty()){
            editor.putString("profilename", name);
            check=true;
            editor.putBoolean("updateprofile",true);
            editor.commit();
        }
        if(bitmap != null && !bitmap.equals("")){
            editor.putString("updateimg",convert(bitmap));
            editor.putBoolean("updateprofile",true);
            check=true;
            editor.commit();

        }
        // check is true only if at least one value was written; otherwise nothing is stored and
        // the user is asked to edit first.
        if(check){
            refresh();
            Toast.makeText(getActivity(),"Your profile is updated",Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(getActivity(),"Edit profile first.",Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Asks a gallery picker on internal storage for an image; the crop extras request a square 256
     * by 256 crop returned inside the result intent, and request code 1 routes it to
     * onActivityResult.
     */
    private  void  chooeseimage(){

        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
