/*
 * Builds ProcessDetails records for crash reports from the app's running processes.
 * getRunningProcesses asks ActivityManager for the running app processes, keeps those with the
 * app's uid, and marks a process as default when its name equals the application's process name.
 * getCurrentProcessInfo searches that list for the calling pid. When nothing matches, it builds a
 * fallback record from the platform's process name, with importance 0 and not default. The class
 * holds no state, and INSTANCE is its only object.
 */
package nativesession;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import model.CrashReport;

public final class ProcessInfoUtils {
  public static final ProcessInfoUtils INSTANCE = new ProcessInfoUtils();

  private ProcessInfoUtils() {}

  /**
   * Always sets the default flag to false; buildProcessInfo takes the flag explicitly.
   */
  public CrashReport.Session.Event.Application.ProcessDetails createProcessInfo(
      String processName, int pid, int importance) {
    return INSTANCE.buildProcessInfo(processName, pid, importance, false);
  }

  public CrashReport.Session.Event.Application.ProcessDetails buildProcessInfo(
      String processName, int pid, int importance, boolean isDefaultProcess) {
    CrashReport.Session.Event.Application.ProcessDetails process =
        CrashReport.Session.Event.Application.ProcessDetails.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build();
    return process;
  }

  public List getRunningProcesses(Context context) {
    int uid = context.getApplicationInfo().uid;
    // This holds the application's declared process name, not a package name, and the loop below
    // compares each running process name against it.
    String packageName = context.getApplicationInfo().processName;
    Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
    // A missing service, or one of another type, gives null here and then an empty list rather
    // than an exception.
    ActivityManager activityManager =
        (systemService instanceof ActivityManager) ? (ActivityManager) systemService : null;
    List runningApps =
        activityManager == null
            ? null
            : activityManager.getRunningAppProcesses();
    if (runningApps == null) {
      runningApps = CollectionsKt.emptyList();
    }
    // filterNotNull drops any null entries the platform list may contain before the casts below.
    Iterable processes = CollectionsKt.filterNotNull(runningApps);
    ArrayList ownProcesses = new ArrayList<>();
    for (Object process : processes) {
      if (((ActivityManager.RunningAppProcessInfo) process).uid == uid) {
        ownProcesses.add(process);
      }
    }
    // Because ownProcesses is a collection, collectionSizeOrDefault returns its size, so the
    // result is presized exactly and the 10 is never used.
    ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ownProcesses, 10));
    int size = ownProcesses.size();
    int index = 0;
    while (index < size) {
      ActivityManager.RunningAppProcessInfo info =
          (ActivityManager.RunningAppProcessInfo) ownProcesses.get(index);
      index++;
      result.add(
          CrashReport.Session.Event.Application.ProcessDetails.builder()
              .setProcessName(info.processName)
              .setPid(info.pid)
              .setImportance(info.importance)
              .setDefaultProcess(Intrinsics.areEqual(info.processName, packageName))
              .build());
    }
    return result;
  }

  public CrashReport.Session.Event.Application.ProcessDetails getCurrentProcessInfo(Context context) {
    int pid = android.os.Process.myPid();
    Iterable processes = getRunningProcesses(context);
    Object found = null;
    // Takes the first record whose pid equals this process's pid.
    for (Object process : processes) {
      if (((CrashReport.Session.Event.Application.ProcessDetails) process).getPid() == pid) {
        found = process;
        break;
      }
    }
    CrashReport.Session.Event.Application.ProcessDetails current =
        (CrashReport.Session.Event.Application.ProcessDetails) found;
    // Example: if the list has no entry with pid 4321, the result is a record with the platform's
    // process name, pid 4321, importance 0 and default false.
    return current == null ? INSTANCE.buildProcessInfo(INSTANCE.getProcessName(), pid, 0, false) : current;
  }

  private String getProcessName() {
    // API 34 and above use Process.myProcessName. API 28 to 33 use Application.getProcessName,
    // with null mapped to an empty string. Older levels always give an empty string.
    if (Build.VERSION.SDK_INT > 33) {
      String processName = android.os.Process.myProcessName();
      return processName;
    }
    if (Build.VERSION.SDK_INT >= 28) {
      String processName2 = Application.getProcessName();
      return processName2 == null ? "" : processName2;
    }
    return "";
  }
}
