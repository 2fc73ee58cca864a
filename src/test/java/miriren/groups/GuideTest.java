/*
 * Launches the app from empty app folders, swipes through the guide's pages until the guide
 * finishes, and checks the start page it opens and that the guide flag is now set. It then
 * launches again to check that the splash screen goes straight to the start page.
 */
package miriren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import miriren.groups.util.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S1 (first run) and S2: launch shows the guide; swiping past its last page opens the start page. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Before
	public void clean() {
		TestSupport.clearAppFolders();
	}

	@Test
	public void firstRunShowsGuideAndSwipingThroughItReachesStartPage() {
		Activity splash = TestSupport.launch();
		GuidACT guide = TestSupport.next(splash, GuidACT.class);
		View flow = guide.findViewById(R.id.viewflow);
		assertTrue("guide pages", ((android.widget.AdapterView<?>) flow).getAdapter().getCount() > 1);

		// Ten swipes is a cap, so a guide that never closes fails the assertion below instead of
		// looping forever. The loop stops as soon as the guide is finishing.
		for (int i = 0; i < 10 && !guide.isFinishing(); i++) {
			TestSupport.swipeLeft(flow);
		}
		assertTrue("guide closed after its last page", guide.isFinishing());
		StartACT start = TestSupport.next(guide, StartACT.class);
		assertTrue(SettingHelper.GuidIsOn(start));
		assertEquals(View.VISIBLE, start.findViewById(R.id.btn_login).getVisibility());

		// the next launch skips the guide
		Activity again = TestSupport.launch();
		assertEquals(StartACT.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
