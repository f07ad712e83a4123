/*
 * Builds the splash view in code: the app's name in large white type, centred on a coloured
 * background. MainActivity.DelayRunnable removes it once the first page has had time to load.
 */
package com.alrara.qier;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Covers the first page while it loads: the app's name on a plain background.
 */
public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText(R.string.app_name);
        view.setTextSize(32);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF1E88E5);
        // Clickable so that taps land on the splash and not on the page loading beneath it.
        view.setClickable(true);
        return view;
    }
}
