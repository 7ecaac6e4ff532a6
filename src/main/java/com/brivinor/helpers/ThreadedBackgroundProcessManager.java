/*
 * Runs PriorityRunnable tasks on two static fixed-size pools: group 10 uses a first-in-first-out
 * queue and maximum-priority threads, and all other groups use a queue sorted by group and then by
 * creation order. A keyed task that finds a still-queued task with the same key does one of two
 * things. It either takes that task's queue slot and runs it afterwards, or joins the end of its
 * follow-up chain.
 */
package com.brivinor.helpers;

import com.github.droidfu.App;
import com.brivinor.lightspeed.Exceptions;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ThreadedBackgroundProcessManager extends ThreadPoolExecutor {

    /**
     * Holds the latest submitted task per key, used to find a still-queued duplicate when a keyed
     * task is added.
     */
    private static final ConcurrentHashMap<String, PriorityRunnable> keyedTasks = new ConcurrentHashMap<>();

    private static final ThreadedBackgroundProcessManager taskExecutorBackground;
    private static final ThreadedBackgroundProcessManager taskExecutorUI;
    private static BlockingQueue<PriorityRunnable> workQueueUI = new LinkedBlockingQueue<>();
    /**
     * Higher group comes first; within a group the larger sequence number, so the newer task,
     * wins. Example: groups 7 and 3 give 3 - 7 = -4, so the group 7 task is taken first.
     */
    private static PriorityBlockingQueue<PriorityRunnable> workQueueBackground = new PriorityBlockingQueue<>(10, new Comparator<PriorityRunnable>() {
        @Override
        public int compare(PriorityRunnable a, PriorityRunnable b) {
            if (a.priorityGroup == b.priorityGroup)
                return b.priority - a.priority;

            return b.priorityGroup - a.priorityGroup;
        }
    });

    static {
        int cpuCountForThread = App.getNumCores();
        taskExecutorBackground = new ThreadedBackgroundProcessManager((BlockingQueue) workQueueBackground, cpuCountForThread, 4);
        taskExecutorUI = new ThreadedBackgroundProcessManager((BlockingQueue) workQueueUI, cpuCountForThread, Thread.MAX_PRIORITY);
    }

    public ThreadedBackgroundProcessManager(BlockingQueue<Runnable> queue, int cpuCountForThread, final int priority) {
        // Core and maximum sizes are equal, so each pool keeps a fixed thread count, and every
        // thread is named backgroundProcess.
        super(cpuCountForThread, cpuCountForThread, 5, TimeUnit.SECONDS, queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backgroundProcess");
                t.setPriority(priority);
                return t;
            }
        });
    }

    public static void addTask(PriorityRunnable task) {
        String key = task.key;
        if (key != null) {
            synchronized (ThreadedBackgroundProcessManager.class) {
                PriorityRunnable previousTask = keyedTasks.get(key);

                // contains tells whether the previous task is still waiting; if a worker already
                // took it, the new task is queued on its own.
                if (previousTask != null && (workQueueBackground.contains(previousTask) || workQueueUI.contains(previousTask))) {
                    chainTasks(task, previousTask);
                    return;
                }
            }
        }

        try {
            enqueueTask(task);
        } catch (java.lang.OutOfMemoryError oom) {
            Exceptions.clearThumbnails();
            enqueueTask(task);
        }

        if (key != null) {
            keyedTasks.put(key, task);
        }
    }

    private static void enqueueTask(PriorityRunnable task) {
        if (task.priorityGroup == 10) {
            taskExecutorUI.execute(task);
        } else {
            taskExecutorBackground.execute(task);
        }
    }

    /**
     * Runs with the class lock held by addTask. A new task with a higher group, or the same group
     * and a larger sequence, takes the queued task's place and runs it afterwards. Otherwise it
     * joins the end of the queued task's chain, and keyedTasks keeps pointing at the queued one.
     */
    private static void chainTasks(PriorityRunnable task, PriorityRunnable previousTask) {
        if (previousTask.priorityGroup < task.priorityGroup) {
            // Linking only after a successful removal keeps a task that a worker already took from
            // running twice.
            if (workQueueUI.remove(previousTask) || workQueueBackground.remove(previousTask)) {
                task.runAfter.set(previousTask);
            }
            enqueueTask(task);
            keyedTasks.put(task.key, task);
        } else if (previousTask.priorityGroup == task.priorityGroup && previousTask.priority < task.priority) {
            if (workQueueUI.remove(previousTask) || workQueueBackground.remove(previousTask)) {
                task.runAfter.set(previousTask);
            }
            enqueueTask(task);
            keyedTasks.put(task.key, task);
        } else {
            AtomicReference<PriorityRunnable> runAfterTask = previousTask.runAfter;
            // Walks to the last link so the new task runs after everything already chained.
            while (runAfterTask.get() != null) {
                runAfterTask = runAfterTask.get().runAfter;
            }
            runAfterTask.set(task);
        }
    }

    private static int priorityCountBackground = 0;

    private static synchronized int nextPriority() {
        return priorityCountBackground++;
    }

    /**
     * Reading under the class lock keeps a worker from following a link while chainTasks is
     * extending the chain.
     */
    private static synchronized PriorityRunnable nextInChain(AtomicReference<PriorityRunnable> ref) {
        return ref.get();
    }

    public abstract static class PriorityRunnable implements Runnable {
        public static final int IDLEGroup = 0;
        public static final int MAKELOWERCACHEGroup = 1;
        public static final int MAKECACHEGroup = 2;
        public static final int UPDATETHUMBNAILGroup = 3;
        /**
         * PRELOADTHUMBNAILGroup and ANALYTICSGroup share 5, as ZOOMGROUP and ITEMGroup share 8;
         * tasks in such a pair are ordered only by sequence.
         */
        public static final int PRELOADTHUMBNAILGroup = 5;
        public static final int ANALYTICSGroup = 5;
        public static final int GIFTHUMBNAILGroup = 6;

        public static final int VISIBLETHUMBNAILGroup = 7;
        public static final int ZOOMGROUP = 8;
        public static final int ITEMGroup = 8;
        public static final int LOADERGroup = 9;
        public static final int UIGroup = 10;

        final int priority;
        final int priorityGroup;
        final AtomicReference<PriorityRunnable> runAfter = new AtomicReference<>(null);
        final String key;

        public PriorityRunnable(int priorityGroup, String key) {
            this.priorityGroup = priorityGroup;
            this.key = key;
            priority = nextPriority();
        }

        public abstract void execute();

        @Override
        public void run() {
            execute();

            PriorityRunnable runAfterTask = nextInChain(runAfter);
            while (runAfterTask != null) {
                runAfterTask.execute();
                runAfterTask = nextInChain(runAfterTask.runAfter);
            }

            if (key != null) {
                // Removes the entry only if it still maps to this task, so a newer task under the
                // same key stays registered.
                keyedTasks.remove(key, this);
            }
        }
    }
}
