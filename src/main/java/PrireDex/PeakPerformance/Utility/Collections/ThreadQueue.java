package PrireDex.PeakPerformance.Utility.Collections;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * First-in first-out queue shared between threads. dequeue() blocks until an item is there.
 */
public class ThreadQueue {
	private LinkedBlockingQueue queue = new LinkedBlockingQueue();

	public void enqueue(Object p_item) {
		queue.add(p_item);
	}

	public Object dequeue() throws InterruptedException {
		return queue.take();
	}
}
