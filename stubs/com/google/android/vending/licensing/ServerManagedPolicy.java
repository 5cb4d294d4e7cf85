// Stand-in for Google Play Licensing's ServerManagedPolicy: no licence answer ever arrives from the server, so access is never allowed.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    private final Obfuscator obfuscator;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        this.obfuscator = obfuscator;
    }

    @Override
    public boolean allowAccess() {
        return false;
    }
}
