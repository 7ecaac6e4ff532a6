/*
 * Single-method contract: then receives a Task and returns any object.
 */
package tasks2;

public interface Continuation {
    Object then(Task task);
}
