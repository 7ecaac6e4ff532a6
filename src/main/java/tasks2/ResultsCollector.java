/*
 * Continuation that collects the results of a fixed collection of tasks and ignores the task it is
 * given.
 */
package tasks2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import collections.view.v_2;

public final class ResultsCollector implements Continuation {

    public final Collection tasks;

    public ResultsCollector(Collection tasks) {
        this.tasks = tasks;
    }

    @Override
    public final Object then(Task it) {
        Collection collection = this.tasks;
        if (collection.isEmpty()) {
            // An empty collection returns v_2.b without building a list.
            return v_2.b;
        }
        ArrayList arrayList = new ArrayList();
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            Task task = (Task) iterator.next();
            // Each result is read under that task's own lock. Order follows the collection's
            // iterator and null results are kept, so results 1, null, 3 give [1, null, 3].
            ReentrantLock reentrantLock = task.lock;
            reentrantLock.lock();
            Object result;
            try {
                result = task.result;
            } finally {
                reentrantLock.unlock();
            }
            arrayList.add(result);
        }
        return arrayList;
    }
}
