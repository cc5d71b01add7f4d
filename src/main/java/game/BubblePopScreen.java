/*
 * Runs a libGDX game as the application root: create() records the static instance, reads saved
 * scores and the sound flag from preferences, builds six fonts, three sounds and two stages, then
 * hands control to a loading screen that shares the asset manager and main stage. Fonts, sounds
 * and scores sit in public static fields, so other code reaches them without a reference to this
 * object, but those fields are only set once create() has run. Progress is written back on pause
 * and reread on resume.
 */
package game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.Random;

import app.loading.LoadingScreen;

import ui.UiFactory;

public class BubblePopScreen extends Game {
    public static float defaultZoom = 2.0f;
    public static final float worldWidth = 720.0f;
    public static final float worldHeight = 1280.0f;
    public static Interpolation tileMotion;
    public static BubblePopScreen instance;
    public static boolean soundEnabled;
    public static Sound tapSound;
    public static Sound objectSound;
    public static Sound passSound;
    public static int pendingCount;
    public static int difficulty = 2;
    public static Random random;
    public static BitmapFont titleFont;
    public static BitmapFont captionFont;
    public static BitmapFont labelFont;
    public static BitmapFont secondaryFont;
    public static String assetDir = "bubblepop/";
    private Stage mainStage;
    public static Stage overlayStage;
    public static BitmapFont bodyFont = null;
    private OrthographicCamera camera;
    /**
     * Owns the textures that UiFactory fetches with get(), so disposing it in dispose() releases
     * them.
     */
    public AssetManager assets = new AssetManager();
    /**
     * Each score is kept under its own preferences key (casual, endless, limit) and stays zero
     * when nothing was saved.
     */
    public static int casualScore = 0;
    public static int endlessScore = 0;
    public static int limitScore = 0;
    public static BitmapFont tinyFont = null;
    public AudioManager services;

    public BubblePopScreen(AudioManager services) {
        this.services = services;
    }

    public static void loadProgress() {
        // Missing keys fall back to the defaults given, so a first run yields zero scores and
        // sound off.
        Preferences preferences = Gdx.app.getPreferences("bubble pop");
        if (preferences != null) {
            casualScore = preferences.getInteger("casual", 0);
            endlessScore = preferences.getInteger("endless", 0);
            limitScore = preferences.getInteger("limit", 0);
            soundEnabled = preferences.getBoolean("sound", false);
        }
        System.out.println("  level open");
    }

    public static void saveProgress() {
        Preferences preferences = Gdx.app.getPreferences("bubble pop");
        preferences.putInteger("casual", casualScore);
        preferences.putInteger("endless", endlessScore);
        preferences.putInteger("limit", limitScore);
        preferences.putBoolean("sound", soundEnabled);
        // The put calls only stage values in memory; flush writes them out, and without it they
        // would be lost when the app exits.
        preferences.flush();
        System.out.println("  level saved");
    }

    // Reloads the saved progress.
    @Override
    public void resume() {
        super.resume();
        loadProgress();
    }

    // Stores the current progress.
    @Override
    public void pause() {
        super.pause();
        saveProgress();
    }

    @Override
    public void resize(int width, int height) {
        // FitViewport keeps the 720 by 1280 aspect with bars: a 1080 by 1080 window scales by
        // min(1080/720, 1080/1280) = 0.84375, giving a 607.5 by 1080 area.
        this.mainStage.getViewport().update(width, height);
        // Centre the camera on the world.
        this.mainStage.getCamera().position.x = worldWidth / 2;
        this.mainStage.getCamera().position.y = worldHeight / 2;
        // The position change only reaches the projection once update recomputes the camera
        // matrices.
        this.mainStage.getCamera().update();
    }

    @Override
    public void dispose() {
        // Fonts made with new BitmapFont and sounds from newSound are not tracked by the asset
        // manager, so each is released by hand, with assets.dispose freeing the loaded textures
        // last.
        super.dispose();
        this.mainStage.clear();
        this.mainStage.dispose();
        overlayStage.dispose();
        tapSound.dispose();
        objectSound.dispose();
        passSound.dispose();
        titleFont.dispose();
        bodyFont.dispose();
        captionFont.dispose();
        tinyFont.dispose();
        labelFont.dispose();
        secondaryFont.dispose();
        this.assets.dispose();
    }

    @Override
    public void create() {
        // Set before anything else so the static instance is already available to the screen
        // passed to setScreen.
        instance = this;
        loadProgress();
        // Each scale derives from the 720-unit world width: 0.00185 × 720 gives 1.332 for titles,
        // body and label get 1.08, caption 0.9, tiny 0.72, and the f4 secondary font 0.54.
        titleFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.00185f * 720.0f);
        bodyFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.0015f * 720.0f);
        captionFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.00125f * 720.0f);
        tinyFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.001f * 720.0f);
        labelFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.0015f * 720.0f);
        secondaryFont = UiFactory.loadFont(assetDir + "f4.fnt", 0.00075f * 720.0f);
        tileMotion = Interpolation.swing;
        random = new Random();
        // The constructor accepts any value, so services may be null here.
        if (this.services != null) {
            this.services.setEnabled(false, true);
        }
        tapSound = Gdx.audio.newSound(Gdx.files.internal("sound/tap.ogg"));
        objectSound = Gdx.audio.newSound(Gdx.files.internal("sound/object.ogg"));
        passSound = Gdx.audio.newSound(Gdx.files.internal("sound/pass.mp3"));
        this.mainStage = new Stage(new FitViewport(worldWidth, worldHeight));
        this.mainStage.getViewport().update((int) worldWidth, (int) worldHeight);
        this.mainStage.getCamera().update();
        overlayStage = new Stage();
        this.camera = new OrthographicCamera(worldWidth, worldHeight);
        // Centres the overlay camera at (360, 640), half the world size, matching where resize
        // puts the main stage camera.
        this.camera.position.set(this.camera.viewportWidth / 2.0f, this.camera.viewportHeight / 2.0f, 0.0f);
        this.camera.update();
        overlayStage.getViewport().setCamera(this.camera);
        setScreen(new LoadingScreen(this.assets, this.mainStage));
    }

    @Override
    public void render() {
        // Game.render draws the current screen with the frame's delta time; without it neither the
        // loading screen nor any later screen would render.
        super.render();
    }
}
