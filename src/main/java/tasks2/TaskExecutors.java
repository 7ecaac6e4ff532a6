/*
 * Holds executor sizing derived from the processor count, fixed once when the class loads: 4
 * processors give a core size of 5 and a maximum of 9.
 */
package tasks2;

import com.facebook.bolts.AndroidExecutors$Companion;

public final class TaskExecutors {

    public static final AndroidExecutors$Companion Companion = new AndroidExecutors$Companion(null);

    public static final TaskExecutors INSTANCE = new TaskExecutors();

    public static final int CORE_POOL_SIZE;

    public static final int MAX_POOL_SIZE;

    public final I.a_2 executor = new I.a_2(4);

    static {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        CORE_POOL_SIZE = availableProcessors + 1;
        MAX_POOL_SIZE = (availableProcessors * 2) + 1;
    }
}
