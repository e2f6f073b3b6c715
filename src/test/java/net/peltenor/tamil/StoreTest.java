/*
 * Tests the in-app store and the ad banners. openStore waits for the store's background billing
 * setup by polling until the last price is filled and the last button has a click listener, idling
 * the main looper each round. Purchases are reported by calling the store fragment's
 * onProductPurchased directly, then dialogs, tick images and TrialPrefs flags are checked, and
 * banner builds another screen to read whether its ad view is shown. PRICES and TICKS are parallel
 * arrays, so one index names one product in both.
 */
package net.peltenor.tamil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.util.TrialPrefs;
import net.peltenor.tamil.activities.*;
import net.peltenor.tamil.fragments.StoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StoreTest extends AppTestCase {

    // Price labels and tick images for the same five products, in matching order.
    private static final int[] PRICES = {R.id.txtPurchase1, R.id.txtPurchase2, R.id.txtPurchase4, R.id.txtPurchase5, R.id.txtPurchase6};
    private static final int[] TICKS = {R.id.imgTickPurchase1, R.id.imgTickPurchase2, R.id.imgTickPurchase4, R.id.imgTickPurchase5, R.id.imgTickPurchase6};

    /** Opens the store and waits for its background billing setup and the library's answer. */
    private StoreActivity openStore() throws InterruptedException {
        StoreActivity a = Robolectric.buildActivity(StoreActivity.class).setup().get();
        TextView lastPrice = a.findViewById(R.id.txtPurchase6);
        View lastButton = a.findViewById(R.id.btnFlashCard);
        // Up to 300 rounds of 10 ms give the background thread about three seconds; the loop ends
        // once both are ready and does not fail if they never are.
        for (int i = 0; i < 300 && (lastPrice.length() == 0 || !lastButton.hasOnClickListeners()); i++) {
            // Sleeping gives the billing thread time, and idling runs whatever it posted to the
            // main thread.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return a;
    }

    private static int banner(Class<? extends android.app.Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get().findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void storeStaysUnpaidWithPricesPendingAndAsksBillingToBuy() throws Exception {
        StoreActivity a = openStore();
        // Billing never finishes initialising here, so every price keeps the "..." placeholder and
        // no product shows a tick.
        assertFalse(a.billingProcessor.isInitialized());
        for (int i = 0; i < 5; i++) {
            assertEquals("...", ((TextView) a.findViewById(PRICES[i])).getText().toString());
            assertEquals(View.GONE, a.findViewById(TICKS[i]).getVisibility());
        }
        a.findViewById(R.id.btnFlashCard).performClick();
        // Buying while billing is not ready shows no dialog and unlocks nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new TrialPrefs(a).mieUnlocked);
    }

    @Test
    public void reportedPurchaseUnlocksAndOwnedProductsSaySo() throws Exception {
        StoreActivity a = openStore();
        StoreFragment store = (StoreFragment) a.getSupportFragmentManager().findFragmentByTag("store_tag");
        // Reporting the ad-free product ticks the second purchase and sets kfqUnlocked, and a
        // screen built afterwards hides its banner.
        store.onProductPurchased("net.peltenor.tamildic.adfree", null);
        assertEquals("Advertisement removed successfully!!", PhraseBookTest.shownMessage());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgTickPurchase2).getVisibility());
        assertTrue(new TrialPrefs(a).kfqUnlocked);
        assertEquals(View.GONE, banner(PhraseCardActivity.class));
        a.findViewById(R.id.btnRemoveAd).performClick();
        assertEquals("You already activated this feature.", PhraseBookTest.shownMessage());

        // The pro product ticks every product, and buying any of them again only gets the
        // already-activated message.
        store.onProductPurchased("net.peltenor.tamildic.proapp", null);
        assertEquals("Pro version activated successfully!", PhraseBookTest.shownMessage());
        for (int tick : TICKS) assertEquals(View.VISIBLE, a.findViewById(tick).getVisibility());
        a.findViewById(R.id.btnFlashCard).performClick();
        assertEquals("You already activated this feature.", PhraseBookTest.shownMessage());
    }

    @Test
    public void bannersShowUntilAllIsUnlockedOnDrawerAndGameScreens() {
        assertEquals(View.VISIBLE, banner(PhraseCardActivity.class));
        assertEquals(View.VISIBLE, banner(MultipleChoiceGameActivity.class));
        // unlock(1) on the application's prefs is enough to hide the banner on screens built
        // afterwards.
        new TrialPrefs(RuntimeEnvironment.getApplication()).unlock(1);
        assertEquals(View.GONE, banner(PhraseCardActivity.class));
        assertEquals(View.GONE, banner(MultipleChoiceGameActivity.class));
    }
}
