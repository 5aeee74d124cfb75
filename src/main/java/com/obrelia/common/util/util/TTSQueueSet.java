package com.obrelia.common.util.util;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Texts waiting to be spoken, in arrival order; a text already waiting is not added twice.
 */
public class TTSQueueSet {

	private final LinkedHashSet<String> queue = new LinkedHashSet<String>();

	public synchronized void addTTStoQueue(String text) {
		queue.add(text);
	}

	/**
	 * Drops the head, the text spoken last; does nothing when the queue is empty.
	 */
	public synchronized void removePrevTTSfromQueue() {
		Iterator<String> iterator = queue.iterator();
		if (iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}

	/**
	 * Returns the head without removing it, or null when the queue is empty.
	 */
	public synchronized String getNextTTSfromQueue() {
		Iterator<String> iterator = queue.iterator();
		return iterator.hasNext() ? iterator.next() : null;
	}

	public synchronized int size() {
		return queue.size();
	}
}
