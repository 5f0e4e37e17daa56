/*
 * Finds the MAC for an IPv4 string by scanning the kernel ARP table in /proc/net/arp. When no line
 * matches and the IP is this device's own Wi-Fi address, it falls back to the device's own MAC,
 * since a host keeps no ARP entry for itself. It returns null when neither applies.
 */
package ice.galaxyapps.collectionwifi.network.arp;

import ice.galaxyapps.collectionwifi.Activity_Main;
import ice.galaxyapps.collectionwifi.network.NetworkUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public final class ArpTable {
	public static ArpEntry lookup(String ip) {
		ArpEntry arpEntry = null;
		BufferedReader brd = null;

		try {
			brd = new BufferedReader(new FileReader("/proc/net/arp"));

			for (String l = brd.readLine(); l != null; l = brd.readLine()) {
				// Fields are separated by runs of spaces: the first is the IP and the fourth the
				// hardware address. The header line never matches, because its first field is not
				// an IP.
				String[] parts = l.split(" +");

				// Lines with fewer than four fields are skipped so indexing parts[3] cannot fail.
				if ((parts == null) || (parts.length < 4))
					continue;

				String ipv4 = parts[0];
				String mac = parts[3];

				if (ipv4.equals(ip)) {
					arpEntry = new ArpEntry(ipv4, mac);
					break;
				}
			}
		}
		catch (Exception ignore) {
			if (brd != null) {
				try {
					brd.close();
				}
				catch (Exception ignore2) {}
			}
		}
		finally {
			if (brd != null) {
				try {
					brd.close();
				}
				catch (Exception ignore) {}
			}
		}

		// Check for phone address
		if (arpEntry == null) {
			// This fallback reads Activity_Main.instance, so it needs that activity to exist, and
			// it queries WifiManager on every miss.
			String ipAddressString = NetworkUtils.getWifiIpAddress(Activity_Main.instance);

			if (ip.equals(ipAddressString)) {
				// Gets the MAC address
				String macAddress = NetworkUtils.getWifiMacAddress(Activity_Main.instance);
				arpEntry = new ArpEntry(ipAddressString, macAddress);
			}
		}
		return arpEntry;
	}
}
