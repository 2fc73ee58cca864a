/*
 * Serializable city record holding identity strings plus leaderboard and seen-by lists, which two
 * setters fill by unpacking a map and a nested count object.
 */
package miriren.groups.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class City implements Serializable{
	
	public ArrayList friendsLeaderBoard;
	public ArrayList globalLeaderBoard;
	
	class SeenIts{
		public ArrayList users;
		public int total;
	}
	
	
	public ArrayList seenIts;
	public int totalSeenIts;
	
	public String id;
	public String name;
	public String country;
	public String province;
	
	/**
	 * Reads raw lists under the keys friends and global; a missing key leaves the field null, and
	 * a non-list value throws ClassCastException.
	 */
	public void setLeaderBoards(Map leaderboards) {
		
		friendsLeaderBoard = (ArrayList) leaderboards.get("friends");
		globalLeaderBoard = (ArrayList) leaderboards.get("global");

	}
	
	
	/**
	 * A null argument throws NullPointerException.
	 */
	public void setSeenIts(SeenIts seenits) {
		seenIts = seenits.users;
		totalSeenIts = seenits.total;

	}
	
	
}
