package com.lorvino.mamnadzor;

/**
 * Последовательно запускает Работы в порядке очереди, идущие на разных потоках,
 * и имеющие разный приоритет. Работы с высоким приоритетом выполняются в первую
 * очередь.
 */
public class NetWorkManager {

	/**
	 * HIGH work runs on its own thread. LOW work waits while any HIGH work is queued.
	 */
	enum Priority {
		HIGH, LOW
	}

	NetWorker highPriority = new NetWorker(this, Priority.HIGH);
	NetWorker lowPriority = new NetWorker(this, Priority.LOW);

	public void start() {
		highPriority.start();
		lowPriority.start();
	}

	/**
	 * True while the high-priority queue still holds unfinished work.
	 */
	synchronized boolean isHighAvail() {
		return highPriority.getCount() != 0;
	}

	public synchronized void queueWork(NetWork work, Priority priority) {
		if (priority == Priority.HIGH)
			highPriority.addWork(work);
		else
			lowPriority.addWork(work);
	}

}
