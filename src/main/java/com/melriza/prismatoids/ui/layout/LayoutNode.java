/*
 * Holds one element of a parsed layout tree: its node type, style, text, icon and action settings,
 * the actor built for it, and links to its parent and ordered children. getLayout climbs to the
 * topmost ancestor and returns that node's layout field, so only the root's field matters for it.
 */
package com.melriza.prismatoids.ui.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LayoutNode {

    enum NodeType {
        container,
        dialog,
        table,
        row,
        button,
        scrollPane,
        label,
        select,
        image
    }

    LayoutContainer layout;
    LayoutStyle style = new LayoutStyle();
    NodeType nodeType;
    String name;
    String description;
    String text;
    String textId;
    String buttonType;
    String tooltip;
    String icon;
    String iconOff;
    String action;
    String hideAction;

    /**
     * Null by default, unlike children, which starts as an empty list.
     */
    Map<String,String> attributes = null;
    Array<String> options = null;

    public class ActionBinding {
        String key;
        String value;
    }

    ActionBinding binding = null;

    public LayoutContainer getLayout() {
        LayoutNode node = this;
        while(node.parent!=null) node = node.parent;
        return node.layout;
    }

    LayoutNode parent = null;
    List<LayoutNode> children = new LinkedList<LayoutNode>();
    Actor actor;

    public LayoutNode(LayoutNode parentNode, NodeType type) {
        parent = parentNode;
        nodeType = type;
    }

    @Override
    public String toString() {
        // Each child's full string is nested after children=, so the output covers the whole
        // subtree. Description, tooltip, attributes, options and binding are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("LayoutNode{");
        sb.append("style=").append(style);
        sb.append(", type=").append(nodeType);
        sb.append(", name='").append(name).append('\'');
        sb.append(", text='").append(text).append('\'');
        sb.append(", textId='").append(textId).append('\'');
        sb.append(", buttonType='").append(buttonType).append('\'');
        sb.append(", icon='").append(icon).append('\'');
        sb.append(", iconOff='").append(iconOff).append('\'');
        sb.append(", action='").append(action).append('\'');
        sb.append(", hideAction='").append(hideAction).append('\'');
        sb.append(", actor=").append(actor);
        sb.append(", children=");
        for(LayoutNode node : children) {
            sb.append(node.toString());
        }
        sb.append('}');
        return sb.toString();
    }
}
