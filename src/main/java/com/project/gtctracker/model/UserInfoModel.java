package com.project.gtctracker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user: parsed from the login reply ("userInfo") and kept in the local store.
 */
public class UserInfoModel implements Serializable {

    private int pkId;
    private String firstName;
    private String lastName;
    private String email;
    private String cellPhone;

    /**
     * Builds a user row; the email may be null.
     */
    public UserInfoModel(int pkId, String firstName, String lastName, String email, String cellPhone) {
        this.pkId = pkId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.cellPhone = cellPhone;
    }

    /**
     * The server's user id.
     */
    public int getPkId() {
        return pkId;
    }

    /**
     * The first name.
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * The last name.
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * The e-mail address, or null.
     */
    public String getEmail() {
        return email;
    }

    /**
     * The mobile number.
     */
    public String getCellPhone() {
        return cellPhone;
    }

    /**
     * Every stored user; an empty list when nobody is logged in.
     */
    public static List<UserInfoModel> getAll(Context context) {
        List<UserInfoModel> users = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.query(DatabaseHelper.TABLE_USER, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                users.add(new UserInfoModel(
                        cursor.getInt(cursor.getColumnIndexOrThrow("pkId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("firstName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("lastName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("email")),
                        cursor.getString(cursor.getColumnIndexOrThrow("cellPhone"))));
            }
        }
        return users;
    }

    /**
     * Stores the user; a stored user with the same pkId is replaced.
     */
    public static void insert(Context context, UserInfoModel user) {
        ContentValues values = new ContentValues();
        values.put("pkId", user.pkId);
        values.put("firstName", user.firstName);
        values.put("lastName", user.lastName);
        values.put("email", user.email);
        values.put("cellPhone", user.cellPhone);
        DatabaseHelper.getInstance(context).getWritableDatabase()
                .insertWithOnConflict(DatabaseHelper.TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes every stored user.
     */
    public static void clear(Context context) {
        DatabaseHelper.clear(context, DatabaseHelper.TABLE_USER);
    }
}
