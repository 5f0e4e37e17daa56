package ice.galaxyapps.collectionwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Each IP Tools tab through its real fragment as Activity_IPTools holds it, and the Ping screen.
 * DNS answers come from the stand-in of stubs/dns; ping is the machine's.
 */
@RunWith(RobolectricTestRunner.class)
public class IPToolsTest {
	private ActivityController<Activity_IPTools> controller;
	private Activity_IPTools tools;

	@Before
	public void openTools() {
		controller = Robolectric.buildActivity(Activity_IPTools.class).setup();
		tools = controller.get();
	}

	@Test
	public void portScanListsAnOpenPort() throws Exception {
		ServerSocket server = null;
		for (int port = 1024; server == null; port--) {
			try {
				server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			} catch (Exception inUse) {}
		}
		try {
			final Button scan = run(R.id.Activity_PortScan_TextBoxHost, "127.0.0.1", R.id.Activity_PortScan_ButtonScan);
			waitFor(new Callable<Boolean>() {
				public Boolean call() { return scan.isEnabled(); }
			});
			assertTrue(texts(tools.findViewById(R.id.Activity_PortScan_Results)).contains("Port " + server.getLocalPort() + " open\n"));
		} finally {
			server.close();
		}
	}

	@Test
	public void dnsLookupShowsEachRecordTypeOrNoRecords() throws Exception {
		final View results = tools.findViewById(R.id.Activity_DNSLookup_Results);
		run(R.id.Activity_DNSLookup_TextBoxHost, "wifi.test", R.id.Activity_DNSLookup_ButtonLookup);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return texts(results).contains("wifi test zone"); }
		});
		String shown = texts(results);
		for (String expected : new String[] { "Host: ns1.wifi.test.", "Serial: 2026121301", "NS Records:",
				"\nns1.wifi.test.\n", "127.0.0.10", "MX Records:", "\nmail.wifi.test.\n", "10\n", "TXT Records:" })
			assertTrue(expected + " in " + shown, shown.contains(expected));

		run(R.id.Activity_DNSLookup_TextBoxHost, "unknown.invalid", R.id.Activity_DNSLookup_ButtonLookup);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return texts(results).contains("TXT Records:"); }
		});
		assertTrue(texts(results).contains("No records"));
		assertTrue(!texts(results).contains("wifi test zone"));
	}

	@Test
	public void whoIsOpensThePageOfTheTypedHost() {
		run(R.id.Activity_WhoIs_TextBoxHost, "127.0.0.1", R.id.Activity_WhoIs_ButtonLookup);
		Intent intent = shadowOf(tools).getNextStartedActivity();
		assertEquals(Activity_WhoIs.class.getName(), intent.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(Activity_WhoIs.class, intent).setup().get();
		WebView web = page.findViewById(R.id.Activity_WhoIs_WebView);
		assertEquals("http://www.whatismyipaddress.com/ip/127.0.0.1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void blacklistOfAnEmptyHostEndsSafeAndAFailedCheckSaysSo() {
		run(R.id.Activity_Blacklist_TextBoxHost, "", R.id.Activity_Blacklist_ButtonLookup);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tools.getString(R.string.connections_safe), text(tools, R.id.blacklisted));
		assertEquals(R.drawable.safe, SplashTest.drawableOf(tools, R.id.imageViewBlacklistState));

		// the blacklist service can't be reached from here
		run(R.id.Activity_Blacklist_TextBoxHost, "127.0.0.1", R.id.Activity_Blacklist_ButtonLookup);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Blacklist check failed!", text(tools, R.id.blacklisted));
	}

	@Test
	public void traceReachesLocalhostInOneHop() throws Exception {
		final Button trace = run(R.id.Activity_Trace_TextBoxHost, "127.0.0.1", R.id.Activity_Trace_ButtonTrace);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return trace.isEnabled(); }
		});
		ViewGroup hops = tools.findViewById(R.id.Activity_Trace_Hops);
		assertEquals(1, hops.getChildCount());
		assertEquals("127.0.0.1", ((TextView) hops.findViewById(R.id.Fragment_Activity_Trace_Hop_TextViewHost)).getText().toString());
		assertEquals("1", ((TextView) hops.findViewById(R.id.Fragment_Activity_Trace_Hop_TextViewTTL)).getText().toString());
	}

	@Test
	public void pingTabFillsTheFiguresOrShowsTheError() throws Exception {
		final Button start = run(R.id.host, "127.0.0.1", R.id.btn_start);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return start.getText().toString().equals("PING"); }
		});
		assertEquals("10", text(tools, R.id.Activity_Ping_TextViewPacketsSent));
		assertFigures(tools);

		// exec refuses a host with a NUL character: the run ends with the error.
		run(R.id.host, "bad\u0000host", R.id.btn_start);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return start.getText().toString().equals("START"); }
		});
		assertEquals("ERROR: Invalid hostname!", ShadowToast.getTextOfLatestToast());
		assertTrue(tools.findViewById(R.id.host).isEnabled());
	}

	@Test
	public void leavingDuringAPingRunDoesNotCrashItsThread() throws Exception {
		Activity_IPTools_Fragment_Ping ping = (Activity_IPTools_Fragment_Ping) tools.getFragmentManager().findFragmentById(R.id.Activity_IPTools_Fragment6);
		run(R.id.host, "127.0.0.1", R.id.btn_start);
		List<Throwable> thrown = new ArrayList<>();
		ping.worker.setUncaughtExceptionHandler((thread, error) -> thrown.add(error));
		controller.pause().stop().destroy();
		ping.worker.join(5000);
		assertEquals(List.of(), thrown);
	}

	@Test
	public void pingScreenFillsItsFigures() throws Exception {
		Intent intent = new Intent().putExtra("ip", "127.0.0.1");
		final Activity ping = Robolectric.buildActivity(Activity_Ping.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return text(ping, R.id.Activity_Ping_TextViewPacketsSent).equals("10"); }
		});
		assertFigures(ping);
	}

	private static void assertFigures(Activity activity) {
		float minimum = Float.parseFloat(text(activity, R.id.Activity_Ping_TextViewMinimum));
		float maximum = Float.parseFloat(text(activity, R.id.Activity_Ping_TextViewMaximum));
		float average = Float.parseFloat(text(activity, R.id.Activity_Ping_TextViewAverage).replace(',', '.'));
		assertTrue(minimum > 0 && minimum <= maximum && maximum < 1000);
		assertTrue(average >= minimum * 0.99 && average <= maximum * 1.01);
		assertEquals("0.00", text(activity, R.id.Activity_Ping_TextViewPacketsLoss).replace(',', '.'));
	}

	private Button run(int hostId, String host, int buttonId) {
		((EditText) tools.findViewById(hostId)).setText(host);
		Button button = tools.findViewById(buttonId);
		button.performClick();
		return button;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text under the view, one a line. */
	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	/** Runs the UI thread's posted work until the condition holds, for up to 30 seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int waited = 0; waited < 300; waited++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
