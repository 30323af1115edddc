/*
 * Hosts a three-tab screen built from a toolbar, a ViewPager fed by SectionsPagerAdapter, and a
 * TabLayout bound to that pager, whose tab labels come from getPageTitle. onCreate wires these
 * views in order and then requests an ad for the native ad view. The options menu either starts
 * the chat activity or opens a store listing through a view intent.
 */
package whatsapp.open.com.openwhatsapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lanvedor.chat.ui.WhatsAppChatActivity;

public class MainActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and used as the Context for the menu's intent.
     */
    Context activity;
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private void loadAdView() {

        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        // Builds a default request with no extra settings and loads it into the ad view from the
        // layout.
        adView.loadAd(builder.build());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());


        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        // Binding after the adapter is set lets the tab layout create one tab per page, labelled
        // with the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);

        loadAdView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_whatsapp_fake) {

            // Returning true after starting the chat screen marks the item as handled so the
            // superclass is not consulted.
            startActivity(new Intent(activity, WhatsAppChatActivity.class));

            return true;

        } else if (id == R.id.action_more_apps) {

            try {
                // Opens the publisher's store page with ACTION_VIEW in whichever app handles that
                // web link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Publisher")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Publisher")));
            }

            return true;
        }

        // Items not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps pager positions to new fragment instances; FragmentPagerAdapter only calls getItem when
     * the fragment manager does not already hold the fragment for that position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return OpenWithNoFragment.newInstance();
                case 1:
                    return OpenWithNumberFragment.newInstance();
                case 2:
                    return WhatsAppWebFragment.newInstance();
                default:
                    // Positions outside 0 to 2 fall back to the first page's fragment; getCount
                    // keeps the pager from asking for them.
                    return OpenWithNoFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Titles follow getItem's order: position 0 is OpenWithNoFragment, 1 is
                    // OpenWithNumberFragment, 2 is WhatsAppWebFragment.
                    return "Open With Number";
                case 1:
                    return "Open With No. & Msg";
                case 2:
                    return "Track WhatsApp";

            }
            return null;
        }
    }

}
