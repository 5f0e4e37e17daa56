/*
 * One-shot latch: await blocks until signal has been called, then returns at once on every later
 * call. Interrupts are swallowed, so waiting resumes.
 */
package ice.galaxyapps.collectionwifi.network;

public final class SignalLatch {
	private boolean signaled = false;

	public final synchronized void await() {
		while (!signaled) {
			try {
				wait();
			}
			catch (InterruptedException ignore) {}
		}
	}

	public final synchronized void signal() {
		signaled = true;
		notify();
	}
}
