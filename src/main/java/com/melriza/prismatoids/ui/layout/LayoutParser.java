/*
 * Turns a JSON layout description into a tree of LayoutNode objects, and later places each node's
 * actor on screen. parseChildren walks one JSON object in order. Element keys such as table, row,
 * button or label create a child node, attach it to the current node and recurse into it. Every
 * other key writes a property onto the current node or its LayoutStyle. computePosition runs once
 * actors exist and have their sizes, and turns a node's position binding into a Vector2 using
 * parseAlignment, parseWidth and parseHeight, which read "WxH" strings or a single number.
 */
package com.melriza.prismatoids.ui.layout;

import app.core.GameConfig;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

/**
 * Has only static helpers and holds no state; everything it produces is written into the
 * LayoutNode passed in or returned as a new Vector2.
 */
public class LayoutParser {


    /**
     * Fills node from the members of jsonValue, depth first. Each child element is added to
     * node.children before its own members are parsed, so the child list keeps the JSON order.
     * Keys with no case, including "name" itself, are skipped silently, because the parent reads
     * the name when it builds the child.
     */
    static void parseChildren(JsonValue jsonValue, LayoutContainer layoutContainer, LayoutNode node) {
        LayoutManager.getSkin(layoutContainer, node.style.skin);

        // Members are visited in document order, so a property of this node is only visible to a
        // child that reads it from the parent if the key comes before that child in the JSON.
        for (JsonValue value = jsonValue.child; value != null; value = value.next) {

            String name = value.name();
            // Each case either creates a child node (the element keys) or sets one property of
            // node; a repeated property key overwrites the earlier value.
            switch (name) {
                case "table": {

                    // getString with no default makes "name" required for a table; libGDX throws
                    // IllegalArgumentException when it is absent.
                    String childName = value.getString("name");
                    LayoutNode child = new LayoutNode(node, LayoutNode.NodeType.table);
                    child.name = childName;
                    node.children.add(child);
                    // The table's Skin is chosen before recursing: the table's own "skin" member
                    // if present, else the parent's skin as parsed so far. For example, a table
                    // with no skin inside a parent with skin "a" gets "a", but only if the
                    // parent's "skin" key came before the table.
                    Skin skin = LayoutManager.getSkin(layoutContainer, value.getString("skin", node.style.skin));
                    child.actor = new Table(skin);
                    LayoutParser.parseChildren(value, layoutContainer, child);
                    break;
                }
                case "contents": {

                    // contents and buttons build the same table node as "table", but with a fixed
                    // node name instead of one read from the JSON.
                    LayoutNode child = new LayoutNode(node, LayoutNode.NodeType.table);
                    child.name = "contents";
                    node.children.add(child);
                    Skin skin = LayoutManager.getSkin(layoutContainer, value.getString("skin", node.style.skin));
                    child.actor = new Table(skin);
                    LayoutParser.parseChildren(value, layoutContainer, child);
                    break;
                }
                case "buttons": {

                    LayoutNode child = new LayoutNode(node, LayoutNode.NodeType.table);
                    child.name = "buttons";
                    node.children.add(child);
                    Skin skin = LayoutManager.getSkin(layoutContainer, value.getString("skin", node.style.skin));
                    child.actor = new Table(skin);
                    LayoutParser.parseChildren(value, layoutContainer, child);
                    break;
                }
                case "row": {
                    // A row gets no name and no actor here; only its parsed children and
                    // properties are kept.
                    LayoutNode child = new LayoutNode(node, LayoutNode.NodeType.row);
                    node.children.add(child);
                    LayoutParser.parseChildren(value, layoutContainer, child);
                    break;
                }
                case "button": {
                    // Button, scroll pane and image nodes get only their name and parsed
                    // properties; no actor is created for them during parsing.
                    String childName = value.getString("name");
                    LayoutNode child = new LayoutNode(node, LayoutNode.NodeType.button);
                    child.name = childName;
                    node.children.add(child);
                    LayoutParser.parseChildren(value, layoutContainer, child);
                    break;
                }
                case "scrollPane": {
                    String childName = value.getString("name");
                    LayoutNode child = new LayoutNode(node, LayoutNode.NodeType.scrollPane);
                    child.name = childName;
                    node.children.add(child);
                    LayoutParser.parseChildren(value, layoutContainer, child);
                    break;
                }
                case "image": {
                    String childName = value.getString("name");
                    LayoutNode child = new LayoutNode(node, LayoutNode.NodeType.image);
                    child.name = childName;
                    node.children.add(child);
                    LayoutParser.parseChildren(value, layoutContainer, child);
                    break;
                }
                case "label": {
                    String childName = value.getString("name");

                    LayoutNode child = new LayoutNode(node, LayoutNode.NodeType.label);
                    child.name = childName;
                    node.children.add(child);

                    LayoutParser.parseChildren(value, layoutContainer, child);
                    // This check runs after the recursion because the label's own "style" key is
                    // read inside it; the style falls back to "default" only when none was given.
                    if (child.style.style == null) {
                        child.style.style = "default";
                    }
                    break;
                }
                case "select": {
                    String childName = value.getString("name");

                    LayoutNode child = new LayoutNode(node, LayoutNode.NodeType.select);
                    child.name = childName;
                    node.children.add(child);

                    LayoutParser.parseChildren(value, layoutContainer, child);
                    // Same fallback as for labels, applied once the select's members are parsed.
                    if (child.style.style == null) {
                        child.style.style = "default";
                    }
                    break;
                }
                case "keys": {
                    // A fresh map replaces any earlier attributes, so a second "keys" object on
                    // the same node discards the first; within one object a repeated name keeps
                    // its last value.
                    node.attributes = new HashMap<String, String>();
                    for (JsonValue subValue : value) {
                        node.attributes.put(subValue.name(), subValue.asString());
                    }
                    break;
                }
                case "items": {
                    // items likewise replaces the whole options list, keeping the entries in JSON
                    // order.
                    node.options = new Array<String>();
                    for (JsonValue subValue : value) {
                        node.options.add(subValue.asString());
                    }
                    break;
                }
                case "style": {
                    node.style.style = value.asString();
                    break;
                }
                case "action": {
                    node.action = value.asString();
                    break;
                }
                case "hideAction": {
                    node.hideAction = value.asString();
                    break;
                }
                case "buttonType": {
                    node.buttonType = value.asString();
                    break;
                }
                case "text": {
                    node.text = value.asString();
                    break;
                }
                case "textId": {
                    node.textId = value.asString();
                    break;
                }
                case "size": {
                    // Size strings are kept raw here, so nothing about their format is checked at
                    // parse time.
                    node.style.size = value.asString();
                    break;
                }
                case "minSize": {
                    node.style.minSize = value.asString();
                    break;
                }
                case "maxSize": {
                    node.style.maxSize = value.asString();
                    break;
                }
                case "prefSize": {
                    node.style.prefSize = value.asString();
                    break;
                }

                case "fillParent": {
                    node.style.fillParent = value.asBoolean();
                    break;
                }
                case "wrap": {
                    node.style.wrapFlag = value.asBoolean();
                    break;
                }
                case "modal": {
                    node.style.modal = value.asBoolean();
                    break;
                }
                case "fill": {
                    node.style.fill = value.asString();
                    break;
                }
                case "expand": {
                    node.style.expand = value.asString();
                    break;
                }
                case "uniform": {
                    node.style.uniform = value.asString();
                    break;
                }
                case "align": {
                    node.style.align = value.asString();
                    break;
                }
                case "padding": {
                    // The padding and spacing values are boxed floats, so they stay null when
                    // their key is absent.
                    node.style.padding = value.asFloat();
                    break;
                }
                case "padTop": {
                    node.style.padTop = value.asFloat();
                    break;
                }
                case "padBottom": {
                    node.style.padBottom = value.asFloat();
                    break;
                }
                case "padLeft": {
                    node.style.padLeft = value.asFloat();
                    break;
                }
                case "padRight": {
                    node.style.padRight = value.asFloat();
                    break;
                }
                case "space": {
                    node.style.space = value.asFloat();
                    break;
                }
                case "spaceTop": {
                    node.style.spaceTop = value.asFloat();
                    break;
                }
                case "spaceBottom": {
                    node.style.spaceBottom = value.asFloat();
                    break;
                }
                case "spaceLeft": {
                    node.style.spaceLeft = value.asFloat();
                    break;
                }
                case "spaceRight": {
                    node.style.spaceRight = value.asFloat();
                    break;
                }
                case "skin": {
                    node.style.skin = value.asString();
                    break;
                }
                case "textOff": {
                    // textOff and textIdOff are stored in tooltip and description, not in fields
                    // named after the keys.
                    node.tooltip = value.asString();
                    break;
                }
                case "textIdOff": {
                    node.description = value.asString();
                    break;
                }
                case "iconOff": {
                    node.iconOff = value.asString();
                    break;
                }
                case "colspan": {
                    // colspan is read as an int and overwrites the default of 0 in LayoutStyle.
                    node.style.colspan = value.asInt();
                    break;
                }
                case "position": {
                    // position holds a "type" and a "value" member. Any other member is ignored,
                    // and a missing one leaves its side of the binding null. computePosition later
                    // reads type as the mode and value as its argument.
                    String type = null;
                    String alignment = null;
                    for (JsonValue subValue : value) {
                        String key = subValue.name();
                        switch (key) {
                            case "type":
                                type = subValue.asString();
                                break;
                            case "value":
                                alignment = subValue.asString();
                                break;
                        }
                    }
                    // ActionBinding is an inner class of LayoutNode, so it is created through the
                    // node instance.
                    node.binding = node.new ActionBinding();
                    node.binding.key = type;
                    node.binding.value = alignment;
                    break;
                }
                case "icon": {
                    node.icon = value.asString();
                    break;
                }
                case "scaling": {
                    node.style.scaling = value.asString();
                    break;
                }
                case "notifier": {
                    node.style.notifier = value.asString();
                    break;
                }

            }
        }


    }



    /**
     * Returns the part before the first "x", or the whole string when there is none: "120x40"
     * gives 120 and "64" gives 64. Float.valueOf throws NumberFormatException for text that is not
     * a number.
     */
    public static float parseWidth(String sizeDef) {
        if (sizeDef.contains("x")) {
            return Float.valueOf(sizeDef.split("x")[0]);

        } else {

            return Float.valueOf(sizeDef);
        }
    }

    /**
     * Builds a libGDX Align mask from tokens joined by "|", applied left to right. "top|left"
     * gives top (2), then 2|8 = 10, which is Align.topLeft. "left|right" ends as right alone.
     * "center" resets the mask to 1, so "left|center" gives 1 but "center|left" gives 9. Unknown
     * tokens are ignored, and an empty string gives 0.
     */
    public static int parseAlignment(String alignmentDef) {
        String[] tokens = alignmentDef.split("[|]");
        int align = 0;
        for (String token : tokens) {
            if (token.isEmpty()) {
                continue;
            }
            // each side sets its own bit and clears the opposite one
            switch (token) {
                case "center":
                    align = Align.center;

                    break;
                case "left":
                    align = (align | Align.left) & ~Align.right;
                    break;
                case "right":
                    align = (align | Align.right) & ~Align.left;
                    break;
                case "top":
                    align = (align | Align.top) & ~Align.bottom;
                    break;
                case "bottom":
                    align = (align | Align.bottom) & ~Align.top;

                    break;
            }
        }

        return align;

    }

    /**
     * Returns the part after the "x", or the whole string when there is none, so "120x40" gives 40
     * and "64" gives 64.
     */
    public static float parseHeight(String sizeDef) {
        if (sizeDef.contains("x")) {
            return Float.valueOf(sizeDef.split("x")[1]);
        } else {
            return Float.valueOf(sizeDef);
        }
    }

    /**
     * Returns the bottom-left point for node.actor, so the actor must already exist with its final
     * size. Without a binding the actor is centred using GameConfig's UI size. Otherwise
     * binding.key selects the mode: "align" pins the actor to an edge or corner of the UI,
     * "absolute" uses literal coordinates, and any other key is read as sides relative to another
     * named actor.
     */
    public static Vector2 computePosition(LayoutNode node, LayoutContainer container) {
        Vector2 vector2 = new Vector2();
        // This centred point is the default and stays in place for any mode or mask that sets
        // nothing.
        vector2.x = GameConfig.getUiHeight() / 2 - node.actor.getWidth() / 2;
        vector2.y = GameConfig.getUiWidth() / 2 - node.actor.getHeight() / 2;
        if (node.binding == null) {
            return vector2;
        }
        if (node.binding.key.equals("align")) {
            int align = LayoutParser.parseAlignment(node.binding.value);
            // Only the exact masks listed move the actor; a combined mask such as center|left (9)
            // matches no case and keeps the centred default. For "top|right" the mask is 18,
            // Align.topRight, giving x = getUiHeight() - width and y = getUiWidth() - height.
            switch (align) {
                case Align.center:
                    vector2.x = GameConfig.getUiHeight() / 2 - node.actor.getWidth() / 2;
                    vector2.y = GameConfig.getUiWidth() / 2 - node.actor.getHeight() / 2;
                    break;
                case Align.left:
                    vector2.x = 0;
                    vector2.y = GameConfig.getUiWidth() / 2 - node.actor.getHeight() / 2;
                    break;
                case Align.right:
                    vector2.x = GameConfig.getUiHeight() - node.actor.getWidth();
                    vector2.y = GameConfig.getUiWidth() / 2 - node.actor.getHeight() / 2;
                    break;
                case Align.top:
                    vector2.x = GameConfig.getUiHeight() / 2 - node.actor.getWidth() / 2;
                    vector2.y = GameConfig.getUiWidth() - node.actor.getHeight();
                    break;
                case Align.topRight:
                    vector2.x = GameConfig.getUiHeight() - node.actor.getWidth();
                    vector2.y = GameConfig.getUiWidth() - node.actor.getHeight();
                    break;
                case Align.bottom:
                    vector2.y = 0;
                    vector2.x = GameConfig.getUiHeight() / 2 - node.actor.getWidth() / 2;
                    break;
                case Align.bottomLeft:
                    vector2.y = 0;
                    vector2.x = 0;
                    break;
                case Align.bottomRight:
                    vector2.y = 0;
                    vector2.x = GameConfig.getUiHeight() - node.actor.getWidth();

                    break;
                case Align.topLeft:
                    vector2.x = 0;
                    vector2.y = GameConfig.getUiWidth() - node.actor.getHeight();
                    break;
            }
        } else if (node.binding.key.equals("absolute")) {
            // binding.value is read as "XxY": "200x120" places the actor at (200, 120) and "50" at
            // (50, 50).
            vector2.x = LayoutParser.parseWidth(node.binding.value);
            vector2.y = LayoutParser.parseHeight(node.binding.value);
        } else {
            // Relative mode parses binding.key with the same rules as parseAlignment, but uses
            // "above" and "below" for the vertical sides; "top" and "bottom" are not recognised
            // here.
            String[] tokens = node.binding.key.split("[|]");
            int align = 0;
            for (String token : tokens) {
                if (token.isEmpty()) {
                    continue;
                }
                switch (token) {
                    case "center":
                        align = Align.center;

                        break;
                    case "left":
                        align = (align | Align.left) & ~Align.right;
                        break;
                    case "right":
                        align = (align | Align.right) & ~Align.left;
                        break;
                    case "above":
                        align = (align | Align.top) & ~Align.bottom;
                        break;
                    case "below":
                        align = (align | Align.bottom) & ~Align.top;

                        break;
                }
            }
            // The reference actor is looked up by the name in binding.value, first in container
            // and then in node.getLayout(). Each is tried for button, label, image, scroll pane,
            // select box and table in that order, and the first match wins, so a name shared by
            // two kinds resolves to the earlier one.
            Actor other = container.getButton(node.binding.value);
            if (other == null) {
                other = container.getLabel(node.binding.value);
            }
            if (other == null) {
                other = container.getImage(node.binding.value);
            }
            if (other == null) {
                other = container.getScrollPane(node.binding.value);
            }
            if (other == null) {
                other = container.getSelectBox(node.binding.value);
            }
            if (other == null) {
                other = container.getTable(node.binding.value);
            }
            if (other == null) {
                other = node.getLayout().getButton(node.binding.value);
            }
            if (other == null) {
                other = node.getLayout().getLabel(node.binding.value);
            }
            if (other == null) {
                other = node.getLayout().getImage(node.binding.value);
            }
            if (other == null) {
                other = node.getLayout().getScrollPane(node.binding.value);
            }
            if (other == null) {
                other = node.getLayout().getSelectBox(node.binding.value);
            }
            if (other == null) {
                other = node.getLayout().getTable(node.binding.value);
            }
            // When no actor matches the name, or the mask has no case here, the centred default is
            // returned. The 1-unit offsets leave a one-unit gap between the
            // two actors.
            if (other != null) {
                // Uses the other actor's current position and size, so that actor must already be
                // placed. For example, with other at (100, 50) sized 80x20 and this actor sized
                // 40x10, "right" gives x = 100 + 80 + 1 = 181 and y = 50 + 10 - 5 = 55, while
                // "below" gives x = 100 + 40 - 20 = 120 and y = 50 - 1 - 10 = 39.
                switch (align) {
                    case Align.center:
                        vector2.x = other.getX() + other.getWidth() / 2 - node.actor.getWidth() / 2;
                        vector2.y = other.getY() + other.getHeight() / 2 - node.actor.getHeight() / 2;
                        break;
                    case Align.left:
                        vector2.x = other.getX() - 1 - node.actor.getWidth();
                        vector2.y = other.getY() + other.getHeight() / 2 - node.actor.getHeight() / 2;
                        break;
                    case Align.right:
                        vector2.x = other.getX() + other.getWidth() + 1;
                        vector2.y = other.getY() + other.getHeight() / 2 - node.actor.getHeight() / 2;
                        break;

                    case Align.top:
                        vector2.x = other.getX() + other.getWidth() / 2 - node.actor.getWidth() / 2;
                        vector2.y = other.getY() + 1 + other.getHeight();
                        break;
                    case Align.topLeft:
                        vector2.x = other.getX() - 1 - node.actor.getWidth();
                        vector2.y = other.getY() + 1 + other.getHeight();
                        break;

                    case Align.bottom:
                        vector2.x = other.getX() + other.getWidth() / 2 - node.actor.getWidth() / 2;
                        vector2.y = other.getY() - 1 - node.actor.getHeight();
                        break;
                    case Align.bottomLeft:
                        vector2.x = other.getX() - 1 - node.actor.getWidth();
                        vector2.y = other.getY() - 1 - node.actor.getHeight();
                        break;
                    case Align.bottomRight:
                        vector2.x = other.getX() + other.getWidth() + 1;
                        vector2.y = other.getY() - 1 - node.actor.getHeight();
                        break;
                    case Align.topRight:
                        vector2.x = other.getX() + other.getWidth() + 1;
                        vector2.y = other.getY() + 1 + other.getHeight();
                        break;
                }
            }

        }

        return vector2;
    }


}
