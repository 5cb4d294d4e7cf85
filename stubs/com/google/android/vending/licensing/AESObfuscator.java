// Stand-in for Google Play Licensing's AESObfuscator: keeps its salt, package and device id; it derives no key and decodes nothing.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
