/*
 * Opens the app's SQLite database and builds its schema from the tables the delegate supplies.
 * When the database is first created, each table's create statement runs. When the version
 * changes, every table is dropped and then created again, so all stored rows are lost on an
 * upgrade.
 */
package com.zendevik.tattoodesign.sqliteDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collection;

class OpenHelper extends SQLiteOpenHelper {
    private SqliteDelegate delegate;
    /**
     * Raising this value makes onUpgrade run on the next open, which wipes every table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "waiteen.db";

    OpenHelper(Context context, SqliteDelegate d) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        delegate = d;
    }

    public void onCreate(SQLiteDatabase database) {
        Collection<Table> tables = delegate.OnTables();
        for (Table tb : tables) {
            database.execSQL(tb.OnCreate());
        }
    }

    public void onUpgrade(SQLiteDatabase database, int oldversion,
                          int newVersion) {
        Collection<Table> tables = delegate.OnTables();
        for (Table tb : tables) {
            database.execSQL(tb.OnDrop());
        }
        // Recreates the tables after the drop loop so the schema exists again.
        onCreate(database);
    }

    public  interface SqliteDelegate {
        Collection<Table> OnTables();
    }

}
