/*
 * Wraps every screen's layout in a shared shell (status bar view, toolbar, content container),
 * keeps a static list of live activities, and routes runtime permission results to per-permission
 * listeners. onCreate installs the shell first, so a subclass that calls setContentView after
 * super.onCreate gets its layout inflated into contentContainer instead of replacing the shell.
 * The static backStack grows in onCreate and shrinks in finish and onDestroy. Its size decides
 * whether the toolbar shows an up arrow, and WebViewBridge reads it to choose how to relaunch.
 * requestPermission stores a listener keyed by permission name, and onRequestPermissionsResult
 * consumes it once.
 */
package com.alrara.qier;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alrara.qier.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {
    /**
     * Static and shared by all instances; it runs the delayed runnable posted together with the
     * splash fragment.
     */
    static private Handler splashHandler = new Handler();
    /**
     * Static, so the splash is added only by the first BaseActivity created in the process.
     */
    static private boolean hadShownSplash = false;

    /**
     * Holds live activities in creation order; WebViewBridge reads its size through MainActivity
     * to decide how reLaunch behaves.
     */
    public static ArrayList<BaseActivity> backStack = new ArrayList<>();
    private static void pushActivityToStack(BaseActivity activity) {
        backStack.add(activity);
    }
    private static void removeActivityFromStack(BaseActivity activity) {
        // Removing an activity that is already gone is a no-op, which matters because both finish
        // and onDestroy call this.
        backStack.remove(activity);
    }

    public Toolbar toolbar;
    private ViewGroup contentContainer;
    public ViewGroup mainLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.darkMode(this, true);
        // Calls the superclass version because this class overrides setContentView to inflate into
        // contentContainer, which is not looked up yet at this point.
        super.setContentView(R.layout.activity_base);

        mainLayout = findViewById(R.id.mainLayout);
        contentContainer = findViewById(R.id.contentContainer);

        View statusBar = findViewById(R.id.statusBarView);
        if (statusBar != null) {
            StatusBarUtil.initStatusBar(statusBar);
        }

        // A launch with FLAG_ACTIVITY_CLEAR_TASK (as reLaunch sends) discards the old task, so
        // stale entries are dropped before this activity is added.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            backStack.clear();
        }
        pushActivityToStack(this);

        // set toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow only when another activity sits below; the first screen has size 1
        // and no arrow, and a pushed second screen has size 2.
        if (backStack.size() > 1) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // do not rotate
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // show splash screen
        if (!hadShownSplash) {
            hadShownSplash = true;

            // On first launch only, the splash fragment fills R.id.frame, and after 2500 ms a
            // MainActivity.DelayRunnable is run with this activity and the fragment.
            SplashFragment splashFragment = new SplashFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, splashFragment);
            transaction.commit();

            splashHandler.postDelayed(new MainActivity.DelayRunnable(this, splashFragment), 2500);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts are attached inside contentContainer so the toolbar and status bar
        // stay; this works only after onCreate has found contentContainer.
        getLayoutInflater().inflate(layoutResID, contentContainer, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending permission listeners so none is called after this activity is destroyed.
        this.permissionListener.clear();
        // The handler is static, so the first destroyed activity clears all pending splash work
        // and nulls it; later activities skip this block.
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler = null;
        }
        removeActivityFromStack(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the activity here as well as in onDestroy, so it leaves the stack as soon as it
        // is finishing, before destruction.
        removeActivityFromStack(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow finishes this screen, returning to the one below.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /***   permission ****************************************************/

    private final static int REQUEST_CODE_ASK_PERMISSIONS = 1000;

    public interface RequestPermissionResult {
        void granted();
        void denied();
    }
    /**
     * Keyed by permission name, so a second request for the same permission replaces the earlier
     * listener.
     */
    private Map<String, RequestPermissionResult> permissionListener = new HashMap<String, RequestPermissionResult>();

    public Boolean hasPermission(String permission) {
        // API 23 and above use the framework check directly; older versions go through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(permission);
            return permissionState == PackageManager.PERMISSION_GRANTED;
        }
        int permissionState = ContextCompat.checkSelfPermission(this, permission);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, RequestPermissionResult result) {
        // A null result removes any listener stored for this permission, so its outcome is
        // ignored.
        if (result != null) {
            permissionListener.put(permission, result);
        } else {
            permissionListener.remove(permission);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{permission},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // All requests share one request code, so the listener is found by the first permission
        // name in the result, not by the code.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // An interrupted request delivers empty arrays; no listener matches it.
            String permission = permissions.length > 0 ? permissions[0] : null;
            RequestPermissionResult result = permissionListener.get(permission);
            if (result != null) {
                // Any result other than PERMISSION_GRANTED counts as denied.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    result.granted();
                } else {
                    // Permission Denied
                    result.denied();
                }
                // Removes the listener after one use, so a repeated result for the same permission
                // finds nothing.
                permissionListener.remove(permission);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /***   page control ****************************************************/

    void push(Intent intent) {
        startActivity(intent);
    }
    void push(Intent intent, int requestCode) {
        // The result comes back through onActivityResult with this request code.
        startActivityForResult(intent, requestCode);
    }
    void pop() {
        // finish also removes this activity from backStack.
        finish();
    }
}
