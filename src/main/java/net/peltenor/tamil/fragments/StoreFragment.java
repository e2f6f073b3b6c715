/*
 * Lists five in-app products, shows their prices and tick marks for those already owned, and
 * starts purchases through BillingProcessor. onCreateView creates TrialPrefs and starts a thread
 * that runs setupPurchaseButtons. That method builds the BillingProcessor, with this fragment as
 * its handler, and attaches a click listener to each product row. When billing reports it is
 * initialized, prices are filled in, owned products are recorded through TrialPrefs.unlock and the
 * ticks are refreshed. onProductPurchased does the same for one new product and then shows a
 * dialog. Each product ID is paired with one unlock code and one TrialPrefs flag, which the click
 * guard and the tick update both read.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;

import app.util.Logger;
import app.util.TrialPrefs;

import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.StoreActivity;

/**
 * <h1>Store Fragment Class</h1>
 * <p>
 * This Fragment shows the purchase options
 *
 */
public class StoreFragment extends Fragment  implements BillingProcessor.IBillingHandler{


    /**
     * Holds the unlock flags (unlockAll, kfqUnlocked, nqrUnlocked, vxiUnlocked, mieUnlocked) that
     * decide whether a click starts a purchase or only shows the "Done" dialog.
     */
    private TrialPrefs purchaseState;
    /**
     * Assigned in setupPurchaseButtons to the same instance stored on
     * StoreActivity.billingProcessor, so the activity and this fragment use one processor.
     */
    public BillingProcessor billingProcessor;
    private View rootView;
    private RelativeLayout proAppLayout,adFreeLayout, translatorLayout, flashCardLayout, phraseBookLayout;

    public StoreFragment() {
        // Required empty public constructor
    }


    /**
     * Runs from onBillingInitialized, after the processor can answer isPurchased. Each owned
     * product calls unlock with its code: proapp 1, adfree 2, translator 4, phrasebook 6,
     * flashcard 5.
     */
    private void checkOwnedPurchases(){
        if(billingProcessor.isPurchased("net.peltenor.tamildic.proapp"))
            purchaseState.unlock(1);
        if(billingProcessor.isPurchased("net.peltenor.tamildic.adfree"))
            purchaseState.unlock(2);
        if(billingProcessor.isPurchased("net.peltenor.tamildic.translator"))
            purchaseState.unlock(4);
        if(billingProcessor.isPurchased("net.peltenor.tamildic.phrasebook"))
            purchaseState.unlock(6);
        if(billingProcessor.isPurchased("net.peltenor.tamildic.flashcard"))
            purchaseState.unlock(5);

        // loadUnlocks runs once, after all five unlock calls and before onBillingInitialized calls
        // updateTickMarks.
        purchaseState.loadUnlocks();
    }

    private void setupPurchaseButtons(final View rootView){
        final StoreActivity activity = (StoreActivity)getActivity();
        String googleKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        // The fragment is passed as the IBillingHandler, so initialization, purchase and error
        // callbacks come back to the methods below.
        billingProcessor = activity.billingProcessor = new BillingProcessor(getActivity() , googleKey, this );

        // Buy pro app
        proAppLayout = (RelativeLayout)rootView.findViewById(R.id.btnProApp);
        proAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("Purchase: PRO APP");
                // Each row checks its own flag; when the flag is already true, no purchase starts
                // and only the "Done" dialog is shown.
                if(!purchaseState.unlockAll)
                    billingProcessor.purchase(activity,"net.peltenor.tamildic.proapp");
                else
                    showDialog("Done","You already activated this feature.");
            }
        });

        // ADFREE
        adFreeLayout = (RelativeLayout)rootView.findViewById(R.id.btnRemoveAd);
        adFreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("Purchase: AD REMOVE");
                if(!purchaseState.kfqUnlocked)
                    billingProcessor.purchase(activity,"net.peltenor.tamildic.adfree");
                else
                    showDialog("Done","You already activated this feature.");
            }
        });

        // TRANSLATOR
        translatorLayout = (RelativeLayout)rootView.findViewById(R.id.btnTranslator);
        translatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("Purchase: TRANSLATOR");
                if(!purchaseState.nqrUnlocked)
                    billingProcessor.purchase( activity, "net.peltenor.tamildic.translator" );
                else
                    showDialog("Done","You already activated this feature.");
            }
        });

        // PHRASEBOOK
        phraseBookLayout = (RelativeLayout)rootView.findViewById(R.id.btnPhraseBook);
        phraseBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("Purchase: PHRASE BOOK");
                if(!purchaseState.vxiUnlocked)
                    billingProcessor.purchase(activity, "net.peltenor.tamildic.phrasebook" );
                else
                    showDialog("Done","You already activated this feature.");
            }
        });

        // FLASH CARD
        flashCardLayout = (RelativeLayout)rootView.findViewById(R.id.btnFlashCard);
        flashCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("Purchase: FLASH CARD");
                if(!purchaseState.mieUnlocked)
                    billingProcessor.purchase(activity,"net.peltenor.tamildic.flashcard");
                else
                    showDialog("Done","You already activated this feature.");
            }
        });

    }

    /**
     * Only makes ticks visible, never hides one. View suffixes do not match the unlock codes:
     * translator uses imgTickPurchase4 with code 4, but phrasebook uses imgTickPurchase5 with code
     * 6, and flashcard uses imgTickPurchase6 with code 5.
     */
    private void updateTickMarks(){
        if(purchaseState.unlockAll)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase1)).setVisibility(View.VISIBLE);
        if(purchaseState.kfqUnlocked)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase2)).setVisibility(View.VISIBLE);
        if(purchaseState.nqrUnlocked)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase4)).setVisibility(View.VISIBLE);
        if(purchaseState.vxiUnlocked)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase5)).setVisibility(View.VISIBLE);
        if(purchaseState.mieUnlocked)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase6)).setVisibility(View.VISIBLE);
    }

    private void handlePurchaseSuccess(String productId){
        // An ID that matches none of the five products returns before the dialog, so unknown
        // products change nothing on screen.
        String message = "";
        if(productId.equals("net.peltenor.tamildic.proapp")){
            purchaseState.unlock(1);
            updateTickMarks();
            message = "Pro version activated successfully!";
        }else if(productId.equals("net.peltenor.tamildic.adfree")){
            purchaseState.unlock(2);
            updateTickMarks();
            message = "Advertisement removed successfully!!";
        }else if(productId.equals("net.peltenor.tamildic.translator")){
            purchaseState.unlock(4);
            updateTickMarks();
            message = "Translator activated successfully!";
        }else if(productId.equals("net.peltenor.tamildic.phrasebook")){
            purchaseState.unlock(6);
            updateTickMarks();
            message = "Phrase Book activated successfully!";
        }else if(productId.equals("net.peltenor.tamildic.flashcard")){
            purchaseState.unlock(5);
            updateTickMarks();
            message = "Flash Card activated successfully!";
        }else
            return;

        showDialog("Success",message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement OnFragmentInteractionListener, attaching fails
        // with a ClassCastException that names the activity.
        try {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_store, container, false);
        purchaseState = new TrialPrefs( getActivity() );
        // Set up billing and purchase buttons on a separate thread
        Thread mainActivityThread =  new Thread(new Runnable() {
            @Override
            public void run() {
                setupPurchaseButtons(rootView);

            }
        });
        // The thread only runs setupPurchaseButtons; onCreateView returns rootView without waiting
        // for it.
        mainActivityThread.start();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onPurchaseHistoryRestored() {
        Logger.log("History Restored");
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        // If throwable is null, calling toString throws, and the outer catch logs that instead;
        // the integer error code is not logged.
        try {
            Logger.log("Error: " + throwable.toString());
        }catch (Throwable t){
            Logger.log("Throwable Error " + t);
        }
    }

    @Override
    public void onBillingInitialized() {
        // The callback can arrive when the fragment is not attached; returning early skips the
        // view lookups and TrialPrefs updates.
        if(!isAdded())
            return;

        Logger.log("Initialized");
        String priceStr = "...";
        String priceStr2 = "...";
        String priceStr4 = "...";
        String priceStr5 = "...";
        String priceStr6 = "...";

        // All five lookups share one try block, so a failure ends the sequence early. If the
        // translator lookup throws, the first two prices stay as fetched while translator,
        // phrasebook and flashcard keep the "..." placeholder.
        try {
            priceStr = billingProcessor.getPurchaseListingDetails("net.peltenor.tamildic.proapp").priceText;
            priceStr2 = billingProcessor.getPurchaseListingDetails("net.peltenor.tamildic.adfree").priceText;
            priceStr4 = billingProcessor.getPurchaseListingDetails("net.peltenor.tamildic.translator").priceText;
            priceStr5 = billingProcessor.getPurchaseListingDetails("net.peltenor.tamildic.phrasebook").priceText;
            priceStr6 = billingProcessor.getPurchaseListingDetails("net.peltenor.tamildic.flashcard").priceText;
        }catch (Exception ex) {
            Logger.log("Store Exception Occurred");
        }

        Logger.log("net.peltenor.tamildic.proapp PRICE: " + priceStr);

        ((TextView)rootView.findViewById(R.id.txtPurchase1)).setText(priceStr);
        ((TextView)rootView.findViewById(R.id.txtPurchase2)).setText(priceStr2);
        ((TextView)rootView.findViewById(R.id.txtPurchase4)).setText(priceStr4);
        ((TextView)rootView.findViewById(R.id.txtPurchase5)).setText(priceStr5);
        ((TextView)rootView.findViewById(R.id.txtPurchase6)).setText(priceStr6);

        // checkOwnedPurchases must run before updateTickMarks, so the ticks reflect the unlocks
        // just recorded.
        checkOwnedPurchases();
        updateTickMarks();
    }

    @Override
    public void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails details) {
        Logger.log("Purchased: "+ productId);
        // Only the product ID is used; the TransactionDetails are ignored.
        handlePurchaseSuccess(productId);
    }

    /**
     * Shows a simple alert whose OK button only dismisses it; it needs getActivity() to be
     * non-null when called.
     */
    public void showDialog(String header, String message){
        new AlertDialog.Builder(getActivity())
                .setTitle(header)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    public interface OnFragmentInteractionListener {

    }
}
