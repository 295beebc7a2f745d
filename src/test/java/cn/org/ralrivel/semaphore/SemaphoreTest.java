/*
 * Checks that a single up(2) on a semaphore starting at zero releases two threads already blocked
 * in down(), each ending within two seconds.
 */
package cn.org.ralrivel.semaphore;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SemaphoreTest {

	@Test
	public void upOfTwoCreditsLetsBothWaitersGo() throws Exception {
		final Semaphore s = new Semaphore(0);
		Thread[] waiters = new Thread[2];
		for (int i = 0; i < waiters.length; i++) {
			waiters[i] = new Thread() {
				public void run() {
					s.down();
				}
			};
			waiters[i].setDaemon(true);
			waiters[i].start();
		}
		// The pause lets both threads reach down() before the credits are added.
		Thread.sleep(200);
		s.up(2);
		for (Thread t : waiters) {
			t.join(2000);
			assertFalse(t.isAlive());
		}
	}
}
