/*
 * Reads and writes rows of the invites table, mapping each row to an Invite object keyed by token.
 * A caller constructs the handler, calls open to get the writable database, then uses the create,
 * delete and query methods, and finally calls close. Every data method goes through the database
 * field that open sets, so open must come first.
 */
package biz.syleria.seep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class InviteDatabaseHandler {

    // Database
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * This order fixes the cursor indices that cursorToInvite reads: 0 token, 1 name, 2 email, 3
     * pic.
     */
    private String[] allColumns = { DatabaseHelper.COLUMN_TOKEN, DatabaseHelper.COLUMN_NAME,
    		DatabaseHelper.COLUMN_EMAIL, DatabaseHelper.COLUMN_PIC };

    public InviteDatabaseHandler(Context context) {
        dbHelper = new DatabaseHelper(context);
      }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closes the database the helper opened; open must be called again before any further use.
        dbHelper.close();
    }

    public void createInvite(String token, String name, String email, String pic) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_TOKEN, token);
        values.put(DatabaseHelper.COLUMN_NAME, name);
        values.put(DatabaseHelper.COLUMN_EMAIL, email);
        values.put(DatabaseHelper.COLUMN_PIC, pic);
        // Insert reports a failure such as a duplicate token only through its return value, which
        // this method discards.
        database.insert(DatabaseHelper.TABLE_INVITE, null, values);
      }

    public void deleteInvite(Invite invite) {
        String token = invite.getToken();
        // The token is a bound argument, so quotes inside it cannot change the WHERE clause.
        database.delete(DatabaseHelper.TABLE_INVITE, DatabaseHelper.COLUMN_TOKEN
            + " = ?", new String[] { String.valueOf(token) });
      }
    
    public void deleteAllInvites() {
        database.delete(DatabaseHelper.TABLE_INVITE, null, null);
    }
    
    public Invite getInviteByToken(String token) {
		Cursor cursor = database.query(DatabaseHelper.TABLE_INVITE,
				allColumns, DatabaseHelper.COLUMN_TOKEN + " = ?",
				new String[] { String.valueOf(token) },
				null, null, null);
		// Precondition: a row with this token exists, because the cursor is read without checking
		// what moveToFirst returned.
		cursor.moveToFirst();
		Invite newInvite = cursorToInvite(cursor);
		cursor.close();
		return newInvite;
	}

    public List<Invite> getAllInvites() {
    	List<Invite> invites = new ArrayList<Invite>();
    	Cursor cursor = database.query(DatabaseHelper.TABLE_INVITE,
    			allColumns, null, null, null, null, null);
    	cursor.moveToFirst();
    	// On an empty table the cursor is already after the last row, so the loop is skipped and
    	// an empty list is returned.
    	while (!cursor.isAfterLast()) {
    		Invite invite = cursorToInvite(cursor);
    		invites.add(invite);
    		cursor.moveToNext();
    	}
    	cursor.close();
        return invites;
      }

    private Invite cursorToInvite(Cursor cursor) {
    	Invite invite = new Invite();
    	invite.setToken(cursor.getString(0));
    	invite.setName(cursor.getString(1));
    	invite.setEmail(cursor.getString(2));
        invite.setPic(cursor.getString(3));
    	return invite;
      }

}
