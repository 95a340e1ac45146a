/*
 * Base for the database tables. It holds the shared database handle and builds its drop statement
 * from the subclass's simple class name.
 */
package com.zendevik.tattoodesign.sqliteDb;

import android.database.sqlite.SQLiteDatabase;

public class Table {
    protected SQLiteDatabase db = null;

    public void initdata(SQLiteDatabase db) {
        this.db = db;
    }

    public String OnDrop() {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE IF EXISTS ");
        builder.append(getClass().getSimpleName());
        return builder.toString();
    }

    /**
     * Subclasses override this to return their create statement.
     */
    public String OnCreate() {
        return null;
    }

}
