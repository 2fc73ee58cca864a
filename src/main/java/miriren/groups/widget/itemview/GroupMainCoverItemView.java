/*
 * Shows a swipeable cover gallery, with a row of page-marker radio buttons and a caption that
 * flips as the page changes. setObject rebuilds the adapter and markers from the item's covers and
 * shows page 0. The gallery then reports each new page through currentScreen, which calls
 * changePage. changePage keeps the selected marker, the flip direction and the caption in sync and
 * remembers the page in oldP. prepareItemView must run first, since it loads the animations and
 * finds the views.
 */
package miriren.groups.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import miriren.groups.R;
import miriren.groups.adapter.SlidGalleryAdapter;
import miriren.groups.parser.GroupMainData;
import miriren.groups.po.CPCover;
import miriren.groups.ui.FlingGallery;
import miriren.groups.widget.item.GroupMainCoverItem;
import miriren.groups.widget.item.Item;

import java.util.ArrayList;

public class GroupMainCoverItemView extends LinearLayout implements ItemView{
	private RadioGroup radioGroup;
	private FlingGallery gallery;
	private SlidGalleryAdapter galleryAdapter;
	private int len;
	public ArrayList<CPCover> covers;
	private TextSwitcher switcher;
	private Animation flipLeftInAnim, flipRightInAnim, out, rout;
	public GroupMainCoverItemView(Context context) {
		super(context);
		this.context=context;
		 
	}

	public GroupMainCoverItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	public void prepareItemView() {
		switcher = (TextSwitcher) findViewById(R.id.textSwitcher);
		switcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView textView = new TextView(getContext());

				textView.setTextSize(18);
				textView.setGravity(17);
				return textView;
			}
		});
		flipLeftInAnim = AnimationUtils.loadAnimation(context, R.anim.flip_left_in);
		out = AnimationUtils.loadAnimation(context, R.anim.flip_left_out);
		flipRightInAnim = AnimationUtils.loadAnimation(context, R.anim.flip_right_in);
		rout = AnimationUtils.loadAnimation(context, R.anim.flip_right_out);
		radioGroup = (RadioGroup) findViewById(R.id.home_advs_gallery_mark);
		gallery = (FlingGallery) findViewById(R.id.gallery);
		covers=new ArrayList<CPCover>();
	}

	public void setObject(Item item) {
		GroupMainCoverItem i=(GroupMainCoverItem) item;
		GroupMainData pojo=i.mainData;
		covers = pojo.covers;
		// covers must be non-null here, or size() throws.
		len = covers.size();
		 
			galleryAdapter = new SlidGalleryAdapter(context, covers, null);
			gallery.setAdapter(galleryAdapter);
			gallery.currentScreen = currentScreen;

			radioGroup.removeAllViews();
			// Each marker's id equals its index, so changePage can select a marker with
			// radioGroup.check by id.
			for (int j = 0; j < len; j++) {
				RadioButton rb = new RadioButton(context);
				rb.setId(j);
				rb.setButtonDrawable(R.drawable.adv_gallery_mark_selector);
				rb.setClickable(false);
				rb.setPadding(0, 0, 0, 0);
				rb.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				radioGroup.addView(rb);
			}
			// With a single cover no flip animation is set.
			if (len > 1) {
				switcher.setInAnimation(flipLeftInAnim);
				switcher.setOutAnimation(out);
			}
			// oldP is reset to -1, so every bind shows page 0.
			oldP = -1;
			changePage(0, false);
	 
	}


	/**
	 * Callback the gallery uses to report the page now shown and the swipe direction.
	 */
	public FlingGallery.CurrentScreen currentScreen = new FlingGallery.CurrentScreen() {
		@Override
		public void getCurrentPosition(int postion, boolean isDirectLeft) {
			changePage(postion, isDirectLeft);
		}
	};
	private Context context;
	int oldP = -1;;

	private void changePage(int position, boolean isDirectLeft) {
		// Repeat calls for the page already shown, and calls with no covers, do nothing.
		if (oldP != position && len > 0) {
			// The modulo wraps the marker index: with len 3, position 4 checks marker 1.
			radioGroup.check(position % len);
			if (len > 1) {
				// A right swipe (isDirectLeft false) uses the left-flip pair, and a left swipe
				// uses the right-flip pair.
				if (!isDirectLeft) {
					switcher.setInAnimation(flipLeftInAnim);
					switcher.setOutAnimation(out);
				} else {
					switcher.setInAnimation(flipRightInAnim);
					switcher.setOutAnimation(rout);
				}
			}
			try {
				// The caption uses the unwrapped position; an index outside covers is caught below
				// and leaves the previous text.
				switcher.setText(covers.get(position).cnc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			oldP = position;
		}
	}

}
