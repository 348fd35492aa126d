package com.bravalia.juicedefender;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalia.widgets.RangeBar;
import com.bravalia.widgets.TabHost;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Settings are read and written through Database under int hash keys.
public class Main extends Activity {
	protected final static int[] intervalOptions = {15, 30, 60, 120, 300, 600, 900, 3600, 999999};
	protected  final static int[] brightnessSteps = { -80, -60, -40, -20, 0, 10, 20, 25, 30, 40, 45, 50, 55, 60, 70, 80, 90, 100, 125, 150 };
	protected final static int[] temperatureSteps = { 0, 25, 50, 70, 85, 100 };
	protected final static int[] adaptiveDurations = { 0, 1800000, 3600000, 7200000, 10800000, 0, 0, 7200000, 3600000, 1800000, 0 }; 
	
	TabHost tabHost;

	UiController uiHelper;
	int anchorTab;
	View anchorView;
	
	// View element references and related data
	boolean agreed = false;
	boolean serviceRestartPending = false;
	private boolean savedRestartPending = false;
	private int[] cpuFreqs;
	private String statusApps;
	boolean showHelp;
	boolean backupOnExit = false;

	private final String[] taskKillerPackages = { "com.rechild.advancedtaskkiller", "com.rechild.advancedtaskkillerpro", "com.rechild.cleaner", "biz.stachibana.TaskKiller", "com.bg.whitekiller", "com.petersun.bigkiller", "com.rhythm.hexise.task", "com.adao.android.atm", "com.advancekiller.pro", "com.bright.taskcleaner", "com.bright.taskcleaner.activity", "com.futonredemption.taskmanager", "com.futonredemption.taskmanager.donate", "com.memtaskcleaner.android", "com.curvefish.apps.processmanager.free", };
	private AlertDialog upgradeDialog = null;
	AlertDialog compareDialog = null;
	private boolean autoPrompt = false;
	boolean compareShown = false;
	private Runnable anchorRunnable = new RefreshRunnable(this);
	
	public final com.bravalia.widgets.RangeBarListener rangeListener = new RangeBarListener(this);
	public final View.OnClickListener radioListener = new ButtonClickListener(this);
	public final View.OnClickListener checkListener = new CheckBoxClickListener(this);
	public final View.OnClickListener helpListener = new ExpandClickListener(this);
	public final View.OnClickListener selfHelpListener = new VisibilityToggleListener(this);
	
	private int currentTab = 1;


	private AlertDialog passwordDialog = null;

	private final StringBuilder statusBuilder = new StringBuilder();
	private final StringBuilder secondaryBuilder = new StringBuilder();


	static void acceptAgreement(Main main) {
		main.agreed = true;
		long now = System.currentTimeMillis();
		Database.putBoolean(366921892, true);
		Database.putLong(-141472613, now);
		Database.putLong(2091722256, now + 4 * 24 * 60 * 60 * 1000L);
		Database.putLong(1173892944, now + 7 * 24 * 60 * 60 * 1000L);
		Database.putLong(1236551224, now);
		Analytics.track("agree/" + App.level);
		Database.putLong(2032634997, now);
		main.backupOnExit = true;
		main.initLayout();
		main.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!App.enabled) {
			getWindow().setBackgroundDrawable(null);

			String uri = App.beta ? "com.bravalia.juicedefender.beta" : "com.bravalia.juicedefender";
			setContentView(R.layout.uninstall);

			if (App.beta) {
				((TextView) findViewById(R.id.uninstalltext)).setText(R.string.uninstallbeta);
				((TextView) findViewById(R.id.uninstallfollow)).setText("");
				((Button) findViewById(R.id.uninstallbutton)).setText(R.string.uninstallbetabutton);
				findViewById(R.id.uninstallbutton).setOnClickListener(new UninstallClickListener(this, uri));
			} else {
				findViewById(R.id.uninstallbutton).setOnClickListener(new MarketClickListener(this));
			}
			return;
		}

		new Analytics(this);

		// Pseudo-random user groups
		long now = System.currentTimeMillis();
		Database.putInteger(977908688, (int) (now % 3));
		Database.putInteger(977908692, (int) (now % 7));

		// Installed version name
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo("com.bravalia.juicedefender", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		String lastVersion = Database.getString(-180540521);
		if (!versionName.equals(lastVersion)) {
			Database.putString(564233425, lastVersion);
			Database.putString(-180540521, versionName);
			Database.putLong(-454733985, now);
		}
		Database.putBoolean(1816105041, !"".equals(Database.getString(564233425)) && now - Database.getLong(-454733985) < 24 * 60 * 60 * 1000);

		Database.putBoolean("nyepromo".hashCode(), now < 1325397600000L);
		
		if (Database.getLong(-141472613) == 0 && !Database.getBoolean(366921892)) {
			Analytics.track("install/" + App.level);
			
			setContentView(R.layout.intro);

			findViewById(R.id.intronext).setOnClickListener(new RefreshClickListener(this));
            findViewById(R.id.introquit).setOnClickListener(new CloseClickListener(this));
            
		} else {
			agreed = true;
			Database.putBoolean(366921892, true);
			initLayout();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!App.enabled) {
			return;
		}

		long now = System.currentTimeMillis();

		if (agreed) {
			Analytics.track("open" + App.level);
		}

		// Cancel any pending startup requests
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(PendingIntent.getService(this, 0, new Intent(this, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER"), PendingIntent.FLAG_CANCEL_CURRENT));

		// Re-check the level when asked to; a changed level needs a service restart
		if (getIntent().getBooleanExtra("check", false)) {
			int oldLevel = App.level;
			App.applyAppOps(this, now);
			if (App.level != oldLevel) {
				serviceRestartPending = true;
			}
		}

		PackageManager pm = getPackageManager();

		// Overclocker app
		String[] overclockerApps = { "com.mhuang.overclocking", "org.freecoder.widgets.overclock", "com.open.overclocker", "pt.com.darksun.milestoneoverclock" };

		Database.putBoolean(-634314815, false);

		for (String packageName : overclockerApps) {
			try {
				pm.getPackageInfo(packageName, 0);
				Database.putBoolean(-634314815, true);
			} catch (PackageManager.NameNotFoundException e) {}
		}

		// Signed by same author as Juice Plotter
		Database.putBoolean(-113039418, pm.checkSignatures("com.bravalia.juicedefender", "com.bravalia.juiceplotter") >= 0);

		// Signed by same author as SeePU
		Database.putBoolean(158859070, pm.checkSignatures("com.bravalia.juicedefender", "com.bravalia.seepu") >= 0);

		// Auto killer apps
		String[] killers = { "com.rs.autokiller", "com.rs.autorun" };
		Database.putBoolean(-1009901292, false);
		for (String packageName : killers) {
			try {
				pm.getPackageInfo(packageName, 0);
				Database.putBoolean(-1009901292, true);
			} catch (PackageManager.NameNotFoundException e) {}
		}

		// Task killers
		String[] packageList = taskKillerPackages;
		Database.putBoolean(342802538, false);
				
		for (String packageName : packageList) {
			try {
				pm.getPackageInfo(packageName, 0);
				Database.putBoolean(342802538, true);
			} catch (PackageManager.NameNotFoundException e) {}
		}

		Service.checkEnvironment();

		int currentPreset = Database.getInt(-309425751);
		boolean switchedToPlus = false;
		if (App.level == 1 && currentPreset == 2) {
			Database.putInteger(-309425751, 3);
			switchedToPlus = true;
		}
		applyServiceState(switchedToPlus);

		int batteryLevel = Database.getInt(109757599);
		if (!switchedToPlus && agreed && batteryLevel > 160 && Database.getBoolean(1836207775)) {
			if (Database.getLong(1698226268) + 24 * 60 * 60 * 1000 < now && Database.getLong(2091722256) < now && !Database.getBoolean(-938102371)) {
				pleaseRate(true);
			} else if (App.level == 1 && Database.getLong(1698226268) + 5 * 60 * 1000 < now && Database.getLong(1173892944) < now) {
				autoPrompt = true;

				if (upgradeDialog == null) {
					View content = getLayoutInflater().inflate(R.layout.upgrade, null);
					UiController helper = new UiController(this, content);
					helper.refresh();

					upgradeDialog = new AlertDialog.Builder(this).setView(content).setCancelable(true).setOnCancelListener(new UpgradeCancelListener()).show();

					Database.putInteger(-1335090116, Math.max(0, Database.getInt(-1335090116)) + 1);
					Analytics.track("upgrade/auto");
				}
			}
		}

		Database.putLong(1698226268, now);

		Database.putBoolean(764361465, Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (!App.enabled || !agreed) {
			return;
		}

		Analytics.track("exit" + App.level);
		
		if (backupOnExit || serviceRestartPending) {		
			BackupUtil.backupSettings(getApplicationContext(), backupOnExit, true);
		}
		
		if (serviceRestartPending) {
			// Delay the restart before Honeycomb
			long delay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 0 : 6000;
			long time = System.currentTimeMillis() + delay;
			PendingIntent operation = PendingIntent.getService(this, 0, new Intent(this, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER").putExtra("time", time), PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmMgr.set(AlarmManager.RTC, time, operation);
			
		}

		serviceRestartPending = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Analytics.dispatch();
	}
	
	final void initLayout() {
		
		getWindow().setBackgroundDrawable(null);
		App.applyLocale(getApplicationContext(), false);

		int preset = Database.getInt(-309425751);
		setContentView(preset == 5 ? R.layout.advanced : preset == 4 ? R.layout.customize : R.layout.main);

		tabHost = (TabHost) findViewById(R.id.root);
		tabHost.setOnTabChangeListener(new TabChangeListener(this));

		Database.updateStats();
		
		RangeBar range = ((RangeBar) findViewById(R.id.rangestats));

		range.setCaptions("::" + formatStats());

		Database.putInteger(-1088953476, 1);

		uiHelper = new UiController(this, tabHost);

		refreshLog();
		refreshCpuControls();
		
		findViewById(R.id.textnyepromo).setOnClickListener(new PromoListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!App.enabled || !agreed) {
			return;
		}

		resetStats();
		
		Database.putInteger(1098168578, 0);
		Database.putInteger(1140394429, 0);
		Database.putInteger(1280752795, 0);

		// Show the location list
		if (Database.getInt(-309425751) >= 4) {
			refreshLocations();
		}

		// Show enabled/disabled apps summary
		if (Database.getInt(-309425751) >= 3) {
			
			statusBuilder.setLength(0);
			if (Database.getBoolean(1928363151)) {
				int[] list = Database.getIntArray(-751669027);
				if (list.length > 0) {
					statusBuilder.append(getString(R.string.enable)).append(": ");
					for (int i = 0; i < Math.min(list.length, 4); i++) {
						statusBuilder.append(Database.getString(list[i])).append(", ");
					}
					statusBuilder.setLength(statusBuilder.length() - 2);
					if (list.length > 4) {
						statusBuilder.append("... ");
					} else {
						statusBuilder.append(" - ");
					}
				}
				int[] screenOffList = Database.getIntArray(-1318634170);
				if (screenOffList.length > 0) {
					statusBuilder.append(getString(R.string.enablewhenscreenoff)).append(": ");
					for (int i = 0; i < Math.min(screenOffList.length, 4); i++) {
						statusBuilder.append(Database.getString(screenOffList[i])).append(", ");
					}
					statusBuilder.setLength(statusBuilder.length() - 2);
					if (screenOffList.length > 4) {
						statusBuilder.append("... ");
					} else {
						statusBuilder.append(" - ");
					}
				}
				if (Database.getInt(-309425751) != 2) {
					int[] disableList = Database.getIntArray(1453998798);
					if (disableList.length > 0) {
						statusBuilder.append(getString(R.string.disable)).append(": ");
						for (int i = 0; i < Math.min(disableList.length, 4); i++) {
							statusBuilder.append(Database.getString(disableList[i])).append(", ");
						}
						statusBuilder.setLength(statusBuilder.length() - 2);
						if (disableList.length > 4) {
							statusBuilder.append("... ");
						}
					}
				}
			}
			statusApps = statusBuilder.toString();
		}

		refreshControls();

		tabHost.setSelectedTab(currentTab, true, true);
	}


	public final void rateOnMarket() {
		pleaseRate(false);
	}

	public final void pleaseRate(boolean auto) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.promptshare2)).setMessage(getString(auto ? R.string.pleaseratepromptauto : R.string.pleaserateprompt)).setPositiveButton(getString(R.string.sure), new RateYesClickListener(this)).setNegativeButton(getString(R.string.nah), new RateNoClickListener()).setNeutralButton(getString(R.string.asklater), new RateLaterListener()).show();
		Analytics.track(auto ? "rate/auto" : "rate/manual");
	}

	static void clearCompareDialog(Main main) {
		main.compareDialog = null;
	}

	static void postponeUpgrade(long interval) {
		int shownCount = Math.max(0, Database.getInt(-1335090116));
		Database.putLong(1173892944, Math.max(Database.getLong(1173892944), (System.currentTimeMillis() + Math.min(30 * 24 * 60 * 60 * 1000L, shownCount * interval))));
	}

	public void dismissUpgrade() {
		if (upgradeDialog != null) {
			postponeUpgrade(20 * 24 * 60 * 60 * 1000);
			upgradeDialog.dismiss();
			upgradeDialog = null;
			Analytics.track("upgrade/no");
		}
	}

	public void compareFeatures() {
		postponeUpgrade(3 * 24 * 60 * 60 * 1000);
		
		// Auto prompt for upgrade, now shows compare dialog
		if (upgradeDialog != null) {
			Analytics.track("upgrade/compare");
			Analytics.track("compare/auto");
			
			upgradeDialog.dismiss();
			upgradeDialog = null;
		} else {
			Analytics.track("compare/manual");
		}
		
		View content = getLayoutInflater().inflate(R.layout.features, null);	
		UiController helper = new UiController(this, content);
		helper.refresh();

		compareDialog = new AlertDialog.Builder(this).setView(content).setCancelable(true).setOnCancelListener(new CompareCancelListener(this)).show();

	}

	public void getPlus() {
		postponeUpgrade(7 * 24 * 60 * 60 * 1000);

		if (compareDialog != null) {
			compareShown = true;
		}

		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.bravalia.juicedefender.plus" + (autoPrompt ? "&referrer=utm_source%3Djd%26utm_medium%3Dauto%26utm_campaign%3Duj" : "&referrer=utm_source%3Djd%26utm_medium%3Dbtn%26utm_campaign%3Duj"))));
			Analytics.track("getplus" + (autoPrompt ? "/auto" : "/manual") + (compareShown ? "/compare" : "/direct"));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=com.bravalia.juicedefender.plus")));
		}
	}



	public void getUltimate() {
		postponeUpgrade(7 * 24 * 60 * 60 * 1000);

		if (compareDialog != null) {
			compareShown = true;
		}

		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.bravalia.ultimatejuice" + (autoPrompt ? "&referrer=utm_source%3Djd%26utm_medium%3Dauto%26utm_campaign%3Duj" : "&referrer=utm_source%3Djd%26utm_medium%3Dbtn%26utm_campaign%3Duj"))));
			Analytics.track("getultimate" + (autoPrompt ? "/auto" : "/manual") + (compareShown ? "/compare" : "/direct"));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=com.bravalia.ultimatejuice")));
		}

	}


	static void resetStats() {
		Database.putBoolean(941860740, false);
		Database.putInteger("zero".hashCode(), 0);
		Database.putInteger("hundred".hashCode(), 100);
		Database.putInteger(-1202871817, Database.getInt(1692092679));
		Database.putInteger(1692092679, 0);
		Database.putInteger(814329357, 0);
		Database.putBoolean(321617016, false);
		Database.putBoolean(-1451848770, false);
		Database.putBoolean(-770770854, false);
	}

	public void doSetLanguage() {
		App.applyLocale(getApplicationContext(), true);
		
		initLayout();
	}

	private void applyServiceState(boolean startDelayed) {
		int preset = Database.getInt(-309425751);
		Database.putBoolean(-768815963, preset < 4);
		if (preset < 4) {
			Database.putBoolean(-338238530, true);
		}
		Service.applyProfile();
		
		if (startDelayed) {
			ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.empty), getString(R.string.loadingsettings), true, false);
			Database.putBoolean(1836207775, false);
			startService(new Intent(this, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER").putExtra("time", System.currentTimeMillis()));
			tabHost.postDelayed(new LoadingRunnable(this, dialog), 2000);
		}

	}

	public void doChooseProfile() {
		Database.putInteger(-309425751, Database.getInt(-1202871817));
		Database.putInteger(-1202871817, 0);
		if (Database.getInt(-309425751) == 4) {
			Service.resetDefaults();
		}
		applyServiceState(true);
	}


	public void resetScheduleControls() {
		Service.resetScheduleTargets();
	}


	public void resetPeakControls() {
		Service.resetPeakTargets();
	}


	public void resetScreenControls() {
		Service.resetScreenTargets();
	}


	public void resetAppsControls() {
		Service.resetAppTargets();
	}


	final void scrollToAnchor(View anchorView) {
		anchorTab = currentTab;
		this.anchorView = anchorView;
		tabHost.removeCallbacks(anchorRunnable);
		tabHost.postDelayed(anchorRunnable, 100);
	}


	final void refreshControls() {
		showHelp = Database.getBoolean(-338238530);
		Database.getBoolean(445344984);
		
		currentTab = Database.getInt(-1088953476);

		// Check if service needs to be restarted
		if (Database.getBoolean(1836207775) && !serviceRestartPending && !savedRestartPending) {
			serviceRestartPending |= !App.getRunning();
		}

		tabHost.selectTab(currentTab);
			
		uiHelper.refresh();

	}

	public void updateViewsThread() {
		runOnUiThread(new UiUpdateRunnable(this));
	}

	@Override
	public void onPause() {
		super.onPause();

		if (!App.enabled) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		serviceRestartPending = savedRestartPending;
		if ((request == 2 || request == 5 || request == 3 || request == 4 || request == 6) && result == RESULT_OK) {
			serviceRestartPending = true;
		}
		if (Database.getBoolean(1836207775) != App.getRunning()) {
			serviceRestartPending = true;
		}
	}


	public void clearApiHooks() {
		Database.putStringArray(-1702478442, new String[0]);
		Database.putStringArray(1543591513, new String[0]);
		Database.putInteger(497929868, 0);
	}

	public void backupSettings() {
		BackupUtil.backupSettings(getApplicationContext(), true, true);
	}


	public void restoreSettings() {
		BackupUtil.restoreSettings(getApplicationContext(), false, false);
		applyServiceState(true);
	}

	public void restoreSettingsAndLocations() {
		BackupUtil.restoreSettings(getApplicationContext(), true, false);
		applyServiceState(true);
	}

	public String formatLastBackup(RuleCondition... params) {
		long backupTimestamp = BackupUtil.getBackupTimestamp(getApplicationContext());
		return backupTimestamp == 0 ? getString(R.string.formatbackup, "N/A") : getString(R.string.formatbackup, DateUtils.getRelativeTimeSpanString(backupTimestamp, System.currentTimeMillis(), 0, 0));
	}

	public void refreshLog() {
		if (Database.getBoolean(-511229355)) {
			((TextView) findViewById(R.id.fulllog)).setText(Database.getLogText(250, true));
		} else {
			((TextView) findViewById(R.id.shortlog)).setText(Database.getLogText(20, false));
		}
	}

	public void setScreenSync() {
		if (Database.getBoolean(-620864442)) {
			if (!Database.getBoolean(-751183070)) {
				Database.putBoolean(-416430841, Database.getBoolean(1261407986) || Database.getBoolean(1817564813));
			}
			if (!Database.getBoolean(1735556904)) {
				Database.putBoolean(1186290701, Database.getBoolean(1817564813));
			}
		}
	}
	
	public void setMinBrightness() {
		savedRestartPending = serviceRestartPending;
		serviceRestartPending = false;
		startActivityForResult(new Intent(this, SetMinBrightness.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 6);
	}
	
	public void configureApps() {
		savedRestartPending = serviceRestartPending;
		serviceRestartPending = false;
		startActivityForResult(new Intent(this, Apps.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 2);
	}


	public void configureSyncAccounts() {
		savedRestartPending = serviceRestartPending;
		serviceRestartPending = false;
		startActivityForResult(new Intent(this, Sync.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 5);
	}


	public void configureBTDevices() {
		savedRestartPending = serviceRestartPending;
		serviceRestartPending = false;
		startActivityForResult(new Intent(this, BluetoothDevices.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 3);
	}
	
	public void getChangelog() {
		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://product.example/changelog")));
			Analytics.track("chglog");
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	public void goBravalia() {
		try {
			Analytics.track("ws");
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://developer.example")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	public void goWeb() {
		try {
			Analytics.track("ws");
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.product.example")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			
		}
	}

	public void goTwitter() {
		try {
			Analytics.track("twitter");
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://twitter.com/exampleproduct")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			
		}		
	}
	
	public void goGooglePlus() {
		try {
			Analytics.track("googleplus");
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://plus.google.com/000000000000000000000")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			
		}		
	}
	
	public void goFacebook() {
		try {
			Analytics.track("facebook");
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://facebook.com/exampleproduct")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			
		}		
	}
	
	public void goManual() {
		try {
			Analytics.track("guide");
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.product.example/overview/")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	
	public void getSupport() {
		try {
			Analytics.track("support");
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://support.product.example")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	public void sendLog () {
		new AlertDialog.Builder(this).setMessage(getString(R.string.describeissue)).setPositiveButton(getString(R.string.ok), new SendLogClickListener(this)).setNegativeButton(getString(R.string.cancel), new DismissListener()).setCancelable(true).show();
	}

	public void refreshInterface() {
		DeviceUtil.tryEnableData(this);
	}
	
	public void phoneInfo() {
		serviceRestartPending = false;
		try {
			startActivity(new Intent("android.intent.action.MAIN").setClassName("com.android.settings", "com.android.settings.RadioInfo"));
		} catch (ActivityNotFoundException e) {
			
		}
	}	

	public void setDebugLog() {
		Database.refreshPrefFlag();
	}


	public void sendReportIGT() {
		serviceRestartPending = false;
		startActivity(new Intent(this, IGT.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
	}
	
	public void sendReportApnMethod() {
		App.openFeedbackForm(this, "dHFLQlNCdUtCYTliUE81Rmc0WnItMGc6MQ",
				new int[] { 0, 2, 4, 12, 6, 8 });
	}

	public void sendReportRequireDataDisable() {
		App.openFeedbackForm(this, "dFVLdHFGWnNSVk9tZG5vYXdtZUVSbVE6MQ",
				new int[] { 0, 2, 4, 12, 6, 8 });
	}

	public void sendReportAospWorks() {
		App.openFeedbackForm(this, "dEtzNjg2NXJjSUVpNWN2a2xjVDgyWHc6MQ",
				new int[] { 0, 1, 2, 4, 11, 6 });
	}
	
	public void sendReportLteCapable() {
		App.openFeedbackForm(this, "dEVXT092eG9OZWZDLUlDbDRaaW1rM0E6MQ",
				new int[] { 0, 1, 2, 4, 6, 8 });
	}

	
	public void goLteForum() {
		try {
			startActivity(new Intent(
					"android.intent.action.VIEW",
					Uri.parse("http://feedback.developer.example/forums/70437-feedback/suggestions/2235451-4g-lte-support-")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void sendReportAospFubar() {
		App.openFeedbackForm(this, "dGVZUlN1TUxBYmJZZnhDVE1CQXEzTHc6MQ",
				new int[] { 0, 2, 4, 12, 6, 8 });
	}
	
	public void spreadTheWord() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setData(Uri.parse("http://product.example"));
		String[] messages = new String[] { getString(R.string.spreadthewordmessage), getString(R.string.spreadthewordmessage1), getString(R.string.spreadthewordmessage2), getString(R.string.spreadthewordmessage3), getString(R.string.spreadthewordmessage4), getString(R.string.spreadthewordmessage5), getString(R.string.spreadthewordmessage6) };
		int index = Database.getInt(977908692);
		intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(String.valueOf(messages[index])).append(" ").append("http://product.example").toString());
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.spreadthewordtitle));
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, null));

		Toast.makeText(this, "Thank you!", Toast.LENGTH_LONG).show();
		Analytics.track("share");
		
	}
	
	public void brag() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setData(Uri.parse("http://product.example"));
		intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(getString(
				App.level >= 3 ? R.string.bragmessageultimate : App.level == 2 ? R.string.bragmessageplus : R.string.bragmessagefree, formatStats())).append(" ").append("http://product.example").toString());
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.spreadthewordtitle));
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, null));

		Toast.makeText(this, "Whoa!", Toast.LENGTH_LONG).show();
		Analytics.track("brag");
	}
	
	
	public void getPlotter() {
		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.bravalia.juiceplotter")));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://andappstore.com/AndroidApplications/apps/JuicePlotter")));
		}
	}

	public void getSeepu() {
		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.bravalia.seepu")));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://andappstore.com/AndroidApplications/apps/SeePU")));
		}
	}
	
	public void getAutokiller() {
		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.rs.autokiller")));
		} catch (ActivityNotFoundException e) {
		}
	}

	
	public void refreshLocations() {
		LinearLayout holder = (LinearLayout) findViewById(R.id.locations);

		holder.removeAllViews();

		int count = 1;
		for (LocationSample p : (List<LocationSample>) Database.getLocations()) {
			View sectionHeading = getLayoutInflater().inflate(R.layout.location, null);

			boolean disabled = p.isUnavailable();
			boolean trained = p.isReliable();
			int score = p.getScore();
			((TextView) sectionHeading.findViewById(R.id.locsection)).setText(new StringBuilder(String.valueOf(p.getAverageProvider())).append(" ").append(disabled ? getString(R.string.ignoredtitle) : trained ? "" : getString(R.string.locationtrainingformat, score)).toString());
			((TextView) sectionHeading.findViewById(R.id.locdesc)).setText(getString(R.string.locationdescformatnewer, (int) p.getBaseAccuracy(), (int) p.accuracy, p.getHashIds().length));
			sectionHeading.findViewById(R.id.locdesc).setTag(new StringBuilder("$w,,,zero=").append(disabled ? "1" : "0").toString());

			sectionHeading.findViewById(R.id.lochelpconfigure).setTag(new StringBuilder("$w,,,showhelp=1:configurelocation=").append(count).toString());

			sectionHeading.findViewById(R.id.locview).setTag(new StringBuilder("$r,configurelocation=").append(count).append(",,,viewLocation").toString());

			sectionHeading.findViewById(R.id.locconfigure).setTag(new StringBuilder("$c,configurelocation=").append(count).toString());
			sectionHeading.findViewById(R.id.locconfiguregroup).setTag(new StringBuilder("$g,,,configurelocation=").append(count).append("|trainlocation=").append(count).append("|clearlocation=").append(count).toString());
			sectionHeading.findViewById(R.id.locconfiguregroup2).setTag(new StringBuilder("$g,,,configurelocation=").append(count).append("|trainlocation=").append(count).append("|clearlocation=").append(count).toString());

			sectionHeading.findViewById(R.id.loctrain).setTag(new StringBuilder("$r,zero=").append(trained ? "1" : "0").append(":trainlocation@").append(count).append(",,").append(disabled ? "zero=1" : "").append(",refreshLocations").toString());
			sectionHeading.findViewById(R.id.lockeepenabled).setTag(new StringBuilder("$r,zero=").append(p.flagged ? "0" : "1").append(":configurelocation@").append(count).append(",basewifi=0,").append(disabled ? "zero=1" : "").append(",keepEnabledLocation").toString());
			sectionHeading.findViewById(R.id.locignored).setTag(new StringBuilder("$r,zero=").append(disabled ? "0" : "1").append(":configurelocation@").append(count).append(",,,ignoreLocation").toString());
			sectionHeading.findViewById(R.id.locclear).setTag(new StringBuilder("$r,clearlocation=").append(count).append(",,,refreshLocations").toString());

			sectionHeading.findViewById(R.id.loccleargroup).setTag(new StringBuilder("$g,,,clearlocation=").append(count).toString());
			sectionHeading.findViewById(R.id.loctraingroup).setTag(new StringBuilder("$g,,,trainlocation=").append(count).toString());

			sectionHeading.findViewById(R.id.locuntrainwarn).setTag(new StringBuilder("$w,,,zero=").append(trained ? "0" : "1").toString());
			sectionHeading.findViewById(R.id.loctrainwarn).setTag(new StringBuilder("$w,,,zero=").append(trained ? "1" : "0").toString());

			sectionHeading.findViewById(R.id.loctrainconfirm).setTag(new StringBuilder("$r,trainlocation=").append(count).append(",,,trainLocation").toString());
			sectionHeading.findViewById(R.id.loctraincancel).setTag("$r,trainlocation=0");

			sectionHeading.findViewById(R.id.locclearconfirm).setTag(new StringBuilder("$r,clearlocation=").append(count).append(",,,clearLocation").toString());
			sectionHeading.findViewById(R.id.locclearcancel).setTag("$r,clearlocation=0");

			if ("[UNAVAILABLE]".equals(p.getBaseProvider())) {
				sectionHeading.setTag("$g,,,zero=1");
			}

			holder.addView(sectionHeading);
			count++;
		}

		holder.setTag("$g,,locationenabled=1");

		Database.putInteger("zero".hashCode(), 0);

		UiController helper = new UiController(this, holder);
		helper.refresh();

	}

	private static void resetLocationIndices() {
		Database.putInteger(1280752795, 0);
		Database.putInteger(1140394429, 0);
		Database.putInteger(1098168578, 0);
	}

	public void ignoreLocation() {
		LocationSample p = Database.getLocation(Database.getInt(1280752795)-1);
		p.setUnavailable(!p.isUnavailable());
		Database.saveLocation(p);
		Database.sortLocations();

		resetStats();
		resetLocationIndices();
		refreshLocations();
	}

	
	public void clearLocation() {
		Database.removeLocation(Database.getInt(1098168578)-1);

		resetStats();
		resetLocationIndices();
		refreshLocations();
	}

	public void keepEnabledLocation() {
		LocationSample p = Database.getLocation(Database.getInt(1280752795)-1);
		p.flagged = !p.flagged;
		Database.saveLocation(p);
		Database.reloadLocations();
		resetStats();
		resetLocationIndices();
		refreshLocations();
		
	}

	public void trainLocation() {
		LocationSample p = Database.getLocation(Database.getInt(1140394429)-1);
		boolean trained = p.isReliable();
		if (trained) {
			p.reset();
		} else {
			p.boost();
		}
		Database.saveLocation(p);
		Database.reloadLocations();
		resetStats();
		resetLocationIndices();
		refreshLocations();
	}
	
	
	public void viewLocation() {
		savedRestartPending = serviceRestartPending;
		serviceRestartPending = false;

		boolean mapsAvailable = false;
		
		try {
			
			Class.forName("com.bravalia.juicedefender.MapLocation");
			mapsAvailable = true;
		} catch (Exception e) {
			
		}
		if (mapsAvailable) {
			try {
				startActivityForResult(new Intent(this, MapLocation.class).putExtra("index", Database.getInt(1280752795)-1).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 4);
			} catch (Exception e) {
				mapsAvailable = false;
			}
		}
		
		if (!mapsAvailable) {
			LocationSample sample = Database.getLocation(Database.getInt(1280752795)-1);
			String lat = String.format(Locale.US, "%1.4f", sample.getAverage().getLatitude());
			String lon = String.format(Locale.US, "%1.4f", sample.getAverage().getLongitude());
			int zoom = 20 - (int) Math.sqrt(sample.getAverage().getAccuracy() / 100);
			
			try {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("geo:" + lat + "," + lon + "?z=" + zoom)));
			} catch (ActivityNotFoundException e) {
					Toast.makeText(this, "Maps app not found!", Toast.LENGTH_LONG).show();
			}
		}
		

		resetStats();
		resetLocationIndices();
	}

	public void enableBands() {
		Database.putBoolean(1532986526, true);
		Database.putBoolean(1532986557, true);
		Database.putBoolean(1532986588, true);
	}

	public void checkBands() {
		int bands = (Database.getBoolean(1532986526) ? 1 : 0) + (Database.getBoolean(1532986557) ? 1 : 0) + (Database.getBoolean(1532986588) ? 1 : 0);
		if (bands < 2) {
			Database.putBoolean(-794460488, false);
		}
	}

	public void locationNtModeTrainStart() {
		Database.putLong(2020078641, System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7);
	}
	
	public void location4gTrainStart() {
		Database.putLong(1036705531, System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7);
	}

	public void allowRoot() {
		serviceRestartPending = false;

		Thread thread = new Thread(new RootCheckRunnable(this));
		thread.start();

		serviceRestartPending = false;
	}

	final void refreshCpuControls() {
		if (Database.getBoolean(523657946)) {
			if (Database.getInt(-309425751) == 5) {
				cpuFreqs = Database.getIntArray(508035155);
				RangeBar range = ((RangeBar) findViewById(R.id.rangecpu));
					
				range.setMax(cpuFreqs.length-1);
	
				range.setValue(0, Database.getInt(-422051992));
				range.setValue(1, Database.getInt(-708343502));
				range.setValue(2, Database.getInt(1354144662));
			}
		}
	}
	
	
	public void setupCPU() {
		Thread thread = new Thread(new ReloadRunnable(this));
		thread.start();
	}

	public void changeGovernor() {
		if (Database.getBoolean(523657946)) {
			String[] govnames = Database.getStringArray(986246989);
			int currentGov = Database.getInt(-1029891412);
			Database.putInteger(-1029891412, (currentGov + 1) % govnames.length);
		}
	}
	
	public void checkLocationProvider() {
		String providers = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (providers != null && !providers.contains("network")) {
			boolean saved = serviceRestartPending;
			serviceRestartPending = false;
			new AlertDialog.Builder(this).setMessage(getString(R.string.networkprovider)).setPositiveButton(getString(R.string.enableit), new LocationSettingsClickListener(this)).setNeutralButton(getString(R.string.proceedanyway), new SetFlagClickListener(this, saved)).setCancelable(true).setOnCancelListener(new CancelFlagListener(this, saved)).show();
		}
	}


	public void uninstallAosp() {
		AospSetup.reset();				
		AospSetup.uninstall(this);
	}
	
	final void runAospSetup() {
		ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.pleasewait));
		Thread thread = new Thread(new ProgressRunnable(this, dialog));
		thread.start();	
	}

	public void setupAosp() {
		int setupState = Database.getInt(1558608648);
		boolean relaxedMode = Database.getBoolean(-1053594856);
		boolean inGoogle = setupState == 21;
		if (setupState == 10) {
			runAospSetup();
		} else {
			// Check USB debugging
			if (Settings.Secure.getInt(getContentResolver(), "adb_enabled", 0) == 0) {
				Database.logError("JuiceDefender.Main", "USB debugging must be enabled!");
				new AlertDialog.Builder(this).setMessage(getString(R.string.usbdebugging)).setPositiveButton(getString(R.string.enableusbdebugging), new DebugSettingsClickListener(this)).setNeutralButton(getString(R.string.cancel), new DismissListener()).show();
				return;
			}

			if (relaxedMode || inGoogle) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.setupaospforcedtitle)).setMessage(getString(inGoogle ? R.string.setupaospforced2prompt : R.string.setupaosprelaxedprompt)).setPositiveButton(getString(R.string.setupaospforcedok2), new MainDialogClickListener(this)).setNegativeButton(getString(R.string.setupaospforcedcancel2), new DismissListener()).show();
				return;
			}

			if (setupState == 20) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.setupaospforcedtitle)).setMessage(getString(R.string.setupaospforcedprompt)).setNegativeButton(getString(R.string.setupaospforcedcancel), new DismissAndRefreshListener(this)).setPositiveButton(getString(R.string.setupaospforcedok), new SetupDialogHost(this)).show();
				return;
			}
		}
	}

	public void enterSMSPassword() {
		if (Database.getBoolean(-337223825)) {
			View dialogContent = getLayoutInflater().inflate(R.layout.password, null);

			UiController helper = new UiController(this, dialogContent);
			helper.refresh();

			passwordDialog = new AlertDialog.Builder(this).setView(dialogContent).setCancelable(true).setOnCancelListener(new PasswordCancelListener(this)).show();

			((EditText) passwordDialog.findViewById(R.id.smspassword)).setText(Database.getString(109566240));
		} else {
			updateSmsReceiver();
		}
	}

	public void confirmPassword() {
		Database.putBoolean(-337223825, false);
		if (passwordDialog != null) {
			String password = ((EditText) passwordDialog.findViewById(R.id.smspassword)).getText().toString();
			passwordDialog.dismiss();
			passwordDialog = null;
			if (password != null) {
				Database.putString(109566240, password);
				if (password.length() > 3) {
					Database.putBoolean(-337223825, true);
				}
			}
		}
		updateSmsReceiver();
	}

	public void dismissPassword() {
		if (passwordDialog != null) {
			passwordDialog.dismiss();
		}
		passwordDialog = null;

		Database.putBoolean(-337223825, false);

		updateSmsReceiver();
	}

	private void updateSmsReceiver() {
		boolean enabled = Database.getBoolean(-337223825);
		getPackageManager().setComponentEnabledSetting(new ComponentName("com.bravalia.juicedefender", "com.bravalia.juicedefender.SmsReceiver"), enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		Database.logInfo("JuiceDefender.Main", new StringBuilder("SMS receiver ").append(enabled ? "enabled" : "disabled").toString());
	}

	public void disableDataOnWifi() {
	}


	private static StringBuilder appendSeparator(StringBuilder builder) {
		if (builder.length() > 0) {
			builder.append(", ");
		}
		return builder;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!App.enabled) {
			return false;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!App.enabled || !agreed) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				if (this.tabHost.getSelectedIndex() == 1) {
					finish();
				} else {
					this.tabHost.selectTab(1);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (App.enabled && agreed) {
				int index = this.tabHost.getSelectedIndex();
				this.tabHost.selectTab((keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0) + index);
			}
		}
		return false;
	}

	public String formatStats(RuleCondition... params) {
		int stats = Database.getInt(109757599);
		return (stats > 100 ? String.format("x%1.2f", stats * ((float) 1 / 100)) : "N/A");
	}
	
	public String formatVersionString(RuleCondition... params) {
		return getString(R.string.versionformat, Database.getString(-180540521));
	}

	public String formatUpdated(RuleCondition... params) {
		return getString(R.string.updatedformat, Database.getString(564233425));
	}

	public String formatStatusService(RuleCondition... params) {
		return App.getRunning() ? getString(serviceRestartPending ? R.string.servicerestart : R.string.servicerunning) : getString(serviceRestartPending && Database.getBoolean(1836207775) ? R.string.servicewillstart : R.string.servicenotrunning);
	}

	public String formatStatusControls(RuleCondition... params) {
		statusBuilder.setLength(0);

		if (Database.getBoolean(-460486569)) {
			statusBuilder.append(getString(R.string.data));
			if (Database.getBoolean(-1485253367)) {
				statusBuilder.append(" (").append(getString(R.string.cell)).append(')');
			}
		}
	
		if (Database.getBoolean(-1222792564)) {
			appendSeparator(statusBuilder).append(getString(R.string.wifi));
			secondaryBuilder.setLength(0);
			secondaryBuilder.append(" (");
			if (Database.getBoolean(1055032588)) {
				secondaryBuilder.append(getString(R.string.preferred));
			}
			if (Database.getBoolean(1182979108)) {
				if (secondaryBuilder.length() > 2) {
					secondaryBuilder.append(", ");
				}
				secondaryBuilder.append(getString(R.string.autodisable));
			}
			secondaryBuilder.append(")");
			if (secondaryBuilder.length() > 4) {
				statusBuilder.append(secondaryBuilder);
			}
		}
		
		if (Database.getBoolean(-794460488)) {
			appendSeparator(statusBuilder).append(getString(R.string.statusnetworkmode)).append(" (").append(formatNetworkBands()).append(")");
		}
		if (Database.getBoolean(-1987107538)) {
			appendSeparator(statusBuilder).append(getString(R.string.s4g));
			if (Database.getBoolean(949104070)) {
				statusBuilder.append(" (").append(getString(R.string.autodisable)).append(")");
			}
		}
		if (Database.getBoolean(-620864442)) {
			appendSeparator(statusBuilder).append(getString(R.string.autosync));
			if (Database.getBoolean(1817564813)) {
				statusBuilder.append(" (").append(getString(R.string.ping)).append(")");
			}
		}
		return statusBuilder.toString();
	}

	public String formatStatusBluetooth(RuleCondition... params) {
		statusBuilder.setLength(0);
		statusBuilder.append(getString(R.string.disable)).append(" ").append(formatInterval(Database.getInt(459288099)));
		if (Database.getBoolean(-917615251)) {
			statusBuilder.append(", ").append(getString(R.string.enableoncharger));
		}
		if (Database.getBoolean(-2144565361)) {
			statusBuilder.append(", ").append(getString(R.string.enableoncall));
		}
		String[] devices = Database.getStringArray(825458763);
		if (devices.length > 0) {
			statusBuilder.append(", ").append(getString(R.string.forcereconnect)).append(" (").append(devices.length).append(" devices)");
		}
		return statusBuilder.toString();
	}

	public String formatStatusBase(RuleCondition... params) {
		statusBuilder.setLength(0);
		if (Database.getBoolean(-1721031173)) {
			statusBuilder.append(getString(R.string.data));
		}
		if (Database.getBoolean(-1720457882)) {
			appendSeparator(statusBuilder).append(getString(R.string.wifi));
		}
		if (Database.getBoolean(-44901766)) {
			appendSeparator(statusBuilder).append(getString(R.string.s3g));
		}
		if (Database.getBoolean(-1396204220)) {
			appendSeparator(statusBuilder).append(getString(R.string.s4g));
		}
		if (Database.getBoolean(-1720561428)) {
			appendSeparator(statusBuilder).append(getString(R.string.autosync));
		}
		return statusBuilder.toString();
	}

	public String formatStatusSchedules(RuleCondition... params) {
		statusBuilder.setLength(0);
		if (Database.getInt(params[0].key) == 1) {
			statusBuilder.append(getString(R.string.schedule)).append(" ").append(formatInterval(Database.getInt(params[1].key))).append(", ");
		}
		if (Database.getInt(params[2].key) == 1) {
			statusBuilder.append(getString(R.string.night));
			statusBuilder.append(" ").append(formatStartEnd(params[3], params[4])).append(", ");
		}
		if (Database.getInt(params[5].key) == 1) {
			StringBuilder builder = statusBuilder.append(getString(R.string.peak)).append(" ");
			int peakInterval = Database.getInt(params[8].key);
			builder.append((peakInterval == 0 ? getString(R.string.on) : formatInterval(peakInterval))).append(" ").append(formatStartEnd(params[6], params[7])).append(", ");
		}
		return statusBuilder.length() == 0 ? "" : statusBuilder.substring(0, statusBuilder.length()-2);
	}
	
	public String formatStatusSchedulesWeekend(RuleCondition... params) {
		secondaryBuilder.setLength(0);

		String[] daynames = getResources().getStringArray(R.array.days);
		for (int k = 10-1; k < params.length; k++) {
			if (Database.getInt(params[k].key) == 1) {
				secondaryBuilder.append(daynames[k-(10-1)]).append(',');
			}
		}

		if (secondaryBuilder.length() > 0) {
			secondaryBuilder.deleteCharAt(secondaryBuilder.length() - 1).append(": ");
		}

		secondaryBuilder.append(formatStatusSchedules(params));

		return secondaryBuilder.toString();
	}
	
	public String formatStatusLocation(RuleCondition... params) {
		statusBuilder.setLength(0);
		if (Database.getBoolean(888391148)) {
			for (LocationSample r : (List<LocationSample>) Database.getLocations()) {
				if (!r.isUnavailable()) {
					statusBuilder.append(", ").append(r.getAverageProvider());
				}
			}
			if (statusBuilder.length() > 0) {
				statusBuilder.insert(2, new StringBuilder(String.valueOf(getString(R.string.wifi))).append(" (").toString()).append(")");
			}
		}
		if (Database.getBoolean(-794460488) && Database.getBoolean(-1447047901)) {
			statusBuilder.append(", ").append(formatNetworkBands());	
		}
		if (Database.getBoolean(-1987107538) && Database.getBoolean(1984913689)) {
			statusBuilder.append(", 4G");
		}

		return statusBuilder.length() == 0 ? "" : statusBuilder.substring(2);	
	}

	private static String formatNetworkBands() {
		StringBuilder builder = new StringBuilder();
		if (Database.getBoolean(1532986526)) {
			builder.append("/2G");
		}
		if (Database.getBoolean(1532986557)) {
			builder.append("/3G");
		}
		if (Database.getBoolean(1532986588) && Database.getBoolean(2121030085)) {
			builder.append("/4G");
		}
		return builder.length() == 0 ? "" : builder.substring(1);
	}

	public String formatStatusApps(RuleCondition... params) {
		return statusApps;
	}


	public String formatExtremeApps(RuleCondition... params) {
		return statusApps;
	}

	public String formatStatusTriggers(RuleCondition... params) {
		statusBuilder.setLength(0);
		if (Database.getBoolean(-342006636)) {
			statusBuilder.append(getString(R.string.battery)).append(" ").append(Database.getInt(1130280190)).append("%");
		}
		if (Database.getBoolean(-1892632235)) {
			if (statusBuilder.length() > 0) {
				statusBuilder.append(", ");
			}
			statusBuilder.append(getString(R.string.screen));
			if (Database.getBoolean(204191638)) {
				statusBuilder.append(" (").append(getString(R.string.ignoreonlowbattery)).append(")");
			}

		}
		if (Database.getBoolean(-1111514460)) {
			if (statusBuilder.length() > 0) {
				statusBuilder.append(", ");
			}
			statusBuilder.append(getString(R.string.traffic)).append(" ").append(formatTraffic());
		}
		return statusBuilder.length() == 0 ? "" : statusBuilder.toString();
	}

	public String formatCPUFreqs(RuleCondition... params) {
		return Database.getBoolean(523657946) ? getString(R.string.cpufreqsformat, cpuFreqs[Database.getInt(-422051992)] / 1000, cpuFreqs[Database.getInt(-708343502)] / 1000, cpuFreqs[Database.getInt(1354144662)] / 1000) : "";
	}


	public String formatCPUGovernor(RuleCondition... params) {
		return Database.getBoolean(523657946) ? Database.getStringArray(986246989)[Database.getInt(-1029891412)] : "";
	}


	public void pickHomeNetwork() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> list = wifi.getConfiguredNetworks();
		ArrayList<String> networks = new ArrayList<String>();

		networks.add(getString(R.string.disabled));

		wifi.getConnectionInfo().getSSID();
		// No configured networks are returned while Wi-Fi is off
		if (list != null) {
			for (WifiConfiguration config : list) {
				if (config.SSID != null) {
					if (config.SSID.length() >= 3) {
						networks.add(DeviceUtil.unquote(config.SSID));
					}
				}			
			}
		}

		String selectNetwork = Database.getString(127547502);
		if (selectNetwork.length() > 3 && !networks.contains(selectNetwork)) {
			networks.add(selectNetwork);
		}

		new AlertDialog.Builder(this).setItems(networks.toArray(new String[networks.size()]), new HomeNetworkItemListener(this, networks)).setCancelable(true).setOnCancelListener(new HomeNetworkCancelListener(this)).show();
	}

	
	public String formatHomeNetwork(RuleCondition... params) {
		return Database.getBoolean(969435521) ? Database.getString(127547502) : getString(R.string.disabled);
	}


	public String formatTimeout(RuleCondition... params) {
		String timeouts = "";
		if (Database.getBoolean(-1840144704)) {
			if (Database.getInt(-2023505651) > 4) {
				Database.putInteger(-2023505651, 4);
			}
			if (Database.getInt(-2067105268) > 7) {
				Database.putInteger(-2067105268, 7);
			}
			timeouts = getString(R.string.timeoutformat, formatInterval(intervalOptions[Database.getInt(-2023505651)] * 1000), formatInterval(intervalOptions[Database.getInt(-2067105268)] * 1000), Database.getBoolean(969435521) ? getString(R.string.timeouthomeformat, formatInterval(intervalOptions[Database.getInt(-2067224128)] * 1000)) : "");
		}
		return timeouts;
	}


	public String formatBluetoothDevices(RuleCondition... params) {
		return Database.getString(-1993093667);
	}


	public String formatBrightness(RuleCondition... params) {
		String brightnesses = "";
		if (Database.getBoolean(-1323101744)) {
			int brightnessMid = Database.getInt(-767243177);
			int brightnessMin = Database.getInt(-767243167);
			int brightnessMax = Database.getInt(-767243405);
			if (brightnessMid < 7) {
				Database.putInteger(-767243177, 7);
				brightnessMid = 7;
			} else if (brightnessMid > 14) {
				Database.putInteger(-767243177, 14);
				brightnessMid = 14;
			}
			if (brightnessMax < 15) {
				Database.putInteger(-767243405, 15);
				brightnessMax = 15;
			}
			if (brightnessMin > 6) {
				Database.putInteger(-767243167, 6);
				brightnessMin = 6;
			}
			brightnesses = getString(R.string.brightnessformat, brightnessSteps[brightnessMin], brightnessSteps[brightnessMid], brightnessSteps[brightnessMax]);
		}
		return brightnesses;
	}

	public String formatTemperature(RuleCondition... params) {
		return Database.getBoolean(-1323101744) ? getString(R.string.temperatureformat, temperatureSteps[Database.getInt(params[0].key)]) : "";
	}
	
	public String formatAdaptiveStartEnd(RuleCondition... params) {
		String text = "";
		if (Database.getBoolean(-1751917527)) {
			int fromValue = Database.getInt(-1293776236);
			int tillValue = Database.getInt(865678221);
			if (fromValue > 4) {
				Database.putInteger(-1293776236, 4);
				fromValue = 4;
			}
			if (tillValue < 7) {
				Database.putInteger(865678221, 7);
				tillValue = 7;
			}
			
			int fromFormat = 0;
			int fromMillis = adaptiveDurations[fromValue];
			int tillMillis = adaptiveDurations[tillValue];
			
			if (fromMillis == 0) {
				if (tillMillis == 0) {
					fromFormat = 0;
				} else {
					fromFormat = R.string.adaptiveendformat;
				}
			} else {
				if (tillMillis == 0) {
					fromFormat = R.string.adaptivestartformat;
				} else {
					fromFormat = R.string.adaptivestartendformat;
				}
			}
			
			text = fromFormat == 0 ? "" : getString(fromFormat, formatInterval(fromMillis), formatInterval(tillMillis));
		}
		return text;
	}

	public String formatStartEnd(RuleCondition... params) {
		long startTime = Database.getInt(params[0].key) * 30 * 60 * 1000L;
		long endTime = Database.getInt(params[1].key) * 30 * 60 * 1000L;
		return startTime == endTime ? getString(R.string.quickboxonly) : getString(R.string.startendformat, formatDate(startTime), formatDate(endTime));		
	}

	private String formatInterval(int timeout) {
		return timeout == 999999 * 1000 ? getString(R.string.never) : timeout >= 60 * 60 * 1000 ? new StringBuilder(String.valueOf(timeout / (60 * 60 * 1000))).append("h").toString() : timeout >= 60 * 1000 ? new StringBuilder(String.valueOf(timeout / (60 * 1000))).append("m").toString() : new StringBuilder(String.valueOf(timeout / 1000)).append("s").toString();
	}


	private String formatDate(long millis) {
		Date d = new Date();
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		return DateUtils.formatDateTime(this, d.getTime() + millis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
	}

	
	public String formatTraffic(RuleCondition... params) {
		String traffic = "";
		if (Database.getBoolean(-1111514460)) {
			traffic = getString(R.string.trafficformat, Database.getInt(367636238), formatInterval(Database.getInt(-1168983614)), formatInterval(Database.getInt(856643717)));
		}
		return traffic;
	}


	public void anchorBattery() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchorbattery));
	}

	public void anchorCPU() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchorcpu));
	}

	public void anchorBrightness() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchorbrightness));
	}

	public void anchorTimeout() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchortimeout));
	}

	public void anchorConfigureApps() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchorconfigureapps));
	}

	public void anchorLocation() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchorlocation));
	}

	public void anchorMobileData() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchormobiledata));
	}

	public void anchorBluetooth() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchorbluetooth));
	}

	public void anchorBaseControls() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchorbasecontrols));
	}
	
	public void anchorWeekend() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchorweekend));
	}
	
	public void anchorSchedule() {
		tabHost.scrollTabToView(Database.getInt(-1088953476), findViewById(R.id.anchorschedule));
	}
}
