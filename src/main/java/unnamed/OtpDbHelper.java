package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The OTP account database (table "accounts"): the server OTP saved after sign-in and the
 * accounts added by scanning, one row per account, "odr" their list order. Reached through {@link AppState#getOtpDb()}.
 */
public final class OtpDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "accounts";

    public final SQLiteDatabase db;

    public OtpDbHelper(Context context) {
        super(context, "otp.db", null, 1);
        this.db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, issuer TEXT,"
                + " name TEXT NOT NULL, secret TEXT NOT NULL, algorithm TEXT, counter INTEGER,"
                + " odr INTEGER, digits TEXT, period TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /** Every account, in list order. */
    public Cursor query() {
        return db.query(TABLE, null, null, null, null, null, "odr ASC");
    }

    /**
     * Stores an account; a secret is stored once, so saving one that is stored updates its row.
     * Returns the row id.
     */
    public long insert(String company, String user, String key, String algorithm, int counter, int order,
                       String digits, String period) {
        ContentValues values = new ContentValues();
        values.put("issuer", company);
        values.put("name", user);
        values.put("secret", key);
        values.put("algorithm", algorithm);
        values.put("counter", counter);
        values.put("odr", order);
        values.put("digits", digits);
        values.put("period", period);
        Cursor cursor = db.query(TABLE, new String[]{"_id"}, "secret = ?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
                return id;
            }
        } finally {
            cursor.close();
        }
        return db.insert(TABLE, null, values);
    }

    public boolean hasSecret(String key) {
        Cursor cursor = db.query(TABLE, new String[]{"_id"}, "secret = ?", new String[]{key}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** The smallest order in use, 0 when nothing is stored. */
    public int minOrder() {
        Cursor cursor = db.rawQuery("SELECT MIN(odr) FROM accounts", null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void delete(long id) {
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        db.delete(TABLE, null, null);
    }

    public static boolean isEmpty(Cursor cursor) {
        return cursor == null || cursor.getCount() == 0;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
