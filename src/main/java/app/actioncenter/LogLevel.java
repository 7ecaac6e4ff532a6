/*
 * Severity a page reports; its name is part of each page's hash key.
 */
package app.actioncenter;

public enum LogLevel {
   ERROR,
   WARNING,
   NOTICE,
   INFO;

   LogLevel() {
   }
}
