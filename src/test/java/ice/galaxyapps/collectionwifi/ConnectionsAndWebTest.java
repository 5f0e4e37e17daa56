package ice.galaxyapps.collectionwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ice.galaxyapps.collectionwifi.UI.connections.BlacklistCheckTask;
import ice.galaxyapps.collectionwifi.UI.connections.ConnectionList;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsAndWebTest {
	private ServerSocket server;
	private Socket client;
	private Socket accepted;
	private String port;

	@Before
	public void openSockets() throws Exception {
		// Port 0 picks a free port. The accepted pair gives the connections screen a LISTEN row
		// and an established row on that port.
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		port = String.valueOf(server.getLocalPort());
		client = new Socket("127.0.0.1", server.getLocalPort());
		accepted = server.accept();
	}

	@After
	public void closeSockets() throws Exception {
		client.close();
		accepted.close();
		server.close();
	}

	@Test
	public void filtersListenEstablishedAndAll() {
		Activity_Connections screen = Robolectric.buildActivity(Activity_Connections.class).setup().get();
		// Each part has to match a whole "|"-separated cell of a row; see positionOf.
		String listen = "Source 127.0.0.1:" + port + "|LISTEN";
		String established = "Destination 127.0.0.1:" + port;
		// With no filter clicked, only established connections are listed.
		assertNotNull(findRow(screen, established));
		assertNull(findRow(screen, listen));

		screen.findViewById(R.id.listen).performClick();
		assertNotNull(findRow(screen, listen));
		assertNull(findRow(screen, established));

		screen.findViewById(R.id.all).performClick();
		assertNotNull(findRow(screen, listen));
		assertNotNull(findRow(screen, established));

		screen.findViewById(R.id.estab).performClick();
		assertNull(findRow(screen, listen));
		assertNotNull(findRow(screen, established));
	}

	@Test
	public void blacklistCheckSettlesEstablishedAndRedraws() throws Exception {
		HttpServer service = blacklistService("<html><head><title>Report</title></head><body><label>POSSIBLY SAFE 0/40</label></body></html>");
		try {
			checkSettles();
		} finally {
			service.stop(0);
			// The proxy properties apply to the whole JVM, so they are cleared for the tests that
			// follow.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void failedBlacklistCheckLeavesTheConnectionUnchecked() {
		ConnectionList.Connection entry = new ConnectionList.Connection();
		entry.destAddress = "127.0.0.1";
		entry.state = "ESTBLSH";
		// Null means unchecked, and a failed check must leave it null rather than false.
		new BlacklistCheckTask(null, entry).execute(); // the blacklist service can't be reached from here
		assertNull(entry.blacklisted);
	}

	/** Serves the blacklist service's page for every address, through an HTTP proxy on this machine. */
	private static HttpServer blacklistService(String page) throws Exception {
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/", exchange -> {
			byte[] body = page.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		service.start();
		// Every plain HTTP request now goes through this server whatever its host, so it answers
		// for any address.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
		return service;
	}

	private void checkSettles() throws Exception {
		Activity_Connections screen = Robolectric.buildActivity(Activity_Connections.class).setup().get();
		ListView list = screen.connectionList;
		int position = positionOf(screen, "Destination 127.0.0.1:" + port);
		// Selecting the row scrolls it into view, so getChildAt below can reach it.
		list.setSelection(position);
		String shown = "";
		// Polls up to 300 times at 100 ms each, about 30 seconds.
		for (int waited = 0; !shown.endsWith("IP is safe!") && waited < 300; waited++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// ListView children are only the visible rows, so the adapter position is shifted by
			// the first visible one.
			shown = rowText(list.getChildAt(position - list.getFirstVisiblePosition()));
		}
		assertEquals("Source 127.0.0.1:" + client.getLocalPort() + "|Destination 127.0.0.1:" + port
				+ "|Established|IP is safe!", shown.substring(shown.indexOf('|') + 1));
		// Every row must end up checked as not blacklisted, not just the row being watched.
		for (int i = 0; i < screen.adapter.getCount(); i++)
			assertEquals(Boolean.FALSE, screen.adapter.getItem(i).blacklisted);
	}

	@Test
	public void helpWithoutExtrasLoadsInstructions() {
		Activity_Help help = Robolectric.buildActivity(Activity_Help.class).setup().get();
		assertEquals("Help", titleOf(help));
		assertEquals("http://www.wifi-app.example/instructions.html", lastUrl(help));
	}

	@Test
	public void helpWithUrlAndTitleLoadsThatUrl() {
		Activity_Help help = startHelp("http://localhost/find-your-password.html", "Get Your Password");
		assertEquals("Get Your Password", titleOf(help));
		assertEquals("http://localhost/find-your-password.html", lastUrl(help));
	}

	@Test
	public void speedFallsBackToLocalTestPageWhenLocatorFails() throws Exception {
		Activity_Help help = startHelp("speed", "Speed Test");
		// The page loads asynchronously after the locator fails, so this waits until any URL is
		// loaded.
		for (int waited = 0; lastUrl(help) == null && waited < 300; waited++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Speed Test", titleOf(help));
		assertEquals("http://www.wifi-app.example/internet-speed-test.html", lastUrl(help));
	}

	private static Activity_Help startHelp(String url, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Help.class)
				.putExtra("url", url).putExtra("title", title);
		return Robolectric.buildActivity(Activity_Help.class, intent).setup().get();
	}

	private static String titleOf(android.app.Activity activity) {
		return ((TextView) activity.findViewById(R.id.App_Bar_TextViewTitle)).getText().toString();
	}

	private static String lastUrl(Activity_Help help) {
		return shadowOf((WebView) help.findViewById(R.id.Activity_Help_WebView)).getLastLoadedUrl();
	}

	/** The texts of the adapter's row holding every "|"-separated part of the given text, or null. */
	private static String findRow(Activity_Connections screen, String parts) {
		int position = positionOf(screen, parts);
		return position < 0 ? null : rowText(screen.adapter.getView(position, null, screen.connectionList));
	}

	private static int positionOf(Activity_Connections screen, String parts) {
		for (int i = 0; i < screen.adapter.getCount(); i++) {
			// Wrapping the row in "|" lets the first and last cells match the same way as the
			// middle ones.
			String row = "|" + rowText(screen.adapter.getView(i, null, screen.connectionList)) + "|";
			boolean all = true;
			for (String part : parts.split("\\|"))
				all &= row.contains("|" + part + "|");
			if (all)
				return i;
		}
		return -1;
	}

	private static String rowText(View row) {
		return text(row, R.id.proto) + "|" + text(row, R.id.src) + "|" + text(row, R.id.dest) + "|"
				+ text(row, R.id.state) + "|" + text(row, R.id.blacklisted);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
