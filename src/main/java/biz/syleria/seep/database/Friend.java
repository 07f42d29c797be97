/*
 * Plain holder for one stored friend's four text fields, filled by index in
 * FriendDatabaseHandler.cursorToFriend; each field stays null until set.
 */
package biz.syleria.seep.database;

////Friend row of seep.db
public class Friend {
	private String id;
	private String name;
	private String email;
	private String pic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
