/*
 * Adds no fields to BaseData; only the shared status fields are filled when it is parsed.
 */
package miriren.groups.parser;

public class AddOtherGroupData extends BaseData{}
