/*
 * Subclass of BaseData that declares nothing beyond what it inherits.
 */
package miriren.groups.parser;

public class ChangePasswordData extends BaseData {
}
