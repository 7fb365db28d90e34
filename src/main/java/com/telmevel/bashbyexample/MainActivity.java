/*
 * Shows bundled Bash lesson pages in a WebView and picks them from a navigation drawer. onCreate
 * sets up the toolbar, drawer toggle, ad banner and web view, then shows the start screen. A
 * drawer tap maps the menu item id to an asset file name. openSubject reads that file from
 * assets/contents and passes it through getHTML, which adds the shared CSS and script links, then
 * loads the result. Taps on Stack Overflow Bash documentation links open the matching local file
 * by numeric id, and other links go to an outside app. Back closes the drawer, or else returns to
 * the start screen and exits on a second press within three seconds.
 */
package com.telmevel.bashbyexample;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Toolbar toolbar;
    private NavigationView navigationView;
    private WebView webView;
    private AdView mAdView;
    /**
     * Time in milliseconds of the last back press that did not close the drawer. It starts at 0,
     * so the first press can never exit.
     */
    private long lastBackTap = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer. syncState makes the icon match
        // whether the drawer is open.
        ActionBarDrawerToggle toggle  = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        webView = findViewById(R.id.webView);
        // Each finished page load scrolls back to the top. Link taps are intercepted so the web
        // view never navigates by itself.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                webView.loadUrl("javascript:window.scrollTo(0,0);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                String link = url.trim().replace("http://", "https://").replace("https://www.stackoverflow.com", "https://stackoverflow.com");
                if(link.startsWith("https://stackoverflow.com/documentation/bash/")){
                    // Group 1 captures the numeric topic id. At least two characters must follow
                    // the slash after it. For the example above, group 1 is "300", so
                    // content_300.html is opened.
                    Pattern pattern = Pattern.compile("https:\\/\\/stackoverflow\\.com\\/documentation\\/bash\\/([0-9]+)\\/[a-zA-Z0-9\\-].+");
                    Matcher matcher = pattern.matcher(link);
                    if(matcher.find()){
                        try {
                            // openSubject catches its own read errors and shows a toast, so this
                            // path returns true either way.
                            openSubject("content_" + matcher.group(1) + ".html");
                            return true;
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // The link is a Bash documentation link with no usable id. The tap is still
                    // consumed, so the web view does not load the remote page.
                    Toast.makeText(MainActivity.this, "This link is inaccessible.", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // Outside links are handed to whatever app handles ACTION_VIEW. The untrimmed
                    // original url is used, not the normalized one.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch(ActivityNotFoundException e){
                        Toast.makeText(MainActivity.this, "This link is inaccessible.", Toast.LENGTH_SHORT).show();
                    }
                    // Every branch returns true, so the WebView itself never follows a link.
                    return true;
                }
            }
        });
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Software rendering is set together with the transparent background set just above.
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // The title and start page are set last, after the web view client and settings are in
        // place.
        defaultHTML();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Every back press with the drawer closed resets to the start screen, even one that
            // then exits.
            defaultHTML();
            final long currentTimestamp = System.currentTimeMillis();
            // The app exits only if the previous press was under 3000 ms ago. For example, presses
            // at t=10000 and t=12500 exit, while a second press at t=13500 only restarts the
            // window.
            if( lastBackTap > (currentTimestamp - 3000)){
                finish();
            } else {
                lastBackTap = currentTimestamp;
                Toast.makeText(this, "Press back again to quit.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar title comes from the tapped item's title, not from the loaded page.
        toolbar.setTitle(item.getTitle());
        // Each case maps subject_N to content_N.html. An id not listed leaves file empty when it
        // is passed to openSubject.
        String file = "";
        switch (id){
            case R.id.subject_1519: file = "content_1519.html"; break;
            case R.id.subject_2086: file = "content_2086.html"; break;
            case R.id.subject_2452: file = "content_2452.html"; break;
            case R.id.subject_2647: file = "content_2647.html"; break;
            case R.id.subject_300: file = "content_300.html"; break;
            case R.id.subject_363: file = "content_363.html"; break;
            case R.id.subject_366: file = "content_366.html"; break;
            case R.id.subject_368: file = "content_368.html"; break;
            case R.id.subject_398: file = "content_398.html"; break;
            case R.id.subject_399: file = "content_399.html"; break;
            case R.id.subject_420: file = "content_420.html"; break;
            case R.id.subject_441: file = "content_441.html"; break;
            case R.id.subject_471: file = "content_471.html"; break;
            case R.id.subject_472: file = "content_472.html"; break;
            case R.id.subject_502: file = "content_502.html"; break;
            case R.id.subject_564: file = "content_564.html"; break;
            case R.id.subject_566: file = "content_566.html"; break;
            case R.id.subject_655: file = "content_655.html"; break;
            case R.id.subject_729: file = "content_729.html"; break;
            case R.id.subject_731: file = "content_731.html"; break;
            case R.id.subject_746: file = "content_746.html"; break;
            case R.id.subject_3162: file = "content_3162.html"; break;
            case R.id.subject_3340: file = "content_3340.html"; break;
            case R.id.subject_3351: file = "content_3351.html"; break;
            case R.id.subject_3652: file = "content_3652.html"; break;
            case R.id.subject_3654: file = "content_3654.html"; break;
            case R.id.subject_3655: file = "content_3655.html"; break;
            case R.id.subject_3656: file = "content_3656.html"; break;
            case R.id.subject_3658: file = "content_3658.html"; break;
            case R.id.subject_3795: file = "content_3795.html"; break;
            case R.id.subject_3949: file = "content_3949.html"; break;
            case R.id.subject_3951: file = "content_3951.html"; break;
            case R.id.subject_4030: file = "content_4030.html"; break;
            case R.id.subject_4797: file = "content_4797.html"; break;
            case R.id.subject_5193: file = "content_5193.html"; break;
            case R.id.subject_5237: file = "content_5237.html"; break;
            case R.id.subject_5472: file = "content_5472.html"; break;
            case R.id.subject_5473: file = "content_5473.html"; break;
            case R.id.subject_5484: file = "content_5484.html"; break;
            case R.id.subject_5485: file = "content_5485.html"; break;
            case R.id.subject_5515: file = "content_5515.html"; break;
            case R.id.subject_5522: file = "content_5522.html"; break;
            case R.id.subject_5589: file = "content_5589.html"; break;
            case R.id.subject_6517: file = "content_6517.html"; break;
            case R.id.subject_6655: file = "content_6655.html"; break;
            case R.id.subject_6670: file = "content_6670.html"; break;
            case R.id.subject_6784: file = "content_6784.html"; break;
            case R.id.subject_6834: file = "content_6834.html"; break;
            case R.id.subject_6835: file = "content_6835.html"; break;
            case R.id.subject_6933: file = "content_6933.html"; break;
            case R.id.subject_7195: file = "content_7195.html"; break;
            case R.id.subject_7283: file = "content_7283.html"; break;
            case R.id.subject_7536: file = "content_7536.html"; break;
            case R.id.subject_7541: file = "content_7541.html"; break;
            case R.id.subject_8168: file = "content_8168.html"; break;
            case R.id.subject_8626: file = "content_8626.html"; break;
            case R.id.subject_8762: file = "content_8762.html"; break;
            case R.id.subject_9114: file = "content_9114.html"; break;
            case R.id.subject_9138: file = "content_9138.html"; break;
            case R.id.subject_9151: file = "content_9151.html"; break;
            case R.id.subject_9256: file = "content_9256.html"; break;
            case R.id.subject_9531: file = "content_9531.html"; break;
            case R.id.subject_9603: file = "content_9603.html"; break;
            case R.id.subject_10104: file = "content_10104.html"; break;
            case R.id.subject_10113: file = "content_10113.html"; break;
            case R.id.subject_10737: file = "content_10737.html"; break;
            case R.id.subject_10778: file = "content_10778.html"; break;
            case R.id.subject_10852: file = "content_10852.html"; break;
            case R.id.subject_10855: file = "content_10855.html"; break;
            case R.id.subject_10879: file = "content_10879.html"; break;
            case R.id.subject_10895: file = "content_10895.html"; break;
        }
        openSubject(file);
        Menu menu = navigationView.getMenu();
        // Each item is made checkable, then only the item whose id matches the tap is left
        // checked. This keeps a single highlighted topic.
        for(int i=0; i<menu.size(); i++){
            MenuItem menuItem = menu.getItem(i);
            menuItem.setCheckable(true).setChecked(false);
            menuItem.setChecked(menuItem.getItemId() == id);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The lesson markup goes inside the body. The two scripts come after it, so they run once the
     * content has been parsed. Stylesheets and scripts use absolute asset URLs because pages are
     * loaded with no base URL.
     */
    private String getHTML(String content){
        String html = "";
        html += "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" />";
        html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />";
        html += "<link rel=\"stylesheet\" href=\"file:///android_asset/css/reset.css\" />";
        html += "<link rel=\"stylesheet\" href=\"file:///android_asset/css/app.css\" />";
        html += "<link rel=\"stylesheet\" href=\"file:///android_asset/css/hljs.css\" />";
        html += "</head><body>";
        html += content;
        html += "<script type=\"text/javascript\" src=\"file:///android_asset/js/hljs.js\"></script>";
        html += "<script type=\"text/javascript\" src=\"file:///android_asset/js/app.js\"></script>";
        html += "</body></html>";
        return html;
    }

    private void openSubject(String file){
        // The path is relative to the assets root, for example "contents/content_300.html".
        // Try-with-resources closes the stream even when reading fails.
        try (InputStream inputStream = getAssets().open("contents/" + file)) {
            // The reader uses no explicit charset, so decoding relies on the platform default.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while((line = bufferedReader.readLine()) != null){
                // readLine strips line endings. The '\n' is added back so line breaks inside the
                // lesson content, such as code blocks, survive.
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            // The page is loaded as a string with a null base URL. The explicit scrollTo below
            // resets the position left by the previous page.
            webView.loadDataWithBaseURL(null, getHTML(stringBuilder.toString()), "text/html", "utf-8", null);
            webView.scrollTo(0, 0);
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "An error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This restores the app name as the title, because a drawer selection replaces it with the
     * topic name.
     */
    private void defaultHTML(){
        toolbar.setTitle(getString(R.string.app_name));
        webView.loadDataWithBaseURL(null, getHTML(Constants.DEFAULT_HTML), "text/html", "utf-8", null);
        webView.scrollTo(0, 0);
    }
}
