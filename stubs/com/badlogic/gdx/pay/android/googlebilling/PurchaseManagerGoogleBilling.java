// Stand-in for gdx-pay's Google Play billing manager: there is no store, so a purchase ends in error and a restore finds nothing; only a test's deliverPurchase delivers one.
package com.badlogic.gdx.pay.android.googlebilling;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.Date;

public class PurchaseManagerGoogleBilling implements PurchaseManager {

    private PurchaseObserver observer;

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        // Always reports an error here, whereas gdx-pay's manager starts the Google Play purchase
        // flow.
        observer.handlePurchaseError(new GdxPayException("Google Play billing is not available: " + identifier));
    }

    @Override
    public void purchaseRestore() {
        observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }

    // Only tests call this: the store reports the offer as bought.
    public void deliverPurchase(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setOrderId("stand-in-order");
        transaction.setPurchaseTime(new Date());
        transaction.setPurchaseText("Purchased: " + identifier);
        observer.handlePurchase(transaction);
    }
}
