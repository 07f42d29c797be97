/*
 * Holder for one invite: the token that accepting or rejecting refers to, and the sender's name,
 * email and picture text; each stays null until set.
 */
package biz.syleria.seep.database;

////Invite sent to the user, with its sender's details
public class Invite {
	private String token;
	private String name;
	private String email;
	private String pic;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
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
