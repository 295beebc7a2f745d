/*
 * Fills a capacity-2 queue named "cmdRsp" with three items and checks that the oldest item is
 * dropped, that the listener sees every add tagged with the queue id, and that reads past the end
 * give null. It also checks that popFront and removeAll shrink the queue.
 */
package cn.org.ralrivel.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SynchronizedFixQueueTest {

	@Test
	public void dropsFrontWhenFullAndNotifiesEachAdd() {
		SynchronizedFixQueue q = new SynchronizedFixQueue(2, "cmdRsp");
		final List<String> seen = new ArrayList<String>();
		q.addQueueAddElementEventListener(new QueueAddElementEventListener() {
			public void QueueAddElementHandler(QueueAddElementEvent e) {
				seen.add(e.getQueueID() + ":" + e.getValue());
			}
		});
		q.addBack("a");
		q.addBack("b");
		q.addBack("c");
		assertEquals(2, q.getSize());
		assertEquals("b", q.getFront());
		assertEquals("c", q.getBack());
		assertNull(q.at(2));
		// "a" is reported even though the third add drops it, so the listener runs for each add
		// whether or not an item falls out.
		assertEquals("[cmdRsp:a, cmdRsp:b, cmdRsp:c]", seen.toString());
		q.popFront();
		assertEquals("c", q.at(0));
		q.removeAll();
		assertTrue(q.isEmpty());
	}
}
