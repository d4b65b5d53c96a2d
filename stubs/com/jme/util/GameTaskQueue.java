/*
 * Stand-in for jME 1.0's GameTaskQueue (see README.md): tasks that the game loop runs at its
 * update or render step.
 */
package com.jme.util;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class GameTaskQueue {
	public static final String RENDER = "render";

	public static final String UPDATE = "update";

	private Queue<FutureTask<?>> tasks = new ConcurrentLinkedQueue<FutureTask<?>>();

	public <V> Future<V> enqueue(Callable<V> callable) {
		FutureTask<V> task = new FutureTask<V>(callable);
		tasks.add(task);
		return task;
	}

	/**
	 * Runs the tasks queued so far, on the calling thread.
	 */
	public void execute() {
		for (FutureTask<?> task = tasks.poll(); task != null; task = tasks.poll()) {
			task.run();
		}
	}
}
