/*
 * Loads JSON layout files into two static caches, one for each orientation, and hands layouts out
 * by name along with registered skins and localized strings. loadLayoutList reads
 * layout/layouts.json and loads each listed stage and dialog. On mobile, orientation-specific
 * files are tried first, and a shared file fills whichever orientation is still missing. getLayout
 * then chooses between the two caches from the device type and orientation. All state is static
 * and shared, so layouts must be loaded and skins registered before anything looks them up.
 */
package com.melriza.prismatoids.ui.layout;

import app.core.Device;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

public class LayoutManager {
    private static Map<String,Skin> skins = new HashMap<String,Skin>();
    private static Map<String,LayoutContainer> landscapeLayouts = new HashMap<String,LayoutContainer>();
    private static Map<String,LayoutContainer> portraitLayouts = new HashMap<String,LayoutContainer>();
    /**
     * Created lazily by the first getText call.
     */
    private static I18NBundle bundle;

    public static void registerSkin(String name, Skin skin) {
        skins.put(name,skin);
    }

    public static void loadLayoutList() {
        FileHandle file = Gdx.files.internal("layout/layouts.json");
        // A missing list is not an error; nothing gets loaded.
        if(!file.exists()) return;
        try {
            JsonValue root = new JsonReader().parse(file);
            JsonValue subnode = root.get("stages");
            if (subnode != null) {
                // Dialog entries are loaded with isDialog set, which adds -dlg to the file names
                // tried.
                for (JsonValue node : subnode) loadLayout(node.asString(),false);
            }
            subnode = root.get("dialogs");
            if (subnode != null) {
                for (JsonValue node : subnode) loadLayout(node.asString(),true);
            }
        } catch(Exception e) {
            Gdx.app.error("LayoutManager","Failed to load the list of layouts",e);
        }
    }

    public static LayoutContainer getLayout(String name) {
        LayoutContainer layout;
        Application.ApplicationType type = Gdx.app.getType();
        LayoutContainer portraitLayout = portraitLayouts.get(name);
        LayoutContainer landscapeLayout = landscapeLayouts.get(name);
        // Desktop and WebGL only ever load the shared file, and it is stored in both caches, so
        // for them the final else branch returns it.
        boolean desktop = type==Application.ApplicationType.Desktop || type==Application.ApplicationType.WebGL;
        // On mobile, a layout that exists in only one orientation is used whatever the current
        // orientation is.
        if(!desktop && portraitLayout==null && landscapeLayout!=null) {
            layout = landscapeLayout;
            Device.notifyProgress(1);
        } else if (!desktop && landscapeLayout==null && portraitLayout!=null) {
            layout = portraitLayout;
            Device.notifyProgress(2);
        } else if (!desktop && portraitLayout!=null && landscapeLayout!=null) {
            Device.notifyProgress(0);
            layout = Device.isLandscape() ? landscapeLayout : portraitLayout;
        } else {
            // Also reached when neither cache has the name; null is then returned, and on mobile a
            // debug message is logged.
            layout = portraitLayout;
            if(!desktop && layout==null) {
                Gdx.app.debug("LayoutManager","Couldn't find layout '"+name+"' did you remember to load it?");
            }
        }
        return layout;
    }

    /**
     * Example: dialog "menu" on a phone tries layout/phone/menu-dlg-land.json, then
     * layout/phone/menu-dlg-port.json, then layout/phone/menu-dlg.json for any orientation still
     * unfilled.
     */
    private static void loadLayout(String layoutID, boolean isDialog) {
        boolean needLandscape = true;
        boolean needPortrait = true;
        FileHandle file;
        Application.ApplicationType type = Gdx.app.getType();

        if(type != Application.ApplicationType.Desktop && type != Application.ApplicationType.WebGL) {
            file = Gdx.files.internal("layout/" + getLayoutDirectory() + layoutID + (isDialog ? "-dlg" : "") + "-land" + ".json");
            if (file.exists()) {
                try {
                    landscapeLayouts.put(layoutID, parseLayout(layoutID, file, 1, isDialog));
                    needLandscape = false;
                } catch (Exception e) {
                    Gdx.app.error("LayoutManager", e.toString());
                }
            }
        }
        file = Gdx.files.internal("layout/"+getLayoutDirectory()+layoutID+(isDialog?"-dlg":"")+"-port"+".json");
        // The path is built on every platform, but the file is only checked and parsed on mobile.
        if(type != Application.ApplicationType.Desktop && type != Application.ApplicationType.WebGL && file.exists()) {
            try {
                portraitLayouts.put(layoutID,parseLayout(layoutID,file, 2, isDialog));
                needPortrait = false;
            } catch(Exception e) {
                Gdx.app.error("LayoutManager",e.toString());
            }
        }
        if(needLandscape || needPortrait) {
            file = Gdx.files.internal("layout/"+getLayoutDirectory()+layoutID+(isDialog?"-dlg":"")+".json");
            if(file.exists()) {
                try {
                    // The shared file is parsed once, and the same container goes into every cache
                    // that still needs one.
                    LayoutContainer lyt = parseLayout(layoutID,file, 0, isDialog);
                    if(needLandscape) landscapeLayouts.put(layoutID, lyt);
                    if(needPortrait) portraitLayouts.put(layoutID, lyt);
                } catch(Exception e) {
                    Gdx.app.error("LayoutManager","Failed to load layout "+file.toString(),e);
                }
            }
        }
    }

    public static String getText(String textId, String defaultText) {
        if(bundle==null) {
            // Built from strings/bundle for the default locale.
            bundle = I18NBundle.createBundle(Gdx.files.internal("strings/bundle"));
        }
        String text = defaultText;
        // A null textId or a key missing from the bundle leaves defaultText; a missing key is also
        // logged as an error.
        if(textId!=null) {
            try {
                text = bundle.get(textId);
            } catch(MissingResourceException e) {
                Gdx.app.error("LayoutManager","Failed to find textId "+textId,e);
            }
        }
        return text;
    }

    private static String getLayoutDirectory() {
        Application.ApplicationType type = Gdx.app.getType();
        if(type == Application.ApplicationType.Desktop || type==Application.ApplicationType.WebGL) return "desktop/";
        return Device.isTabletLayout() ? "tablet/" : "phone/";
    }

    // orientation: 0 = any, 1 = landscape, 2 = portrait
    private static LayoutContainer parseLayout(String layoutID, FileHandle file, int orientation, boolean isDialog) {
        // Parse errors are not caught here; they reach loadLayout, which logs them.
        JsonValue root = new JsonReader().parse(file);
        LayoutContainer layout = new LayoutContainer(layoutID, isDialog, orientation);
        LayoutParser.parseChildren(root, layout, layout.getRoot());
        return layout;
    }

    public static Skin getSkin(LayoutContainer layout) {
        return getSkin(layout, layout.getRoot().style.skin);
    }

    /**
     * A null or empty name falls back to the root node's style skin. A name that was never
     * registered throws LayoutException rather than returning null.
     */
    public static Skin getSkin(LayoutContainer layout, String skinName) {
        if(skinName==null || skinName.isEmpty()) skinName = layout.getRoot().style.skin;
        if(skinName!=null) {
            Skin skin = skins.get(skinName);
            if(skin==null) {
                throw new LayoutException("Cannot find skin "+skinName);
            }
            return skin;
        }
        // Reached only when no skin name is known: the first registered skin, if any.
        return skins.isEmpty() ? null : skins.values().iterator().next();
    }

    /**
     * Appends the application type's enum name, so "title" on Android looks up "title-Android",
     * with the same default fallback as getText.
     */
    public static String getPlatformText(String textId, String defaultText) {
        return getText(textId+"-"+Gdx.app.getType().name(), defaultText);
    }

}
