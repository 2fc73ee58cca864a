/*
 * Contract for a dialog that can be shown, given a percent value, and told hit or error.
 */
package miriren.groups.interfaces;

public interface HDialog {
	public void show();

	public void setPercent(int percent);

	public void hit();

	public void error();
}
