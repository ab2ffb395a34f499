/*
 * Creates the QSALARMS table with one column per Alarm field. On any schema version change it
 * drops the table and recreates it empty, so stored alarms do not survive an upgrade.
 */
package com.lanlerio.quicktimer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AlarmDbHelper extends SQLiteOpenHelper {

    public AlarmDbHelper(Context context, String name,
                         SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE QSALARMS " +
                "( ID INTEGER, MINUTES INTEGER, " +
                "BASEMINUTES INTEGER, TIMESTAMP INTEGER, " +
                "ENABLED BOOLEAN, INCREMENT BOOLEAN ) ;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Dropping first lets onCreate run without failing on an existing table.
        db.execSQL("DROP TABLE IF EXISTS QSALARMS;");
        onCreate(db);
    }
}
