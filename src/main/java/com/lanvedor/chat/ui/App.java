/*
 * Application subclass that stores itself and a Handler on the main looper as statics in onCreate,
 * for code such as AndroidUtilities that has no Context of its own.
 */
package com.lanvedor.chat.ui;

import android.app.Application;
import android.os.Handler;

public class App extends Application {

    private static App instance;

    public static volatile Handler mainHandler = null;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        mainHandler = new Handler(getMainLooper());
    }
}
