/*
 * Builds and shows a modal dialog with one button per label in a pipe-separated string, and passes
 * the pressed button's label to a listener. The listener sits in a static field, so all instances
 * share it and each call to showChoiceDialog replaces it.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class ChoiceDialog extends Dialog {
    private static ResultListener listener;

    public ChoiceDialog(String title, Skin skin) {
        super(title, skin);
    }

    public static ChoiceDialog showChoiceDialog(ResultListener listener, Stage stage, Skin skin, String title, String message, String buttonMap) {
        // Example: "Yes|No" gives two buttons whose result objects are "Yes" and "No"; a string
        // made only of separators, such as "||", splits to an empty array and is rejected.
        String[] parts = buttonMap.split("[|]");
        if (parts.length == 0) {
            throw new RuntimeException("Invalid buttonMap " + buttonMap);
        }
        ChoiceDialog d = new ChoiceDialog(title, skin);
        d.text(message, skin.get("large", Label.LabelStyle.class));
        for (String part : parts) {
            d.button(part, part, skin.get("simplebutton", TextButton.TextButtonStyle.class));
        }
        ChoiceDialog.listener = listener;
        d.setModal(true);
        d.show(stage);
        return d;
    }

    @Override
    protected void result(Object object) {
        super.result(object);
        if (listener != null) {
            listener.onChoice((String) object);
        }
    }

    public interface ResultListener {
        public void onChoice(String result);
    }

}
