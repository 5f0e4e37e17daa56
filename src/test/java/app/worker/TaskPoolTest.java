package app.worker;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskPoolTest {
	@Test
	public void runAllReturnsWhenEveryTaskHasRun() {
		final AtomicInteger ran = new AtomicInteger();
		TaskPool pool = new TaskPool();
		// Sleeps grow from 50 ms to 240 ms (i = 19), so runAll must wait for the slowest task.
		for (int i = 0; i < 20; i++) {
			final long sleep = 50 + 10 * i;
			pool.submit(new Task() {
				@Override
				public void execute() {
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
						return;
					}
					ran.incrementAndGet();
				}
			});
		}
		pool.runAll();
		assertEquals(20, ran.get());
	}
}
