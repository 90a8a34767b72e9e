/*
 * Stores bookmarked videos in a local SQLite table and reads them back as MediaInfo objects. Each
 * public method opens the database through SQLiteOpenHelper, does one insert, delete or query, and
 * closes it again, so no connection is held between calls. Rows are matched on VideoID, not on the
 * autoincrement id. Removal deletes every row with that VideoID, and videoExistInTable reports
 * whether at least one exists. DramasByChannelAdapter chooses add or remove from the entry's
 * bookmark flag.
 */
package com.ralmevia.wowkids;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite helper for the BookMarkVideos table: one row per bookmarked video, in the order they were
 * added, with VideoID holding the MediaInfo id.
 */
public class BookMarkDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bookMarkVideoDB.db";

    public static final String TABLE_NAME = "BookMarkVideos";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_VideoID = "VideoID";

    public static final String COLUMN_VideoTitle = "VideoTitle";

    public static final String COLUMN_VideoThumbUrl = "VideoThumbUrl";

    public static final String COLUMN_ChannelID = "ChannelID";

    public static final String COLUMN_ChannelTitle = "ChannelTitle";

    public static final String COLUMN_ChannelDisable = "ChannelDisable";

    /**
     * The name argument is not used: every instance opens bookMarkVideoDB.db whatever name is
     * passed, while factory and version go through to SQLiteOpenHelper.
     */
    public BookMarkDBHandler(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising, so ordering by id gives insertion order. VideoID has no
        // UNIQUE constraint, so adding the same video twice stores two rows.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_VideoID + " TEXT," +
                COLUMN_VideoTitle + " TEXT," +
                COLUMN_VideoThumbUrl + " TEXT," +
                COLUMN_ChannelID + " TEXT," +
                COLUMN_ChannelTitle + " TEXT," +
                COLUMN_ChannelDisable + " TEXT" +
                ")");
    }

    public void addVideoBookMarkHandler(MediaInfo videoInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_VideoID, videoInfo.id);
        values.put(COLUMN_VideoTitle, videoInfo.title);
        values.put(COLUMN_VideoThumbUrl, videoInfo.thumbnailURL);
        values.put(COLUMN_ChannelID, videoInfo.channelID);
        values.put(COLUMN_ChannelTitle, videoInfo.channelTitle);
        // isChannelDisable is a String stored as TEXT; a null field in MediaInfo becomes SQL NULL
        // and reads back as null.
        values.put(COLUMN_ChannelDisable, videoInfo.isChannelDisable);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void removeVideoBookMarkHandler(String videoID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with this VideoID, so duplicates from repeated adds are removed
        // together.
        db.delete(TABLE_NAME, COLUMN_VideoID + "=?", new String[]{videoID});
        db.close();
    }

    public boolean videoExistInTable(String videoID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_VideoID + "=?", new String[]{videoID}, null, null, null);
        // moveToFirst is true only when the query returned at least one row, and it needs no
        // column values.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * Rows in the order they were added, each flagged bookmarked.
     */
    public ArrayList<MediaInfo> getAllBookMarkVideosFromDB() {
        ArrayList<MediaInfo> videoBookMarkList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorted by the autoincrement id, oldest first; videos added as A and then B come back as
        // [A, B].
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID);
        while (cursor.moveToNext()) {
            MediaInfo videoInfo = new MediaInfo();
            videoInfo.id = cursor.getString(cursor.getColumnIndex(COLUMN_VideoID));
            videoInfo.title = cursor.getString(cursor.getColumnIndex(COLUMN_VideoTitle));
            videoInfo.thumbnailURL = cursor.getString(cursor.getColumnIndex(COLUMN_VideoThumbUrl));
            videoInfo.channelID = cursor.getString(cursor.getColumnIndex(COLUMN_ChannelID));
            videoInfo.channelTitle = cursor.getString(cursor.getColumnIndex(COLUMN_ChannelTitle));
            videoInfo.isChannelDisable = cursor.getString(cursor.getColumnIndex(COLUMN_ChannelDisable));
            // Every row read back is flagged bookmarked and keeps isDrama false. A tap on one of
            // these in DramasByChannelAdapter therefore removes it from this table.
            videoInfo.isShowBookMarked = true;
            videoBookMarkList.add(videoInfo);
        }
        cursor.close();
        db.close();
        return videoBookMarkList;
    }

    /**
     * Empty, so raising the version passed to the constructor leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
