/*
 * Robolectric tests for the main screen: its toolbar, three tabs and ad view. The number tab opens
 * a send URI directly and keeps the picked country code for a new activity. The share tab checks
 * its fields and offers a link through a chooser. The tests also cover the web tab's WebView
 * settings and progress bar, and the two menu items.
 */
package whatsapp.open.com.openwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanvedor.chat.ui.WhatsAppChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a new test instance per method, so each test gets a freshly set-up activity.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Idling first lets the pager attach its fragments. Returns the first fragment of the type, or
     * fails the test if there is none.
     */
    private <T extends Fragment> T page(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static EditText field(Fragment page, int id) {
        return (EditText) page.getView().findViewById(id);
    }

    /** Picks the country code at index in the "+" picker and returns it. */
    private String pickCountry(Fragment page, int index) {
        page.getView().findViewById(R.id.txt_plus).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.title_chooseCountry), picker.getTitle().toString());
        picker.clickOnItem(index);
        // The code is read from countries_code at the same index, so the picker's items must
        // follow that array's order.
        return activity.getResources().getStringArray(R.array.countries_code)[index];
    }

    @Test
    public void startShowsToolbarThreeTabsAdAndMenu() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Open With Number", tabs.getTabAt(0).getText());
        assertEquals("Open With No. & Msg", tabs.getTabAt(1).getText());
        assertEquals("Track WhatsApp", tabs.getTabAt(2).getText());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.adView));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_more_apps));
    }

    @Test
    public void openChatByNumberStartsSendUriAndKeepsPrefix() throws Exception {
        OpenWithNoFragment page = page(OpenWithNoFragment.class);
        page.getView().findViewById(R.id.fab).performClick();
        // With both fields empty, the tap still starts the bare send URI with no phone parameter.
        assertEquals(Intent.parseUri("whatsapp://send/?", 0).getData(), shadowOf(activity).getNextStartedActivity().getData());

        // The picked code replaces the typed prefix, so "99" never reaches the URI.
        field(page, R.id.edtTxt_prefix).setText("99");
        String code = pickCountry(page, 4);
        field(page, R.id.edtTxt_number).setText("7700900");
        page.getView().findViewById(R.id.fab).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The phone parameter is the code and the number joined with no separator.
        assertEquals(Intent.parseUri("whatsapp://send/?phone=" + code + "7700900", 0).getData(), started.getData());
        // Without the messaging app the tap does nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric starts only intents that resolve. None does here,
        // so nothing is recorded.
        page.getView().findViewById(R.id.fab).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new activity shows the picked code in both tabs, so the choice is stored outside the
        // activity and shared by them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(code, field(page(OpenWithNoFragment.class), R.id.edtTxt_prefix).getText().toString());
        assertEquals(code, field(page(OpenWithNumberFragment.class), R.id.edtTxt_prefix).getText().toString());
    }

    @Test
    public void shareLinkNeedsNumberAndMessage() {
        OpenWithNumberFragment page = page(OpenWithNumberFragment.class);
        View fab = page.getView().findViewById(R.id.fab);
        // The number is checked before the message, each with its own toast, and no intent starts
        // until both are set.
        fab.performClick();
        assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        field(page, R.id.edtTxt_number).setText("7700900");
        fab.performClick();
        assertEquals("Please Enter Message to send in Link", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        String code = pickCountry(page, 0);
        // Spaces become %20 and the ampersand %26, so the text cannot end the query parameter
        // early.
        field(page, R.id.edtTxt_message).setText("hi there & bye");
        fab.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser titled title_sendTo that wraps a plain-text
        // ACTION_SEND.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.title_sendTo), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared link carries the code plus number as the phone, and the encoded message as
        // the text.
        assertEquals("http://api.lanvedor.com/send?phone=" + code + "7700900&text=hi%20there%20%26%20bye",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webPageLoadsInItsWebViewWithProgress() {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        // Index 2 of the pager is the web tab.
        View root = page(WhatsAppWebFragment.class).getView();
        WebView webView = (WebView) root.findViewById(R.id.webview);
        View progress = root.findViewById(R.id.progress_bar);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://web.lanvedor.com", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // A desktop Linux user agent is set, along with JavaScript and zoom support.
        assertTrue(webView.getSettings().getUserAgentString().contains("(X11; Linux x86_64)"));
        assertTrue(webView.getSettings().supportZoom());

        // Progress shows while a page loads and hides when it finishes. These client callbacks are
        // called directly because no page really loads.
        shadow.getWebViewClient().onPageStarted(webView, "https://web.lanvedor.com/a", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, "https://web.lanvedor.com/a");
        assertEquals(View.GONE, progress.getVisibility());
        // A followed link loads in the same WebView.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://web.lanvedor.com/b");
        assertEquals("https://web.lanvedor.com/b", shadow.getLastLoadedUrl());
    }

    @Test
    public void menuOpensChatAndStorePage() {
        shadowOf(activity).clickMenuItem(R.id.action_whatsapp_fake);
        // action_whatsapp_fake opens the chat screen, and action_more_apps views the developer's
        // store page through ACTION_VIEW.
        assertEquals(WhatsAppChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Publisher", store.getDataString());
    }
}
