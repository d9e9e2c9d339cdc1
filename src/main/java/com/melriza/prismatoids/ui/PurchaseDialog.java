/*
 * Purchase dialog built from the "purchase" layout, offering a single entitlement. The constructor
 * builds the purchase configuration once from two layout texts. Every show() hands that
 * configuration, with the menu, to the shared PurchaseHandler before display. The buy button
 * starts a purchase and the cancel button closes the dialog.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.melriza.prismatoids.social.SnapshotManager;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutDialog;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.core.PurchaseHandler;

public class PurchaseDialog extends LayoutDialog {
    private final String goldName, goldId;
    private final Button cancelButton, buyGoldButton;
    private PurchaseManagerConfig purchaseConfig = null;
    private Offer offer;
    private PurchaseHandler purchaseManager;
    private LayoutContainer menu;

    public PurchaseDialog(LayoutContainer menu, PurchaseHandler v) {
        super(LayoutManager.getLayout("purchase"), menu);
        this.menu = menu;
        purchaseManager = v;

        // Both texts default to empty when the layout lacks them; the id becomes the store
        // parameter and the name the offer identifier.
        goldName = LayoutManager.getText("PrismatoidsGold", "");
        goldId = LayoutManager.getText("InAppGoldID", "");
        buyGoldButton = layout.getButton("buyButton");
        cancelButton = layout.getButton("cancelButton");

        purchaseConfig = new PurchaseManagerConfig();
        purchaseConfig.addStoreParam("GooglePlay", goldId);
        offer = new Offer();
        offer.setType(OfferType.ENTITLEMENT);
        offer.setIdentifier(goldName);
        purchaseConfig.addOffer(offer);
    }

    @Override
    public void clicked(Actor o) {
        super.clicked(o);
        Gdx.app.debug("PurchaseDialog", "Got a click");
        // Climbs to the enclosing Button; touches outside any button stop here.
        while (o != null && !(o instanceof Button)) {
            o = o.getParent();
        }
        if (o == null) return;
        Gdx.app.debug("PurchaseDialog", "Got button " + o);
        if (o == buyGoldButton) {
            Gdx.app.debug("PurchaseDialog", "Buying gold " + o);
            // Buying leaves the dialog open; only the cancel button hides it.
            purchaseManager.startPurchase();
            SnapshotManager.logScreen("Buy Gold Pressed");
        }

        if (o == cancelButton) {
            hide();
        }

    }

    @Override
    public Dialog show(Stage stage) {

        // Runs on every show, so the handler is initialized again each time the dialog opens.
        purchaseManager.initialize(menu, purchaseConfig);

        return super.show(stage);
    }
}
