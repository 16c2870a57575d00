/*
 * Reads due work entries from the database and hands them to a list of TaskControllers.
 * scheduleWorkers does its reads and schedule-time stamps between workDatabase.c() and a k() call
 * in finally. After that block, active controllers receive the due entries and inactive
 * controllers receive every entry to schedule. markScheduled stamps each entry in a list with one
 * current time.
 */
package app.dispatch;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.WorkEntry;
import model.WorkEntryDao;
import work.TimeSource;
import work.WorkConfig;
import work.WorkLogger;

public abstract class WorkSchedulers {
    public static final int FLAGS = 0;

    static {
        WorkLogger.tag("Schedulers");
    }

    public static void markScheduled(WorkEntryDao entryDao, TimeSource timeSource, ArrayList arrayList) {
        // An empty list skips the clock read. Otherwise the time is taken once from
        // System.currentTimeMillis, not from the TimeSource, so for example three entries all get
        // the same millis.
        if (arrayList.size() > 0) {
            timeSource.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                entryDao.setScheduleTime(currentTimeMillis, ((WorkEntry) it.next()).id);
            }

        }
    }

    public static void scheduleWorkers(WorkConfig config, WorkDatabase workDatabase, List list) {
        // A null or empty controller list returns before the database is touched.
        if (list == null || list.size() == 0) {
            return;
        }
        WorkEntryDao entryDao = workDatabase.u();
        workDatabase.c();
        ArrayList<WorkEntry> dueEntries;
        ArrayList<WorkEntry> allEntries;
        try {
            ArrayList<WorkEntry> eligibleEntries = entryDao.getRunnableEntries();
            markScheduled(entryDao, config.timeSource, eligibleEntries);
            dueEntries = entryDao.getEntriesToSchedule(config.scheduleLimit);
            markScheduled(entryDao, config.timeSource, dueEntries);
            // Runnable entries are appended after the newly due ones, so active controllers get
            // both in one array.
            dueEntries.addAll(eligibleEntries);
            allEntries = entryDao.getAllEntriesToSchedule();
            workDatabase.p();
        } finally {
            // k() sits in finally, so it runs even when a query or stamp throws.
            workDatabase.k();
        }
        if (dueEntries.size() > 0) {
            WorkEntry[] dueArray = (WorkEntry[]) dueEntries.toArray(new WorkEntry[dueEntries.size()]);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                TaskController executors = (TaskController) it.next();
                if (executors.isActive()) {
                    executors.addEffects(dueArray);
                }
            }
        }
        // Inactive controllers get the full getAllEntriesToSchedule result instead of the due
        // list; each controller receives at most one of the two arrays.
        if (allEntries.size() > 0) {
            WorkEntry[] allArray = (WorkEntry[]) allEntries.toArray(new WorkEntry[allEntries.size()]);
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                TaskController executors2 = (TaskController) it2.next();
                if (!executors2.isActive()) {
                    executors2.addEffects(allArray);
                }
            }
        }
    }

}
