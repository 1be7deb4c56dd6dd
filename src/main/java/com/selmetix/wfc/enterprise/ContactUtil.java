/*
 * Reads every phone entry from the device contacts provider on a shared worker pool and passes the
 * result to a callback as ContactUserInformation objects, each with a display name and a number
 * stripped of spaces and dashes. getContactFriend forwards to getContactFriendInternal, which
 * returns as soon as the work is queued. The listener then runs later on the pool thread, not on
 * the caller's thread. A null context produces no callback. Any exception during the scan is
 * printed and also suppresses the callback.
 */
package com.selmetix.wfc.enterprise;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.selmetix.wfc.enterprise.models.ContactUserInformation;
import com.selmetix.wfc.enterprise.threadpool.WebThreadPool;
import com.selmetix.log.log1.Logger;

import java.io.InputStream;
import java.util.ArrayList;

public class ContactUtil {

    /**
     * The list is typed as Object, so callers cast each element to ContactUserInformation.
     */
    public static interface ContactListener{
        public void onGetContacts(ArrayList<Object> obj);
    }

    /**
     * This column order fixes the cursor indices read below: 0 name, 1 number, 2 photo id, 3
     * contact id.
     */
    private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };

    public static void getContactFriend(Context context, ContactListener contactListener){
        getContactFriendInternal(context,contactListener);
    }

    public static void getContactFriendInternal(Context context, ContactListener contactListener){
        if(context==null)
            return;
        // The resolver is taken on the calling thread and captured by the task, so the task never
        // touches the context itself.
        final ContentResolver resolver = context.getContentResolver();
        context.getResources();
        WebThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    ArrayList<Object> rc = new ArrayList<>();
                    rc.clear();
                    // No selection or sort, so there is one row per stored number and a contact
                    // with two numbers gives two entries with the same name. Without contacts-read
                    // permission the query throws, and the catch below ends the task with no
                    // callback.
                    Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
                    if (phoneCursor != null) {
                        while (phoneCursor.moveToNext()) {
                            String phoneName = phoneCursor.getString(0);
                            String phoneNumber = phoneCursor.getString(1);
                            long photoId = phoneCursor.getLong(2);
                            long contactid = phoneCursor.getLong(3);

                            if (photoId > 0) {
                                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                                // the decoded photo is not used
                                BitmapFactory.decodeStream(input);
                            }
                            ContactUserInformation contacts = new ContactUserInformation();
                            contacts.userName = phoneName;
                            // Example: "555 01-23" becomes "5550123"; other characters such as "+"
                            // or parentheses are kept.
                            contacts.userPhone = phoneNumber.replaceAll(" ","").replaceAll("-","");
                            rc.add(contacts);

                        }
                        phoneCursor.close();
                    }
                    Logger.getInstance().logWithTag("WFCEnterprise", "wfclog","system get contacts" + rc);
                    if (contactListener != null) {
                        // Called on the pool thread, so UI work in the listener has to be posted
                        // to the main thread.
                        contactListener.onGetContacts(rc);
                    }


                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


    }

}
