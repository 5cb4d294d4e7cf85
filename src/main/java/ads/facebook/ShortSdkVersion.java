/*
 * Mirrors SdkVersion, but getVersion returns the fixed three-part form of that version string.
 */
package ads.facebook;

public final class ShortSdkVersion {
    public static final ShortSdkVersion INSTANCE = new ShortSdkVersion();

    private ShortSdkVersion() {}

    public static final String getVersion() {
        return "6.20.0";
    }
}
