/*
 * Hands the app's startup and shutdown work to an UpnpApplication delegate.
 */
package com.xiaomi.miplay;

import miui.external.ApplicationDelegate;

public class Application extends miui.external.Application {

    @Override
    public ApplicationDelegate onCreateApplicationDelegate() {
        return new UpnpApplication();
    }
}
