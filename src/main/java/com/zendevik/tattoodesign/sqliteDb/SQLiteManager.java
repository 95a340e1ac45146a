/*
 * Lazily builds one process-wide manager that owns the PostImageSqlite table and the writable
 * database behind it. The constructor opens the database through OpenHelper, which asks this
 * delegate for its tables through OnTables. Callers reach the table only through getInstance.
 */
package com.zendevik.tattoodesign.sqliteDb;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Opens the app database once and hands its tables out. The tables are created by OpenHelper
 * from each table's own OnCreate.
 */
public class SQLiteManager implements OpenHelper.SqliteDelegate {
    private static SQLiteManager instance;
    public PostImageSqlite postImage;

    private SQLiteManager(Context context) {
        postImage = new PostImageSqlite();
        OpenHelper openHelper = new OpenHelper(context, this);
        // postImage is created before OpenHelper opens the database, because OnTables must already
        // return it when the tables are created on first open.
        postImage.initdata(openHelper.getWritableDatabase());
    }

    /**
     * synchronized, so two threads cannot each build a manager.
     */
    public static synchronized SQLiteManager getInstance(Context context) {
        // A closed database (the process's host reset it) is opened again.
        if (instance == null || !instance.postImage.db.isOpen()) {
            // Keeping the application context means the manager never holds on to an activity.
            instance = new SQLiteManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Collection<Table> OnTables() {
        List<Table> tables = new ArrayList<>();
        tables.add(postImage);
        return tables;
    }
}
