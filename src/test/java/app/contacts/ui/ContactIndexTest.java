package app.contacts.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.activity.ContactsChooseActivity;
import com.selmetix.wfc.enterprise.models.ContactUserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.pinyin.PinyinComparator;
import app.pinyin.PinyinTable;

/** Contacts get their pinyin, are sorted by it and the contacts adapter indexes them by its first letter, as the contact chooser does. */
@RunWith(RobolectricTestRunner.class)
public class ContactIndexTest {

    private static ContactUserInformation contact(String name) {
        ContactUserInformation contact = new ContactUserInformation();
        contact.userName = name;
        contact.pinyinName = PinyinTable.encode(name, false);
        contact.firstPinyin = PinyinTable.encode(name, true);
        return contact;
    }

    @Test
    public void contactsAreSortedAndIndexedByPinyinInitial() {
        List<ContactUserInformation> contacts = new ArrayList<>();
        contacts.add(contact("张伟"));
        contacts.add(contact("李娜"));
        contacts.add(contact("王芳"));
        contacts.add(contact("刘洋"));
        Collections.sort(contacts, new PinyinComparator());

        ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setContacts(new ArrayList<Object>(contacts));

        assertEquals("李娜", contacts.get(0).userName);
        assertEquals("张伟", contacts.get(3).userName);
        assertArrayEquals(new String[]{"L", "W", "Z"}, adapter.getSections());
        // 李娜 and 刘洋 share "L"; 王芳 opens "W" at 2, 张伟 opens "Z" at 3
        assertEquals(0, adapter.getPositionForSection(0));
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(3, adapter.getPositionForSection(2));
    }

    /** The phone's address book: the numbers the chooser reads (name, number, photo id, contact id). */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{"张伟", "138 0000 0001", 0, 1});
                cursor.addRow(new Object[]{"李娜", "+86 139-0000-0002", 0, 2});
                cursor.addRow(new Object[]{"李娜", "+86 139-0000-0002", 0, 3});
                cursor.addRow(new Object[]{"王芳", "137 0000 0003", 0, 4});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The contact chooser lists the address book sorted by pinyin, once per person, and returns the contact tapped. */
    @Test
    public void choosingAContactReturnsIt() throws Exception {
        app.crash.MainLoopTrap.drop();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ContactsChooseActivity chooser = Robolectric.buildActivity(ContactsChooseActivity.class).setup().get();
        ContactsAdapter adapter = (ContactsAdapter) chooser.listView.getAdapter();
        for (int i = 0; i < 500 && adapter.getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(3, adapter.getCount());
        assertEquals(View.VISIBLE, chooser.listView.getVisibility());
        ContactUserInformation first = (ContactUserInformation) adapter.getItem(0);
        assertEquals("李娜", first.userName);
        assertEquals("008613900000002", first.userPhone);

        View row = adapter.getView(2, null, chooser.listView);
        View body = row.findViewById(R.id.body);
        long now = SystemClock.uptimeMillis();
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        ContactUserInformation chosen = (ContactUserInformation) shadowOf(chooser).getResultIntent().getSerializableExtra("BUNDLE_KEY_CONTACT");
        assertEquals("张伟", chosen.userName);
        assertEquals("13800000001", chosen.userPhone);
    }
}
