/*
 * Drives MainActivity through Robolectric with StandInServer running. On setup the activity must
 * start AppStatusService. Once the slide pager exists, its adapter and the dot container must both
 * count two. A single back press only shows a hint toast and leaves the activity running; the
 * second press finishes it.
 */
package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.galvovex.apabi.r2kphone.service.AppStatusService;
import com.galvovex.apabi.r2kphone.wuxi.R;

/** The home screen starts the use-time service, shows the served slides with one dot each, and leaves on a second back. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	@Test
	public void homeShowsTheSlidesAndBackTwiceLeaves() throws Exception {
		Jobs.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(AppStatusService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		// Polled through Jobs.await, because the pager may appear only after the slide data has
		// been handled on the main looper.
		Jobs.await(() -> main.findViewById(R.id.myvp) != null);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.myvp)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.vb)).getChildCount());

		main.onBackPressed();
		assertEquals("再按一次退出", Jobs.toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
