/*
 * Base for screens that have a navigation drawer and a banner ad. A subclass calls initDrawer
 * after setting its content view; that finds the drawer layout and drawer fragment, starts a
 * background word-of-the-day refresh and loads the banner unless TrialPrefs says ads are removed.
 * Drawer selections arrive through onNavigationDrawerItemSelected and are mapped to Intents for
 * other screens. showPremiumInterstitial shows a progress dialog, loads an interstitial and shows
 * it once loaded, and the dialog is dismissed on success and on failure alike. checkTrial gates a
 * paid feature behind its trial count.
 */
package net.peltenor.tamil.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.data.WordOfTheDayManager;
import app.util.AppUtils;
import app.util.Logger;
import app.util.TrialPrefs;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.NavigationDrawerFragment;
import net.peltenor.tamil.widgets.ProgressDialog2;

public abstract class BaseDrawerActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Belongs to this screen: its first call to showPremiumInterstitial creates it and later calls
     * reuse it.
     */
    private ProgressDialog2 premiumDialog;
    protected NavigationDrawerFragment navigationDrawer;
    protected DrawerLayout drawerLayout;
    private AdView adView;
    /**
     * Set only by loadBannerAd, and only when ads are not removed and the layout has an adView;
     * otherwise it stays null.
     */
    private AdRequest adRequest;

    /**
     * The builder gets no options, so every call returns a fresh default request.
     */
    private AdRequest buildAdRequest() {

        return new AdRequest.Builder().build();
    }

    protected void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void openStore() {
        Intent intent = new Intent(this, StoreActivity.class);
        startActivity(intent);
    }

    public void hideAd() {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    /**
     * adView is looked up again on every call, so it follows the current content view. If the
     * layout has no R.id.adView it is null, no ad is loaded and hideAd does nothing.
     */
    public void loadBannerAd() {

        this.adView = (AdView) findViewById(R.id.adView);


        TrialPrefs prefs = new TrialPrefs(getApplicationContext());
        // TrialPrefs is built fresh from the application context on each call, so the kfqUnlocked
        // (ads removed) flag read here is current at call time.
        if (prefs.kfqUnlocked) {

            Logger.log("Advertise hidden as ad removed");
            hideAd();
        } else {

            if (adView != null) {
                adRequest = buildAdRequest();
                adView.loadAd(adRequest);
                Logger.log("Banner Ads Call");
            }
        }
    }

    protected void initDrawer() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationDrawer = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);


        // The manager is built on the UI thread with the application context, and a new thread is
        // started on every initDrawer call, so each drawer screen that opens triggers its own
        // refreshIfDue(false) check.
        final WordOfTheDayManager manager = new WordOfTheDayManager(getApplicationContext());

        // Refresh in the background so the UI thread is not blocked
        new Thread(new Runnable() {
            @Override
            public void run() {
                manager.refreshIfDue(false);
            }
        }).start();

        // Runs last so the adView lookup happens after the content view has been set.
        loadBannerAd();
    }
    /**
     * For a screen that is one fragment in the drawer layout: sets the layout, wires the drawer
     * and places the fragment in fragment_container.
     */
    protected void showDrawerScreen(int layoutId, Fragment fragment, String tag) {
        setContentView(layoutId);
        initDrawer();
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag).commit();
    }

    /**
     * Called from the load callback: it shows the ad over this activity and then dismisses the
     * progress dialog that showPremiumInterstitial opened.
     */
    public void showInterstitial(InterstitialAd interstitialAd) {

        interstitialAd.show(this);

        if (premiumDialog != null)
            premiumDialog.dismiss();
    }


    /**
     * Only makes an existing banner visible again and never loads one. It requires both kfqUnlocked
     * and unlockAll to be false; otherwise a hidden banner stays hidden.
     */
    public void showAdIfEnabled() {

        TrialPrefs prefs = new TrialPrefs(getApplicationContext());
        if (!prefs.kfqUnlocked && !prefs.unlockAll) {
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Empty hook for subclasses; WotdActivity calls it as the last step of its onCreate.
     */
    public void onSetupComplete() {
    }

    /**
     * Gates a paid feature: while it is not unlocked, each open before the trial expires adds one
     * use. Once it has expired, the store opens directly when there is no network, or a dialog
     * naming the feature offers activation or ads when there is. The same trialId goes to both
     * isTrialExpired and incrementTrial, so the check and the counter refer to the same trial.
     */
    protected void checkTrial(boolean unlocked, int trialId, String feature) {
        TrialPrefs tPref = new TrialPrefs(this);
        if (!unlocked) {
            if (tPref.isTrialExpired(trialId)) {
                AppUtils h = new AppUtils(this);
                if (!h.isNetworkConnected()) {
                    openStore();
                } else {
                    showTrialDialog(feature);
                }
            } else {
                tPref.incrementTrial(trialId);
            }
        }
    }

    /**
     * The later setCancelable(false) overrides the earlier true, so the dialog cannot be dismissed
     * without pressing one of its two buttons.
     */
    private void showTrialDialog(String feature) {
        AlertDialog.Builder userEntryBox = new AlertDialog.Builder(this);
        userEntryBox.setTitle("Trial Usage Complete");
        userEntryBox.setMessage("Please activate " + feature + " OR See Ads for a FREE trial");

        userEntryBox.setCancelable(true);

        userEntryBox.setPositiveButton("ACTIVATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openStore();
            }
        });

        userEntryBox.setNegativeButton("SEE ADS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                showPremiumInterstitial();
            }
        });

        userEntryBox.setCancelable(false);
        AlertDialog shareDialog = userEntryBox.create();
        shareDialog.show();
    }

    public void showPremiumInterstitial() {

        Logger.log("showPremiumOptionalAd Called");

        // A dialog is created only on this screen's first call, and later calls reuse it.
        if (premiumDialog == null) {
            premiumDialog = new ProgressDialog2(this);
        }

        if (premiumDialog != null)
            premiumDialog.show();

        InterstitialAd.load(
                this,
                getString(R.string.ADMOB_INTERESTIAL_PREMIUM_OPTIONAL),
                buildAdRequest(),
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {


                        showInterstitial(interstitialAd);


                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {


                        // On failure the dialog is only dismissed so the spinner does not stay up;
                        // no retry is made.
                        if (premiumDialog != null)
                            premiumDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Each drawer menu id maps to one target screen. Bookmarks and random words both open
     * SearchActivity and are told apart only by a boolean extra. An id not listed leaves i null,
     * so nothing starts.
     */
    @Override
    public void onNavigationDrawerItemSelected(int menuItem) {

        Intent i = null;

        switch (menuItem) {

            case R.id.menu_item_search:

                i = new Intent(this, SearchActivity.class);
                break;

            case R.id.menu_item_flash_card:

                i = new Intent(this, FlashCardActivity.class);
                break;

            case R.id.menu_item_translator:
                i = new Intent(this, TranslatorActivity.class);
                break;


            case R.id.menu_item_game_stats:
                i = new Intent(this, GameStatsActivity.class);
                break;

            case R.id.menu_item_bookmarks:
                i = new Intent(this, SearchActivity.class);
                i.putExtra("bookmarks", true);
                break;

            case R.id.menu_item_boost_memory:

                i = new Intent(this, BoostMemoryActivity.class);
                break;


            case R.id.menu_item_phrase_book:
                i = new Intent(this, PhraseBookActivity.class);
                break;

            case R.id.menu_item_phrase_day:
                i = new Intent(this, PhraseOfTheDayActivity.class);
                break;

            case R.id.menu_item_phrase_card:
                i = new Intent(this, PhraseCardActivity.class);
                break;

            case R.id.menu_item_multiple_choice:
                i = new Intent(this, MultipleChoiceGameActivity.class);
                break;

            case R.id.menu_item_guess_word:
                i = new Intent(this, GuessWordGameActivity.class);
                break;

            case R.id.menu_item_options:
                i = new Intent(this, OptionsActivity.class);
                break;

            case R.id.menu_item_quote_day:
                i = new Intent(this, QuoteOfTheDayActivity.class);
                break;

            case R.id.menu_item_word_day:
                i = new Intent(this, WotdActivity.class);
                break;

            case R.id.menu_item_random_words:
                i = new Intent(this, SearchActivity.class);
                i.putExtra("randomwords", true);
                break;


        }

        if (i != null) {
            startActivity(i);
        }

    }
}
