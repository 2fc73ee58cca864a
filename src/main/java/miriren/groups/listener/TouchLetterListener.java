/*
 * Callback that receives a string when a letter is touched.
 */
package miriren.groups.listener;

public interface TouchLetterListener {
	public void touchLetter(String str);
}
