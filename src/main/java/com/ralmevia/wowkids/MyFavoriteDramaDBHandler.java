/*
 * Stores favorite dramas in one SQLite table, one row per saved MediaInfo, with an autoincrement
 * id and the video and channel fields as text. Rows are written by addFavoriteDramaHandler and
 * removed by video ID. They are read back either as MediaInfo objects flagged as bookmarked
 * dramas, or as a plain "id videoID" text dump. Each method opens the database through the helper,
 * and most close it before returning, so the methods can be called in any order on the same
 * instance.
 */
package com.ralmevia.wowkids;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MyFavoriteDramaDBHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "favoriteDramaDB.db";

    public static final String TABLE_NAME = "FavoriteDrama";

	public static final String COLUMN_ID = "id";

	public static final String COLUMN_VideoID = "VideoID";

	public static final String COLUMN_VideoTitle = "VideoTitle";

	public static final String COLUMN_VideoDescriptions = "VideoDescriptions";

	public static final String COLUMN_VideoThumbUrl = "VideoThumbUrl";
	
	public static final String COLUMN_ChannelID = "ChannelID";
	
	public static final String COLUMN_ChannelTitle = "ChannelTitle";
	
	public static final String COLUMN_ChannelDisable = "ChannelDisable";

    /**
     * The name argument is not used, so the file is always DATABASE_NAME; version is passed
     * through to the helper.
     */
    public MyFavoriteDramaDBHandler(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {

        super(context, DATABASE_NAME, factory, version);
    }

    //We need to override onCreate and onUpgrade
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Only the autoincrement id is typed INTEGER and the rest, ChannelDisable included, are
        // TEXT. Nothing is declared unique, so the same VideoID can be stored more than once.
        String query = "CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID              + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_VideoID         + " TEXT,"  +
                COLUMN_VideoTitle      + " TEXT,"  +
                COLUMN_VideoDescriptions  + " TEXT,"  +
                COLUMN_VideoThumbUrl   + " TEXT,"  +
                COLUMN_ChannelID       + " TEXT,"  +
                COLUMN_ChannelTitle    + " TEXT,"  +
                COLUMN_ChannelDisable    + " TEXT"  +
                ")";

        db.execSQL(query);
    }

    public String loadHandler() {

        String result = "";

        // Builds one line per row from columns 0 and 1, which by the CREATE TABLE order are id and
        // VideoID, e.g. "3 abc" plus the line separator; an empty table yields "".
        String query = "Select*FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            int result_0 = cursor.getInt(0);

            String result_1 = cursor.getString(1);

            result += String.valueOf(result_0) + " " + result_1 +
                    System.getProperty("line.separator");
        }

        cursor.close();

        db.close();

        return result;


    }


    /**
     * Inserts a new row on each call without checking for an existing VideoID; dramaExistInTable
     * answers that question.
     */
    public void addFavoriteDramaHandler( MediaInfo channelInfo){

        ContentValues values = new ContentValues();

        values.put(COLUMN_VideoID, channelInfo.id);
        values.put(COLUMN_VideoTitle, channelInfo.title);
        values.put(COLUMN_VideoDescriptions, channelInfo.descriptions);
        values.put(COLUMN_VideoThumbUrl, channelInfo.thumbnailURL);
        values.put(COLUMN_ChannelID, channelInfo.channelID);
        values.put(COLUMN_ChannelTitle, channelInfo.channelTitle);
        values.put(COLUMN_ChannelDisable, channelInfo.isChannelDisable);
        

        SQLiteDatabase db = this.getWritableDatabase();

        db.insert(TABLE_NAME, null, values);

        db.close();
    }

    public void removeFavoriteDramaHandler(String videoID){

        SQLiteDatabase db = this.getReadableDatabase();

        // Deletes every row with this VideoID, so duplicates are removed together.
        db.delete(TABLE_NAME, COLUMN_VideoID + "=?", new String[]{videoID});

        db.close();

    }


    /**
     * Returns true when at least one row matches; the cursor is closed, the database left open.
     */
    public boolean dramaExistInTable(String videoID){

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE  " + COLUMN_VideoID +  "=? ";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{videoID});
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;

        }
        cursor.close();
        return false;

    }

    /**
     * Maps each row to a MediaInfo by column name and marks it as bookmarked and as a drama. Any
     * exception thrown while reading yields a new empty list, dropping rows already read.
     */
    public ArrayList<MediaInfo> getAllFavoriteDramasFromDB(){
        try {

            // 1. build the query
            ArrayList<MediaInfo> videoBookMarkList = new ArrayList();
            String query = "SELECT  * FROM " + TABLE_NAME;

            // 2. get reference to writable DB
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery(query, null);

            // moveToFirst is false on an empty table, so the loop is skipped and the empty list is
            // returned.
            if (cursor.moveToFirst()) {

                do {
                    MediaInfo tempChannelInfo = new MediaInfo();

                    tempChannelInfo.id = cursor.getString(cursor.getColumnIndex(COLUMN_VideoID));
                    tempChannelInfo.title = cursor.getString(cursor.getColumnIndex(COLUMN_VideoTitle));
                    tempChannelInfo.descriptions = cursor.getString(cursor.getColumnIndex(COLUMN_VideoDescriptions));
                    tempChannelInfo.thumbnailURL = cursor.getString(cursor.getColumnIndex(COLUMN_VideoThumbUrl));
                    tempChannelInfo.channelID = cursor.getString(cursor.getColumnIndex(COLUMN_ChannelID));
                    tempChannelInfo.channelTitle = cursor.getString(cursor.getColumnIndex(COLUMN_ChannelTitle));
                    tempChannelInfo.isChannelDisable = cursor.getString(cursor.getColumnIndex(COLUMN_ChannelDisable));

                    tempChannelInfo.isShowBookMarked = true;
                    tempChannelInfo.isDrama = true;

                    videoBookMarkList.add(tempChannelInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return videoBookMarkList;
        }catch (Exception ex){

            return new ArrayList<>();
        }
    }

        /**
         * Does nothing, so a higher version passed to the constructor leaves the existing table as
         * it is.
         */
        @Override
        public void onUpgrade ( SQLiteDatabase db,int oldVersion, int newVersion){

        }
}
