/*
 * Stand-in for the groups service's place operations, part of the backend replacement (see
 * Backend): the places near a point, a search by name or address, and a new place, on the places
 * in Store.
 */
package backend;

import backend.Store.Place;

import java.util.ArrayList;
import java.util.List;

public class PlaceOps {
	/** how far "nearby" reaches, in metres */
	static final double NEARBY = 5000;

	private final Store store;

	PlaceOps(Backend b) {
		store = b.store;
		b.signedIn("lstmap", this::lstmap);
		b.signedIn("sermap", this::sermap);
		b.signedIn("addmap", this::addmap);
	}

	/** lstmap: the places within NEARBY of <cloc j (longitude) w (latitude)>, nearest first, g1 of them */
	Xml.Reply lstmap(Backend.Request r) {
		double[] at = point(r);
		if (at == null) {
			return Xml.Reply.error("E40", "无法确定你的位置");
		}
		List<Place> near = new ArrayList<>();
		synchronized (store.places) {
			for (Place p : store.places) {
				if (metres(at, p) <= NEARBY) {
					near.add(p);
				}
			}
		}
		near.sort((a, c) -> Double.compare(metres(at, a), metres(at, c)));
		return first(r, near);
	}

	/**
	 * sermap: the places whose name or address holds the keyword vk (Base64), nearest first when
	 * <cloc> gives a point, g1 of them, and last the row that offers to create a place of that name
	 * (category 2).
	 */
	Xml.Reply sermap(Backend.Request r) {
		String key = r.b64("vk").trim();
		double[] at = point(r);
		List<Place> found = new ArrayList<>();
		synchronized (store.places) {
			for (Place p : store.places) {
				if (!key.isEmpty() && (p.name.contains(key) || p.address.contains(key))) {
					found.add(p);
				}
			}
		}
		if (at != null) {
			found.sort((a, c) -> Double.compare(metres(at, a), metres(at, c)));
		}
		Xml.Reply reply = first(r, found);
		Place create = new Place();
		create.id = "";
		create.name = key;
		return reply.raw(item(create, "2"));
	}

	/** addmap: a new place named by the text of <cloc> (Base64) at its j (longitude), w (latitude); the reply holds it */
	Xml.Reply addmap(Backend.Request r) {
		double[] at = point(r);
		Xml cloc = r.xml.find("cloc");
		String name = cloc == null ? "" : Xml.unb64(cloc.text.toString().trim()).trim();
		if (at == null || name.isEmpty()) {
			return Xml.Reply.error("E41", "地点需要名称和位置");
		}
		Place p = new Place();
		p.id = store.nextId();
		p.name = name;
		p.lat = at[0];
		p.lng = at[1];
		store.places.add(p);
		return Xml.Reply.ok().raw(item(p, "1"));
	}

	/** the latitude and longitude <cloc w j> gives, or null when it gives none (0 or empty) */
	private static double[] point(Backend.Request r) {
		Xml cloc = r.xml.find("cloc");
		if (cloc == null) {
			return null;
		}
		try {
			double lat = Double.parseDouble(cloc.attrs.getOrDefault("w", ""));
			double lng = Double.parseDouble(cloc.attrs.getOrDefault("j", ""));
			return lat == 0 && lng == 0 ? null : new double[] { lat, lng };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** the distance on the earth's surface, in metres */
	static double metres(double[] at, Place p) {
		double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(p.lat);
		double dla = la2 - la1, dlo = Math.toRadians(p.lng - at[1]);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** the first g1 of the places (20 when unset), each a <v> */
	private static Xml.Reply first(Backend.Request r, List<Place> places) {
		Xml.Reply reply = Xml.Reply.ok();
		int max = GroupOps.number(r.get("g1"), 20);
		for (int n = 0; n < places.size() && n < max; n++) {
			reply.raw(item(places.get(n), "1"));
		}
		return reply;
	}

	/** one place <v> as ComposePlaceHandler reads it: na and ad in Base64, ctp its category */
	private static String item(Place p, String category) {
		StringBuilder v = new StringBuilder("<v>");
		GroupOps.tag(v, "id", p.id);
		GroupOps.tag(v, "na", Xml.enc(p.name));
		GroupOps.tag(v, "ad", Xml.enc(p.address));
		GroupOps.tag(v, "ctp", category);
		if (!"2".equals(category)) {
			v.append("<cloc j=\"").append(p.lng).append("\" w=\"").append(p.lat).append("\"/>");
		}
		return v.append("</v>").toString();
	}
}
