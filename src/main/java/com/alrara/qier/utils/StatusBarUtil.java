/*
 * Lets a page draw under a transparent status bar. darkMode sets the window flags and picks light
 * or dark icons. initStatusBar sizes a placeholder view to the system's status bar height so the
 * content can start below it.
 */
package com.alrara.qier.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws the pages under a transparent status bar; a view given to initStatusBar takes its place.
 */
public class StatusBarUtil {

    public static void darkMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // dark means dark icons on a light bar. The light-status-bar flag exists only from Android
        // M on, so older versions keep light icons.
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void initStatusBar(View statusBar) {
        // getIdentifier returns 0 when the system has no such dimension, and the placeholder then
        // gets height 0.
        int id = statusBar.getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = id > 0 ? statusBar.getResources().getDimensionPixelSize(id) : 0;
        statusBar.setLayoutParams(params);
    }
}
