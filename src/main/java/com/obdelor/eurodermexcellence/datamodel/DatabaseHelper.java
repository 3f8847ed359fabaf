/*
 * Keeps the app's conference data in a local SQLite file, creating the schema on first open and
 * migrating older files one version step at a time. For each table it offers insert, update,
 * lookup by key, filtered list queries and bulk deletion. Every insert looks the row up first (Day
 * and Evaluation skip the lookup when the id is empty) and falls back to update, so callers can
 * pass new and changed objects alike. Programs form a tree through parentId and are tied to
 * speakers through the ProgramHasSpeaker link table. The tree builders at the end recurse through
 * getProgramsByParent and resolve day names through a cache in BaseActivity before falling back to
 * queries.
 */
package com.obdelor.eurodermexcellence.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.datamodel.objects.Attendee;
import com.obdelor.eurodermexcellence.datamodel.objects.DatabaseObject;
import com.obdelor.eurodermexcellence.datamodel.objects.Day;
import com.obdelor.eurodermexcellence.datamodel.objects.Evaluation;
import com.obdelor.eurodermexcellence.datamodel.objects.EvaluationTitle;
import com.obdelor.eurodermexcellence.datamodel.objects.Note;
import com.obdelor.eurodermexcellence.datamodel.objects.NoteImage;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.datamodel.objects.Speaker;
import com.obdelor.eurodermexcellence.helper.NamedArrayList;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * All methods open the database through getReadableDatabase or getWritableDatabase on each call
 * instead of holding a connection in a field, so the helper itself carries no per-query state.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    // name of our database file on the device
    private static final String DATABASE_NAME = "euroderm.sqlite";
    // version of our database - when changing it, the onUpgrade callback will
    // be called
    private static final int DATABASE_VERSION = 6;

    /**
     * Day and Evaluation use INTEGER AUTOINCREMENT keys that SQLite assigns; every other table
     * keys on a TEXT id supplied by the caller, which is why their inserts put the id and these
     * two do not.
     */
    private static final String SQL_CREATE_DAY =
            "CREATE TABLE Day (id INTEGER PRIMARY KEY AUTOINCREMENT,day TEXT )";
    /**
     * Dates are kept as epoch milliseconds, with 0 written when a date is missing, and the BOOL
     * flags hold 1 or 0. Any column added here must also be added by a new upgrade step, because
     * onCreate only runs for a database file that does not exist yet.
     */
    private static final String SQL_CREATE_PROGRAM =
            "CREATE TABLE Program (id TEXT PRIMARY KEY,displayName TEXT, description TEXT, location TEXT, startDate INTEGER, endDate INTEGER, evaluationUrl INTEGER, pollingUrl TEXT, evaluationStartDate INTEGER, evaluationEndDate INTEGER, dayId TEXT, parentId TEXT, isCategory BOOL, isEvaluate BOOL, isEvaluable BOOL, allowsPolling BOOL, eventType TEXT, sortOrder INTEGER, hideEvent BOOL, hideEndTime BOOL, hideTime BOOL )";

    private static final String SQL_CREATE_SPEAKER =
            "CREATE TABLE Speaker (id TEXT PRIMARY KEY,firstName TEXT, lastName TEXT, salutation TEXT, email TEXT, country TEXT, countryCode TEXT, city TEXT, institution TEXT, position TEXT, photo TEXT, location TEXT, fullName TEXT )";

    /**
     * Holds the table and column names that the join queries and the link methods build their SQL
     * from, so renaming a column here changes every join at once.
     */
    static abstract class ProgramHasSpeaker implements BaseColumns {
        static final String TABLE_NAME = "ProgramHasSpeaker";
        static final String COLUMN_PROGRAM = "program";
        static final String COLUMN_SPEAKER = "speaker";
    }

    /**
     * The composite primary key allows at most one row per program and speaker pair, which lets
     * setSpeakerForProgram use CONFLICT_REPLACE to make repeated links harmless.
     */
    private static final String SQL_CREATE_PROGRAM_HAS_SPEAKER =
            "CREATE TABLE ProgramHasSpeaker (program TEXT, speaker TEXT, PRIMARY KEY (program, speaker) )";

    private static final String SQL_CREATE_NOTE =
            "CREATE TABLE Note (id TEXT PRIMARY KEY,notes TEXT, notesDate INTEGER, eventId TEXT )";

    /**
     * The url column was added in the version 4 upgrade, so older files get it through ALTER TABLE
     * rather than through this statement.
     */
    private static final String SQL_CREATE_NOTE_IMAGE =
            "CREATE TABLE NoteImage (id TEXT PRIMARY KEY,date INTEGER, url TEXT, noteId TEXT )";

    private static final String SQL_CREATE_ATTENDEE =
            "CREATE TABLE Attendee (id TEXT PRIMARY KEY,firstName TEXT, lastName TEXT, email TEXT, country TEXT, city TEXT, currentHospital TEXT, mobile TEXT, fullName TEXT )";

    private static final String SQL_CREATE_EVALUATION =
            "CREATE TABLE Evaluation (id INTEGER PRIMARY KEY AUTOINCREMENT,answerBool BOOL, answerNumber INTEGER, answerText TEXT, sort INTEGER, type INTEGER, programId TEXT )";

    private static final String SQL_CREATE_EVALUATION_TITLE =
            "CREATE TABLE EvaluationTitle (id TEXT PRIMARY KEY,title TEXT, sort INTEGER, type INTEGER, parentId TEXT )";


    /**
     *
     * @param context - context the database is connected to
     */
    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper does not open the file here; the first getReadableDatabase or
        // getWritableDatabase call opens it and then runs onCreate or onUpgrade, depending on the
        // version stored in the file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a brand-new file and creates all nine tables directly at the current
        // schema, so none of the upgrade steps below ever run for it.
        db.execSQL(SQL_CREATE_DAY);
        db.execSQL(SQL_CREATE_PROGRAM);
        db.execSQL(SQL_CREATE_SPEAKER);
        db.execSQL(SQL_CREATE_PROGRAM_HAS_SPEAKER);
        db.execSQL(SQL_CREATE_NOTE);
        db.execSQL(SQL_CREATE_NOTE_IMAGE);
        db.execSQL(SQL_CREATE_ATTENDEE);
        db.execSQL(SQL_CREATE_EVALUATION);
        db.execSQL(SQL_CREATE_EVALUATION_TITLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are independent ifs, not else-ifs, so a file at version 3 runs the 3 to 4, 4
        // to 5 and 5 to 6 steps in that order, and each step can rely on the columns the earlier
        // ones added.
        if (oldVersion < 2) {
            updateDatabaseVersion1ToVersion2(db);
        }
        if (oldVersion < 3) {
            updateDatabaseVersion2ToVersion3(db);
        }
        if (oldVersion < 4) {
            updateDatabaseVersion3ToVersion4(db);
        }
        if (oldVersion < 5) {
            updateDatabaseVersion4ToVersion5(db);
        }
        if (oldVersion < 6) {
            updateDatabaseVersion5ToVersion6(db);
        }
    }

    /**
     * Besides the two new Program flags, this step creates the EvaluationTitle table, because
     * version 1 files do not contain it.
     */
    private void updateDatabaseVersion1ToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Program ADD COLUMN isEvaluable BOOL DEFAULT 0");
        db.execSQL("ALTER TABLE Program ADD COLUMN allowsPolling BOOL DEFAULT 0");
        db.execSQL(SQL_CREATE_EVALUATION_TITLE);
    }

    private void updateDatabaseVersion2ToVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Program ADD COLUMN eventType TEXT DEFAULT NULL");
    }

    private void updateDatabaseVersion3ToVersion4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Program ADD COLUMN sortOrder INTEGER DEFAULT 0");
        // Dropping and recreating Note discards every stored note in files older than version 4;
        // NoteImage is altered in place instead, so its rows survive and get a NULL url.
        db.execSQL("DROP TABLE IF EXISTS Note");
        db.execSQL(SQL_CREATE_NOTE);
        db.execSQL("ALTER TABLE NoteImage ADD COLUMN url TEXT DEFAULT NULL");
    }
    private void updateDatabaseVersion4ToVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Program ADD COLUMN hideTime BOOL DEFAULT 0");
        db.execSQL("ALTER TABLE Program ADD COLUMN hideEndTime BOOL DEFAULT 0");
        db.execSQL("ALTER TABLE Program ADD COLUMN hideEvent BOOL DEFAULT 0");
    }
    private void updateDatabaseVersion5ToVersion6(SQLiteDatabase db) {
        // A file that already ran the 4 to 5 step makes the first ALTER throw; the remaining two
        // statements are then skipped, and the exception is swallowed so the upgrade can still
        // finish.
        try {
            db.execSQL("ALTER TABLE Program ADD COLUMN hideTime BOOL DEFAULT 0");
            db.execSQL("ALTER TABLE Program ADD COLUMN hideEndTime BOOL DEFAULT 0");
            db.execSQL("ALTER TABLE Program ADD COLUMN hideEvent BOOL DEFAULT 0");
        } catch (Exception e) {
            // the columns may already exist from the version 4 to 5 upgrade
        }
    }

    /**
     * Puts the id only when injectID is true. Inserts into text-keyed tables pass true; updates
     * pass false because they select the row with an id=? clause instead, and Day and Evaluation
     * pass false so SQLite assigns the key.
     */
    private ContentValues getCommonContentValues(DatabaseObject object, boolean injectID) {
        ContentValues values = new ContentValues();
        if (injectID) {
            values.put("id", object.getId());
        }

        return values;
    }

    // Day //////////////////////////////////////////////////

    public String insert(Day day) {
        // An empty id, or an id with no matching row, leads to a plain insert without an id, so
        // the row gets a fresh AUTOINCREMENT key and not the id the Day carried. Only an existing
        // row is updated.
        if (day.getId().isEmpty() || getDay(day.getId()) == null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = getCommonContentValues(day, false);
            values.put("day", day.getDay());

            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so callers receive
            // for example "3" for the third day or "-1" if the insert failed.
            return String.valueOf(db.insert("Day", null, values));
        }
        else {
            return update(day);
        }
    }

    public String update(Day day) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = getCommonContentValues(day, false);
        values.put("day", day.getDay());

        // If no row matches the id, nothing changes and no error is raised; the method still
        // returns the id it was given.
        db.update("Day", values, "id=?", new String[]{day.getId()});

        return day.getId();
    }

    public Day getDay(String dayId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The query has at most one match because id is the primary key; the cursor is read once
        // and then closed.
        Cursor cursor = db.query("Day", new String[]{"*"}, "id=?", new String[]{dayId}, null, null, null);
        cursor.moveToFirst();

        Day day = null;
        // isAfterLast right after moveToFirst is true only for an empty result, which makes the
        // method return null for an unknown id.
        if (!cursor.isAfterLast()) {
            day = new Day(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("day"))
            );
        }
        cursor.close();

        return day;
    }


    public ArrayList<Day> getDays() {
        ArrayList<Day> days = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Ordering is on the day column as text, so the returned order is string order of the
        // stored values and not the order of their ids.
        Cursor cursor = db.query("Day", new String[]{"*"}, null, null, null, null, "day ASC");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            days.add(new Day(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("day"))
            ));
            cursor.moveToNext();
        }
        cursor.close();

        return days;
    }

    /**
     * nukes the whole table
     */
    public void deleteDays() {
        SQLiteDatabase db = this.getWritableDatabase();

        // With a null where clause every row goes. Because the table uses AUTOINCREMENT, SQLite
        // still does not reuse the deleted keys for new days.
        db.delete("Day", null, null);
    }


    // Program //////////////////////////////////////////////////

    public void insert(Program program) {
        // The lookup costs a second query on every insert; an existing id turns the call into a
        // full overwrite of all columns through update.
        if (getProgram(program.getId()) != null) {
            update(program);
        }
        else {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = getCommonContentValues(program, true);
            values.put("displayName", program.getDisplayName());
            values.put("description", program.getDescription());
            values.put("location", program.getLocation());
            // A null date is stored as 0, and the readers below pass that 0 back into the Program
            // constructor as a long.
            values.put("startDate", program.getStartDate() != null ? program.getStartDate().getTime() : 0L);
            values.put("endDate", program.getEndDate() != null ? program.getEndDate().getTime() : 0L);
            values.put("evaluationUrl", program.getEvaluationUrl());
            values.put("pollingUrl", program.getPollingUrl());
            values.put("evaluationStartDate", program.getEvaluationStartDate() != null ? program.getEvaluationStartDate().getTime() : 0L);
            values.put("evaluationEndDate", program.getEvaluationEndDate() != null ? program.getEvaluationEndDate().getTime() : 0L);
            values.put("dayId", program.getDayId());
            values.put("parentId", program.getParentId());
            // The boolean flags end up as 1 or 0 in SQLite; the readers turn them back into
            // booleans by comparing the stored integer with 1.
            values.put("isCategory", program.getCategory());
            values.put("isEvaluate", program.getEvaluate());
            values.put("isEvaluable", program.getEvaluable());
            values.put("allowsPolling", program.getAllowsPolling());
            values.put("eventType", program.getEventTypeText());
            values.put("sortOrder", program.getIndex());
            values.put("hideEvent", program.getHideEvent());
            values.put("hideTime", program.getHideTime());
            values.put("hideEndTime", program.getHideEndTime());

            db.insert("Program", null, values);
        }
    }

    public void update(Program program) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Unlike insert, this writes every column except id, so fields left null on the object
        // overwrite stored values with NULL.
        ContentValues values = getCommonContentValues(program, false);
        values.put("displayName", program.getDisplayName());
        values.put("description", program.getDescription());
        values.put("location", program.getLocation());
        values.put("startDate", program.getStartDate() != null ? program.getStartDate().getTime() : 0L);
        values.put("endDate", program.getEndDate() != null ? program.getEndDate().getTime() : 0L);
        values.put("evaluationUrl", program.getEvaluationUrl());
        values.put("pollingUrl", program.getPollingUrl());
        values.put("evaluationStartDate", program.getEvaluationStartDate() != null ? program.getEvaluationStartDate().getTime() : 0L);
        values.put("evaluationEndDate", program.getEvaluationEndDate() != null ? program.getEvaluationEndDate().getTime() : 0L);
        values.put("dayId", program.getDayId());
        values.put("parentId", program.getParentId());
        values.put("isCategory", program.getCategory());
        values.put("isEvaluable", program.getEvaluable());
        values.put("allowsPolling", program.getAllowsPolling());
        values.put("isEvaluate", program.getEvaluate());
        values.put("eventType", program.getEventTypeText());
        values.put("sortOrder", program.getIndex());
        values.put("hideEvent", program.getHideEvent());
        values.put("hideTime", program.getHideTime());
        values.put("hideEndTime", program.getHideEndTime());

        // The id=? clause selects the single row; an unknown id makes this a silent no-op.
        db.update("Program", values, "id=?", new String[]{program.getId()});
    }

    public Program getProgram(String programId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The same column-to-constructor mapping appears in every Program reader below, so a new
        // Program column must be added to each of them and to both insert and update.
        Cursor cursor = db.query("Program", new String[]{"*"}, "id=?", new String[]{programId}, null, null, null);
        cursor.moveToFirst();

        Program program = null;
        if (!cursor.isAfterLast()) {
            program = new Program(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("displayName")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getLong(cursor.getColumnIndex("startDate")),
                    cursor.getLong(cursor.getColumnIndex("endDate")),
                    cursor.getString(cursor.getColumnIndex("evaluationUrl")),
                    cursor.getString(cursor.getColumnIndex("pollingUrl")),
                    cursor.getLong(cursor.getColumnIndex("evaluationStartDate")),
                    cursor.getLong(cursor.getColumnIndex("evaluationEndDate")),
                    cursor.getString(cursor.getColumnIndex("dayId")),
                    cursor.getString(cursor.getColumnIndex("parentId")),
                    cursor.getInt(cursor.getColumnIndex("isCategory")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluate")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluable")) == 1,
                    cursor.getInt(cursor.getColumnIndex("allowsPolling")) == 1,
                    cursor.getString(cursor.getColumnIndex("eventType")),
                    cursor.getInt(cursor.getColumnIndex("sortOrder")),
                    cursor.getInt(cursor.getColumnIndex("hideEvent")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideTime")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideEndTime")) == 1
            );
        }
        cursor.close();

        return program;
    }


    public ArrayList<Program> getProgramsByDay(String dayId) {
        ArrayList<Program> programs = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Only rows whose dayId equals the argument are returned, ordered by sortOrder; a null
        // dayId can never match with =, so programs without a day are not part of the result.
        Cursor cursor = db.query("Program", new String[]{"*"}, "dayId=?", new String[]{dayId}, null, null, "sortOrder ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Program program = new Program(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("displayName")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getLong(cursor.getColumnIndex("startDate")),
                    cursor.getLong(cursor.getColumnIndex("endDate")),
                    cursor.getString(cursor.getColumnIndex("evaluationUrl")),
                    cursor.getString(cursor.getColumnIndex("pollingUrl")),
                    cursor.getLong(cursor.getColumnIndex("evaluationStartDate")),
                    cursor.getLong(cursor.getColumnIndex("evaluationEndDate")),
                    cursor.getString(cursor.getColumnIndex("dayId")),
                    cursor.getString(cursor.getColumnIndex("parentId")),
                    cursor.getInt(cursor.getColumnIndex("isCategory")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluate")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluable")) == 1,
                    cursor.getInt(cursor.getColumnIndex("allowsPolling")) == 1,
                    cursor.getString(cursor.getColumnIndex("eventType")),
                    cursor.getInt(cursor.getColumnIndex("sortOrder")),
                    cursor.getInt(cursor.getColumnIndex("hideEvent")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideTime")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideEndTime")) == 1
            );

            programs.add(program);
            cursor.moveToNext();
        }

        cursor.close();

        return programs;
    }

    public ArrayList<Program> getProgramsByParent(String parentId) {
        ArrayList<Program> programs = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Returns the direct children of one program in sortOrder, which is what loadChildren uses
        // to walk the tree one level at a time.
        Cursor cursor = db.query("Program", new String[]{"*"}, "parentId=?", new String[]{parentId}, null, null, "sortOrder ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Program program = new Program(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("displayName")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getLong(cursor.getColumnIndex("startDate")),
                    cursor.getLong(cursor.getColumnIndex("endDate")),
                    cursor.getString(cursor.getColumnIndex("evaluationUrl")),
                    cursor.getString(cursor.getColumnIndex("pollingUrl")),
                    cursor.getLong(cursor.getColumnIndex("evaluationStartDate")),
                    cursor.getLong(cursor.getColumnIndex("evaluationEndDate")),
                    cursor.getString(cursor.getColumnIndex("dayId")),
                    cursor.getString(cursor.getColumnIndex("parentId")),
                    cursor.getInt(cursor.getColumnIndex("isCategory")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluate")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluable")) == 1,
                    cursor.getInt(cursor.getColumnIndex("allowsPolling")) == 1,
                    cursor.getString(cursor.getColumnIndex("eventType")),
                    cursor.getInt(cursor.getColumnIndex("sortOrder")),
                    cursor.getInt(cursor.getColumnIndex("hideEvent")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideTime")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideEndTime")) == 1
            );

            programs.add(program);
            cursor.moveToNext();
        }

        cursor.close();

        return programs;
    }


    public ArrayList<Program> getProgramsByName(String filter) {
        ArrayList<Program> programs = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Category rows are excluded, so a search only ever lists programs with isCategory 0.
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("displayName LIKE ?");
        whereClause.append(" AND ");
        whereClause.append("isCategory = 0");

        // The filter is bound as a parameter wrapped in %, so "derm" matches "Dermatology Update";
        // a % or _ inside the filter still acts as a LIKE wildcard, and SQLite's LIKE ignores case
        // for ASCII letters.
        Cursor cursor = db.query("Program", new String[]{"*"}, whereClause.toString(), new String[]{"%" + filter + "%"}, null, null, "displayName ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Program program = new Program(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("displayName")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getLong(cursor.getColumnIndex("startDate")),
                    cursor.getLong(cursor.getColumnIndex("endDate")),
                    cursor.getString(cursor.getColumnIndex("evaluationUrl")),
                    cursor.getString(cursor.getColumnIndex("pollingUrl")),
                    cursor.getLong(cursor.getColumnIndex("evaluationStartDate")),
                    cursor.getLong(cursor.getColumnIndex("evaluationEndDate")),
                    cursor.getString(cursor.getColumnIndex("dayId")),
                    cursor.getString(cursor.getColumnIndex("parentId")),
                    cursor.getInt(cursor.getColumnIndex("isCategory")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluate")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluable")) == 1,
                    cursor.getInt(cursor.getColumnIndex("allowsPolling")) == 1,
                    cursor.getString(cursor.getColumnIndex("eventType")),
                    cursor.getInt(cursor.getColumnIndex("sortOrder")),
                    cursor.getInt(cursor.getColumnIndex("hideEvent")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideTime")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideEndTime")) == 1
            );

            programs.add(program);
            cursor.moveToNext();
        }

        cursor.close();

        return programs;
    }

    public ArrayList<Program> getProgramsEvaluated() {
        ArrayList<Program> programs = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Only programs with isEvaluate set to 1 are returned, sorted by display name instead of
        // sortOrder.
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("isEvaluate = 1");

        Cursor cursor = db.query("Program", new String[]{"*"}, whereClause.toString(), null, null, null, "displayName ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Program program = new Program(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("displayName")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getLong(cursor.getColumnIndex("startDate")),
                    cursor.getLong(cursor.getColumnIndex("endDate")),
                    cursor.getString(cursor.getColumnIndex("evaluationUrl")),
                    cursor.getString(cursor.getColumnIndex("pollingUrl")),
                    cursor.getLong(cursor.getColumnIndex("evaluationStartDate")),
                    cursor.getLong(cursor.getColumnIndex("evaluationEndDate")),
                    cursor.getString(cursor.getColumnIndex("dayId")),
                    cursor.getString(cursor.getColumnIndex("parentId")),
                    cursor.getInt(cursor.getColumnIndex("isCategory")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluate")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluable")) == 1,
                    cursor.getInt(cursor.getColumnIndex("allowsPolling")) == 1,
                    cursor.getString(cursor.getColumnIndex("eventType")),
                    cursor.getInt(cursor.getColumnIndex("sortOrder")),
                    cursor.getInt(cursor.getColumnIndex("hideEvent")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideTime")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideEndTime")) == 1
            );

            programs.add(program);
            cursor.moveToNext();
        }

        cursor.close();

        return programs;
    }


    public ArrayList<Program> getProgramsForSpeaker(String speakerId) {
        ArrayList<Program> programs = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        List<String> args = new ArrayList<>();
        StringBuilder query = new StringBuilder();

        // DISTINCT keeps a program from appearing twice if it somehow has more than one link row
        // for the same speaker.
        query.append("SELECT DISTINCT res.* FROM ");
        query.append("Program res ");

        query.append("LEFT JOIN ");
        query.append(ProgramHasSpeaker.TABLE_NAME + " rel1 ");
        query.append("ON res.id = rel1." + ProgramHasSpeaker.COLUMN_PROGRAM + " ");

        // Because the WHERE clause tests a column of the joined table, programs without a matching
        // link row drop out, so the LEFT JOIN returns the same rows an inner join would.
        query.append("WHERE rel1." + ProgramHasSpeaker.COLUMN_SPEAKER + "=? ");
        args.add(speakerId);

        // Ordering is by the program's sortOrder only, so programs from different days come back
        // interleaved by that value; getTreeProgramsBySpeaker regroups them by day afterwards.
        query.append(" ORDER BY sortOrder");

        Cursor cursor = db.rawQuery(query.toString(), args.toArray(new String[args.size()]));

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Program program = new Program(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("displayName")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getLong(cursor.getColumnIndex("startDate")),
                    cursor.getLong(cursor.getColumnIndex("endDate")),
                    cursor.getString(cursor.getColumnIndex("evaluationUrl")),
                    cursor.getString(cursor.getColumnIndex("pollingUrl")),
                    cursor.getLong(cursor.getColumnIndex("evaluationStartDate")),
                    cursor.getLong(cursor.getColumnIndex("evaluationEndDate")),
                    cursor.getString(cursor.getColumnIndex("dayId")),
                    cursor.getString(cursor.getColumnIndex("parentId")),
                    cursor.getInt(cursor.getColumnIndex("isCategory")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluate")) == 1,
                    cursor.getInt(cursor.getColumnIndex("isEvaluable")) == 1,
                    cursor.getInt(cursor.getColumnIndex("allowsPolling")) == 1,
                    cursor.getString(cursor.getColumnIndex("eventType")),
                    cursor.getInt(cursor.getColumnIndex("sortOrder")),
                    cursor.getInt(cursor.getColumnIndex("hideEvent")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideTime")) == 1,
                    cursor.getInt(cursor.getColumnIndex("hideEndTime")) == 1
            );

            programs.add(program);
            cursor.moveToNext();
        }

        cursor.close();

        return programs;
    }


    public void deleteProgramsNotInList(ArrayList<String> ids) {
        SQLiteDatabase db = this.getWritableDatabase();

        StringBuilder whereClause = new StringBuilder();
        // The ids are inlined into the SQL through formatList rather than bound as arguments. An
        // empty list yields "id NOT IN ()", which SQLite treats as true for every row, so every
        // program is deleted.
        whereClause.append("id NOT IN " + formatList(ids));

        // Only Program rows are removed; link rows in ProgramHasSpeaker, notes and evaluations
        // that refer to the deleted ids are left as they are.
        db.delete("Program", whereClause.toString(), null);
    }


    // Speaker //////////////////////////////////////////////////

    public void insert(Speaker speaker) {
        // Same upsert pattern as Program: the caller-supplied id decides between insert and a full
        // update.
        if (getSpeaker(speaker.getId()) != null) {
            update(speaker);
        }
        else {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = getCommonContentValues(speaker, true);
            values.put("firstName", speaker.getFirstName());
            values.put("lastName", speaker.getLastName());
            values.put("salutation", speaker.getSalutation());
            values.put("email", speaker.getEmail());
            values.put("country", speaker.getCountry());
            values.put("countryCode", speaker.getCountryCode());
            values.put("city", speaker.getCity());
            values.put("institution", speaker.getInstitution());
            values.put("position", speaker.getPosition());
            values.put("photo", speaker.getPhoto());
            values.put("location", speaker.getLocation());
            values.put("fullName", speaker.getFullName());

            db.insert("Speaker", null, values);
        }
    }

    public void update(Speaker speaker) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = getCommonContentValues(speaker, false);
        values.put("firstName", speaker.getFirstName());
        values.put("lastName", speaker.getLastName());
        values.put("salutation", speaker.getSalutation());
        values.put("email", speaker.getEmail());
        values.put("country", speaker.getCountry());
        values.put("countryCode", speaker.getCountryCode());
        values.put("city", speaker.getCity());
        values.put("institution", speaker.getInstitution());
        values.put("position", speaker.getPosition());
        values.put("photo", speaker.getPhoto());
        values.put("location", speaker.getLocation());
        values.put("fullName", speaker.getFullName());

        db.update("Speaker", values, "id=?", new String[]{speaker.getId()});
    }

    public Speaker getSpeaker(String speakerId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("Speaker", new String[]{"*"}, "id=?", new String[]{speakerId}, null, null, null);
        cursor.moveToFirst();

        Speaker speaker = null;
        if (!cursor.isAfterLast()) {
            speaker = new Speaker(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("firstName")),
                    cursor.getString(cursor.getColumnIndex("lastName")),
                    cursor.getString(cursor.getColumnIndex("salutation")),
                    cursor.getString(cursor.getColumnIndex("email")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("countryCode")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("institution")),
                    cursor.getString(cursor.getColumnIndex("position")),
                    cursor.getString(cursor.getColumnIndex("photo")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getString(cursor.getColumnIndex("fullName"))
            );
        }
        cursor.close();

        return speaker;
    }


    public ArrayList<Speaker> getSpeakersByName(String filter) {
        ArrayList<Speaker> speakers = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("fullName LIKE ?");

        // Matches the filter anywhere inside fullName, so the stored fullName must already contain
        // whatever the search should find; firstName and lastName are not searched.
        Cursor cursor = db.query("Speaker", new String[]{"*"}, whereClause.toString(), new String[]{"%" + filter + "%"}, null, null, "fullName ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Speaker speaker = new Speaker(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("firstName")),
                    cursor.getString(cursor.getColumnIndex("lastName")),
                    cursor.getString(cursor.getColumnIndex("salutation")),
                    cursor.getString(cursor.getColumnIndex("email")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("countryCode")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("institution")),
                    cursor.getString(cursor.getColumnIndex("position")),
                    cursor.getString(cursor.getColumnIndex("photo")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getString(cursor.getColumnIndex("fullName"))
            );

            speakers.add(speaker);
            cursor.moveToNext();
        }

        cursor.close();

        return speakers;
    }


    public ArrayList<Speaker> getSpeakers() {
        ArrayList<Speaker> speakers = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("Speaker", new String[]{"*"}, null, null, null, null, "fullName ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Speaker speaker = new Speaker(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("firstName")),
                    cursor.getString(cursor.getColumnIndex("lastName")),
                    cursor.getString(cursor.getColumnIndex("salutation")),
                    cursor.getString(cursor.getColumnIndex("email")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("countryCode")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("institution")),
                    cursor.getString(cursor.getColumnIndex("position")),
                    cursor.getString(cursor.getColumnIndex("photo")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getString(cursor.getColumnIndex("fullName"))
            );

            speakers.add(speaker);
            cursor.moveToNext();
        }

        cursor.close();

        return speakers;
    }

    public ArrayList<Speaker> getSpeakersForProgram(String programId) {
        ArrayList<Speaker> speakers = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        List<String> args = new ArrayList<>();
        StringBuilder query = new StringBuilder();

        // Mirror of getProgramsForSpeaker in the other direction; no ORDER BY is given, so the
        // order of the speakers is whatever SQLite returns.
        query.append("SELECT DISTINCT res.* FROM ");
        query.append("Speaker res ");

        query.append("LEFT JOIN ");
        query.append(ProgramHasSpeaker.TABLE_NAME + " rel1 ");
        query.append("ON res.id = rel1." + ProgramHasSpeaker.COLUMN_SPEAKER + " ");

        query.append("WHERE rel1." + ProgramHasSpeaker.COLUMN_PROGRAM + "=? ");
        args.add(programId);

        Cursor cursor = db.rawQuery(query.toString(), args.toArray(new String[args.size()]));

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Speaker speaker = new Speaker(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("firstName")),
                    cursor.getString(cursor.getColumnIndex("lastName")),
                    cursor.getString(cursor.getColumnIndex("salutation")),
                    cursor.getString(cursor.getColumnIndex("email")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("countryCode")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("institution")),
                    cursor.getString(cursor.getColumnIndex("position")),
                    cursor.getString(cursor.getColumnIndex("photo")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getString(cursor.getColumnIndex("fullName"))
            );

            speakers.add(speaker);
            cursor.moveToNext();
        }

        cursor.close();

        return speakers;
    }


    public void deleteSpeakersNotInList(ArrayList<String> ids) {
        SQLiteDatabase db = this.getWritableDatabase();

        StringBuilder whereClause = new StringBuilder();
        // As with programs, an empty list deletes every speaker, and link rows pointing at the
        // removed speakers stay in ProgramHasSpeaker.
        whereClause.append("id NOT IN " + formatList(ids));

        db.delete("Speaker", whereClause.toString(), null);
    }


    public void setSpeakerForProgram(String speakerId, String programId) {
        // Both lookups must succeed, so programs and speakers have to be stored before they are
        // linked; otherwise the call silently does nothing.
        if ((getSpeaker(speakerId) != null) && (getProgram(programId) != null)) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(ProgramHasSpeaker.COLUMN_SPEAKER, speakerId);
            values.put(ProgramHasSpeaker.COLUMN_PROGRAM, programId);

            // CONFLICT_REPLACE means linking the same pair twice leaves exactly one row and raises
            // no constraint error.
            db.insertWithOnConflict(ProgramHasSpeaker.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    public void deleteSpeakersForProgram(String programId) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every link of the program; following it with setSpeakerForProgram for each
        // current speaker replaces the program's speaker set.
        db.delete(ProgramHasSpeaker.TABLE_NAME, ProgramHasSpeaker.COLUMN_PROGRAM + "=?", new String[]{programId});
    }



    // Note //////////////////////////////////////////////////

    public String insert(Note note) {
        // Unlike Day and Evaluation, the note keeps the id the caller gave it, and the method
        // returns that id in both branches.
        if (getNote(note.getId()) != null) {
            update(note);
        }
        else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = getCommonContentValues(note, true);
            values.put("notes", note.getNotes());
            // getTime is called without a null check, so a Note whose date is null throws a
            // NullPointerException here; the same holds in update.
            values.put("notesDate", note.getNotesDate().getTime());
            values.put("eventId", note.getEventId());

            db.insert("Note", null, values);
        }
        return note.getId();
    }


    public String update(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = getCommonContentValues(note, false);
        values.put("notes", note.getNotes());
        values.put("notesDate", note.getNotesDate().getTime());
        values.put("eventId", note.getEventId());

        db.update("Note", values, "id=?", new String[]{note.getId()});

        return note.getId();
    }


    public Note getNote(String noteId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("Note", new String[]{"*"}, "id=?", new String[]{noteId}, null, null, null);
        cursor.moveToFirst();

        Note note = null;
        if (!cursor.isAfterLast()) {
            note = new Note(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("notes")),
                    cursor.getLong(cursor.getColumnIndex("notesDate")),
                    cursor.getString(cursor.getColumnIndex("eventId"))
            );
        }
        cursor.close();

        return note;
    }


    public ArrayList<Note> getNotes() {
        ArrayList<Note> notes = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Newest notes come first because notesDate holds epoch milliseconds and is sorted
        // descending.
        Cursor cursor = db.query("Note", new String[]{"*"}, null, null, null, null, "notesDate DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Note note = new Note(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("notes")),
                    cursor.getLong(cursor.getColumnIndex("notesDate")),
                    cursor.getString(cursor.getColumnIndex("eventId"))
            );

            notes.add(note);
            cursor.moveToNext();
        }
        cursor.close();

        return notes;
    }

    /**
     * there should be only one for the program
     */
    public Note getNoteByProgram(String programId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Nothing in the schema enforces one note per eventId; if several exist, the first row
        // SQLite returns is used and the others are ignored.
        Cursor cursor = db.query("Note", new String[]{"*"}, "eventId=?", new String[]{programId}, null, null, null);
        cursor.moveToFirst();

        Note note = null;
        if (!cursor.isAfterLast()) {
            note = new Note(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("notes")),
                    cursor.getLong(cursor.getColumnIndex("notesDate")),
                    cursor.getString(cursor.getColumnIndex("eventId"))
            );
        }
        cursor.close();

        return note;
    }


    public void deleteNotesNotInList(ArrayList<String> ids) {
        SQLiteDatabase db = this.getWritableDatabase();

        StringBuilder whereClause = new StringBuilder();
        // An empty list turns into "id NOT IN ()" and removes every note; images of the removed
        // notes are not touched.
        whereClause.append("id NOT IN " + formatList(ids));

        db.delete("Note", whereClause.toString(), null);
    }


    // NoteImage //////////////////////////////////////////////////

    public String insert(NoteImage noteImage) {
        if (getNoteImage(noteImage.getId()) != null) {
            update(noteImage);
        }
        else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = getCommonContentValues(noteImage, true);
            // As with notes, the image date must be non-null because getTime is called on it
            // directly.
            values.put("date", noteImage.getDate().getTime());
            values.put("url", noteImage.getUrl());
            values.put("noteId", noteImage.getNoteId());

            db.insert("NoteImage", null, values);
        }
        return noteImage.getId();
    }


    public String update(NoteImage noteImage) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = getCommonContentValues(noteImage, false);
        values.put("date", noteImage.getDate().getTime());
        values.put("url", noteImage.getUrl());
        values.put("noteId", noteImage.getNoteId());

        db.update("NoteImage", values, "id=?", new String[]{noteImage.getId()});

        return noteImage.getId();
    }


    public NoteImage getNoteImage(String imageId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("NoteImage", new String[]{"*"}, "id=?", new String[]{imageId}, null, null, null);
        cursor.moveToFirst();

        NoteImage image = null;
        if (!cursor.isAfterLast()) {
            image = new NoteImage(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getLong(cursor.getColumnIndex("date")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("noteId"))
            );
        }
        cursor.close();

        return image;
    }


    /**
     * The list is typed Object although every element is a NoteImage, and images come back oldest
     * first by date.
     */
    public ArrayList<Object> getNoteImagesByNote(String noteId) {
        ArrayList<Object> noteImages = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("NoteImage", new String[]{"*"}, "noteId=?", new String[]{noteId}, null, null, "date ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NoteImage image = new NoteImage(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getLong(cursor.getColumnIndex("date")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("noteId"))
            );

            noteImages.add(image);
            cursor.moveToNext();
        }
        cursor.close();

        return noteImages;
    }


    public void delete(NoteImage image) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id only; an id without a row removes nothing.
        db.delete("NoteImage", "id=?", new String[]{image.getId()});
    }


    public void deleteNoteImagesForNote(String noteId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every image row attached to the note in one statement, which suits clearing a
        // note's images before storing a new set.
        db.delete("NoteImage", "noteId=?", new String[]{noteId});
    }

    // Attendee //////////////////////////////////////////////////

    public void insert(Attendee attendee) {
        if (getAttendee(attendee.getId()) != null) {
            update(attendee);
        }
        else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = getCommonContentValues(attendee, true);
            values.put("firstName", attendee.getFirstName());
            values.put("lastName", attendee.getLastName());
            values.put("email", attendee.getEmail());
            values.put("country", attendee.getCountry());
            values.put("city", attendee.getCity());
            // The attendee's institution is written to the currentHospital column, and the readers
            // load it from that same column back into the constructor.
            values.put("currentHospital", attendee.getInstitution());
            values.put("mobile", attendee.getMobile());
            values.put("fullName", attendee.getFullName());

            db.insert("Attendee", null, values);
        }
    }

    public void update(Attendee attendee) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = getCommonContentValues(attendee, false);
        values.put("firstName", attendee.getFirstName());
        values.put("lastName", attendee.getLastName());
        values.put("email", attendee.getEmail());
        values.put("country", attendee.getCountry());
        values.put("city", attendee.getCity());
        values.put("currentHospital", attendee.getInstitution());
        values.put("mobile", attendee.getMobile());
        values.put("fullName", attendee.getFullName());

        db.update("Attendee", values, "id=?", new String[]{attendee.getId()});
    }

    public Attendee getAttendee(String attendeeId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("Attendee", new String[]{"*"}, "id=?", new String[]{attendeeId}, null, null, null);
        cursor.moveToFirst();

        Attendee attendee = null;
        if (!cursor.isAfterLast()) {
            attendee = new Attendee(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("firstName")),
                    cursor.getString(cursor.getColumnIndex("lastName")),
                    cursor.getString(cursor.getColumnIndex("email")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("currentHospital")),
                    cursor.getString(cursor.getColumnIndex("mobile")),
                    cursor.getString(cursor.getColumnIndex("fullName"))
            );
        }
        cursor.close();

        return attendee;
    }


    public ArrayList<Attendee> getAttendees() {
        ArrayList<Attendee> attendees = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Sorted by fullName as text, so the order depends on how the full name was composed when
        // stored.
        Cursor cursor = db.query("Attendee", new String[]{"*"}, null, null, null, null, "fullName ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Attendee attendee = new Attendee(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("firstName")),
                    cursor.getString(cursor.getColumnIndex("lastName")),
                    cursor.getString(cursor.getColumnIndex("email")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("currentHospital")),
                    cursor.getString(cursor.getColumnIndex("mobile")),
                    cursor.getString(cursor.getColumnIndex("fullName"))
            );

            attendees.add(attendee);
            cursor.moveToNext();
        }

        cursor.close();

        return attendees;
    }


    public void deleteAttendeesNotInList(ArrayList<String> ids) {
        SQLiteDatabase db = this.getWritableDatabase();

        StringBuilder whereClause = new StringBuilder();
        // Same pruning rule as the other tables: ids absent from the list are deleted, and an
        // empty list empties the table.
        whereClause.append("id NOT IN " + formatList(ids));

        db.delete("Attendee", whereClause.toString(), null);
    }


    // Evaluation //////////////////////////////////////////////////

    public String insert(Evaluation evaluation) {
        // An answer without an id, or with an id that has no row, gets a new AUTOINCREMENT key,
        // and the returned string is that key, or "-1" if the insert fails.
        if (evaluation.getId().isEmpty() || getEvaluation(evaluation.getId()) == null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = getCommonContentValues(evaluation, false);
            values.put("answerBool", evaluation.getAnswerBool());
            values.put("answerNumber", evaluation.getAnswerNumber());
            values.put("answerText", evaluation.getAnswerText());
            values.put("sort", evaluation.getSort());
            values.put("type", evaluation.getType());
            values.put("programId", evaluation.getProgramId());

            // The caller must take the returned id to update this answer later, since the object
            // passed in still carries its old id.
            return String.valueOf(db.insert("Evaluation", null, values));
        }
        else {
            return update(evaluation);
        }
    }
    public String update(Evaluation evaluation) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = getCommonContentValues(evaluation, false);
        values.put("answerBool", evaluation.getAnswerBool());
        values.put("answerNumber", evaluation.getAnswerNumber());
        values.put("answerText", evaluation.getAnswerText());
        values.put("sort", evaluation.getSort());
        values.put("type", evaluation.getType());
        values.put("programId", evaluation.getProgramId());

        // Returns the evaluation's own id even if the update matched no row.
        db.update("Evaluation", values, "id=?", new String[]{evaluation.getId()});

        return evaluation.getId();
    }


    public Evaluation getEvaluation(String evaluationId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("Evaluation", new String[]{"*"}, "id=?", new String[]{evaluationId}, null, null, null);
        cursor.moveToFirst();

        Evaluation evaluation = null;
        if (!cursor.isAfterLast()) {
            evaluation = new Evaluation(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getInt(cursor.getColumnIndex("answerBool")) == 1,
                    cursor.getInt(cursor.getColumnIndex("answerNumber")),
                    cursor.getString(cursor.getColumnIndex("answerText")),
                    cursor.getInt(cursor.getColumnIndex("sort")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("programId"))
            );
        }
        cursor.close();

        return evaluation;
    }


    public ArrayList<Evaluation> getEvaluationsByProgram(String programId) {
        ArrayList<Evaluation> evaluations = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Answers of one program come back in their sort order, the same order
        // getEvaluationTitlesByParent uses for titles.
        Cursor cursor = db.query("Evaluation", new String[]{"*"}, "programId=?", new String[]{programId}, null, null, "sort ASC");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Evaluation evaluation = new Evaluation(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getInt(cursor.getColumnIndex("answerBool")) == 1,
                    cursor.getInt(cursor.getColumnIndex("answerNumber")),
                    cursor.getString(cursor.getColumnIndex("answerText")),
                    cursor.getInt(cursor.getColumnIndex("sort")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("programId"))
            );

            evaluations.add(evaluation);
            cursor.moveToNext();
        }

        cursor.close();

        return evaluations;
    }


    // EvaluationTitle //////////////////////////////////////////////////

    public void insert(EvaluationTitle title) {
        // EvaluationTitle ids come from the caller, unlike Evaluation ids, so this follows the
        // lookup-then-update pattern of Program.
        if (getEvaluationTitle(title.getId()) != null) {
            update(title);
        }
        else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = getCommonContentValues(title, true);
            values.put("title", title.getTitle());
            values.put("sort", title.getSort());
            values.put("type", title.getType());
            values.put("parentId", title.getParentId());

            db.insert("EvaluationTitle", null, values);
        }
    }

    public void update(EvaluationTitle title) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = getCommonContentValues(title, false);
        values.put("title", title.getTitle());
        values.put("sort", title.getSort());
        values.put("type", title.getType());
        values.put("parentId", title.getParentId());

        db.update("EvaluationTitle", values, "id=?", new String[]{title.getId()});
    }


    public EvaluationTitle getEvaluationTitle(String titleId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("EvaluationTitle", new String[]{"*"}, "id=?", new String[]{titleId}, null, null, null);
        cursor.moveToFirst();

        EvaluationTitle title = null;
        if (!cursor.isAfterLast()) {
            title = new EvaluationTitle(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getInt(cursor.getColumnIndex("sort")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("parentId"))
            );
        }
        cursor.close();

        return title;
    }


    public ArrayList<EvaluationTitle> getEvaluationTitlesByParent(String parentId) {
        ArrayList<EvaluationTitle> titles = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Children of one title in sort order; a null parentId can never match with =, so
        // top-level titles are read through getEvaluationTitlesByType instead.
        Cursor cursor = db.query("EvaluationTitle", new String[]{"*"}, "parentId=?", new String[]{parentId}, null, null, "sort ASC");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            EvaluationTitle title = new EvaluationTitle(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getInt(cursor.getColumnIndex("sort")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("parentId"))
            );

            titles.add(title);
            cursor.moveToNext();
        }

        cursor.close();

        return titles;
    }

    public ArrayList<EvaluationTitle> getEvaluationTitlesByType(int type) {
        ArrayList<EvaluationTitle> titles = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Top-level titles are those whose parent is NULL or stored as 0; the type is passed as a
        // string argument and compared against the INTEGER column.
        Cursor cursor = db.query("EvaluationTitle", new String[]{"*"}, "type=? AND (parentId IS NULL OR parentId = 0)", new String[]{String.valueOf(type)}, null, null, "sort ASC");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            EvaluationTitle title = new EvaluationTitle(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getInt(cursor.getColumnIndex("sort")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("parentId"))
            );

            titles.add(title);
            cursor.moveToNext();
        }

        cursor.close();

        return titles;
    }


    /**
     * Builds the display tree of one day: every program the day query returns becomes a level 0
     * node with a formatted name and description, and loadChildren attaches its descendants
     * recursively.
     */
    public List<?> getTreeProgramsByDay(String dayId) {
        List<Program> categoryItems = new ArrayList<>();
        // get all toplevel items
        ArrayList<Program> programs = getProgramsByDay(dayId);
        for (Program program : programs) {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // Times are always shown in CET, whatever the device's time zone; a program from 09:00
            // to 10:30 CET named "Opening" becomes "09:00 - 10:30 Opening".
            sdf.setTimeZone(TimeZone.getTimeZone("CET"));

            String name = "";
            // Without both dates, the time part is skipped and the name starts with a space, so
            // "Opening" alone becomes " Opening".
            if ((program.getStartDate() != null) && (program.getEndDate() != null)) {
                name += sdf.format(program.getStartDate())+" - "+sdf.format(program.getEndDate());
            }
            if (program.getDisplayName() != null) {
                name += " " + program.getDisplayName();
            }
            String desc = "";
            if (program.getDescription() != null) {
                desc = program.getDescription();
            }
            if (program.getLocation() != null) {
                // Description and location are joined with a blank line only when both exist; with
                // no description the location stands alone.
                if (!desc.isEmpty()) {
                    desc += "\n\n";
                }
                desc += program.getLocation();
            }
            program.setName(name);
            program.setDesc(desc);
            program.setLevel(0);

            // The raw List cast is what lets the wildcard list from loadChildren be passed to
            // addChildren.
            program.addChildren((List) loadChildren(program));
            categoryItems.add(program);
        }
        if (categoryItems.isEmpty()) {
            // An empty day still returns one element, a Program built with an empty string, so
            // callers never get an empty list from this method.
            categoryItems.add(new Program(""));
        }
        return categoryItems;
    }

    /**
     * Depth-first recursion: each child gets its parent's level plus one, so a grandchild of a
     * level 0 program has level 2. Recursion stops at programs without children.
     */
    private List<?> loadChildren(Program item) {
        List<Program> children = new ArrayList<>();
        ArrayList<Program> programs = getProgramsByParent(item.getId());
        for (Program program : programs) {
            program.setLevel(item.getLevel()+1);
            program.addChildren((List) loadChildren(program));
            children.add(program);
        }
        return children;
    }

    /**
     * Groups the speaker's programs by the day text found through getDayText, keeping each group
     * in the sortOrder order of the query, then sorts the groups by that text.
     */
    public ArrayList<NamedArrayList<Program>> getTreeProgramsBySpeaker(String speakerId) {
        ArrayList<NamedArrayList<Program>> categoryItems = new ArrayList<>();
        ArrayList<Program> programs = getProgramsForSpeaker(speakerId);
        for (Program program : programs) {
            boolean added = false;
            // Group names are unique because a new group is only created when none matched, so at
            // most one list receives the program even though the loop does not break.
            for (NamedArrayList<Program> list : categoryItems) {
                if (list.getName().equals(getDayText(program))) {
                    list.add(program);
                    added = true;
                }
            }
            if (!added) {
                NamedArrayList<Program> categoryItem = new NamedArrayList<>(getDayText(program));
                categoryItem.add(program);
                categoryItems.add(categoryItem);
            }
        }
        // The comparison is plain string order, so "Day 10" sorts before "Day 2"; the day texts
        // must sort correctly as strings for the groups to appear in calendar order.
        Collections.sort(categoryItems, new Comparator<NamedArrayList<Program>>() {
            @Override
            public int compare(NamedArrayList<Program> lhs, NamedArrayList<Program> rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return categoryItems;
    }

    /**
     * Walks from the program up through its parents until parentId is null. Each level with a
     * dayId overwrites the text, so the topmost ancestor with a day wins; with no dayId anywhere
     * the result is empty.
     */
    private static String getDayText(Program program) {
        String dayText = "";
        while (program != null) {
            if (program.getDayId() != null) {
                // The static cache in BaseActivity is tried first; on a miss the day is read
                // through the application's shared helper instance and stored in the cache for
                // later calls.
                Day day = BaseActivity.retrieveDayFromCache(program.getDayId());
                if (day == null) {
                    day = EurodermApplication.getDatabaseHelper().getDay(program.getDayId());
                    BaseActivity.saveDayToCache(day);
                }
                dayText = day.getDay();
            }
            if (program.getParentId() != null) {
                // Parents are resolved the same way as days, cache first and then the database, so
                // each further ancestor costs at most one query.
                Program parent = BaseActivity.retrieveProgramFromCache(program.getParentId());
                if (parent == null) {
                    parent = EurodermApplication.getDatabaseHelper().getProgram(program.getParentId());
                    BaseActivity.saveProgramToCache(parent);
                }
                program = parent;
            }
            else {
                program = null;
            }
        }
        return dayText;
    }

    public SearchResultSet search(SearchRequest request) {
        // The same word drives both searches, so the result holds non-category programs matched on
        // displayName and speakers matched on fullName.
        return new SearchResultSet(getProgramsByName(request.getWord()), getSpeakersByName(request.getWord()));
    }

    /**
     * Builds a parenthesised SQL list of quoted literals; for example ["a", "b'c"] becomes "('a',
     * 'b''c')" and an empty list becomes "()".
     */
    private static String formatList(ArrayList<String> ids) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        boolean first = true;
        for (String id : ids) {
            // quotes are doubled so an id cannot end the SQL string literal
            String escaped = String.valueOf(id).replace("'", "''");
            // The first flag only decides whether a separating comma is written before the
            // literal, so no comma leads the list.
            if (first) {
                sb.append("'");
                sb.append(escaped);
                sb.append("'");
                first = false;
            }
            else {
                sb.append(", '");
                sb.append(escaped);
                sb.append("'");
            }
        }
        sb.append(")");
        return sb.toString();
    }


}
