package ice.galaxyapps.collectionwifi;

import ice.galaxyapps.collectionwifi.UI.NetworkScan.NetworkScanHost;
import ice.galaxyapps.collectionwifi.network.SignalLatch;

import java.util.ArrayList;

/**
 * Posted when a scan finishes: drops the rows whose MAC the scan no longer found, then signals
 * the latch.
 */
public final class Activity_Main$6 implements Runnable {
	private final Activity_Main activity;
	private final ArrayList<NetworkScanHost> hosts;
	private final SignalLatch latch;

	public Activity_Main$6(Activity_Main activity, ArrayList<NetworkScanHost> hosts, SignalLatch latch) {
		this.activity = activity;
		this.hosts = hosts;
		this.latch = latch;
	}

	@Override
	public final void run() {
		synchronized (activity.adapter.lock) {
			for (int i = activity.adapter.getCount() - 1; i >= 0; i--) {
				NetworkScanHost row = activity.adapter.getItem(i);
				boolean found = false;
				for (NetworkScanHost host : hosts)
					found = found || host.mac.equals(row.mac);
				if (!found)
					activity.adapter.remove(row);
			}
		}
		latch.signal();
	}
}
