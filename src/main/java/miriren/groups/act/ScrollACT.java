/*
 * Base activity that makes subclasses implement drawScroll with target coordinates and a duration.
 */
package miriren.groups.act;

import android.app.Activity;

public abstract class ScrollACT extends Activity {
	public abstract void drawScroll(int toY,int toX,int duration);
}
