/*
 * Carries a list of FoursquarePlace items, created empty with each instance.
 */
package miriren.groups.parser;

import miriren.groups.po.FoursquarePlace;

import java.util.ArrayList;
import java.util.List;

public class MFoursquarePlaceData extends BaseData {

	public List<FoursquarePlace> listPlace = new ArrayList<FoursquarePlace>();
}
