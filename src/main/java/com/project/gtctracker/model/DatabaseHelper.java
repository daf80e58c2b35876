package com.project.gtctracker.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store: one SQLite database with a table per stored model. The models reach it
 * through their static methods; screens and timer threads share the one open helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "gtctracker.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_USER = "user_info";
    static final String TABLE_DEVICE = "device_information";
    static final String TABLE_NEWS = "news";
    static final String TABLE_ALARM = "alarm";
    static final String TABLE_TICKET = "ticket_list";
    static final String TABLE_NOTIFICATION = "notification";

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Returns the shared helper of the application the given context belongs to.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    /**
     * Creates every table of the store.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (pkId INTEGER PRIMARY KEY, firstName TEXT,"
                + " lastName TEXT, email TEXT, cellPhone TEXT)");
        // rowNo keeps the order the devices were inserted in; pkId is the server's device id.
        db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (rowNo INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkId INTEGER UNIQUE, userId INTEGER, deviceName TEXT, deviceModel TEXT,"
                + " deviceType TEXT, deviceImei TEXT, devicePhone TEXT, carPelak TEXT, carOwner TEXT,"
                + " carOwnerPhone TEXT, carOwnerCellPhone TEXT, color TEXT, expireDate TEXT,"
                + " deviceIp TEXT, devicePort TEXT, isConnected INTEGER, locationId INTEGER,"
                + " lat TEXT, lng TEXT, expire INTEGER, speed TEXT, dateUpdate TEXT, gps TEXT,"
                + " acc TEXT, timeOffline TEXT, inFreeSupport INTEGER, selected INTEGER,"
                + " lastAlarmId INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_NEWS + " (newsId INTEGER PRIMARY KEY, subject TEXT,"
                + " newsText TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ALARM + " (id INTEGER PRIMARY KEY, deviceId INTEGER,"
                + " alarmType INTEGER, latitude TEXT, longitude TEXT, speed TEXT, createdAt TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_TICKET + " (pkId INTEGER PRIMARY KEY, subject TEXT,"
                + " replyId INTEGER, message TEXT, created_at TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " (id INTEGER PRIMARY KEY, title TEXT,"
                + " body TEXT)");
    }

    /**
     * The store only caches server data, so an older layout is dropped and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{TABLE_USER, TABLE_DEVICE, TABLE_NEWS, TABLE_ALARM,
                TABLE_TICKET, TABLE_NOTIFICATION}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Deletes every row of one table.
     */
    static void clear(Context context, String table) {
        getInstance(context).getWritableDatabase().delete(table, null, null);
    }
}
