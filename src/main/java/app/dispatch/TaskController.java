/*
 * Declares an activity check, a name setter and a varargs method that adds work items.
 */
package app.dispatch;

public interface TaskController {
  boolean isActive();

  void setName(String value);

  void addEffects(core.WorkItem... value);
}
