/*
 * Singleton whose static getVersion returns a fixed four-part version string.
 */
package ads.facebook;

public final class SdkVersion {
    public static final SdkVersion INSTANCE = new SdkVersion();

    private SdkVersion() {}

    public static final String getVersion() {
        return "6.20.0.0";
    }
}
