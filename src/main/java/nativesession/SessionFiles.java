/*
 * Gives access to one session's stored files and session info; any getter may return null.
 */
package nativesession;

import java.io.File;

import model.CrashReport;

public interface SessionFiles {

  File getSessionFile();

  File getAppFile();

  File getDeviceFile();

  File getOsFile();

  File getMinidumpFile();

  File getMetadataFile();

  CrashReport.SessionInfo getSessionInfo();
}
