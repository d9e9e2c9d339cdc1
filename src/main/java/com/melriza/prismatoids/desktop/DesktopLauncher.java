package com.melriza.prismatoids.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import app.core.AppScreen;

/**
 * Starts the game in a desktop window, with the offline stand-in for the platform services.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        // The offline services are registered before the game is created, so its create() finds
        // them.
        OfflineServices.register();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Prismatoids");
        // A 960 by 540 window, which is 16:9.
        config.setWindowedMode(960, 540);
        new Lwjgl3Application(new AppScreen(), config);
    }
}
