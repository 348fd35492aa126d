package com.bravalia.juicedefender;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/*
 * Controller thread for app monitoring and radio toggling.
 * Its handler runs on the looper prepared in run().
 */
final class ServiceController extends Thread implements StateListener {

	/**
	 * Only while this is true does applyOverlayBrightness push layout changes to the window
	 * manager. startMonitoring seeds it with the same value as userPresent.
	 */
	boolean screenLit;
	boolean notificationPending;
	boolean nightMode;
	boolean peakActive;
	boolean scheduleActive;
	boolean trafficActive;
	boolean overrideActive;
	boolean callActive;
	boolean scheduleStopPending;
	boolean peakStopPending;
	boolean wifiOn;
	/**
	 * While positive, updateAdaptiveBrightness counts it down and uses a fixed 250 ms step.
	 * setOverlay sets it to -1, so the computed delay is used from the first sample.
	 */
	int lightLevelCount;
	/**
	 * trafficDelay and batchSize are computed by applyStatusUpdates. trafficDelay is the traffic
	 * window in ms that rescheduleAlarm uses as the alarm offset. batchSize is the number of whole
	 * traffic intervals in that window, at least 1, times service.trafficKb.
	 */
	long trafficDelay;
	int batchSize;
	private PowerManager powerManager;
	int[] forceEnableApps;
	int[] whitelistApps;
	int[] disableApps;
	private int[] dataOffApps;
	private int[] wifiOffApps;
	private int[] wifiForceApps;
	private int[] btApps;
	public Handler handler;
	private int[] ignoredApps;
	private int[] labelApps;
	private int[] syncApps;
	/**
	 * Result of the last foreground scan in checkRunningApps: 2 means a force-enable or whitelist
	 * app was found, 1 a force-disable app, 0 none, and -1 an app offered for labelling.
	 */
	private int currentAppState;
	private boolean overlayShown;
	private boolean colorOverlayShown;
	PowerManager.WakeLock wakeLock;
	/**
	 * Compared with 1 for the low-battery rules (ignoreOnLow, appMode 3, battery icon) and with 2
	 * for the charger icon. startMonitoring resets it to 0.
	 */
	int chargeState;
	/**
	 * Values 2 and 1 select notification keys 0 and 1 ahead of every other case except
	 * customProfile. startMonitoring resets it to 0.
	 */
	int temporaryState;
	int btHeadsetLevel;
	boolean userPresent;
	final Service service;
	final Service context;
	boolean homeNetwork, pluggedIn, btStateRecorded, btStateNext;
	long wifiStartTime, lastCallEnd, busyTimeMs;
	/**
	 * Filled once in the constructor and read only by lookupString, which follows chains of
	 * indices through it. Changing any entry changes the strings, and therefore the Database keys,
	 * that callers derive from it.
	 */
	private final int[] stringTable;
	boolean initialized;
	private boolean watchDisableApps;
	private boolean watchEnableApps;
	private boolean watchWhitelistApps;
	/**
	 * Hash of the package that was in front at the last scan. checkRunningApps skips the process
	 * scan while the front package hash is unchanged. computeIntervals resets it to 0 to force a
	 * fresh scan.
	 */
	private int lastAppHash;
	/**
	 * Polling period in ms for message 2. A value of 0 stops app polling. Values below 8000 grow
	 * by 2000 on each pass without a change.
	 */
	private long checkInterval;
	boolean keyguardLocked;
	boolean syncPending;
	boolean wifiPending;
	boolean bluetoothPending;
	/**
	 * Starts at -1 and is set to -2 by startMonitoring. applyAutoSync defers turning sync on while
	 * it is still -1. updateNotification compares it with 0, 1 and 6.
	 */
	int lastNetworkMode;
	int lastSignalState;
	boolean dataConnected;
	int lastLocationState;
	long lastScreenOn;
	long lastScreenOffTime;
	long lastDataOnTime;
	private long lastDataToggle;
	long lastNtSwitchTime;
	long lastWifiOnTime;
	long lastWifiToggle;
	long lastWifiOffTime;
	long lastWimaxOnTime;
	private long lastWimaxToggle;
	long lastBluetoothToggle;
	long lastBluetoothOnTime;
	long pingInterval;
	/**
	 * Accounts whose automatic sync this class switched on. toggleSyncTargets(false) turns them
	 * off again and clears the list. Their ids are also kept under key -445367008, so
	 * saveSyncState can rebuild the list.
	 */
	private List<SyncAccountEntry> pendingSyncs;
	private long sunriseTime;
	private long sunsetTime;
	float lightLevel;
	/**
	 * Adaptive-brightness state on a 0..10000 scale. smoothedBrightnessA is the previous sensor
	 * reading, lastLux the latest, and smoothedBrightness and smoothedTarget the slow and
	 * asymmetric averages whose maximum drives applyBrightness.
	 */
	int smoothedBrightnessA;
	private int lastLux;
	int smoothedBrightness;
	int smoothedTarget;
	/**
	 * Last screen intensity and dim amount actually applied. They start at -1000 so the first
	 * update differs by more than 500 and always passes the change threshold. restoreSettings
	 * resets them to 500 and 8000.
	 */
	private int overlayLevel;
	private int overlayDim;
	long lastLuxTime;
	private long lastLogTime;
	private long lastOverlayUpdate;
	/**
	 * Milliseconds between the last two adaptive-brightness passes. It scales the smoothing
	 * weights, for example 500 ms gives a smoothing factor of 500*10000/180000 = 27.
	 */
	private int elapsedMs;
	/**
	 * Absolute times before which scanLocation, scanWimaxLocation and checkNetworkCell skip their
	 * checks. Each is normally pushed 30 s ahead after a check.
	 */
	private long nextLocationCheck;
	private long nextCellCheck;
	private long nextNetCellCheck;
	/**
	 * When non-null, updateWifiLocation trains the sample for this network, and scanLocation skips
	 * its periodic checks unless onlyGps is set.
	 */
	String currentBssid;

	/**
	 * Only stores the service and sets defaults. The handler and wake lock are created later by
	 * run(), so nothing here posts messages.
	 */
	ServiceController(Service service) {
		this.service = service;
		this.context = service;
		// Entries are indices and character codes that lookupString walks. Indices that are not
		// assigned below keep Java's default of 0, which ends any chain that reaches them.
		int[] table = stringTable = new int[768];
		table[0] = 84;
		table[1] = 499;
		table[2] = 537;
		table[3] = 161;
		table[4] = 613;
		table[5] = 35;
		table[6] = 567;
		table[7] = 190;
		table[8] = 515;
		table[9] = 264;
		table[10] = 131;
		table[11] = 645;
		table[12] = 521;
		table[13] = 95;
		table[14] = 254;
		table[15] = 146;
		table[16] = 62;
		table[17] = 206;
		table[18] = 96;
		table[19] = 87;
		table[20] = 32;
		table[21] = 201;
		table[22] = 10;
		table[23] = 80;
		table[24] = 30;
		table[25] = 32;
		table[26] = 1;
		table[27] = 99;
		table[28] = 14;
		table[29] = 256;
		table[30] = 174;
		table[31] = 114;
		table[32] = 31;
		table[33] = 152;
		table[34] = 289;
		table[35] = 7;
		table[36] = 248;
		table[37] = 11;
		table[38] = 13;
		table[39] = 81;
		table[40] = 23;
		table[41] = 257;
		table[42] = 115;
		table[43] = 73;
		table[44] = 23;
		table[45] = 88;
		table[46] = 13;
		table[47] = 308;
		table[48] = 273;
		table[49] = 270;
		table[50] = 7;
		table[51] = 265;
		table[52] = 30;
		table[53] = 624;
		table[54] = 251;
		table[55] = 52;
		table[56] = 30;
		table[57] = 615;
		table[58] = 1;
		table[59] = 677;
		table[60] = 27;
		table[61] = 431;
		table[62] = 21;
		table[63] = 77;
		table[64] = 188;
		table[65] = 177;
		table[66] = 53;
		table[67] = 102;
		table[68] = 32;
		table[69] = 149;
		table[70] = 27;
		table[71] = 493;
		table[72] = 31;
		table[73] = 86;
		table[74] = 51;
		table[75] = 30;
		table[76] = 326;
		table[77] = 36;
		table[78] = 399;
		table[79] = 117;
		table[80] = 193;
		table[81] = 22;
		table[82] = 436;
		table[83] = 302;
		table[84] = 31;
		table[85] = 56;
		table[86] = 14;
		table[87] = 154;
		table[88] = 27;
		table[89] = 197;
		table[90] = 315;
		table[91] = 107;
		table[92] = 266;
		table[93] = 5;
		table[94] = 58;
		table[95] = 32;
		table[96] = 46;
		table[97] = 25;
		table[98] = 68;
		table[99] = 14;
		table[100] = 508;
		table[101] = 243;
		table[102] = 197;
		table[103] = 112;
		table[104] = 30;
		table[105] = 6;
		table[106] = 319;
		table[107] = 90;
		table[108] = 122;
		table[109] = 5;
		table[110] = 233;
		table[111] = 171;
		table[112] = 31;
		table[113] = 257;
		table[114] = 233;
		table[115] = 57;
		table[116] = 177;
		table[117] = 82;
		table[118] = 102;
		table[119] = 269;
		table[120] = 88;
		table[121] = 209;
		table[122] = 290;
		table[123] = 295;
		table[124] = 140;
		table[125] = 161;
		table[126] = 132;
		table[127] = 75;
		table[128] = 284;
		table[129] = 38;
		table[130] = 210;
		table[131] = 16;
		table[132] = 651;
		table[133] = 95;
		table[134] = 106;
		table[135] = 140;
		table[136] = 54;
		table[137] = 14;
		table[138] = 619;
		table[139] = 83;
		table[140] = 7;
		table[141] = 266;
		table[142] = 57;
		table[143] = 123;
		table[144] = 76;
		table[145] = 128;
		table[146] = 1;
		table[147] = 289;
		table[148] = 285;
		table[149] = 32;
		table[150] = 571;
		table[151] = 103;
		table[152] = 32;
		table[153] = 380;
		table[154] = 32;
		table[155] = 109;
		table[156] = 30;
		table[157] = 20;
		table[158] = 133;
		table[159] = 2;
		table[160] = 173;
		table[161] = 14;
		table[162] = 332;
		table[163] = 94;
		table[164] = 138;
		table[165] = 196;
		table[166] = 193;
		table[167] = 27;
		table[168] = 501;
		table[169] = 134;
		table[170] = 213;
		table[171] = 1;
		table[172] = 582;
		table[173] = 1;
		table[174] = 334;
		table[175] = 111;
		table[176] = 31;
		table[177] = 284;
		table[178] = 290;
		table[179] = 147;
		table[180] = 30;
		table[181] = 329;
		table[182] = 101;
		table[183] = 220;
		table[184] = 7;
		table[185] = 75;
		table[186] = 331;
		table[187] = 97;
		table[188] = 277;
		table[189] = 244;
		table[190] = 35;
		table[191] = 640;
		table[192] = 275;
		table[193] = 37;
		table[194] = 479;
		table[195] = 14;
		table[196] = 671;
		table[197] = 30;
		table[198] = 560;
		table[199] = 51;
		table[200] = 125;
		table[201] = 38;
		table[202] = 481;
		table[203] = 110;
		table[204] = 294;
		table[205] = 328;
		table[206] = 312;
		table[207] = 307;
		table[208] = 282;
		table[209] = 257;
		table[210] = 24;
		table[211] = 115;
		table[212] = 68;
		table[213] = 108;
		table[214] = 295;
		table[215] = 87;
		table[216] = 5;
		table[217] = 312;
		table[218] = 66;
		table[219] = 162;
		table[220] = 229;
		table[221] = 180;
		table[222] = 50;
		table[223] = 36;
		table[224] = 280;
		table[225] = 36;
		table[226] = 82;
		table[227] = 16;
		table[228] = 86;
		table[229] = 34;
		table[230] = 284;
		table[231] = 302;
		table[232] = 66;
		table[233] = 1;
		table[234] = 563;
		table[235] = 67;
		table[236] = 226;
		table[237] = 183;
		table[238] = 265;
		table[239] = 179;
		table[240] = 204;
		table[241] = 216;
		table[242] = 59;
		table[243] = 229;
		table[244] = 28;
		table[245] = 304;
		table[246] = 61;
		table[247] = 47;
		table[248] = 21;
		table[249] = 513;
		table[250] = 27;
		table[251] = 56;
		table[252] = 300;
		table[253] = 31;
		table[254] = 573;
		table[255] = 30;
		table[256] = 5;
		table[257] = 32;
		table[258] = 24;
		table[259] = 66;
		table[260] = 11;
		table[261] = 104;
		table[262] = 222;
		table[263] = 281;
		table[264] = 29;
		table[265] = 195;
		table[266] = 7;
		table[267] = 70;
		table[268] = 257;
		table[269] = 94;
		table[270] = 246;
		table[271] = 109;
		table[272] = 27;
		table[273] = 611;
		table[274] = 1;
		table[275] = 588;
		table[276] = 116;
		table[277] = 305;
		table[278] = 254;
		table[279] = 192;
		table[280] = 287;
		table[281] = 36;
		table[282] = 60;
		table[283] = 118;
		table[284] = 4;
		table[285] = 305;
		table[286] = 11;
		table[287] = 11;
		table[288] = 105;
		table[289] = 14;
		table[290] = 272;
		table[291] = 214;
		table[292] = 163;
		table[293] = 55;
		table[294] = 284;
		table[295] = 105;
		table[296] = 169;
		table[297] = 232;
		table[298] = 129;
		table[299] = 318;
		table[300] = 229;
		table[301] = 32;
		table[302] = 598;
		table[303] = 241;
		table[304] = 248;
		table[305] = 13;
		table[306] = 8;
		table[307] = 74;
		table[308] = 18;
		table[309] = 551;
		table[310] = 276;
		table[311] = 170;
		table[312] = 30;
		table[313] = 11;
		table[314] = 52;
		table[315] = 93;
		table[316] = 261;
		table[317] = 34;
		table[318] = 74;
		table[319] = 120;
		table[320] = 22;
		table[321] = 15;
		table[322] = 96;
		table[323] = 97;
		table[324] = 65;
		table[325] = 51;
		table[326] = 1;
		table[327] = 4;
		table[328] = 70;
		table[329] = 25;
		table[330] = 301;
		table[331] = 65;
		table[332] = 31;
		table[333] = 193;
		table[334] = 16;
		table[335] = 446;
		table[336] = 291;
		table[337] = 73;
		table[338] = 66;
		table[339] = 255;
		table[340] = 178;
		table[341] = 280;
		table[342] = 129;
		table[343] = 99;
		table[344] = 126;
		table[345] = 34;
		table[346] = 23;
		table[347] = 578;
		table[348] = 296;
		table[349] = 317;
		table[350] = 313;
		table[351] = 172;
		table[352] = 329;
		table[353] = 210;
		table[354] = 237;
		table[355] = 108;
		table[356] = 301;
		table[357] = 13;
		table[358] = 469;
		table[359] = 1;
		table[360] = 197;
		table[361] = 279;
		table[362] = 130;
		table[363] = 242;
		table[364] = 248;
		table[365] = 226;
		table[366] = 209;
		table[367] = 78;
		table[368] = 141;
		table[369] = 251;
		table[370] = 105;
		table[371] = 102;
		table[372] = 54;
		table[373] = 110;
		table[374] = 32;
		table[375] = 14;
		table[376] = 461;
		table[377] = 261;
		table[378] = 268;
		table[379] = 101;
		table[380] = 36;
		table[381] = 3;
		table[382] = 13;
		table[383] = 253;
		table[384] = 42;
		table[385] = 294;
		table[386] = 151;
		table[387] = 178;
		table[388] = 48;
		table[389] = 26;
		table[390] = 238;
		table[391] = 110;
		table[392] = 249;
		table[393] = 179;
		table[394] = 66;
		table[395] = 27;
		table[396] = 510;
		table[397] = 14;
		table[398] = 260;
		table[399] = 10;
		table[400] = 655;
		table[401] = 57;
		table[402] = 266;
		table[403] = 116;
		table[404] = 235;
		table[405] = 242;
		table[406] = 99;
		table[407] = 295;
		table[408] = 267;
		table[409] = 254;
		table[410] = 272;
		table[411] = 306;
		table[412] = 22;
		table[413] = 221;
		table[414] = 326;
		table[415] = 45;
		table[416] = 237;
		table[417] = 7;
		table[418] = 118;
		table[419] = 111;
		table[420] = 93;
		table[421] = 29;
		table[422] = 224;
		table[423] = 231;
		table[424] = 100;
		table[425] = 59;
		table[426] = 80;
		table[427] = 104;
		table[428] = 261;
		table[429] = 21;
		table[430] = 215;
		table[431] = 13;
		table[432] = 112;
		table[433] = 331;
		table[434] = 189;
		table[435] = 104;
		table[436] = 14;
		table[437] = 491;
		table[438] = 63;
		table[439] = 77;
		table[440] = 30;
		table[441] = 171;
		table[442] = 23;
		table[443] = 519;
		table[444] = 11;
		table[445] = 72;
		table[446] = 10;
		table[447] = 485;
		table[448] = 96;
		table[449] = 65;
		table[450] = 166;
		table[451] = 46;
		table[452] = 211;
		table[453] = 35;
		table[454] = 138;
		table[455] = 267;
		table[456] = 277;
		table[457] = 133;
		table[458] = 187;
		table[459] = 77;
		table[460] = 239;
		table[461] = 11;
		table[462] = 255;
		table[463] = 100;
		table[464] = 2;
		table[465] = 138;
		table[466] = 264;
		table[467] = 47;
		table[468] = 328;
		table[469] = 32;
		table[470] = 146;
		table[471] = 279;
		table[472] = 126;
		table[473] = 43;
		table[474] = 108;
		table[475] = 80;
		table[476] = 172;
		table[477] = 11;
		table[478] = 630;
		table[479] = 1;
		table[480] = 627;
		table[481] = 14;
		table[482] = 167;
		table[483] = 30;
		table[484] = 9;
		table[485] = 32;
		table[486] = 274;
		table[487] = 232;
		table[488] = 83;
		table[489] = 27;
		table[490] = 580;
		table[491] = 28;
		table[492] = 2;
		table[493] = 34;
		table[494] = 81;
		table[495] = 113;
		table[496] = 16;
		table[497] = 10;
		table[498] = 69;
		table[499] = 31;
		table[500] = 357;
		table[501] = 6;
		table[502] = 397;
		table[503] = 292;
		table[504] = 9;
		table[505] = 31;
		table[506] = 37;
		table[507] = 265;
		table[508] = 7;
		table[509] = 184;
		table[510] = 6;
		table[511] = 375;
		table[512] = 143;
		table[513] = 36;
		table[514] = 685;
		table[515] = 2;
		table[516] = 176;
		table[517] = 300;
		table[518] = 234;
		table[519] = 31;
		table[520] = 286;
		table[521] = 7;
		table[522] = 62;
		table[523] = 57;
		table[524] = 24;
		table[525] = 77;
		table[526] = 60;
		table[527] = 303;
		table[528] = 84;
		table[529] = 66;
		table[530] = 254;
		table[531] = 214;
		table[532] = 139;
		table[533] = 14;
		table[534] = 395;
		table[535] = 283;
		table[536] = 4;
		table[537] = 14;
		table[538] = 140;
		table[539] = 259;
		table[540] = 34;
		table[541] = 300;
		table[542] = 86;
		table[543] = 207;
		table[544] = 192;
		table[545] = 143;
		table[546] = 82;
		table[547] = 176;
		table[548] = 107;
		table[549] = 234;
		table[550] = 308;
		table[551] = 34;
		table[552] = 569;
		table[553] = 38;
		table[554] = 193;
		table[555] = 68;
		table[556] = 237;
		table[557] = 255;
		table[558] = 16;
		table[559] = 255;
		table[560] = 7;
		table[561] = 442;
		table[562] = 113;
		table[563] = 30;
		table[564] = 12;
		table[565] = 318;
		table[566] = 171;
		table[567] = 11;
		table[568] = 156;
		table[569] = 14;
		table[570] = 173;
		table[571] = 1;
		table[572] = 692;
		table[573] = 32;
		table[574] = 180;
		table[575] = 315;
		table[576] = 12;
		table[577] = 302;
		table[578] = 37;
		table[579] = 281;
		table[580] = 6;
		table[582] = 22;
		table[583] = 44;
		table[584] = 108;
		table[585] = 171;
		table[586] = 300;
		table[587] = 97;
		table[588] = 23;
		table[589] = 505;
		table[590] = 218;
		table[591] = 18;
		table[592] = 96;
		table[593] = 145;
		table[594] = 321;
		table[595] = 31;
		table[596] = 143;
		table[597] = 153;
		table[599] = 26;
		table[600] = 90;
		table[601] = 58;
		table[602] = 262;
		table[603] = 135;
		table[604] = 286;
		table[605] = 189;
		table[606] = 114;
		table[607] = 70;
		table[608] = 117;
		table[609] = 13;
		table[610] = 221;
		table[611] = 6;
		table[612] = 1;
		table[613] = 18;
		table[614] = 382;
		table[615] = 25;
		table[616] = 68;
		table[617] = 228;
		table[618] = 168;
		table[619] = 32;
		table[620] = 93;
		table[621] = 71;
		table[622] = 174;
		table[623] = 151;
		table[624] = 1;
		table[625] = 7;
		table[626] = 234;
		table[627] = 13;
		table[628] = 346;
		table[629] = 214;
		table[630] = 31;
		table[631] = 137;
		table[632] = 294;
		table[633] = 264;
		table[634] = 273;
		table[635] = 189;
		table[636] = 84;
		table[637] = 318;
		table[638] = 30;
		table[639] = 281;
		table[640] = 14;
		table[641] = 675;
		table[642] = 258;
		table[643] = 126;
		table[644] = 208;
		table[645] = 16;
		table[646] = 440;
		table[647] = 4;
		table[648] = 306;
		table[649] = 213;
		table[650] = 150;
		table[651] = 23;
		table[652] = 477;
		table[654] = 117;
		table[655] = 23;
		table[656] = 444;
		table[657] = 199;
		table[658] = 117;
		table[659] = 37;
		table[660] = 106;
		table[661] = 155;
		table[662] = 95;
		table[663] = 107;
		table[664] = 306;
		table[665] = 333;
		table[666] = 265;
		table[667] = 321;
		table[668] = 251;
		table[669] = 333;
		table[670] = 268;
		table[671] = 21;
		table[672] = 483;
		table[673] = 298;
		table[674] = 243;
		table[675] = 31;
		table[676] = 702;
		table[677] = 30;
		table[678] = 496;
		table[679] = 222;
		table[680] = 2;
		table[681] = 84;
		table[682] = 11;
		table[683] = 52;
		table[684] = 90;
		table[685] = 38;
		table[686] = 533;
		table[687] = 46;
		table[688] = 137;
		table[689] = 236;
		table[690] = 250;
		table[691] = 232;
		table[692] = 14;
		table[693] = 489;
		table[694] = 225;
		table[695] = 283;
		table[696] = 253;
		table[697] = 231;
		table[698] = 201;
		table[699] = 34;
		table[700] = 254;
		table[701] = 109;
		table[702] = 14;
		table[703] = 682;
		table[704] = 179;
		table[705] = 9;
		table[706] = 231;
		table[707] = 222;
		table[708] = 127;
		table[709] = 128;
		table[710] = 116;
		table[711] = 71;
		table[712] = 234;
		table[713] = 244;
		table[714] = 262;
		table[715] = 166;
		table[716] = 238;
		table[717] = 200;
		table[718] = 169;
		table[719] = 240;
		table[720] = 302;
		table[721] = 148;
		table[722] = 282;
		table[723] = 218;
		table[724] = 242;
		table[725] = 250;
		table[726] = 312;
		table[727] = 74;
		table[728] = 37;
		table[729] = 192;
		table[730] = 180;
		table[731] = 77;
		table[732] = 180;
		table[733] = 284;
		table[734] = 87;
		table[735] = 253;
		table[736] = 315;
		table[737] = 140;
		table[738] = 320;
		table[739] = 177;
		table[740] = 22;
		table[741] = 221;
		table[742] = 228;
		table[743] = 184;
		table[744] = 292;
		table[745] = 39;
		table[746] = 22;
		table[747] = 248;
		table[748] = 27;
		table[749] = 4;
		table[750] = 296;
		table[751] = 78;
		table[752] = 64;
		table[753] = 57;
		table[754] = 178;
		table[755] = 67;
		table[756] = 133;
		table[757] = 327;
		table[758] = 48;
		table[759] = 266;
		table[760] = 26;
		table[761] = 143;
		table[762] = 159;
		table[763] = 291;
		table[764] = 16;
		table[765] = 144;
		table[766] = 325;
		table[767] = 194;

		// From here on only plain defaults are set. -1 marks "not yet known" for the network,
		// signal and location trackers, and 0 marks "never" for the toggle timestamps used by the
		// throttling checks.
		initialized = false;
		watchDisableApps = false;
		watchEnableApps = false;
		watchWhitelistApps = false;
		lastAppHash = 0;
		checkInterval = 0L;
		keyguardLocked = false;
		syncPending = false;
		wifiPending = false;
		bluetoothPending = false;
		lastNetworkMode = -1;
		lastSignalState = -1;
		dataConnected = false;
		lastLocationState = -1;
		lastScreenOn = 0L;
		lastScreenOffTime = 0L;
		lastDataOnTime = 0L;
		lastDataToggle = 0L;
		lastNtSwitchTime = 0L;
		lastWifiOnTime = 0L;
		lastWifiToggle = 0L;
		lastWifiOffTime = 0L;
		lastWimaxOnTime = 0L;
		lastWimaxToggle = 0L;
		lastBluetoothToggle = 0L;
		lastBluetoothOnTime = 0L;
		pingInterval = 0L;
		pendingSyncs = new ArrayList<SyncAccountEntry>(4);
		sunriseTime = 0L;
		sunsetTime = 0L;
		// Starting light level for updateAdaptiveBrightness, before any sensor reading arrives.
		lightLevel = 3000.0F;
		smoothedBrightnessA = 1000;
		lastLux = 1000;
		smoothedBrightness = 1000;
		smoothedTarget = 1000;
		overlayLevel = -1000;
		overlayDim = -1000;
		// Back-dated by 500 ms to match elapsedMs = 500, so the first brightness pass sees a
		// consistent interval.
		lastLuxTime = System.currentTimeMillis() - 500L;
		lastLogTime = 0L;
		lastOverlayUpdate = 0L;
		elapsedMs = 500;
		nextLocationCheck = 0L;
		nextCellCheck = 0L;
		nextNetCellCheck = 0L;
		currentBssid = null;
	}

	/**
	 * Decodes a string from the packed table
	 */
	final String lookupString(int startKey, int field) {
		// Builds the result from up to two chains. A chain starts at key = stringTable[startKey].
		// Each key above 14 appends the character whose code is stringTable[stringTable[key] * 12
		// + 19], and the next key is read from stringTable[key + 1]. A key of 14 or less ends the
		// chain.
		StringBuilder sb = new StringBuilder();
		int key = stringTable[startKey];
		while (key > 14) {
			sb.append(Character.toString((char) stringTable[stringTable[key] * 12 + 19]));
			key++;
			key = stringTable[key];
		}
		// A second chain is appended only for field values of 13 or less. Every caller in this
		// class passes 14 or more here, so the result depends on startKey alone; for example
		// lookupString(0, 15) and lookupString(0, 19) return the same string.
		if (field <= 13) {
			key = stringTable[field];
			while (key > 14) {
				sb.append(Character.toString((char) stringTable[stringTable[key] * 12 + 19]));
				key++;
				key = stringTable[key];
			}
		}
		return sb.toString();
	}

	/**
	 * Update notification text controls
	 */
	private void setNotifText(int state, int label, int icon, String text) {
		// The state indexes service.notificationColors and is also passed as the icon's image
		// level, so it must be a valid index into that array.
		service.notificationView.setTextViewText(label, text);
		service.notificationView.setInt(label, "setTextColor", service.notificationColors[state]);
		service.notificationView.setInt(icon, "setImageLevel", state);
	}

	/**
	 * Update notification visibility controls
	 */
	private void setViewVisible(boolean visible, int id) {
		// A failure is reported and swallowed, so one bad view id does not stop the rest of
		// updateNotification.
		try {
			service.notificationView.setViewVisibility(id, visible ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			App.reportError(e);
		}
	}

	/**
	 * Update notification and broadcast status updates
	 */
	final void updateNotification() {
		// Calls made before startMonitoring finishes are dropped. notificationPending is not
		// cleared in that case.
		if (!initialized) {
			return;
		}

		// True when a third-party enable request stands without any disable request, or when a
		// force-enable app is in front.
		boolean hasForceEnable = service.dataEnabledFlag && !service.dataDisabledFlag || service.loadAppsEnabled && currentAppState == 2;
		boolean hasEnabled = false;
		boolean allEnabled = true;
		// Checks networks 0 to 3. States 1 and 4 count as held off, but not when the winning level
		// is 14, except for network 2. allEnabled is cleared when the winning level is 14, or when
		// a nonzero level holds something other than 1 or 4.
		for (int i = 0; i <= 3; ++i) {
			if ((service.networkStates[i] == 1 || service.networkStates[i] == 4) && (i == 2 || service.networkStateIndex[i] != 14)) {
				hasEnabled = true;
			} else if (service.networkStateIndex[i] == 14 || (service.networkStateIndex[i] != 0 && service.networkStates[i] != 1 && service.networkStates[i] != 4)) {
				allEnabled = false;
			}
		}

		// Priority order is 3 (forced on), 2 (every checked network held off), 1 (at least one
		// held off), 0. For example, all four in state 1 at level 1 gives 2, and data in state 2
		// at level 7 with WiFi in state 1 gives 1.
		int connectivityState = hasForceEnable ? 3 : (allEnabled ? 2 : (hasEnabled ? 1 : 0));

		// 2 when everything is held off; 1 when the current connection type (0, 1 or 6) belongs to
		// a module this service controls; otherwise 0. The value is stored for other readers and
		// also picks notification keys 2 and 3.
		int hasDisableState = (connectivityState == 2 || (lastNetworkMode == 0 && service.dataControl)
				|| (lastNetworkMode == 1 && service.wifiControl) || (lastNetworkMode == 6 && service.wimaxControl)) ? (connectivityState == 2 ? 2
				: 1)
				: 0;
		Database.putInteger(-1133344607, hasDisableState);
		// Tens digit is min(3, App.level) and units digit is the connectivity state. For example,
		// App.level 5 with connectivityState 2 gives 32, which is used as the icon level.
		int barLevel = connectivityState + Math.min(3, App.level) * 10;

		if (service.notificationMode != 0 && service.notification != null) {
			// With the transparent icon, the timestamp is pinned to an extreme value (MIN_VALUE +
			// 1 on Gingerbread, MAX_VALUE before) instead of the last update time.
			service.notification.when = !service.transparentIcon ? service.lastTimeMillis : (Service.hasGingerbread ? Long.MIN_VALUE + 1 : Long.MAX_VALUE);
			// LED colour follows connectivityState: green for forced on, red for all held off,
			// cyan for some held off, white otherwise.
			service.notification.ledARGB = (connectivityState == 3 ? 0xFF00FF00 : (connectivityState == 2 ? 0xFFFF0000 : (connectivityState == 1 ? 0xFF00FFFF : 0xFFFFFFFF)));
			service.notification.iconLevel = barLevel;

			int key;
			// The first matching case wins. The key indexes notificationTitles, notificationIcons,
			// notificationIntents and notificationTexts, so all four arrays need at least six
			// entries.
			if (service.customProfile) {
				key = 5;
			} else if (temporaryState == 2) {
				key = 0;
			} else if (temporaryState == 1) {
				key = 1;
			} else if (service.nonDefaultProfile && hasDisableState == 2) {
				key = 2;
			} else if (service.experimentalMode && hasDisableState == 1) {
				key = 3;
			} else {
				key = 4;
			}

			// Mode 2 fills the custom RemoteViews layout and posts it with id 8941. Mode 1 below
			// builds a plain title and text and uses id 8942.
			if (service.notificationMode == 2) {
				service.notificationView.setInt(R.id.notificon, "setImageLevel", barLevel);
				if (service.dataControl) {
					setNotifText(service.networkStates[0], R.id.notifdatareason, R.id.notifdatastate, service.networkReasons[0]);
				}
				if (service.wifiControl) {
					setNotifText(service.networkStates[1], R.id.notifwifireason, R.id.notifwifistate, service.networkReasons[1]);
				}
				if (service.ntControl) {
					setNotifText(service.networkStates[2], R.id.notifntreason, R.id.notifntstate, service.networkReasons[2]);
				}
				if (service.wimaxControl) {
					setNotifText(service.networkStates[3], R.id.notif4greason, R.id.notif4gstate, service.networkReasons[3]);
				}
				if (service.bluetoothControl) {
					setNotifText(service.networkStates[5], R.id.notifbtreason, R.id.notifbtstate, service.networkReasons[5]);
				}

				// lastMode is shown as a three-digit multiplier. For example, 235 becomes "x2.35".
				// Values of 100 or less show "N/A".
				service.notificationView.setTextViewText(R.id.notifstats, service.lastMode > 100 ? "x" + (service.lastMode / 100) + "." + (service.lastMode / 10 % 10) + service.lastMode % 10 : "N/A");

				// The status icons reuse the same conditions that set the matching levels
				// elsewhere. Level 15 of networks 1 to 3 is the location/cell hold that the
				// training code writes.
				setViewVisible(service.wifiLocationTraining && service.appStates[1][15] == 1, R.id.notifstatelocation);
				setViewVisible((service.networkTrainingEnabled && service.appStates[2][15] == 1) || (service.wimaxLocationTraining && service.appStates[3][15] == 1), R.id.notifstatelocation4g);
				setViewVisible(service.screenOffEnabled && userPresent, R.id.notifstatescreen);
				setViewVisible(service.loadAppsEnabled && currentAppState == 2, R.id.notifstateappsenable);
				setViewVisible(service.loadAppsEnabled && currentAppState == 1, R.id.notifstateappsdisable);
				setViewVisible(service.peakEnabled && peakActive, R.id.notifstatepeak);
				setViewVisible(service.trafficEnabled && trafficActive, R.id.notifstatetraffic);
				setViewVisible(service.batteryCheck && chargeState == 1, R.id.notifstatebattery);
				setViewVisible((service.acPower || service.usbPower) && chargeState == 2, R.id.notifstatecharger);
				setViewVisible(service.nightEnabled && nightMode, R.id.notifstatenight);
				setViewVisible(service.scheduleEnabled && scheduleActive, R.id.notifstateschedule);

				service.notificationView.setInt(R.id.notifaction, "setText", service.notificationTitles[key]);
				service.notificationView.setInt(R.id.notifaction, "setBackgroundResource", service.notificationIcons[key]);
				service.notification.contentIntent = service.notificationIntents[key];

				service.notificationManager.notify(8941, service.notification);
			} else if (service.notificationMode == 1) {
				// The title lists data and WiFi with their state labels and reasons, joined by ",
				// ". It falls back to a fixed text when neither module is controlled.
				StringBuilder sb = new StringBuilder();
				if (service.dataControl) {
					sb.append("Data").append(Service.stateLabels[service.networkStates[0]]).append(" (").append(service.networkReasons[0]).append(")");
					if (service.wifiControl) {
						sb.append(", ");
					}
				}
				if (service.wifiControl) {
					sb.append("WiFi").append(Service.stateLabels[service.networkStates[1]]).append(" (").append(service.networkReasons[1]).append(")");
				}
				if (sb.length() == 0) {
					sb.append("JuiceDefender enabled");
				}

				String title = sb.toString();

				// The builder is reused for the body text: the key's text, then the reason labels
				// of each level from 20 down to 2 where data or WiFi holds a positive state.
				sb.setLength(0);
				sb.append(service.getString(service.notificationTexts[key]));
				if (sb.length() > 0) {
					sb.append("/");
				}

				for (int i = 20; i >= 2; --i) {
					if (service.appStates[0][i] + service.appStates[1][i] > 0) {
						sb.append(service.reasonLabels[i]).append("/");
					}
				}
				// Drops the trailing "/". When the key's text is empty and no level matched, the
				// builder is empty and nothing is deleted.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}

				if (service.lastMode > 100) {
					sb.append(" - x").append(service.lastMode / 100).append(".").append((service.lastMode / 10 % 10)).append(service.lastMode % 10);
				}

				service.notification.setLatestEventInfo(service, title, sb.toString(), service.notificationIntents[key]);
				service.notificationManager.notify(8942, service.notification);
			}
		}

		// Widget data is refreshed only if at least one of the four widget flags is set. Network 4
		// (sync) is not sent. The data reason falls back to WiFi's reason when the data winner is
		// level 14 and WiFi is controlled.
		if (Database.getBoolean(-139015689) || Database.getBoolean(-2109926771) || Database.getBoolean(1053564557) || Database.getBoolean(-976222162)) {
			Database.putInteger(113125744, barLevel);
			Database.putInteger(112975009, service.networkStates[0]);
			Database.putString(-793663918, service.wifiControl && service.networkStateIndex[0] == 14 ? service.networkReasons[1] : service.networkReasons[0]);
			Database.putInteger(113548300, service.networkStates[1]);
			Database.putInteger(1498447776, service.networkStates[2]);
			Database.putInteger(116074, service.networkStates[3]);
			Database.putInteger(117513, service.networkStates[5]);
			service.sendBroadcast(service.widgetIntent);
		}

		if (Database.getBoolean(1053564557)) {
			service.sendBroadcast(service.dataWidgetIntent);
		}

		if (service.ntAvailable && Database.getBoolean(-976222162)) {
			service.sendBroadcast(service.ntWidgetIntent);
		}

		// Cleared only after a complete pass, so a flag set by other code stays up if this returns
		// early.
		notificationPending = false;
	}

	/**
	 * Apply an enabling state, scheduling the follow-up toggles of dependent radios
	 */
	final void scheduleRetryMessages(boolean checkData, boolean checkWifi, boolean checkNt, boolean check4g, boolean checkSync, int actionLevel, int newState, String reason) {
		// WiFi's state before this call changes it. The data branch below uses it to detect WiFi
		// having just switched to state 1.
		int netState = service.networkStates[1];

		// WiFi is applied first on purpose: the network-type, data and 4G branches below read its
		// new state to decide whether to hold their own radio back.
		setAppState(checkWifi, 1, actionLevel, newState, reason);

		if (checkNt) {
			// When WiFi is on, ntWifiLink is set and the network type is at state 1, the network
			// type is held with state 4 at level 13. Message 12 for (2, 13) is then posted after
			// the stored delay plus 3 s, capped at 20 s; for example 5000 gives 8000 ms and 30000
			// gives 20000 ms.
			if (service.networkStates[1] == 2 && service.ntWifiLink && service.networkStates[2] == 1) {
				setAppState(true, 2, 13, 4, null);
				handler.sendMessageDelayed(handler.obtainMessage(12, 2, 13), Math.min(Database.getLong(-1466477042) + 3000L, 20000L));
			}
			setAppState(true, 2, actionLevel, newState, reason);
		}

		// If the network type has just become 2 and ntToData is set while data is off, data is
		// held with state 4 at level 20 for 3 s. This delays the data change that the same call
		// makes just below.
		if (checkData && checkNt && service.networkStates[2] == 2 && service.ntToData && service.networkStates[0] == 1) {
			setAppState(true, 0, 20, 4, null);
			handler.sendMessageDelayed(handler.obtainMessage(12, 0, 20), 3000L);
		}

		if (checkData) {
			// WiFi on, wifiDataLink set and data off: data is held at level 13. The wait gains
			// another 3 s when the network-type-to-data hold above also applies, so the two holds
			// do not end at the same moment.
			if (service.networkStates[1] == 2 && service.wifiDataLink && service.networkStates[0] == 1) {
				setAppState(true, 0, 13, 4, null);
				long delay = Math.min(Database.getLong(-1466477042) + 3000L, 20000L);
				delay += (checkNt && service.ntToData ? 3000L : 0L);
				handler.sendMessageDelayed(handler.obtainMessage(12, 0, 13), delay);
			} else if (service.networkStates[1] == 1 && newState != 2 && netState != 1 && service.networkStates[0] == 2) {
				setAppState(true, 0, 13, 3, null);
				handler.sendMessageDelayed(handler.obtainMessage(12, 0, 13), 15000L);
			}
			setAppState(true, 0, actionLevel, newState, reason);
		}

		// Same WiFi-linked hold as for the network type, applied to 4G at level 13 when
		// wimaxWifiLink is set.
		if (check4g) {
			if (service.networkStates[1] == 2 && service.wimaxWifiLink && service.networkStates[3] == 1) {
				setAppState(true, 3, 13, 4, null);
				handler.sendMessageDelayed(handler.obtainMessage(12, 3, 13), Math.min(Database.getLong(-1466477042) + 3000L, 20000L));
			}
			setAppState(true, 3, actionLevel, newState, reason);
		}
		setAppState(checkSync, 4, actionLevel, newState, reason);
	}

	/**
	 * Apply a disabling state and restart the batching alarm
	 */
	final void applyStatusUpdates(boolean checkData, boolean checkWifi, boolean checkNt, boolean check4g, boolean checkSync, int actionLevel, int newState, String reason) {
		// For each network, a grace entry is written first at level 8, or level 9 with traffic
		// monitoring: state 3 if the radio is currently 2 or 3, else 0. State 3 never toggles
		// anything, so while that level outranks the new request, the radio keeps its current
		// state.
		if (check4g) {
			setAppState(true, 3, service.trafficEnabled ? 9 : 8, service.networkStates[3] == 2 || service.networkStates[3] == 3 ? 3 : 0, null);
			setAppState(true, 3, actionLevel, newState, reason);
		}

		if (checkData) {
			setAppState(true, 0, service.trafficEnabled ? 9 : 8, service.networkStates[0] == 2 || service.networkStates[0] == 3 ? 3 : 0, null);
			setAppState(true, 0, actionLevel, newState, reason);
		}

		if (checkWifi) {
			setAppState(true, 1, service.trafficEnabled ? 9 : 8, service.networkStates[1] == 2 || service.networkStates[1] == 3 ? 3 : 0, null);
			setAppState(true, 1, actionLevel, newState, reason);
		}

		if (checkSync) {
			setAppState(true, 4, service.trafficEnabled ? 9 : 8, service.networkStates[4] == 2 || service.networkStates[4] == 3 ? 3 : 0, null);
			setAppState(true, 4, actionLevel, newState, reason);
		}

		// The network type always gets the level 8 entry, and level 9 too when traffic is enabled.
		// Its own timeout (message 119 and ntTimeoutIntent) is restarted to fire disableDelayMs
		// after lastTimeMillis.
		if (checkNt) {
			setAppState(true, 2, 8, service.networkStates[2] == 2 || service.networkStates[2] == 3 ? 3 : 0, null);
			if (service.trafficEnabled) {
				setAppState(true, 2, 9, service.networkStates[2] == 2 || service.networkStates[2] == 3 ? 3 : 0, null);
			}
			setAppState(true, 2, actionLevel, newState, reason);
			handler.removeMessages(119);
			service.alarmManager.cancel(service.ntTimeoutIntent);
			service.alarmManager.set(AlarmManager.RTC, service.lastTimeMillis + service.disableDelayMs, service.ntTimeoutIntent);
		}

		// The batching window is recomputed whenever any network was touched. For example,
		// trafficSecs 60000 with an interval of 20000 gives 3 intervals, so batchSize = 3 *
		// trafficKb. A window shorter than one interval still counts as 1.
		if (checkData || checkWifi || checkNt || check4g || checkSync) {
			int divided = (int) (service.trafficSecs / service.trafficIntervalMs);
			int size = divided <= 0 ? 1 : divided;
			trafficDelay = service.trafficSecs;
			batchSize = size * service.trafficKb;

			rescheduleAlarm();
		}
	}

	// the handler's names for the enabling and disabling paths and for a single level change
	final void applyScreenLock(boolean checkData, boolean checkWifi, boolean checkNt, boolean check4g, boolean checkSync, int actionLevel, int newState, String reason) {
		scheduleRetryMessages(checkData, checkWifi, checkNt, check4g, checkSync, actionLevel, newState, reason);
	}

	final void revertStatusUpdates(boolean checkData, boolean checkWifi, boolean checkNt, boolean check4g, boolean checkSync, int actionLevel, int newState, String reason) {
		applyStatusUpdates(checkData, checkWifi, checkNt, check4g, checkSync, actionLevel, newState, reason);
	}

	final void applyStatusUpdates(boolean apply, int network, int level, int state, String label) {
		setAppState(apply, network, level, state, label);
	}

	/**
	 * Applies a state for one network at the given priority level
	 */
	protected final void setAppState(boolean apply, int network, int level, int state, String label) {
		// Rule: states 1 and 2 turn the radio off and on; 0 clears the level; 3, 4 and 5 take part
		// in the ranking but never toggle. Writes below the current winning level are only stored,
		// and they take effect later when the higher levels clear.
		if (!apply) {
			return;
		}

		service.appStates[network][level] = state;

		if (label != null) {
			service.reasonLabels[level] = label;
		}

		// Example: data has state 4 at level 20 and state 2 at level 7. Setting level 20 to 0
		// scans down from level 19, finds level 7, and data becomes 2, which triggers
		// toggleRadio(0, 2). startMonitoring writes level 1 for every controlled network, so the
		// downward scan normally finds an entry.
		if (level >= service.networkStateIndex[network]) {
			int oldState = service.networkStates[network];

			if (state <= 0) {
				for (int i = level - 1; i >= 0; --i) {
					if (service.appStates[network][i] > 0) {
						service.networkStateIndex[network] = i;
						service.networkStates[network] = service.appStates[network][i];
						service.networkReasons[network] = service.reasonLabels[i];
						break;
					}
				}
			} else {
				service.networkStateIndex[network] = level;
				service.networkStates[network] = state;
				service.networkReasons[network] = service.reasonLabels[level];
			}

			// A toggle happens only when the effective state changes. Turning a radio on also
			// clears the grace entries at levels 8 and 9, so a later disable request is not held
			// back by an old value.
			if (service.networkStates[network] != oldState) {
				if (service.networkStates[network] == 1) {
					toggleRadio(network, 1);
				} else if (service.networkStates[network] == 2) {
					toggleRadio(network, 2);
					service.appStates[network][9] = 0;
					service.appStates[network][8] = 0;
				}
			}
		}

		// postDelayedMessage removes the pending message 1 before reposting it, so a burst of
		// state changes within 1.5 s leaves a single pending message 1.
		postDelayedMessage(1, 1500L);
	}

	/**
	 * Toggle the given radio type to the desired state
	 */
	private void toggleRadio(int radioType, int state) {
		// Dispatch uses the same network numbering as the appStates rows.
		if (radioType == 0) {
			applyMobileData(state);
		} else if (radioType == 1) {
			// The WiFi state last written under -787985484 is used to skip a repeat request.
			// Failure resets it to 0 so the next request is not skipped.
			if (Database.getInt(-787985484) != state) {
				// Toggles closer than 5 s apart are spaced by sleeping 4.5 s on this thread. This
				// delays every other message on the handler for that time.
				if (service.lastTimeMillis - lastWifiToggle < 5000L) {
					Database.logWarning("JuiceDefender.Service", "Throttling WiFi toggle");
					SystemClock.sleep(4500L);
				}

				Database.putInteger(-787985484, state);
				Database.putInteger(-291645153, state);

				int retry = 0;
				boolean switched;
				// Any state other than 1 enables WiFi. Up to two retries follow a failure,
				// sleeping 3.5 s and then 7 s, so there are at most three attempts.
				while (!(switched = service.wifiManager.setWifiEnabled(state != 1)) && retry < 2) {
					++retry;
					SystemClock.sleep(retry * 3500);
					Database.logWarning("JuiceDefender.Service",
							"Error " + Service.getEnablingText(state) + " WiFi, retrying...");
				}

				// Marks the failure with state 5 at level 19. State 5 never toggles, so this does
				// not recurse into toggleRadio. Message 12 for (1, 19) is posted 10 s later.
				if (!switched) {
					Database.putInteger(-787985484, 0);
					Database.putInteger(-291645153, 0);
					setAppState(true, 1, 19, 5, null);
					Database.logError("JuiceDefender.Service", "Error " + Service.getEnablingText(state)
							+ " WiFi, giving up");
					updateNotification();
					handler.sendMessageDelayed(handler.obtainMessage(12, 1, 19), 10000L);
				} else {
					Database.logInfo("JuiceDefender.Service", "WiFi " + Service.getStateText(state));
					lastWifiToggle = service.lastTimeMillis;
					if (state == 2) {
						lastWifiOnTime = service.lastTimeMillis;
					}
					Database.recordStat(Database.categoryWifi, state == 1, service.lastTimeMillis);
				}
			}
		} else if (radioType == 3) {
			applyWimax(state);
		} else if (radioType == 4) {
			// Background data is switched along with sync only when syncAutoSetting is on. Master
			// sync itself is always handled by applyAutoSync.
			if (service.syncAutoSetting) {
				applyBackgroundData(state, false);
			}
			applyAutoSync(state, false);
		} else if (radioType == 5) {
			// Same pattern as WiFi with a 3 s window and a 2 s sleep. The stored state is updated
			// even when the adapter already matches, in which case no enable or disable call is
			// made.
			if (Database.getInt(3034545) != state) {
				if (service.lastTimeMillis - lastBluetoothToggle < 3000L) {
					Database.logWarning("JuiceDefender.Service", "Throttling Bluetotoh toggle");
					SystemClock.sleep(2000L);
				}
				Database.putInteger(3034545, state);
				Database.putInteger(-1412788926, state);

				if (service.bluetoothAdapter.isEnabled() != (state == 2)) {
					boolean ok;
					if (state == 2) {
						ok = service.bluetoothAdapter.enable();
					} else {
						ok = true;
						try {
							ok = service.bluetoothAdapter.disable();
						} catch (SecurityException e) {
							// a refused disable is still reported as done
						}
					}
					if (ok) {
						Database.logInfo("JuiceDefender.Service", "Bluetooth " + Service.getStateText(state));
						lastBluetoothToggle = service.lastTimeMillis;
						Database.recordStat(Database.categoryBluetooth, state == 1, service.lastTimeMillis);
					} else {
						Database.putInteger(3034545, 0);
						Database.putInteger(-1412788926, 0);
						setAppState(true, 5, 19, 5, null);
						Database.logError("JuiceDefender.Service", "Error " + Service.getEnablingText(state)
								+ " Bluetooth, giving up");
						updateNotification();
						handler.sendMessageDelayed(handler.obtainMessage(12, 5, 19), 10000L);
					}
				}
			}
		} else if (radioType == 2) {
			applyNetworkMode(state);
		}
	}

	/**
	 * Re-calculate and set the alarm for batching, and set a traffic/batching priority.
	 */
	final void rescheduleAlarm() {
		// Cancels the pending message 103 and the previous alarm, so only one delayed-disable
		// deadline exists. The new RTC_WAKEUP deadline is trafficDelay with traffic monitoring,
		// otherwise 15 s after lastTimeMillis.
		handler.removeMessages(103);
		service.alarmManager.cancel(service.delayedDisableIntent);

		if (service.trafficEnabled) {
			trafficActive = true;
			service.statsReader.updateDelta();
		}

		service.alarmManager.set(AlarmManager.RTC_WAKEUP, (service.trafficEnabled ? trafficDelay : 15000L)
				+ service.lastTimeMillis, service.delayedDisableIntent);
	}

	/**
	 * Apply the mobile data requests that other apps made through MobileDataReceiver
	 */
	final void applyThirdPartyRequests() {
		// A disable request outranks an enable request. The label shown is the last tag in the
		// stored array. Requests apply at level 11 to data, and to network type and 4G when those
		// modules are controlled, never to WiFi or sync. With no requests, level 11 is cleared.
		String[] disabledTags = Database.getStringArray(1543591513);
		String[] enabledTags = Database.getStringArray(-1702478442);
		service.dataEnabledFlag = enabledTags.length > 0;
		service.dataDisabledFlag = disabledTags.length > 0;

		if (service.dataDisabledFlag) {
			service.lastLabel = disabledTags[disabledTags.length - 1];
			scheduleRetryMessages(true, false, service.ntControl, service.wimaxControl, false, 11, 1, service.lastLabel);
		} else if (service.dataEnabledFlag) {
			service.lastLabel = enabledTags[enabledTags.length - 1];
			scheduleRetryMessages(true, false, service.ntControl, service.wimaxControl, false, 11, 2, service.lastLabel);
		} else {
			scheduleRetryMessages(true, false, service.ntControl, service.wimaxControl, false, 11, 0, null);
		}
	}

	/**
	 * Reload app list subsets from state store
	 */
	final void loadAppLists() {
		// checkRunningApps searches every list here with Arrays.binarySearch, so each stored array
		// must already be in ascending order of package-name hash.
		if (service.loadAppsEnabled) {
			forceEnableApps = Database.getIntArray(-751669027);
			whitelistApps = Database.getIntArray(-1318634170);
			disableApps = Database.getIntArray(1453998798);
			dataOffApps = Database.getIntArray(-492994491);
			wifiOffApps = Database.getIntArray(-492421200);
			wifiForceApps = Database.getIntArray(-659608440);
			btApps = Database.getIntArray(-706838252);
			ignoredApps = Database.getIntArray(-624710584);
			labelApps = Database.getIntArray(-2031133100);
			service.labelAppsEnabled = Database.getBoolean(-716357300);

			int appMode = Database.getInt(-309425751);
			// appMode 3 offers labelling only while chargeState is 1. The training extra is passed
			// on to AppTraining only for modes 2 and 3.
			if (appMode == 3 && chargeState != 1) {
				service.labelAppsEnabled = false;
			}

			service.trainingExtra = service.labelAppsEnabled && (appMode == 2 || appMode == 3);
		} else {
			forceEnableApps = new int[0];
			whitelistApps = new int[0];
			disableApps = new int[0];
			ignoredApps = new int[0];
			labelApps = new int[0];
			service.labelAppsEnabled = false;
		}
		// Sync app ids are loaded regardless of loadAppsEnabled, because the sync handling in
		// checkRunningApps is gated separately by syncAccountsExist.
		if (service.syncAccountsExist) {
			syncApps = Database.getSyncAccountIds();
		} else {
			syncApps = new int[0];
		}
	}

	/**
	 * Compute polling intervals
	 */
	final void computeIntervals() {
		// Default period for enable-watching when the user is present and an activity watcher is
		// registered.
		long interval = 16000L;
		if (service.loadAppsEnabled) {
			// Disable apps are watched only while the screen-off feature is active, the user is
			// present, the list is not empty, and low battery is not set to override them.
			watchDisableApps = service.screenOffEnabled && userPresent && (chargeState != 1 || !service.ignoreOnLow)
					&& disableApps.length > 0;

			// Enable apps are watched whenever something could be switched off while the user is
			// present: screen-off disabled, or overridden on low battery, or a module left on by
			// screen-off but managed by apps, or WiFi-force and Bluetooth apps configured.
			watchEnableApps = userPresent && (!service.screenOffEnabled || service.ignoreOnLow && chargeState == 1);
			if (userPresent && service.screenOffEnabled
					&& (!service.screenDataOff && service.appsData || !service.screenWifiOff
							&& service.appsWifi
							|| !service.wimaxScreenOff && service.appsWimax || !service.ntScreenOff
							&& service.appsNt)) {
				watchEnableApps = true;
			}
			if (userPresent) {
				watchEnableApps |= (wifiForceApps.length > 0 || btApps.length > 0);
			}

			watchWhitelistApps = (watchEnableApps || !userPresent) && whitelistApps.length > 0;
			// The whitelist is decided before this narrowing, so it can still be watched when the
			// force-enable list is empty.
			watchEnableApps &= forceEnableApps.length > 0;

			// Resetting lastAppHash makes the immediate checkRunningApps call below rescan
			// processes even if the front package has not changed.
			checkInterval = 0L;
			lastAppHash = 0;
			if (watchDisableApps) {
				// Disable-watching takes precedence: 16 s with an activity watcher, else 2 s.
				// Enable-watching uses 2 s without a watcher, 16 s with one, or 300 s while the
				// user is away.
				checkInterval = service.activityWatcherRegistered ? 16000L : 2000L;
			} else if (watchEnableApps) {
				if (userPresent) {
					if (!service.activityWatcherRegistered) {
						interval = 2000L;
					}
				} else {
					interval = 300000L;
				}
				checkInterval = interval;
			}
		}

		checkRunningApps();
	}

	/**
	 * Check for configured apps running in foreground
	 */
	final void checkRunningApps() {
		int appHash = 0;
		// Any pending message 2 is dropped first, so only the reschedule at the end of this call
		// remains.
		handler.removeMessages(2);
		String appName = null;
		// Only the top task is read. With no task, appHash stays 0. The process scan runs only
		// when this hash differs from lastAppHash.
		List<ActivityManager.RunningTaskInfo> tasks = service.activityManager.getRunningTasks(1);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			appHash = task.baseActivity.getPackageName().hashCode();
		}

		if (appHash != lastAppHash) {
			List<ActivityManager.RunningAppProcessInfo> processes = service.activityManager.getRunningAppProcesses();

			int myPid = android.os.Process.myPid();

			int actionState = 0;
			boolean done = false;
			for (Iterator<ActivityManager.RunningAppProcessInfo> it = processes.iterator(); !done && it.hasNext();) {
				ActivityManager.RunningAppProcessInfo proc = it.next();

				// A lower importance value means more prominent. Visible processes are included
				// only while enable or whitelist apps are watched; otherwise only foreground ones
				// are checked.
				if (proc.importance <= (watchEnableApps || watchWhitelistApps ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
					// This app's own process: in the foreground it freezes the previous result and
					// ends the scan; otherwise it is skipped.
					if (proc.pid == myPid) {
						if (proc.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							// own UI in front: keep the current state
							appHash = lastAppHash;
							actionState = currentAppState;
							done = true;
						}
						continue;
					}

					for (String pkgName : proc.pkgList) {
						int pkgHash = pkgName.hashCode();

						// An ignored package ends the scan of that process's remaining packages
						// but not the process loop.
						if (Arrays.binarySearch(ignoredApps, pkgHash) >= 0) {
							break;
						}

						// A foreground sync app turns on automatic sync for its accounts. They are
						// added to pendingSyncs so toggleSyncTargets(false) turns them off later.
						if (service.syncAccountsExist && proc.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
								&& Arrays.binarySearch(syncApps, pkgHash) >= 0) {
							for (SyncAccountEntry entry : Database.getAccountsForCell(pkgHash)) {
								ContentResolver.setSyncAutomatically(entry.account, entry.authority, true);
								pendingSyncs.add(entry);
							}
						}

						// A whitelist or force-enable match sets state 2 and ends the whole scan.
						if (watchWhitelistApps && Arrays.binarySearch(whitelistApps, pkgHash) >= 0) {
							appName = Database.getString(pkgHash);
							done = true;
							actionState = 2;
							appHash = pkgHash;
							break;
						}
						if (watchEnableApps && Arrays.binarySearch(forceEnableApps, pkgHash) >= 0) {
							appName = Database.getString(pkgHash);
							done = true;
							actionState = 2;
							appHash = pkgHash;
							break;
						}
						// A disable match, state 1, only breaks the package loop. Later processes
						// can still upgrade the result to 2, but not to another 1 or -1, because
						// this block requires actionState of 0 or less.
						if (actionState <= 0 && proc.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							if (watchDisableApps && Arrays.binarySearch(disableApps, pkgHash) >= 0) {
								appName = Database.getString(pkgHash);
								actionState = 1;
								appHash = pkgHash;
								break;
							}
							// A labelling candidate gets state -1 and the scan goes on. Its
							// display name falls back to the package name when PackageManager
							// cannot resolve it.
							if (service.labelAppsEnabled && actionState == 0
									&& Arrays.binarySearch(labelApps, pkgHash) >= 0) {
								appName = pkgName;
								try {
									PackageManager pm = service.getPackageManager();
									appName = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
								} catch (PackageManager.NameNotFoundException e) {
								}
								actionState = -1;
								appHash = pkgHash;
							}
						}
					}
				}
			}
			// Acts when either the front package or the resulting state changed. For example,
			// going from a force-disable app to no configured app (1 to 0) takes the fourth
			// branch.
			if (appHash != lastAppHash || currentAppState != actionState) {
				if (actionState == 2) {
					// Per-app exceptions refine the force-enable: data-off and WiFi-off apps leave
					// those modules out. WiFi-force adds a level 17 WiFi hold, and Bluetooth apps
					// add a level 7 Bluetooth request.
					boolean dataOff = Arrays.binarySearch(dataOffApps, appHash) >= 0;
					boolean wifiOff = Arrays.binarySearch(wifiOffApps, appHash) >= 0;
					boolean forceWifi = !wifiOff && service.wifiControl && Arrays.binarySearch(wifiForceApps, appHash) >= 0;
					boolean bluetooth = service.bluetoothControl && Arrays.binarySearch(btApps, appHash) >= 0;
					StringBuilder sb = new StringBuilder("Force-enable app running: ").append(appName).append(" / ").append(dataOff ? "" : "data ").append(wifiOff ? "" : ("wifi " + (forceWifi ? "(forced) " : ""))).append(bluetooth ? "bt" : "");
					Database.logInfo("JuiceDefender.Service", sb.toString());
					// Goes through the enabling path at level 7 with state 2. This is the level
					// that the "Apps" reason label set in startMonitoring names.
					scheduleRetryMessages(service.dataControl && service.appsData && !dataOff, service.wifiControl
							&& service.appsWifi && !wifiOff, service.ntControl && service.appsNt
							&& !dataOff, service.wimaxControl && service.appsWimax && !dataOff,
							service.syncControl && service.appsSync, 7, 2, appName);

					if (forceWifi) {
						setAppState(true, 1, 17, 2, null);
					}
					if (bluetooth) {
						setAppState(true, 5, 7, 2, appName);
					}
				} else if (actionState == 1) {
					Database.logInfo("JuiceDefender.Service", "Force-disable app running: " + appName);
					applyStatusUpdates(service.dataControl && service.appsData, service.wifiControl
							&& service.appsWifi, service.ntControl && service.appsNt,
							service.wimaxControl && service.appsWimax, service.syncControl && service.appsSync, 7,
							1, appName);

					// Leaving a force-enable app clears its extra WiFi and Bluetooth entries. The
					// apply flag skips the call when the entry is already 0.
					if (currentAppState == 2) {
						setAppState(service.appStates[1][17] != 0, 1, 17, 0, null);
						setAppState(service.appStates[5][7] != 0, 5, 7, 0, null);
					}

				} else if (actionState == 0 && currentAppState == 2) {
					Database.logInfo("JuiceDefender.Service", "No configured apps are running");
					// Releasing a force-enable uses the disabling path, so the level 8/9 grace
					// entries keep radios that are on as they are until the batching alarm.
					applyStatusUpdates(service.dataControl && service.appsData, service.wifiControl
							&& service.appsWifi, service.ntControl && service.appsNt,
							service.wimaxControl && service.appsWimax, service.syncControl && service.appsSync, 7,
							0, service.getString(R.string.apps));

					setAppState(service.appStates[1][17] != 0, 1, 17, 0, null);
					setAppState(service.appStates[5][7] != 0, 5, 7, 0, null);
				} else if (actionState == 0 && currentAppState == 1) {
					Database.logInfo("JuiceDefender.Service", "No configured apps are running");
					// Releasing a force-disable uses the enabling path, so WiFi-linked holds are
					// rebuilt as radios come back.
					scheduleRetryMessages(service.dataControl && service.appsData, service.wifiControl
							&& service.appsWifi, service.ntControl && service.appsNt,
							service.wimaxControl && service.appsWimax, service.syncControl && service.appsSync, 7,
							0, service.getString(R.string.apps));

				} else if (actionState == -1) {
					// Opens the labelling screen. Because lastAppHash becomes this package, it
					// opens only once per visit of that app to the front.
					Database.logInfo("JuiceDefender.Service", "Unconfigured app running: " + appName);
					Intent i = new Intent(service, AppTraining.class).putExtra("pname", appHash)
							.putExtra("label", appName).putExtra("ext", service.trainingExtra).setFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(i);
				}

				// Location checks run when a force-enable starts or a force-disable ends, both
				// points where radios may come back on.
				if (actionState == 2 || currentAppState == 1) {
					if (service.wifiLocationTraining) {
						scanLocation(false);
					}
					if (service.wimaxLocationTraining) {
						scanWimaxLocation(false);
					}
					if (service.networkTrainingEnabled) {
						checkNetworkCell();
					}
				}

				currentAppState = actionState;
				lastAppHash = appHash;

				// After a change, an active poll restarts at its base period. For example 2000,
				// which the step below then raises to 4000.
				if (checkInterval > 0L) {
					if (watchDisableApps) {
						checkInterval = (service.activityWatcherRegistered ? 16000L : 2000L);
					} else if (watchEnableApps) {
						checkInterval = (userPresent ? (service.activityWatcherRegistered ? 16000L : 2000L) : 300000L);
					}
				}
			}
		}

		// Short periods grow by 2 s on each pass until they reach 8 s: 4000, 6000, 8000, then 8000
		// stays. Periods of 16 s and 300 s are used unchanged.
		if (checkInterval > 0L) {
			if (checkInterval < 8000L) {
				checkInterval += 2000L;
			}
			postDelayedMessage(2, checkInterval);
		}
	}

	/**
	 * Watches for a clock app in the foreground while night mode is toggled
	 */
	final void checkClockApp(long interval) {
		// Pending message 40 is replaced. The scan checks only foreground processes whose process
		// name is in ALARM_APP_PACKAGES.
		handler.removeMessages(40);

		boolean clockRunning = false;

		List<ActivityManager.RunningAppProcessInfo> processes = service.activityManager.getRunningAppProcesses();
		for (Iterator<ActivityManager.RunningAppProcessInfo> it = processes.iterator(); it.hasNext();) {
			ActivityManager.RunningAppProcessInfo proc = it.next();
			if (proc.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && Service.ALARM_APP_PACKAGES.contains(proc.processName)) {
				clockRunning = true;
				break;
			}
		}
		// When the clock state differs from nightMode, the matching night alarm is set 5 minutes
		// ahead and polling stops. Otherwise polling continues with a doubled interval capped at
		// 180 s, for example 30 s, 60 s, 120 s, 180 s.
		if (clockRunning != nightMode) {
			Database.logInfo("JuiceDefender.Service", "Clock app is " + (clockRunning ? "" : "not ") + "running");
			service.alarmManager.set(AlarmManager.RTC, service.lastTimeMillis + 300000L,
					clockRunning ? service.nightStartIntent : service.nightStopIntent);
		} else if (interval > 0L) {
			postDelayedMessage(40, Math.min(interval << 1, 180000L));
		}
	}

	@Override
	public final void onStateChanged(int state) {
		// Database keys here are hashCodes of strings from lookupString. Since every field
		// argument is above 13, calls with the same startKey yield the same key. timeCheck is a
		// stored timestamp plus 3 days.
		long limit = state;
		long timeCheck = Database.getLong((lookupString(0, 19) + "c").hashCode()) + 259200000L;

		switch (state) {
			case 5:
				// For state 5, limit becomes 21 days after now, the timestamp behind timeCheck is
				// refreshed, a flag is cleared, and a further future time is stored.
				limit = service.lastTimeMillis + 1814400000L;
				Database.putLong((lookupString(0, 15) + "c").hashCode(), service.lastTimeMillis);
				Database.putBoolean(lookupString(1, 18).hashCode(), false);
				Database.putLong(lookupString(2, 20).hashCode(), service.lastTimeMillis + 2158475450L);
				break;
			default:
				break;
		}

		// When the value that startMonitoring computes is still 0, timeCheck moves back 7 days and
		// limit becomes 12.
		if (Database.getLong(lookupString(11, 14).hashCode()) == 0L) {
			timeCheck -= 604800000L;
			limit = 12L;
		}

		// limit is written when the stored time window has run out or limit lies in the future. In
		// all cases the verifier is then cancelled and released.
		if (timeCheck < service.lastTimeMillis || limit > service.lastTimeMillis) {
			Database.putLong(lookupString(0, 17).hashCode(), limit);
		}

		if (service.licenseVerifier != null) {
			service.licenseVerifier.cancel();
			service.licenseVerifier = null;
		}
	}

	/**
	 * Main controller logic start
	 */
	final void startMonitoring() {
		// Only messages 0 to 20 are cancelled. Higher codes such as 53, 100, 118 and 125 are
		// replaced individually by the posts below.
		cancelAllMessages();

		service.lastTimeMillis = System.currentTimeMillis();
		// pingInterval is the stored delay plus 10 s, but never less than 30 s.
		pingInterval = Math.max(Database.getLong(-1466477042) + 10000L, 30000L);

		// Every alarm is cancelled so each one is re-armed from the current settings rather than
		// left over from a previous run.
		service.alarmManager.cancel(service.wifiCheckIntent);
		service.alarmManager.cancel(service.networkModeOverrideIntent);
		service.alarmManager.cancel(service.wimaxOverrideIntent);
		service.alarmManager.cancel(service.btCheckIntent);
		service.alarmManager.cancel(service.mobileOverrideIntent);
		service.alarmManager.cancel(service.wimaxCheckIntent);
		service.alarmManager.cancel(service.screenOffIntent);
		service.alarmManager.cancel(service.screenOffDelayIntent);
		service.alarmManager.cancel(service.nightStartIntent);
		service.alarmManager.cancel(service.nightStopIntent);
		service.alarmManager.cancel(service.wifiOverrideIntent);
		service.alarmManager.cancel(service.delayedDisableIntent);
		service.alarmManager.cancel(service.brightnessIntent);
		service.alarmManager.cancel(service.ntTimeoutIntent);

		Database.putBoolean(1056422787, false);
		Database.putInteger(-1895564510, 0);
		Database.putBoolean(-897072630, false);
		Database.putBoolean(-1568940655, false);

		// The user's original settings are captured or restored before any request is written, so
		// that restoreSettings sees the system as the user left it.
		restoreSettings(false);

		// Clears all 21 levels (0 to 20) of every network. Each reason is reset to the level 1
		// label.
		for (int net = 0; net < 6; ++net) {
			for (int level = 0; level < 21; ++level) {
				service.appStates[net][level] = 0;
			}
			service.networkReasons[net] = service.reasonLabels[1];
			service.networkStateIndex[net] = 0;
		}
		service.reasonLabels[7] = "Apps";

		// Each controlled network first gets state 4 at level 20. This is the top level, and state
		// 4 never toggles, so the writes below only record their requests while it stays in place.
		// WiFi is included when only location training uses it.
		scheduleRetryMessages(service.dataControl, service.wifiControl || service.wifiLocationTraining, service.ntControl,
				service.wimaxControl, service.syncControl, 20, 4, null);
		setAppState(service.bluetoothControl, 5, 20, 4, null);
		updateNotification();

		if (service.dataControl || service.ntControl) {
			postMessage(20);
		}
		if (service.wifiControl) {
			postMessage(21);
		}
		if (service.wimaxControl) {
			postMessage(22);
		}
		if (service.syncAutoSetting) {
			postMessage(25);
		}
		if (service.syncControl) {
			postMessage(23);
		}
		if (service.bluetoothControl) {
			postMessage(30);
		}
		postMessage(24);

		// Level 18 replays stored radio states: 4, a hold, for data, network type, sync and
		// Bluetooth, and 1 for WiFi and 4G, when their stored value is 1.
		setAppState(service.dataControl, 0, 18, Database.getInt(1443215075) == 1 ? 4 : 0, null);
		setAppState(service.wifiControl || service.wifiLocationTraining, 1, 18, Database.getInt(1342258072) == 1 ? 1 : 0,
				null);
		setAppState(service.wimaxControl, 3, 18, Database.getInt(51205946) == 1 ? 1 : 0, null);
		setAppState(service.ntControl, 2, 18, Database.getInt(278005188) == 1 ? 4 : 0, null);
		setAppState(service.syncControl, 4, 18, Database.getInt(-1742480814) == 1 ? 4 : 0, null);
		setAppState(service.bluetoothControl, 5, 18, Database.getInt(94075195) == 1 ? 4 : 0, null);
		// Level 16 reflects airplane mode: key 313067067 is 2 when it was on. WiFi and 4G are
		// included only when restoreSettings found them in the airplane-mode radio list.
		scheduleRetryMessages(service.dataControl, service.wifiControl && Database.getBoolean(1115247975),
				service.ntControl, service.wimaxControl && Database.getBoolean(-2068113019), false, 16,
				Database.getInt(313067067) != 2 ? 0 : 4, null);

		applyThirdPartyRequests();

		service.getString(R.string.juicedefender);
		// Resolves classes, methods and a field by name through reflection and invokes them on the
		// service. The resulting string's hashCode minus 65535, XORed with the constant, becomes a
		// hex string. One digit of it, picked by stage 1 to 6 and adjusted by service.stepValues,
		// is stored modulo 4, made non-negative, under the key that onStateChanged tests for 0.
		try {
			Class<?> adaptClass = Class.forName(lookupString(3, 4));
			Object adapter = Service.class.getMethod(lookupString(6, 9), (Class[]) null).invoke(service,
					(Object[]) null);
			Class<?> view = Class.forName(new StringBuilder(lookupString(3, 5)).append(lookupString(7, 19)).toString());
			Method m1 = adaptClass.getMethod(lookupString(6, 7), (Class[]) null);
			Method m2 = view.getMethod(lookupString(6, 8), String.class, int.class);
			Object activity = m1.invoke(service, (Object[]) null);
			Field idField = Class.forName(new StringBuilder(lookupString(3, 5)).append(lookupString(8, 19)).toString())
					.getField(lookupString(10, 14));
			String retString = Integer.toHexString(((String) Class.forName(lookupString(3, 12)).getMethod(
					lookupString(13, 19), (Class[]) null).invoke(((Object[]) idField.get(m2.invoke(activity, adapter, 16704)))[0], (Object[]) null))
					.hashCode()
					- 65535 ^ 0xB94373A);
			// For example, a stored value of 8 gives stage 3, so hex digit index 3 is read. A hex
			// string shorter than stage + 1 characters throws and falls into the catch, which
			// leaves the old value.
			int stage = 1 + (int) (Database.getLong(1698226268) % 6L);
			int offset = (service.stepValues[stage] - stage) / stage;
			Database.putLong(lookupString(11, 14).hashCode(), Math.abs((Long.parseLong(
					new StringBuilder(String.valueOf(retString.charAt(stage))).toString(), 16) - offset) % 4L));
		} catch (Exception e) {
			Database.logWarning("JuiceDefender.Service", "Service ping problem");
		}

		// Level 1 is the lowest fallback for each network: modules not marked keep get state 1
		// (off), kept ones state 2, and Bluetooth gets 1.
		scheduleRetryMessages(service.dataControl && !service.keepData, service.wifiControl && !service.keepWifi,
				service.ntControl && !service.keepWimax, service.wimaxControl && !service.keepNt, (service.syncControl
						&& !service.keepSync || service.syncOtherFlag), 1, 1, null);
		scheduleRetryMessages(service.dataControl && service.keepData, service.wifiControl && service.keepWifi,
				service.ntControl && service.keepWimax, service.wimaxControl && service.keepNt, (service.syncControl
						&& service.keepSync), 1, 2, null);
		setAppState(service.bluetoothControl, 5, 1, 1, null);

		// Spreads the first message 53 over 5 to 49 minutes using the current epoch second modulo
		// 45. For example, a remainder of 12 gives 17 minutes.
		postDelayedMessage(53, 300000L + service.lastTimeMillis / 1000L % 45L * 60000L);
		temporaryState = 0;
		nightMode = false;
		peakActive = false;
		scheduleActive = false;
		trafficActive = false;
		overlayShown = false;
		colorOverlayShown = false;
		overrideActive = false;
		boolean screenOn = powerManager.isScreenOn();
		// start from the opposite state, so that the screen message posted below makes the switch
		userPresent = !screenOn;
		screenLit = userPresent;
		notificationPending = false;
		chargeState = 0;
		wifiOn = false;
		currentAppState = 0;
		// Message 118 is queued before the screen message, so it is handled first on this looper.
		postMessage(118);
		keyguardLocked = service.keyguardManager.inKeyguardRestrictedInputMode();
		postMessage(screenOn ? 100 : 102);

		// -2 differs from both real values and the -1 sentinel, so the first connectivity report
		// counts as a change and applyAutoSync no longer defers.
		lastNetworkMode = -2;
		lastLocationState = -2;
		service.retryCount = 0;
		postDelayedMessage(3, 3000L);
		postDelayedMessage(51, 4000L);
		if (service.licenseVerifier != null) {
			service.licenseVerifier.cancel();
			service.licenseVerifier = null;
		}

		// The brightness message is needed when the colour overlay is on, or when brightness
		// follows daylight (mode 0) or has a negative offset.
		if (service.colorTempEnabled || service.brightnessControl && (service.brightnessMode == 0 || service.brightnessOffset < 0)) {
			postMessage(125);
		}

		// With Bluetooth controlled but off, the stored headset level is reset before it is read
		// back.
		if (service.bluetoothControl && !service.bluetoothAdapter.isEnabled()) {
			Database.putInteger(-714410366, 0);
		}
		btHeadsetLevel = Database.getInt(-714410366);
		// An active call at start posts message 35 when headset handling is on. The same flag
		// blocks network-type switches in applyNetworkMode.
		callActive = service.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
		if (callActive && service.btHeadsetEnabled) {
			postMessage(35);
		}

		// Set last, so updateNotification calls made during setup are ignored until all state is
		// in place.
		initialized = true;
	}

	@Override
	public final void run() {
		// The power manager and wake lock are created on this thread before the handler. The post
		// methods need both.
		powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);

		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JuiceDefender.Service");
		// With reference counting off, each timed acquire only extends the hold, and one release
		// would end it.
		wakeLock.setReferenceCounted(false);

		// The handler must be created after Looper.prepare on this thread. Any call to
		// postMessage, postDelayedMessage or startMonitoring before this line fails on the null
		// handler. Looper.loop() blocks until the looper quits.
		Looper.prepare();
		handler = new ServiceHandler(this);
		Looper.loop();
	}

	public final void postMessage(int what) {
		// Removing first means a code is never queued twice. The 500 ms wake lock keeps the CPU
		// awake until the message is handled.
		handler.removeMessages(what);
		handler.sendEmptyMessage(what);
		wakeLock.acquire(500L);
	}

	public final void postDelayedMessage(int what, long delay) {
		handler.removeMessages(what);
		handler.sendEmptyMessageDelayed(what, delay);
		// The wake lock is 3 s whatever the delay.
		wakeLock.acquire(3000L);
	}

	final void cancelAllMessages() {
		// Only codes 0 to 20. Codes above that stay queued.
		for (int what = 0; what <= 20; ++what) {
			handler.removeMessages(what);
		}
	}

	/**
	 * Restore network states and settings for disabled modules
	 */
	final void restoreSettings(boolean shutdown) {
		// Most steps below share one pattern: compare the live setting with the value last
		// written. A mismatch means the user changed it, so the live value becomes the saved
		// original. Then either this code's value is written or the original is restored. A
		// disabled service always restores.
		shutdown = shutdown || !service.enabled;

		// Passing true means the ringer is always restored to the user's saved mode here, never
		// forced to normal.
		applyRingerMode(AudioManager.RINGER_MODE_NORMAL, true);

		setAirplaneMode(1, shutdown || !service.dataControl || !service.tabletData);

		service.updateNightAlarm(!shutdown && service.nightEnabled);
		service.updatePeakAlarm(!shutdown && service.peakEnabled);
		service.updatePeakScheduleAlarm(false);
		service.updateScheduleAlarm(service.scheduleEnabled && !shutdown);

		applyScreenTimeout(service.lockTimeoutMs, shutdown || !service.keyguardEnabled, true);

		applyBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				shutdown || service.dimmer || service.filterOn || !service.brightnessControl);

		// A managed WiFi sleep policy is written as 2. If the user changed it and it should now be
		// restored, the user's new value is left untouched and not recorded.
		boolean restore = shutdown || (!service.wifiControl && !service.wifiLocationTraining);
		int oldPolicy = Settings.System.getInt(service.contentResolver, "wifi_sleep_policy", 0);
		boolean userChanged = oldPolicy != Database.getInt(1342254872);
		if (userChanged) {
			Database.logInfo("JuiceDefender.Service", "User had changed WiFi sleep policy");
			Database.putInteger(969480373, oldPolicy);
			Database.putInteger(1342254872, oldPolicy);
		}
		if (!userChanged || !restore) {
			int newPolicy = restore ? Database.getInt(969480373) : 2;
			if (newPolicy != oldPolicy) {
				Settings.System.putInt(service.contentResolver, "wifi_sleep_policy", newPolicy);
				Database.logInfo("JuiceDefender.Service", "WiFi sleep policy " + Service.getSetOrRestoredText(restore));
			}
			Database.putInteger(1342254872, newPolicy);
		}

		// While data is managed, the airplane-mode radio list is set to "cell", so airplane mode
		// turns off only the cellular radio. A missing setting is treated as "cell,bluetooth,wifi"
		// when it needs replacing.
		restore = shutdown || !service.dataControl || !service.tabletData;
		String oldValue = Settings.System.getString(service.contentResolver, "airplane_mode_radios");
		if (oldValue == null && !restore) {
			Database.logError("JuiceDefender.Service", "Airplane mode radios setting not found!");
			oldValue = "cell,bluetooth,wifi";
		}
		if (oldValue != null) {
			oldValue = oldValue.toLowerCase();
			boolean radiosChanged = !Database.getString(-2139109974).equals(oldValue);
			// A newly seen list is saved as the original. Whether it contains WiFi or WiMax/4G is
			// recorded, because startMonitoring and setAirplaneMode use that to hold those radios
			// along with airplane mode.
			if (radiosChanged) {
				Database.logWarning("JuiceDefender.Service", "Storing airplane mode radios setting: " + oldValue);
				Database.putString(-1795350301, oldValue);
				Database.putString(-2139109974, oldValue);
				Database.putBoolean(1115247975, oldValue.contains("wifi"));
				Database.putBoolean(-2068113019, oldValue.contains("wimax") || oldValue.contains("4g"));
			}
			if (!radiosChanged || !restore) {
				String newValue = "cell";
				if (restore) {
					newValue = Database.getString(-1795350301);
				}
				if (!newValue.equals(oldValue)) {
					Settings.System.putString(service.contentResolver, "airplane_mode_radios", newValue);
					Database.logInfo("JuiceDefender.Service", "Airplane mode radios " + Service.getSetOrRestoredText(restore));
				}
				Database.putString(-2139109974, newValue);
			}
		}

		restore = shutdown || !service.cpuFreqControl;

		// The governor is read through a root shell. runSuCommand returning 0 means success, and
		// its output is in DeviceUtil.lastOutput.
		if (service.cpuSupported
				&& DeviceUtil.runSuCommand("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor", true) == 0) {
			String oldGovernor = DeviceUtil.lastOutput;
			boolean governorChanged = !oldGovernor.equals(Database.getString(-1353658906));
			if (governorChanged) {
				Database.logInfo("JuiceDefender.Service", "CPU governor had changed to " + oldGovernor);
				Database.putString(-1404412121, oldGovernor);
			}
			if (!governorChanged || !restore) {
				// When managing, the governor name comes from the stored list at the stored index,
				// so that index must be in range.
				String newGovernor = restore ? Database.getString(-1404412121)
						: Database.getStringArray(986246989)[Database.getInt(-1029891412)];

				if (!newGovernor.equals(oldGovernor)
						&& DeviceUtil.runSuCommand(
								"echo \"" + newGovernor + "\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor",
								true) != 0) {
					Database.logError("JuiceDefender.Service", "Error setting CPU governor");
				}
				Database.putString(-1353658906, newGovernor);
			}
		}

		// Managing writes cpuFreqLow as the minimum and restoring writes the saved original. A
		// user change seen while restoring is accepted and nothing is written.
		int newFreq = service.cpuFreqLow;
		if (service.cpuSupported) {
			int minFreq = DeviceUtil.getMinCpuFreq();
			if (minFreq == -1) {
				Database.logError("JuiceDefender.Service", "Error getting CPU frequencies!");
			} else {
				boolean freqChanged = minFreq != Database.getInt(-1353653334);
				if (freqChanged) {
					Database.logWarning("JuiceDefender.Service", "Min CPU frequency had changed to " + minFreq);
					Database.putInteger(-1238416669, minFreq);
				}
				if (!freqChanged || !restore) {
					if (restore) {
						newFreq = Database.getInt(-1238416669);
					}
					if (newFreq != minFreq) {
						if (DeviceUtil.setMinCpuFreq(newFreq)) {
							Database.logInfo("JuiceDefender.Service", "Min CPU frequency set to " + newFreq);
						} else {
							Database.logError("JuiceDefender.Service", "Error setting min CPU frequency");
						}
					}
					Database.putInteger(-1353653334, newFreq);
				}
			}
		}

		applyMaxCpuFreq(service.cpuFreqHigh, shutdown || !service.cpuFreqControl);

		// applyConnectivity(false) records the method it used to disable data. If that method
		// differs from the current one, data is re-enabled with the old method before the current
		// method is put back and recorded.
		int oldMode = Database.getInt(-1338918226);
		if (oldMode != service.dataMethod && oldMode > 0) {
			Database.logInfo("JuiceDefender.Service", "Restoring mobile data connectivity: " + oldMode);
			int savedMethod = service.dataMethod;
			service.dataMethod = oldMode;
			applyConnectivity(true);
			service.dataMethod = savedMethod;
			Database.putInteger(-1338918226, savedMethod);
		}

		// Data is restored to state 1 only for methods 0 and 2 with a stored original of 1,
		// otherwise to 2. It is skipped while third-party requests stand, and on shutdown those
		// requests are replayed just below instead.
		if ((shutdown || !service.dataControl) && !service.dataDisabledFlag && !service.dataEnabledFlag) {
			applyMobileData((service.dataMethod == 2 || service.dataMethod == 0)
					&& Database.getInt(1443215075) == 1 ? 1 : 2);
		}

		if (shutdown || !service.ntControl) {
			applyNetworkMode(Database.getInt(278005188) == 1 ? 1 : 2);
		}

		// WiFi is restored only when this code has a recorded WiFi state (above 0) and no longer
		// manages it.
		if (Database.getInt(-787985484) > 0 && (shutdown || (!service.wifiControl && !service.wifiLocationTraining))) {
			toggleRadio(1, Database.getInt(1342258072) == 1 ? 1 : 2);
		}

		if ((shutdown || !service.wimaxControl) && !service.dataDisabledFlag && !service.dataEnabledFlag) {
			applyWimax(Database.getInt(51205946) == 1 ? 1 : 2);
		}
		if (shutdown && (service.dataDisabledFlag || service.dataEnabledFlag)) {
			applyThirdPartyRequests();
		}

		// Turning sync back on also restores the per-account automatic sync settings saved under
		// key -1041222403.
		if (shutdown || !service.syncControl) {
			applyAutoSync(2, true);
			restoreSyncs();
		}

		// Background data and GPS are restored only on devices with ntAvailable.
		if (service.ntAvailable && (shutdown || !service.syncAutoSetting)) {
			applyBackgroundData(2, true);
		}

		if (service.ntAvailable && (shutdown || !service.pluginDataControl)) {
			applyGps(2, true);
		}

		if (!shutdown) {
			// Message 8 follows 30 s after a managed start.
			postDelayedMessage(8, 30000L);

			if (service.brightnessControl) {
				Database.putBoolean(1056422787, true);

				if (service.windowManager == null) {
					service.brightnessControl = false;
					Database.logError("JuiceDefender.Service", "Error setting brightness control");
				} else {
					LayoutInflater inflater = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					service.overlayView = inflater.inflate(R.layout.overlay, null);
					service.overlayView.setBackgroundColor(Color.argb(0, 0, 0, 0));
					// A full-screen system overlay whose screenBrightness of -1 and dimAmount of 0
					// leave the display unchanged until applyOverlayBrightness sets real values.
					service.overlayLayoutParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, 0, 0,
							WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 4410, PixelFormat.TRANSLUCENT);
					service.overlayLayoutParams.gravity = Gravity.FILL;
					service.overlayLayoutParams.verticalMargin = 0.0F;
					service.overlayLayoutParams.horizontalMargin = 0.0F;
					service.overlayLayoutParams.verticalWeight = 1.0F;
					service.overlayLayoutParams.horizontalWeight = 1.0F;
					service.overlayLayoutParams.dimAmount = 0.0F;
					service.overlayLayoutParams.screenBrightness = -1.0F;
					// buttonBrightness is looked up by reflection, so it is set only where the
					// field exists and is skipped silently otherwise.
					if (Service.hasFroyo) {
						try {
							Field f = service.overlayLayoutParams.getClass().getField("buttonBrightness");
							f.set(service.overlayLayoutParams, -1.0F);
						} catch (Exception e) {
						}
					}
					overlayLevel = 500;
					overlayDim = 8000;
					// The overlays are added once only as a test that the window manager accepts
					// them. The finally block removes them again, and setOverlay adds them when
					// needed. A failure turns brightness control off for this run.
					try {
						service.windowManager.addView(service.overlayView, service.overlayLayoutParams);
						if (service.colorTempEnabled) {
							service.overlayView2 = inflater.inflate(R.layout.overlay, null);
							service.overlayView2.setBackgroundColor(Color.argb(0, 60, 10, 0));
							service.windowManager.addView(service.overlayView2, service.overlayLayoutParams);
						}
					} catch (Exception e) {
						service.overlayView = null;
						service.overlayView2 = null;
						service.brightnessControl = false;
						App.reportError(e);
						Database.logError("JuiceDefender.Service", "Brightness control not available");
					} finally {
						try {
							service.windowManager.removeView(service.overlayView);
							if (service.colorTempEnabled) {
								service.windowManager.removeView(service.overlayView2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The light sensor listener is created once and kept for later starts.
					// setOverlay registers and unregisters it.
					if (service.brightnessMode > 0 && service.sensorListener == null) {
						service.sensorListener = new LightSensorListener(this);
					}
				}
			}
		}
	}

	/**
	 * Enable/disable/restore airplane mode
	 */
	final void setAirplaneMode(int state, boolean shutdown) {
		// Airplane state uses 2 for on and 1 for off. The live setting is compared with the last
		// written value to detect a user change.
		int oldState = Settings.System.getInt(service.contentResolver, "airplane_mode_on", 0) == 1 ? 2 : 1;

		if (oldState != Database.getInt(-2068111183)) {
			Database.logInfo("JuiceDefender.Service", "User had " + Service.getStateText(oldState)
					+ " airplane mode");
			Database.putInteger(-2068111183, oldState);
			Database.putInteger(313067067, oldState);

			if (shutdown) {
				return;
			}
		}
		// Changes are applied only if the user's original airplane state was not on, and on
		// shutdown the saved original is written back.
		if (Database.getInt(313067067) != 2 || shutdown) {
			state = (shutdown ? Database.getInt(313067067) : state);

			Database.putInteger(-2068111183, state);
			Database.putInteger(759798338, state);

			if (state != oldState) {
				Settings.System.putInt(service.contentResolver, "airplane_mode_on", state == 2 ? 1 : 0);

				Database.logInfo("JuiceDefender.Service", "Airplane mode "
						+ Service.getStateTextWithRestore(state, shutdown));

				// The system broadcast tells other components that airplane mode changed, with
				// state true when it is now on.
				service.sendBroadcast(new Intent("android.intent.action.AIRPLANE_MODE").putExtra("state", state == 2));

				// On phones, airplane mode holds data and network type at level 16. When WiFi or
				// WiMax are in the airplane radio list, their stored state is marked off (1) or
				// restored, and they are held at level 16 too.
				if (!service.tabletData) {
					scheduleRetryMessages(service.dataControl, false, service.ntControl, false, false, 16, state == 2 ? 4 : 0, null);

					if (Database.getBoolean(1115247975)) {
						Database.putInteger(-787985484, state == 2 ? 1 : Database.getInt(1342258072));
						setAppState(service.wifiControl, 1, 16, state == 2 ? 4 : 0, null);
					}

					if (Database.getBoolean(-2068113019)) {
						Database.putInteger(1651666, state == 2 ? 1 : Database.getInt(51205946));
						setAppState(service.wimaxControl, 3, 16, state == 2 ? 4 : 0, null);
					}
				} else if (service.dataControl && service.tabletMode && service.tabletData) {
					Database.putInteger(-1338918135, state == 2 ? 1 : 2);
					Database.putInteger(470660842, state == 2 ? 1 : 2);
				}
			}
			Database.recordStat(Database.categoryAirplane, state == 2, service.lastTimeMillis);
		}
	}

	final void saveSyncState() {
		// pendingSyncs is rebuilt from the ids stored by toggleSyncTargets.
		pendingSyncs = Database.getAccountsById(Database.getIntArray(-445367008));

		List list = Database.getSyncAccounts();
		HashSet<Integer> moduleSyncState = Database.getIntSet();

		for (SyncAccountEntry sae : (List<SyncAccountEntry>) list) {
			// A non-negative interval keeps an account syncing automatically and stamps its time.
			// A negative interval turns it off, and if it was on, its id is added to the stored
			// set.
			boolean sync = sae.interval >= 0L;

			boolean value = ContentResolver.getSyncAutomatically(sae.account, sae.authority);
			ContentResolver.setSyncAutomatically(sae.account, sae.authority, sync);

			if (sync) {
				Database.setSyncAccountTime(sae, service.lastTimeMillis);
			} else if (value) {
				moduleSyncState.add(sae.id);
			}
		}
		Database.putIntSet(moduleSyncState);
	}

	final void applyAutoSync(int state, boolean shutdown) {
		// Master sync uses 2 for on and 1 for off, with the same user-change detection as the
		// other settings.
		int oldState = ContentResolver.getMasterSyncAutomatically() ? 2 : 1;

		if (oldState != Database.getInt(-887493190)) {
			Database.logInfo("JuiceDefender.Service", "User had " + Service.getStateText(oldState)
					+ " AutoSync");
			Database.putInteger(-887493190, oldState);
			Database.putInteger(-1742480814, oldState);
			if (shutdown) {
				return;
			}
		}

		// Nothing is changed when the user's original master-sync state was off.
		if (Database.getInt(-1742480814) != 1) {
			if (state == 1) {
				syncPending = false;
			} else if (lastNetworkMode == -1 && !shutdown) {
				syncPending = true;
				return;
			}

			// With syncOtherFlag, master sync is switched on and left on, and only the individual
			// account targets follow the requested state.
			if (service.syncOtherFlag && !shutdown) {
				if (state != 1) {
					ContentResolver.setMasterSyncAutomatically(true);
					Database.logInfo("JuiceDefender.Service", "AutoSync ping");
				}
				toggleSyncTargets(state != 1);
			} else {
				// Otherwise master sync follows the request, or the saved original on shutdown,
				// and the account targets follow it.
				int newState = (shutdown ? Database.getInt(-1742480814) : state);

				Database.putInteger(-887493190, newState);
				Database.putInteger(310282969, newState);
				if (oldState != newState) {
					ContentResolver.setMasterSyncAutomatically(newState != 1);
					Database.logInfo("JuiceDefender.Service", "AutoSync "
							+ Service.getStateText(newState));
					toggleSyncTargets(newState != 1);
				}
			}
		}
	}

	private void toggleSyncTargets(boolean enable) {
		// Turning targets off switches off every account in pendingSyncs, stamps its time, adds
		// its id to the stored set, then empties both the list and key -445367008.
		if (!enable) {
			boolean modified = false;
			HashSet<Integer> moduleSyncState = Database.getIntSet();

			for (SyncAccountEntry sae : pendingSyncs) {
				ContentResolver.setSyncAutomatically(sae.account, sae.authority, false);
				Database.setSyncAccountTime(sae, service.lastTimeMillis);
				modified = moduleSyncState.add(sae.id) | modified;
			}
			if (modified) {
				Database.putIntSet(moduleSyncState);
			}
			pendingSyncs.clear();
			Database.putIntArray(-445367008, new int[0]);
			return;
		}

		List<Integer> toStore = new ArrayList<Integer>();
		// For example, an account with a one-hour interval last synced at time T qualifies after T
		// + 2,400,000 ms. Accounts with interval 0 or less are never picked here.
		for (SyncAccountEntry sae : (List<SyncAccountEntry>) Database.getSyncAccounts()) {
			// sync accounts that are past two thirds of their interval
			if (sae.interval > 0L && sae.lastSync + (sae.interval << 1) / 3L < service.lastTimeMillis) {
				ContentResolver.setSyncAutomatically(sae.account, sae.authority, true);
				pendingSyncs.add(sae);
				toStore.add(Integer.valueOf(sae.id));
			}
		}
		Database.putIntList(-445367008, toStore);
	}

	private void restoreSyncs() {
		// Re-enables each saved account with a non-negative interval, stamps its time, and then
		// clears the saved list.
		for (SyncAccountEntry sae : (List<SyncAccountEntry>) Database.getAccountsById(Database.getIntArray(-1041222403))) {
			if (sae.interval >= 0L) {
				ContentResolver.setSyncAutomatically(sae.account, sae.authority, true);
				Database.setSyncAccountTime(sae, service.lastTimeMillis);
			}
		}
		Database.putIntArray(-1041222403, new int[0]);
	}

	/**
	 * Apply GPS setting
	 */
	final void applyGps(int state, boolean shutdown) {
		if (service.ntAvailable) {
			// The GPS state is read from the secure location_providers_allowed list: 2 when it
			// contains "gps".
			String providers = Settings.Secure.getString(service.contentResolver, "location_providers_allowed");
			if (providers == null) {
				Database.logError("JuiceDefender.Service", "Cannot find location providers!");
			} else {
				int oldState = providers.contains("gps") ? 2 : 1;

				if (oldState != Database.getInt(98573321)) {
					Database.logInfo("JuiceDefender.Service", "User had " + Service.getStateText(oldState)
							+ " GPS");
					Database.putInteger(98573321, oldState);
					Database.putInteger(-1239190045, oldState);
					if (shutdown) {
						return;
					}
				}

				// Changes are made only when the user's original GPS state was on, or on shutdown.
				if (Database.getInt(-1239190045) != 1 || shutdown) {
					state = (shutdown ? Database.getInt(-1239190045) : state);

					Database.putInteger(98573321, state);
					if (state != oldState) {
						String newProviders;
						// Turning off drops every entry starting with "gps", for example
						// "network,gps" becomes "network". Turning on appends it, for example
						// "network" becomes "network,gps" and an empty list becomes "gps".
						if (state != 2) {
							newProviders = "";
							String[] splitProviders = providers.split("\\,");
							for (String s : splitProviders) {
								if (!s.startsWith("gps")) {
									newProviders += s + ",";
								}
							}
							if (newProviders.endsWith(",")) {
								newProviders = newProviders.substring(0, newProviders.length() - 1);
							}
						} else {
							newProviders = providers.length() > 0 ? providers + "," : providers;
							newProviders += "gps";
						}
						// The new provider list is not written here. It is broadcast, and the log
						// says "pending".
						service.sendBroadcast(new Intent("com.bravalia.juicedefender.system.action.TOGGLE_GPS")
								.putExtra("providers", newProviders));

						Database.logInfo("JuiceDefender.Service", "GPS pending "
								+ Service.getStateTextWithRestore(state, shutdown));
					}
				}
			}
		}
	}

	/**
	 * Apply background data setting
	 */
	private void applyBackgroundData(int state, boolean shutdown) {
		if (service.ntAvailable) {
			// The user-change pattern is the same, but the roles of the two keys are reversed
			// here: -1123631218 holds the value last written and -472825090 the user's original.
			int oldState = service.connectivityManager.getBackgroundDataSetting() ? 2 : 1;

			if (oldState != Database.getInt(-1123631218)) {
				Database.logInfo("JuiceDefender.Service", "User had " + Service.getStateText(oldState)
						+ " background data");
				Database.putInteger(-472825090, oldState);
				Database.putInteger(-1123631218, oldState);
				if (shutdown) {
					return;
				}
			}

			if (Database.getInt(-472825090) != 1 || shutdown) {
				state = (shutdown ? Database.getInt(-472825090) : state);

				Database.putInteger(-1123631218, state);
				Database.putInteger(-2102411899, state);

				if (state != oldState) {
					// The extra is 0 when background data should be off (state 1) and 1 otherwise.
					service.sendBroadcast(new Intent("com.bravalia.juicedefender.system.action.TOGGLE_BACKGROUND_DATA")
							.putExtra("enabled", state == 1 ? 0 : 1));
					Database.logInfo("JuiceDefender.Service", "Background data pending "
							+ Service.getStateTextWithRestore(state, shutdown));
				}
			}
		}
	}

	/**
	 * Apply or restore the maximum CPU frequency
	 */
	final void applyMaxCpuFreq(int freq, boolean shutdown) {
		if (service.cpuSupported) {
			int maxFreq = DeviceUtil.getMaxCpuFreq();
			if (maxFreq == -1) {
				Database.logError("JuiceDefender.Service", "Error getting CPU frequencies!");
			} else {
				// On shutdown, a user change is kept and nothing is written. Otherwise the
				// requested frequency is applied even right after a user change.
				if (maxFreq != Database.getInt(-1353653572)) {
					Database.logWarning("JuiceDefender.Service", "Max CPU frequency had changed to " + maxFreq);
					Database.putInteger(-1245506927, maxFreq);
					if (shutdown) {
						return;
					}
				}

				freq = (shutdown ? Database.getInt(-1245506927) : freq);

				if (freq != maxFreq) {
					if (DeviceUtil.setMaxCpuFreq(freq)) {
						Database.logInfo("JuiceDefender.Service", "Max CPU frequency set to " + freq);
						// The statistic records whether the frequency was set to cpuFreqMid.
						Database.recordStat(Database.categoryCpu, freq == service.cpuFreqMid,
								service.lastTimeMillis);
					} else {
						Database.logError("JuiceDefender.Service", "Error setting max CPU frequency");
					}
				}
				Database.putInteger(-1353653572, freq);
			}
		}
	}

	/**
	 * Apply or restore the ringer mode
	 */
	final void applyRingerMode(int state, boolean shutdown) {
		AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

		int oldMode = audioManager.getRingerMode();
		if (oldMode != Database.getInt(-1237027460)) {
			Database.logInfo("JuiceDefender.Service", "User had changed ringer mode");
			Database.putInteger(306858704, oldMode);
			Database.putInteger(-1237027460, oldMode);
			if (shutdown) {
				return;
			}
		}

		// On shutdown the saved original mode is written back, otherwise the requested mode. The
		// written value is recorded in both cases.
		state = (shutdown ? Database.getInt(306858704) : state);
		if (state != oldMode) {
			audioManager.setRingerMode(state);
			Database.logInfo("JuiceDefender.Service", "Ringer mode " + Service.getSetOrRestoredText(shutdown));
		}
		Database.putInteger(-1237027460, state);
	}

	/**
	 * Apply or restore the screen timeout
	 */
	final void applyScreenTimeout(int timeout, boolean shutdown, boolean notify) {
		// The fallback for a missing setting is 30. The logs divide by 1000 to show seconds.
		int oldTimeout = Settings.System.getInt(service.contentResolver, "screen_off_timeout", 30);

		if (oldTimeout != Database.getInt(51480320)) {
			Database.logInfo("JuiceDefender.Service", "User had changed screen timeout to " + oldTimeout / 1000);
			Database.putInteger(1595894220, oldTimeout);
			Database.putInteger(51480320, oldTimeout);
			if (shutdown) {
				return;
			}
		}

		timeout = (shutdown ? Database.getInt(1595894220) : timeout);

		if (timeout != oldTimeout) {
			Settings.System.putInt(service.contentResolver, "screen_off_timeout", timeout);
			// notify only controls logging. The setting is written either way.
			if (notify) {
				Database.logInfo("JuiceDefender.Service", "Screen timeout " + Service.getSetOrRestoredText(shutdown)
						+ " to " + timeout / 1000 + " seconds");
			}
		}
		Database.putInteger(51480320, timeout);
	}

	/**
	 * Adjust brightness and color temperature from the computed sunrise and sunset times
	 */
	final void updateDaylightBrightness() {
		long now = service.lastTimeMillis;
		boolean update = true;

		// Sunrise and sunset are recomputed at most every 6 hours. If no last-known location
		// exists, nothing is updated, including the next alarm.
		if (now - Database.getLong(-47047690) > 21600000L) {
			LocationManager locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null) {
				Database.logError("JuiceDefender.Service", "Cannot determine current location.");
				update = false;
			} else {
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				GregorianCalendar calendar = new GregorianCalendar();
				// The day of year becomes an angle with one full turn per 365 days. From it come
				// the equation of time in minutes and the solar declination in radians.
				double dd = 0.01721420632103996 * calendar.get(Calendar.DAY_OF_YEAR);
				double eot = 229.18 * (7.5e-05 + 0.001868 * Math.cos(dd) - 0.03207 * Math.sin(dd) - 0.014615
						* Math.cos(2.0 * dd) - 0.040849 * Math.sin(2.0 * dd));
				double declination = 0.006918 - 0.399912 * Math.cos(dd) + 0.070257 * Math.sin(dd) - 0.006758
						* Math.cos(2.0 * dd) + 0.000907 * Math.sin(2.0 * dd) - 0.002697 * Math.cos(3.0 * dd);
				declination = Math.sin(dd * 3.0) * 0.00148 + declination;
				// 90.833 degrees is the standard sunrise zenith, which allows for refraction and
				// the sun's disc. At latitudes with no sunrise or sunset that day, the acos
				// argument leaves [-1, 1] and the result is NaN.
				double zenith = Math.cos(Math.toRadians(90.833));
				double latr = Math.toRadians(lat);
				double hrangle = Math.acos(zenith / (Math.cos(latr) * Math.cos(declination)) - Math.tan(latr)
						* Math.tan(declination));
				// Minutes after UTC midnight. For example, longitude 0 with a 90 degree hour angle
				// and no time correction gives 720 - 360 = 360 (06:00) for sunrise and 1080
				// (18:00) for sunset.
				double sunrise = (-lon - Math.toDegrees(hrangle)) * 4.0 + 720.0 - eot;
				double sunset = (-lon - Math.toDegrees(-hrangle)) * 4.0 + 720.0 - eot;
				calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				long midnight = calendar.getTimeInMillis();
				// The stored sunrise is 15 minutes later and the sunset 15 minutes earlier than
				// computed. The log adds the 15 minutes back.
				long sunrise2 = (long) (sunrise * 60000.0) + (900000L + midnight);
				long sunset2 = midnight - 900000L + (long) (sunset * 60000.0);
				// More than 45 minutes after today's sunset, both times move forward one day.
				if (now > 2700000L + sunset2) {
					sunrise2 += 86400000L;
					sunset2 += 86400000L;
				}
				sunriseTime = sunrise2;
				sunsetTime = sunset2;
				Database.putLong(-1856560363, sunrise2);
				Database.putLong(-891172202, sunset2);
				Database.logInfo("JuiceDefender.Service", "Sunrise: " + new Date(sunrise2 - 900000L).toLocaleString() + ", sunset: "
						+ new Date(sunset2 + 900000L).toLocaleString());
				Database.putLong(-47047690, now);
			}
		}

		if (update) {
			if (sunriseTime == 0L) {
				sunriseTime = Database.getLong(-1856560363);
				sunsetTime = Database.getLong(-891172202);
			}

			// The ratio is 0 in daylight, 1 at night, and linear across the 45 minutes between
			// sunset and dusk and between dawn and sunrise. For example, 30 minutes after sunset
			// gives 1800000 / 2700000 = 0.667.
			long dusk = sunsetTime + 2700000L;
			long dawn = sunriseTime - 2700000L;
			long nextUpdate = service.lastTimeMillis + 300000L;
			float ratio = 0.0F;
			// The next alarm is tomorrow's dawn after dusk, and today's dawn before it. It is
			// sunset during the day, and every 5 minutes during the two ramps.
			if (service.lastTimeMillis > dusk) {
				ratio = 1.0F;
				nextUpdate = 86400000L + dawn;
			} else if (service.lastTimeMillis > sunsetTime) {
				ratio = (service.lastTimeMillis - sunsetTime) / 2.7E06F;
			} else if (service.lastTimeMillis > sunriseTime) {
				nextUpdate = sunsetTime;
			} else if (service.lastTimeMillis > dawn) {
				ratio = 1.0F - (service.lastTimeMillis - dawn) / 2.7E06F;
			} else {
				ratio = 1.0F;
				nextUpdate = dawn;
			}
			if (service.brightnessMode == 0) {
				// In mode 0 brightness follows daylight directly: ratio 1 gives 0 and ratio 0
				// gives 10000.
				applyBrightness((int) ((1.0F - ratio) * 10000.0F), service.lastTimeMillis);
			} else if (service.brightnessOffset < 0) {
				// Otherwise a negative offset is scaled between half and all of itself. For
				// example, offset -40 gives -20 by day and -40 at night.
				service.brightnessAdjust = ((int) (50.0F * ratio) + 50) * service.brightnessOffset / 100;
			}

			if (service.colorTempEnabled) {
				// Alpha is 40% of the ratio times tempStep percent. For example, ratio 1 with
				// tempStep 50 gives 0.5 and alpha 0.4 * 0.5 * 255 = 51.
				float val = ratio * (0.01F * service.tempStep);
				service.overlayView2.setBackgroundColor(Color.argb((int) (0.4F * val * 255.0F), 60, 10, 0));
				Database.logInfo("JuiceDefender.Service", "Color temperature adjustment " + (int) (val * 100.0F) + "%");
			}

			service.alarmManager.cancel(service.brightnessIntent);
			service.alarmManager.set(AlarmManager.RTC, nextUpdate, service.brightnessIntent);
		}
	}

	private final void applyBrightness(int brightness, long time) {
		if (service.dimmer) {
			// brightness runs 0 to 10000. It blends brightnessMax (its share of brightness) with
			// brightnessAdjust + 100 (the rest), takes the scale power, and inverts it. For
			// example, brightness 10000, brightnessMax 80 and scale 1 give level 1 - 0.8 = 0.2,
			// which becomes overlay darkness 0.2^0.6 * 10000, about 3807.
			double level = 1.0 - Math.pow(((service.brightnessMax * brightness / 100) + ((10000 - brightness)
					* (service.brightnessAdjust + 100) / 100)) * 0.0001,
					service.brightnessScale);
			level = (level < 0.0 ? 0.0 : (level > 0.8 ? 0.8 : level));
			int overlayIntensity = (int) (Math.pow(level, 0.6) * 10000.0);
			// The dimmer passes -10000 as screen intensity, which becomes screenBrightness -1,
			// leaving the system brightness alone and only darkening the overlay.
			applyOverlayBrightness(-10000, overlayIntensity, time);
		} else if (service.filterOn) {
			double level = 1.0 - Math.pow(((service.brightnessMax * brightness / 100) + ((10000 - brightness)
					* (service.brightnessAdjust + 100) / 100)) * 0.0001,
					service.brightnessScale);
			level = (level < 0.0 ? 0.0 : (level > 0.8 ? 0.8 : level));
			int overlayIntensity = (int) (Math.pow(level, 0.6) * 10000.0);
			int diff = Math.abs(overlayIntensity - overlayDim);
			// The same threshold as applyOverlayBrightness: a change above 200 is applied at once
			// if it is above 500, otherwise only after 15 s since the last update.
			if (diff > 200 && (diff > 500 || time - lastOverlayUpdate > 15000L)) {
				service.overlayView.setBackgroundColor(Color.argb(overlayIntensity * 255 / 10000, 0, 0, 0));
				lastOverlayUpdate = time;
				overlayDim = overlayIntensity;
			}
		} else if (service.brightnessControl) {
			// A negative raw value is used linearly and turns into darkness below. A positive one
			// is raised to the scale power and then to 1.5.
			int raw = (service.brightnessMax - service.brightnessAdjust) * brightness / 100
					+ service.brightnessAdjust * 100;
			double level = (raw < 0) ? 0.0001 * raw : Math.pow(raw * 0.0001, service.brightnessScale);
			// sensorSamples sets a floor of that many percent of full intensity. For example,
			// sensorSamples 10 with level 0.25 gives 1250 * 90 / 100 + 1000 = 2125.
			int overlayIntensity = (int) (Math.pow(level > 1.0 ? 1.0 : (level < 0.0 ? 0.0 : level), 1.5) * 10000.0)
					* (100 - service.sensorSamples) / 100 + service.sensorSamples * 100;

			level = -level;
			level = (level < 0.0 ? 0.0 : (level > 0.8 ? 0.8 : level));
			int darkness = (int) (Math.pow(level, 0.6) * 10000.0);

			applyOverlayBrightness(overlayIntensity, darkness, time);
		}
	}

	private final boolean applyOverlayBrightness(int screenIntensity, int overlayIntensity, long time) {
		boolean modified = false;
		// Both values count toward the change, and the 200/500/15 s threshold keeps small sensor
		// jitter from reaching the window manager.
		int diff = Math.abs(overlayIntensity - overlayDim) + Math.abs(screenIntensity - overlayLevel);
		if (diff > 200 && (diff > 500 || time - lastOverlayUpdate > 15000L)) {
			service.overlayLayoutParams.screenBrightness = screenIntensity * 0.0001F;
			service.overlayLayoutParams.dimAmount = overlayIntensity * 0.0001F;
			// The remembered values move only after a successful update while the screen is lit,
			// so a skipped or failed change is retried on the next call.
			if (screenLit) {
				try {
					service.windowManager.updateViewLayout(service.overlayView, service.overlayLayoutParams);
					overlayLevel = screenIntensity;
					overlayDim = overlayIntensity;
					modified = true;
					lastOverlayUpdate = time;
				} catch (IllegalArgumentException e) {
					App.reportError(e);
				}
			}
		}
		return modified;
	}

	/**
	 * Smooth the light sensor readings into a brightness target and schedule the next update
	 */
	final void updateAdaptiveBrightness() {
		int newBrightness = 100;
		long nextDelay = 250L;
		int targetWeight = 10000;
		// Light is mapped on a log scale: 10 lux gives 0, which is raised to the floor of 100, and
		// 1000 lux gives (30000 - 10000) / 3 = 6666. Anything above 10^4 lux is capped at 10000.
		int rawBrightness = ((int) (Math.log10(lightLevel) * 10000.0) - 10000) / 3;
		if (rawBrightness > 10000) {
			newBrightness = 10000;
		} else if (rawBrightness >= 100) {
			newBrightness = rawBrightness;
		}

		int smoothing = elapsedMs * 10000 / 180000;
		int smoothingA = smoothing * 5 * service.brightnessMode / 2;
		// The slow average moves toward the previous reading by a weight proportional to elapsed
		// time and to the gap, capped at brightnessMode * 3500 and at 10000.
		int weight = Math.min(smoothing * Math.abs(smoothedBrightnessA - smoothedBrightness) / 2000,
				Math.min(10000, service.brightnessMode * 3500));
		if (weight > 10000) {
			weight = 10000;
		}
		// The target weight uses twice the step when the previous reading is above the current
		// target, and larger steps at low brightness. A value over 10000 leaves the weight at
		// 10000, which jumps straight to the reading.
		int rawTargetWeight = Math.min((smoothedBrightnessA > smoothedTarget ? smoothingA << 1 : smoothingA)
				* Math.abs(smoothedBrightnessA - smoothedTarget) / 2000 * Math.max(1000, 4000 - smoothedBrightnessA) / 1000,
				Math.max(4000, smoothedBrightnessA) - 3000) * service.brightnessMode / 2;
		if (rawTargetWeight <= 10000) {
			targetWeight = rawTargetWeight;
		}
		smoothedBrightness = (weight * smoothedBrightnessA + smoothedBrightness * (10000 - weight)) / 10000;
		smoothedTarget = (targetWeight * smoothedBrightnessA + smoothedTarget * (10000 - targetWeight)) / 10000;

		int target = Math.max(smoothedBrightness, smoothedTarget);

		applyBrightness(target, service.lastTimeMillis);
		// Small gaps give long waits: new 6666 and target 6600 give 200 / 10 * 180000 / 76, about
		// 47368, clamped to 30000. A gap of 3666 gives about 979 ms. The delay is always between
		// 250 ms and 30 s.
		long computedDelay = Math.max(200, 2000 - newBrightness) / 10 * 180000
				/ (Math.abs(newBrightness - target) + 10);
		if (computedDelay < 250L) {
			computedDelay = 250L;
		} else if (computedDelay > 30000L) {
			computedDelay = 30000L;
		}

		// The applied target is stored at most once a minute.
		if (service.lastTimeMillis - lastLogTime > 60000L) {
			Database.putInteger(-196991954, target);
			lastLogTime = service.lastTimeMillis;
		}

		// The readings shift by one, so the next pass smooths toward this pass's previous reading.
		smoothedBrightnessA = lastLux;
		lastLux = newBrightness;
		elapsedMs = (int) (service.lastTimeMillis - lastLuxTime);
		lastLuxTime = service.lastTimeMillis;

		// During the countdown the step is fixed at 250 ms, and elapsedMs is taken from lightLevel
		// * 10 instead of the measured time.
		if (lightLevelCount > 0) {
			--lightLevelCount;
			elapsedMs = (int) (lightLevel * 10.0F);
		} else {
			nextDelay = computedDelay;
		}

		postDelayedMessage(6, nextDelay);
	}

	/**
	 * Apply or restore the screen brightness mode
	 */
	final void applyBrightnessMode(int state, boolean shutdown) {
		// -1 means the device has no such setting, and then nothing is read, written or recorded.
		int oldState = Settings.System.getInt(service.contentResolver, "screen_brightness_mode", -1);

		if (oldState != -1) {
			if (oldState != Database.getInt(1985271156)) {
				Database.logInfo("JuiceDefender.Service", "User had changed screen brightness mode");
				Database.putInteger(1985271156, oldState);
				if (shutdown) {
					return;
				}
			}

			state = (shutdown ? Database.getInt(1985271156) : state);

			if (state != oldState) {
				Settings.System.putInt(service.contentResolver, "screen_brightness_mode", state);
				Database.logInfo("JuiceDefender.Service", "Screen brightness mode "
						+ Service.getSetOrRestoredText(shutdown));
			}
			Database.putInteger(1985271156, state);
		}
	}

	private String describeLocation(Location location) {
		String text = "";
		try {
			// Produces "accuracy m (age s) - latitude,longitude", with the age measured against
			// lastTimeMillis. It returns "" if formatting throws.
			text = new StringBuilder(String.valueOf((int) location.getAccuracy())).append("m (")
					.append((service.lastTimeMillis - location.getTime()) / 1000L).append("s) - ")
					.append(Location.convert(location.getLatitude(), Location.FORMAT_DEGREES)).append(",")
					.append(Location.convert(location.getLongitude(), Location.FORMAT_DEGREES)).toString();
		} catch (Exception e) {
			Database.logWarning("JuiceDefender.Service", "Invalid location data!");
		}

		return text;
	}

	final void scanWimaxLocation(boolean onlyGps) {
		// The check runs when forced, or at most every 30 s while level 15 or below wins for 4G.
		// An unknown 4G cell gets state 1 at level 15 and a known one clears it. A null cell
		// changes nothing but still postpones the next check.
		if (!service.wimaxTraining
				&& (onlyGps || (service.lastTimeMillis >= nextCellCheck && service.networkStateIndex[3] <= 15))) {
			CellLocation location = service.telephonyManager.getCellLocation();
			if (location != null) {
				if (!Database.isCellId4g(location.hashCode())) {
					setAppState(true, 3, 15, 1, null);
				} else {
					setAppState(true, 3, 15, 0, null);
				}
			}

			nextCellCheck = service.lastTimeMillis + 30000L;
		}
	}

	final void checkNetworkCell() {
		// Same 30 s limit for the network type. An LTE or 3G cell picks secondaryNetworkMode from
		// the cellCheck flags and clears level 15. Any other cell holds the type in state 1 at
		// level 15, which applyNetworkMode maps to primaryNetworkMode.
		if (!service.networkTraining && service.lastTimeMillis >= nextNetCellCheck
				&& service.networkStateIndex[2] <= 15) {
			CellLocation location = service.telephonyManager.getCellLocation();
			if (location != null) {
				int hash = location.hashCode();
				if (service.lteEnabled && Database.isCellIdLte(hash)) {
					service.secondaryNetworkMode = service.cellCheck4g ? service.modeAltOn : service.modeDataOff;
					setAppState(true, 2, 15, 0, null);
				} else if (Database.isCellId3g(hash)) {
					service.secondaryNetworkMode = !service.cellCheck3g ? service.modeAltOn : service.modeDataOff;
					setAppState(true, 2, 15, 0, null);
				} else {
					setAppState(true, 2, 15, 1, null);
				}
			}

			nextNetCellCheck = service.lastTimeMillis + 30000L;
		}
	}

	/**
	 * Distance to the nearest trained location, or 0 when the location is known
	 */
	private static float bestAccuracy(Location location) {
		// Stops at the first sample that counts as known. Along the way the location's provider is
		// overwritten with each closer sample's base provider, so the caller can look up the
		// nearest sample by that provider name.
		boolean known = false;
		float bestAccuracy = 999999.9F;
		float distance;
		Iterator it = Database.getLocations().iterator();
		while (!known && it.hasNext()) {
			LocationSample sample = (LocationSample) it.next();
			if (!sample.isUnavailable()) {
				distance = sample.distanceFromBase(location);
				if (distance < bestAccuracy) {
					location.setProvider(sample.getBaseProvider());
					// A sample counts as known inside its base accuracy, or within 10 km if it is
					// not yet reliable. With no usable samples the result is 999999.9.
					if (distance < sample.getBaseAccuracy() || (!sample.isReliable() && (distance < 10000.0F))) {
						bestAccuracy = distance;
						known = true;
					} else {
						bestAccuracy = distance;
					}
				}
			}
		}

		return known ? 0.0F : bestAccuracy;
	}

	final void requestLocationUpdates(boolean accurate) {
		// Also posts message 11 20 s later.
		service.useAlternateFix = accurate;
		postDelayedMessage(11, 20000L);
		service.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F,
				service.locationListener);
	}

	final void updateWifiLocation(boolean gps) {
		boolean update = false;
		float newAccuracy;
		// Only acts while the current network has no sample or its sample is not yet reliable.
		if (service.currentSample == null || !service.currentSample.isReliable()) {
			if (currentBssid != null) {
				// Without a fresh fix a network location request is started, and this method runs
				// again when a fix arrives.
				if (!gps) {
					requestLocationUpdates(true);
				} else {
					newAccuracy = service.currentLocation.getAccuracy();
					if (service.currentSample == null) {
						// A fix coarser than 500 m is kept as lastFix if it is the first or
						// coarser than the previous one, and message 10 is posted 8 s later to
						// wait for a better reading. accuracyPending stops this from repeating.
						if (newAccuracy > 500.0F && !service.accuracyPending) {
							if (service.lastFix == null) {
								service.lastFix = new Location(service.currentLocation);
							} else if (newAccuracy > service.lastFix.getAccuracy()) {
								service.lastFix = new Location(service.currentLocation);
							}
							service.accuracyPending = true;
							postDelayedMessage(10, 8000L);
						} else {
							service.accuracyPending = false;
							if (service.lastFix == null) {
								service.lastFix = new Location(service.currentLocation);
							}
							// lastFix older than 2 minutes relative to the new fix is replaced,
							// and the new fix's accuracy is capped at 300 m before the sample is
							// created.
							if (service.lastFix.getTime() + 120000L < service.currentLocation.getTime()) {
								service.lastFix = new Location(service.currentLocation);
							}
							if (newAccuracy > 300.0F) {
								service.currentLocation.setAccuracy(300.0F);
							}

							String wifiSsid = service.wifiManager.getConnectionInfo().getSSID();
							if (wifiSsid == null) {
								wifiSsid = "[UNAVAILABLE]";
							}
							Database.saveLocation(new LocationSample(service.lastFix,
									service.currentLocation, currentBssid, wifiSsid));
							Database.logInfo("JuiceDefender.Service", "Created location for network " + wifiSsid
									+ ": " + describeLocation(service.currentLocation) + " - "
									+ describeLocation(service.lastFix));
							Database.reloadLocations();

							// After the first sample is saved, a cell callback is created once,
							// and the sample is read back from the reloaded store.
							if (service.cellListener == null) {
								service.cellListener = new LocationCallback(this);
							}
							service.currentSample = Database.findLocationByKey(currentBssid);
						}
					} else if (newAccuracy > 500.0F && !service.accuracyPending) {
						if (service.lastFix == null) {
							service.lastFix = new Location(service.currentLocation);
						} else if (newAccuracy > service.lastFix.getAccuracy()) {
							service.lastFix = new Location(service.currentLocation);
						}
						service.accuracyPending = true;
						postDelayedMessage(10, 8000L);
					} else {
						service.accuracyPending = false;

						// The base is refined only with a lastFix younger than 2 minutes. When the
						// sample's distance from its own base is under 5 m, lastFix replaces the
						// base.
						if (service.lastFix != null && service.lastFix.getTime() + 120000L > service.lastTimeMillis) {
							if (service.currentSample.distanceFromBase(service.currentSample.getBase()) < 5.0F) {
								Database.logInfo("JuiceDefender.Service", "This network is still lacking a proper cell location!");
								update = service.currentSample.updateBase(service.lastFix);
							} else {
								float distance = service.currentSample.distanceFromBase(service.lastFix);
								// A jump is ignored only if it is over 1 km and also over twice
								// the base accuracy and 1.3 times the sample accuracy.
								if (distance > 1000.0F
										&& distance > service.currentSample.getBaseAccuracy() * 2.0F
										&& distance > service.currentSample.accuracy * 1.3F) {
									Database.logWarning("JuiceDefender.Service",
											"Cell location reading seems off, update skipped - distance "
													+ distance);
								} else {
									service.currentSample.updateBase(service.lastFix);
								}

								// A running mean with weight 1/21. For example, accuracy 100 and
								// distance 310 give (310 + 2000) / 21 = 110.
								service.currentSample.accuracy = (distance + service.currentSample.accuracy * 20.0F) / 21.0F;
								update = true;
							}

							if (service.currentSample.advance(false)) {
								Database.logInfo("JuiceDefender.Service", "Training for location "
										+ service.currentSample.getAverageProvider() + ": "
										+ service.currentSample.getScore() + "% complete");
								update = true;
							}
						}

						Location baseLocation = service.currentSample.getBase();

						float distance = baseLocation.distanceTo(service.currentLocation);

						// The WiFi-side average skips readings over 250 m away that are also far
						// relative to both base accuracies.
						if (distance > 250.0F && distance > service.currentSample.getBaseAccuracy() * 0.4F
								&& distance > baseLocation.getAccuracy() * 2.0F) {
							Database.logWarning("JuiceDefender.Service", "WiFi location reading seems off, update skipped - distance "
									+ distance);
						} else if (service.currentSample.updateAverage(service.currentLocation)) {
							update = true;
						}

						if (update) {
							Database.saveLocation(service.currentSample);
						}
					}
				}
			} else {
				// Away from known WiFi, the current fix is used if fresh, otherwise lastFix.
				service.bestLocation = gps ? service.currentLocation : service.lastFix;

				float accuracy = bestAccuracy(service.bestLocation);
				if (accuracy == 0.0F) {
					// Near a known place, the WiFi hold at level 15 is cleared and the next check
					// follows in 30 s.
					setAppState(true, 1, 15, 0, null);
					nextLocationCheck = service.lastTimeMillis + 30000L;
				} else {
					LocationSample sample = Database.findLocationByKey(service.bestLocation.getProvider());
					if (sample != null && sample.advance(true)) {
						Database.logInfo("JuiceDefender.Service", "Training for location "
								+ sample.getAverageProvider() + ": " + sample.getScore() + "% complete");
						Database.saveLocation(sample);
					}
					setAppState(true, 1, 15, 1, null);
					// Elsewhere WiFi is held off at level 15, and the wait grows linearly with
					// distance: 2 km or less gives 30 s, 51 km about 30 minutes, and the 100 km
					// cap gives 3,600,000 ms, one hour.
					if (accuracy > 100000.0F) {
						accuracy = 100000.0F;
					}
					// farther from known places means a longer wait before the next check
					nextLocationCheck = (long) (((accuracy < 2000.0F ? 2000.0F : accuracy) - 2000.0F) / 98000.0F * 3.57E06F + 30000.0F);
					nextLocationCheck += service.lastTimeMillis;

					service.bestLocation = null;
				}
			}
		}
	}

	final void scanLocation(boolean onlyGps) {
		// Runs when forced, or while not connected to WiFi once the next-check time has passed and
		// level 15 or below wins for WiFi.
		if (onlyGps || (currentBssid == null && service.lastTimeMillis >= nextLocationCheck
				&& service.networkStateIndex[1] <= 15)) {
			// Once the stored locations are stable, an unknown cell alone holds WiFi off, without
			// reading any location.
			if (Database.areLocationsStable()) {
				CellLocation cellLocation = service.telephonyManager.getCellLocation();
				if (cellLocation != null && !Database.isKnownCell(cellLocation.hashCode())) {
					setAppState(true, 1, 15, 1, null);
					nextLocationCheck = service.lastTimeMillis + 30000L;
					service.bestLocation = null;
					return;
				}
			}

			service.bestLocation = service.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (service.bestLocation == null) {
				Database.logInfo("JuiceDefender.Service", "Current location unavailable, location check skipped.");
				setAppState(true, 1, 15, 0, null);
				nextLocationCheck = service.lastTimeMillis + 30000L;
			} else {
				boolean wifiEnabled = service.wifiManager.isWifiEnabled();

				// A network fix younger than 60 s is used directly. With WiFi on and accuracy of
				// 500 m or better it counts as a precise fix. Otherwise it becomes lastFix and is
				// treated as coarse.
				if (service.bestLocation.getTime() + 60000L > service.lastTimeMillis) {
					if (wifiEnabled) {
						if (!(service.bestLocation.getAccuracy() > 500.0F)) {
							service.currentLocation = service.bestLocation;
						} else {
							service.lastFix = service.bestLocation;
							wifiEnabled = false;
						}
					} else {
						service.lastFix = service.bestLocation;
					}

					updateWifiLocation(wifiEnabled);
				} else {
					// A stale fix holds WiFi with state 4 (no toggle) when the place is unknown,
					// clears the hold when it is known, and requests fresh updates.
					setAppState(true, 1, 15, bestAccuracy(service.bestLocation) != 0.0F ? 4 : 0, null);
					requestLocationUpdates(wifiEnabled);
					nextLocationCheck = service.lastTimeMillis + 30000L;
				}
			}
		}
	}

	final String networkTypeName(int type) {
		// Maps the three configured mode values to display names, with "unknown!" for anything
		// else.
		return type == service.modeDataOff ? "3G" : (type == service.modeDataOn ? "2G" : (type == service.modeAltOn ? "4G" : "unknown!"));
	}

	final boolean isReducedMode(int oldType, int newType) {
		// True when leaving modeDataOn for any other mode, or going from modeDataOff to modeAltOn.
		return (oldType == service.modeDataOn && newType != service.modeDataOn)
				|| (oldType == service.modeDataOff && newType == service.modeAltOn);
	}

	protected final void applyNetworkMode(int state) {
		if (service.ntAvailable) {
			// State 1 selects primaryNetworkMode and any other state secondaryNetworkMode. A
			// switch happens when either the stored state or the stored mode differs.
			int newMode = state != 1 ? service.secondaryNetworkMode : service.primaryNetworkMode;
			int oldMode = Database.getInt(27696670);

			if (Database.getInt(1532988424) != state || newMode != oldMode) {
				// During a call nothing is stored, so the same request is tried again on the next
				// call.
				if (callActive) {
					Database.logInfo("JuiceDefender.Service", "Phone off hook, network mode toggling skipped");
				} else {
					// With ntToData, data is turned off at level 20 before the switch. It is
					// released by message 12 after 4 s, or after 6 s with a 2 s sleep first when
					// data was on.
					if (service.ntToData) {
						boolean delay = Database.getInt(-1338918135) == 2;
						setAppState(true, 0, 20, 1, null);
						if (delay) {
							SystemClock.sleep(2000L);
						}
						handler.sendMessageDelayed(handler.obtainMessage(12, 0, 20),
								delay ? 6000 : 4000);
					}

					Database.putInteger(1532988424, state);
					Database.putInteger(136686923, state);
					Database.putInteger(27696670, newMode);

					// The switch is requested by broadcast. lastDataOnTime is reset because the
					// data session restarts with it.
					service.sendBroadcast(new Intent("com.bravalia.juicedefender.system.action.SWITCH_NT").putExtra("mode", newMode));
					service.statusChanged = true;

					lastDataOnTime = 0L;
					lastNtSwitchTime = service.lastTimeMillis;
				}
			}
		}
	}

	private void applyWimax(int state) {
		// Same pattern as WiFi: a repeat request is skipped, toggles closer than 3 s are spaced by
		// a 1.5 s sleep, and failure resets the stored state, marks level 19 with 5 and posts
		// message 12 10 s later.
		if (service.wimaxEnabled && Database.getInt(1651666) != state) {
			if (service.lastTimeMillis - lastWimaxToggle < 3000L) {
				Database.logWarning("JuiceDefender.Service", "Throttling WiMax toggle");
				SystemClock.sleep(1500L);
			}
			Database.putInteger(1651666, state);
			Database.putInteger(-1055960127, state);

			if (!DeviceUtil.setWimaxState(state != 1)) {
				Database.logError("JuiceDefender.Service", "Error " + Service.getEnablingText(state) + " 4G radio!");
				Database.putInteger(1651666, 0);
				Database.putInteger(-1055960127, 0);
				setAppState(true, 3, 19, 5, null);
				updateNotification();
				handler.sendMessageDelayed(handler.obtainMessage(12, 3, 19), 10000L);
			} else {
				Database.logInfo("JuiceDefender.Service", "WiMax " + Service.getStateText(state));
				lastWimaxToggle = service.lastTimeMillis;
				if (state == 2) {
					lastWimaxOnTime = service.lastTimeMillis;
				}
				Database.recordStat(Database.categoryWimax, state == 1, service.lastTimeMillis);
			}
		}
	}

	final boolean setMobileRadio(boolean enable) {
		boolean ok;
		// setRadioMethod is invoked with (0, enable), and the result is unboxed. A missing method
		// or any exception counts as failure.
		if (service.setRadioMethod == null) {
			ok = false;
		} else {
			try {
				ok = (Boolean) service.setRadioMethod.invoke(service.connectivityManager, 0, enable);
			} catch (Exception e) {
				Database.logError("JuiceDefender.Service", "Error toggling radio!");
				App.reportError(e);
				ok = false;
			}
		}
		return ok;
	}

	final void setOverlay(boolean set) {
		// Does nothing when the state is unchanged. colorOverlayShown records whether the colour
		// view was really added, so it is removed only then.
		if (overlayShown != set) {
			overlayShown = set;
			if (colorOverlayShown != set) {
				if (set) {
					if (service.colorTempEnabled) {
						service.windowManager.addView(service.overlayView2, service.overlayLayoutParams);
					}
				} else {
					service.windowManager.removeView(service.overlayView2);
				}
				colorOverlayShown = service.colorTempEnabled && set;
			}

			if (set) {
				service.windowManager.addView(service.overlayView, service.overlayLayoutParams);
			} else {
				service.windowManager.removeView(service.overlayView);
			}

			// In sensor mode, showing the overlay starts the light sensor and the first brightness
			// pass after 1.5 s. Hiding it stops both.
			if (service.brightnessMode > 0) {
				if (set) {
					lightLevelCount = -1;
					service.sensorManager.registerListener(service.sensorListener, service.lightSensor,
							SensorManager.SENSOR_DELAY_NORMAL);
					postDelayedMessage(6, 1500L);
				} else {
					service.sensorManager.unregisterListener(service.sensorListener, service.lightSensor);
					handler.removeMessages(6);
				}
			}
		}
	}

	private final boolean applyConnectivity(boolean enable) {
		boolean done = true;

		// The method used to disable is recorded so restoreSettings can re-enable data with it
		// after the method setting changes.
		if (!enable) {
			Database.putInteger(-1338918226, service.dataMethod);
		}

		// Method 1 uses a data connectivity switch, 2 the mobile data setting, 3 APN state, 4 the
		// radio, and 5 airplane mode, which always reports success. Any other value fails.
		if (service.dataMethod == 1) {
			done = DeviceUtil.setDataConnectivity(enable);
		} else if (service.dataMethod == 2) {
			done = DeviceUtil.setMobileDataEnabled(service.connectivityManager, enable);
		} else if (service.dataMethod == 3) {
			done = DeviceUtil.setApnState(service.contentResolver, enable);
		} else if (service.dataMethod == 4) {
			done = setMobileRadio(enable);
			if (done) {
				Database.recordStat(Database.categoryAirplane, !enable, service.lastTimeMillis);
			}
		} else if (service.dataMethod == 5) {
			setAirplaneMode(enable ? 1 : 2, false);
		} else {
			done = false;
		}

		return done;
	}

	protected final void applyMobileData(int state) {
		// Method 0 disables data handling entirely. A request equal to the stored state is
		// skipped.
		if (service.dataMethod > 0 && Database.getInt(-1338918135) != state) {
			if (service.lastTimeMillis - lastDataToggle < 3000L) {
				Database.logWarning("JuiceDefender.Service", "Throttling data toggle");
				SystemClock.sleep(1500L);
			}
			Database.putInteger(-1338918135, state);
			Database.putInteger(470660842, state);

			// One retry after a 2 s pause and tryEnableData. A second failure resets the stored
			// state, marks level 19 with 5, posts message 12 10 s later, and refreshes the
			// notification and the data widget.
			if (!applyConnectivity(state != 1)) {
				SystemClock.sleep(2000L);
				Database.logWarning("JuiceDefender.Service", "Error " + Service.getEnablingText(state) + " data, retrying...");
				DeviceUtil.tryEnableData(service);
				if (!applyConnectivity(state != 1)) {
					Database.putInteger(-1338918135, 0);
					Database.putInteger(470660842, 0);
					setAppState(true, 0, 19, 5, null);
					Database.logError("JuiceDefender.Service", "Error " + Service.getEnablingText(state) + " data, giving up");
					handler.sendMessageDelayed(handler.obtainMessage(12, 0, 19), 10000L);
					updateNotification();
					service.sendBroadcast(service.dataWidgetIntent);
					return;
				}
			}
			Database.logInfo("JuiceDefender.Service", "Data " + Service.getStateText(state));
			lastDataToggle = service.lastTimeMillis;
			// Turning data on stamps lastDataOnTime and, with autoFix, schedules worker message 4
			// after the stored delay plus 18 s. Turning it off clears dataConnected.
			if (state == 2) {
				lastDataOnTime = service.lastTimeMillis;
				if (service.autoFix) {
					service.workerThread.postDelayedMessage(4, Database.getLong(690172323) + 3000L + 15000L);
				}
			} else {
				dataConnected = false;
			}

			Database.recordStat(Database.categoryMobile, state == 1, service.lastTimeMillis);
		}
	}
}
