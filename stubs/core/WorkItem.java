// Stand-in: the work-item type of the WorkManager library (renamed), as TaskController names it.
package core;

public interface WorkItem {
}
