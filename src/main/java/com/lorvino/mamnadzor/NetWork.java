/*
 * Base for a queued network job: NetWorker calls work() on each pass until status becomes DONE,
 * and listener receives the outcome callbacks.
 */
package com.lorvino.mamnadzor;

public abstract class NetWork {
	
	enum Status {
		DONE, UNDONE
	}
	
	protected NetWorkListener listener = null;
	
	Status status = Status.UNDONE;
	
	public void setListener(NetWorkListener listener) {
		this.listener = listener;
	}
	
	protected abstract void work();
	
	public boolean isDone() {
		return status == Status.DONE;
	};
	
	public interface NetWorkListener {
		void onFailure(NetWork work);
		void onNetworkFailure(NetWork work);
		void onSuccess(NetWork work);
	}
}
