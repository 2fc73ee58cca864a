/*
 * Serializable place record whose setters flatten nested Category, Contact, Location and SeenIts
 * objects and a leaderboard map into plain public fields. Only the first category is kept, and the
 * location is both copied and rendered into a comma-joined formattedAddress. toString then dumps
 * these flat fields. The nested classes are inner classes, so each instance holds a reference to
 * an enclosing FoursquarePlace.
 */
package miriren.groups.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class FoursquarePlace implements Serializable {
	public class Category implements Serializable{
		public String name;
		public String icon;
		public ArrayList<?> parents;
	}
	
	
	public class Contact implements Serializable{
		public String phone;
		public String formattedPhone;
	}
	
	public class Location implements Serializable{
		public float lat;
		public float lng;
		public String address;
		public String postalCode;
		public String city;
		public String state;
		public String country;

		@Override
		public String toString() {
			// Joins the non-empty parts with ", " in the order address, city, state, postal code,
			// country; address null, city "Paris" and country "France" give "Paris, France".
			// Latitude and longitude are not included.
			StringBuilder sb = new StringBuilder();
			for (String part : new String[] {address, city, state, postalCode, country}) {
				if (part != null && part.length() > 0) {
					if (sb.length() > 0) sb.append(", ");
					sb.append(part);
				}
			}
			return sb.toString();
		}
	}
	
	public class SeenIts implements Serializable{
		public ArrayList<?> users;
		public int total;
	}
	
	
	public void setCategories(ArrayList<?> categories) {

		// An empty list leaves the category fields unchanged; the first element must be a
		// Category, or the cast throws.
		if (!categories.isEmpty()) {
			Category category = (Category) categories.get(0);
			categoryName = category.name;
			categoryIcon = category.icon;
			categoryParents = category.parents;
		}
	}
	
	public void setContact(Contact contact) {
		formattedPhone = contact.formattedPhone;
		phone = contact.phone;
	}
	
	public void setLeaderBoards(Map leaderboards) {
		
		friendsLeaderBoard = (ArrayList) leaderboards.get("friends");
		globalLeaderBoard = (ArrayList) leaderboards.get("global");

	}
	
	/**
	 * formattedAddress gets the full joined string, while address keeps only the street part.
	 */
	public void setLocation(Location location) {
		formattedAddress = location.toString();
		address = location.address;
	}
	
	public void setSeenIts(SeenIts seenits) {
		seenIts = seenits.users;
		totalSeenIts = seenits.total;

	}
	
	

	/**
	 * The debug string covers the flat fields only; the nested objects passed to the setters are
	 * not kept.
	 */
	@Override
	public String toString() {
		return "FoursquarePlace [address=" + address + ", categoryIcon="
				+ categoryIcon + ", categoryName=" + categoryName + ", csub="
				+ csub + ", categoryParents=" + categoryParents
				+ ", formattedAddress=" + formattedAddress
				+ ", formattedPhone=" + formattedPhone
				+ ", friendsLeaderBoard=" + friendsLeaderBoard
				+ ", globalLeaderBoard=" + globalLeaderBoard
				+ ", id=" + id + ", name=" + name + ", phone=" + phone
				+ ", seenIts=" + seenIts + ", totalSeenIts=" + totalSeenIts
				+ ", category=" + category + ", j=" + j + ", w=" + w + ", n="
				+ n + "]";
	}

	public ArrayList<?> friendsLeaderBoard;
	public ArrayList<?> globalLeaderBoard;
	
	public ArrayList<?> seenIts;
	public int totalSeenIts;
	
	
	public String address;
	public String categoryIcon;
	public String categoryName;
	public int csub;
	public ArrayList<?> categoryParents;
	public String formattedAddress;
	public String formattedPhone;
	
	public String id;
	public String name;
	public String phone;
	
	
	public String category;
	public String j;
	public String w;
	public String n;
}
