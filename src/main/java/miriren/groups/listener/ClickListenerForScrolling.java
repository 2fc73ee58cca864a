/*
 * Click listener that slides a HorizontalScrollView to open or close a side menu, while a
 * MenuScrollOnClickListener callback holds the menu's open flag and width. Each click scrolls to x
 * 0 when the menu is in, or to the callback's width when it is out. It then flips the stored flag.
 */
package miriren.groups.listener;

import android.view.View;
import android.widget.HorizontalScrollView;

public class ClickListenerForScrolling implements View.OnClickListener {
	private HorizontalScrollView scrollView;
	private MenuScrollOnClickListener menuScrollOnClickListener;

	public ClickListenerForScrolling(HorizontalScrollView scrollView,
			MenuScrollOnClickListener menuScrollOnClickListener) {
		super();
		this.scrollView = scrollView;
		this.menuScrollOnClickListener = menuScrollOnClickListener;
	}

	/**
	 * Handling click event for button ,need to set the button to
	 * HorizontalScrollView
	 */
	@Override
	public void onClick(View v) {
		inOrOut();
		// This reads the flag after inOrOut has flipped it, so onClose runs on clicks that leave
		// the menu marked as out.
		if (menuScrollOnClickListener != null
				&& menuScrollOnClickListener.isMenuOut()) {
			menuScrollOnClickListener.onClose();
		}
	}

	/*
	 * 处理菜单的进出
	 */
	public void inOrOut() {
		if (!menuScrollOnClickListener.isMenuOut())// 打开菜单
			scrollView.smoothScrollTo(0, 0);
		else// 关闭菜单
			scrollView.smoothScrollTo(menuScrollOnClickListener.getWidth(), 0);
		menuScrollOnClickListener
				.setMenuOut(menuScrollOnClickListener.isMenuOut() ? false : true);

	}

	public interface MenuScrollOnClickListener {
		void onClose();// 公用，对菜单的关闭进行操作

		int getWidth();// 处理菜单的宽度

		boolean isMenuOut();// 判断菜单是否已经出来了

		void setMenuOut(boolean menuOut);// 设置菜单是否已经出来
	}

}
