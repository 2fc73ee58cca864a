/*
 * Every HDialog method has an empty body, so a subclass overrides only the callbacks it needs.
 */
package miriren.groups.util;

import miriren.groups.interfaces.HDialog;

/**
 * A request's callbacks that do nothing unless a subclass says otherwise.
 */
public class HDefaultDialog implements HDialog {

	@Override
	public void show() {
	}

	@Override
	public void setPercent(int percent) {
	}

	@Override
	public void hit() {
	}

	@Override
	public void error() {
	}
}
