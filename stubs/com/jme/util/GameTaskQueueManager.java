/*
 * Stand-in for jME 1.0's GameTaskQueueManager (see README.md): the update and render queues.
 */
package com.jme.util;

import java.util.HashMap;
import java.util.Map;

public class GameTaskQueueManager {
	private static final GameTaskQueueManager MANAGER = new GameTaskQueueManager();

	private Map<String, GameTaskQueue> queues = new HashMap<String, GameTaskQueue>();

	private GameTaskQueueManager() {
		queues.put(GameTaskQueue.UPDATE, new GameTaskQueue());
		queues.put(GameTaskQueue.RENDER, new GameTaskQueue());
	}

	public static GameTaskQueueManager getManager() {
		return MANAGER;
	}

	public GameTaskQueue getQueue(String name) {
		return queues.get(name);
	}
}
