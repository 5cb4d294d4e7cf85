/*
 * Wraps a single UserMetadata reference, fixed at construction, with no accessors.
 */
package nativesession;

import metadata.UserMetadata;

public final class UserMetadataHolder {
  private final UserMetadata userMetadata;

  public UserMetadataHolder(UserMetadata userMetadata) {
    this.userMetadata = userMetadata;
  }

}
