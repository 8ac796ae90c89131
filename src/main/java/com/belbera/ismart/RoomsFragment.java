/*
 * Shows the stored rooms as a grid and lets the user open, delete or re-picture each one. Rooms
 * are loaded from RemoteDeviceManager into Flist, which backs the RoomsDeviceAdapter, so every
 * adapter callback position indexes Flist. A tap opens RoomsDevices for that room. A long press
 * runs a two-step delete that can also remove the location and its devices. A background tap
 * launches an image picker whose result is Base64-encoded and saved against the room before the
 * grid is rebuilt, with pickingImage and roomselectposition carrying state from the tap to
 * onActivityResult.
 */
package com.belbera.ismart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbera.ismart.Utils.DialogUtils;
import com.belbera.ismart.common.CommonUtils;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.RemoteDeviceManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RoomsFragment extends BaseCommanFragment {

    LinearLayout linearLayout;
     ProgressDialog progressDialog;
    TextView textView;
    Constant constant;
    View  view;
    TextView roomtextview;
    BitmapDrawable background;
    private boolean isChinese;
    GridView  gridView1;
    RoomsDeviceAdapter roomsAdapter ;
    /**
     * Gate for the image picker: 0 means none is open. The background listener raises it before
     * launching one and onActivityResult resets it, so further background taps are ignored until a
     * result arrives.
     */
    int pickingImage = 0;
    /**
     * Rooms in display order; adapter positions index straight into this list, so it must change
     * only in step with the adapter.
     */
    private List<DeviceItem> Flist = null;
    int requestcode = 0;
    /**
     * Position of the room whose background is being changed, kept across the picker activity
     * because onActivityResult receives no position.
     */
    int roomselectposition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Initialize the view
        view = inflater.inflate(R.layout.roomslayout, null);
        roomtextview=(TextView)view.findViewById(R.id.roomnoadd);
        constant = new Constant();
        Flist = new ArrayList<>();
        gridView1 =(GridView)view.findViewById(R.id.GridView1);
        isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(), "zh"));
        update();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void update() {
        isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(), "zh"));
        // Cleared first because update also runs after an image change; without it every room
        // would appear twice.
        Flist.clear();
        List<DeviceItem> list1 = RemoteDeviceManager.getRooms(getActivity());
        if (list1.size() > 0) {
            Flist.addAll(list1);
        }
        if (Flist.size()>0) {
            // A fresh adapter is built on every call and given all three listeners. When no rooms
            // exist, the grid keeps whatever adapter it had and the empty-state text is shown.
            roomsAdapter = new RoomsDeviceAdapter(getActivity(), Flist, 1);
            roomsAdapter.setOnClick(clickListener);
            roomsAdapter.setClick(backgroundClickListener);
            roomsAdapter.setOnLongClick(longClickListener);
            // A transparent selector removes the default highlight on touched cells.
            gridView1.setSelector(new ColorDrawable(0));
            gridView1.setAdapter(roomsAdapter);
        }else {
            roomtextview.setVisibility(View.VISIBLE);
        }
    }

    private RoomsDeviceAdapter.AdapterLongClickListener longClickListener = new RoomsDeviceAdapter.AdapterLongClickListener() {
        @Override
        public boolean onLongClick(View view, int position) {
            showDeleteDialog(position);
            // Returning true reports the long press as handled.
            return true;
        }
    };

    private void showDeleteDialog(final int position) {

        String[] str = {"Delete Room",getResources().getString(R.string.Cancel)};
        new AlertDialog.Builder(getActivity()).setTitle(R.string.point_out)
                .setItems(str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            DialogUtils.createDialog(getActivity(), null, R.string.confirm_delete_device, -1,
                                    new DialogUtils.DialogListener() {
                                        @Override
                                        public void sure() {
                                            // Location and name are read before any deletion so
                                            // the Yes and No listeners below still have them after
                                            // refreshroom removes the entry.
                                            final String location = Flist.get(position).getCorrespondlocation();
                                            final String sublocation = Flist.get(position).getName();
                                            // The room is removed from storage here, before the
                                            // second question, so answering No still deletes the
                                            // room and only keeps its location and devices.
                                            RemoteDeviceManager.DeleteRooms(getActivity(), location, sublocation);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setTitle("Delete Location And Devices");
                                            builder.setMessage("Do you want to also delete location and all connected devices on this location");

                                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    refreshroom(position);
                                                }
                                            });
                                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    // Both remote and socket devices filed under this
                                                    // location and room are deleted before the location
                                                    // itself.
                                                    RemoteDeviceManager.DeleteRoomsDevices(getActivity(),"remote",location,sublocation);
                                                    RemoteDeviceManager.DeleteRoomsDevices(getActivity(),"socket",location,sublocation);


                                                    RemoteDeviceManager.DeleteLocation(getActivity(),location);
                                                    refreshroom(position);
                                                }
                                            });
                                            builder.show();
                                        }
                                    });


                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();

    }
    private void refreshroom(int position) {
        try {
            // Removes by index, so it relies on position still matching Flist. Any exception, such
            // as an index past the end, is caught and printed and the list stays unchanged.
            Flist.remove(position);
            if (roomsAdapter != null) {
                roomsAdapter.notifyDataSetChanged();
                if(Flist.size()<1)roomtextview.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private RoomsDeviceAdapter.AdapterClickListener clickListener = new RoomsDeviceAdapter.AdapterClickListener() {
        @Override
        public void onClick(View v, int position) {
            Log.i("json","position-->"+position);
            // Example: a room named Kitchen under location Home stores Kitchen and Home as the
            // current remote location and marks the key Kitchen//Home as select.
            String roomname = Flist.get(position).getName();
            String correspondname = Flist.get(position).getCorrespondlocation();
            Constant.addremotelocation(getActivity(), roomname, correspondname);
            Constant.addsubloc(getActivity(), roomname + "//" + correspondname, "select");
            Fragment fragment = new RoomsDevices();
            // Replacing the container and adding to the back stack lets the back button return to
            // this grid.
            WiFiSmart.fragmentManager.beginTransaction().replace(R.id.container,
                    fragment, "Rooms").addToBackStack(null).commit();
        }
    };

    RoomsDeviceAdapter.BackgroundClickListener backgroundClickListener = new RoomsDeviceAdapter.BackgroundClickListener() {
        @Override
        public void setClick(View v, final int position) {

            // Only the first background tap is acted on until onActivityResult resets pickingImage
            // to 0.
            if(pickingImage== 0)
            {
                roomselectposition = position;
                if (pickingImage== 0){
                    pickingImage++;
                    chooeseimage();
                }

            }
        }


    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        requestcode = requestCode;
        // Reset for any request code, so a cancelled pick, which arrives with null data, still
        // re-enables background taps.
        pickingImage =0;

        // Other request codes only update requestcode and the gate.
        if (requestCode == 1) {

            if (data != null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please Wait While changing background");
                progressDialog.setCancelable(true);
                progressDialog.show();
                // Decoding runs off the UI thread behind the progress dialog; storage and the grid
                // rebuild are posted back to the UI thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(50);
                            if (data != null) {
                                try {

                                    Bitmap photo = CommonUtils.pickedPicture(getActivity(), data);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(Flist.size()>0) {
                                                // The picture is saved as a Base64 PNG string
                                                // against the room's name and location, then update
                                                // reloads the rooms so the new adapter sees the new
                                                // image.
                                                RemoteDeviceManager.updateRoomimage(getActivity(), Flist.get(roomselectposition).getName(), convert(photo), Flist.get(roomselectposition).getCorrespondlocation());
                                            }
                                             update();
                                             if (progressDialog != null) {
                                                 progressDialog.dismiss();
                                             }
                                            pickingImage =0;
                                        }
                                    });
                                } catch (Exception e) {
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
                thread.start();   //start the thread.
            }
        }
    }

    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality argument 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    public static String convert(Bitmap bitmap)
    {
        String img = null;
        try {
            // Starts as an empty string, so an exception during compression or encoding returns an
            // empty string rather than null.
            img = "";
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // Base64.DEFAULT wraps lines every 76 characters and ends with a newline, so the
            // stored string contains line breaks.
            img = Base64.encodeToString(outputStream.toByteArray(),
                    Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return img;

    }

    private void chooeseimage() {

        try {
            // Asks a gallery app for an internal-storage image, requesting a square 1:1 crop
            // scaled to 256 by 256 and returned as data in the result intent; the crop extras take
            // effect only in apps that support them.
            final Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", true);
            // Request code 1 is the value onActivityResult checks before handling the picked
            // image.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
