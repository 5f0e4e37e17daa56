/*
 * Static, stateless helpers that read connectivity and Wi-Fi details from Android system services,
 * plus an HTTP probe for internet reachability. Each method stands alone. The address helpers turn
 * the int addresses reported by WifiManager into dotted strings. Several failures become a
 * fallback value (false, an empty string or a fixed text) instead of an exception.
 */
package ice.galaxyapps.collectionwifi.network;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

import org.jsoup.Jsoup;

public final class NetworkUtils {

	public static boolean isInternetReachable() {
		boolean isOnline;
		try {
			// Reachable means the page was fetched and parsed and its title is non-empty; any
			// network or parse exception counts as offline. The call blocks while the request
			// runs.
			if (!Jsoup.connect("https://www.google.com").get().title().equals(""))
				isOnline = true;
			else
				isOnline = false;
		} catch (Exception e) {
			isOnline = false;
		}
		return isOnline;
	}

	public static boolean isNetworkConnected(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts, and no active network gives false.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		return isConnected;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetwork != null && wifiNetwork.isConnected();
	}

	// Gets the Bluetooth name
	public static String getBluetoothName() {
		String myBtName;
		try {
			myBtName = BluetoothAdapter.getDefaultAdapter().getName();
		} catch (Exception noBt) {
			// Any exception, including the null default adapter on a device without Bluetooth,
			// yields this fixed text instead of a name.
			myBtName = "BLUETOOTH IS OFF";
		}
		return myBtName;
	}

	// Gets the IP address
	public static String getWifiIpAddress(Context mContext) {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();

		// Convert little-endian to big-endian if needed
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
			// Reversing moves the int's lowest byte into the high position, so the first byte of
			// the array below comes from the lowest byte, the same order getGatewayAddress uses.
			ipAddress = Integer.reverseBytes(ipAddress);
		}

		byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

		String ipAddressString;
		try {
			ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
		} catch (Exception ex) {
			ipAddressString = "";
		}
		return ipAddressString;
	}

	// Gets the MAC address
	public static String getWifiMacAddress(Context mContext) {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		// A null MAC becomes an empty string so callers such as ArpTable always get a string.
		if (macAddress == null)
			macAddress = "";

		return macAddress;
	}

	public static String getGatewayAddress(Context mContext) {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo DhcpInfo = wifiManager.getDhcpInfo();
		int serverAddress = DhcpInfo.serverAddress;
		String gatewayStringAddress = "";
		final byte[] ipAddress = new byte[4];
		// Splits the DHCP server address lowest byte first; e.g. 0x0101A8C0 becomes 192.168.1.1.
		ipAddress[0] = (byte) (serverAddress & 0xFF);
		ipAddress[1] = (byte) ((serverAddress >> 8) & 0xFF);
		ipAddress[2] = (byte) ((serverAddress >> 16) & 0xFF);
		ipAddress[3] = (byte) ((serverAddress >> 24) & 0xFF);
		try {
			gatewayStringAddress = InetAddress.getByAddress(ipAddress).getHostAddress();
		} catch (UnknownHostException e) {
		}
		return gatewayStringAddress;
	}
}
