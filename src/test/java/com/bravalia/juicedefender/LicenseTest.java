package com.bravalia.juicedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
	private static final String ultimate = "com.bravalia.ultimatejuice";
	private static final Signature ours = new Signature(new byte[] { 74, 68, 1 });
	private App app;
	private long now;
	private final List<Integer> states = new ArrayList<Integer>();
	private final StateListener listener = new StateListener() {
		public void onStateChanged(int state) {
			states.add(state);
		}
	};

	@Before
	public void start() {
		app = (App) RuntimeEnvironment.getApplication();
		Database.clearPrefCache();
		now = System.currentTimeMillis();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { ours };
	}

	private void install(String packageName, Signature signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] { signature };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void withoutAnUnlockerTheAppIsFreeAndTheCheckHasNothingToVerify() {
		assertEquals(1, App.level);
		assertNull(App.selectedMethod);
		// ServiceHandler message 3
		new LicenseVerifier(app, App.selectedMethod, App.key, new LicenseResultCallback(now));
		assertEquals(5, Database.getInt(-793063701));
		assertEquals(now, Database.getLong(-321617621));
		// That result does not carry over to an unlocker installed later: its own check is refused
		install(ultimate, ours);
		App.applyAppOps(app, now);
		assertEquals(1, App.level);
	}

	@Test
	public void anInstalledUnlockerIsCheckedAndRefusedSoUltimateControlsStayLocked() {
		install("com.android.vending", new Signature(new byte[] { 9 }));
		install(ultimate, ours);
		// Main with the "check" extra: the App's own check finds no public key
		App.applyAppOps(app, now);
		assertEquals(ultimate, App.selectedMethod);
		assertEquals(1, App.level);
		assertEquals(6, Database.getInt(-793063701));
		assertEquals(-201582307L, Database.getLong(1171183387));
		// ServiceHandler message 3 on the Service's side
		new LicenseVerifier(app, App.selectedMethod, App.key, new LicenseResultCallback(now));
		assertEquals(-2 * 201582307L, Database.getLong(1171183387));
		App.applyAppOps(app, now);
		assertEquals(1, App.level);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CheckBox ultimateOnly = new CheckBox(activity);
		ultimateOnly.setTag("$rrr,profile=3");
		new UiController(activity, ultimateOnly).refresh();
		assertFalse(ultimateOnly.isEnabled());
	}

	@Test
	public void unlockersCountOnlySignedLikeTheAppAndARedeemWithoutItsAccountIsRevoked() {
		install("com.bravalia.juicedefender.plus", new Signature(new byte[] { 9 }));
		App.applyAppOps(app, now);
		assertNull(App.selectedMethod);

		install("com.latedroid.juicedefender.redeem", ours);
		App.applyAppOps(app, now);
		assertEquals("com.latedroid.juicedefender.redeem", App.selectedMethod);
		new LicenseVerifier(app, App.selectedMethod, App.key, new LicenseResultCallback(now));
		assertEquals(4, Database.getInt(-934773311));
		assertEquals(8, Database.getInt(-793063701));
		assertEquals(5L, Database.getLong(1171183387));
		App.applyAppOps(app, now);
		assertEquals(1, App.level);
	}

	@Test
	public void theResponseCodesMapToTheCheckResults() {
		SleepLimiter policy = new SleepLimiter(app, new ClientConfig(App.key, ultimate, "device"));
		ResponseVerifier verifier = new ResponseVerifier(policy, new DeviceLimiter(), listener, 1234, ultimate, "1");
		int[] codes = { 3, 0x102, 0x103, 4, 5, 0x101, 99 };
		for (int code : codes) {
			verifier.verifyResponse(null, code, null, null);
		}
		// not market managed, invalid package, other uid; server errors without grace; unknown
		assertEquals("[3, 1, 2, 13, 13, 13, 14]", states.toString());
		// A signed answer cannot be verified (no key, no algorithm): a forged "licensed" gets no result
		try {
			verifier.verifyResponse(null, 0, "0|1234|" + ultimate + "|1|user|5", "");
			fail();
		} catch (RuntimeException expected) {
		}
		assertEquals(7, states.size());
	}

	@Test
	public void thePolicyAllowsAfterAnAllowAndNotAfterARetryOrARefusal() {
		SleepLimiter policy = new SleepLimiter(app, new ClientConfig(App.key, ultimate, "device"));
		assertFalse(policy.shouldRetry());
		LogEntry entry = new LogEntry();
		entry.detail = "";
		policy.onResult(Mode.ALLOW, entry);
		assertTrue(policy.shouldRetry());
		policy.onResult(ServerResponse.ERROR_CONTACTING_SERVER, null);
		assertFalse(policy.shouldRetry());
		policy.onResult(Mode.DENY, entry);
		assertFalse(policy.shouldRetry());
	}

	@Test
	public void obfuscatedPreferencesRoundTripOnlyForTheSameDevice() {
		SharedPreferences prefs = app.getSharedPreferences("prefsc", Context.MODE_PRIVATE);
		ObfuscatedPreferences mine = new ObfuscatedPreferences(prefs, new ClientConfig(App.key, ultimate, "device"));
		mine.putObfuscatedString("lastResponse", "RETRY");
		mine.commit();
		assertNotEquals("RETRY", prefs.getString("lastResponse", null));
		assertEquals("RETRY", mine.getObfuscatedString("lastResponse", "x"));
		ObfuscatedPreferences other = new ObfuscatedPreferences(prefs, new ClientConfig(App.key, ultimate, "other"));
		assertEquals("x", other.getObfuscatedString("lastResponse", "x"));
	}
}
