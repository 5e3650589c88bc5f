/*
 * Checks MapActivity's library list. open() pins each served library's address to fixed
 * coordinates through r2k.geo.* system properties, so distances from the default position are
 * predictable, and then waits for the list adapter. The first test checks nearest-first order and
 * the metre and kilometre text forms. It also checks that a group's map button starts
 * BaiduMapActivity with that library's name and latitude. The second test moves the position north
 * through r2k.lat and checks that the order flips.
 */
package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.wuxi.R;

/** The served libraries are geocoded, get their distance from here and are sorted nearest first; one opens on the map. */
@RunWith(RobolectricTestRunner.class)
public class LibraryMapJobTest {

	@Test
	public void librariesSortedByDistanceAndOneShownOnTheMap() throws Exception {
		ExpandableListView list = open();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		View near = adapter.getGroupView(0, false, null, list);
		assertEquals("旺庄分馆", ((TextView) near.findViewById(R.id.lib_name)).getText().toString());
		// About 500 m is shown in metres with the nearest-first prefix, and about 5 km is shown in
		// kilometres with three decimals.
		assertTrue(((TextView) near.findViewById(R.id.lib_distance)).getText().toString().matches("离您最近5\\d\\d米"));
		assertTrue(((TextView) adapter.getGroupView(1, false, null, list).findViewById(R.id.lib_distance)).getText().toString().matches("5\\.\\d{3}公里"));

		list.performItemClick(near, 0, 0);
		adapter.getChildView(0, 0, true, null, list).findViewById(R.id.map).performClick();
		Intent shown = Jobs.nextStarted();
		assertEquals(BaiduMapActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("旺庄分馆", shown.getStringExtra("libraryname"));
		assertEquals(31.4957, shown.getDoubleExtra("selectLat", 0), 1e-9);
		Robolectric.buildActivity(BaiduMapActivity.class, shown).setup();
	}

	@Test
	public void aMoveOfMoreThanAKilometreSortsAgainWithEachLibrarysOwnPlace() throws Exception {
		ExpandableListView list = open();
		// Moving to 31.5407 brings the main library (31.5362) within about 500 m and puts the
		// branch (31.4957) about 5 km away. The property is cleared in finally so that later code
		// sees the default position again.
		System.setProperty("r2k.lat", "31.5407");
		try {
			// Advances the main looper's clock by ten seconds, so any work scheduled on it runs
			// while the moved position is in effect.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		} finally {
			System.clearProperty("r2k.lat");
		}
		View near = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("新区图书馆总馆", ((TextView) near.findViewById(R.id.lib_name)).getText().toString());
		assertTrue(((TextView) near.findViewById(R.id.lib_distance)).getText().toString().matches("离您最近5\\d\\d米"));
	}

	/** The map screen with the served libraries placed 5 km and 500 m north of the default position. */
	private static ExpandableListView open() throws Exception {
		Jobs.server();
		// Each key is r2k.geo. plus an address, and each value is latitude,longitude. Both
		// libraries share a longitude, so only latitude decides their distance.
		System.setProperty("r2k.geo.新区长江路1号", "31.5362,120.3119");
		System.setProperty("r2k.geo.新区旺庄路8号", "31.4957,120.3119");
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		ExpandableListView list = map.findViewById(R.id.expandableListView);
		Jobs.await(() -> list.getExpandableListAdapter() != null);
		return list;
	}
}
