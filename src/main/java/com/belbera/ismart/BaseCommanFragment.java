/*
 * Adds the host activity to MyApp's tracked list when the fragment is created and removes it when
 * the fragment is destroyed.
 */
package com.belbera.ismart;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseCommanFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApp.getInstance().removeActivity(getActivity());
    }
}
