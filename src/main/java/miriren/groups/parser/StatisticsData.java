/*
 * Adds no fields or behavior to BaseData; it serves as a distinct type.
 */
package miriren.groups.parser;

public class StatisticsData extends BaseData {
}
