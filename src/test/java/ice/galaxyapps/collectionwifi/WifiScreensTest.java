/*
 * Robolectric tests for the Wi-Fi and cell screens, fed by the Wi-Fi and telephony shadows. setUp
 * seeds four scan results, turns off the internet check and opens the main activity. Each screen
 * is opened through open(), which records its controller so tearDown can press back and destroy
 * it. Screens that refresh on timers are checked with await(), which idles the main looper and
 * tests a condition under SyncLock.lock, for up to 80 rounds of 100 ms. connect() installs
 * connection and DHCP info for the strength screen. Further tests check that timer threads end
 * with their screen and that ChannelConverter maps edge frequencies.
 */
package ice.galaxyapps.collectionwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import ice.galaxyapps.collectionwifi.UI.notify.ConnectionNotifier;
import ice.galaxyapps.collectionwifi.network.WifiScanHelper.ChannelConverter;
import ice.galaxyapps.collectionwifi.settings.Settings;
import ice.galaxyapps.collectionwifi.settings.SyncLock;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** AP Scan, AP Graph, Wi-Fi Strength and Cell Data, fed by the Wi-Fi and telephony shadows. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {
	private Application app;
	private WifiManager wifi;
	/**
	 * Holds every controller opened for the current test so tearDown can close each one;
	 * controllers built without open() must be added here by hand.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// three access points on 2.4 GHz (channels 1, 6, 11) and one on 5 GHz (channel 36)
		shadowOf(wifi).setScanResults(Arrays.asList(ap("home", "aa:bb:cc:dd:ee:01", 2412, -40),
				ap("cafe", "aa:bb:cc:dd:ee:02", 2437, -60), ap("lab", "aa:bb:cc:dd:ee:03", 2462, -80),
				ap("office5", "AA:BB:CC:DD:EE:05", 5180, -70)));
		// the internet check would flip ConnectionNotifier.wasConnected behind the tests
		Settings.init(app);
		Settings.setScanForInternet(false);
		// Opened through open(), so the main activity is also recorded and closed in tearDown.
		open(Activity_Main.class, null);
	}

	@After
	public void tearDown() {
		// A RuntimeException from one controller is swallowed so the remaining controllers are
		// still closed.
		for (ActivityController<?> controller : opened) {
			try {
				controller.get().onBackPressed(); // the screens cancel their timers on back
				controller.pause().stop().destroy();
			} catch (RuntimeException notStarted) {
			}
		}
	}

	/**
	 * Frequency is in MHz and level in dBm. Every seeded access point shares this capabilities
	 * string, which the strength screen later shows as its encryption text.
	 */
	private static ScanResult ap(String ssid, String bssid, int frequency, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = "[WPA2-PSK-CCMP][ESS]";
		result.frequency = frequency;
		result.level = level;
		return result;
	}

	/**
	 * The controller is recorded before setup, so tearDown still sees it if setup throws. Idling
	 * afterwards runs work posted during creation before the test reads any views.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		opened.add(controller);
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Idles the main looper until the condition holds, for up to 8 s of the screens' timers. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// 80 rounds of 100 ms cap the wait at about 8 s. The condition is read while holding
		// SyncLock.lock, so it never interleaves with any code that updates state under that same
		// lock.
		for (int waited = 0; waited < 80; waited++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (SyncLock.lock) {
				if (condition.getAsBoolean())
					return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("condition not reached");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a fresh view with no convertView, so rows can be read whether or not
	 * the ListView has laid out its children.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> ssids(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(text(row(list, i), R.id.apName));
		return names;
	}

	@Test
	public void apScanListsAccessPointsOfBothBands() {
		ListView list = open(Activity_APScan.class, null).findViewById(R.id.listAP);
		// Rows follow the order of the seeded scan results. Row 3 keeps the upper-case BSSID
		// exactly as seeded, 5180 MHz shows as channel 36, and 2437 MHz in row 1 shows as channel
		// 6.
		assertEquals(Arrays.asList("home", "cafe", "lab", "office5"), ssids(list));
		View row = row(list, 3);
		assertEquals("MAC {AA:BB:CC:DD:EE:05}", text(row, R.id.apMac));
		assertEquals("Channel : 36", text(row, R.id.apChan));
		assertEquals("Frequency : 5180", text(row, R.id.apFreq));
		assertEquals("-70", text(row, R.id.apLevV));
		assertEquals("Channel : 6", text(row(list, 1), R.id.apChan));
	}

	@Test
	public void apScanBandFiltersShowTheirRows() {
		Activity_APScan scan = open(Activity_APScan.class, null);
		ListView list = scan.findViewById(R.id.listAP);
		// The 5 GHz filter leaves only office5. Switching to 2.4 GHz and then to all must bring
		// back the other rows.
		scan.findViewById(R.id.chan5).performClick();
		assertEquals(Arrays.asList("office5"), ssids(list));
		scan.findViewById(R.id.chan2).performClick();
		assertEquals(Arrays.asList("home", "cafe", "lab"), ssids(list));
		scan.findViewById(R.id.chanAll).performClick();
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void apScanTapJoinsTheTappedAccessPoint() {
		Activity_APScan scan = open(Activity_APScan.class, null);
		ListView list = scan.findViewById(R.id.listAP);
		scan.findViewById(R.id.chan5).performClick();
		// After the 5 GHz filter, position 0 is office5. Typing a password and pressing button2
		// must add a configuration whose SSID and preSharedKey are wrapped in double quotes, as
		// WifiConfiguration expects for text values.
		list.performItemClick(row(list, 0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("office5", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.editText)).setText("secret");
		dialog.findViewById(R.id.button2).performClick();
		WifiConfiguration joined = null;
		for (WifiConfiguration config : wifi.getConfiguredNetworks())
			if (config.SSID.equals("\"office5\""))
				joined = config;
		assertNotNull(joined);
		assertEquals("\"secret\"", joined.preSharedKey);
	}

	/** The channel chart's peaks, "channel/level", sorted. */
	private static List<String> peaks(Activity_APGraph graph) {
		List<String> peaks = new ArrayList<>();
		LineChartView chart = graph.findViewById(R.id.Activity_ApGraph_ChartChannel);
		for (Line line : chart.getLineChartData().getLines())
			peaks.add((int) line.getValues().get(1).getX() + "/" + (int) line.getValues().get(1).getY());
		Collections.sort(peaks);
		return peaks;
	}

	@Test
	public void apGraphChannelChartDrawsEachBand() throws Exception {
		Activity_APGraph graph = open(Activity_APGraph.class, null);
		// The three 2.4 GHz access points seeded in setUp give peaks at channels 1, 6 and 11 with
		// levels -40, -60 and -80.
		await(() -> peaks(graph).equals(Arrays.asList("1/-40", "11/-80", "6/-60")));
		graph.findViewById(R.id.Activity_APGraph_Channel_Option_5Ghz).performClick();
		await(() -> peaks(graph).equals(Arrays.asList("36/-70")));
		LineChartView chart = graph.findViewById(R.id.Activity_ApGraph_ChartChannel);
		assertEquals(34f, chart.getMaximumViewport().left, 0f);
		assertEquals(167f, chart.getMaximumViewport().right, 0f);
	}

	/**
	 * True only when each given BSSID has a fragment tagged "APStrength" plus that BSSID and the
	 * layout holds exactly count children. Tags use the BSSID in lower case with its colons
	 * removed, so "AA:BB:CC:DD:EE:05" becomes "aabbccddee05".
	 */
	private static boolean strengthFragments(Activity_APGraph graph, int count, String... bssids) {
		for (String bssid : bssids)
			if (graph.getFragmentManager().findFragmentByTag("APStrength" + bssid) == null)
				return false;
		return ((LinearLayout) graph.findViewById(R.id.LinearLayoutAPStrength)).getChildCount() == count;
	}

	@Test
	public void apGraphStrengthTabAddsOneChartPerAccessPoint() throws Exception {
		Activity_APGraph graph = open(Activity_APGraph.class, null);
		((TabHost) graph.findViewById(R.id.tabHost)).setCurrentTab(1);
		await(() -> strengthFragments(graph, 3, "aabbccddee01", "aabbccddee02", "aabbccddee03"));
		graph.findViewById(R.id.Activity_APGraph_Strength_Option_5Ghz).performClick();
		await(() -> strengthFragments(graph, 1, "aabbccddee05"));
		// Switching to 5 GHz must remove the 2.4 GHz fragments, not just hide them.
		assertNull(graph.getFragmentManager().findFragmentByTag("APStrengthaabbccddee01"));
	}

	@Test
	public void apGraphAddsAChartForAnAccessPointFoundWhileInBackground() throws Exception {
		// Built directly rather than through open() so the test can drive pause, save and stop
		// itself; it is still added to opened for tearDown.
		ActivityController<Activity_APGraph> controller = Robolectric.buildActivity(Activity_APGraph.class);
		opened.add(controller);
		Activity_APGraph graph = controller.setup().get();
		await(() -> strengthFragments(graph, 3, "aabbccddee01", "aabbccddee02", "aabbccddee03"));
		controller.pause().saveInstanceState(new Bundle()).stop();
		// While the screen is in the background, home stays, cafe and lab disappear, and garden
		// appears at 2422 MHz.
		shadowOf(wifi).setScanResults(Arrays.asList(ap("home", "aa:bb:cc:dd:ee:01", 2412, -40),
				ap("garden", "aa:bb:cc:dd:ee:04", 2422, -50)));
		// Gives the screen's timers real time to run while it is stopped, before the looper is
		// idled.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume();
		// After coming back, the charts must match the new results exactly: home and garden, with
		// the vanished access points' charts gone.
		await(() -> strengthFragments(graph, 2, "aabbccddee01", "aabbccddee04"));
	}

	/**
	 * Finds the row whose channel label equals the channel. It returns -1 when there is no such
	 * row, which then fails the caller's assertion.
	 */
	private static float rating(ListView list, int channel) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.channelNumber).equals(String.valueOf(channel)))
				return ((RatingBar) row.findViewById(R.id.channelRating)).getRating();
		}
		return -1;
	}

	@Test
	public void apGraphChannelRatingRatesByShareOfAccessPoints() throws Exception {
		Activity_APGraph graph = open(Activity_APGraph.class, null);
		((TabHost) graph.findViewById(R.id.tabHost)).setCurrentTab(2);
		ListView list = graph.findViewById(R.id.channelRatingView);
		// Waits until the adapter holds 13 rows before reading any ratings. Channel 6 carries the
		// seeded cafe access point; channel 2 carries none of the seeded ones.
		await(() -> list.getAdapter().getCount() == 13);
		assertEquals(6.7f, rating(list, 6), 0.01f);
		assertEquals(10f, rating(list, 2), 0.01f);
	}

	/**
	 * Each call replaces the connection and DHCP info, so calling it again while a screen is open
	 * changes the level that screen reads on its next refresh.
	 */
	private void connect(int rssi) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01");
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setLinkSpeed(72);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = 0x0100007f; // 127.0.0.1, low byte first
		dhcp.netmask = 0x000000ff; // 255.0.0.0
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	@Test
	public void wifiStrengthShowsTheLinkAndTurnsTheNeedle() throws Exception {
		connect(-50);
		Activity_WiFiStrength strength = open(Activity_WiFiStrength.class, null);
		View needle = strength.findViewById(R.id.needle);
		// The readings -50 dBm and -90 dBm, 40 dB apart, turn the needle to opposite angles of the
		// same size.
		assertEquals(32.4f, needle.getRotation(), 0.01f);
		connect(-90);
		// Waits for a timer refresh to show the new level before the needle is checked again.
		await(() -> text(strength, R.id.lev).equals("-90 dBm"));
		assertEquals(-32.4f, needle.getRotation(), 0.01f);
		// The SSID is shown in double quotes even though connect set it without them.
		assertEquals("SSID : \"home\"", text(strength, R.id.rssi));
		assertEquals("127.0.0.5", text(strength, R.id.ip));
		assertEquals("127.0.0.1", text(strength, R.id.dhcp));
		assertEquals("255.0.0.0", text(strength, R.id.netmask));
		assertEquals("72 Mbps", text(strength, R.id.wSpeed));
		// Frequency and encryption match the seeded home scan result, since connect sets neither
		// of them.
		assertEquals("2412", text(strength, R.id.freq));
		assertEquals("[WPA2-PSK-CCMP][ESS]", text(strength, R.id.encrypt));
	}

	@Test
	public void wifiStrengthWithoutScanResultsStillShowsTheLevel() throws Exception {
		shadowOf(wifi).setScanResults(null); // the provider hands back no list
		connect(-50);
		Activity_WiFiStrength strength = open(Activity_WiFiStrength.class, null);
		connect(-90);
		await(() -> text(strength, R.id.lev).equals("-90 dBm"));
	}

	/**
	 * Relies on java.util.Timer naming its default threads "Timer-" followed by a number.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
				timers.add(thread);
		return timers;
	}

	@Test
	public void leavingAScreenStopsItsTimers() throws Exception {
		connect(-50);
		for (Class<? extends Activity> screen : Arrays.asList(Activity_APGraph.class, Activity_WiFiStrength.class,
				Activity_CellData.class)) {
			Set<Thread> before = timerThreads();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			// Building the screen must start at least one timer thread that was not running
			// before; after destroy, await polls until no new thread is left.
			assertTrue(screen.getSimpleName(), !before.containsAll(timerThreads()));
			controller.pause().stop().destroy();
			await(() -> before.containsAll(timerThreads()));
		}
	}

	/** Waits until the chart's line holds three points and gives their x values. */
	private static List<Float> secondsOnChart(Activity activity, float level) throws Exception {
		LineChartView chart = activity.findViewById(R.id.chart);
		List<PointValue> values = chart.getLineChartData().getLines().get(0).getValues();
		await(() -> values.size() >= 3);
		List<Float> seconds = new ArrayList<>();
		for (PointValue value : values.subList(0, 3)) {
			assertEquals(level, value.getY(), 0f);
			seconds.add(value.getX());
		}
		return seconds;
	}

	@Test
	public void wifiStrengthChartGainsAPointEachSecond() throws Exception {
		connect(-50);
		long start = System.currentTimeMillis();
		Activity_WiFiStrength strength = open(Activity_WiFiStrength.class, null);
		// The strength chart numbers its points from 0. At least 1 s of real time must pass, so
		// the three points are not added all at once.
		assertEquals(Arrays.asList(0f, 1f, 2f), secondsOnChart(strength, -50));
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void wifiStrengthInternetButtonSaysWhetherInternetWorks() throws Exception {
		connect(-50);
		Activity_WiFiStrength strength = open(Activity_WiFiStrength.class, null);
		// The static flag is set directly. With the internet check turned off in setUp, nothing
		// resets the flag between the two clicks.
		ConnectionNotifier.wasConnected = false;
		strength.findViewById(R.id.btn_internet).performClick();
		assertEquals("Internet Unavailable!", ShadowToast.getTextOfLatestToast());
		ConnectionNotifier.wasConnected = true;
		strength.findViewById(R.id.btn_internet).performClick();
		assertEquals("Internet working!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiStrengthMyIpOpensTheWebPage() throws Exception {
		connect(-50);
		Activity_WiFiStrength strength = open(Activity_WiFiStrength.class, null);
		strength.findViewById(R.id.btn_myip).performClick();
		// getNextStartedActivity removes the intent it returns. The same intent then opens the
		// help screen, whose WebView must load exactly the url passed as the extra.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_Help.class.getName(), next.getComponent().getClassName());
		String url = next.getStringExtra("url");
		assertTrue(url.startsWith("http://tools.tracemyip.org/ipbox/"));
		Activity_Help page = open(Activity_Help.class, next);
		assertEquals("My IP", text(page, R.id.App_Bar_TextViewTitle));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.Activity_Help_WebView)).getLastLoadedUrl());
	}

	@Test
	public void cellDataShowsTheCarrierAndPlotsEachSecond() throws Exception {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperatorName("T-Mobile");
		// The operator code "310260" is shown as MCC 310 and MNC 260, and LTE is shown as 4G. On
		// the cell chart the points start at x = 1 with level -140.
		shadowOf(telephony).setNetworkOperator("310260");
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		Activity_CellData cell = open(Activity_CellData.class, null);
		assertEquals("T-Mobile", text(cell, R.id.textView_CarrierName));
		assertEquals("MCC/MCN: 310/260", text(cell, R.id.textViewMCCMNC));
		assertEquals("Network Type: LTE", text(cell, R.id.textViewNetworkType));
		assertEquals("Network Speed: 4G", text(cell, R.id.textViewNetworkSpeed));
		assertEquals(Arrays.asList(1f, 2f, 3f), secondsOnChart(cell, -140));
	}

	@Test
	public void edgeFrequenciesGiveBandAndChannel() {
		// Each case is {frequency in MHz, band, channel}. Channels 1 to 13 step by 5 MHz from 2412
		// to 2472, and 2484 is checked as channel 14, 12 MHz past channel 13.
		int[][] cases = { { 2412, 2, 1 }, { 2472, 2, 13 }, { 2484, 2, 14 }, { 5180, 5, 36 }, { 5825, 5, 165 } };
		for (int[] c : cases) {
			assertEquals("band of " + c[0], c[1], ChannelConverter.getBand(c[0]));
			assertEquals("channel of " + c[0], c[2], ChannelConverter.getChannel(c[0]));
		}
	}
}
