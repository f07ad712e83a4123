/*
 * Lets the user pick contacts, each with one phone number, from a sectioned, searchable list and
 * returns them as the activity result. Once contacts may be read, a background thread loads and
 * groups them into a DataSource, then posts to the main thread to install the adapter and side
 * bar. Each change to the search text queues a filter on a single-thread executor, and a finished
 * search posts its filtered DataSource back only if it is still current. preferredDataSource picks
 * the filtered or full list for display, scrolling and positions, and row taps toggle entries in
 * an ordered id list and an id-keyed map the adapter also reads.
 */
package com.alrara.qier.module.contact;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alrara.qier.BaseActivity;
import com.alrara.qier.R;
import com.alrara.qier.module.contact.modal.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ContactsActivity extends BaseActivity {

    private ExecutorService searchQueue;
    /**
     * Future of the latest queued search; it is cancelled when a newer one is queued.
     */
    private Future lastTask;

    private  RecyclerView listView;
    private SearchView searchView;
    private SideBar sideBar;
    private MenuItem doneButton;

    private DataSource dataSource;
    /**
     * Filtered list for the current query, or null when the query is empty or no search has
     * finished; see preferredDataSource.
     */
    private DataSource searchDataSource;

    /**
     * Selected contact ids in the order chosen, which sets the order of the returned list;
     * selectedContacts maps each id to its chosen number.
     */
    private ArrayList<String> selectedContactIdentifiers = new ArrayList<>();
    private HashMap<String, SelectContact> selectedContacts = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        setTitle("选择联系人");

        // One worker thread, so searches run one at a time in the order they were queued.
        searchQueue = Executors.newFixedThreadPool(1);

        listView = findViewById(R.id.listView);
        searchView = findViewById(R.id.searchView);
        sideBar = findViewById(R.id.sideBar);
        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(false);
        listView.setItemViewCacheSize(25);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this,R.drawable.separator));
        listView.addItemDecoration(divider);

        // Any touch on the list takes focus from the search view; returning false leaves the touch
        // to the list so scrolling still works.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchView.clearFocus();
                return false;
            }
        });

        searchView.findViewById(android.support.v7.appcompat.R.id.search_plate).setBackground(null);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                search(s);
                return false;
            }
        });

        // The side bar shows the current section keys, so a chosen letter maps to a section of the
        // list being shown.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnChooseLetterChangedListener() {
            @Override
            public void onChooseLetter(String s) {
                scrollToLetter(s);
            }

            @Override
            public void onNoChooseLetter() {
            }
        });

        if (hasPermission(Manifest.permission.READ_CONTACTS)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    setupContactList();
                }
            });
            thread.start();
        } else {
            requestPermission(Manifest.permission.READ_CONTACTS, new RequestPermissionResult() {
                @Override
                public void granted() {
                    // Read off the main thread, as when the permission was already given.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setupContactList();
                        }
                    }).start();
                }

                @Override
                public void denied() {
                    // Without permission there is nothing to show, so the activity closes without
                    // setting a result.
                    Toast.makeText(ContactsActivity.this, "读取联系人失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the search thread: queued searches are dropped and the running one is interrupted.
        searchQueue.shutdownNow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem menuItem = menu.add("确定");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        doneButton = menuItem;
        // doneButton is null until this point, so earlier updateDoneButton calls had no effect;
        // the current state is applied now.
        updateDoneButton();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds the result in selection order from the id list, looking each id up in the map,
        // and returns it under the "contacts" extra.
        if (item.getTitle() != null && item.getTitle().equals("确定")) {
            Intent i = new Intent();
            ArrayList<SelectContact> contacts = new ArrayList<>();
            for (String identifier : selectedContactIdentifiers) {
                contacts.add(selectedContacts.get(identifier));
            }
            i.putParcelableArrayListExtra("contacts", contacts);
            setResult(RESULT_OK, i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void scrollToLetter(String letter) {
        // If the letter is not a section key, indexOf gives -1, the loop in contactPosition does
        // not run and the list scrolls to position 1, the first contact.
        int section = preferredDataSource().indexKeys.indexOf(letter);
        int position = contactPosition(section, 0);

        LinearLayoutManager manager = (LinearLayoutManager) listView.getLayoutManager();
        // The offset is 30dp from the top, converted to pixels; at a density of 2.0 that is 60px.
        manager.scrollToPositionWithOffset(position, (int) dpToPx(30, this));
    }

    private float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private void updateDoneButton() {
        // Done is enabled only while at least one contact is selected.
        if (doneButton != null) {
            if (selectedContactIdentifiers.size() == 0) {
                doneButton.setEnabled(false);
            } else {
                doneButton.setEnabled(true);
            }
        }
    }

    private void search(final String text) {
        // Matching ignores case: both the query and each name are lowercased before contains is
        // checked.
        final String lowercasedText = text.toLowerCase();

        // Until the contact list is shown there is nothing to filter; setupContactList then
        // searches for the query typed meanwhile.
        if (listView.getAdapter() == null) {
            return;
        }

        // cancel(true) marks the previous search cancelled, so even if it has already started it
        // skips publishing its result.
        if (lastTask != null) {
            lastTask.cancel(true);
        }

        // Lets the task read its own Future, which is added before the task is queued.
        final  ArrayList<Future> pointer = new ArrayList<>();

        lastTask = new FutureTask<Object>(new Runnable() {
            @Override
            public void run() {
                Future currentTask = pointer.get(0);

                DataSource searchDataSource = null;
                // An empty query leaves searchDataSource null, which makes preferredDataSource
                // fall back to the full list.
                if (lowercasedText.length() > 0) {
                    ArrayList<String> searchResultIndexKeys = new ArrayList<>();
                    HashMap<String, ArrayList<Contact>> searchResultContacts = new HashMap<>();
                    // Keeps the full list's section order and drops sections with no matches; for
                    // example, with the query "an", a section A holding Anna and Alex becomes A
                    // holding only Anna.
                    for (String indexKey : dataSource.indexKeys) {
                        ArrayList<Contact> contactsForIndexKey = new ArrayList<>();
                        ArrayList<Contact> contacts = dataSource.contacts.get(indexKey);
                        if (contacts != null) {
                            for (Contact contact : contacts) {
                                if (contact.getName().toLowerCase().contains(lowercasedText)) {
                                    contactsForIndexKey.add(contact);
                                }
                            }
                            if (contactsForIndexKey.size() > 0) {
                                searchResultIndexKeys.add(indexKey);
                                searchResultContacts.put(indexKey, contactsForIndexKey);
                            }
                        }
                    }
                    searchDataSource = new DataSource(searchResultIndexKeys, searchResultContacts);
                }



                // Only publish the result if this search is still the current one
                if (!currentTask.isCancelled() && searchView.getQuery().toString().equals(text)) {
                    final DataSource finalSearchDataSource = searchDataSource;
                    // Adapter and side bar must be changed on the main thread, so the swap is
                    // posted there.
                    Handler mainThread = new Handler(Looper.getMainLooper());
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            ContactsActivity.this.searchDataSource = finalSearchDataSource;
                            updateDataSource();
                        }
                    });
                }
            }
        }, null);

        // The Future is stored in pointer before execute, so the task always finds it at index 0.
        pointer.add(lastTask);
        searchQueue.execute((Runnable) lastTask);
    }

    private DataSource preferredDataSource() {
        return searchDataSource == null?dataSource:searchDataSource;
    }

    private void updateDataSource() {
        // Side bar and adapter both switch to whichever list is current, so letters, sections and
        // positions stay consistent.
        sideBar.setLetters(preferredDataSource().indexKeys.toArray(new String[0]));

        ContactItemAdapter adapter = (ContactItemAdapter) listView.getAdapter();
        adapter.updateList(preferredDataSource());
        // updateList does not notify, so this full refresh is needed for the new sections to show.
        adapter.notifyDataSetChanged();
    }

    private void setupContactList() {
        // Runs on a background thread; dataSource is assigned before the post, so the main-thread
        // code below sees it.
        final ArrayList<Contact> contacts = ContactManager.manager.getContactList();
        dataSource = makeDataSource(contacts);

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listView.setLayoutManager(new LinearLayoutManager(ContactsActivity.this, LinearLayoutManager.VERTICAL, false));
                ContactItemAdapter adapter = new ContactItemAdapter(dataSource, selectedContacts, new ContactItemAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int section, int position, Contact contact) {
                        toggleSelect(contact, section, position);
                    }
                });
                sideBar.setLetters(ContactsActivity.this.dataSource.indexKeys.toArray(new String[0]));
                listView.setAdapter(adapter);
                if (searchView.getQuery().length() > 0) {
                    search(searchView.getQuery().toString());
                }
            }
        });
    }

    private DataSource makeDataSource(ArrayList<Contact> contacts) {
        // Contacts starting with A-Z come first, sorted by letter; all others go last
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact c1, Contact c2) {
                boolean letter1 = c1.getInitialLetter().compareTo("A") >= 0 && c1.getInitialLetter().compareTo("Z") <= 0;
                boolean letter2 = c2.getInitialLetter().compareTo("A") >= 0 && c2.getInitialLetter().compareTo("Z") <= 0;
                // Two initials on the same side are compared as strings, so the order is consistent.
                if (!letter1 && letter2) {
                    return 1;
                } else if (letter1 && !letter2) {
                    return -1;
                } else {
                    return c1.getInitialLetter().compareTo(c2.getInitialLetter());
                }

            }
        });

        // Groups the sorted contacts, and any initial not starting with A-Z goes under "#". Keys
        // are added on first sight, so their order follows the sort; for example, initials B, A
        // and 3 sort to A, B, 3 and give the keys A, B, #.
        ArrayList<String> indexKeys = new ArrayList<>();
        HashMap<String, ArrayList<Contact>> hashMap = new HashMap<>();
        ArrayList<Contact> tempContacts = null;
        for (Contact contact : contacts) {
            String letter = contact.getInitialLetter();
            if (!(letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z')) {
                letter = "#";
            }
            tempContacts = hashMap.get(letter);
            if (tempContacts == null) {
                tempContacts = new ArrayList<Contact>();
                indexKeys.add(letter);
            }
            tempContacts.add(contact);
            hashMap.put(letter, tempContacts);
        }

        return new DataSource(indexKeys, hashMap);
    }

    private void toggleSelect(final Contact contact, int section, int position) {
        // The adapter position is computed now, against the list shown at the time, so the dialog
        // callback below refreshes the position the row had when it was tapped.
        final int realPosition = contactPosition(section, position);
        if (selectedContacts.get(contact.getId()) != null) {
            removeSelect(contact, realPosition);
        } else if (contact.getPhoneNumbers().length > 1) {
            selectPhoneNumber(contact, new SelectPhoneNumberCallback() {
                @Override
                public void didSelect(String phoneNumber) {
                    addSelect(contact, phoneNumber, realPosition);
                }
            });
        } else {
            // Index 0 exists here because the adapter removes the tap listener from rows with no
            // numbers.
            addSelect(contact, contact.getPhoneNumbers()[0], realPosition);
        }
    }

    private void addSelect(Contact contact, String phoneNumber, int position) {
        // The id goes into both structures; the map entry is what makes the adapter tick the row
        // and show the chosen number.
        selectedContactIdentifiers.add(contact.getId());
        selectedContacts.put(contact.getId(), new SelectContact(contact, phoneNumber));
        listView.getAdapter().notifyItemChanged(position);
        updateDoneButton();
    }

    private void removeSelect(Contact contact, int position) {
        // Removes the id from the ordered list and the map, so the returned result and the row's
        // check state both drop it.
        selectedContactIdentifiers.remove(contact.getId());
        selectedContacts.remove(contact.getId());
        listView.getAdapter().notifyItemChanged(position);
        updateDoneButton();
    }

    // Adapter position of a contact: each preceding section adds its header plus its items
    private int contactPosition(int section, int position) {
        // Starts at 1 because section 0's header takes position 0. With sections of 4 and 2
        // contacts, section 2 position 3 gives 1 + (4+1) + (2+1) + 3 = 12; no footer rows are
        // counted.
        int result = 1;
        for (int i = 0; i < section; i++) {
            String title =  preferredDataSource().indexKeys.get(i);
            ArrayList<Contact> sectionContacts =  preferredDataSource().contacts.get(title);
            result += sectionContacts.size() + 1;
        }
        result += position;
        return result;
    }

    private void selectPhoneNumber(final Contact contact, final SelectPhoneNumberCallback callback) {
        final String[] phoneNumbers = contact.getPhoneNumbers();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择一个电话");
        // Dialog items are the phone numbers in order, so the tapped index maps straight back into
        // the same array.
        builder.setItems(phoneNumbers, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String phoneNumber = phoneNumbers[item];
                callback.didSelect(phoneNumber);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called with the number picked in the dialog; dismissing the dialog calls nothing, so no
     * selection is made.
     */
    interface SelectPhoneNumberCallback {
        void didSelect(String phoneNumber);
    }
}
