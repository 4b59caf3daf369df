/*
 * Application subclass that, after the JqApplication setup, hands this context to Utils.
 */
package com.kc;

import com.belvenor.jqgamesdk.app.JqApplication;

public class App extends JqApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);

    }
}
