/*
 * Holder for one stored game table: id and name as text, plus type, winning team and win-by count
 * as ints that read 0 until set.
 */
package biz.syleria.seep.database;

////Game table row of seep.db
public class Table {
	private String id;
	private String name;
	/**
	 * 0 for the user's own tables, 1 for friends' tables.
	 */
	private int type;
	private int winnerTeam;
	/**
	 * A win_by of 12 in the fetched table shows as the text "12" in that table's row.
	 */
	private int winBy;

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

	public void setType(int type) {
		this.type = type;
	}

	public int getWinnerTeam() {
		return winnerTeam;
	}

	public void setWinnerTeam(int winnerTeam) {
		this.winnerTeam = winnerTeam;
	}

	public int getWinBy() {
		return winBy;
	}

	public void setWinBy(int winBy) {
		this.winBy = winBy;
	}
}
