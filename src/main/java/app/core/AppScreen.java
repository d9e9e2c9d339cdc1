/*
 * Runs the game's lifecycle and serves as its shared asset store. create makes the sprite batch,
 * initializes GameServices and shows the splash screen. Assets load through a fixed order of
 * calls: loadAssets creates the AssetManager, and queueAssetLoad queues every file. Then
 * updateAssetLoading is polled, or load blocks, until fillFields copies the atlas regions, skin,
 * font, shader, particles and sounds into public fields, which other code reads through
 * getInstance. Music is fetched lazily by setMusicEnabled, and pause writes the save data through
 * GameServices after the current screen has paused.
 */
package app.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.melriza.prismatoids.ui.MainMenuScreen;
import com.melriza.prismatoids.ui.SplashScreen;

/**
 * The game: owns the shared batch, the loaded assets, the sounds and the music, and starts with
 * the splash screen.
 */
public class AppScreen extends Game {
    /**
     * Each path is used both to queue a file and later to fetch it, so the two uses must match;
     * get with any other path finds nothing loaded.
     */
    private static final String ATLAS = "images/game.atlas";
    private static final String SKIN = "skin/uiskin.json";
    private static final String FONT = "skin/arial-15.fnt";
    private static final String SHADER = "shaders/blur.vert";
    private static final String MUSIC = "music/theme.wav";

    /**
     * Set by the constructor, so getInstance returns the most recently constructed game, including
     * a subclass of it.
     */
    private static AppScreen instance;

    private SpriteBatch batch;
    private AssetManager manager;
    private Sound scoreSound, shatterSound, landSound;

    public MainMenuScreen mainMenuScreen;
    public Skin skin;
    public BitmapFont font;
    public NinePatch panelPatch;
    public ShaderProgram blurShader;
    public TextureRegion whiteRegion, trackRegion, fillRegion, risingRegion, hintIcon, beamRegion;
    public TextureRegion boltLine, boltStartCap, boltEndCap;
    public Array<TextureRegion[]> shapeFrames, specialFrames, fruitFrames;
    public Array<Animation<TextureRegion>> rewardAnimations;
    public ParticleEffect shatterEffect, burstEffect;
    public Sound tickSound, pickSound, bombSound, zapSound, blastSound, blasterSound;
    public Music music;

    public AppScreen() {
        instance = this;
    }

    public static AppScreen getInstance() {
        return instance;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        GameServices.initialize();
        setScreen(new SplashScreen(this));
    }

    @Override
    public void pause() {
        // The current screen pauses first, then the save data is written.
        super.pause();
        GameServices.save();
    }

    @Override
    public void dispose() {
        // Game.dispose hides the current screen first, so that screen's hide still runs while the
        // batch and the assets exist.
        super.dispose();
        batch.dispose();
        manager.dispose();
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    public void loadAssets() {
        // The manager is created only once, and repeated calls keep it. queueAssetLoad, the
        // loading calls, setMusicEnabled and dispose all use it, so this must run before any of
        // them.
        if (manager == null)
            manager = new AssetManager();
    }

    public void queueAssetLoad() {
        // This only queues the file; nothing loads until updateAssetLoading or load drives the
        // manager.
        manager.load(ATLAS, TextureAtlas.class);
        manager.load(SKIN, Skin.class);
        manager.load(FONT, BitmapFont.class);
        manager.load(SHADER, ShaderProgram.class);
        manager.load("particles/shatter.p", ParticleEffect.class);
        manager.load("particles/burst.p", ParticleEffect.class);
        for (String name : new String[]{"tick", "pick", "bomb", "zap", "blast", "blaster", "score", "shatter", "land"})
            manager.load("sounds/" + name + ".wav", Sound.class);
        manager.load(MUSIC, Music.class);
    }

    /**
     * Advances loading one step; once everything is loaded the fields are filled and true is
     * returned.
     */
    public boolean updateAssetLoading() {
        // update loads a little and returns true only once the whole queue is done. Every call
        // after that copies the fields again.
        if (!manager.update())
            return false;
        fillFields();
        return true;
    }

    /**
     * Finishes loading whatever is queued before returning, so the screens can wait on it.
     */
    public void load(boolean higherGraphics) {
        manager.finishLoading();
        fillFields();
    }

    public boolean isLoaded() {
        return manager.isFinished();
    }

    public void applyOptions(boolean musicOn) {
        setMusicEnabled(musicOn);
    }

    public void setMusicEnabled(boolean enabled) {
        // The music is fetched here rather than in fillFields, so the field stays null until music
        // is first enabled; the music must already be loaded by then.
        if (music == null)
            music = manager.get(MUSIC, Music.class);
        // Looping is set on every call before play, so music started again after a stop still
        // loops.
        music.setLooping(true);
        if (enabled)
            music.play();
        else
            music.stop();
    }

    public void playScoreSound() {
        play(scoreSound);
    }

    public void playShatterSound() {
        play(shatterSound);
    }

    public void playLandSound() {
        play(landSound);
    }

    private void play(Sound sound) {
        // The sound setting is read on every play, so a change in it applies to the very next
        // sound.
        if (GameServices.getSaveData().isSoundOn())
            sound.play();
    }

    private void fillFields() {
        // This needs every queued asset loaded, because AssetManager.get fails for an asset that
        // is not.
        TextureAtlas atlas = manager.get(ATLAS, TextureAtlas.class);
        shapeFrames = frames(atlas, GameConfig.shapeNames, 0);
        // Starts at index 2 of specialNames. With five names, specialFrames holds names 2, 3 and
        // 4, so its index 0 is specialNames[2].
        specialFrames = frames(atlas, GameConfig.specialNames, 2);
        fruitFrames = frames(atlas, GameConfig.fruitNames, 0);
        rewardAnimations = new Array<Animation<TextureRegion>>();
        for (String word : GameConfig.praiseWords)
            rewardAnimations.add(new Animation<TextureRegion>(0.15f, atlas.findRegions(word)));
        panelPatch = atlas.createPatch("panel");
        whiteRegion = atlas.findRegion("white");
        trackRegion = atlas.findRegion("track");
        fillRegion = atlas.findRegion("fill");
        risingRegion = atlas.findRegion("rising");
        hintIcon = atlas.findRegion("hint");
        beamRegion = atlas.findRegion("beam");
        boltLine = atlas.findRegion("bolt-line");
        boltStartCap = atlas.findRegion("bolt-start");
        boltEndCap = atlas.findRegion("bolt-end");
        skin = manager.get(SKIN, Skin.class);
        font = manager.get(FONT, BitmapFont.class);
        blurShader = manager.get(SHADER, ShaderProgram.class);
        shatterEffect = manager.get("particles/shatter.p", ParticleEffect.class);
        burstEffect = manager.get("particles/burst.p", ParticleEffect.class);
        tickSound = sound("tick");
        pickSound = sound("pick");
        bombSound = sound("bomb");
        zapSound = sound("zap");
        blastSound = sound("blast");
        blasterSound = sound("blaster");
        scoreSound = sound("score");
        shatterSound = sound("shatter");
        landSound = sound("land");
    }

    private Sound sound(String name) {
        return manager.get("sounds/" + name + ".wav", Sound.class);
    }

    private static Array<TextureRegion[]> frames(TextureAtlas atlas, String[] names, int first) {
        // Each element holds every atlas region sharing that name, in the order findRegions
        // returns them; entries before first are skipped.
        Array<TextureRegion[]> frames = new Array<TextureRegion[]>();
        for (int i = first; i < names.length; i++)
            frames.add(atlas.findRegions(names[i]).toArray(TextureRegion.class));
        return frames;
    }
}
