/*
 * The store. StoreFragment creates the billing processor and keeps it here, so the purchase
 * screen's result can be handed back to it.
 */
package net.peltenor.tamil.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.anjlab.android.iab.v3.BillingProcessor;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.StoreFragment;

public class StoreActivity extends BaseDrawerActivity
        implements StoreFragment.OnFragmentInteractionListener {

    public BillingProcessor billingProcessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDrawerScreen(R.layout.activity_word_of_the_day, new StoreFragment(), "store_tag");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
