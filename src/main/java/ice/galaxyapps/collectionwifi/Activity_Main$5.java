package ice.galaxyapps.collectionwifi;

import ice.galaxyapps.collectionwifi.UI.NetworkScan.NetworkScanHost;

/**
 * Posted by a scan worker for each host it finds: adds the host to the main list.
 */
public final class Activity_Main$5 implements Runnable {
	private final Activity_Main activity;
	private final NetworkScanHost host;

	public Activity_Main$5(Activity_Main activity, NetworkScanHost host) {
		this.activity = activity;
		this.host = host;
	}

	@Override
	public final void run() {
		activity.adapter.addHost(host);
	}
}
