/*
 * Defines the schema of the app's single SQLite file and creates it the first time the file is
 * opened. Table and column names are public constants, so the handler classes build their inserts,
 * queries and deletes from the same names. The CREATE strings are assembled from those names plus
 * shared type fragments. Several column names are reused across tables, so renaming one changes
 * every table that uses it.
 */
package biz.syleria.seep.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database
	private static final String DATABASE_NAME = "seep.db";
	/**
	 * Stored with the file; the framework calls onUpgrade when this number is higher than the
	 * version already on disk, so it must rise whenever the schema strings change.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String COMMA_SEP = ",";
	private static final String NUM_TYPE = " INTEGER";
	private static final String TEXT_TYPE = " TEXT";

	// Invites table.
	public static final String TABLE_INVITE = "seep_invites";
	/**
	 * Uses the class name to reach column constants declared further down; as compile-time
	 * constants they are inlined, giving "CREATE TABLE seep_invites (token TEXT PRIMARY KEY ,name
	 * TEXT,email TEXT,pic TEXT)". Token is the key, so a second row with the same token is
	 * rejected.
	 */
	private static final String CREATE_TABLE_INVITE = "CREATE TABLE " + TABLE_INVITE + " ("

	+ DatabaseHelper.COLUMN_TOKEN + TEXT_TYPE + " PRIMARY KEY " + COMMA_SEP
	+ DatabaseHelper.COLUMN_NAME + TEXT_TYPE + COMMA_SEP
	+ DatabaseHelper.COLUMN_EMAIL + TEXT_TYPE + COMMA_SEP
	+ DatabaseHelper.COLUMN_PIC + TEXT_TYPE + ")";
	public static final String COLUMN_TOKEN = "token";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_PIC = "pic";

	// Friends table.
	public static final String TABLE_FRIEND = "seep_friends";
	private static final String CREATE_TABLE_FRIEND = "CREATE TABLE " + TABLE_FRIEND + " ("

	+ DatabaseHelper.COLUMN_ID + TEXT_TYPE + " PRIMARY KEY " + COMMA_SEP
	+ DatabaseHelper.COLUMN_NAME + TEXT_TYPE + COMMA_SEP
	+ DatabaseHelper.COLUMN_EMAIL + TEXT_TYPE + COMMA_SEP
	+ DatabaseHelper.COLUMN_PIC + TEXT_TYPE + ")";
	public static final String COLUMN_ID = "id";

	// Game tables.
	public static final String TABLE_GAME_TABLE = "seep_tables";
	/**
	 * Type, winner_team and win_by are integer columns, the other two are text, and id is the key.
	 */
	private static final String CREATE_TABLE_GAME_TABLE = "CREATE TABLE " + TABLE_GAME_TABLE + " ("

	+ DatabaseHelper.COLUMN_ID + TEXT_TYPE + " PRIMARY KEY " + COMMA_SEP
	+ DatabaseHelper.COLUMN_NAME + TEXT_TYPE + COMMA_SEP
	+ DatabaseHelper.COLUMN_TYPE + NUM_TYPE + COMMA_SEP
	+ DatabaseHelper.COLUMN_WINNER_TEAM + NUM_TYPE + COMMA_SEP
	+ DatabaseHelper.COLUMN_WIN_BY + NUM_TYPE + ")";
	public static final String COLUMN_WIN_BY = "win_by";
	public static final String COLUMN_WINNER_TEAM = "winner_team";
	public static final String COLUMN_TYPE = "type";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, creating all three tables in one pass.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    	database.execSQL(CREATE_TABLE_INVITE);
    	database.execSQL(CREATE_TABLE_FRIEND);
    	database.execSQL(CREATE_TABLE_GAME_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
        int newVersion) {
    }

}
