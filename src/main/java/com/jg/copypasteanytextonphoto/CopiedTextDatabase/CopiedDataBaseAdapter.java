/*
 * Stores text pairs in the SQLite table "speech" of database "MY_DATABASE", each row holding two
 * strings, two tag strings and a fav string. Callers must first call openToRead or openToWrite,
 * which set the shared sqLiteDatabase field used by insert, the update methods, delete_ID and
 * Speechlist. close closes the helper opened last. The inner helper creates the table the first
 * time the database is opened, and Speechlist hands back a cursor over the stored rows.
 */
package com.jg.copypasteanytextonphoto.CopiedTextDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CopiedDataBaseAdapter {
    public static final String ID = "_id";
    public static final String strLang1 = "strlang1";
    public static final String strLang2 = "strlang2";
    public static final String Lang1 = "taglang1";
    public static final String Lang2 = "taglang2";
    public static final String Fav = "fav";
    public static final String MYDATABASE_TABLE = "speech";
    public static final String MYDATABASE_NAME = "MY_DATABASE";
    private SQLiteHelper sqLiteHelper;
    private SQLiteDatabase sqLiteDatabase;
    private Context context;
    /**
     * The UNIQUE pair on strlang1 and strlang2 is what makes insert's CONFLICT_REPLACE matter:
     * inserting a pair that already exists deletes the old row and adds a new one, which under
     * AUTOINCREMENT gets a larger _id than any used before.
     */
    private static final String SCRIPT_CREATE_DATABASE = "create table " + MYDATABASE_TABLE + " (" + ID
            + " integer primary key autoincrement, "
            + strLang1 + " text not null , "
            + strLang2 + " text not null , "
            + Lang1 + " text not null, "
            + Lang2 + " text not null, "
            + Fav + " text not null," + "UNIQUE ( " + strLang1 + ", " + strLang2 + "));";

    /**
     * Only the context is kept; nothing touches the database until one of the open methods runs.
     */
    public CopiedDataBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds a new helper at version 2 on each call and opens the database through it; any method
     * that uses sqLiteDatabase before this or openToWrite has run finds the field still null.
     */
    public CopiedDataBaseAdapter openToRead() throws SQLException {
        sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null, 2);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }
    public CopiedDataBaseAdapter openToWrite() throws SQLException
    {
        sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null, 2);
        sqLiteDatabase=sqLiteHelper.getWritableDatabase();
        return this;
    }
    public void close()
    { sqLiteHelper.close();
    }
    /**
     * Returns the row id of the stored row, or -1 if SQLite reports an error; the log line prints
     * taglang2 but not fav.
     */
    public long insert(String strlang1,String strlang2,String taglang1,String taglang2,String fav)
    {
        Log.e("data", strlang1+"..."+strlang2+"....."+taglang1+"......"+""+"......"+taglang2);
        ContentValues contentValues=new ContentValues();
        contentValues.put(strLang1,strlang1);
        contentValues.put(strLang2,strlang2);
        contentValues.put(Lang1,taglang1);
        contentValues.put(Lang2,taglang2);
        contentValues.put(Fav,fav);
        // Example: rows ("a","b") with _id 1 and ("c","d") with _id 2; inserting ("a","b") again
        // removes _id 1 and adds the pair as _id 3, so Speechlist then lists it first.
        return sqLiteDatabase.insertWithOnConflict(MYDATABASE_TABLE,null,contentValues,SQLiteDatabase.CONFLICT_REPLACE);



    }
    public void  delete_ID(int id)
    {
        // The int id is appended straight into the WHERE clause; since _id is the primary key, at
        // most one row is removed, and an unknown id removes nothing.
        sqLiteDatabase.delete(MYDATABASE_TABLE,ID+"="+id,null);

    }

    /**
     * Changes only strlang1 of the row with that _id; if no row matches, update affects zero rows
     * and reports no error.
     */
    public void update_ID_title(int ID , String title)
    {
        ContentValues cv=new ContentValues();
        cv.put(CopiedDataBaseAdapter.strLang1,title);
        sqLiteDatabase.update(CopiedDataBaseAdapter.MYDATABASE_TABLE,cv,CopiedDataBaseAdapter.ID+"="+ID,null);
    }
    /**
     * Changes only strlang2; the colour variants below also write strlang2 together with one or
     * both tag columns.
     */
    public void update_ID(int ID , String title)
    {
        ContentValues cv=new ContentValues();
        cv.put(CopiedDataBaseAdapter.strLang2,title);

        sqLiteDatabase.update(CopiedDataBaseAdapter.MYDATABASE_TABLE,cv,CopiedDataBaseAdapter.ID+"="+ID,null);
    }
    public void update_ID_textcolor(int ID , String title,String tagLang1)
    {
        ContentValues cv=new ContentValues();
        cv.put(CopiedDataBaseAdapter.strLang2,title);
        cv.put(CopiedDataBaseAdapter.Lang1,tagLang1);

        sqLiteDatabase.update(CopiedDataBaseAdapter.MYDATABASE_TABLE,cv,CopiedDataBaseAdapter.ID+"="+ID,null);
    }
    public void update_ID_textbackgroundcolor(int ID , String title,String tagLang2)
    {
        ContentValues cv=new ContentValues();
        cv.put(CopiedDataBaseAdapter.strLang2,title);
        cv.put(CopiedDataBaseAdapter.Lang2,tagLang2);

        sqLiteDatabase.update(CopiedDataBaseAdapter.MYDATABASE_TABLE,cv,CopiedDataBaseAdapter.ID+"="+ID,null);
    }

    public void update_ID_bothcolor(int ID , String title,String tagLang1,String tagLang2)
    {
        ContentValues cv=new ContentValues();
        cv.put(CopiedDataBaseAdapter.strLang2,title);
        cv.put(CopiedDataBaseAdapter.Lang1,tagLang1);
        cv.put(CopiedDataBaseAdapter.Lang2,tagLang2);

        sqLiteDatabase.update(CopiedDataBaseAdapter.MYDATABASE_TABLE,cv,CopiedDataBaseAdapter.ID+"="+ID,null);
    }

    /**
     * onCreate runs only when the database file does not yet exist, so the schema string is
     * applied once per install.
     */
    public class SQLiteHelper extends SQLiteOpenHelper
    {

        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

            sqLiteDatabase.execSQL(SCRIPT_CREATE_DATABASE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }
    /**
     * Rows come newest _id first; the caller owns the cursor and must close it, and it must be
     * read before close is called.
     */
    public Cursor Speechlist()
    {
        Cursor c=sqLiteDatabase.rawQuery("select * from "+MYDATABASE_TABLE+" order by "+ID+" desc",null);
        return c;
    }
}
