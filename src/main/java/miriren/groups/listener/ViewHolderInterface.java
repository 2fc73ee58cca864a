/*
 * Contract for a row holder that plays by an int argument, refreshes, reports whether it is
 * playing, and exposes its start and pause image views, position and identifiers.
 */
package miriren.groups.listener;

import android.widget.ImageView;

public interface ViewHolderInterface {
	 public void play(int tt);

	 public void ref();
	 
	 public boolean isPlaying();
	 public String getNs1();

	public ImageView getStartView();

	public ImageView getPauseView();

	public int getTT();

	public int getPosition();

	public String getSId();

	public Object getSTag();
}
