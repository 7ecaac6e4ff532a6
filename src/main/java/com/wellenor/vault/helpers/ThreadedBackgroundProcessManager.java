/*
 * Runs background tasks on one shared pool of two threads. Tasks enter through addTask and wait in
 * a static priority queue. The queue takes tasks by priority group first and, within a group, by
 * creation order. The pool and queue are built once in the static initializer.
 */
package com.wellenor.vault.helpers;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadedBackgroundProcessManager extends ThreadPoolExecutor
{
	private static ThreadedBackgroundProcessManager taskExecutor;

	private static PriorityBlockingQueue<PriorityRunnable> workQueue = new PriorityBlockingQueue<PriorityRunnable>(10, new Comparator<PriorityRunnable>()
	{
		@Override
		public int compare(PriorityRunnable lhs, PriorityRunnable rhs)
		{
			// A higher group comes first, e.g. UIGroup 10 before LOADERGroup 9. Within a group the
			// larger sequence number comes first, so a newer task runs before older queued ones.
			return lhs.priorityGroup == rhs.priorityGroup ? rhs.priority - lhs.priority : rhs.priorityGroup - lhs.priorityGroup;
		}
	});

	static
	{
		// The raw cast lets the PriorityRunnable queue serve as a Runnable queue. Any task that
		// gets queued must therefore be a PriorityRunnable, or the comparator throws
		// ClassCastException.
		taskExecutor = new ThreadedBackgroundProcessManager((BlockingQueue) workQueue);
	}

	public static void addTask(final PriorityRunnable prun)
	{
		taskExecutor.execute(prun);
	}

	public ThreadedBackgroundProcessManager(BlockingQueue<Runnable> workQueue1)
	{
		// Core and maximum size are both 2 and the priority queue has no capacity bound, so extra
		// tasks wait instead of creating more threads.
		super(2, 2, 60, TimeUnit.SECONDS, workQueue1, new ThreadFactory()
		{
			@Override
			public Thread newThread(final Runnable r)
			{
				final Thread thread = new Thread(r);
				return thread;
			}
		});
	}

	public abstract static class PriorityRunnable implements Runnable
	{
		public static final int PRELOADGroup = 5;

		public static final int THUMBNAILGroup = 6;

		public static final int LOADERGroup = 9;

		public static final int UIGroup = 10;

		private static int priorityCount = 0;

		final int priorityGroup;

		final int priority;

		public PriorityRunnable(int porder)
		{
			priorityGroup = porder;
			// Taken from a class-wide counter, so a task created later gets a larger value than
			// any earlier one.
			priority = priorityCount++;
		}
	}
}
