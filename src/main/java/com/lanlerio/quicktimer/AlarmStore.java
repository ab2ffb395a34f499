/*
 * Stores alarms in the QSALARMS table through one shared instance and one database handle. Most
 * public methods load an alarm by id with findAlarm, change its fields in memory and write the
 * whole row back through updateAlarm, returning the id or -1 when no row matches. Each query first
 * reopens the handle if it is null or closed, so calls still work after freeAlarms closes it.
 */
package com.lanlerio.quicktimer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AlarmStore {

    private static AlarmStore instance = null;
    /**
     * Shared writable handle; null until openDatabase runs, and closed again by freeAlarms.
     */
    private SQLiteDatabase db;
    private AlarmDbHelper helper;

    private AlarmStore(Context context) {
        helper = new AlarmDbHelper(context, "quicktimer.db", null, 1);
    }

    /**
     * The first call builds the helper from this context and opens the database at once; later
     * calls ignore their argument.
     */
    public static AlarmStore getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmStore(context);
            instance.openDatabase();
        }

        return instance;
    }

    /**
     * Columns are looked up by name, so column order does not matter; booleans are stored as
     * integers, and any nonzero value reads as true.
     */
    private Alarm readAlarm(Cursor row) {
        Alarm alarm = new Alarm();

        alarm.id = row.getInt(row.getColumnIndex("ID"));
        alarm.minutes = row.getInt(row.getColumnIndex("MINUTES"));
        alarm.baseMinutes = row.getInt(row.getColumnIndex("BASEMINUTES"));
        alarm.timestamp = row.getLong(row.getColumnIndex("TIMESTAMP"));
        alarm.increment = row.getInt(row.getColumnIndex("INCREMENT")) != 0;
        alarm.enabled = row.getInt(row.getColumnIndex("ENABLED")) != 0;

        return alarm;
    }

    // Reads all stored alarms; the event itself is not recorded anywhere.
    private void traceEvent(String event) {
        List<Alarm> alarms = listAlarms();
        if (alarms != null) {
            for (Alarm alarm : alarms) {
            }
        }
    }

    /**
     * ID is included, so an update also rewrites the ID column with the value it matched on.
     */
    private ContentValues toContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("ID", alarm.id);
        values.put("MINUTES", alarm.minutes);
        values.put("BASEMINUTES", alarm.baseMinutes);
        values.put("TIMESTAMP", alarm.timestamp);
        values.put("ENABLED", alarm.enabled);
        values.put("INCREMENT", alarm.increment);
        return values;
    }

    /**
     * Returns the first row whose ID matches, or null when none does; the table has no unique key
     * on ID, so only one of several matching rows is read.
     */
    private Alarm findAlarm(int id) {
        Alarm alarm = null;

        boolean isClosed = !isDatabaseOpen();
        if (isClosed) {
            openDatabase();
        }

        String query = "SELECT * FROM QSALARMS WHERE ID = " + id + " ;";
        Cursor rows = null;
        try {
            rows = db.rawQuery(query, null);
            if (rows.moveToNext()) {
                alarm = readAlarm(rows);
            }
        } finally {
            if(rows != null){
                rows.close();
            }
        }

        return alarm;
    }

    private void openDatabase() {
        if (db == null) {
            db = helper.getWritableDatabase();
        } else if (!db.isOpen()) {
            db = helper.getWritableDatabase();
        }
    }

    private void closeDatabase() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    private boolean isDatabaseOpen() {
        return db!=null ? db.isOpen() : false;
    }

    private int countAlarms() {
        Cursor rows = null;
        if (!isDatabaseOpen()) {
            openDatabase();
        }
        try {
            rows = db.rawQuery("SELECT * FROM QSALARMS", null);
            return rows.getCount();
        } finally {
            if (rows != null) {
                rows.close();
            }
        }
    }

    /**
     * Example: setTimestamp(3, t) on an existing row 3 stores t and returns 3; with no row 3 it
     * writes nothing and returns -1.
     */
    public int setTimestamp(int alarmId, long timestamp) {
        Alarm foundAlarm = findAlarm(alarmId);
        if (foundAlarm != null) {
            foundAlarm.timestamp = timestamp;
            updateAlarm(foundAlarm);
            traceEvent("setTimestamp");
        } else {
            traceEvent("setTimestamp FAIL");
            return -1;
        }
        return alarmId;
    }

    /**
     * Keeps the row but disables it and clears increment and timestamp; minutes is zeroed only
     * when resetMinutes is true, and baseMinutes is kept.
     */
    public int deleteAlarm(int id, boolean resetMinutes) {
        Alarm foundAlarm = findAlarm(id);
        if (foundAlarm != null) {
            foundAlarm.enabled = false;
            foundAlarm.increment = false;
            foundAlarm.timestamp = 0;
            if (resetMinutes) {
                foundAlarm.minutes = 0;
            }
            updateAlarm(foundAlarm);
            traceEvent("deleteAlarm");
        } else {
            return -1;
        }
        return id;
    }

    public Alarm getAlarm(int id) {
        return findAlarm(id);
    }

    /**
     * Resets every row in one statement without deleting rows, keeping baseMinutes and timestamp,
     * then closes the handle; the next call reopens it.
     */
    public void freeAlarms() {
        traceEvent("freeAlarms 1");
        if (!isDatabaseOpen()) {
            openDatabase();
        }
        db.execSQL("UPDATE QSALARMS SET ENABLED=0, INCREMENT=0, MINUTES=0;");
        closeDatabase();
        traceEvent("freeAlarms 2");
    }

    /**
     * No check for an existing ID, so creating the same id twice leaves two rows.
     */
    public void createAlarm(Alarm alarm) {
        ContentValues values = toContentValues(alarm);
        if (!isDatabaseOpen()) {
            openDatabase();
        }
        db.insert("QSALARMS", null, values);
        traceEvent("createAlarm");
    }

    public int setAlarm(int id) {
        Alarm foundAlarm = findAlarm(id);
        if (foundAlarm != null) {
            foundAlarm.enabled = true;
            foundAlarm.increment = false;
            foundAlarm.timestamp = 0;
            updateAlarm(foundAlarm);
            traceEvent("setAlarm");
        } else {
            return -1;
        }
        return id;
    }

    /**
     * Returns null rather than an empty list when the table has no rows, so callers must check for
     * null.
     */
    public List listAlarms() {
        Cursor rows = null;
        if (!isDatabaseOpen()) {
            openDatabase();
        }
        List<Alarm> alarms = new ArrayList<Alarm>();
        try {
            rows = db.rawQuery("SELECT * FROM QSALARMS", null);
            while (rows.moveToNext()) {
                alarms.add(readAlarm(rows));
            }
        } finally {
            if (rows != null) {
                rows.close();
            }
        }
        return alarms.isEmpty() ? null : alarms;
    }

    public void updateAlarm(Alarm alarm) {
        ContentValues values = toContentValues(alarm);
        if (!isDatabaseOpen()) {
            openDatabase();
        }
        // Every row sharing this ID gets the same values; an id with no row changes nothing.
        db.update("QSALARMS", values, "ID = ?", new String[]{String.valueOf(alarm.id)});
    }

    /**
     * Adds baseMinutes unless the alarm has minutes set but was never incremented, then marks it
     * incremented. Example with baseMinutes 5: minutes 0 and increment false gives 5, and a second
     * call gives 10; minutes 7 with increment false stays 7 and only the flag changes.
     */
    public int incrementValue(int id) {
        Alarm alarm = findAlarm(id);
        if (alarm != null) {
            boolean isNotSet = !alarm.increment && (alarm.minutes != 0);
            if (!isNotSet) {
                alarm.minutes += alarm.baseMinutes;
            }
            alarm.increment = true;
            updateAlarm(alarm);
            traceEvent("incrementValue");
        } else {
            traceEvent("incrementValue FAIL");
            return -1;
        }
        return id;
    }

    /**
     * True as soon as one row with ENABLED=1 is found.
     */
    public boolean hasEnabledAlarm() {
        boolean retflag = false;
        Cursor rows = null;
        if (!isDatabaseOpen()) {
            openDatabase();
        }
        try {
            rows = db.rawQuery("SELECT * FROM QSALARMS WHERE ENABLED=1;", null);
            if (rows.moveToNext()) {
                retflag = true;
            }
        } finally {
            if (rows != null) {
                rows.close();
            }
        }
        return retflag;
    }

    /**
     * True when the table has any row, enabled or not.
     */
    public boolean hasAlarms() {
        traceEvent("active");
        return countAlarms() > 0;
    }

}
