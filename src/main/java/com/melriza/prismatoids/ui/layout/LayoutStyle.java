/*
 * Holds the styling and table-cell settings that LayoutParser reads from a node's JSON, one field
 * per key, with no logic beyond toString.
 */
package com.melriza.prismatoids.ui.layout;

public class LayoutStyle {

    /**
     * style and skin are names held as strings; LayoutParser sets style to "default" for labels
     * and select boxes that give none.
     */
    String style;
    String skin;
    /**
     * wrapFlag and modal start false, so an absent key reads as false; the other boxed fields
     * start null, meaning the key was not given.
     */
    Boolean wrapFlag = false;
    Boolean modal = false;
    Boolean fillParent;
    String fill;
    String expand;
    String uniform;
    String align;
    String size;
    String minSize;
    String maxSize;
    String prefSize;

    Float padding;
    Float padTop;
    Float padBottom;
    Float padLeft;
    Float padRight;

    Float space;
    Float spaceTop;
    Float spaceBottom;
    Float spaceLeft;
    Float spaceRight;
    /**
     * colspan is a primitive, so 0 rather than null stands for not set.
     */
    int colspan = 0;
    public String scaling;
    public String notifier;

    @Override
    public String toString() {
        return "LayoutStyle{" + "skin='" + skin + '\''
                        + ", modal='" + modal + '\''
                        + ", fillParent=" + fillParent
                        + ", fill='" + fill + '\''
                        + ", expand='" + expand + '\''
                        + ", uniform='" + uniform + '\''
                        + ", align='" + align + '\''
                        + ", wrap='" + wrapFlag + '\''
                        + ", size='" + size + '\''
                        + ", minSize='" + minSize + '\''
                        + ", maxSize='" + maxSize + '\''
                        + ", prefSize='" + prefSize + '\''
                        + ", padding=" + padding
                        + ", padTop=" + padTop + ", padBottom=" + padBottom
                        + ", padLeft=" + padLeft + ", padRight=" + padRight + ", space=" + space + ", spaceTop=" + spaceTop
                        + ", spaceBottom=" + spaceBottom + ", spaceLeft=" + spaceLeft + ", spaceRight=" + spaceRight + ", colSpan="
                        + colspan + ", scaling=" + scaling + '}';
    }

}
