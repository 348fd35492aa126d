package com.bravalia.juicedefender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.bravalia.widgets.RangeBar;
import com.bravalia.widgets.RangeBarListener;
import com.bravalia.widgets.Tab;
import com.bravalia.widgets.TabHost;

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
			public void onRangeBarSelected(RangeBar rangeBar) {}
			public void onRangeBarChanged(RangeBar rangeBar, int[] positions, boolean dragging) { seen[0] = positions.clone(); }
		});
		// Unconstrained: the first thumb passes the second one, by 48 / 20 rounded
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertArrayEquals(new int[] { 2, 0 }, seen[0]);
		// A thumb count set after it is built
		bar.setNumValues(3);
		bar.setValues(new int[] { 1, 2, 3 });
		assertArrayEquals(new int[] { 1, 2, 3 }, seen[0]);
	}

	private static void screen(View content) {
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(content);
		content.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		content.layout(0, 0, 480, 400);
	}

	private static MotionEvent touch(int action, int x, int y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void aTabHostWithoutTabsLaysOutAndADragSkipsHiddenTabs() {
		TabHost empty = new TabHost(RuntimeEnvironment.getApplication());
		screen(empty);
		assertEquals(0, empty.getSelectedIndex());

		TabHost host = new TabHost(RuntimeEnvironment.getApplication());
		Tab[] tabs = new Tab[4];
		for (int i = 0; i < tabs.length; i++) {
			host.addView(tabs[i] = new Tab(RuntimeEnvironment.getApplication()), new ViewGroup.LayoutParams(480, 400));
		}
		tabs[1].setVisibility(View.GONE);
		screen(host);
		// Dragged along the tab strip two panes on: the third visible tab
		host.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 5));
		host.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 5));
		host.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -560, 5));
		host.onTouchEvent(touch(MotionEvent.ACTION_UP, -560, 5));
		assertEquals(3, host.getSelectedIndex());
	}

	@Test
	public void aPaddedTabScrollsToTheEndOfItsContent() {
		Tab tab = new Tab(RuntimeEnvironment.getApplication());
		View content = new View(RuntimeEnvironment.getApplication());
		content.setMinimumHeight(1000);
		tab.addView(content);
		tab.setPadding(0, 20, 0, 20);
		screen(tab);
		tab.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		tab.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, -2000));
		tab.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, -2000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1000 - (400 - 40), tab.getScrollY());
	}
}
