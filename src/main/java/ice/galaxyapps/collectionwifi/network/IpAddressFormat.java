/*
 * Formats an int as a dotted IPv4 string, lowest byte first; e.g. 0x0100A8C0 gives 192.168.0.1.
 */
package ice.galaxyapps.collectionwifi.network;

public final class IpAddressFormat {
	public static String toDottedIp(int ip) {
		String s = "";
		for (int i=0; i<4; i++)
			s += ((ip >> i * 8) & 0xff) + ".";
		return s.substring(0, s.length() - 1);
	}
}
