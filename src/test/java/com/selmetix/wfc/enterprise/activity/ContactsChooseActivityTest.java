package com.selmetix.wfc.enterprise.activity;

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
import com.selmetix.wfc.enterprise.models.ContactUserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.contacts.ui.ContactsAdapter;

@RunWith(RobolectricTestRunner.class)
public class ContactsChooseActivityTest {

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

    /** The chooser lists the address book by pinyin under its letter index, once per person, and returns the contact tapped. */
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
        assertArrayEquals(new String[]{"L", "W", "Z"}, adapter.getSections());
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
