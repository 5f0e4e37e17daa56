/*
 * Worker thread that takes addresses from the HostScanner queue and judges each one live by three
 * checks in turn: InetAddress.isReachable, an ARP entry with a non-zero MAC, then a TCP connect to
 * a few common ports. Each live host is posted to the activity on the UI thread and added to the
 * scanner's results list. The loop runs until HostScanner.stop clears running and interrupts the
 * thread.
 */
package ice.galaxyapps.collectionwifi.network.scan;

import ice.galaxyapps.collectionwifi.Activity_Main;
import ice.galaxyapps.collectionwifi.UI.NetworkScan.NetworkScanHost;
import ice.galaxyapps.collectionwifi.network.arp.ArpEntry;
import ice.galaxyapps.collectionwifi.network.arp.ArpTable;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

final class ScanWorker extends Thread {
	private final HostScanner scanner;
	private ArpTable arpTable;
	/**
	 * Used for the reachability test and for each port connect, so an address that fails every
	 * check costs up to about 500 + 4 × 500 = 2500 ms plus two ARP reads.
	 */
	private int timeoutMs = 500;
	boolean running = true;

	public ScanWorker(HostScanner scanner) {
		super();

		this.scanner = scanner;
		this.arpTable = new ArpTable();
	}

	/**
	 * Returns true only when the connect completes within the timeout; refused or timed-out
	 * connects return false. The socket is closed on both paths.
	 */
	private static boolean isPortOpen(String ip, int port, int timeout) {
		boolean portIsOpen = false;
		Socket socket = new Socket();
		try {
			SocketAddress sockaddr = new InetSocketAddress(ip, port);
			socket.connect(sockaddr, timeout); // This method will block no
												// more than timeout ms.

			portIsOpen = true;
			socket.close();
		} catch (Exception ex) { }

		try {
			socket.close();
		}catch (Exception ignore) { }
		return portIsOpen;
	}

	@Override
	public final void run() {
		while (running) {
			try {
				// Blocks until an address is queued. An interrupt from stop throws here, and the
				// outer catch lets the loop recheck running.
				String ipString = scanner.pending.take();
				boolean hostFound = InetAddress.getByName(ipString).isReachable(timeoutMs);

				// Does it exist in ARP table?
				if (!hostFound) {
					ArpEntry arp = arpTable.lookup(ipString);
					// The kernel lists incomplete ARP entries with the all-zero MAC, so those do
					// not count as found.
					if (arp != null && !arp.mac.equals("00:00:00:00:00:00"))
						hostFound = true;
				}

				// Could be firewalled by a local firewall
				int[] tryports = { 80, 22, 139, 445 };
				if (!hostFound) {
					for (int i=0; i<tryports.length; i++) {
						int port = tryports[i];
						if (isPortOpen(ipString, port, timeoutMs)) {
							hostFound = true;
							break;
						}
					}
				}

				if (hostFound) {
					InetAddress address = InetAddress.getByName(ipString);
					ice.galaxyapps.collectionwifi.UI.hostscan.HostScanner results = scanner.results;
					try {
						String hostAddress = address.getHostAddress();
						ArpEntry hostArp = ArpTable.lookup(hostAddress);
						// The MAC is empty when the ARP table has no entry for the host.
						String hostMac = hostArp == null ? "" : hostArp.mac;
						Activity_Main activity = Activity_Main.instance;
						// The UI copy is built in its own try, so a failure there still lets the
						// host be added to results.hosts below.
						try {
							String uiHostAddress = address.getHostAddress();
							ArpEntry uiArp = ArpTable.lookup(uiHostAddress);
							String uiMac = uiArp == null ? "" : uiArp.mac;
							NetworkScanHost host = new NetworkScanHost(uiHostAddress, uiMac);
							activity.runOnUiThread(new Activity_Main.HostFoundRunnable(activity, host));
						} catch (Exception ignore) {}
						results.hosts.add(new NetworkScanHost(hostAddress, hostMac, ""));
					} catch (Exception e) {
					}
				}
			} catch (Exception ignore) {}
		}
	}
}
