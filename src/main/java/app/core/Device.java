/*
 * Static holder for one platform listener that answers layout questions and receives progress
 * values; with no listener set, the layout counts as compact and not tablet, and progress values
 * are dropped.
 */
package app.core;

import com.badlogic.gdx.Gdx;

public class Device {

    private static DeviceListener listener;

    public static void setListener(DeviceListener deviceListener) {
        listener = deviceListener;
    }

    public static boolean isLandscape() {
        // Landscape means width strictly greater than height, so a square screen reports false.
        return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }

    public static boolean isTabletLayout() {
        return listener != null && listener.isTablet();
    }

    public static boolean isCompactLayout() {
        return listener == null || listener.isCompact();
    }

    public static void notifyProgress(int val) {
        if (listener != null)
            listener.onProgress(val);
    }

    public interface DeviceListener {
        boolean isCompact();

        boolean isTablet();

        void onProgress(int val);
    }
}
