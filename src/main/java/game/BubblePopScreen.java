package game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;

import e1.i_2;

import java.util.Random;

import s1.f_2;

import screens.StartScreen;

import ui.UiFactory;

import w0.h_2;
import w0.q_2;

import x0.d_2;

public class BubblePopScreen extends h_2 {
    public static float bg4 = 2.0f;
    public static final float worldWidth = 720.0f;
    public static final float worldHeight = 1280.0f;
    public static f_2 musicType;
    public static BubblePopScreen instance;
    public static boolean soundEnabled;
    public static a1.b_2 tapSound;
    public static a1.b_2 objectSound;
    public static a1.b_2 passSound;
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
    private i_2 camera;
    public d_2 assets = new d_2();
    public static int casualScore = 0;
    public static int endlessScore = 0;
    public static int limitScore = 0;
    public static BitmapFont tinyFont = null;
    public AudioManager game;

    public BubblePopScreen(AudioManager audioManager) {
        this.game = audioManager;
    }

    public static void loadProgress() {
        // If no preferences come back, the static values keep whatever they held before.
        q_2 preferences = w0.i_2.a.i("bubble pop");
        if (preferences != null) {
            casualScore = preferences.c("casual", 0);
            endlessScore = preferences.c("endless", 0);
            limitScore = preferences.c("limit", 0);
            soundEnabled = preferences.a("sound", false);
        }
        System.out.println("  level open");
    }

    public static void saveProgress() {
        q_2 preferences = w0.i_2.a.i("bubble pop");
        // The store name and keys must match loadProgress, or saved values will not be read back.
        preferences.b("casual", casualScore);
        preferences.b("endless", endlessScore);
        preferences.b("limit", limitScore);
        preferences.d("sound", soundEnabled);
        preferences.flush();
        System.out.println("  level saved");
    }

    // Reloads the saved progress.
    @Override
    public void a() {
        super.a();
        loadProgress();
    }

    // Stores the current progress.
    @Override
    public void b() {
        super.b();
        saveProgress();
    }

    @Override
    public void d(int i, int i2) {
        this.mainStage.getViewport().p(i, i2);
        // Centre the camera on the world.
        this.mainStage.getCamera().a.c = 360.0f;
        // 360 and 640 are half of worldWidth and worldHeight; change them together.
        this.mainStage.getCamera().a.d = 640.0f;
        this.mainStage.getCamera().c();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Actors are cleared before the stage is disposed, and assets are disposed last.
        this.mainStage.clear();
        this.mainStage.dispose();
        tapSound.dispose();
        this.assets.dispose();
    }

    @Override
    public void e() {
        // instance stays null until this method runs.
        instance = this;
        loadProgress();
        // Four sizes come from one font file: 0.00185 × 720 ≈ 1.33, then 1.08, 0.9 and 0.72.
        titleFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.00185f * 720.0f);
        bodyFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.0015f * 720.0f);
        captionFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.00125f * 720.0f);
        tinyFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.001f * 720.0f);
        labelFont = UiFactory.loadFont(assetDir + "font2.fnt", 0.0015f * 720.0f);
        // The second font file is scaled to 0.00075 × 720 = 0.54.
        secondaryFont = UiFactory.loadFont(assetDir + "f4.fnt", 0.00075f * 720.0f);
        musicType = f_2.M;
        random = new Random();
        AudioManager audioManager = this.game;
        // The constructor accepts any value, so game may be null here.
        if (audioManager != null) {
            audioManager.setEnabled(false, true);
        }
        tapSound = w0.i_2.c.d(w0.i_2.e.b("sound/tap.ogg"));
        objectSound = w0.i_2.c.d(w0.i_2.e.b("sound/object.ogg"));
        passSound = w0.i_2.c.d(w0.i_2.e.b("sound/pass.mp3"));
        this.mainStage = new Stage(new y1.a_2(720.0f, 1280.0f));
        this.mainStage.getViewport().p((int) 720.0f, (int) 1280.0f);
        this.mainStage.getCamera().c();
        overlayStage = new Stage();
        this.camera = new i_2(720.0f, 1280.0f);
        this.camera.a.l(this.camera.j / 2.0f, this.camera.k / 2.0f, 0.0f);
        this.camera.c();
        overlayStage.getViewport().k(this.camera);
        // The main stage must be built before this call because it is passed in.
        c(new StartScreen(this.assets, this.mainStage));
    }

    @Override
    public void f() {
        super.f();
    }
}
