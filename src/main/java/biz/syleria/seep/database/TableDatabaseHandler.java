/*
 * Stores and reads rows of the game tables table, turning each row into a Table object. Calls go
 * in the order open, then any create, delete or query calls, then close, because every data method
 * uses the database field that open sets. The type column splits rows into two lists, one for type
 * 0 and one for type 1, each sorted by name. getAllTables returns every row with no ordering.
 */
package biz.syleria.seep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TableDatabaseHandler {

    // Database
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * cursorToTable reads by position, so this order sets index 0 id, 1 name, 2 type, 3 winner
     * team, 4 win by.
     */
    private String[] allColumns = { DatabaseHelper.COLUMN_ID, DatabaseHelper.COLUMN_NAME, 
    		DatabaseHelper.COLUMN_TYPE,  DatabaseHelper.COLUMN_WINNER_TEAM,
    		DatabaseHelper.COLUMN_WIN_BY };

    public TableDatabaseHandler(Context context) {
        dbHelper = new DatabaseHelper(context);
      }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void createTable(String id, String name, int type, int winnerTeam, int winBy) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_ID, id);
        values.put(DatabaseHelper.COLUMN_NAME, name);
        values.put(DatabaseHelper.COLUMN_TYPE, type);
        values.put(DatabaseHelper.COLUMN_WINNER_TEAM, winnerTeam);
        values.put(DatabaseHelper.COLUMN_WIN_BY, winBy);
        // A duplicate id is rejected by the primary key, and that failure shows only in insert's
        // return value, which this method discards.
        database.insert(DatabaseHelper.TABLE_GAME_TABLE, null, values);
      }

    public void deleteTable(Table table) {
        String id = table.getId();
        // Delegates to the id overload so both delete paths share one WHERE clause.
        deleteTable(id);
      }
    
    public void deleteTable(String tableId) {
        // Removes at most one row because id is the primary key; an unknown id deletes nothing.
        database.delete(DatabaseHelper.TABLE_GAME_TABLE, DatabaseHelper.COLUMN_ID
            + " = ?", new String[] { String.valueOf(tableId) });
      }
    
    public void deleteAllTables() {
        database.delete(DatabaseHelper.TABLE_GAME_TABLE, null, null);
    }
    
    public Table getTableById(String id) {
		Cursor cursor = database.query(DatabaseHelper.TABLE_GAME_TABLE,
				allColumns, DatabaseHelper.COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) },
				null, null, null);
		// Precondition: a row with this id exists, because the cursor is read without checking
		// what moveToFirst returned.
		cursor.moveToFirst();
		Table newTable = cursorToTable(cursor);
		cursor.close();
		return newTable;
	}
    
    public List<Table> getMyTables() {
    	 return getTablesByType(0);
    }
    
    public List<Table> getFriendsTables() {
   	 return getTablesByType(1);
    }
    
	/**
	 * The int is concatenated into the selection, so type 1 gives "type = 1". The last argument
	 * orders rows by name, and an empty match returns an empty list.
	 */
	private List<Table> getTablesByType(int type) {
		List<Table> tables = new ArrayList<Table>();
		Cursor cursor = database.query(DatabaseHelper.TABLE_GAME_TABLE,
				allColumns, DatabaseHelper.COLUMN_TYPE + " = " + type, null,
				null, null, DatabaseHelper.COLUMN_NAME);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Table table = cursorToTable(cursor);
			tables.add(table);
			cursor.moveToNext();
		}
		cursor.close();
		return tables;
	}

    public List<Table> getAllTables() {
    	List<Table> tables = new ArrayList<Table>();
    	Cursor cursor = database.query(DatabaseHelper.TABLE_GAME_TABLE,
    			allColumns, null, null, null, null, null);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Table table = cursorToTable(cursor);
    		tables.add(table);
    		cursor.moveToNext();
    	}
    	cursor.close();
        return tables;
      }

    private Table cursorToTable(Cursor cursor) {
    	Table table = new Table();
    	table.setId(cursor.getString(0));
    	table.setName(cursor.getString(1));
    	// Columns 2 to 4 are read as ints to match the INTEGER columns created by DatabaseHelper.
    	table.setType(cursor.getInt(2)); 
    	table.setWinnerTeam(cursor.getInt(3));
    	table.setWinBy(cursor.getInt(4));
    	return table;
      }

}
