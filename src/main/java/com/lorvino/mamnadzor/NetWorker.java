package com.lorvino.mamnadzor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class NetWorker extends Thread {
	private NetWorkManager manager;
	private NetWorkManager.Priority priority;
	ArrayList<NetWork> works = new ArrayList<NetWork>();

	public NetWorker(NetWorkManager manager, NetWorkManager.Priority priority) {
		this.manager = manager;
		this.priority = priority;
	}

	@Override
	public void run() {
		while (true) {
			Log.d("Works", Integer.toString(works.size()));
			// Unfinished work stays in the list and is retried on the next pass. The pass runs over
			// a copy, so addWork may add while work runs.
			ArrayList<NetWork> pass;
			synchronized(this) {
				pass = new ArrayList<NetWork>(works);
			}
			for (NetWork nw : pass) {
				if (!nw.isDone())
					nw.work();;
			}
			// Removal holds the same lock as addWork and getCount.
			synchronized(this) {
				Iterator<NetWork> it = works.iterator();
				while (it.hasNext()) {
					if (it.next().isDone()) {
						it.remove();
					}
				}
			}
			
			// Evaluates as (LOW and high work pending) or empty queue. In either case the thread
			// pauses for one second before the next pass.
			if (priority == NetWorkManager.Priority.LOW
					&& manager.isHighAvail() || works.size() == 0) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	public synchronized int getCount() {
		return works.size();
	}
	
	public synchronized void addWork(NetWork work) {
		works.add(work);
	}
}
