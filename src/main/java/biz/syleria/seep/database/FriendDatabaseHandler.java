/*
 * Wraps the writable SQLite database that DatabaseHelper opens, to add, look up, list and delete
 * friend rows. open() must come first, since every query goes through the database field it sets,
 * and close() closes through the helper. Rows become Friend objects in cursorToFriend, which
 * depends on the column order kept in allColumns.
 */
package biz.syleria.seep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the friends table. Call open() before any other method.
 */
public class FriendDatabaseHandler {

    // Database
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * The order matters: cursorToFriend reads columns by index 0 to 3 in exactly this order.
     */
    private String[] allColumns = { DatabaseHelper.COLUMN_ID, DatabaseHelper.COLUMN_NAME,
    		DatabaseHelper.COLUMN_EMAIL, DatabaseHelper.COLUMN_PIC };

    public FriendDatabaseHandler(Context context) {
        dbHelper = new DatabaseHelper(context);
      }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void createFriend(String id, String name, String email, String pic) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_ID, id);
        values.put(DatabaseHelper.COLUMN_NAME, name);
        values.put(DatabaseHelper.COLUMN_EMAIL, email);
        values.put(DatabaseHelper.COLUMN_PIC, pic);
        database.insert(DatabaseHelper.TABLE_FRIEND, null, values);
      }

    public void deleteFriend(Friend friend) {
        // Matches on id alone; String.valueOf turns a null id into the text "null", which matches
        // only a row stored with that id.
        database.delete(DatabaseHelper.TABLE_FRIEND, DatabaseHelper.COLUMN_ID
            + " = ?", new String[] { String.valueOf(friend.getId()) });
      }

    public void deleteAllFriends() {
        // A null where clause deletes every row in the table.
        database.delete(DatabaseHelper.TABLE_FRIEND, null, null);
    }

    /**
     * Returns null when no friend with this id is stored.
     */
    public Friend getFriendById(String id) {
		Cursor cursor = database.query(DatabaseHelper.TABLE_FRIEND,
				allColumns, DatabaseHelper.COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) },
				null, null, null);
		Friend friend = null;
		// If several rows share the id, only the first row the query returns is used.
		if (cursor.moveToFirst()) {
			friend = cursorToFriend(cursor);
		}
		cursor.close();
		return friend;
	}

    public List<Friend> getAllFriends() {
    	List<Friend> friends = new ArrayList<Friend>();
    	Cursor cursor = database.query(DatabaseHelper.TABLE_FRIEND,
    			allColumns, null, null, null, null, null);
    	// On an empty result moveToFirst leaves the cursor after the last row, so the loop never
    	// runs and an empty list comes back.
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		friends.add(cursorToFriend(cursor));
    		cursor.moveToNext();
    	}
    	cursor.close();
        return friends;
      }

    /**
     * The indexes follow the order of allColumns.
     */
    private Friend cursorToFriend(Cursor cursor) {
    	Friend friend = new Friend();
    	friend.setId(cursor.getString(0));
    	friend.setName(cursor.getString(1));
    	friend.setEmail(cursor.getString(2));
    	friend.setPic(cursor.getString(3));
    	return friend;
      }

}
