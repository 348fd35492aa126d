package com.bravalia.juicedefender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.KeyEvent;

import com.bravalia.widgets.RangeBar;
import com.bravalia.widgets.RangeBarListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void appStartsTheStoreAndAValueSurvivesAReload() {
		App app = (App) RuntimeEnvironment.getApplication();
		assertTrue(App.enabled);
		Database.putInteger(-309425751, 4);
		Database.putString(-793663918, "JD");
		Database.closeDatabase();
		assertTrue(Database.start(app));
		Database.clearPrefCache();
		assertEquals(4, Database.getInt(-309425751));
		assertEquals("JD", Database.getString(-793663918));
	}

	@Test
	public void aSettingsResetKeepsTheStatsAndLocationsVersions() {
		App app = (App) RuntimeEnvironment.getApplication();
		Database.putInteger(-555084760, 9);
		Database.closeDatabase();
		assertTrue(Database.start(app));
		// The next start reads the files: stats and locations are not reset again
		Database.clearPrefCache();
		assertEquals(4, Database.getInt(-1716432488));
		assertEquals(5, Database.getInt(1784723289));
	}

	@Test
	public void rangeBarReadsItsCustomAttributes() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.numValues, "2")
				.addAttribute(R.attr.isConstrained, "false")
				.addAttribute(R.attr.captions, "a:b")
				.addAttribute(android.R.attr.max, "48")
				.build();
		RangeBar bar = new RangeBar(RuntimeEnvironment.getApplication(), attrs);
		final int[][] seen = new int[1][];
		bar.setOnRangeBarChangeListener(new RangeBarListener() {
			public void onRangeBarSelected(RangeBar segment) {}
			public void onRangeBarChanged(RangeBar segment, int[] positions, boolean dragging) { seen[0] = positions.clone(); }
		});
		// Unconstrained: the first thumb passes the second one, by 48 / 20 rounded
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertArrayEquals(new int[] { 2, 0 }, seen[0]);
	}
}
