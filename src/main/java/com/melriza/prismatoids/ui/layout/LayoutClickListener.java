/*
 * Passes scene2d clicks and change events on to a LayoutDialog. A click first goes through
 * ClickListener's own handling, and then the event's target actor goes to the dialog's clicked. A
 * change event's target goes to changed. With no dialog, this acts as a plain ClickListener.
 */
package com.melriza.prismatoids.ui.layout;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class LayoutClickListener extends ClickListener implements EventListener {
    private LayoutDialog target;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        if (target != null) {
            this.target.clicked(event.getTarget());
        }
    }

    @Override
    public boolean handle(Event event) {
        // The super call runs first so ClickListener's press and click tracking still works. Its
        // result is returned unchanged, and a ChangeEvent is not an InputEvent, so it never counts
        // as handled here.
        boolean handled = super.handle(event);
        if (target != null) {
            if (event instanceof ChangeListener.ChangeEvent) {
                target.changed(event.getTarget());
            }
        }
        return handled;
    }

    public LayoutClickListener(LayoutDialog dialog) {
        target = dialog;
    }

    public LayoutClickListener() {
    }
}
