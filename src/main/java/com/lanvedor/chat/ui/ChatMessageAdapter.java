/*
 * Supplies the rows of a chat list, one per ChatMessage in the list given at construction.
 * getItemViewType maps each message's side to a view type. getView inflates or recycles the
 * matching layout and keeps its child views in a holder stored as the view's tag. Message text is
 * turned into HTML by MessageTextFormatter, using the text view's font metrics and a pixel
 * padding, then padded with non-breaking spaces and shown beside a formatted time. Only the OTHER
 * side also shows a receipt icon.
 */
package com.lanvedor.chat.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvedor.chat.custom.MessageTextFormatter;
import com.lanvedor.chat.model.ChatMessage;
import com.lanvedor.chat.model.MessageSide;
import com.lanvedor.chat.model.ReceiptStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import whatsapp.open.com.openwhatsapp.R;

/**
 * Messages adapter.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Shared by every row, so a timestamp at 15:07 renders as "3:07 PM" under US rules whatever
     * the device locale.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a", Locale.US);
    /**
     * Held by reference as passed in, so changes to the caller's list show up here once the list
     * view refreshes.
     */
    private ArrayList<ChatMessage> messages;
    private Context context;

    public ChatMessageAdapter(ArrayList<ChatMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a row's id changes when messages are inserted or
        // removed ahead of it.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType can return, which here is the ordinal of the
        // message side.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        // The list view only hands getView a recycled view of the same type, which is what lets
        // the holder casts below assume the tag's class.
        return message.getSide().ordinal();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChatMessage message = messages.get(i);
        SenderViewHolder viewSenderHolder;
        ReceiverViewHolder viewHolder;
        // Pixel padding handed to the formatter, computed afresh for each row from 16.
        int msgHorizontalPad = AndroidUtilities.dpToPixels(16.0F);

        if (message.getSide() == MessageSide.SELF) {
            // A null view means there is nothing to recycle, so the layout is inflated and its
            // children looked up once; later reuses read them back from the tag.
            if (view == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.chat_user1_item, null, false);
                viewSenderHolder = new SenderViewHolder();
                viewSenderHolder.messageText = (TextView) view.findViewById(R.id.textview_message);
                viewSenderHolder.timeText = (TextView) view.findViewById(R.id.textview_time);
                view.setTag(viewSenderHolder);

            } else {
                viewSenderHolder = (SenderViewHolder) view.getTag();
            }
            // Html.fromHtml collapses plain spaces, so twelve &#160; entities are appended to keep
            // a fixed-width gap after the text.
            viewSenderHolder.messageText.setText(Html.fromHtml(MessageTextFormatter.toHtml(message.getText(), viewSenderHolder.messageText.getPaint().getFontMetricsInt(), msgHorizontalPad) + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));
            viewSenderHolder.timeText.setText(TIME_FORMAT.format(message.getTimestamp()));


        } else if (message.getSide() == MessageSide.OTHER) {
            if (view == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.chat_user2_item, null, false);
                viewHolder = new ReceiverViewHolder();
                viewHolder.messageText = (TextView) view.findViewById(R.id.textview_message);
                viewHolder.timeText = (TextView) view.findViewById(R.id.textview_time);
                viewHolder.statusIcon = (ImageView) view.findViewById(R.id.user_reply_status);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ReceiverViewHolder) view.getTag();
            }
            // Same binding as the SELF branch but with a longer run of non-breaking spaces after
            // the formatted text.
            viewHolder.messageText.setText(Html.fromHtml(MessageTextFormatter.toHtml(message.getText(), viewHolder.messageText.getPaint().getFontMetricsInt(), msgHorizontalPad) + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));
            viewHolder.timeText.setText(TIME_FORMAT.format(message.getTimestamp()));


            // Picks the receipt drawable by status; a status other than these three leaves the
            // icon as the recycled view last had it.
            if (message.getStatus() == ReceiptStatus.DELIVERED) {
                viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.message_got_receipt_from_target));
            } else if (message.getStatus() == ReceiptStatus.SENT) {
                viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.message_got_receipt_from_server));
            } else if (message.getStatus() == ReceiptStatus.READ) {
                viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.message_got_read_receipt_from_target));
            }
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Holder for OTHER rows, which also keep the receipt icon view.
     */
    private class ReceiverViewHolder {
        public TextView messageText, timeText;
        public ImageView statusIcon;
    }

    private class SenderViewHolder {
        public TextView messageText, timeText;
    }
}
