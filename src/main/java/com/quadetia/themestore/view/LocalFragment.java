/*
 * Gives one shared instance of a fragment whose view is only the local-page title string, centred.
 */
package com.quadetia.themestore.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetia.themestore.R;

/**
 * The offline edition's page.
 */
public class LocalFragment extends Fragment {
    private static LocalFragment sInstance = null;

    public static LocalFragment getInstance() {
        if (sInstance == null) {
            // The lock is taken only while no instance exists, and the second check inside keeps
            // two threads that both saw null from each creating one.
            synchronized (LocalFragment.class) {
                if (sInstance == null) {
                    sInstance = new LocalFragment();
                }
            }
        }
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.title_local);
        return text;
    }
}
