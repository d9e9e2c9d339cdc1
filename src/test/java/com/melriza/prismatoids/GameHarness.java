package com.melriza.prismatoids;

import java.io.File;
import java.lang.reflect.Proxy;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.InputEventQueue;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ScreenUtils;
import com.melriza.prismatoids.desktop.OfflineServices;
import app.core.AppScreen;

/**
 * Runs the real game (AppScreen with the desktop stand-in services) in a window on its own thread,
 * as DesktopLauncher does, and hands test code to that thread. Needs an X display (Xvfb).
 */
public final class GameHarness {
    /**
     * Assigned on the game thread. Test threads read it only after start() returns, by which time
     * create() has run.
     */
    public static AppScreen game;
    /** Set before start() to run with real OpenAL audio (surefire gives the JVM OpenAL Soft's silent "null" device). */
    public static boolean audio;
    private static String prefsDir;
    private static Thread thread;

    public static void start() throws Exception {
        // A fresh folder each time, so no saved state from another run is read.
        start(Files.createTempDirectory("prefs").toString());
    }

    /** Starts the game with its preferences in the given folder, so a second start reads them back. */
    public static void start(String preferences) throws Exception {
        prefsDir = preferences;
        CompletableFuture<Void> started = new CompletableFuture<Void>();
        // The Lwjgl3Application constructor runs the game loop and returns only when the game
        // exits, so it needs its own thread.
        thread = new Thread(() -> {
            try {
                OfflineServices.register();
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setWindowedMode(960, 540);
                config.disableAudio(!audio);
                // The trailing separator makes the preferences path a folder prefix.
                config.setPreferencesConfig(prefsDir + File.separator, FileType.Absolute);
                game = new AppScreen() {
                    @Override
                    public void create() {
                        super.create();
                        // Completed only after create(), so start() returns with Gdx.app set and
                        // the first screen built.
                        started.complete(null);
                    }
                };
                new Lwjgl3Application(game, config);
            } catch (Throwable t) {
                // A failure before create() completes the future and is thrown from start(). A
                // failure after that is ignored here, since the future is already complete.
                started.completeExceptionally(t);
            }
        }, "game");
        // A daemon thread, so a game left running does not keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        get(started, 60);
    }

    public static String prefsDir() {
        return prefsDir;
    }

    /** Runs the task on the game's thread between two frames. */
    public static <T> T onGl(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<T>();
        // Never call this from the game's thread: the posted task could not run while that thread
        // waits, and the wait would time out after 60 s.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // If the frame never comes, this throws a TimeoutException after 60 s.
        return get(result, 60);
    }

    /** Waits, frame by frame, until the condition holds on the game's thread. */
    public static void await(Callable<Boolean> condition, float seconds) throws Exception {
        // Fractional seconds are allowed, for example 0.5 gives 500 ms.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // The condition is checked before the deadline, so it runs at least once even with 0
        // seconds, and a condition that holds late still passes.
        while (!onGl(condition)) {
            if (System.currentTimeMillis() > end) {
                shot("/tmp/timed-out.png");
                throw new AssertionError("timed out waiting; the window is in /tmp/timed-out.png");
            }
            Thread.sleep(50);
        }
    }

    /** A key press and release through the input processor the game has set. */
    public static void key(int keycode) throws Exception {
        // Two separate posts, so a frame can run between the press and the release.
        onGl(() -> Gdx.input.getInputProcessor().keyDown(keycode));
        onGl(() -> Gdx.input.getInputProcessor().keyUp(keycode));
    }

    /** A key pressed and held (no release), as a player holding it down. */
    public static void press(int keycode) throws Exception {
        onGl(() -> Gdx.input.getInputProcessor().keyDown(keycode));
    }

    public static void release(int keycode) throws Exception {
        onGl(() -> Gdx.input.getInputProcessor().keyUp(keycode));
    }

    /** Runs n frames of the current screen, each advancing game time by delta seconds. */
    public static void frames(int n, float delta) throws Exception {
        onGl(() -> {
            for (int i = 0; i < n; i++)
                game.getScreen().render(delta);
            return null;
        });
    }

    /** Draws one frame and writes the window's picture to a PNG file; returns its pixels. */
    public static Pixmap shot(String file) throws Exception {
        return onGl(() -> {
            // A frame is rendered first so the back buffer holds a whole picture when it is read.
            game.render();
            // The back buffer size is used, not the configured 960x540, because the two can differ
            // on scaled displays.
            int w = Gdx.graphics.getBackBufferWidth(), h = Gdx.graphics.getBackBufferHeight();
            Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
            // The flip turns GL's bottom-up rows into top-down rows. position(0) rewinds the
            // buffer after the put so the PNG writer reads from the start.
            pixmap.getPixels().put(ScreenUtils.getFrameBufferPixels(0, 0, w, h, true)).position(0);
            PixmapIO.writePNG(Gdx.files.absolute(file), pixmap);
            return pixmap;
        });
    }

    /** A tap on the centre of the actor, sent as screen touch events to the game's input processor. */
    public static void tap(Actor actor) throws Exception {
        tap(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /** A tap on a point given in the actor's own coordinates. */
    public static void tap(Actor actor, float x, float y) throws Exception {
        // stageToScreenCoordinates yields y from the top, as touch events expect. The conversion
        // runs on the game's thread, where layout is current.
        Vector2 p = onGl(() -> actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y))));
        // The touch uses pointer 0 and button 0 and goes straight to the processor, skipping the
        // backend's event queue.
        onGl(() -> Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0));
        onGl(() -> Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0));
    }

    /**
     * A touch stroke put in the backend's input queue as the mouse callbacks put it: down at the
     * first point, drags through the middle ones, up at the last, ms apart. Returns once handled.
     */
    public static void stroke(int ms, int... xy) throws Exception {
        // eventQueue is a private field of the backend's input class, read by its name.
        Field f = Gdx.input.getClass().getDeclaredField("eventQueue");
        f.setAccessible(true);
        InputEventQueue queue = (InputEventQueue) f.get(Gdx.input);
        // n counts the x,y pairs, and an odd trailing value is ignored. One pair gives only a
        // touchDown, and two pairs give a down and an up with no drag.
        for (int i = 0, n = xy.length / 2; i < n; i++) {
            if (i == 0)
                queue.touchDown(xy[0], xy[1], 0, 0, System.nanoTime());
            else if (i < n - 1)
                queue.touchDragged(xy[2 * i], xy[2 * i + 1], 0, System.nanoTime());
            else
                queue.touchUp(xy[2 * i], xy[2 * i + 1], 0, 0, System.nanoTime());
            // The pause also follows the last event.
            Thread.sleep(ms);
        }
        // Two round trips to the game's thread ensure that a whole frame, which drains the queue,
        // has run after the last event was queued.
        onGl(() -> null);
        onGl(() -> null);
    }

    public static void stop() throws Exception {
        onGl(() -> {
            // exit() is called on the game's thread. The loop then ends and the game disposes
            // itself, which awaitExit() waits for.
            Gdx.app.exit();
            return null;
        });
    }

    /** The first label under the group (at any depth) that shows the text, or null. */
    public static Label label(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            // The search is depth first in child order, so a match inside an earlier child wins
            // over any later sibling.
            Label found = actor instanceof Group ? label((Group) actor, text) : null;
            if (actor instanceof Label && ((Label) actor).textEquals(text))
                return (Label) actor;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The first actor of the type among the stage's top-level actors (dialogs sit there), or null. */
    public static <T> T onStage(Stage stage, Class<T> type) {
        // Only direct children of the stage root are checked, so an actor of the type nested in a
        // group is not found.
        for (Actor actor : stage.getActors())
            if (type.isInstance(actor))
                return type.cast(actor);
        return null;
    }

    /** Waits until the game's thread has ended (the game quit and disposed itself). */
    public static void awaitExit(float seconds) throws Exception {
        // join() with a timeout does not throw when time runs out, so the thread's state is
        // checked afterwards.
        thread.join((long) (seconds * 1000));
        if (thread.isAlive())
            throw new AssertionError("the game did not quit");
    }

    /** Puts a wrapper around the real Gdx.net that records each URI given to openURI instead of opening it. */
    public static List<String> recordUris() {
        // The game's thread adds and the test thread reads and clears, so the list must tolerate
        // concurrent use.
        List<String> uris = new CopyOnWriteArrayList<String>();
        Net real = Gdx.net;
        // Call this only after start(), since Gdx.net is set by the application. openURI returns
        // the result of add(), which is true, so the game sees every URI as opened.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class},
                (proxy, method, args) -> method.getName().equals("openURI") ? uris.add((String) args[0]) : method.invoke(real, args));
        return uris;
    }

    /**
     * The task's own Exception is rethrown as is. An Error, such as a failed assertion on the
     * game's thread, comes out wrapped in a RuntimeException. A timeout surfaces as a
     * TimeoutException.
     */
    private static <T> T get(CompletableFuture<T> f, int seconds) throws Exception {
        try {
            return f.get(seconds, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception)
                throw (Exception) e.getCause();
            throw new RuntimeException(e.getCause());
        }
    }
}
