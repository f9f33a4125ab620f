// Stand-in for the system Contacts provider (authority com.android.contacts), which Robolectric
// lacks: an in-memory SQLite database with the tables and columns the app uses. The path names
// the table (contacts, raw_contacts, data), contacts/<id> one contact and data/phones the phone
// numbers with their contact_id. Each query's selection is taken as SQL. It is not in the app's
// manifest: tests and the start register it.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, in_visible_group INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data15 BLOB)");
        db.execSQL("CREATE VIEW phones AS SELECT data._id, data1, contact_id FROM data JOIN raw_contacts ON raw_contact_id = raw_contacts._id"
                + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0).equals("data") && uri.getPathSegments().size() > 1 ? "phones" : uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (table(uri).equals("contacts") && uri.getPathSegments().size() > 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
