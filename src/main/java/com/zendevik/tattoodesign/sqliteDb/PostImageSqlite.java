/*
 * Stores favorited image records in a table named PostImageSqlite, which matches the class name,
 * so the drop statement the base class builds from the class name targets this table. Every query
 * goes through the handle set by the inherited initdata, so that method must be called before any
 * of these methods. insertFavorit adds a row, deleteFavorit removes rows by objectId, isItemExist
 * checks whether an objectId is present, and getAll lists rows newest first.
 */
package com.zendevik.tattoodesign.sqliteDb;

import android.database.Cursor;

public class PostImageSqlite extends Table {

    public Cursor getAll()
    {
        // Newest favorites come first because postimage_id autoincrements.
        final String sql = String.format("SELECT * FROM PostImageSqlite ORDER BY postimage_id DESC");
         Cursor cursor = this.db.rawQuery(sql, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // An empty result gives null, not an empty cursor, so callers must check for null. A
            // non-empty cursor is left on its first row and the caller must close it.
            if (cursor.getCount() <= 0) {
                cursor.close();
                cursor = null;
            }
        }
        return cursor;
    }

    public void insertFavorit(String objectId, String catRefName, String piFileUrl, String piFileName, String piCredit)
    {
          final String sql = "INSERT INTO PostImageSqlite( objectId, cat_ref_name, pi_file_url ,pi_file_name,pi_credit,favorit_date ) "+
                      " VALUES(?, ?,?,?,?, datetime('now', 'localtime'))";
          // String.valueOf turns a null argument into the text "null", which is stored as is.
          // favorit_date is set to local time here, so the column's default is not used.
          this.db.execSQL(sql, new Object[]{String.valueOf(objectId), String.valueOf(catRefName),
                  String.valueOf(piFileUrl), String.valueOf(piFileName), String.valueOf(piCredit)});
    }
    public void  deleteFavorit(String objectId)
    {
        final String sql = "DELETE FROM PostImageSqlite WHERE objectId = ? ";
        // Removes every row with this objectId, including any duplicates.
        this.db.execSQL(sql, new Object[]{String.valueOf(objectId)});
    }

    /**
     * Returns true when at least one row matches. insertFavorit does not call this, so callers
     * must check first to avoid duplicates.
     */
    public boolean isItemExist(String objectId)
    {
        final String sql = "SELECT * FROM PostImageSqlite WHERE objectId =? LIMIT 1";
        Cursor cursor = this.db.rawQuery(sql, new String[]{String.valueOf(objectId)});
        boolean isStatus = true;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() <= 0)
                isStatus = false;
            cursor.close();
        }else {
            isStatus = false;
        }
        return isStatus;
    }

    @Override
    public String OnCreate() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(" PostImageSqlite( ");
        builder.append(" postimage_id INTEGER PRIMARY KEY AUTOINCREMENT , ");
        builder.append(" objectId TEXT , ");
        builder.append(" cat_ref_name TEXT , ");
        builder.append("pi_file_url TEXT , ");
        builder.append(" pi_file_name TEXT , ");
        builder.append(" pi_credit , ");
        builder.append(" favorit_date datetime default current_timestamp  ");
        builder.append(" )");
        return builder.toString();
    }


}
