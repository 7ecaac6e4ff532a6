/*
 * Casts target to AnalyticsEvents and records the event with 0 as first argument; other
 * dispatchers throw ClassCastException.
 */
package app.events;

public interface EventDispatcher {

  public static void dispatchEvent (EventDispatcher target, String key, String name, String value) {
    ((AnalyticsEvents) target).recordEvent(0l, key, name, value);
  }
}
