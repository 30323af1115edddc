package com.lanvedor.chat.custom;

import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Formats message text for display.
 */
public class MessageTextFormatter {

    /**
     * Returns HTML that Html.fromHtml turns back into the text as typed: markup characters and
     * runs of spaces are escaped, and line breaks, which escapeHtml writes as &#10;, become br tags.
     */
    public static String toHtml(String text, Paint.FontMetricsInt fontMetrics, int horizontalPad) {
        // Example: "a<b" then a line break then "c" becomes "a&lt;b<br>c", which Html.fromHtml
        // turns back into the typed text.
        return Html.escapeHtml(text).replace("&#10;", "<br>");
    }

    /**
     * Returns the text with each emoji (a code point of the Unicode symbol category) drawn at size
     * pixels.
     */
    public static CharSequence format(String text, Paint.FontMetricsInt fontMetrics, int size) {
        SpannableString formatted = new SpannableString(text);
        // Steps by code point, so a surrogate pair gets one span and is never split across two.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            int end = i + Character.charCount(codePoint);
            // Example: in "hi😀" only indices 2 to 4 get the span, and the letters keep their size.
            if (Character.getType(codePoint) == Character.OTHER_SYMBOL) {
                formatted.setSpan(new AbsoluteSizeSpan(size), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        return formatted;
    }
}
