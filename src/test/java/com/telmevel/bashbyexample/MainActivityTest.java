/*
 * Each test gets a freshly launched MainActivity and works it through the drawer menu, the toolbar
 * button, the back button and the WebView's client. It then checks the toolbar title, the HTML
 * last handed to the WebView, the latest toast and any started activity. page reads that HTML,
 * asset reads the app's asset files to compare against it, and settle advances time so drawer
 * states can be asserted.
 */
package com.telmevel.bashbyexample;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives MainActivity as Robolectric launches it: the start page, the drawer's subjects, the back
 * button and the links inside a page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These fields are set again by launch before every test, so each test begins on the start
     * page with the drawer closed.
     */
    private MainActivity activity;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private WebView webView;
    private Menu menu;

    @Before
    public void launch() {
        // setupActivity takes the activity through create, start and resume, so its views exist
        // and the start page is already loaded.
        activity = Robolectric.setupActivity(MainActivity.class);
        drawer = activity.findViewById(R.id.drawer_layout);
        toolbar = activity.findViewById(R.id.toolbar);
        webView = activity.findViewById(R.id.webView);
        menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void startsOnTheStartPageWithEverySubjectInTheDrawer() {
        System.out.println(toolbar.getTitle() + "\n" + page());
        assertEquals("Bash by example", toolbar.getTitle());
        assertStartPage();
        // This is the number of items the drawer menu holds, so adding or removing a subject means
        // changing it.
        assertEquals(71, menu.size());
    }

    @Test
    public void toolbarButtonOpensTheDrawer() {
        ArrayList<View> buttons = new ArrayList<>();
        toolbar.findViewsWithText(buttons, "Open navigation drawer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match is taken as the toolbar's navigation button.
        buttons.get(0).performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void eachSubjectOpensItsOwnPageAndClosesTheDrawer() throws Exception {
        for (int i = 0; i < menu.size(); i++) {
            // Opening without animation makes the drawer open at once, and the later settle lets
            // its closing run to the end.
            drawer.openDrawer(GravityCompat.START, false);
            MenuItem item = menu.getItem(i);
            menu.performIdentifierAction(item.getItemId(), 0);
            assertEquals(item.getTitle(), toolbar.getTitle());
            String name = activity.getResources().getResourceEntryName(item.getItemId());
            // The entry name gives the asset, so subject_472 reads contents/content_472.html. The
            // page must contain that file's whole text, and a failure names the subject.
            assertTrue(name, page().contains(asset("contents/" + name.replace("subject", "content") + ".html")));
            // Only the item just chosen may stay checked.
            for (int j = 0; j < menu.size(); j++) {
                assertEquals(i == j, menu.getItem(j).isChecked());
            }
            settle();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // Across all subjects no toast may appear, since a toast here would mean some subject
        // found no page.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemWithoutPageShowsAnError() {
        // Id 1 is added at runtime with no matching page, yet the title still changes before the
        // error toast.
        menu.add(0, 1, 0, "Unknown");
        menu.performIdentifierAction(1, 0);
        assertEquals("Unknown", toolbar.getTitle());
        assertEquals("An error occurred.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheDrawerThenShowsTheStartPageThenQuits() {
        // With the drawer open, back only closes it and the activity keeps running.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // Leaving the start page makes the next back return there instead of quitting.
        menu.performIdentifierAction(R.id.subject_472, 0);
        activity.onBackPressed();
        assertEquals("Bash by example", toolbar.getTitle());
        assertStartPage();
        assertEquals("Press back again to quit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenTheirSubjectOrAnotherApp() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String subject = asset("contents/content_300.html");
        for (String link : new String[]{"472/functions", "729/quoting"}) {
            assertTrue(subject.contains("https://stackoverflow.com/documentation/bash/" + link));
        }
        // A link with a leading space, http and www still resolves to subject 729 and loads inside
        // the app. A true result means the WebView does not load it itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, " http://www.stackoverflow.com/documentation/bash/729/quoting"));
        assertTrue(page().contains(asset("contents/content_729.html")));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A documentation link without a subject number matches no page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://stackoverflow.com/documentation/bash/topics"));
        assertEquals("This link is inaccessible.", ShadowToast.getTextOfLatestToast());

        String outside = "https://www.gnu.org/software/bash/manual/";
        assertTrue(subject.contains(outside));
        // A link to another site goes out as an ACTION_VIEW intent carrying the exact URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, outside));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(outside, intent.getDataString());

        // With checking on, starting an activity that nothing resolves fails, and the reset clears
        // the old toast so the assertion sees only the new one.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowToast.reset();
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank#top"));
        assertEquals("This link is inaccessible.", ShadowToast.getTextOfLatestToast());
    }

    private String page() {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private void assertStartPage() {
        String page = page();
        assertTrue(page.startsWith("<!DOCTYPE html>"));
        assertTrue(page.contains("<body>" + Constants.DEFAULT_HTML + "<script"));
    }

    private String asset(String path) throws Exception {
        try (InputStream stream = activity.getAssets().open(path)) {
            // The delimiter "\A" matches only at the start of input, so next returns the whole
            // file as one token. An empty file throws instead.
            return new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Lets the drawer's animation run to its end; it does not advance by itself here.
     */
    private void settle() {
        // Fifty 20 ms steps give one simulated second, and computeScroll moves the drawer's
        // settling scroll forward on each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }
}
