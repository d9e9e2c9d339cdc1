/*
 * Connects the platform purchase system to the player profile: a completed purchase stores a
 * transaction id, unlocks the gold achievement, turns ads off and saves. New and restored
 * transactions both go through handlePurchase, which shows the buy button only while no
 * transaction id is stored. Without a purchase manager or a config, initialize returns before
 * installing, so no callbacks arrive.
 */
package app.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.StringBuilder;
import com.melriza.prismatoids.social.AdManager;
import com.melriza.prismatoids.ui.layout.LayoutContainer;

public class PurchaseHandler implements PurchaseObserver {

    /**
     * Class.toString yields "class " followed by the full class name.
     */
    private final static String logTag = PurchaseHandler.class.toString();
    private static PurchaseManager purchaseManager = null;
    private PurchaseManagerConfig pmc = null;
    private LayoutContainer uiScreen = null;

    public void initialize(LayoutContainer uiScreen, PurchaseManagerConfig pmc) {
        this.pmc = pmc;
        Gdx.app.log(logTag, "Initializing In-App-Purchases");
        this.uiScreen = uiScreen;
        if (!PurchaseSystem.hasManager() || pmc == null) {
            Gdx.app.log(logTag, "In-App-Purchases not supported on this platform");
            return;
        }
        purchaseManager = PurchaseSystem.getManager();
        PurchaseSystem.install(this, pmc);
    }

    @Override
    public void handleInstall() {
        Gdx.app.log(logTag, "Purchase Manager initialized");
        // Past purchases are restored right after install on every platform except iOS.
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            purchaseManager.purchaseRestore();
        }
    }

    @Override
    public void handleInstallError(Throwable e) {
        Gdx.app.log(logTag, "installError");
    }

    @Override
    public void handlePurchase(Transaction t) {
        Gdx.app.log(logTag, t.getIdentifier() + " Purchased: " + t.isPurchased());
        PlayerProfile prof = GameServices.getSaveData();
        if (t.isPurchased()) {
            // A non-empty stored id means a purchase is already recorded, so the method returns
            // without saving or updating the button.
            if (prof.getTransactionId() != null && prof.getTransactionId().length() > 0)
                return;
            StringBuilder id = new StringBuilder(128);
            // Joins store name and user id with a colon, then the cost directly followed by its
            // currency, the order id and the purchase text, separated by underscores.
            id.append(t.getStoreName()).append(":").append(t.getUserId()).append("_").append(t.getPurchaseCost()).append(t.getPurchaseCostCurrency()).append("_").append(t.getOrderId()).append("_").append(t.getPurchaseText());
            prof.setTransactionId(id.toString());
            prof.unlockGoldAchievement();
            AdManager.getInstance().setAdsEnabled(false);
        } else {
            // A transaction that is not purchased clears the id, which makes the buy button
            // visible again.
            prof.setTransactionId("");
        }
        GameServices.save();
        if (uiScreen != null)
            uiScreen.getButton("buyButton").setVisible(prof.getTransactionId() == null || prof.getTransactionId().length() == 0);
    }

    @Override
    public void handlePurchaseCanceled() {
        Gdx.app.log(logTag, "PurchaseCancelled");
    }

    @Override
    public void handlePurchaseError(Throwable e) {
        Gdx.app.log(logTag, "PurchaseError");
    }

    @Override
    public void handleRestore(Transaction[] transactions) {
        Gdx.app.log(logTag, "Restore");
        if (transactions.length > 0) {
            // Transactions are replayed in array order; once the first purchased one sets an id,
            // later purchased ones return early.
            for (Transaction t : transactions) {
                handlePurchase(t);
            }
        }
    }

    @Override
    public void handleRestoreError(Throwable e) {
        Gdx.app.log(logTag, "RestoreError");
    }

    public void startPurchase() {
        Gdx.app.log(logTag, "aboutToBuy");
        // Always buys the first offer in the config.
        purchaseManager.purchase(pmc.getOffer(0).getIdentifier());
        Gdx.app.log(logTag, "Bought");
    }
}
