/*
 * Robolectric tests for the contact picker that the page opens through the bridge's
 * selectContacts. A fake contacts provider supplies the names and numbers, and the screen is built
 * from the intent MainActivity started. The picks travel back as the JSON array handed to the
 * page's "picked" callback. The helpers bind list rows by hand and settle the main looper so
 * background reads and searches can post their results. The tests cover picking, grouping, search,
 * the side index, sorting of names without a letter, and permission handling.
 */
package com.alrara.qier.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alrara.qier.MainActivity;
import com.alrara.qier.Pages;
import com.alrara.qier.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /** The phone's contacts provider: contacts 1-5, with no number for Eve and two for Alice. */
    public static class Phonebook extends ContentProvider {
        /**
         * Static and reassignable so manyContactsWithoutALetterStillSortLast can swap the list
         * before the screen reads it; that test restores the old array afterwards.
         */
        static String[] names = {"张三", "Alice", "123", "Eve", "bob"};
        /**
         * Written on whichever thread queries the provider and read on the test thread, hence
         * volatile.
         */
        static volatile Thread reader;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            reader = Thread.currentThread();
            // Values are placed by position into the caller's projection, so the screen must ask
            // for exactly two columns, the contact id first.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/data/phones")) {
                // Each row is a contact id and a number: ids 1, 2, 3 and 5 match 张三, Alice, 123
                // and bob in names, and id 2 appears twice.
                cursor.addRow(new Object[]{"1", "138 0000 0001"});
                cursor.addRow(new Object[]{"2", "139 0000 0002"});
                cursor.addRow(new Object[]{"3", "110"});
                cursor.addRow(new Object[]{"2", "139 0000 0003"});
                cursor.addRow(new Object[]{"5", "120"});
            } else {
                for (int i = 0; i < names.length; i++) {
                    // A contact's id is its index plus one, so names[4], bob, is id 5 and gets
                    // "120".
                    cursor.addRow(new Object[]{String.valueOf(i + 1), names[i]});
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Registers the fake provider, asks the bridge for a pick that answers the "picked" callback,
     * and builds the screen from the intent MainActivity started. peek leaves that request queued,
     * so a test can later take it and deliver the screen's result.
     */
    private ContactsActivity open(MainActivity page) {
        Robolectric.setupContentProvider(Phonebook.class, "com.android.contacts");
        Pages.bridge(page).selectContacts(null, "picked");
        return Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(page).peekNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Creates and binds a fresh holder without laying out the list, so a click on its itemView
     * runs the listener that binding set.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Encodes the list as text: "|" before each index key and " " before each contact name, e.g.
     * "|A Alice|B bob".
     */
    private static String rows(RecyclerView list) throws InterruptedException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = row(list, i);
            TextView label = holder.itemView.findViewById(holder instanceof ContactHolder ? R.id.name : R.id.indexKey);
            text.append(holder instanceof ContactHolder ? " " : "|").append(label.getText());
        }
        return text.toString();
    }

    /** Lets the contact read and the searches, which run off the main thread, post their results. */
    private static void settle() throws InterruptedException {
        // Background threads run in real time while the main looper only advances when idled, so
        // each round sleeps and then idles; 50 rounds of 20 ms give about one second.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void picksReachThePageInPickOrder() throws Exception {
        // The permission is granted before launch, so the screen reads contacts as soon as it
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity page = Pages.launch();
        ContactsActivity screen = open(page);
        settle();
        RecyclerView list = screen.findViewById(R.id.listView);
        // The first toolbar item is the done action, disabled until something is picked.
        MenuItem done = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().getItem(0);
        assertFalse(done.isEnabled());

        // Positions run |A 0, Alice 1, |B 2, bob 3, so bob is picked before Alice even though
        // Alice is listed first.
        row(list, 3).itemView.performClick();   // bob, one number
        row(list, 1).itemView.performClick();   // Alice, two numbers: she is asked which
        // Item 1 is Alice's second number in provider order, "139 0000 0003".
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(done.isEnabled());
        screen.onOptionsItemSelected(done);

        // Delivers the screen's result as the answer to the request that open() peeked;
        // MainActivity then passes the picks to the page's "picked" callback.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        JSONArray picked = new JSONArray(Pages.callbackArgument(page, "picked"));
        assertEquals(2, picked.length());
        assertEquals("bob", picked.getJSONObject(0).getString("name"));
        // bob is contact id 5, whose only number is "120".
        assertEquals("120", picked.getJSONObject(0).getString("mobile"));
        assertEquals("Alice", picked.getJSONObject(1).getString("name"));
        assertEquals("139 0000 0003", picked.getJSONObject(1).getString("mobile"));
    }

    @Test
    public void contactsAreGroupedSearchedAndIndexed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity screen = open(Pages.launch());
        settle();
        RecyclerView list = screen.findViewById(R.id.listView);
        // Names without a letter, here "123", go under "#" after Z. Positions: |A 0, Alice 1, |B
        // 2, bob 3, |E 4, Eve 5, |Z 6, 张三 7, |# 8, 123 9.
        assertEquals("|A Alice|B bob|E Eve|Z 张三|# 123", rows(list));
        assertFalse("Eve has no number", row(list, 5).itemView.hasOnClickListeners());

        SearchView search = screen.findViewById(R.id.searchView);
        // "E" keeps Alice and Eve but drops bob, 张三 and 123, so the match ignores case and is not
        // limited to the name's start.
        search.setQuery("E", false);
        settle();
        assertEquals("|A Alice|E Eve", rows(list));
        search.setQuery("", false);
        settle();
        assertEquals("|A Alice|B bob|E Eve|Z 张三|# 123", rows(list));

        // With the list 150 px high, 张三's row can only be brought near the top by scrolling.
        list.getLayoutParams().height = 150;   // short enough to scroll
        list.requestLayout();
        settle();
        SideBar sideBar = screen.findViewById(R.id.sideBar);
        long now = SystemClock.uptimeMillis();
        // The middle of the fourth of five equal bands, which the test takes to be Z among A, B,
        // E, Z and #.
        float zRow = sideBar.getHeight() * 3.5f / 5;
        // A press at x = 5 with no meta state; its down time and event time are both now.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, zRow, 0));
        settle();
        // 30 dp in pixels; at a density of 2 the expected top is 60.
        int offset = Math.round(30 * screen.getResources().getDisplayMetrics().density);
        assertEquals("张三 sits 30dp below the top", offset, list.getLayoutManager().findViewByPosition(7).getTop());
    }

    @Test
    public void manyContactsWithoutALetterStillSortLast() throws Exception {
        String[] names = Phonebook.names;
        Phonebook.names = new String[34];
        for (int i = 0; i < Phonebook.names.length; i++) {
            // Even i gives the numbers "0" to "32"; odd i gives 'Z' minus i % 26, so i = 1 is Y
            // and i = 25 is A.
            Phonebook.names[i] = i % 2 == 0 ? String.valueOf(i) : String.valueOf((char) ('Z' - i % 26));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity screen = open(Pages.launch());
        settle();
        Phonebook.names = names;
        String rows = rows(screen.findViewById(R.id.listView));
        // A single contact named A heads the list, and the "#" group sorts as strings, which puts
        // "10" before "2".
        assertTrue(rows, rows.startsWith("|A A|") && rows.contains("|# 0 10 12 14 16 18 2 20"));
    }

    @Test
    public void aQueryTypedBeforeALateGrantFiltersTheContactsReadAfterIt() throws Exception {
        // READ_CONTACTS is not granted here, so the screen has nothing to read until the grant
        // below.
        ContactsActivity screen = open(Pages.launch());
        screen.onRequestPermissionsResult(1000, new String[0], new int[0]);   // the request was interrupted
        SearchView search = screen.findViewById(R.id.searchView);
        // The query is typed, cleared and retyped before any contacts are read; only the last one,
        // "ali", may filter the read that follows the grant.
        search.setQuery("E", false);
        search.setQuery("", false);
        settle();
        search.setQuery("ali", false);
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        // reader holds the thread of the last query, which must not be the main thread.
        assertNotSame("read off the main thread", Looper.getMainLooper().getThread(), Phonebook.reader);
        // "ali" matches Alice regardless of case.
        assertEquals("|A Alice", rows(screen.findViewById(R.id.listView)));
    }

    @Test
    public void withoutContactsPermissionTheScreenCloses() {
        ContactsActivity screen = open(Pages.launch());
        screen.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows this toast and closes the screen instead of leaving it empty.
        assertEquals("读取联系人失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
