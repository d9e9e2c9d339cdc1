/*
 * Runs the main menu. Each size change rebuilds the stage from the "mainMenu" layout, and the
 * buttons are looked up by name into fields that clicked() compares against the pressed actor. The
 * main and settings panels sit one screen height apart and slide together under switchTab(), with
 * currentMenu recording which one shows. startGame() settles the ad consent first, and may show an
 * ad or the purchase dialog, before it hands a new play screen to the game.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melriza.prismatoids.social.Achievement;
import com.melriza.prismatoids.social.AchievementsFacade;
import com.melriza.prismatoids.social.AdManager;
import com.melriza.prismatoids.social.EmailShare;
import com.melriza.prismatoids.social.SnapshotManager;
import com.melriza.prismatoids.social.TwitterShare;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.background.FallingBackground;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;
import app.core.PlayerProfile;
import app.core.PurchaseHandler;
import app.core.QualityLevel;
import app.game.mode.GameMode;

public class MainMenuScreen extends BaseGameScreen {

    private static final String LOG_TAG = MainMenuScreen.class.toString();
    Table gMenuTable;
    private Button logoButton, playButton, buyButton, settingsButton, gdxButton, adsConsentButton, settingsReturnButton;
    private Button achievementsButton, leaderboardsButton, rateButton, likeButton, emailButton, tweetButton, helpButton;
    private Button musicButton, websiteButton, setMusicButton, setSoundButton, setGraphicsButton;
    private SelectBox<String> oscSelect;
    private Table mainTable, settingsTable;
    private CameraProvider playScreen;
    /**
     * Indexed by panel number: 1 is the main panel and 0 the settings panel, the same numbering
     * used by currentMenu and switchTab().
     */
    private Table[] tables = new Table[2];
    /**
     * Set just before a game screen replaces this one, so hide() leaves the music on; hide()
     * clears it again.
     */
    private boolean launchingGame = false;
    private int currentMenu = 1;
    /**
     * False until resize() has built the stage; touch handling and the resume-time fade wait for
     * it.
     */
    private boolean ready = false;
    /**
     * Cleared in resize() when a purchase is stored or the platform is neither Android nor iOS;
     * while false, startGame() shows neither ads nor the purchase dialog.
     */
    private boolean showAds = true;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private Camera camera;
    private Viewport viewport;
    Stage stage;
    private LayoutContainer menu;
    private final PurchaseHandler model = new PurchaseHandler();
    ExitDialog exitDialog;
    private PurchaseDialog purchaseDialog;
    private PlayDialog playDialog;

    public MainMenuScreen(Game game) {
        super(game);
        // The constructor is called as (UiHeight, UiWidth), so the world height is
        // GameConfig.getUiWidth(); panel slides move by that amount on y to shift exactly one
        // screen.
        camera = new OrthographicCamera(GameConfig.getUiHeight(), GameConfig.getUiWidth());
        viewport = new FillViewport(GameConfig.getUiHeight(), GameConfig.getUiWidth(), camera);
        stage = new Stage(viewport, AppScreen.getInstance().getBatch());
        menu = LayoutManager.getLayout("mainMenu");
        exitDialog = new ExitDialog(menu);
        purchaseDialog = new PurchaseDialog(menu, model);
        playDialog = new PlayDialog(this);
        currentMenu = 1;
    }

    public LayoutContainer getMenu() {
        return this.menu;
    }


    @Override
    public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        Actor o = event.getTarget();
        // The target may be a label or image inside a button, so the loop climbs parents to the
        // nearest Button; a touch outside any button leaves o null and matches no branch.
        while (o != null && !(o instanceof Button)) {
            o = o.getParent();
        }

        if (o == logoButton) {
            // the logo has no action
        } else if (o == buyButton) {
            purchaseDialog.show(stage);
        } else if (o == playButton) {
            playDialog.show(stage);
        } else if (o == settingsButton) {
            switchTab(0);
        } else if (o == achievementsButton) {
            GameServices.save();
            AchievementsFacade.getInstance().showAchievements(stage);
        } else if (o == leaderboardsButton) {
            GameServices.save();
            AchievementsFacade.getInstance().showLeaderboards(stage);
        } else if (o == settingsReturnButton) {
            switchTab(1);
        } else if (o == rateButton) {
            Gdx.net.openURI(GameConfig.getStoreUrl());
        } else if (o == likeButton) {
            // Every earned achievement not yet posted is shared in this one click and marked, so
            // later clicks share only newer ones; with no bridge or nothing new, the page is
            // opened instead.
            boolean shared = false;
            for (Achievement b : GameServices.getAchievements().getAchievements()) {
                if (SnapshotManager.hasBridge() && GameServices.getSaveData().isEarned(b) && !GameServices.getSaveData().isPosted(b)) {
                    SnapshotManager.shareLink(GameConfig.buildAchievementShare(b.getName(), b.getDesc()), "https://www.facebook.com/ExampleGame");
                    GameServices.getSaveData().markPosted(b);
                    shared = true;
                }
            }

            if (!shared) {
                Gdx.net.openURI("https://www.facebook.com/ExampleGame");
            }
        } else if (o == tweetButton) {
            boolean shared = false;
            // Same pattern as the like branch, but it has no bridge check and keeps its own
            // tweeted marks.
            for (Achievement b : GameServices.getAchievements().getAchievements()) {
                if (GameServices.getSaveData().isEarned(b) && !GameServices.getSaveData().isTweeted(b)) {
                    TwitterShare.shareScore(GameConfig.buildAchievementShare(b.getName(), b.getDesc()), GameConfig.getStoreUrl());
                    GameServices.getSaveData().markTweeted(b);
                    shared = true;
                }
            }

            if (!shared) {
                TwitterShare.shareScore("Hey @ExampleDev I am loving #Prismatoids\n", GameConfig.getStoreUrl());
            }

        } else if (o == emailButton) {
            EmailShare.send("info@studio.example", "Prismatoids", "I am loving Prismatoids!");
        } else if (o == musicButton) {
            Gdx.net.openURI("http://incompetech.com/music/royalty-free/index.html?isrc=USUAN1300036");
        } else if (o == websiteButton) {
            Gdx.net.openURI("http://studio.example/index.php/about-us");
        } else if (o == helpButton) {
            Gdx.net.openURI("http://studio.example/index.php/our-games/11-prismatoids");
        } else if (o == gdxButton) {
            Gdx.net.openURI("http://libgdx.badlogicgames.com/");
        } else if (o == adsConsentButton) {
            AdManager.getInstance().loadAd();
            // Whatever status the ad returns is saved as the consent, except that ADFREE is stored
            // as NO and opens the purchase dialog.
            AdManager.getInstance().showAdWithCallback(true, new AdManager.AdCallback() {
                @Override
                public void onResult(AdManager.AdStatus result) {
                    if (result == AdManager.AdStatus.ADFREE) {
                        result = AdManager.AdStatus.NO;
                        purchaseDialog.show(stage);
                    }
                    GameServices.getSaveData().setAdsConsent(result);
                }
            });
        } else if (o == setMusicButton) {
            // The checked state is taken as the new setting and saved; playback then follows the
            // value read back from the save data.
            boolean on = setMusicButton.isChecked();
            GameServices.getSaveData().setMusicOn(on);
            AppScreen.getInstance().setMusicEnabled(GameServices.getSaveData().isMusicOn());
            setMusicButton.setChecked(on);
        } else if (o == setSoundButton) {
            boolean on = setSoundButton.isChecked();
            GameServices.getSaveData().setSoundOn(on);
            setSoundButton.setChecked(on);
        } else if (o == setGraphicsButton) {
            boolean on = setGraphicsButton.isChecked();
            GameServices.getSaveData().setHigherGraphics(on);
            setGraphicsButton.setChecked(on);
        }

        // Runs after every click, matched or not, so badges reflect whatever the branches above
        // changed.
        menu.refreshBadges();

    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public boolean handle(Event event) {
        // Once the menu is built, a touch-down anywhere on the stage hides the play dialog, before
        // normal handling runs.
        if (ready && event instanceof InputEvent) {
            InputEvent inEvent = (InputEvent) event;
            if (inEvent.getType() == InputEvent.Type.touchDown) {
                playDialog.hide();
            }
        }
        boolean res = super.handle(event);
        if (event instanceof ChangeListener.ChangeEvent) {
            if (event.getTarget() == oscSelect) {
                // The list took the keyboard focus when touched; it goes back to the back-key listener.
                stage.setKeyboardFocus(mainTable);
                int qi = oscSelect.getSelectedIndex();
                // The list index is used directly as a QualityLevel ordinal, so the entries must
                // follow QualityLevel.values() order; -1 (nothing selected) and an unchanged
                // choice are not saved.
                if (qi > -1 && qi != GameServices.getSaveData().getOnScreenControls().ordinal()) {
                    GameServices.getSaveData().setOnScreenControls(QualityLevel.values()[qi]);
                }
            }
        }
        return res;
    }

    @Override
    public void hide() {
        if (!launchingGame) {
            AppScreen.getInstance().setMusicEnabled(false);
        }
        launchingGame = false;
    }

    @Override
    public void pause() {
        GameServices.save();
    }

    @Override
    public void render(float delta) {
        FallingBackground.getInstance().render(stage.getBatch(), delta);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Rebuilds only when the size differs from the last rebuild, so repeated calls with the
        // same size keep the stage, its listeners and the panel positions.
        if (lastWidth != width || lastHeight != height) {
            lastWidth = Gdx.graphics.getWidth();
            lastHeight = Gdx.graphics.getHeight();
            GameConfig.resetDimensions();
            PlayerProfile sd = GameServices.getSaveData();
            currentMenu = 1;
            viewport.setWorldSize(GameConfig.getUiHeight(), GameConfig.getUiWidth());
            viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            FallingBackground.getInstance().setupCamera();
            menu = LayoutManager.getLayout("mainMenu");
            Gdx.app.debug(LOG_TAG, menu.toString());
            Gdx.app.log(LOG_TAG, "Building Menu Screen");
            // Clearing drops every actor from the previous build, so all button fields are looked
            // up again below; the setting buttons and the main, settingsMenu and gMenu tables are
            // dereferenced at once, so the layout must provide them.
            stage.clear();
            menu.fillStage(this, stage);
            logoButton = menu.getButton("logoButton");
            playButton = menu.getButton("playButton");
            buyButton = menu.getButton("buyButton");
            settingsButton = menu.getButton("settingsButton");
            achievementsButton = menu.getButton("achievements");
            leaderboardsButton = menu.getButton("leaderboards");
            rateButton = menu.getButton("rate");
            likeButton = menu.getButton("like");
            emailButton = menu.getButton("email");
            tweetButton = menu.getButton("tweet");
            helpButton = menu.getButton("help");
            websiteButton = menu.getButton("website");
            musicButton = menu.getButton("music");
            gdxButton = menu.getButton("gdx");
            adsConsentButton = menu.getButton("adsConsent");
            settingsReturnButton = menu.getButton("settingsReturn");
            setMusicButton = menu.getButton("setMusic");
            setSoundButton = menu.getButton("setSound");
            setGraphicsButton = menu.getButton("setGraphics");
            oscSelect = menu.getSelectBox("setOscSelect");
            // The controls list is optional; when present, it starts on the saved choice.
            if (oscSelect != null) {
                oscSelect.setSelectedIndex(GameServices.getSaveData().getOnScreenControls().ordinal());
            }
            setSoundButton.setChecked(GameServices.getSaveData().isSoundOn());
            setMusicButton.setChecked(GameServices.getSaveData().isMusicOn());
            setGraphicsButton.setChecked(GameServices.getSaveData().isHigherGraphics());

            mainTable = menu.getTable("main");
            Gdx.app.debug(LOG_TAG, mainTable.toString());
            // The back-key listener sits on the main table, so keyboard focus goes there for the
            // key to reach it.
            mainTable.addListener(new BackKeyListener(this));
            stage.setKeyboardFocus(mainTable);
            stage.setScrollFocus(mainTable);
            mainTable.invalidateHierarchy();
            settingsTable = menu.getTable("settingsMenu");
            // Settings start one screen below the main panel; the move has no duration, so it
            // applies on the next stage act.
            settingsTable.addAction(Actions.moveBy(0, GameConfig.getUiWidth() * -1));
            gMenuTable = menu.getTable("gMenu");

            playDialog.show(stage);
            playDialog.hide();

            ready = true;
            scheduleFade();

            tables[1] = mainTable;
            tables[0] = settingsTable;

            exitDialog.resize(menu);
            playDialog.resize(menu);

            // Example: a desktop run with no stored transaction takes this branch, turning ads off
            // and hiding both the buy and the ad-consent buttons.
            if (ready && buyButton != null && ((sd.getTransactionId() != null && sd.getTransactionId().length() > 0)
                    || (Gdx.app.getType() != Application.ApplicationType.Android && Gdx.app.getType() != Application.ApplicationType.iOS))) {
                showAds = false;
                AdManager.getInstance().setAdsEnabled(false);
                buyButton.setVisible(false);
                adsConsentButton.setVisible(false);
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        menu.refreshBadges();
        GameServices.getSaveData().setFacebook(SnapshotManager.isSignedIn());
        Application.ApplicationType appType = Gdx.app.getType();

        // On mobile the menu goes back to the main panel after resume.
        if (appType != Application.ApplicationType.Desktop && appType != Application.ApplicationType.WebGL) {
            switchTab(1);
        }

        // Replays the hide-then-reveal of the games-service menu, so a sign-in made while away
        // shows it.
        if (ready)
            scheduleFade();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        // Catching the back key lets it reach the listener on the main table.
        Gdx.input.setCatchBackKey(true);
        AdManager.getInstance().setBannerVisible(false);
        FallingBackground.getInstance().populate();

        if (playScreen != null) {
            playScreen = null;
        }
        // Back from a game, the badges count what the game earned.
        if (ready)
            menu.refreshBadges();
        if (AppScreen.getInstance().music != null) {
            AppScreen.getInstance().music = null;
        }
    }

    // saves progress, then shows the exit dialog with the music off
    void showExitDialog() {
        GameServices.save();
        AdManager.getInstance().onExitRequested();
        exitDialog.show(stage);
        AppScreen.getInstance().setMusicEnabled(false);
    }

    /**
     * Makes the games-service menu transparent at once; three seconds later MenuFadeAction fades
     * it in when signed in and otherwise makes it untouchable.
     */
    private void scheduleFade() {
        gMenuTable.addAction(new SequenceAction(Actions.alpha(0), Actions.delay(3), new MenuFadeAction(this)));
    }

    public void startGame(final GameMode mode) {
        playDialog.hide();
        switchTab(1);
        // A live status other than NO replaces a saved NO. Example: saved NO and live ADFREE give
        // ADFREE, which with ads on opens the purchase dialog and starts no game.
        AdManager.AdStatus status = GameServices.getSaveData().getAdsConsent();
        AdManager.AdStatus liveStatus = AdManager.getInstance().getAdStatus();
        if (liveStatus != AdManager.AdStatus.NO && status == AdManager.AdStatus.NO) {
            GameServices.getSaveData().setAdsConsent(liveStatus);
            status = liveStatus;
        }
        if (status == AdManager.AdStatus.ADFREE && showAds) {
            // Storing NP makes the next call skip this branch and reach the game.
            GameServices.getSaveData().setAdsConsent(AdManager.AdStatus.NP);
            AdManager.getInstance().setAdStatus(AdManager.AdStatus.NP);
            purchaseDialog.show(stage);
        } else if (showAds && status == AdManager.AdStatus.NO) {
            // The callback saves the ad result and re-runs startGame unless the result is NO, so
            // the checks above run again with the new consent; a NO result leaves the player on
            // the menu.
            AdManager.getInstance().showAdWithCallback(false, new AdManager.AdCallback() {
                @Override
                public void onResult(AdManager.AdStatus result) {
                    GameServices.getSaveData().setAdsConsent(result);
                    if (result != AdManager.AdStatus.NO) {
                        startGame(mode);
                    }
                }
            });
        } else {
            AdManager.getInstance().setAdStatus(status);
            AdManager.getInstance().setBannerVisible(true);
            // Keeps hide() from stopping the music when the game screen takes over.
            launchingGame = true;
            PlayScreen p = new PlayScreen(mode);
            BoardRenderer r = BoardRenderer.getInstance();
            // The shared renderer is pointed at the new play screen before that screen is set on
            // the game.
            r.attachScreen(p);
            playScreen = new CameraProvider(game, p, r);
            game.setScreen(playScreen);
        }
    }

    public void slideAway(Actor actor) {
        actor.addAction(Actions.moveBy(0, GameConfig.getUiWidth() * -1, 0.2f, Interpolation.linear));
    }

    public void switchTab(int target) {
        // Panels move by relative offsets, so switching to the panel already shown must do
        // nothing, or both panels would end up off screen.
        if (target == currentMenu) {
            return;
        } else if (target == 1) {
            // Back to the main panel: both panels slide down one screen, and without a sign-in the
            // games-service menu is hidden and made untouchable.
            slideAway(settingsTable);
            slideAway(mainTable);
            if (!AchievementsFacade.getInstance().isSignedIn()) {
                gMenuTable.addAction(new SequenceAction(Actions.alpha(0), Actions.touchable(Touchable.disabled)));
            }
        } else {
            // Any target other than 1 opens settings, sliding both panels up one screen.
            mainTable.addAction(Actions.moveBy(0, GameConfig.getUiWidth(), 0.2f, Interpolation.linear));
            settingsTable.addAction(Actions.moveBy(0, GameConfig.getUiWidth(), 0.2f, Interpolation.linear));
            if (!AchievementsFacade.getInstance().isSignedIn()) {
                // Clearing pending actions stops a fade scheduled by scheduleFade() from disabling
                // the menu after it is shown here.
                gMenuTable.clearActions();
                gMenuTable.addAction(new SequenceAction(Actions.alpha(1), Actions.touchable(Touchable.enabled)));
            }
        }
        currentMenu = target;
    }


}
