/*
 * Builds a scene2d Dialog from a layout tree. The constructor takes the title, skin and style from
 * the root node, fills the dialog through LayoutContainer.fillDialog with one shared click
 * listener, and stores itself as the root node's actor. The position is computed against a host
 * container and recomputed after show and on resize; resize can also reload the layout when the
 * device orientation no longer matches. show and hide play enter and exit animations named in the
 * root node, and a touch outside a non-modal dialog closes it.
 */
package com.melriza.prismatoids.ui.layout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;

import app.core.Device;
import app.core.GameConfig;

/**
 * Dialog with auto positioned relative to source.
 *
 *
 */
public class LayoutDialog extends Dialog {

    private static final String TAG="LayoutDialog";

    /**
     * layout is the dialog's own tree; container is the layout the dialog is positioned against.
     */
    protected LayoutContainer layout;
    protected LayoutContainer container;
    /**
     * One listener serves every fill, including refills in resize.
     */
    protected final LayoutClickListener listener;

    public LayoutDialog(LayoutContainer layout, LayoutContainer container) {
        super(layout.getRoot().text,
                LayoutManager.getSkin(layout),
                layout.getRoot().style.style==null ? "default" : layout.getRoot().style.style);


        this.layout=layout;
        this.container=container;

        listener=new LayoutClickListener(this);

        layout.fillDialog(this, listener);

        setModal(layout.getRoot().style.modal);

        if (layout.getRoot().style.align!=null) {
            int a=LayoutParser.parseAlignment(layout.getRoot().style.align);
            align(a);
            // The same alignment sets the origin, which scale animations use as their pivot.
            setOrigin(a);
        }

        addListener(new EventListener() {
            public boolean handle(Event event) {
                return LayoutDialog.this.handle(event);
            }
        });

        addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A touch that misses every child or falls outside the dialog's bounds closes a
                // non-modal dialog. The event is cancelled so it goes no further, and false is
                // returned either way.
                Actor hit=hit(x,y,true);
                if (!layout.getRoot().style.modal
                && (hit==null || x < 0 || x > getWidth() || y < 0 || y > getHeight())) {
                    event.cancel();
                    hide();
                }
                return false;
            }
        });

        // Storing the dialog as the root's actor lets code that reads the tree find it.
        layout.getRoot().actor=this;

        if (layout.getRoot().style.size!=null)
            setSize(LayoutParser.parseWidth(layout.getRoot().style.size), LayoutParser.parseHeight(layout.getRoot().style.size));

        }


    public void defaultPosition() {
        // The position comes from the root node computed against the host container, not against
        // this dialog's own layout.
        Vector2 v=LayoutParser.computePosition(layout.getRoot(),container);
        setPosition(v.x,v.y);
    }

    public boolean handle(Event event) {
        if (event instanceof FocusListener.FocusEvent) {
            Gdx.app.log(TAG, "change of focus");
        }
        return false;
    }

    @Override
    public void hide() {
        TemporalAction a=null;
        // The animation is the one that hideAction names.
        if (layout.getRoot().hideAction!=null) {
            switch (layout.getRoot().hideAction) {
                case "bounce":
                    a = Actions.moveBy(0f, -GameConfig.getUiWidth(), 0.4f, Interpolation.swing);
                    break;
                case "slide":
                    a = Actions.moveBy(GameConfig.getUiHeight(), 0f, 0.4f, Interpolation.linear);
                    break;
                case "scale":
                    a = Actions.scaleTo(1,0,0.15f, Interpolation.linear);
                    break;
                case "expand":
                    // Scaling to zero about the center makes the dialog shrink into its middle.
                    setOrigin(Align.center);
                    a = Actions.scaleTo(0,0,0.15f, Interpolation.bounce);
                    break;

            }
        }
        // A missing or unknown name falls back to Dialog's own hide.
        if (a==null)
            super.hide();
        else
            super.hide(a);
    }

    public void resize(LayoutContainer container) {
        this.container=container;
        // Rebuild the layout when its orientation does not match the device's.
        if ((layout.getOrientation()==2 && Device.isLandscape())
                || (layout.getOrientation()==1 && !Device.isLandscape())) {
            // Orientation 0 never triggers this. The reloaded layout replaces the field, so later
            // shows, hides and badge refreshes use it.
            layout = LayoutManager.getLayout(layout.getName());
            layout.getRoot().actor=this;

            // Old actors are cleared before refilling, so the new tree does not stack onto the old
            // one.
            clearChildren();
            layout.fillDialog(this, listener);

        }

        // recompute position
        defaultPosition();

    }

    @Override
    public Dialog show(Stage stage) {
        setStage(stage);
        SequenceAction a=null;

        if (layout.getRoot().action!=null) {
            switch (layout.getRoot().action) {
                // Each sequence first jumps the dialog away at once, then moves or scales it back
                // over 0.4 or 0.15 seconds; e.g. slide starts one UI height to the right and moves
                // left by the same amount.
                case "bounce":
                    a = Actions.sequence(Actions.moveBy(0f, -GameConfig.getUiWidth()), Actions.moveBy(0f, +GameConfig.getUiWidth(), 0.4f, Interpolation.swing));
                    break;
                case "slide":
                    a = Actions.sequence(Actions.moveBy(GameConfig.getUiHeight(), 0f), Actions.moveBy(-GameConfig.getUiHeight(), 0f, 0.4f, Interpolation.linear));
                    break;
                case "scale":
                    a = Actions.sequence(Actions.scaleTo(1,0), Actions.scaleTo(1, 1, 0.15f, Interpolation.linear));
                    break;
                case "expand":
                    // The origin is centered and the dialog placed around it before it scales up
                    // from zero.
                    setOrigin(Align.center);
                    setX(getOriginX() - getWidth() / 2);
                    setY(getOriginY() - getHeight() / 2);
                    a = Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 0.15f, Interpolation.bounce));
                    break;

            }
        }
        // Without an animation, the default show runs and defaultPosition then overrides its
        // placement.
        if( a==null) {
            super.show(stage);
            defaultPosition();
            return this;
        }

        // Pending actions are cleared so an unfinished hide does not run alongside the show
        // sequence.
        clearActions();
        // Keeping within the stage is turned off so the off-stage start of the sequence is not
        // pulled back inside.
        setKeepWithinStage(false);
        super.show(stage,a);

        // Positioning after show replaces the placement that show makes. The moveBy steps are
        // relative, so they start from this position.
        defaultPosition();

        return this;
    }

    public void updateNotifiers() {
        layout.refreshBadges();
    }

    /**
     * Both do nothing in this class; being public and non-final, they can be overridden by
     * subclasses.
     */
    public void clicked(Actor button) {

    }
    public void changed(Actor button) {

    }

}
