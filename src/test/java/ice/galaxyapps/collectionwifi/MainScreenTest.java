package ice.galaxyapps.collectionwifi;

import static ice.galaxyapps.collectionwifi.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ice.galaxyapps.collectionwifi.UI.NetworkScan.NetworkScanHost;
import ice.galaxyapps.collectionwifi.UI.notify.ConnectionNotifier;
import ice.galaxyapps.collectionwifi.database.DatabaseTable;
import ice.galaxyapps.collectionwifi.database.WifiDatabase;
import ice.galaxyapps.collectionwifi.settings.Settings;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static final String PHONE = "127.0.0.150", GATEWAY = "127.0.0.1", HOST = "127.0.0.7";
	/**
	 * HOST_MAC's prefix is the one the vendor lookup must map to "Raspberry Pi Foundation", as
	 * asserted below.
	 */
	static final String PHONE_MAC = "DC:A6:32:00:00:01", AP_MAC = "00:18:0A:00:00:01", HOST_MAC = "B8:27:EB:01:02:03";
	private Application app;
	private NotificationManager notifier;
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notifier = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each test starts from freshly initialised and loaded tables and settings.
		WifiDatabase.init(app);
		for (DatabaseTable table : WifiDatabase.getInstance().tables)
			table.load();
		Settings.init(app);
		// This flag is static, so it is reset here instead of being carried over from an earlier
		// test.
		Activity_Main.finishPending = false;
		ConnectionNotifier.wasConnected = false; // as it is here: no internet
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(PHONE));
		shadowOf(info).setMacAddress(PHONE_MAC);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// The DHCP server is the gateway, so it equals GATEWAY.
		dhcp.serverAddress = 0x0100007f; // 127.0.0.1, low byte first
		shadowOf(wifi).setDhcpInfo(dhcp);
		// Tests that need Wi-Fi connected call wifiConnected(true) themselves.
		wifiConnected(false);
	}

	@After
	public void tearDown() {
		// Every activity opened through start() is destroyed after the test.
		for (ActivityController<?> controller : controllers)
			controller.destroy();
	}

	private void wifiConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is always available. Only the connected state follows the flag.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 50 ms, about 20 seconds. A timeout does not fail here, so the
		// asserts that follow report what went wrong.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle so that work posted by the last step has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opened as the untrusted-devices notification opens it, with a host as the scan stores it: no scan of its own. */
	private Activity_Main mainWithHost() {
		ArrayList<NetworkScanHost> found = new ArrayList<>();
		found.add(new NetworkScanHost(HOST, HOST_MAC, ""));
		return start(Activity_Main.class, new Intent(app, Activity_Main.class).putExtra("hosts_found", found));
	}

	/** Adds a row the way a scan worker does. */
	private static void add(Activity_Main main, String ip, String mac) {
		// run() is called on this thread, and the row can be read right after with no looper idle.
		new Activity_Main.HostFoundRunnable(main, new NetworkScanHost(ip, mac)).run();
	}

	private static int position(Activity_Main main, String ip) {
		for (int i = 0; i < main.adapter.getCount(); i++)
			if (main.adapter.getItem(i).ip.equals(ip))
				return i;
		return -1;
	}

	private static View row(Activity_Main main, String ip) {
		int i = position(main, ip);
		assertNotEquals("row for " + ip, -1, i);
		// A null convertView builds a fresh row, so the row shows the item's current state.
		return main.adapter.getView(i, null, main.listView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(View view, int id) {
		view.findViewById(id).performClick();
	}

	private Intent started(Class<?> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private List<Notification> notifications() {
		return shadowOf(notifier).getAllNotifications();
	}

	private String notification(String key) {
		// Only the first notification is read, so callers wait until the list is not empty.
		return notifications().get(0).extras.getCharSequence(key).toString();
	}

	private static AlertDialog type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
		return dialog;
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that whatever the OK handler posted has run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanListsPhoneAccessPointAndVendor() throws Exception {
		wifiConnected(true);
		Activity_Main main = start(Activity_Main.class, null);
		// Waits for the phone's own row, the scanner to stop and the scan button to be enabled
		// again.
		await(() -> position(main, PHONE) >= 0 && !main.hostScanner.scanner.running && main.scanButton.isEnabled());
		assertEquals("My Phone (" + PHONE + ")", text(row(main, PHONE), List_NetworkScan_Item_TextViewIP));
		assertTrue(main.scanButton.isEnabled());
		assertEquals(View.GONE, main.scanProgress.getVisibility());
		// Hosts without an ARP entry share one row (MAC ""), whose IP varies: list hosts with MACs alone.
		main.adapter.clear();
		add(main, GATEWAY, AP_MAC);
		add(main, HOST, HOST_MAC);
		assertEquals("Access Point (" + GATEWAY + ")", text(row(main, GATEWAY), List_NetworkScan_Item_TextViewIP));
		assertEquals("Vendor:  Raspberry Pi Foundation", text(row(main, HOST), List_NetworkScan_Item_TextViewName));
	}

	@Test
	public void trustToggleIsKeptAcrossReload() throws Exception {
		Activity_Main main = mainWithHost();
		assertEquals("Vendor:  Raspberry Pi Foundation", text(row(main, HOST), List_NetworkScan_Item_TextViewName));
		click(row(main, HOST), List_NetworkScan_Item_ButtonTrustedDevice);
		// The toggle must survive WifiDatabase.init, so it has to be stored and not only held by
		// the row.
		WifiDatabase.init(app);
		assertEquals("TRUSTED", text(row(main, HOST), List_NetworkScan_Item_ButtonTrustedDevice));
		click(row(main, HOST), List_NetworkScan_Item_ButtonTrustedDevice);
		WifiDatabase.init(app);
		assertEquals("UNTRUSTED", text(row(main, HOST), List_NetworkScan_Item_ButtonTrustedDevice));
	}

	@Test
	public void renameShowsNewName() throws Exception {
		Activity_Main main = mainWithHost();
		click(row(main, HOST), List_NetworkScan_Item_ButtonEdit);
		ok(type(ShadowAlertDialog.getLatestAlertDialog(), edittext, "Printer"));
		assertEquals("Printer (" + HOST + ")", text(row(main, HOST), List_NetworkScan_Item_TextViewIP));
	}

	private static int iconOf(View row) {
		return shadowOf(((ImageView) row.findViewById(List_NetworkScan_Item_ImageViewDevice)).getDrawable()).getCreatedFromResId();
	}

	private static void chooseIcon(Activity_Main main, int option) {
		click(row(main, HOST), List_NetworkScan_Item_ImageViewDevice);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.getWindow().getDecorView(), option);
		// Picking an option must also close the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void chosenIconIsStoredAndShown() throws Exception {
		Activity_Main main = mainWithHost();
		View row = row(main, HOST);
		click(row, List_NetworkScan_Item_ImageViewDevice);
		assertEquals(R.drawable.ic_devices_default, iconOf(row));
		chooseIcon(main, option_laptop);
		// The image is stored per MAC, and choosing the default clears it back to "".
		assertNotEquals("", Settings.getDeviceImage(HOST_MAC));
		assertNotEquals(R.drawable.ic_devices_default, iconOf(row(main, HOST)));
		chooseIcon(main, default_image_device);
		assertEquals("", Settings.getDeviceImage(HOST_MAC));
		assertEquals(R.drawable.ic_devices_default, iconOf(row(main, HOST)));

		add(main, GATEWAY, AP_MAC);
		// The gateway row has a fixed icon. Clicking it shows only the toast and opens no new
		// dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		click(row(main, GATEWAY), List_NetworkScan_Item_ImageViewDevice);
		assertEquals("Default icons cannot be changed", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void blockCopiesMacAndOpensRouterLogin() throws Exception {
		click(row(mainWithHost(), HOST), List_NetworkScan_Item_ButtonBlock);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(HOST_MAC, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		started(Activity_RouterLogin.class);
	}

	@Test
	public void pingAndPortsOpenToolsForHost() throws Exception {
		Activity_Main main = mainWithHost();
		click(row(main, HOST), List_NetworkScan_Item_ButtonPing);
		assertEquals(HOST, started(Activity_Ping.class).getStringExtra("ip"));
		click(row(main, HOST), List_NetworkScan_Item_ButtonPorts);
		assertEquals(HOST, started(Activity_MainPortScanner.class).getStringExtra("ip"));
	}

	@Test
	public void backgroundScanNotifiesUntrustedDevices() throws Exception {
		// Every 127.0.0.x answers; all but this phone lack an ARP entry and share the MAC "".
		// With "" trusted, this phone is the one untrusted host.
		WifiDatabase.getInstance().trustedDevices.add("");
		Activity_Main main = mainWithHost();
		wifiConnected(true);
		main.hostScanner.scan(false);
		await(() -> !notifications().isEmpty());
		assertEquals("There are 1 untrusted devices on your network.", notification(Notification.EXTRA_TEXT));

		notifier.cancelAll();
		// A scan started from the button must not notify, even with the same untrusted host
		// present.
		long stamp = main.hostScanner.startTime;
		main.scanButton.performClick();
		// finish() stamps startTime once the list is updated, just before it would notify.
		await(() -> main.hostScanner.startTime != stamp);
		assertNotEquals(stamp, main.hostScanner.startTime);
		// Gives a late notification time to arrive before checking that there is none.
		Thread.sleep(500);
		assertEquals(0, notifications().size());
	}

	@Test
	public void lostInternetIsNotified() throws Exception {
		Settings.setScanForInternet(true);
		ConnectionNotifier.wasConnected = true;
		start(Activity_Main.class, null);
		await(() -> !notifications().isEmpty());
		assertEquals("No Internet Connection", notification(Notification.EXTRA_TITLE));
	}

	@Test
	public void backDuringScanClosesOnceScanEnds() throws Exception {
		Activity_Main main = mainWithHost();
		wifiConnected(true);
		main.hostScanner.scan(false);
		// Back during a scan only marks the finish as pending. The activity closes once the scan
		// ends.
		main.onBackPressed();
		assertTrue(Activity_Main.finishPending);
		await(main::isFinishing);
		assertTrue(main.isFinishing());
		assertFalse(Activity_Main.finishPending);
	}

	@Test
	public void networkMapPlacesEveryHostButGateway() throws Exception {
		Activity_Main main = mainWithHost();
		add(main, GATEWAY, AP_MAC);
		add(main, PHONE, PHONE_MAC);
		click(main.getWindow().getDecorView(), Activity_Main_ButtonNetworkMap);
		ViewGroup map = start(TreeView.class, started(TreeView.class)).findViewById(rect);
		List<String> labels = new ArrayList<>();
		int icons = 0;
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			if (child instanceof ImageView)
				icons++;
			else
				labels.add(((TextView) child).getText().toString());
		}
		assertEquals(1 + 2, icons); // the gateway in the centre, the host and the phone
		assertEquals(List.of(GATEWAY, HOST, PHONE), labels); // the first is the centre's label
	}

	@Test
	public void settingsAreKeptAndRotationDrivesOrientation() throws Exception {
		Activity_Settings settings = start(Activity_Settings.class, null);
		// 1 is SCREEN_ORIENTATION_PORTRAIT. With rotation on, the router login asks for 4,
		// SCREEN_ORIENTATION_SENSOR.
		assertEquals(1, settings.getRequestedOrientation());
		// Each click flips a default: sound and internet alerts start on, and rotation starts off.
		for (int box : new int[] { sound_checkbox, rotation_checkbox, checkbox_alert_for_internet_change })
			click(settings.getWindow().getDecorView(), box);
		((Spinner) settings.findViewById(alarm_spin)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Settings.isSoundEnabled());
		assertTrue(Settings.isRotationEnabled());
		assertFalse(Settings.isScanForInternet());
		// The spinner's selected index is stored as the scan period index.
		assertEquals(2, Settings.getScanPeriodIndex());
		assertEquals(4, start(Activity_RouterLogin.class, null).getRequestedOrientation());
	}

	@Test
	public void clearEmptiesTrustedDevicesAndNames() throws Exception {
		WifiDatabase.getInstance().trustedDevices.add(HOST_MAC);
		WifiDatabase.getInstance().preferredNames.setName(HOST_MAC, "Printer");
		start(Activity_Settings.class, null).findViewById(clear).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(WifiDatabase.getInstance().trustedDevices.contains(HOST_MAC));
		// A cleared name reads back as an empty string.
		assertEquals("", WifiDatabase.getInstance().preferredNames.getName(HOST_MAC));
	}

	@Test
	public void blockedDevicesOpensRouterLogin() throws Exception {
		start(Activity_Settings.class, null).findViewById(blocked_devices).performClick();
		started(Activity_RouterLogin.class);
	}

	@Test
	public void routerLoginLoadsGatewayAndAnswersAuth() throws Exception {
		WebView web = start(Activity_RouterLogin.class, null).findViewById(routerWebView);
		// The router page is the DHCP gateway set up in setUp.
		assertEquals("http://" + GATEWAY, shadowOf(web).getLastLoadedUrl());
		List<String> given = new ArrayList<>();
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				given.add(user + ":" + password);
			}
		};
		// Calls the client's hook directly, as WebView does when a page asks for HTTP
		// authentication.
		shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, GATEWAY, "router");
		ok(type(type(ShadowAlertDialog.getLatestAlertDialog(), prompt_user, "admin"), prompt_pass, "secret"));
		assertEquals(List.of("admin:secret"), given);
	}
}
