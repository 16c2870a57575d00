// Stand-in: the work id of the WorkManager library (renamed), as WorkIdHolder holds it.
package model;

public final class WorkId {
}
