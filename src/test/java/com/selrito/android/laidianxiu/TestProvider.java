/*
 * Answers every query with the one MatrixCursor a test places in rows, whatever the uri,
 * projection, selection or order. It gives each insert the next number as its id and changes
 * nothing on delete or update.
 */
package com.selrito.android.laidianxiu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * A content provider for the system providers that Robolectric lacks (contacts, media): queries
 * answer the rows a test sets, inserts are given ids.
 */
public class TestProvider extends ContentProvider {

    /**
     * Static, so a test can set the rows without reaching the provider instance; while it is null,
     * queries return null.
     */
    public static MatrixCursor rows;
    /**
     * Counts per provider instance from 1: the first insert on a uri returns that uri with "/1"
     * appended, the next "/2".
     */
    private int nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Rewinds before each return, so every query reads the same rows from the start even after
        // an earlier caller moved the cursor.
        if (rows != null) rows.moveToPosition(-1);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(nextId++));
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
