/*
 * Four message levels, declared in ordinal order: Error, Warning, Notice, Pro.
 */
package app.dialog;

public enum MessageLevel {
  Error,
  Warning,
  Notice,
  Pro,
  ;
  MessageLevel() {
  }
}
