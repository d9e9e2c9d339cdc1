/*
 * Builds a scene2d button from a layout node, with an optional icon image and an optional label in
 * one table row; both are untouchable, so input goes to the button itself. Checking the button can
 * swap between two icons and between the main text and an alternative text through updateIcon and
 * updateText, which the constructor also calls once to set the starting look. When the node's
 * style names a notifier, a badge drawable is picked from a reward count in the save data. It is
 * drawn over the button after the normal drawing and refreshed on every layout pass.
 */
package com.melriza.prismatoids.ui.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Scaling;

import app.core.GameServices;

/**
 * Panel row composed of a checkbox/radiobutton (something that can be on/off),
 * an icon, and a label (option and description).
 *
 * Icons can have up to 2 states (think image and outline). Page layout can have
 * a tooltip and description/explanation that is only shown when the icon button
 * is turned off.
 *
 */
public class IconButton extends Button {
    private Skin skin;
    private TransformDrawable iconDrawable;
    private TransformDrawable iconOffDrawable;
    private Image iconImage;
    private Label label;
    private String iconText, altText;
    /**
     * True when there is a second icon or an alternative text, so checking the button changes what
     * it shows.
     */
    private boolean hasCheckedState=false;
    private String notifierKey=null;
    private TransformDrawable notifierDrawable=null;
    /**
     * Badge offset in unscaled units; the constructor multiplies both by the scale when a notifier
     * is set.
     */
    private float notifierX=10;
    private float notifierY=10;
    /**
     * Horizontal and vertical scale from the style's scaling value, 1 when none is given; applied
     * to the icon cell, the label font and the badge.
     */
    private float scaleX;
    private float scaleY;

    public IconButton(final LayoutContainer container, final LayoutNode node) {
        // The skin is looked up here for the superclass and again below for the field, since no
        // field can be assigned before the super call.
        super(LayoutManager.getSkin(container,node.style.skin),node.style.style);
        this.skin =LayoutManager.getSkin(container,node.style.skin);
        scaleX =1f;
        scaleY =1f;

        if (node.style.scaling!=null) {
            scaleX =LayoutParser.parseWidth(node.style.scaling);
            scaleY =LayoutParser.parseHeight(node.style.scaling);
        }

        Cell cell=null;
        if (node.icon!=null) {
            iconImage=new Image();
            // The skin drawable must be a TransformDrawable, or the cast throws
            // ClassCastException.
            iconDrawable =(TransformDrawable) (skin.getDrawable(node.icon));
            iconImage.setDrawable(iconDrawable);
            iconImage.setScaling(Scaling.stretch);
            iconImage.setTouchable(Touchable.disabled);
            iconImage.layout();

            if (node.iconOff!=null) {
                iconOffDrawable =(TransformDrawable)(skin.getDrawable(node.iconOff));
                hasCheckedState=true;
            }
            cell= add(iconImage).left();

            // Preferred cell size is the drawable's minimum size times the scale; e.g. a 64 by 64
            // icon at scale 0.5 gets a 32 by 32 cell.
            cell.prefWidth(iconDrawable.getMinWidth()*scaleX);
            cell.prefHeight(iconDrawable.getMinHeight()*scaleY);

        }
        if (node.text==null && node.textId==null) {
            // With no text, the icon alone is centered in its cell.
            if (cell!=null) cell.center();
        }
        else {
            iconText = LayoutManager.getText(node.textId, node.text);
            label = new Label(iconText, skin, "icon");
            if (scaleX!=1f || scaleY!=1f) {
                label.setFontScale(scaleX, scaleY);
            }
            label.setTouchable(Touchable.disabled);

            add(label).fillX().padLeft(5).right();

            if (node.tooltip != null || node.description!=null) {
                // The alternative text comes from the description and tooltip, and it is shown
                // while the button is unchecked.
                altText=LayoutManager.getText(node.description,node.tooltip);
                hasCheckedState = true;
            }
        }
        row();

        // Sets the starting icon and text from the initial checked state.
        updateIcon(isChecked());
        updateText(isChecked());

        if (node.style.notifier!=null) {
            notifierKey=node.style.notifier;
            updateBadge();
            // Offsets scale with the button; e.g. at scale 2 the badge shifts 20 units instead of
            // 10.
            notifierX *= scaleX;
            notifierY *= scaleY;

        }


    }

    /**
     * Reads the reward count for notifierKey. A count of -1 hides the badge, 1 to 9 picks a
     * numbered circle drawable, and any other count, including 0 and counts above 9, picks the
     * star drawable.
     */
    void updateBadge() {
        int badgeNum = GameServices.getSaveData().getAvailableRewards(notifierKey);
        if (badgeNum==-1) {
            notifierDrawable =null;
        }
        else if (badgeNum>=1 && badgeNum<=9) {
            notifierDrawable = (TransformDrawable) (skin.getDrawable("skin/redCircle"+badgeNum));
            notifierDrawable.setMinWidth(notifierDrawable.getMinWidth()*1f);
            notifierDrawable.setMinHeight(notifierDrawable.getMinHeight()*1f);

        }
        else {
            notifierDrawable = (TransformDrawable) (skin.getDrawable("skin/redCircleStar"));
            notifierDrawable.setMinWidth(notifierDrawable.getMinWidth()*1f);
            notifierDrawable.setMinHeight(notifierDrawable.getMinHeight()*1f);
        }

    }
    public void updateText(boolean checked) {
        // Shows the main text when checked and the alternative text when unchecked. The label
        // exists whenever either text is set, since both texts are only assigned in the
        // constructor's text branch.
        if (hasCheckedState && altText!=null) {
            label.setText(checked ? iconText:altText);
        }
        else if (iconText!=null) {
            label.setText(iconText);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch,parentAlpha);
        // The badge is drawn after the button so it sits on top; both the key and a resolved
        // drawable are needed.
        if (notifierKey!=null && notifierDrawable!=null) {
            notifierDrawable.draw(batch,
                    getX(18) - notifierDrawable.getMinWidth() / 2f - notifierX,
                            getY(18) - notifierDrawable.getMinHeight() / 2f - notifierY,
                    ( notifierDrawable.getMinWidth())*scaleX,
                    ( notifierDrawable.getMinHeight())*scaleY);
        }

    }

    @Override
    public void layout() {
        super.layout();
        // Re-reading the count on each layout pass lets the badge follow reward changes without a
        // separate refresh call.
        if (notifierKey!=null)
            updateBadge();

    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Without a second icon or an alternative text, the look does not depend on the checked
        // state, so nothing is updated.
        if (hasCheckedState) {
            updateIcon(isChecked());
            updateText(isChecked());
        }
    }

    @Override
    public void setDisabled(boolean disabled) {
        super.setDisabled(disabled);
        if (iconImage==null)
            return;
        // Disabling shows the second icon when there is one; enabling shows the icon that the
        // checked state gives.
        if (disabled && iconOffDrawable!=null)
            iconImage.setDrawable(iconOffDrawable);
        else
            updateIcon(isChecked());
    }

    public void updateIcon(boolean checked) {

        // With a second icon, checked shows the main icon and unchecked shows the second one.
        if (hasCheckedState && iconOffDrawable!=null) {
            iconImage.setDrawable(checked ? iconDrawable : iconOffDrawable);
        }
        else if (iconImage!=null) {
            if (isDisabled() && iconOffDrawable!=null) {
                iconImage.setDrawable(iconOffDrawable);
            }
            else
                iconImage.setDrawable(iconDrawable);
        }
    }



}
