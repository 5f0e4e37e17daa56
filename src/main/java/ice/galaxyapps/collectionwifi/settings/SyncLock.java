package ice.galaxyapps.collectionwifi.settings;

/**
 * The one lock that the chart timers and their UI updates share.
 */
public final class SyncLock {
	/**
	 * Code that touches the shared chart state must synchronize on this same instance.
	 */
	public static final Object lock = new Object();
}
