/*
 * Keeps a deferred provider and, given user metadata, wraps the metadata in a UserMetadataHolder
 * and registers a callback that runs once the provider is available. A null metadata only logs a
 * warning and registers nothing.
 */
package nativesession;

import androidx.appcompat.app.z_2;

import metadata.UserMetadata;

public class RolloutsListenerRegistrar {

  private final inject.DeferredValue deferredProvider;

  public RolloutsListenerRegistrar(inject.DeferredValue rolloutsServiceProvider) {
    this.deferredProvider = rolloutsServiceProvider;
  }

  public void registerRolloutListener(UserMetadata userMetadata) {
    if (userMetadata == null) {
      Logger.getLogger().warning("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }
    UserMetadataHolder userMetadataHolder = new UserMetadataHolder(userMetadata);
    // Ends in a NullPointerException once the provider is available.
    deferredProvider.whenAvailable(provider -> {
      z_2.a(provider.get());
      throw null;
    });
  }
}
