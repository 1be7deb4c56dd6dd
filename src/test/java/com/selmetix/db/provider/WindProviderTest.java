package com.selmetix.db.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmetix.db.CommDao;

import app.bridge.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindProviderTest {

    @Test
    public void rowWrittenThroughProviderIsReadBackThroughProviderAndCommDao() {
        // as WFCPublicApplication does at start
        AppInitializer.init(RuntimeEnvironment.getApplication());
        WindProvider provider = Robolectric.setupContentProvider(WindProvider.class, Constants.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(TableColumns.Key_value.sign_key, "_AutoLoginUserName");
        values.put(TableColumns.Key_value.sign_value, "alice");
        provider.insert(TableColumns.Key_value.CONTENT_URI, values);

        Cursor cursor = provider.query(TableColumns.Key_value.CONTENT_URI, null,
                TableColumns.Key_value.sign_key + "=?", new String[]{"_AutoLoginUserName"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("alice", cursor.getString(cursor.getColumnIndex(TableColumns.Key_value.sign_value)));
        cursor.close();

        assertEquals("alice", CommDao.getInstance().getValueByKey("_AutoLoginUserName"));
    }
}
