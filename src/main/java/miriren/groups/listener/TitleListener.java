/*
 * Callback that supplies a title string for a given position.
 */
package miriren.groups.listener;

/*
 * 获取标题
 */
public interface TitleListener {
	public String getTitle(int position);
}
