/*
 * Reads the device's phone entries from the contacts provider on a background executor and
 * delivers them as a list of ContactUserInformation. Each row yields a display name and a number
 * with spaces and hyphens removed. The callback runs on the executor's thread once the whole
 * cursor is read. A null context or any exception during the query means the callback is never
 * called.
 */
package app.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.selmetix.wfc.enterprise.models.ContactUserInformation;

import app.util.ThreadHelper;
import com.selmetix.log.log1.Logger;

import java.io.InputStream;
import java.util.ArrayList;

public class ContactLoader {

    /**
     * Column order is fixed: the loop reads name at 0, number at 1, photo id at 2 and contact id
     * at 3, so reordering breaks the reads.
     */
    public static final String[] contactProjection = new String[] {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    };

    public static String[] getContactProjection() {
        return contactProjection;
    }

    public static void loadContacts(final Context context,
                                    final ContactsCallback callback) {
        // Same behaviour as queryContacts.
        queryContacts(context, callback);
    }

    /**
     * 读取通讯录并回调
     */
    public static void queryContacts(final Context context,
                                     final ContactsCallback receiver) {
        // A null context returns at once and the receiver is never called.
        if (context == null) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        final Resources res = context.getResources();
        // The query runs on the shared executor, so the receiver is called on that thread, not the
        // caller's.
        ThreadHelper.getExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<Object> contacts = new ArrayList<Object>();
                            contacts.clear();
                            Cursor phoneCursor = resolver.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    getContactProjection(), null, null,
                                    null);

                            // A null cursor still delivers an empty list.
                            if (phoneCursor != null) {
                                while (phoneCursor.moveToNext()) {

                                    //得到手机号码
                                    String phoneNumber = phoneCursor.getString(1);

                                    //得到联系人名称
                                    String contactName = phoneCursor.getString(0);

                                    //Get the photo id
                                    long photoId = phoneCursor.getLong(2);
                                    long contactId = phoneCursor.getLong(3);

                                    // Opens and decodes the contact's photo only when a photo id
                                    // is present, looking it up by contact id.
                                    if (photoId > 0) {
                                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                                        BitmapFactory.decodeStream(input);
                                    }

                                    //将联系人名称添加到集合
                                    ContactUserInformation contact = new ContactUserInformation();
                                    contact.userName = contactName;
                                    // Normalizes the number, e.g. "555-01 23" becomes "5550123"; a
                                    // null number throws here and the whole load is abandoned.
                                    contact.userPhone = phoneNumber.replaceAll(" ", "").replaceAll("-", "");
                                    contacts.add(contact);
                                }
                            }

                            Logger.getInstance().logWithTag(
                                    "WFCEnterprise", "wfclog",
                                    "system get contacts" + contacts);
                            if (receiver != null) {
                                receiver.onContactsLoaded(contacts);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public interface ContactsCallback {
        void onContactsLoaded(ArrayList<Object> contacts);
    }
}
