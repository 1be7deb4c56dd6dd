/*
 * Exposes the TableColumns tables through a ContentProvider. A static UriMatcher turns a content
 * URI whose path is a table name into a code, and each of insert, query, update and delete
 * switches on that code to pick the table before calling SQLiteDatabase. onCreate builds the
 * DatabaseHelper and opens the database. After that, insert, delete and query reassign the shared
 * mDb field, while update uses whatever it already holds. Successful writes notify the content
 * resolver, and cursors from query watch the request URI.
 */
package com.selmetix.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.selmetix.db.DatabaseHelper;
import com.selmetix.db.provider.TableColumns.History_value;
import com.selmetix.db.provider.TableColumns.Key_value;
import com.selmetix.db.provider.TableColumns.Localstock;
import com.selmetix.db.provider.TableColumns.NewLoginUserInfo;
import com.selmetix.db.provider.TableColumns.ServerNode;
import com.selmetix.db.provider.TableColumns.SpeedKlineLocalData_v2;
import com.selmetix.db.provider.TableColumns.Topic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public class WindProvider extends ContentProvider {
	/**
	 * Created in onCreate. insert, delete and query call it, so they rely on onCreate having run
	 * first.
	 */
	public DatabaseHelper mDBHelper;
	/**
	 * Shared across calls and overwritten by each insert, delete and query. update reads it
	 * without reopening, so it depends on a handle opened earlier.
	 */
	public SQLiteDatabase mDb;
	public Context mContext;
	
	/**
	 * Starts as NO_MATCH. A URI whose path is not a registered table name, including a table URI
	 * with an id appended, matches -1 and falls to each switch's default branch.
	 */
	public static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	public static final int MATCHED_NEWLOGINUSERINFO = 1;
	public static final int MATCHED_TOPIC = 2;
	public static final int MATCHED_KEY_VALUE = 3;
	public static final int MATCHED_LOCALSTOCK = 4;
	public static final int MATCHED_SERVERNODE = 5;
	/**
	 * Named without the MATCHED_ prefix but used the same way as the other codes; the codes only
	 * need to be distinct.
	 */
	public static final int SPEEDKLINELOCALDATA_V2 = 6;
	public static final int MATCHED_HISTORY_VALUE = 7;



	static {
		// Each entry pairs the authority with an exact table name and no wildcard segment, so only
		// whole-table URIs are recognized.
		sUriMatcher.addURI(Constants.AUTHORITY,
				TableColumns.NewLoginUserInfo.TABLE_NAME,
				MATCHED_NEWLOGINUSERINFO);
		sUriMatcher.addURI(Constants.AUTHORITY,
				TableColumns.Topic.TABLE_NAME, MATCHED_TOPIC);
		sUriMatcher.addURI(Constants.AUTHORITY,
				TableColumns.History_value.TABLE_NAME, MATCHED_HISTORY_VALUE);
		sUriMatcher.addURI(Constants.AUTHORITY,
				TableColumns.Key_value.TABLE_NAME, MATCHED_KEY_VALUE);
		sUriMatcher.addURI(Constants.AUTHORITY,
				TableColumns.Localstock.TABLE_NAME, MATCHED_LOCALSTOCK);
		sUriMatcher.addURI(Constants.AUTHORITY,
				TableColumns.ServerNode.TABLE_NAME, MATCHED_SERVERNODE);

		sUriMatcher.addURI(Constants.AUTHORITY,
				TableColumns.SpeedKlineLocalData_v2.TABLE_NAME, SPEEDKLINELOCALDATA_V2);
	}
	


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Fetched on every call; SQLiteOpenHelper hands back its cached handle when one is already
		// open.
		mDb = mDBHelper.getWritableDatabase();
		if (mDb == null) {
			throw new IllegalStateException("Couldn't open database for " + uri);
		}
		// Holds the count of deleted rows, not a row id. It stays 0 for an unmatched URI, so the
		// method then returns 0 and sends no notification.
		int rowId = 0;
		switch (sUriMatcher.match(uri)) {
		case MATCHED_NEWLOGINUSERINFO:
			rowId = mDb.delete(NewLoginUserInfo.TABLE_NAME, selection, selectionArgs);
			break;
		case MATCHED_TOPIC:
			rowId = mDb.delete(Topic.TABLE_NAME, selection, selectionArgs);
			break;
		case MATCHED_KEY_VALUE:
			rowId = mDb.delete(Key_value.TABLE_NAME, selection, selectionArgs);
			break;
		case MATCHED_LOCALSTOCK:
			rowId = mDb.delete(Localstock.TABLE_NAME, selection, selectionArgs);
			break;
		case MATCHED_SERVERNODE:
			rowId = mDb.delete(ServerNode.TABLE_NAME, selection, selectionArgs);
			break;
		case SPEEDKLINELOCALDATA_V2:
			rowId = mDb.delete(SpeedKlineLocalData_v2.TABLE_NAME, selection, selectionArgs);
			break;
		case MATCHED_HISTORY_VALUE:
			rowId = mDb.delete(History_value.TABLE_NAME, selection, selectionArgs);
			break;

		default:
			break;
		}
		// Notifying only on a nonzero count avoids waking observers of this table URI when nothing
		// changed.
		if (rowId > 0) {
			mContext.getContentResolver().notifyChange(uri, null);
		}
		return rowId;
	}
	

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mDb = mDBHelper.getWritableDatabase();
		if (mDb == null) {
			throw new IllegalStateException("Couldn't open database for " + uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, and an unmatched URI leaves 0, so the check
		// below treats both as no insert and returns null.
		long rowId = 0;
		switch (sUriMatcher.match(uri)) {

		case MATCHED_NEWLOGINUSERINFO:
			rowId = mDb.insert(NewLoginUserInfo.TABLE_NAME, null, values);
			break;
		case MATCHED_TOPIC:
			rowId = mDb.insert(Topic.TABLE_NAME, null, values);
			break;
		case MATCHED_KEY_VALUE:
			rowId = mDb.insert(Key_value.TABLE_NAME, null, values);
			break;
		case MATCHED_LOCALSTOCK:
			rowId = mDb.insert(Localstock.TABLE_NAME, null, values);
			break;
		case MATCHED_SERVERNODE:
			rowId = mDb.insert(ServerNode.TABLE_NAME, null, values);
			break;
		case MATCHED_HISTORY_VALUE:
			rowId = mDb.insert(History_value.TABLE_NAME, null, values);
			break;
		case SPEEDKLINELOCALDATA_V2:
			rowId = mDb.insert(SpeedKlineLocalData_v2.TABLE_NAME, null, values);
			break;
		default:
			break;
		}

		if (rowId > 0) {
			// Appends the new id as a last path segment; inserting row 5 through the key_value URI
			// yields that URI followed by /5. Observers are notified with this per-row URI, and
			// the caller receives it.
			Uri insertUri = ContentUris.withAppendedId(uri, rowId);
			mContext.getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// Kept for the notifyChange calls made after successful writes.
		mContext = this.getContext();
		mDBHelper = new DatabaseHelper(mContext);
		mDb = mDBHelper.getWritableDatabase();
		// Returns true when a writable database was obtained, which tells the platform whether the
		// provider loaded.
		return mDb != null;
	}
	
	

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Counts updated rows. An unmatched URI leaves it 0, so nothing is written or notified.
		int rowId = 0;
		switch (sUriMatcher.match(uri)) {
		case MATCHED_NEWLOGINUSERINFO:
			rowId = mDb.update(NewLoginUserInfo.TABLE_NAME, values, selection, selectionArgs);
			break;
		case MATCHED_TOPIC:
			rowId = mDb.update(Topic.TABLE_NAME, values, selection, selectionArgs);
			break;
		case MATCHED_KEY_VALUE:
			rowId = mDb.update(Key_value.TABLE_NAME, values, selection, selectionArgs);
			break;
		case MATCHED_LOCALSTOCK:
			rowId = mDb.update(Localstock.TABLE_NAME, values, selection, selectionArgs);
			break;
		case MATCHED_SERVERNODE:
			rowId = mDb.update(ServerNode.TABLE_NAME, values, selection, selectionArgs);
			break;
		case MATCHED_HISTORY_VALUE:
			rowId = mDb.update(History_value.TABLE_NAME, values, selection, selectionArgs);
			break;
		case SPEEDKLINELOCALDATA_V2:
			rowId = mDb.update(SpeedKlineLocalData_v2.TABLE_NAME, values, selection, selectionArgs);
			break;
		default:
			break;
		}
		if (rowId > 0) {
			mContext.getContentResolver().notifyChange(uri, null);
		}
		return rowId;
	}
	

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Only the table is set on the builder. Projection, selection, arguments and sort order
		// pass through unchanged, and no grouping or having clause is applied.
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		mDb = mDBHelper.getWritableDatabase();
		if (mDb == null) {
			throw new IllegalStateException("Couldn't open database for " + uri);
		}
		
		switch (sUriMatcher.match(uri)) {
		case MATCHED_NEWLOGINUSERINFO:
			sqlBuilder.setTables(NewLoginUserInfo.TABLE_NAME);
			break;
		case MATCHED_TOPIC:
			sqlBuilder.setTables(Topic.TABLE_NAME);
			break;
		case MATCHED_KEY_VALUE:
			sqlBuilder.setTables(Key_value.TABLE_NAME);
			break;
		case MATCHED_LOCALSTOCK:
			sqlBuilder.setTables(Localstock.TABLE_NAME);
			break;
		case MATCHED_SERVERNODE:
			sqlBuilder.setTables(ServerNode.TABLE_NAME);
			break;
		case MATCHED_HISTORY_VALUE:
			sqlBuilder.setTables(History_value.TABLE_NAME);
			break;
		case SPEEDKLINELOCALDATA_V2:
			sqlBuilder.setTables(SpeedKlineLocalData_v2.TABLE_NAME);
			break;
		default:
			break;
		}
		Cursor cursor = sqlBuilder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
		if (cursor != null) {
			Context context = this.getContext();
			// Registering the request URI lets observers of this cursor hear the notifyChange
			// calls that delete and update send for the same URI.
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}
	
	

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is reported for any table.
		return null;
	}
}
