/*
 * Holds one table comment: its text, a long timestamp, and the poster's name and picture string,
 * set once in the constructor and exposed only through getters.
 */
package biz.syleria.seep;

////Comment posted on a table
class SeepComment {
	private String value;
	private long commentDate;
	private String ownerName;
	private String ownerPic;
	
	SeepComment(String value,long commentDate, String ownerName, String ownerPic){
		this.value = value;
		this.commentDate = commentDate;
		this.ownerName = ownerName;
		this.ownerPic = ownerPic;
	}
	
	public String getValue()
	{
		return value;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerPic() {
		return ownerPic;
	}
	
	public long getCommentDate() {
		return commentDate;
	}
}
