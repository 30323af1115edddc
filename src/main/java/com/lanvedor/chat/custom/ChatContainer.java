package com.lanvedor.chat.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the chat screen. It is padded at the bottom by the emoji panel's height while the panel
 * is shown.
 */
public class ChatContainer extends LinearLayout {

    /**
     * The layout inflater calls this constructor; there is no constructor for building the view in
     * code.
     */
    public ChatContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
