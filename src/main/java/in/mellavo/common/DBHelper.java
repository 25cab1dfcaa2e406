/*
 * Keeps a single row of shared game data (two text values and a last-update timestamp) in a local
 * SQLite table, keyed by Constants.GAME_ID. insertContact writes that row, inserting when the
 * table is empty and updating otherwise, while updateContact only updates. getData reads rows by
 * id through a cursor, numberOfRows counts them and deleteContact removes them by id. Schema
 * version 1 is fixed in the constructor, and an upgrade drops the table.
 */
package in.mellavo.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.mellavo.Constants;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "PSShareData.db";
	public static final String CONTACTS_TABLE_NAME = "sharedData";
	public static final String CONTACTS_COLUMN_ID = "id";
	public static final String CONTACTS_COLUMN_ALL_GAMES_DATA = "allGamesData";
    public static final String CONTACTS_COLUMN_DAILY_QUEST_DATA = "dqData";
    public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";

	public DBHelper(Context context)
	{
		// Version 1 is passed here; raising it makes SQLiteOpenHelper call onUpgrade on existing
		// installs.
		super(context, DATABASE_NAME , null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column holds GAME_ID and the int8 column stores the long timestamp passed to the
		// write methods.
		db.execSQL("create table "+ CONTACTS_TABLE_NAME + " (id int, allGamesData text,dqData text,lastUpdate int8)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every stored row, and onCreate then rebuilds the table empty.
		db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
		onCreate(db);
	}

	public boolean insertContact (String allGamesData,String dqData,long lastUpdate)
	{
		Log.i("Crossword 2.0", "this is sql insert");
		SQLiteDatabase db = this.getWritableDatabase();
		// The table holds a single shared row, under this game's id
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", Constants.GAME_ID);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("dqData", dqData);

        contentValues.put("lastUpdate", lastUpdate);
		// An empty table gets an insert. Otherwise the existing row with this game's id is overwritten, so
		// repeated calls never add a second row.
		if (numberOfRows() == 0)
			db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		else
			db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(Constants.GAME_ID)});
		// True is returned in every case; the results of insert and update are not read.
		return true;
	}

	public Cursor getData(int id){

		SQLiteDatabase db = this.getReadableDatabase();
		// The cursor starts before its first row, so the caller must move it before reading
		// columns and must close it.
		return db.rawQuery( "select * from "+CONTACTS_TABLE_NAME+" where id="+Integer.toString(id), null );

	}

	public int numberOfRows(){
		SQLiteDatabase db = this.getReadableDatabase();
		// queryNumEntries returns a long, narrowed here to int.
		return (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
	}

	public boolean updateContact (String allGamesData,String dqData,long lastUpdate)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", Constants.GAME_ID);
		contentValues.put("allGamesData", allGamesData);
        contentValues.put("dqData", dqData);
        contentValues.put("lastUpdate", lastUpdate);
		// Only an update is issued, so with no row for GAME_ID nothing is written, unlike
		// insertContact.
		db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(Constants.GAME_ID)} );
		return true;
	}

	public Integer deleteContact (Integer id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns how many rows matched the id, 0 when none did.
		return db.delete(CONTACTS_TABLE_NAME,
				"id = ? ",
				new String[] { Integer.toString(id) });
	}

}
