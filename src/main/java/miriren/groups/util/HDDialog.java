/*
 * Empty show and setPercent with abstract hit and error: a subclass must supply both outcome
 * callbacks and nothing else.
 */
package miriren.groups.util;

import miriren.groups.interfaces.HDialog;

/**
 * A request's callbacks: subclasses give hit() and error().
 */
public abstract class HDDialog implements HDialog {

	@Override
	public void show() {
	}

	@Override
	public void setPercent(int percent) {
	}

	@Override
	public abstract void hit();

	@Override
	public abstract void error();
}
