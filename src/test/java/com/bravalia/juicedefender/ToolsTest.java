package com.bravalia.juicedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	// Runs the main looper until the program has started an activity (a worker thread posts it)
	private static Intent awaitStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 2400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("nothing started");
	}

	private static Intent mailIn(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	private static String attachedLog(Intent mail) throws IOException {
		Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "jdlog.txt").getPath(), log.getPath());
		return new String(Files.readAllBytes(new File(log.getPath()).toPath()));
	}

	@Test
	public void theInfoGatheringToolMailsItsReport() throws Exception {
		IGT igt = Robolectric.buildActivity(IGT.class).setup().get();
		igt.findViewById(R.id.startbox).performClick();
		Intent mail = mailIn(awaitStarted(igt));
		assertEquals("Mobile data:-1 - JuiceDefender", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.startsWith("Task: Mobile data\nDevice: "));
		assertTrue(report, report.contains("\nData method: "));
		assertNotNull(attachedLog(mail));
		assertTrue(igt.isFinishing());
	}
}
