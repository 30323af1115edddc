package com.lanvedor.chat.custom;

import android.graphics.Bitmap;

/**
 * The contact shown on the chat and profile screens, shared by both, and the send counter behind
 * the rewarded video.
 */
public class ProfileData {

    /**
     * These fields are static, so an edit on the profile screen reaches the chat screen when it
     * resumes.
     */
    public static String name = "Contact";
    public static String lastSeen = "online";
    /** Null until a photo is chosen. */
    public static Bitmap photo = null;
    /**
     * Counts sends since the video last played, and is reset to 0 when it plays.
     */
    public static int messageCount = 0;
    /** Every messageLimit sends, the rewarded video is shown. */
    public static int messageLimit = 5;
}
