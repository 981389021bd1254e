/*
 * Opens the SQLite file "reports.db" at version 1, creating four tables and two seed groups on
 * first use. Each instance is tied to one publisher id, taken from ReportArgs or 0 without them,
 * and stamps it on every service record it writes. Call openDb before any other method, since the
 * db field is null until then, and closeDb when finished. Dates are stored as zero-padded
 * year-month-day text, so equal days match exactly. A visit whose idService is NULL is not yet
 * counted in any service record; linkVisit and insertVisit attach it.
 */
package com.service.reports;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.service.common.Dates;

import java.util.Locale;

/**
 * The app's storage: groups, service records, contacts (Interested) and their visits. Every cursor
 * comes back on its first row, so its rows can be read after the connection is closed.
 */
public class ReportDatabase extends SQLiteOpenHelper
{
    /**
     * Used in onCreate for the seed group names.
     */
    private final Context context;
    private final boolean readOnly;
    /**
     * Written into idPublisher by both insertService and updateService; no query here filters on
     * it.
     */
    private final long publisherId;
    /**
     * Null until openDb runs.
     */
    private SQLiteDatabase db;

    public ReportDatabase(Context context, boolean readOnly)
    {
        this(context, readOnly, null);
    }

    public ReportDatabase(Context context, boolean readOnly, ReportUtils.ReportArgs report)
    {
        // Raising this number calls onUpgrade, whose body is empty, so existing tables stay as
        // they are.
        super(context, "reports.db", null, 1);
        this.context = context;
        this.readOnly = readOnly;
        // 0 when no ReportArgs are given, which ReportArgs treats as the phone's owner.
        this.publisherId = report != null ? report.publisherId : 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Option and Disabled hold 0/1 integers, as written by groupValues.
        db.execSQL("CREATE TABLE Groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL, Option INTEGER NOT NULL, Disabled INTEGER NOT NULL)");
        // The count columns allow NULL, but serviceValues always writes every column.
        db.execSQL("CREATE TABLE Service (_id INTEGER PRIMARY KEY AUTOINCREMENT, idPublisher INTEGER NOT NULL, Date TEXT NOT NULL, Hours INTEGER, Minutes INTEGER, idGroup INTEGER,"
                + " Miles INTEGER, Placements INTEGER, Video INTEGER, ReturnVisits INTEGER, BibleStudies INTEGER, Notes TEXT)");
        db.execSQL("CREATE TABLE Interested (_id INTEGER PRIMARY KEY AUTOINCREMENT, FullName TEXT NOT NULL, Student INTEGER NOT NULL)");
        // A NULL idService means no service record holds the visit yet.
        db.execSQL("CREATE TABLE Visit (_id INTEGER PRIMARY KEY AUTOINCREMENT, idInterested INTEGER NOT NULL, idService INTEGER, Date TEXT NOT NULL, Topic TEXT,"
                + " Publications TEXT, ReturnVisit INTEGER, BibleStudy INTEGER, Created TEXT, Notes TEXT, NextVisit TEXT, IsNew INTEGER, Place TEXT)");
        // Groups 1 and 2 are built in; their option can't be changed.
        insertGroup(db, context.getString(R.string.group_publisher), 0, false);
        // onCreate receives the database being created, because the db field is still null while
        // the helper builds the file. The helper runs onCreate in its own transaction.
        insertGroup(db, context.getString(R.string.group_pioneer), 1, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void openDb()
    {
        // Every query and write below goes through this field.
        db = readOnly ? getReadableDatabase() : getWritableDatabase();
    }

    public void closeDb()
    {
        // The field keeps pointing at the closed database, so openDb must run again before further
        // calls.
        close();
    }

    private static String toText(Dates.SimpleDate date)
    {
        // The month is shifted by one because SimpleDate's month is zero-based: month 0, day 5
        // gives "…-01-05". Locale.US keeps the digits ASCII, and the padding makes text order
        // follow date order.
        return String.format(Locale.US, "%04d-%02d-%02d", date.year, date.month + 1, date.day);
    }

    private static String[] args(Object... values)
    {
        // String.valueOf turns a boolean into "true", so callers first convert booleans to 1 or 0,
        // as countVisits and getLastVisit do.
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++)
            texts[i] = String.valueOf(values[i]);
        return texts;
    }

    private static Cursor first(Cursor cursor)
    {
        // On an empty result moveToFirst returns false and the cursor is still returned, so
        // callers must check getCount before reading columns.
        cursor.moveToFirst();
        return cursor;
    }

    //--Groups

    public Cursor getGroups()
    {
        // Ascending _id puts the two seed groups, inserted first in onCreate, at the top.
        return first(db.rawQuery("SELECT _id, Name, Option, Disabled FROM Groups ORDER BY _id", null));
    }

    public Cursor getActiveGroups()
    {
        return first(db.rawQuery("SELECT _id, Name, Option, Disabled FROM Groups WHERE Disabled = 0 ORDER BY _id", null));
    }

    private static long insertGroup(SQLiteDatabase db, String name, int option, boolean disabled)
    {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert("Groups", null, groupValues(name, option, disabled));
    }

    private static ContentValues groupValues(String name, int option, boolean disabled)
    {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Option", option);
        values.put("Disabled", disabled ? 1 : 0);
        return values;
    }

    public long insertGroup(String name, int option, boolean disabled)
    {
        return insertGroup(db, name, option, disabled);
    }

    public boolean updateGroup(long id, String name, int option, boolean disabled)
    {
        // False when no row has that id.
        return db.update("Groups", groupValues(name, option, disabled), "_id = ?", args(id)) > 0;
    }

    public void deleteGroup(long id)
    {
        // Service rows still holding this idGroup are left as they are.
        db.delete("Groups", "_id = ?", args(id));
    }

    //--Service records

    private ContentValues serviceValues(Dates.SimpleDate date, int hours, int minutes, long idGroup, int miles, int placements, int video, int returnVisits, int bibleStudies, String notes)
    {
        ContentValues values = new ContentValues();
        // Comes from the constructor's ReportArgs, so on update the row moves to this instance's
        // publisher.
        values.put("idPublisher", publisherId);
        values.put("Date", toText(date));
        values.put("Hours", hours);
        values.put("Minutes", minutes);
        values.put("idGroup", idGroup);
        values.put("Miles", miles);
        values.put("Placements", placements);
        values.put("Video", video);
        values.put("ReturnVisits", returnVisits);
        values.put("BibleStudies", bibleStudies);
        values.put("Notes", notes);
        return values;
    }

    public long insertService(Dates.SimpleDate date, int hours, int minutes, long idGroup, int miles, int placements, int video, int returnVisits, int bibleStudies, String notes)
    {
        return db.insert("Service", null, serviceValues(date, hours, minutes, idGroup, miles, placements, video, returnVisits, bibleStudies, notes));
    }

    public boolean updateService(long id, Dates.SimpleDate date, int hours, int minutes, long idGroup, int miles, int placements, int video, int returnVisits, int bibleStudies, String notes)
    {
        ContentValues values = serviceValues(date, hours, minutes, idGroup, miles, placements, video, returnVisits, bibleStudies, notes);
        return db.update("Service", values, "_id = ?", args(id)) > 0;
    }

    public boolean hasService(long id)
    {
        // Counts the matching rows, so the result is true exactly when the row exists.
        return DatabaseUtils.queryNumEntries(db, "Service", "_id = ?", args(id)) > 0;
    }

    public void removeService(long id)
    {
        // Visits whose idService points at this record keep that value.
        db.delete("Service", "_id = ?", args(id));
    }

    //--Contacts and visits

    /**
     * ReturnVisit is the contact's visit on that date that no record holds yet, or null.
     */
    public Cursor getContacts(boolean bibleStudy, Dates.SimpleDate date)
    {
        // The subquery picks the highest visit _id for this contact on the same date that has no
        // idService. When no visit matches, MAX over no rows yields NULL. Student is matched as 1
        // or 0.
        return first(db.rawQuery("SELECT i._id, i.FullName, (SELECT MAX(v._id) FROM Visit v WHERE v.idInterested = i._id AND v.Date = ? AND v.idService IS NULL) AS ReturnVisit"
                + " FROM Interested i WHERE i.Student = ? ORDER BY i.FullName", args(toText(date), bibleStudy ? 1 : 0)));
    }

    /**
     * The null values are those that the visit screen fills.
     */
    public ContentValues buildVisitValues(long idInterested, Dates.SimpleDate date, String topic, String publications, int returnVisit, int bibleStudy, Dates.SimpleDate created, String notes, String nextVisit, int isNew, String place)
    {
        ContentValues values = new ContentValues();
        // insertVisit writes idInterested again, so the id passed there is the one stored.
        values.put("idInterested", idInterested);
        values.put("Date", toText(date));
        values.put("Topic", topic);
        values.put("Publications", publications);
        values.put("ReturnVisit", returnVisit);
        values.put("BibleStudy", bibleStudy);
        values.put("Created", toText(created));
        values.put("Notes", notes);
        values.put("NextVisit", nextVisit);
        values.put("IsNew", isNew);
        values.put("Place", place);
        return values;
    }

    /**
     * recordService: whether the record idService holds the visit.
     */
    public long insertVisit(long idInterested, long idService, boolean recordService, ContentValues values)
    {
        // The caller's map is changed in place, and the idInterested given here overrides one
        // already in it.
        values.put("idInterested", idInterested);
        // Without recordService the idService column stays NULL, so the visit still shows in
        // getContacts' ReturnVisit subquery.
        if (recordService)
            values.put("idService", idService);
        return db.insert("Visit", null, values);
    }

    public void linkVisit(long visit, long idService, int returnVisit, int bibleStudy)
    {
        ContentValues values = new ContentValues();
        // Once idService is set, the visit drops out of getContacts' ReturnVisit lookup.
        values.put("idService", idService);
        values.put("ReturnVisit", returnVisit);
        values.put("BibleStudy", bibleStudy);
        db.update("Visit", values, "_id = ?", args(visit));
    }

    public int countVisits(long idService, boolean bibleStudy)
    {
        // Counts this record's visits whose BibleStudy flag equals 1 or 0 as asked.
        return (int) DatabaseUtils.queryNumEntries(db, "Visit", "idService = ? AND BibleStudy = ?", args(idService, bibleStudy ? 1 : 0));
    }

    /**
     * With toReturnVisits the record's bible studies become return visits, else the reverse.
     */
    public void convertVisits(long idService, boolean toReturnVisits)
    {
        ContentValues values = new ContentValues();
        values.put("BibleStudy", toReturnVisits ? 0 : 1);
        // Only visits flagged ReturnVisit = 1 change. With toReturnVisits true their BibleStudy
        // becomes 0; otherwise it becomes 1.
        db.update("Visit", values, "idService = ? AND ReturnVisit = 1", args(idService));
    }

    public Cursor getLastVisit(long idService, boolean bibleStudy)
    {
        // The highest _id is the visit inserted last; the cursor is empty when the record holds
        // none of that kind.
        return first(db.rawQuery("SELECT _id, idInterested, IsNew, ReturnVisit, BibleStudy FROM Visit WHERE idService = ? AND BibleStudy = ? ORDER BY _id DESC LIMIT 1",
                args(idService, bibleStudy ? 1 : 0)));
    }

    public boolean deleteVisit(long id)
    {
        return db.delete("Visit", "_id = ?", args(id)) > 0;
    }

    /**
     * The contact goes with all of its visits.
     */
    public boolean deleteContact(long id)
    {
        // If a delete throws, setTransactionSuccessful is skipped and endTransaction rolls both
        // deletes back.
        db.beginTransaction();
        try {
            db.delete("Visit", "idInterested = ?", args(id));
            // Reports only whether the contact row existed; its visits are deleted either way.
            boolean deleted = db.delete("Interested", "_id = ?", args(id)) > 0;
            db.setTransactionSuccessful();
            return deleted;
        } finally {
            db.endTransaction();
        }
    }
}
