/*
 * Scans an IPv4 range for live hosts using producers and consumers. start launches ten ScanWorker
 * threads and one feeder thread. The feeder puts each address from the start address up to, but
 * not including, the end address into a bounded queue, and the workers take and probe them. Once
 * the range is queued and the queue has drained, the feeder calls stop and then finish. finish
 * runs UI steps on the main thread and blocks on a SignalLatch until each one is signaled, then
 * may post a notification about untrusted hosts and tells the activity the scan ended.
 */
package ice.galaxyapps.collectionwifi.network.scan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import ice.galaxyapps.collectionwifi.Activity_Main;
import ice.galaxyapps.collectionwifi.R;
import ice.galaxyapps.collectionwifi.UI.NetworkScan.NetworkScanHost;
import ice.galaxyapps.collectionwifi.network.SignalLatch;
import ice.galaxyapps.collectionwifi.settings.Settings;

import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Pattern;

public final class HostScanner {
	/**
	 * Holds at most 40 addresses. put blocks the feeder while the queue is full, so the workers
	 * set its pace.
	 */
	final BlockingQueue<String> pending = new ArrayBlockingQueue<String>(40);
	/**
	 * Cleared by stop; the feeder checks it in both of its loops.
	 */
	public boolean running = false;
	ice.galaxyapps.collectionwifi.UI.hostscan.HostScanner results;
	Thread feederThread;
	InetAddress endAddress;
	InetAddress startAddress;
	private final Pattern ipPattern = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
	private ScanWorker[] workers;

	public HostScanner(ice.galaxyapps.collectionwifi.UI.hostscan.HostScanner results) {
		super();
		this.results = results;
	}

	/**
	 * Each worker's flag is cleared and the worker interrupted, so a worker blocked in take()
	 * wakes, and its loop sees running is false and exits.
	 */
	private void stopWorkers() {
		if (this.workers != null) {
			for (ScanWorker worker : this.workers) {
				worker.running = false;
				worker.interrupt();
			}
		}
	}

	public final synchronized void stop() {
		stopWorkers();
		running = false;
		if (feederThread != null)
			feederThread.interrupt();
	}

	public final synchronized void start(InetAddress startAddress, InetAddress endAddress) {
		if (!running) {
			pending.clear();
			running = true;
			this.startAddress = startAddress;
			this.endAddress = endAddress;
			// Workers from an earlier scan are stopped before the array is replaced.
			stopWorkers();

			workers = new ScanWorker[10];
			for (int i = 0; i < workers.length; i++) {
				workers[i] = new ScanWorker(this);
				workers[i].setName("IPScannerThread#" + i);
				workers[i].start();
			}

			feederThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// For an address without a hostname, toString returns "/a.b.c.d", so removing
					// the slash leaves the dotted form.
					String ipString1 = HostScanner.this.startAddress.toString().replace("/", "");
					String ipString2 = HostScanner.this.endAddress.toString().replace("/", "");

					/*
					 * Loop over range of addresses and add them to pending
					 * which will be consumed by workers.
					 */
					while (!ipString1.equals(ipString2) && running) {
						try {
							// If put is interrupted, the exception is ignored and this address is
							// skipped; the loop then rechecks running.
							pending.put(ipString1);
						}
						catch (InterruptedException ignore) {}

						String newIP = ipString1;
						String ipPart[] = ipString1.split("\\.");
						// A string that is not four dotted parts throws here, which ends the
						// feeder thread.
						if (ipPart.length != 4)
							throw new IllegalArgumentException();

						for (int i=ipPart.length - 1; i>=0; i--) {
							int n = Integer.parseInt(ipPart[i]);
							if (n < 255) {
								ipPart[i] = String.valueOf(n+1);
								for (int ii=i+1; ii<4; ii++)
									ipPart[ii] = "0";
								break;
							}
						}
						for (int i=0;i<ipPart.length;++i)
							newIP = i == 0 ? ipPart[i] : newIP + "." + ipPart[i];
						ipString1 = newIP;
					}

					/*
					 * Now that the last address has been added to pending,
					 * everything goes into soft landing - we wait until
					 * all workers finish the queue and then finish scanning.
					 */
					while (!pending.isEmpty() && !feederThread.isInterrupted() && running) {
						try {
							Thread.sleep(100);
						}
						catch (InterruptedException ignore) {}
					}

					stop();
					finish();
				}
			});

			feederThread.setName("AddIPsToScanInQueueThread");
			feederThread.start();
		}
	}

	/**
	 * Each UI step is posted with runOnUiThread and given a fresh latch, and await returns only
	 * once that latch is signaled. So the scan-end step and the removal of missing hosts run one
	 * after another before the counts below are read.
	 */
	public final void finish() {
		Activity_Main activity = Activity_Main.instance;
		SignalLatch latch = new SignalLatch();
		activity.runOnUiThread(new Activity_Main.ScanEndRunnable(activity, latch));
		latch.await();

		SignalLatch listLatch = new SignalLatch();
		activity.runOnUiThread(new Activity_Main.RemoveMissingHostsRunnable(activity, results.hosts, listLatch));
		listLatch.await();

		results.startTime = System.currentTimeMillis();
		// A notification is considered only when the host list has grown against previousHosts and
		// results.scanning is false; e.g. 5 hosts against 3 previous gives 2 > 0.
		if (results.hosts.size() - results.previousHosts.size() > 0 && !results.scanning) {
			int untrusted = 0;
			for (NetworkScanHost host : results.hosts) {
				// Every host whose isTrusted is false is counted, not only the new ones.
				untrusted = !host.isTrusted() ? untrusted + 1 : untrusted;
			}

			if (untrusted > 0) {
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(activity).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Untrusted Devices Found")
						.setContentText("There are " + untrusted + " untrusted devices on your network.").setAutoCancel(true);
				if (Settings.isSoundEnabled()) {
					builder.setSound(soundUri);
				}

				Intent intent = new Intent(activity, Activity_Main.class);
				intent.putExtra("hosts_found", results.hosts);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
				stackBuilder.addParentStack(Activity_Main.class);
				stackBuilder.addNextIntent(intent);
				// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so the
				// latest host list is delivered, and notify id 1 replaces the previous
				// notification instead of adding another.
				builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
				((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
			}
		}

		if (Activity_Main.finishPending) {
			// The flag is reset before the callback so each request triggers onScanFinished once.
			Activity_Main.finishPending = false;
			results.activity.onScanFinished();
		}
	}
}
