// Stand-in for SwipeBackLayout's SwipeBackActivity (not served by any registry): the app calls nothing
// of its own, so it is only the AppCompatActivity base; pages are not closed by a swipe.
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
}
