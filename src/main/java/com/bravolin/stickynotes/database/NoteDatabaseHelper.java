/*
 * Stores sticky notes as rows of one SQLite table, "Notes", in the database "StickyNotes" at
 * version 1, and converts between Note objects and those rows. Each write opens the writable
 * database, runs one insert, delete or update, and then closes the handle. Reads build Note
 * objects from a cursor. The reminder and both dates are stored as TEXT and read back with
 * Long.parseLong, so they must hold plain decimal digits. The alarm id column is also TEXT but is
 * read with getInt. getNextId lets a caller choose an id before insertNote, which writes that id
 * explicitly.
 */
package com.bravolin.stickynotes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.Utils;

import java.util.ArrayList;

public class NoteDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Column names used by the schema in onCreate, as ContentValues keys and in cursor lookups, so
     * a rename here reaches all three.
     */
    public static final String TABLE_NAME ="Notes";
    public static final String COL_ID ="id";
    public static final String COL_TEXT ="noteText";
    public static final String COL_Bg_NOTE ="bgNote";
    public static final String COL_FONT_SIZE ="fontSize";
    public static final String COL_FONT_STYLE ="fontStyle";
    public static final String COL_REMINDER ="reminder";
    public static final String COL_DATE_CREATED ="dateCreated";
    public static final String COL_DATE_UPDATED ="dateUpdated";
    public static final String COL_FONT_COLOR ="fontColor";
    public static final String COL_ALARM_ID ="alarmID";


    /**
     * Bumping the version number from 1 triggers onUpgrade on existing installs.
     */
    public NoteDatabaseHelper(@Nullable Context context) {
        super(context, "StickyNotes", null, 1);
    }



    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
     // Every column except id is NOT NULL, so a null from any Note getter makes an insert fail.
     sqLiteDatabase.execSQL("CREATE TABLE "+TABLE_NAME+"("+COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
             COL_TEXT+" TEXT NOT NULL,"+COL_Bg_NOTE+" INTEGER NOT NULL,"+COL_FONT_COLOR+" INTEGER NOT NULL,"+COL_FONT_SIZE+" INTEGER NOT NULL, "+COL_FONT_STYLE+" INTEGER NOT NULL, "+COL_REMINDER+" TEXT NOT NULL, "+COL_DATE_CREATED+" TEXT NOT NULL, "+COL_DATE_UPDATED+" TEXT NOT NULL, " +
             COL_ALARM_ID+" TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insertNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The id is supplied rather than left to AUTOINCREMENT, so inserting an id that already
        // exists violates the primary key and insert reports -1 instead of throwing.
        contentValues.put(COL_ID,note.getId());
        contentValues.put(COL_TEXT,note.getContent());
        contentValues.put(COL_Bg_NOTE,note.getPostNoteType());
        contentValues.put(COL_FONT_COLOR,note.getFontColor());
        contentValues.put(COL_FONT_SIZE,note.getFontSize());
        contentValues.put(COL_FONT_STYLE,note.getFontStyle());
        contentValues.put(COL_DATE_CREATED,note.getDateCreated());
        contentValues.put(COL_DATE_UPDATED,note.getDateModification());
        contentValues.put(COL_REMINDER,note.getReminder());
        contentValues.put(COL_ALARM_ID,note.getAlarmID());
        // status is the new row id, or -1 on failure; it is only logged and the caller gets no
        // result.
        long status = db.insert(TABLE_NAME,null,contentValues);
        db.close();
        Utils.logEvent("TAG","data INserted"+status);
    }

    public long deleteNote(int id){
        long status;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The id is compared as quoted text, and SQLite's INTEGER affinity turns '5' into 5,
            // so it matches row 5. The result is the number of rows deleted, 0 when none match.
            status = db.delete(TABLE_NAME, COL_ID + "='" + id + "'", null);
            db.close();
            Utils.logEvent("TAG","data DELETED"+status);
            return status;
        }catch (SQLiteException e){
            return 0;
        }
    }


    /**
     * The caller chooses which columns to change; the return value is the count of rows updated, 0
     * for an unknown id or an SQLiteException.
     */
    public long updateValues(ContentValues contentValues, int id){
        long status;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            status = db.update(TABLE_NAME, contentValues, COL_ID + "='" + id + "'", null);
            db.close();
            Utils.logEvent("TAG","Update Record"+status);
            return status;
        }catch (SQLiteException e){
            return 0;
        }
    }

    /**
     * Rewrites every column except id, including dateCreated, so the stored creation date becomes
     * whatever the Note carries.
     */
    public long updateNote(Note note){
        long status;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_TEXT,note.getContent());
            contentValues.put(COL_Bg_NOTE,note.getPostNoteType());
            contentValues.put(COL_FONT_COLOR,note.getFontColor());
            contentValues.put(COL_FONT_SIZE,note.getFontSize());
            contentValues.put(COL_FONT_STYLE,note.getFontStyle());
            contentValues.put(COL_DATE_CREATED,note.getDateCreated());
            contentValues.put(COL_DATE_UPDATED,note.getDateModification());
            contentValues.put(COL_REMINDER,note.getReminder());
            contentValues.put(COL_ALARM_ID,note.getAlarmID());
            status = db.update(TABLE_NAME, contentValues, COL_ID + "='" + note.getId() + "'", null);
            db.close();
            Utils.logEvent("TAG","Update Record"+status);
            return status;
        }catch (SQLiteException e){
            return 0;
        }
    }

    /**
     * tableName and columnId are pasted into the SQL as they are, so they must be real
     * identifiers. The result is true when at least one row matches.
     */
    public Boolean exists(String tableName, String columnId, int itemId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + tableName + " WHERE " + columnId + "='" + itemId + "'", null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        }else {
            return false;
        }
    }

    public ArrayList<Note> getAllNotes(){

        ArrayList<Note> notes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // With no ORDER BY, rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query(TABLE_NAME,new String[]{"*"},null,null,null,null,null);
        if (cursor!=null && cursor.getCount()>0){
            while(cursor.moveToNext()){
                int id =cursor.getInt(cursor.getColumnIndex(COL_ID));
                String text =cursor.getString(cursor.getColumnIndex(COL_TEXT));
                int bgNote =cursor.getInt(cursor.getColumnIndex(COL_Bg_NOTE));
                int fontColor =cursor.getInt(cursor.getColumnIndex(COL_FONT_COLOR));
                int fontStyle =cursor.getInt(cursor.getColumnIndex(COL_FONT_STYLE));
                int fontSize =cursor.getInt(cursor.getColumnIndex(COL_FONT_SIZE));
                int alarmID =cursor.getInt(cursor.getColumnIndex(COL_ALARM_ID));
                // A reminder or date that is not numeric text throws NumberFormatException and
                // aborts the whole load.
                long reminder =Long.parseLong(cursor.getString(cursor.getColumnIndex(COL_REMINDER)));
                long dateCreated =Long.parseLong(cursor.getString(cursor.getColumnIndex(COL_DATE_CREATED)));
                long dateUpdated =Long.parseLong(cursor.getString(cursor.getColumnIndex(COL_DATE_UPDATED)));

                // The constructor takes fontStyle before fontSize, the reverse of the column order
                // in the table, so argument order must follow Note, not the schema.
                Note note = new Note(id,text,bgNote,fontColor,fontStyle,fontSize,alarmID,reminder,dateCreated,dateUpdated);
                notes.add(note);
            }
        }else {
            db.close();
        }
        if (cursor != null) cursor.close();
        return notes;
    }

    public int getNextId() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The next id comes from the current MAX(id), not from the AUTOINCREMENT sequence. With
        // ids 3 and 7 it returns 8. If note 7 is deleted first, 7 is handed out again.
        Cursor cursor = db.rawQuery("SELECT MAX(id) AS id FROM Notes", null);
        cursor.moveToFirst();
        if (cursor.getCount()>0) {
            // On an empty table MAX is NULL, which Android's cursor reads as 0 with getInt, so the
            // result is 1.
            int nextId = cursor.getInt(cursor.getColumnIndex("id"))+1;
            cursor.close();
            return nextId;
        }else {
            cursor.close();
            return 1;
        }
    }

}
