/*
 * Stands in for a native crash component that may register later: the constructor's whenAvailable
 * callback stores the provided component in nativeComponentRef once it exists. Until then the
 * query methods answer as if no component were there: isAvailable and hasCrashData return false,
 * and getSessionFiles returns an empty set whose getters all return null. beginSession is not
 * dropped before registration but queued on the deferred provider, so the session opens on the
 * component once it arrives.
 */
package nativesession;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import model.CrashReport;
import model.SessionData;

public final class DeferredNativeComponent implements NativeComponent {
  /**
   * Has no state, so this one instance serves every session queried before registration.
   */
  private static final SessionFiles EMPTY_FILES = new EmptySessionFiles();

  private final inject.DeferredValue deferredProvider;

  /** non-null when the native component is registered. */
  private final AtomicReference<NativeComponent> nativeComponentRef = new AtomicReference<>(null);

  public DeferredNativeComponent(inject.DeferredValue deferredProvider) {
    this.deferredProvider = deferredProvider;
    deferredProvider.whenAvailable(
        (inject.ValueProvider provider) -> {
          Logger.getLogger().debug("Crashlytics native component now available.");
          nativeComponentRef.set((NativeComponent) provider.get());
        });
  }

  @Override
  public SessionFiles getSessionFiles(String sessionId) {
    // Reads the reference once so that the null check and the call use the same value.
    NativeComponent nativeComponent = nativeComponentRef.get();
    return nativeComponent == null ? EMPTY_FILES : nativeComponent.getSessionFiles(sessionId);
  }

  @Override
  public boolean isAvailable() {
    NativeComponent nativeComponent = nativeComponentRef.get();
    return nativeComponent != null && nativeComponent.isAvailable();
  }

  @Override
  public boolean hasCrashData(String sessionId) {
    NativeComponent nativeComponent = nativeComponentRef.get();
    return nativeComponent != null && nativeComponent.hasCrashData(sessionId);
  }

  @Override
  public void beginSession(
      String sessionId, String generator, long startedAtSeconds, SessionData sessionData) {
    Logger.getLogger().verbose("Deferring native open session: " + sessionId);
    // Does not read nativeComponentRef: the call goes straight to the provider's value, so it runs
    // now if the provider is ready and otherwise when it becomes available.
    deferredProvider.whenAvailable(
        (inject.ValueProvider provider) ->
            ((NativeComponent) provider.get())
                .beginSession(sessionId, generator, startedAtSeconds, sessionData));
  }

  private static final class EmptySessionFiles implements SessionFiles {
    @Override
    public CrashReport.SessionInfo getSessionInfo() {
      return null;
    }

    @Override
    public File getMinidumpFile() {
      return null;
    }

    @Override
    public File getMetadataFile() {
      return null;
    }

    @Override
    public File getSessionFile() {
      return null;
    }

    @Override
    public File getAppFile() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }

    @Override
    public File getOsFile() {
      return null;
    }
  }
}
