package ice.galaxyapps.collectionwifi;

import android.view.View;

import ice.galaxyapps.collectionwifi.network.SignalLatch;

/**
 * Posted when a scan finishes: the scan controls go back to idle, then the latch is signalled.
 */
public final class Activity_Main$8 implements Runnable {
	private final Activity_Main activity;
	private final SignalLatch latch;

	public Activity_Main$8(Activity_Main activity, SignalLatch latch) {
		this.activity = activity;
		this.latch = latch;
	}

	@Override
	public final void run() {
		activity.scanButton.setEnabled(true);
		activity.scanProgress.setVisibility(View.GONE);
		latch.signal();
	}
}
