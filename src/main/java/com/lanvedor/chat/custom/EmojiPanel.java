/*
 * Shows eighteen emoji keys in six columns, so three rows, and turns a tap into a listener call.
 * The last cell is the backspace key and calls onBackspace. Every other cell passes its string to
 * onEmojiSelected. setListener must run before the first tap, because the click handler calls the
 * listener without a check.
 */
package com.lanvedor.chat.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * A grid of emoji keys ending in a backspace key.
 */
public class EmojiPanel extends GridView {

    public interface EmojiPanelListener {
        void onBackspace();

        void onEmojiSelected(String emoji);
    }

    /** The last key is backspace. */
    private static final String[] KEYS = {"😀", "😂", "😍", "😉", "😎", "😢", "😡", "😴",
            "👍", "👎", "👏", "🙏", "❤", "🎉", "🔥", "🌹", "☕", "⌫"};

    private EmojiPanelListener listener;

    public EmojiPanel(Context context) {
        super(context);
        setNumColumns(6);
        setBackgroundColor(Color.WHITE);
        // Each cell is a plain text item of KEYS, so the click position is the index into KEYS,
        // and position 17 is backspace.
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, KEYS));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == KEYS.length - 1) {
                    listener.onBackspace();
                } else {
                    listener.onEmojiSelected(KEYS[position]);
                }
            }
        });
    }

    public void setListener(EmojiPanelListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        invalidateViews();
    }
}
