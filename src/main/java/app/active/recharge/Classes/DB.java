/*
 * Wraps one SQLite database file: each constructor calls initialize, which stores the database
 * directory in the static _DB_PATH and builds a DBHelper. When writable opening is asked for, it
 * also runs createorUpgradeDatabse, which keeps the writable handle in sqdb. Every query and write
 * goes through getSqliteDB, so sqdb must be opened first, either by the constructor or by open().
 * The static backUp and restore copy the file to and from a backup file in the same directory, and
 * a static flag tracks whether a backup was made. DBHelper creates the operator table and adds its
 * later columns when upgrading to version 3.
 */
package app.active.recharge.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class DB {

    /**
     * This name is used both as the database file name and as the asset name that copyDataBase and
     * copyDBFromAssets read from.
     */
    public static String _DB_NAME = "multi_db.sqlite";
    public static String _DB_BAK_NAME = "multi_backup.sqlite";
    /**
     * This is set by initialize with a trailing slash and is shared by all instances. The static
     * backUp and restore build their File paths from it, so an instance must be constructed before
     * they are called.
     */
    public static String _DB_PATH;


    /**
     * Set only by a successful backUp and cleared by restore. It lives only in memory, so after
     * the process restarts, restore does nothing even if a backup file is still on disk.
     */
    private static boolean hasBackUp;

    private Context _context;
    private SQLiteDatabase sqdb;
    private DBHelper helper;
    private DBListener dbListener;



    /**
     * The version given to DBHelper; onUpgrade handles only the exact pairs 1 to 3 and 2 to 3.
     */
    private static int _DB_VERSION = 3;
    /**
     * dbName names the file that DBHelper opens; openWritable chooses whether sqdb is opened now
     * or is left null until open() is called.
     */
    public DB(Context context, String dbName, boolean openWritable) {
        dbListener = null;
        initialize(context, dbName, openWritable);


    }

    public DB(Context context) {
        dbListener = null;
        initialize(context, _DB_NAME, true);


    }

    public DB(Context context, boolean openWritable) {
        dbListener = null;
        initialize(context, _DB_NAME, openWritable);


    }

    public static boolean backUp(Context context) {
        Log.d("Back Up Called", "");
        File src = new File(_DB_PATH, _DB_NAME);
        File des = new File(_DB_PATH, _DB_BAK_NAME);


        if (src.exists()) {
            try {
                // deleteDatabase removes any earlier backup along with its journal files;
                // createNewFile then makes an empty file that the byte copy fills.
                context.deleteDatabase(_DB_BAK_NAME);
                des.createNewFile();
                DB.copyDataBase(src, des);
                hasBackUp = true;
                return true;
            } catch (IOException e) {
                return false;
            }
        }


        return false;

    }


    /**
     * Works out the database path and probes it with a plain open, which is closed again at once.
     * The return value depends only on whether a path was obtained, not on whether the probe open
     * succeeded.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        String path = null;
        try {
            // From Android P on, the path comes from opening the database through the helper,
            // which creates the file through onCreate if it is missing. Before P, the path is
            // built by concatenation and is never null, so the method returns true there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SQLiteDatabase db2 = helper.getReadableDatabase();
                path = db2.getPath();
                db2.close();
            } else {
                path = _DB_PATH + _DB_NAME;
            }
            checkDB = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        } catch (SQLiteException e) {

            Log.d("koko---", "Database not exist yet");
        }

        if (checkDB != null) {

            Log.d("koko---", "---close");

            checkDB.close();
        }

        return path == null ? false : true;

    }


    /**
     * Copies the asset named _DB_NAME into dest in 10 KB chunks, stopping when read returns a
     * non-positive count.
     */
    public static void copyDBFromAssets(Context context, File dest)
            throws IOException {
        InputStream input = context.getAssets().open(_DB_NAME);
        OutputStream output = new FileOutputStream(dest);
        byte[] buffer = new byte[10240];
        int length;
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }

        output.flush();
        output.close();
        input.close();
    }

    /**
     * Copies the database from the assets folder to _DB_PATH.
     */
    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = _context.getAssets().open(_DB_NAME);

        // The output path relies on the trailing slash that initialize adds to _DB_PATH.
        String outFileName = _DB_PATH + _DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[10240];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * A file-to-file byte copy, used by backUp to write the backup and by restore to write the
     * main database.
     */
    private static void copyDataBase(File src, File des) throws IOException {
        InputStream input = new FileInputStream(src);
        OutputStream output = new FileOutputStream(des);
        byte[] buffer = new byte[10240];
        int length;
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }

        output.flush();
        output.close();
        input.close();
    }

    /**
     * Puts every map entry into ContentValues as a string value, so SQLite column affinity decides
     * how each value is finally stored.
     */
    private ContentValues createContentValues(HashMap<String, String> values) {
        ContentValues initialValues = new ContentValues();
        Set<String> keys = values.keySet();
        String[] array = keys.toArray(new String[0]);
        for (String key : array) {
            initialValues.put(key, values.get(key));
        }
        return initialValues;
    }

    private void initialize(Context context, String dbName, boolean openWritable) {
        _context = context;
        // Every new instance overwrites this static path, and the copy and backup helpers read it.
        _DB_PATH = context.getDatabasePath(dbName).getParent()+ "/";
        helper = new DBHelper(_context, dbName, null, _DB_VERSION);

        // Without this step sqdb stays null, and every query or write fails until open() is
        // called.
        if (openWritable){
            createorUpgradeDatabse();
        }//end if
    }//end initialize(.)


    /**
     * Updates when where is non-null and isRecordExist returns non-zero; otherwise it inserts.
     * isRecordExist returns the first column of the first matching row. For example, on the
     * operator table with where "operatorId=?" and args {"0"}, a matching row yields 0 and a new
     * row is inserted instead of updating it.
     */
    public void autoInsertUpdate(String table, HashMap<String, String> values, String where, String[] args) {
        Log.e("autoInsertUpdate"," where "  + where);
        Log.e("autoInsertUpdate"," values "  + values);

        String tag;
        if (where != null && isRecordExist(table, where, args) != 0) {
            if(table.equalsIgnoreCase("sg_users")){
                Log.e("updated"," Updated to database.................................");
            }
            update(table, values, where, args);
            Log.e("update"," where "  + where);
            tag = "update";

        } else {
            if(table.equalsIgnoreCase("sg_users")){
                Log.e("updated"," added to database.................................");
            }
            insert(table, values);
            Log.e("insert"," where "  + where);
            tag = "insert";
        }
        Log.e(tag," where "  + values);
    }//end autoInsertUpdate(,,)


    /**
     * Drops the references without closing sqdb, so close() must be called first if the handle
     * should be released. Afterwards open() also fails, because helper is null.
     */
    public void clear() {
        _context = null;
        sqdb = null;
        helper = null;
        dbListener = null;
    }//end clear(.)

    /**
     * The where text is pasted into the SQL as is, with no bound arguments; a null where deletes
     * every row, as truncate does.
     */
    public void clear(String tableName, String where) {
        SQLiteDatabase db = getSqliteDB();
        String query = "delete from " + tableName;
        query += (where == null) ? "" : " where " + where;
        db.execSQL(query);
    }//end clear(.,.)

    public void close() {
        if (sqdb != null && sqdb.isOpen()) sqdb.close();
    }//end close()

    /**
     * If checkDataBase reports a path, this simply opens the database for writing through the
     * helper, which runs onCreate or onUpgrade as needed. Otherwise it first opens for writing,
     * catching SQLException, and then copies the asset file over the database path.
     */
    public void createorUpgradeDatabse() {

        boolean dbExit = checkDataBase();
        Log.d("ash_db", "Database Existence === " + dbExit);

        if (dbExit) {
            sqdb = helper.getWritableDatabase();

        } else {
            try {
                sqdb = helper.getWritableDatabase();
            } catch (SQLException e) {
                Log.d("ash_exp", e.getMessage() + " at open(database not open for writing)");
            }


            try {
                copyDataBase();
                Log.d("ash_db", "Database Copied");
            } catch (IOException e) {
                Log.d("ash_exp", e.getMessage() + " at open (Database not Copied)");
            }
        }//end if-else
    }

    /**
     * Returns the number of rows deleted.
     */
    public int delete(String table, String where, String[] args) {
        return getSqliteDB().delete(table, where, args);
    }//end delete(,,)

    /**
     * NB: this gets cursor from original table...
     */
    public Cursor findCursor(String table, String where, String[] args,
                             String orderSql) {

        // The where text gets " where " in front of it, but orderSql is appended as given, so it
        // must include its own keyword. For example, "operator", "serviceName=?", "order by
        // operatorName" gives "select * from operator where serviceName=? order by operatorName".
        // The caller owns the returned cursor.
        String query = "select * from " + table;
        query += (where == null) ? "" : " where " + where;
        query += (orderSql == null) ? "" : " " + orderSql;
        Log.d("Find Cursor Query == ", "" + query);
        return findCursor(query, args);

    }//end findCursor(,,,)


    /**
     * Runs the SQL with positional args bound to its ? marks, on the handle held in sqdb.
     */
    public Cursor findCursor(String sql, String[] args) {
        Log.d("SQL STRING IS", "" + sql);
        SQLiteDatabase db = getSqliteDB();
        return db.rawQuery(sql, args);
    }//end findCursor(,)





    /**
     * Unlike findCursor, the where text is appended with no keyword, so the caller writes the
     * whole clause, for example "where serviceName=?" or "limit 5".
     */
    public Cursor findCursorNoWhere(String table, String where, String[] args,
                                    String orderSql) {

        String query = "select * from " + table;
        query += (where == null) ? "" : " " + where;
        query += (orderSql == null) ? "" : " " + orderSql;
        Log.d("Find Cursor Query == ", "" + query);
        return findCursor(query, args);

    }

    public int getCount(String table, String where) {

        // COUNT(*) always returns exactly one row, so the 0 fallback below is reached only if the
        // cursor is empty.
        String sql = "SELECT COUNT(*) FROM " + table;
        sql += (where == null) ? "" : " WHERE " + where;
        Cursor c = findCursor(sql, null);

        if (c.moveToNext()) {
            return c.getInt(0);
        }//end iif
        return 0;
    }//end getCount(.)

    public int getMaxValue(String table, String fieldName, String where) {
        // fieldName and where are pasted into the SQL text; the single aggregate row is read with
        // getInt.
        String sql = "SELECT MAX(" + fieldName + ") FROM "
                + table;
        sql += (where == null) ? "" : " WHERE " + where;

        Cursor c = findCursor(sql, null);

        if (c.moveToNext()) {
            return c.getInt(0);
        }//end iif
        return 0;
    }//end getMaxValue(,,)


    public int getMinValue(String table, String fieldName, String where) {
        // Built the same way as getMaxValue, but with MIN instead of MAX.
        String sql = "SELECT MIN(" + fieldName + ") FROM "
                + table;
        sql += (where == null) ? "" : " WHERE " + where;

        Cursor c = findCursor(sql, null);

        if (c.moveToNext()) {
            return c.getInt(0);
        }//end iif
        return 0;
    }//end getMinValue(,,)

    /**
     * Returns null until the constructor or open() has opened the database.
     */
    public SQLiteDatabase getSqliteDB() {
        return this.sqdb;
    }//end getSqliteDB()

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long insert(String table, HashMap<String, String> values) {
        ContentValues cv = createContentValues(values);
        Log.d("Inserting data ", cv.toString());
        return getSqliteDB().insert(table, null, cv);

    }//end insert(,)

    /**
     * Selects every column and returns the integer value of the first column of the first matching
     * row, or 0 when nothing matches, so the result is not a row count.
     */
    public int isRecordExist(String tableName, String where, String[] args) {
        Cursor c;
        int count = 0;

        Log.e("isRecordExist","tableName "  + tableName + " where " + where);

        c = getSqliteDB().query(tableName, null, where, args, null, null, null);
        if (c.getCount() > 0) {
            c.moveToNext();
            count = c.getInt(0);
        }

        c.close();

        Log.e("isRecordExist","status "  + count);
        return count;
    }//end isRecordExist(,,)

    /**
     * Returns the first column of the first result row; with a query such as "select count(*) from
     * operator where ..." this is the count.
     */
    public int isRecordExist(String sql, String[] args) {
        Cursor c;
        int count = 0;
        c = getSqliteDB().rawQuery(sql, args);
        if (c.getCount() > 0) {
            c.moveToNext();
            count = c.getInt(0);
        }

        c.close();
        return count;
    }//end isRecordExist(,,)

    /**
     * Replaces sqdb with a fresh writable handle; this is needed when the instance was built with
     * openWritable false.
     */
    public void open() {
        sqdb = helper.getWritableDatabase();
    }

    /**
     * Synchronized on the DB class. It acts only when the backup file exists and hasBackUp is set,
     * and clearing the flag means a second call without a new backUp returns false.
     */
    public static synchronized boolean restore(Context context) {
        File src = new File(_DB_PATH, _DB_BAK_NAME);
        File des = new File(_DB_PATH, _DB_NAME);
        boolean isSuccess = false;

        if (src.exists() && hasBackUp) {//has file and backup
            // Deletes the main database and its journal files before the empty file is created and
            // filled from the backup.
            context.deleteDatabase(_DB_NAME);
//try to copy
            try {
                des.createNewFile();
                DB.copyDataBase(src, des);
            } catch (IOException e) {
                e.printStackTrace();
            }
            isSuccess = true;
            hasBackUp = false;
            Log.d("FIle name ", "src " + src.getName() + "  BC" + des.getName());
            Log.d("CheckDB", "main" + src.exists() + "    BC" + des.exists());
        }
Log.d("Restore Completed", "***********");
        return isSuccess;


    }

    public void setDBListener(DBListener dbListener) {
        this.dbListener = dbListener;
    }//end setDBListener(.)

    /**
     * Removes every row with a plain delete, because SQLite has no TRUNCATE statement.
     */
    public void truncate(String tableName) {
        SQLiteDatabase db = getSqliteDB();
        Log.v("truncate",tableName);
        String query = "delete from " + tableName;
        db.execSQL(query);
    }//end truncate(.)

    /**
     * Returns the number of rows changed; values are converted by createContentValues.
     */
    public int update(String table, HashMap<String, String> values,
                      String where, String[] args) {
        ContentValues cv = createContentValues(values);
        Log.v("UPDATING", cv.toString());
        return getSqliteDB().update(table, cv, where, args);
    }//end update()


    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }


        private void insertAnyInitialRecords(SQLiteDatabase db) {
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            try {


                // Column names are read from Table.Name when the table is created, so changing one
                // of them affects only databases created after the change.
                db.execSQL("CREATE TABLE operator(" + Table.Name.operatorId + " INTEGER, " + Table.Name.operatorName + " VARCHAR, " + Table.Name.serviceName + " VARCHAR, " + Table.Name.imgUrl + " VARCHAR, " + Table.Name.operatorCode + " VARCHAR, " + Table.Name.instantPayCode + " VARCHAR"+");");




            } catch (Exception e) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only the exact version pairs below are handled; any other pair, such as 3 to 4, runs
            // no statements.
            if (oldVersion == 2 && newVersion == 3) {
                Log.d("koko--", "up1");

                db.execSQL("ALTER TABLE operator ADD Column instantPayCode VARCHAR");
            }//end operation::UPGRADE

            // A version 1 table is missing both operatorCode and instantPayCode, so this path adds
            // both columns, while the 2 to 3 path adds only instantPayCode.
            if (oldVersion == 1 && newVersion == 3) {
                Log.d("koko--", "up2");

                db.execSQL("ALTER TABLE operator ADD Column operatorCode VARCHAR");
                db.execSQL("ALTER TABLE operator ADD Column instantPayCode VARCHAR");
            }//end operation::UPGRADE
        }
    }//end DBHelper

    /**
     * A callback that receives a size and a cursor; it is stored by setDBListener.
     */
    public interface DBListener {
        public void onDataFetchedSucessfully(int mCurrentSize, Cursor incomingCursor);
    }//end DBListener

    public static class Table {
        /**
         * Questo contiene tutte le tabelle e relative colonne. le descrizioni
         * della struttura vanno qui: laTabellaDescritta, lista colonne
         */
        public static class Name {


            public static final String operator = "operator";
            /**
             * Unlike operator, these column names are not final, so reassigning one changes the
             * CREATE statement that onCreate builds.
             */
            public static String operatorId = "operatorId";
            public static String operatorName = "operatorName";
            public static String serviceName = "serviceName";
            public static String imgUrl = "imgUrl";
            public static String operatorCode = "operatorCode";
            public static String instantPayCode = "instantPayCode";

        }//end Name
    }//end Table
}//end DB
