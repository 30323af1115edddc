/*
 * Simulated chat screen. Typed text becomes ChatMessage entries in an in-memory list shown by
 * ChatMessageAdapter, on either the OTHER or the SELF side, and OTHER messages switch from SENT to
 * READ three seconds later. An emoji panel runs as its own window, sized like the keyboard, and
 * inserts formatted emoji at the cursor. Each send increments the static ProfileData.messageCount;
 * reaching messageLimit shows a rewarded video ad, and a blocking dialog asks for a full ad to be
 * watched, with onRewarded resetting the count. The toolbar shows name, last-seen text and photo
 * from ProfileData, refreshed in onResume, and tapping it opens ContactProfileActivity.
 */
package com.lanvedor.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lanvedor.chat.model.ChatMessage;
import com.lanvedor.chat.model.MessageSide;
import com.lanvedor.chat.model.ReceiptStatus;
import com.lanvedor.chat.custom.ChatContainer;
import com.lanvedor.chat.custom.EmojiPanel;
import com.lanvedor.chat.custom.MessageTextFormatter;
import com.lanvedor.chat.custom.ProfileData;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import whatsapp.open.com.openwhatsapp.R;

public class WhatsAppChatActivity extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener, EventDispatcher.EventListener {


    private ListView chatList;
    private EditText messageInput;
    private ImageView sendOtherButton;
    private ImageView sendSelfButton;
    private ImageView emojiButton;
    private ArrayList<ChatMessage> messages;
    private ChatMessageAdapter chatAdapter;
    /**
     * Made while the activity is created on the main thread, so retries posted from
     * showRewardedAdWhenReady also run there.
     */
    Handler handler = new Handler();
    boolean isRewardPending = false;
    /**
     * 0 until the emoji panel first opens, then read from the "emoji" preferences and kept for
     * later openings.
     */
    private int keyboardHeight;
    private boolean isPanelFloating;
    Context context;
    ImageView backButton;
    private ChatContainer chatContainer;
    ImageView profileImage;
    TextView nameView;
    TextView lastSeenView;
    /**
     * The watch-video dialog built most recently; the ad callbacks dismiss it through this field.
     */
    android.support.v7.app.AlertDialog unlockDialog;
    /**
     * Requested panel state, toggled by the emoji button and cleared on pause or when the input
     * field is tapped.
     */
    private boolean isEmojiPanelShown;

private EmojiPanel emojiPanel;
private WindowManager.LayoutParams emojiPanelParams;

    private RewardedVideoAd rewardedAd;


    /**
     * Only an Enter key-down is consumed: it sends the input as an OTHER message and clears the
     * field. Every other key returns false and is handled normally.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean return_key = false;
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                final EditText editText = (EditText) v;
                return_key = true;

                if (v == messageInput) {
                    sendMessage(editText.getText().toString(), MessageSide.OTHER);
                }

                messageInput.setText("");
            }
            return return_key;
        }
    };
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // An empty field hides the SELF send button, and any text shows it; the OTHER button
            // always keeps the send icon.
            if (messageInput.getText().toString().equals("")) {
                sendSelfButton.setVisibility(View.GONE);
            } else {
                sendOtherButton.setImageResource(R.drawable.input_send);
                sendSelfButton.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.length() == 0) {
                sendOtherButton.setImageResource(R.drawable.input_send);
            } else {
                sendOtherButton.setImageResource(R.drawable.input_send);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_app_chat);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.toolbar_back);
        profileImage = (ImageView) findViewById(R.id.toolbar_rounded_imageview);
        nameView = (TextView) findViewById(R.id.toolbar_name);
        lastSeenView = (TextView) findViewById(R.id.toolbar_last_seen);

        // Writes the shared static height that other UI code reads.
        AndroidUtilities.statusBarHeight = getStatusBarHeight();

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background));

        setSupportActionBar(toolbar);

        messages = new ArrayList<>();
        chatList = (ListView) findViewById(R.id.chat_list_view);
        messageInput = (EditText) findViewById(R.id.chat_edit_text1);
        messageInput.setOnKeyListener(keyListener);
        chatContainer = (ChatContainer) findViewById(R.id.chat_container);

        sendOtherButton = (ImageView) findViewById(R.id.enter_me);
        sendSelfButton = (ImageView) findViewById(R.id.enter_other);
        // Tapping the input field closes the emoji panel if it is open.
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmojiPanelShown)
                    hideEmojiPanelIfShown();
            }
        });
        emojiButton = (ImageView) findViewById(R.id.emojiButton);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmojiPanelVisible(!isEmojiPanelShown);
            }
        });
        // The adapter is given the same list object, so messages.add followed by
        // notifyDataSetChanged is enough to show a new row.
        chatAdapter = new ChatMessageAdapter(messages, this);
        chatList.setAdapter(chatAdapter);

        sendOtherButton.setOnClickListener(this);
        sendSelfButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        nameView.setOnClickListener(this);
        messageInput.addTextChangedListener(textWatcher);


        // Registered for event id 999, which onEvent checks and onDestroy unregisters with the
        // same id.
        EventDispatcher.getInstance().register(this, 999);

        setTitle("");

        // The ad SDK starts and the first rewarded ad is requested at creation, so an ad may
        // already be loaded when the limit is reached.
        MobileAds.initialize(this, getResources().getString(R.string.app_ad_id));
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();

        // Opening the screen with the count already at the limit, as the dialog's Close button
        // leaves it, shows the blocking dialog at once.
        if(ProfileData.messageCount == ProfileData.messageLimit){
            showWatchVideoDialog();
        }


    }

    private void sendMessage(String body, MessageSide messageSide) {
        Log.e("count is ",  "count is " + ProfileData.messageCount);

        // The count rises before the blank check, so a blank send also counts. Example: with
        // messageLimit 5 and count 4, the next send makes it 5, starts waiting for the ad and
        // resets the count to 0 before the message is added.
        ProfileData.messageCount++;

        if(ProfileData.messageCount == ProfileData.messageLimit) {
            showRewardedAdWhenReady();
            ProfileData.messageCount = 0;
        }

        // Because of trim, text made only of whitespace adds no message.
        if (body.trim().length() == 0) {
            return;
        }

        final ChatMessage message = new ChatMessage();
        message.setStatus(ReceiptStatus.SENT);
        message.setText(body);
        message.setSide(messageSide);
        // Timestamp in milliseconds since the epoch.
        message.setTimestamp(new Date().getTime());
        messages.add(message);
        if (null != chatAdapter) {
            chatAdapter.notifyDataSetChanged();
        }

        // Only OTHER messages change to READ, 3 seconds later on a new single-thread executor, which
        // is shut down so that its thread ends after the task. The adapter is refreshed back on the
        // UI thread.
        if (messageSide == MessageSide.OTHER) {
            ScheduledExecutorService ses = Executors.newScheduledThreadPool(1);

            ses.schedule(new Runnable() {
                @Override
                public void run() {
                    message.setStatus(ReceiptStatus.READ);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }, 3, TimeUnit.SECONDS);
            ses.shutdown();
        }
    }


    @Override
    public void onEvent(int id, Object... args) {
        // Only id 999 is handled: it refreshes the emoji panel if one exists and redraws the
        // visible chat rows.
        if (id == 999) {
            if (emojiPanel != null) {
                emojiPanel.refresh();
            }
            if (chatList != null) {
                chatList.invalidateViews();
            }
        }
    }

    /**
     * Opening builds the panel once and reuses it later. Each opening detaches it if attached,
     * then adds it to the window manager at keyboardHeight tall and full display width. Closing
     * removes the window and clears the chat container's bottom padding.
     */
    private void setEmojiPanelVisible(boolean visible) {
        // Set first, so the flag already holds the requested state even when a later step returns
        // early.
        isEmojiPanelShown = visible;
        if (visible) {
            if (emojiPanel == null) {
                Activity activity = getHostActivity();
                // getHostActivity returns this, so this check never ends the call.
                if (activity == null) {
                    return;
                }
                emojiPanel = new EmojiPanel(getHostActivity());
                emojiPanel.setListener(new EmojiPanel.EmojiPanelListener() {
                    @Override
                    public void onBackspace() {
                        // Backspace is a synthetic DEL key-down sent to the input field.
                        messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }

                    @Override
                    public void onEmojiSelected(String emoji) {
                        // getSelectionEnd is -1 when there is no selection, so it is clamped to 0
                        // and the emoji goes at the start.
                        int cursor = messageInput.getSelectionEnd();
                        if (cursor < 0) {
                            cursor = 0;
                        }
                        try {
                            // The emoji is formatted at 20 dp with the input's font metrics. The
                            // cursor then moves past the inserted text: cursor 3 plus an inserted
                            // length of 2 gives 5.
                            CharSequence emojiText = MessageTextFormatter.format(emoji, messageInput.getPaint().getFontMetricsInt(), AndroidUtilities.dpToPixels(20.0f));
                            messageInput.setText(messageInput.getText().insert(cursor, emojiText));
                            int newCursor = cursor + emojiText.length();
                            messageInput.setSelection(newCursor, newCursor);
                        } catch (Exception e) {
                            Log.e("chatbubbles", "Error showing emoji");
                        }
                    }
                });
                emojiPanelParams = new WindowManager.LayoutParams();

                emojiPanelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // A panel window attached to the activity's window token, on every version: a
                // system window type needs an overlay permission that the app does not hold.
                emojiPanelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                emojiPanelParams.token = getHostActivity().getWindow().getDecorView().getWindowToken();
                // Not focusable, so input focus and the keyboard stay with the activity's own
                // window.
                emojiPanelParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            // Read only while the height is still unknown; the default 200 dp is 300 px at density
            // 1.5.
            if (keyboardHeight <= 0) {
                keyboardHeight = App.getInstance().getSharedPreferences("emoji", 0).getInt("kbd_height", AndroidUtilities.dpToPixels(200));
            }
            WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);

            emojiPanelParams.height = keyboardHeight;
            // Uses displaySize as read when AndroidUtilities loaded, or as last updated by
            // updateDisplaySize.
            emojiPanelParams.width = AndroidUtilities.displaySize.x;

            try {
                if (emojiPanel.getParent() != null) {
                    // The panel is detached first, because one view cannot be added to the window
                    // manager twice.
                    wm.removeViewImmediate(emojiPanel);
                }
            } catch (Exception e) {
                Log.e("chatbubbles", e.getMessage());
            }
            try {
                wm.addView(emojiPanel, emojiPanelParams);
            } catch (Exception e) {
                Log.e("chatbubbles", e.getMessage());
                // If adding the window fails, the method returns before changing the chat padding.
                return;
            }


            if (!isPanelFloating && chatContainer != null) {
                // Bottom padding equal to the panel height keeps the chat content above the panel.
                chatContainer.setPadding(0, 0, 0, keyboardHeight);
            }


        } else {
            removeEmojiPanel();

            if (chatContainer != null) {
                // The padding reset is posted to the container, so it runs on a later pass of the
                // main loop rather than inside this call.
                chatContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatContainer != null)
                            chatContainer.setPadding(0, 0, 0, 0);
                    }
                });
            }
        }
    }

    private Activity getHostActivity() {
        return this;
    }

    private void removeEmojiPanel() {
        // Nothing happens if the panel was never built or is already detached; removal errors are
        // only logged.
        if (emojiPanel != null) {
            try {
                WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
                if (emojiPanel.getParent() != null) {
                    wm.removeViewImmediate(emojiPanel);
                }
            } catch (Exception e) {
                Log.e("chatbubbles", e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The panel is a separate window, so it is closed whenever the activity pauses.
        hideEmojiPanelIfShown();
    }


    @Override
    public void onRewardedVideoAdLoaded() {

        Log.e("onRewardedVideoAdLoaded", "onRewardedVideoAdLoaded");

    }

    @Override
    public void onRewardedVideoAdOpened() {

        Log.e("onRewardedVideoAdOpened", "onRewardedVideoAdOpened");
        // Any open unlock dialog is replaced by a fresh one when the ad opens, so the block stays
        // until onRewarded dismisses it.
        if(unlockDialog != null && unlockDialog.isShowing())
            unlockDialog.dismiss();
        showWatchVideoDialog();
    }

    @Override
    public void onRewardedVideoStarted() {

        Log.e("onRewardedVideoStarted", "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {

        Log.e("onRewardedVideoAdClosed", "onRewardedVideoAdClosed");
        // The next ad is requested after every close, with or without a reward.
        loadRewardedAd();
        isRewardPending = false;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.e("onRewarded", "onRewarded");
        // A completed reward dismisses the dialog and resets the count, allowing messageLimit more
        // sends.
        if(unlockDialog.isShowing())
            unlockDialog.dismiss();
        ProfileData.messageCount = 0;

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

        Log.e("VideoAdLeftApplication", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.e("onRewardedVideoAdFailedToLoad", "onRewardedVideoAdFailedToLoad");

        // A failed load is requested again straight away.
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        // No request is made while an ad is already loaded.
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(context.getResources().getString(R.string.rewarded_ad_whatsapp),
                    new AdRequest.Builder().build());
        }
    }

    // Polls every 100 ms until the rewarded ad is ready, then shows it
    private void showRewardedAdWhenReady() {

        // Each retry is posted on handler, so the check runs again on the main thread 100 ms
        // later.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRewardedAdWhenReady();
                }
            }, 100);
        }
    }


    private void showWatchVideoDialog() {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
// set title
        alertDialogBuilder.setTitle("WhatsApp");
// set dialog message
        alertDialogBuilder
                .setMessage("You Have To Watch Full Rewarded Video To Continue Use WhatsApp Fake.").setCancelable(false)
                .setPositiveButton("WatchVideo", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showRewardedAdWhenReady();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Close WhatsApp", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        WhatsAppChatActivity.this.finish();
                        // Leaving the count at the limit makes the next onCreate of this screen
                        // show the dialog again.
                        ProfileData.messageCount = ProfileData.messageLimit;

                    }
                });

// create alert dialog
        unlockDialog = alertDialogBuilder.create();

// show it
        unlockDialog.show();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found, the
        // result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

public void hideEmojiPanelIfShown() {
    if (isEmojiPanelShown) {
        setEmojiPanelVisible(false);
    }
}

    @Override
    public void onClick(View v) {

        if (v == sendOtherButton) {
            sendMessage(messageInput.getText().toString(), MessageSide.OTHER);
            messageInput.setText("");
        } else if (v == sendSelfButton) {
            sendMessage(messageInput.getText().toString(), MessageSide.SELF);
            messageInput.setText("");
        } else if (v == backButton) {
            finish();
        } else if (v == profileImage) {
            // The profile image and the name both open the profile screen, and edits made there
            // show up here through onResume.
            startActivity(new Intent(getApplicationContext(), ContactProfileActivity.class));
        } else if (v == nameView) {
            startActivity(new Intent(getApplicationContext(), ContactProfileActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same id 999 used in onCreate.
        EventDispatcher.getInstance().unregister(this, 999);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nameView.setText(ProfileData.name);
        lastSeenView.setText(ProfileData.lastSeen);
        // A null photo leaves the toolbar image as it is, unlike the profile screen, which clears
        // its image view.
        if(ProfileData.photo != null)
        profileImage.setImageBitmap(ProfileData.photo);
    }
}
