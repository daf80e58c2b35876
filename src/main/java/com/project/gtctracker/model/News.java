package com.project.gtctracker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A news item from the server, kept in the local store once received.
 */
public class News {

    private int newsId;
    private String subject;
    private String newsText;

    /**
     * The news id; newer news have higher ids.
     */
    public int getNewsId() {
        return newsId;
    }

    /**
     * The title.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * The text.
     */
    public String getNewsText() {
        return newsText;
    }

    /**
     * Every stored news item, by id.
     */
    public static List<News> getAll(Context context) {
        List<News> list = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.query(DatabaseHelper.TABLE_NEWS, new String[]{"newsId", "subject", "newsText"},
                null, null, null, null, "newsId")) {
            while (cursor.moveToNext()) {
                News news = new News();
                news.newsId = cursor.getInt(0);
                news.subject = cursor.getString(1);
                news.newsText = cursor.getString(2);
                list.add(news);
            }
        }
        return list;
    }

    /**
     * Stores a news item; a stored item with the same id is replaced.
     */
    public static void insert(Context context, News news) {
        ContentValues values = new ContentValues();
        values.put("newsId", news.newsId);
        values.put("subject", news.subject);
        values.put("newsText", news.newsText);
        DatabaseHelper.getInstance(context).getWritableDatabase()
                .insertWithOnConflict(DatabaseHelper.TABLE_NEWS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
