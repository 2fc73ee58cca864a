package miriren.groups.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The finger on a pager that pages sideways (FlowAdapterView, ScrollLayout, FlingGallery): where
 * it went down and was last, and whether the pager drags. A move past the touch slop that goes
 * more across than up or down takes the touch from the pages; vertical moves stay with their lists.
 */
public class HorizontalDrag {
	public final int touchSlop;
	public float downX, downY, lastX;
	public boolean dragging;
	private final View pager;
	private final boolean keepFromParent;

	/** keepFromParent: once dragging, the pager's parent (a list around it) may not take the touch */
	public HorizontalDrag(View pager, boolean keepFromParent) {
		this.pager = pager;
		this.keepFromParent = keepFromParent;
		touchSlop = ViewConfiguration.get(pager.getContext()).getScaledTouchSlop();
	}

	/** the finger goes down; dragging: whether the pager drags from here */
	public void down(MotionEvent ev, boolean dragging) {
		downX = lastX = ev.getX();
		downY = ev.getY();
		this.dragging = dragging;
	}

	/** onInterceptTouchEvent's answer; sliding: a page slide is still under way, which a touch catches */
	public boolean intercept(MotionEvent ev, boolean sliding) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			down(ev, sliding);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY))
				start(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	/** the pager drags from this move on */
	public void start(MotionEvent ev) {
		dragging = true;
		lastX = ev.getX();
		if (keepFromParent)
			pager.getParent().requestDisallowInterceptTouchEvent(true);
	}

	/** how far the pages scroll for this move: the finger's way since the last one, leftwards positive */
	public int scroll(MotionEvent ev) {
		int delta = (int) (lastX - ev.getX());
		lastX = ev.getX();
		return delta;
	}
}
