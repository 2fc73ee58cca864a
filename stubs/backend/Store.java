/*
 * Stand-in for the groups service's database, part of the backend replacement (see Backend):
 * what the service knows, kept in memory for one run.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

	public static class User {
		public String uid;
		/** account number, shown and sent in heartbeats */
		public String mn;
		public String em = "";
		public String mo = "";
		public String password;
		public String ni = "";
		public String sex = "0";
		public String bi = "";
		public String idn = "";
		/** avatar picture name, "" for none */
		public String ns = "";
		/** 1 once the phone number is verified */
		public int au;
		public String cdt;
		public String ldt = "";
	}

	public final List<User> users = new ArrayList<>();
	/** uploaded pictures by name */
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private int next = 100;

	public synchronized String nextId() {
		return String.valueOf(++next);
	}

	public synchronized User user(String uid) {
		for (User u : users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	/** the user known by that e-mail, phone number or account number */
	public synchronized User byLogin(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (User u : users) {
			if (name.equalsIgnoreCase(u.em) || name.equals(u.mo) || name.equals(u.mn)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User addUser(String login, String password, String ni) {
		User u = new User();
		u.uid = nextId();
		u.mn = "8" + u.uid + "0";
		if (login.contains("@")) {
			u.em = login;
		} else {
			u.mo = login;
		}
		u.password = password;
		u.ni = ni;
		u.cdt = String.valueOf(System.currentTimeMillis() / 1000);
		users.add(u);
		return u;
	}
}
