/*
 * Static helpers shared by the UI. When the class first loads, it reads the screen density and the
 * display size from the App instance, and dpToPixels scales by that density. Other members post
 * work to App.mainHandler, read a view's bottom stable inset and copy a stream into a file.
 * Loading the class calls App.getInstance(), and posting uses App.mainHandler, so both need
 * App.onCreate to have run first.
 */
package com.lanvedor.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class AndroidUtilities {

    /**
     * Holds 1 only until the static block below replaces it with the display metrics density.
     */
    public static float density = 1;
    /**
     * Stays 0 here; WhatsAppChatActivity.onCreate writes the real value into it.
     */
    public static int statusBarHeight = 0;
    public static Point displaySize = new Point();

    static {
        density = App.getInstance().getResources().getDisplayMetrics().density;
        updateDisplaySize();
    }

    /**
     * Declared native, so calling it needs a native library that provides it to be loaded already,
     * or the call throws UnsatisfiedLinkError.
     */
    public static native void loadBitmap(String path, Bitmap bitmap, int scaleWidth, int scaleHeight, int width, int height);

    public static int dpToPixels(float dp) {
        // Rounds up, so any positive dp gives at least one pixel: at density 1.5, 20 dp gives
        // exactly 30, and 7 dp gives 10.5, which becomes 11.
        return (int) Math.ceil(density * dp);
    }

    public static int getStableInsetBottom(View view) {
        int inset = 0;
        if (view == null) {
            return inset;
        }
        // Below API 21 the method returns 0 without trying reflection.
        if (Build.VERSION.SDK_INT >= 21) {
            // Reads the hidden View.mAttachInfo.mStableInsets through reflection
            try {
                Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
                attachInfoField.setAccessible(true);
                Object attachInfo = attachInfoField.get(view);
                if (attachInfo != null) {
                    Field stableInsetsField = attachInfo.getClass().getDeclaredField("mStableInsets");
                    stableInsetsField.setAccessible(true);
                    inset = ((Rect) stableInsetsField.get(attachInfo)).bottom;
                }
            } catch (Exception e) {
                // Any reflection failure, such as a missing field, access being refused or a null
                // Rect, ends in 0 instead of an exception.
                inset = 0;
            }
        }
        return inset;
    }

    public static void updateDisplaySize() {
        // Every failure is swallowed, so displaySize keeps whatever it held before, which is (0,0)
        // if it was never filled.
        try {
            WindowManager windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    // Below API 13 the size comes from getWidth/getHeight; otherwise getSize fills
                    // the shared displaySize Point in place.
                    if (Build.VERSION.SDK_INT < 13) {
                        displaySize.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(displaySize);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void postToUiThread(Runnable runnable) {
        postToUiThreadDelayed(runnable, 0L);
    }

    public static void postToUiThreadDelayed(Runnable runnable, long delayMillis) {
        // A zero delay uses post and any other delay uses postDelayed, both on App.mainHandler,
        // which is null until App.onCreate runs.
        if (delayMillis == 0) {
            App.mainHandler.post(runnable);
            return;
        }
        App.mainHandler.postDelayed(runnable, delayMillis);
    }


    public static boolean copyStreamToFile(InputStream io, File f) throws IOException {
        FileOutputStream output = new FileOutputStream(f);

        int readBytes = 0;
        byte[] buffer = new byte[4096];
        try {
            // The loop stops when read returns 0 or -1, and the method then returns true; an
            // IOException from either stream propagates instead. Only the output file is closed
            // here, and the input stream is left to the caller.
            while ((readBytes = io.read(buffer)) > 0) {
                // Hints to the scheduler that other threads may run between 4096-byte chunks.
                Thread.yield();
                output.write(buffer, 0, readBytes);
            }
        } finally {
            output.close();
        }

        return true;
    }
}
