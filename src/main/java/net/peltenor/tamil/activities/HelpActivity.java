/*
 * Shows the help page: onCreate sets the layout, sets up the navigation drawer, loads a bundled
 * HTML page into the WebView and logs a screen event.
 */
package net.peltenor.tamil.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import app.util.AnalyticsLogger;

import net.peltenor.tamil.R;

public class HelpActivity extends BaseDrawerActivity
{

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        super.initDrawer();

        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);

        final WebView webview = (WebView) findViewById(R.id.popupWebView);
        webview.loadUrl("file:///android_asset/help.html");

        AnalyticsLogger analyticsLogger = new AnalyticsLogger(this);
        analyticsLogger.logEvent(getString(R.string.title_activity_help));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();

        // action_settings is consumed by returning true; home goes to the drawer and is then still
        // passed to the superclass.
        if (id == R.id.action_settings)
        {
            return true;
        }

        if (item.getItemId() == android.R.id.home)
        {
            navigationDrawer.handleOptionsItem(item);
        }

        return super.onOptionsItemSelected(item);
    }
}
