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


    private TrialPrefs purchaseState;
    public BillingProcessor billingProcessor;
    private View rootView;
    private RelativeLayout proAppLayout,adFreeLayout, translatorLayout, flashCardLayout, phraseBookLayout;

    public StoreFragment() {
        // Required empty public constructor
    }


    private void checkOwnedPurchases(){
        if(billingProcessor.z("net.peltenor.tamildic.proapp"))
            purchaseState.setPurchased(1);
        if(billingProcessor.z("net.peltenor.tamildic.adfree"))
            purchaseState.setPurchased(2);
        if(billingProcessor.z("net.peltenor.tamildic.translator"))
            purchaseState.setPurchased(4);
        if(billingProcessor.z("net.peltenor.tamildic.phrasebook"))
            purchaseState.setPurchased(6);
        if(billingProcessor.z("net.peltenor.tamildic.flashcard"))
            purchaseState.setPurchased(5);

        purchaseState.refresh();
    }

    private void setupPurchaseButtons(final View rootView){
        final StoreActivity activity = (StoreActivity)t();
        String googleKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        billingProcessor = activity.billingProcessor = new BillingProcessor(t() , googleKey, this );

        // Buy pro app
        proAppLayout = (RelativeLayout)rootView.findViewById(R.id.btnProApp);
        proAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("Purchase: PRO APP");
                if(!purchaseState.isProApp)
                    billingProcessor.D(activity,"net.peltenor.tamildic.proapp");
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
                if(!purchaseState.isAdFree)
                    billingProcessor.D(activity,"net.peltenor.tamildic.adfree");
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
                if(!purchaseState.isTranslator)
                    billingProcessor.D( activity, "net.peltenor.tamildic.translator" );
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
                if(!purchaseState.isPhraseBook)
                    billingProcessor.D(activity, "net.peltenor.tamildic.phrasebook" );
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
                if(!purchaseState.isFlashCard)
                    billingProcessor.D(activity,"net.peltenor.tamildic.flashcard");
                else
                    showDialog("Done","You already activated this feature.");
            }
        });

    }

    private void updateTickMarks(){
        if(purchaseState.isProApp)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase1)).setVisibility(View.VISIBLE);
        if(purchaseState.isAdFree)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase2)).setVisibility(View.VISIBLE);
        if(purchaseState.isTranslator)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase4)).setVisibility(View.VISIBLE);
        if(purchaseState.isPhraseBook)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase5)).setVisibility(View.VISIBLE);
        if(purchaseState.isFlashCard)
            ((ImageView)rootView.findViewById(R.id.imgTickPurchase6)).setVisibility(View.VISIBLE);
    }

    private void handlePurchaseSuccess(String productId){
        String message = "";
        if(productId.equals("net.peltenor.tamildic.proapp")){
            purchaseState.setPurchased(1);
            updateTickMarks();
            message = "Pro version activated successfully!";
        }else if(productId.equals("net.peltenor.tamildic.adfree")){
            purchaseState.setPurchased(2);
            updateTickMarks();
            message = "Advertisement removed successfully!!";
        }else if(productId.equals("net.peltenor.tamildic.translator")){
            purchaseState.setPurchased(4);
            updateTickMarks();
            message = "Translator activated successfully!";
        }else if(productId.equals("net.peltenor.tamildic.phrasebook")){
            purchaseState.setPurchased(6);
            updateTickMarks();
            message = "Phrase Book activated successfully!";
        }else if(productId.equals("net.peltenor.tamildic.flashcard")){
            purchaseState.setPurchased(5);
            updateTickMarks();
            message = "Flash Card activated successfully!";
        }else
            return;

        showDialog("Success",message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void K0(Bundle savedInstanceState) {
        super.K0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_store, container, false);
        purchaseState = new TrialPrefs( t() );
        // Set up billing and purchase buttons on a separate thread
        Thread mainActivityThread =  new Thread(new Runnable() {
            @Override
            public void run() {
                setupPurchaseButtons(rootView);

            }
        });
        mainActivityThread.start();
        return rootView;
    }

    @Override
    public void T0() {
        super.T0();
    }
    @Override
    public void c() {
        Logger.log("History Restored");
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        try {
            Logger.log("Error: " + throwable.toString());
        }catch (Throwable t){
            Logger.log("Throwable Error " + t);
        }
    }

    @Override
    public void o() {
        if(!t0())
            return;

        Logger.log("Initialized");
        String priceStr = "...";
        String priceStr2 = "...";
        String priceStr4 = "...";
        String priceStr5 = "...";
        String priceStr6 = "...";

        try {
            priceStr = billingProcessor.p("net.peltenor.tamildic.proapp").x;
            priceStr2 = billingProcessor.p("net.peltenor.tamildic.adfree").x;
            priceStr4 = billingProcessor.p("net.peltenor.tamildic.translator").x;
            priceStr5 = billingProcessor.p("net.peltenor.tamildic.phrasebook").x;
            priceStr6 = billingProcessor.p("net.peltenor.tamildic.flashcard").x;
        }catch (Exception ex) {
            Logger.log("Store Exception Occurred");
        }

        Logger.log("net.peltenor.tamildic.proapp PRICE: " + priceStr);

        ((TextView)rootView.findViewById(R.id.txtPurchase1)).setText(priceStr);
        ((TextView)rootView.findViewById(R.id.txtPurchase2)).setText(priceStr2);
        ((TextView)rootView.findViewById(R.id.txtPurchase4)).setText(priceStr4);
        ((TextView)rootView.findViewById(R.id.txtPurchase5)).setText(priceStr5);
        ((TextView)rootView.findViewById(R.id.txtPurchase6)).setText(priceStr6);

        checkOwnedPurchases();
        updateTickMarks();
    }

    @Override
    public void onProductPurchased(String productId, com.anjlab.android.iab.v3.h details) {
        Logger.log("Purchased: "+ productId);
        handlePurchaseSuccess(productId);
    }

    public void showDialog(String header, String message){
        new AlertDialog.Builder(t())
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
