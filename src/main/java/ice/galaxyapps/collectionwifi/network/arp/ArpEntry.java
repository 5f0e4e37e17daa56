/*
 * Pair of an IPv4 string and the MAC the ARP table lists for it; only the MAC is readable from
 * outside.
 */
package ice.galaxyapps.collectionwifi.network.arp;

public final class ArpEntry {
	public final String mac;

	private final String ip;

	public ArpEntry(String ip, String mac) {
		this.ip = ip;
		this.mac = mac;
	}
}
