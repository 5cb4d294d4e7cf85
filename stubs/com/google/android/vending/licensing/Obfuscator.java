// Stand-in for Google Play Licensing's Obfuscator: what a policy stores its cached answers through.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
