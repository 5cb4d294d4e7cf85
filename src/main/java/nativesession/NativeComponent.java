package nativesession;

import model.SessionData;

/**
 * Contract for a native crash component. Callers should check isAvailable before relying on its
 * results.
 */
public interface NativeComponent {

  boolean hasCrashData(String sessionId);

  void beginSession(String sessionId, String generator, long startedAtSeconds, SessionData sessionData);

  /** Gets the files of the given session. */
  SessionFiles getSessionFiles(String sessionId);

  /**
   * Checks whether a native component is registered and ready to be used.
   *
   * @return true if we can safely use this component, else false.
   */
  boolean isAvailable();
}
