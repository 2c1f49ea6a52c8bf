/*
 * Polls this app's own memory use every two seconds on a background thread. Crossing a fixed limit
 * counts as an out-of-memory event: a new OutOfMemoryError goes to OutOfMemoryErrorHandler, which
 * clears Cache2. The limit is computed once, when the single instance is created, from the system
 * low-memory threshold. start() launches a fresh polling thread and stop() ends it.
 */
package com.fenritor.pca.error.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.fenritor.pca.services.InitService;
import com.fenritor.pca.utils.PCAUtils;

import java.util.List;

public class MemoryLimitChecker implements Runnable {

	private static final int PERCENT = 20; // margin kept below the low-memory threshold, in percent

	private static MemoryLimitChecker instance = null;

	private volatile Thread thread;
	private volatile boolean active = true;
	private long availableMemoryKb = 0;

	private MemoryLimitChecker() {
		ActivityManager manager = (ActivityManager) InitService.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memoryInfo);

		// threshold is in bytes and the result in kilobytes, matching getTotalPrivateDirty. A 64
		// MiB threshold gives 67108864 * 80 / 100 / 1024 = 52428 KB.
		this.availableMemoryKb = (memoryInfo.threshold * (100 - PERCENT) / 100 / 1024);
	}

	public synchronized static MemoryLimitChecker getInstance() {
		if (instance == null)
			instance = new MemoryLimitChecker();
		return instance;
	}

	public void start() {
		this.active = true;
		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		this.active = false;
		thread = null;
	}

	/**
	 * Finds the process whose name equals the app package and returns its private dirty memory in
	 * kilobytes; returns 0 when no such process or memory info is found.
	 */
	private long getUsedMemory() {
		long usedMemory = 0;
		ActivityManager manager = (ActivityManager) InitService.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
	    if (runningProcesses != null) {
	        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
	            if ("com.fenritor.pca".equals(processInfo.processName)) {
					int pids[] = {processInfo.pid};
	                Debug.MemoryInfo[] memoryInfoArray = manager.getProcessMemoryInfo(pids);
					if (memoryInfoArray == null) return usedMemory;
					if (memoryInfoArray.length != 0) {
		                Debug.MemoryInfo pidMemoryInfo = memoryInfoArray[0];
						usedMemory = pidMemoryInfo.getTotalPrivateDirty();
			            return usedMemory;
					}
	            }
	        }
	    }
		return usedMemory;
	}

	@Override
	public void run() {
		// stop() nulls thread and start() replaces it, so a thread that is no longer the current
		// one leaves the loop even after active turns true again.
		while (active && thread == Thread.currentThread()) {
			PCAUtils.log("total: " + availableMemoryKb + " used: " + getUsedMemory());
			if (getUsedMemory() > availableMemoryKb) {
				OutOfMemoryErrorHandler.handle(new OutOfMemoryError("Potential OutOfMemoryException"));
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException x) {
				// intentional fall-through
			}
		}
	}
}
