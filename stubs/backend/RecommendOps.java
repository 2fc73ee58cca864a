/*
 * Stand-in for the groups service's group recommendations, part of the backend replacement (see
 * Backend): the three tabs of the recommended-groups screen, computed from the groups and users in
 * Store. Each lists groups the user is not in and that are not hidden from search.
 */
package backend;

import backend.Store.BookEntry;
import backend.Store.Group;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecommendOps {
	private final Store store;

	RecommendOps(Backend b) {
		store = b.store;
		// relation: groups with people the user knows, those with most of them first
		b.signedIn("gtxtjg", r -> list(r, (g, known) -> known > 0, (a, c) -> c[1] - a[1]));
		// cp: groups of type 2 (the rows' cp mark), newest first
		b.signedIn("gcptjg", r -> list(r, (g, known) -> "2".equals(g.t), (a, c) -> c[0] - a[0]));
		// hot: most members first
		b.signedIn("grmtjg", r -> list(r, (g, known) -> true, (a, c) -> c[2] - a[2]));
	}

	interface Rule {
		boolean offers(Group g, int known);
	}

	/**
	 * The groups the rule offers, ordered by the comparator over {creation order, people known,
	 * members}, from k1, g1 of them. tl is how many members the user knows; cm names the user, for
	 * a join request sent from the row.
	 */
	private Xml.Reply list(Backend.Request r, Rule rule, Comparator<int[]> order) {
		String uid = r.uid();
		List<Group> out = new ArrayList<>();
		List<int[]> keys = new ArrayList<>();
		synchronized (store) {
			Set<String> known = acquaintances(uid);
			for (int n = 0; n < store.groups.size(); n++) {
				Group g = store.groups.get(n);
				int k = 0;
				for (String m : g.members) {
					k += known.contains(m) ? 1 : 0;
				}
				if (!g.members.contains(uid) && !"1".equals(g.swh) && rule.offers(g, k)) {
					out.add(g);
					keys.add(new int[] { n, k, g.members.size(), out.size() - 1 });
				}
			}
		}
		keys.sort(order);
		return GroupOps.page(r, keys, keys.size(), k -> {
			Group g = out.get(k[3]);
			// at 2: not in it, may join
			return GroupListOps.found(store, GroupListOps.w(new StringBuilder("<v>"), g), g, "2", uid, String.valueOf(k[1]))
					.append("</v>").toString();
		});
	}

	/** the people the user knows: members of the user's groups and users in the user's uploaded address book */
	private Set<String> acquaintances(String uid) {
		Set<String> known = new HashSet<>();
		for (Group g : store.groupsOf(uid)) {
			known.addAll(g.members);
		}
		List<BookEntry> book = store.addressBooks.get(uid);
		if (book != null) {
			for (BookEntry e : book) {
				for (User u : store.users) {
					if (!e.mo.isEmpty() && e.mo.equals(u.mo) || !e.em.isEmpty() && e.em.equalsIgnoreCase(u.em)) {
						known.add(u.uid);
					}
				}
			}
		}
		known.remove(uid);
		return known;
	}
}
