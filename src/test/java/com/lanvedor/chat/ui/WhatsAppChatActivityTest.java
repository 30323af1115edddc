/*
 * Robolectric tests for the chat screen, opened through the main screen's menu. They cover sending
 * with the two buttons and with Enter, HTML-escaped text and the time label. They cover receipts
 * turning read on real timer threads, and the toolbar's profile data and links. They also cover
 * the emoji panel with the container padding it sets, the unlock dialog every messageLimit sends,
 * and refreshing through event 999. ProfileData is static and shared by the screens, so each test
 * starts from its defaults.
 */
package com.lanvedor.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvedor.chat.custom.EmojiPanel;
import com.lanvedor.chat.custom.ProfileData;
import com.lanvedor.chat.model.ChatMessage;
import com.lanvedor.chat.model.ReceiptStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import whatsapp.open.com.openwhatsapp.MainActivity;
import whatsapp.open.com.openwhatsapp.R;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppChatActivityTest {

    /**
     * Kept so a test can drive the activity through pause and resume after setup.
     */
    private ActivityController<WhatsAppChatActivity> controller;
    private WhatsAppChatActivity chat;
    private EditText input;
    private ListView list;

    @Before
    public void resetProfile() {
        ProfileData.name = "Contact";
        ProfileData.lastSeen = "online";
        ProfileData.photo = null;
        ProfileData.messageCount = 0;
        ProfileData.messageLimit = 5;
    }

    /** Opens the chat screen as the main screen's menu does. */
    private void openChat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_whatsapp_fake);
        controller = Robolectric.buildActivity(WhatsAppChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        chat = controller.get();
        input = (EditText) chat.findViewById(R.id.chat_edit_text1);
        list = (ListView) chat.findViewById(R.id.chat_list_view);
    }

    /**
     * Types the text and clicks the given send button. Rows sent with enter_me carry a receipt
     * icon; the row sent with enter_other does not.
     */
    private void send(String text, int button) {
        input.setText(text);
        chat.findViewById(button).performClick();
    }

    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so it reflects the
     * message's current state.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the receipt icon was created from, which tells the receipt
     * stages apart.
     */
    private static int receipt(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.user_reply_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sendButtonsAndEnterAddRowsThatTurnRead() throws Exception {
        openChat();
        Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
        View sendSelf = chat.findViewById(R.id.enter_other);
        // The enter_other button stays hidden while the input is empty and shows once text is
        // typed.
        assertEquals(View.GONE, sendSelf.getVisibility());
        send("  ", R.id.enter_me);
        assertEquals(0, list.getCount());

        // Markup characters, a line break and a run of spaces must come back as typed after the
        // HTML round trip in MessageTextFormatter.toHtml.
        send("a <b>\n  c", R.id.enter_me);
        assertEquals("", input.getText().toString());
        input.setText("hi");
        assertEquals(View.VISIBLE, sendSelf.getVisibility());
        sendSelf.performClick();
        input.setText("by key");
        // The input consumes Enter and sends like a click, clearing the field.
        assertTrue(input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals("", input.getText().toString());

        assertEquals(3, list.getCount());
        View first = row(0);
        // Html.fromHtml keeps a run of spaces as no-break spaces.
        assertTrue(text(first, R.id.textview_message).replace('\u00a0', ' ').startsWith("a <b>\n  c"));
        ChatMessage message = (ChatMessage) list.getAdapter().getItem(0);
        assertEquals(ChatMessageAdapter.TIME_FORMAT.format(message.getTimestamp()), text(first, R.id.textview_time));
        // A 12-hour clock with AM or PM and one or two hour digits.
        assertTrue(text(first, R.id.textview_time).matches("\\d{1,2}:\\d\\d [AP]M"));
        // New rows start with the sent-to-server icon.
        assertEquals(R.drawable.message_got_receipt_from_server, receipt(first));
        assertTrue(text(row(1), R.id.textview_message).startsWith("hi"));
        assertNull(row(1).findViewById(R.id.user_reply_status));
        assertTrue(text(row(2), R.id.textview_message).startsWith("by key"));

        // The read receipt comes from background timer threads, not the main looper. Real time
        // must pass before idling runs the UI update they post.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.message_got_read_receipt_from_target, receipt(row(0)));
        assertEquals(R.drawable.message_got_read_receipt_from_target, receipt(row(2)));
        // The timer threads end once their task has run.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Executors' default thread factory names threads "pool-N-thread-M", so this picks out
            // the pool threads started since the test began.
            if (!threadsBefore.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void toolbarShowsProfileAndOpensIt() {
        openChat();
        ProfileData.name = "Ann";
        ProfileData.lastSeen = "today at 9:00";
        ProfileData.photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Pausing and resuming makes the screen read ProfileData again, so values set after it
        // opened appear in the toolbar.
        controller.pause().resume();
        assertSame(ProfileData.photo, ((BitmapDrawable) ((ImageView) chat.findViewById(R.id.toolbar_rounded_imageview)).getDrawable()).getBitmap());
        assertEquals("Ann", text(chat.findViewById(R.id.toolbar), R.id.toolbar_name));
        assertEquals("today at 9:00", text(chat.findViewById(R.id.toolbar), R.id.toolbar_last_seen));

        for (int id : new int[]{R.id.toolbar_rounded_imageview, R.id.toolbar_name}) {
            chat.findViewById(id).performClick();
            assertEquals(ContactProfileActivity.class.getName(),
                    shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        }
        chat.findViewById(R.id.toolbar_back).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void emojiPanelInsertsAtCursorDeletesAndHides() {
        openChat();
        View container = chat.findViewById(R.id.chat_container);
        input.setText("ab");
        // The cursor sits between a and b, where the emoji must go.
        input.setSelection(1);
        chat.findViewById(R.id.emojiButton).performClick();
        // The panel is attached only while shown, so it is reached through the private emojiPanel
        // field.
        EmojiPanel panel = ReflectionHelpers.getField(chat, "emojiPanel");
        assertTrue(panel.getParent() != null);
        // While the panel shows, the container is padded at the bottom by 200 dp.
        assertEquals(AndroidUtilities.dpToPixels(200), container.getPaddingBottom());

        panel.performItemClick(null, 0, 0);
        String emoji = (String) panel.getAdapter().getItem(0);
        assertEquals("a" + emoji + "b", input.getText().toString());
        // emoji.length() counts UTF-16 units, so a two-unit emoji moves the cursor by two.
        assertEquals(1 + emoji.length(), input.getSelectionEnd());
        AbsoluteSizeSpan[] spans = input.getText().getSpans(0, input.length(), AbsoluteSizeSpan.class);
        assertEquals(1, spans.length);
        // Only the inserted emoji gets a size span, 20 dp, starting at its insert offset of 1.
        assertEquals(AndroidUtilities.dpToPixels(20), spans[0].getSize());
        assertEquals(1, ((Spanned) input.getText()).getSpanStart(spans[0]));

        // The last item is backspace. It removes the whole emoji before the cursor, not just one
        // unit, and restores "ab".
        panel.performItemClick(null, panel.getCount() - 1, 0);
        assertEquals("ab", input.getText().toString());

        // Tapping the input hides the panel through posted work, hence the idle, and clears the
        // padding.
        input.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(panel.getParent());
        assertEquals(0, container.getPaddingBottom());

        chat.findViewById(R.id.emojiButton).performClick();
        assertTrue(panel.getParent() != null);
        controller.pause();
        assertNull(panel.getParent());
    }

    @Test
    public void everyLimitSendsPlayTheRewardedVideo() {
        openChat();
        for (int round = 0; round < 2; round++) {
            Object before = ShadowDialog.getLatestDialog();
            // Sends limit minus one times, four with the default of 5. Empty text still counts,
            // since the counter follows clicks, not rows.
            for (int i = 1; i < ProfileData.messageLimit; i++) {
                send("", R.id.enter_me);
            }
            assertEquals(ProfileData.messageLimit - 1, ProfileData.messageCount);
            assertEquals(before, ShadowDialog.getLatestDialog());
            // The limit-th send creates a new unlock dialog, which is no longer showing when
            // checked, and resets the counter to 0. The second round shows the cycle repeats.
            send("", R.id.enter_me);
            AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotSame(before, unlock);
            assertFalse(unlock.isShowing());
            assertEquals(0, ProfileData.messageCount);
        }
    }

    @Test
    public void closingTheUnlockDialogFinishesUntilTheVideoIsWatched() {
        // A count already at the limit makes the unlock dialog show as soon as the chat opens.
        ProfileData.messageCount = ProfileData.messageLimit;
        openChat();
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        // Declining finishes the chat screen, and the next open shows a new dialog again.
        unlock.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());

        openChat();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(unlock, again);
        assertTrue(again.isShowing());
        // Accepting leaves no dialog showing, resets the count to 0 and keeps the chat open.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ProfileData.messageCount);
        assertFalse(chat.isFinishing());
    }

    @Test
    public void event999RefreshesTheOpenChatList() {
        openChat();
        send("x", R.id.enter_me);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.message_got_receipt_from_server, receipt(list.getChildAt(0)));
        ((ChatMessage) list.getAdapter().getItem(0)).setStatus(ReceiptStatus.DELIVERED);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the model to DELIVERED alone leaves the on-screen icon at sent.
        assertEquals(R.drawable.message_got_receipt_from_server, receipt(list.getChildAt(0)));

        // Event 999 on the shared dispatcher makes the open chat refresh its list, so the
        // delivered icon appears.
        EventDispatcher.getInstance().dispatch(999);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.message_got_receipt_from_target, receipt(list.getChildAt(0)));
    }
}
