/*
 * Main dashboard: a navigation drawer whose header shows the stored profile, and whose menu swaps
 * fragments into R.id.container above the WifiSmartFragment root tagged "Home". Screens share
 * state through static fields. WifiSmartFragment.viewPageSelected is 1 while a drawer screen is
 * shown and 0 on the home pager. onBackPressed combines that flag with the back stack count to
 * pop, move the pager or offer to close. Each fragment tag doubles as the toolbar title through
 * the back stack listener. The profile name and picture are read from the "updateprofile"
 * preferences written by UpdateProfile, on creation and each time the home button opens the
 * drawer.
 */
package com.belbera.ismart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.common.SwitchSound;

public class WiFiSmart
        extends BaseCommonActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String LANGUAGE = "language";
    DrawerLayout drawer;
    NavigationView navigationView;
    ActionBarDrawerToggle toggle;
    /**
     * Static so fragments can reach the toolbar views; each onCreate reassigns these to the newest
     * activity's views.
     */
    public static Toolbar toolbar;
    public static TextView textView;
    public static ImageView imageView;
    private TabLayout tabLayout;

    ImageView profileImageView;
    TextView textViewname;
    /**
     * Shared with other classes and listeners; reassigned on each onCreate to this activity's
     * manager.
     */
    public static  FragmentManager  fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A start from the launcher asks for the gesture pattern first while the lock is on.
        if (savedInstanceState == null && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && SwitchSound.getLockon(this, false)) {
            // Checking savedInstanceState means a recreation, such as a rotation, does not lock
            // again; returning here skips all layout setup for the finishing instance.
            startActivity(new Intent(this, Lockactivity.class));
            finish();
            return;
        }
        setContentView(R.layout.dashbord);
        MyApp.getInstance().addActivity(this);

        textView = (TextView) findViewById(R.id.toolbarid);
        imageView=(ImageView) findViewById(R.id.backid);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Index 0 is the first header layout of the navigation view, which holds the edit icon,
        // picture and name.
        View header=navigationView.getHeaderView(0);
        ImageView imgedit=(ImageView)header.findViewById(R.id.imageViewedit);
        profileImageView=(ImageView) header.findViewById(R.id.imageView);
        textViewname=(TextView) header.findViewById(R.id.profilename);

        navigationView.setNavigationItemSelectedListener(this);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        /*
         * set toolbar in activity
         */
        setSupportActionBar(toolbar);

        /*
         * set title of tool bar
         */
        getSupportActionBar().setTitle("Tech Smart");
        /*
                  * enable home button at left side of tool bar
                  */
        final  ActionBar actionBar=getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        /*
				 * set menu image at left side
				 */
        actionBar.setHomeAsUpIndicator(R.drawable.menu);
        /*
         * show home indicator at left side of tool bar
         */
        actionBar.setDisplayHomeAsUpEnabled(true);

        fragmentManager =getSupportFragmentManager();
        /*
         * Register for change listener
         */
        fragmentManager.addOnBackStackChangedListener(getListener());
        Fragment fragment_main=new WifiSmartFragment();
        if (savedInstanceState == null) // on recreation the manager restores it and the back stack
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment_main, "Home")
                .commit();

        SharedPreferences preferences=getSharedPreferences("updateprofile", Context.MODE_PRIVATE);
         String updateprofileimg=preferences.getString("updateimg",null);
        String profilename=preferences.getString("profilename",null);
        // The default is true, so on a first run with no saved keys the branch is still entered
        // and the null checks below skip every update.
        boolean check=preferences.getBoolean("updateprofile",true);
        if (check) {
            if(updateprofileimg != null && !updateprofileimg.equals("")) {
                if (updateprofileimg != null) {
                    try {
                        // Reverses UpdateProfile.convert; BitmapFactory returns null for bytes it
                        // cannot decode, and setting a null bitmap clears the image view.
                        byte[] bytearray = Base64.decode(updateprofileimg, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);

                        profileImageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
             }
            if(profilename != null && !profilename.isEmpty()){
                textViewname.setText(profilename);
            }
        }
        imgedit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /*
                 *clear stack
                 */
                int backcount=fragmentManager.getBackStackEntryCount();
                for (int i=0;i<backcount;i++) {
                    fragmentManager.popBackStack();
                }

                // Marks that a drawer screen is shown, so back navigation returns to the home
                // pager.
                WifiSmartFragment.viewPageSelected=1;
                Fragment fragment_main=new UpdateProfile();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment_main, "Edit Profile")
                        .addToBackStack(null)
                        .commit();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);
            }
        });
            }
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Stores the language code under "language" in the default preferences; commit writes
     * synchronously.
     */
    public static void commitLanguageEditor(Context context, String lang) {

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE, lang).commit();
    }
    @Override
    public void onBackPressed() {

        // Flag 1 means a drawer screen is in front of the home pager, so back must eventually
        // restore page 0 and reset the flag.
        if (WifiSmartFragment.viewPageSelected == 1) {
            int count = fragmentManager.getBackStackEntryCount();

            // No entries left: reset the flag and show the first page after a 100 ms delay.
            if (count == 0) {
                WifiSmartFragment.viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WifiSmartFragment.viewPageSelected = 0;
                        WifiSmartFragment.viewPager.setCurrentItem(0);
                    }
                }, 100);

            } else if (count > 0) {
                // popBackStack is asynchronous, so the count read next still includes the entry
                // being popped; for example, one entry gives count2 = 1, so 1 - 1 == 0 means the
                // stack will be empty and the home page is restored.
                fragmentManager.popBackStack();
                int count2 = fragmentManager.getBackStackEntryCount();
                if ((count2 - 1) == 0) {
                    WifiSmartFragment.viewPageSelected =0;
                    WifiSmartFragment.viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WifiSmartFragment.viewPager.setCurrentItem(0);
                        }
                    }, 100);

                }
            }
        } else {
            int count = fragmentManager.getBackStackEntryCount();

            // On the home pager with an empty stack, back steps one page left without animation,
            // and only the first page asks before closing.
            if (count == 0) {
                if (WifiSmartFragment.viewPager.getCurrentItem() != 0) {
                    int index=WifiSmartFragment.viewPager.getCurrentItem()-1;

                    WifiSmartFragment.viewPager.setCurrentItem(
                            WifiSmartFragment.viewPager.getCurrentItem()-1,false);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle("Home Automation");
                    builder.setMessage("Do you want to close  Home Automation app");
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                    return;
                                }
                            });

                    // Yes ends the app by stopping its process.
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.cancel();
                                    System.exit(0);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    finishAffinity();
                                    finish();

                                }
                            });
                    builder.show();

                }
            } else {
                fragmentManager.popBackStack();
            }
        }
    }
             /*
		 * refresh the drawer header and open the drawer on the home button
		 */
         @Override
         public boolean onOptionsItemSelected(MenuItem item) {
                 // Handle item selection
                 switch (item.getItemId()) {
                         // Unlike onCreate, this does not check the "updateprofile" flag; it
                         // reloads the picture and name each time so the header shows edits saved
                         // since the activity started.
                         case android.R.id.home:
                                   SharedPreferences preferences=getSharedPreferences("updateprofile", Context.MODE_PRIVATE);
                                  String updateprofileimg=preferences.getString("updateimg",null);
                                 String profilename=preferences.getString("profilename",null);
                                 if(updateprofileimg != null && !updateprofileimg.equals("")) {
                                         if (updateprofileimg != null) {
                                                     try {
                                                                     byte[] bytearray = Base64.decode(updateprofileimg, Base64.DEFAULT);
                                                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
                                                                     profileImageView.setImageBitmap(bitmap);
                                                                 } catch (Exception e) {
                                             e.printStackTrace();
                                     }
                                                            }
                                         }
                                 if(profilename != null && !profilename.isEmpty()){
                                         textViewname.setText(profilename);
                                    }
                               drawer.openDrawer(Gravity.START);
                                 // The drawer has already been opened here; the item is still
                                 // passed to the superclass.
                                 return super.onOptionsItemSelected(item);

                         default:
                                 return super.onOptionsItemSelected(item);
                     }

         }
        /**
		 * Change title on backstack
		 *
		 */
        private FragmentManager.OnBackStackChangedListener getListener() {
                return new FragmentManager.OnBackStackChangedListener() {
                        @Override
                        public void onBackStackChanged()
                         {

                                if (fragmentManager != null) {
                                        try {
                                                      // The fragment now in the container supplies its tag
                                                      // as the toolbar text, so the tags passed to replace
                                                      // ("Home", "Devices List", "Rooms" and so on) are
                                                      // titles the user sees.
                                                      Fragment myFragment = fragmentManager.findFragmentById(R.id.container);

                                                       if (myFragment != null) {
                                                                String  tagname = myFragment.getTag();
                                                               textView.setText(tagname);
                                                               if(tagname != null && tagname.equals("Home")) {

                                                                    }

                                                                    }
                                             } catch (Exception e) {
                                             e.printStackTrace();
                                    }
                               }

                             }
             };
        }


    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Emptying the back stack first keeps at most one drawer screen above Home, so a single
        // back press from any of them reaches the home pager.
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStack();
        }
        // The dashboard item adds no fragment; the queued pops bring Home back, and the pager is
        // only moved and the flag reset when it is not already on page 0.
        if (id == R.id.dashbord) {
            if (WifiSmartFragment.viewPager.getCurrentItem() != 0) {
                WifiSmartFragment.viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WifiSmartFragment.viewPageSelected = 0;
                        WifiSmartFragment.viewPager.setCurrentItem(0);
                    }
                }, 50);
            }
        } else if (id == R.id.devices) {
                 // Each drawer screen sets the flag to 1 and goes on the back stack, so
                 // onBackPressed later pops it and restores page 0.
                 WifiSmartFragment.viewPageSelected=1;
                 Fragment fragment_main=new AddDevicesList();
                 fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment_main, "Devices List")
                        .addToBackStack(null)
                        .commit();

        }
        else if (id == R.id.room) {
            WifiSmartFragment.viewPageSelected=1;
            Fragment fragment_main=new RoomsFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment_main, "Rooms")
                    .addToBackStack(null)
                    .commit();
        }

        else if (id == R.id.configuredevice) {
            WifiSmartFragment.viewPageSelected=1;
            Fragment fragment_main=new ConfigureDevices();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment_main, "Configure Devices")
                    .addToBackStack(null)
                    .commit();
        }

        else if (id == R.id.createlocation) {
            WifiSmartFragment.viewPageSelected=1;
            Fragment fragment_main=new SettingsFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment_main, "Settings")
                    .addToBackStack(null)
                    .commit();
        }

        // The drawer closes for every item, including ids not handled above; returning true marks
        // the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

}
