/*
 * Runs a host scan over the current Wi-Fi address range and repeats it on a schedule. startMonitor
 * starts one background thread that checks every second whether the period from Settings has
 * passed since startTime and, if the inner scanner is idle, calls scan(false). scan resets the
 * host lists, builds the range from the device's Wi-Fi address and restarts the inner
 * network.scan.HostScanner, which is given this object.
 */
package ice.galaxyapps.collectionwifi.UI.hostscan;

import ice.galaxyapps.collectionwifi.Activity_Main;
import ice.galaxyapps.collectionwifi.UI.NetworkScan.NetworkScanHost;
import ice.galaxyapps.collectionwifi.network.NetworkUtils;
import ice.galaxyapps.collectionwifi.network.SignalLatch;
import ice.galaxyapps.collectionwifi.network.arp.ArpTable;
import ice.galaxyapps.collectionwifi.settings.Settings;

import java.net.InetAddress;
import java.util.ArrayList;

public final class HostScanner {

    public final ice.galaxyapps.collectionwifi.network.scan.HostScanner scanner;
    public boolean running = false;
	private final ArpTable arpTable;

	public boolean scanning = false;
    public long startTime = 0;
    public ArrayList<NetworkScanHost> hosts = new ArrayList<>();
    /**
     * Filled only by scan(false), with a copy of the hosts from the run before; a user scan leaves
     * it empty.
     */
    public ArrayList<NetworkScanHost> previousHosts = new ArrayList<>();
    public Thread thread;
	public final Activity_Main activity;

	public HostScanner(final Activity_Main activity) {
		this.activity = activity;
		this.startTime = System.currentTimeMillis();
		this.scanner = new ice.galaxyapps.collectionwifi.network.scan.HostScanner(this);
		this.arpTable = new ArpTable();
	}

	public final void startMonitor() {
		if (this.thread == null) {
			this.running = true;
			this.thread = new Thread(new Runnable() {
				@Override
				public final void run() {
					while (running) {
						long scanDeadline = 0;
						// Index 1, 2 and 3 give 5, 15 and 30 minutes after startTime; any other
						// index leaves the deadline at 0, which turns off automatic scans.
						switch (Settings.getScanPeriodIndex()) {
						case 1:
							scanDeadline = startTime + 300000L;
							break;
						case 2:
							scanDeadline = startTime + 900000L;
							break;
						case 3:
							scanDeadline = startTime + 1800000L;
							break;
						default:
							break;
						}
						final long currentTimeMillis = System.currentTimeMillis();
						if (!scanner.running && scanDeadline > 0L && currentTimeMillis > scanDeadline) {
							scan(false);
						}
						try {
							Thread.sleep(1000L);
						} catch (final Exception ex) {
						}
					}
				}
			});
			this.thread.start();
		}
	}

	public final void scan(final boolean scanning) {
        if (!NetworkUtils.isWifiConnected(Activity_Main.instance)) return;
        this.scanning = scanning;
        try {

            if (!scanning) {
                this.previousHosts = new ArrayList<>();
                this.previousHosts.addAll(this.hosts);
				this.hosts = new ArrayList<>();
			} else {
                this.previousHosts = new ArrayList<>();
                this.hosts = new ArrayList<>();
            }

            final String wifiIpAddress = NetworkUtils.getWifiIpAddress(Activity_Main.instance);
            final String firstAddress = wifiIpAddress.substring(0, wifiIpAddress.lastIndexOf(".")) + ".1";
            final String lastAddress = wifiIpAddress.substring(0, wifiIpAddress.lastIndexOf(".")) + ".255";
            // A scan that is already running is stopped before the new range starts.
            this.stopScanner();
            this.scanner.start(InetAddress.getByName(firstAddress), InetAddress.getByName(lastAddress));
            // For a user scan, the UI thread is told through ScanStartRunnable that the scan
            // started, and this thread then calls await on the SignalLatch passed to it.
            if (scanning) {
                final Activity_Main mainActivity = Activity_Main.instance;
                final SignalLatch signalLatch = new SignalLatch();
                mainActivity.runOnUiThread(new Activity_Main.ScanStartRunnable(mainActivity, signalLatch));
                signalLatch.await();
            }
        } catch (Exception ex2) {
        }
    }

    public final void stopScanner() {
        if (this.scanner.running) {
            this.scanner.stop();
        }
    }
}
