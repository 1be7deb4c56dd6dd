/*
 * Adds one contact to the device address book through the contacts content provider. It first
 * inserts an empty raw contact to obtain its id. It then inserts a structured-name row and a phone
 * row, both linked to that id through RAW_CONTACT_ID.
 */
package app.pinyin;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import app.model2.JsContact;

public class ContactsUtils {

    /**
     * A null contact is ignored. Null name or phone fields are stored as null column values.
     */
    public static void addContact(Context context, JsContact jsContact) {
        if (null == jsContact) {
            return;
        }
        Uri contentUri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        @SuppressLint("MissingPermission")
        Uri rawContactUri = contentResolver.insert(contentUri, values);
        long rawContactId = ContentUris.parseId(rawContactUri);
        contentUri = Uri.parse("content://com.android.contacts/data");
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
        values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, jsContact.familyName);
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, jsContact.givenName);
        //插入数据库
        contentResolver.insert(contentUri, values);
        // The values object is cleared before reuse so that the name columns do not leak into the
        // phone row.
        values.clear();

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, "2");//手机
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, jsContact.phone);
        contentResolver.insert(contentUri, values);

    }

}
