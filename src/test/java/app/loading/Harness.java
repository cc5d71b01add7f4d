package app.loading;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import game.AudioManager;
import game.BubblePopScreen;
import ui.IndexedImage;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;
import org.junit.After;
import org.junit.Before;

/** Runs the game headless on the test thread: a stand-in GL, fixed 1/64 s frames, a 360 x 640 window. */
public abstract class Harness {
    static int draws;
    static boolean exited;
    static final List<String> calls = new ArrayList<>();
    static BubblePopScreen game;

    static {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        new HeadlessApplication(new ApplicationAdapter() {}, config) {
            @Override
            public void exit() {
                exited = true;
            }
        };
        int[] ids = {0};
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> {
            String name = m.getName();
            if (name.equals("glDrawElements")) draws++;
            if (name.startsWith("glGen") || name.startsWith("glCreate")) return m.getReturnType() == int.class ? ++ids[0] : null;
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int query = (Integer) a[1];
                ((IntBuffer) a[2]).put(0, query == GL20.GL_COMPILE_STATUS || query == GL20.GL_LINK_STATUS ? 1 : 0);
            }
            Class<?> type = m.getReturnType();
            return type == int.class ? 0 : type == boolean.class ? false : type == float.class ? 0f : type == String.class ? "" : null;
        });
        Gdx.graphics = new MockGraphics() {
            @Override public float getDeltaTime() { return 1 / 64f; }
            @Override public int getWidth() { return 360; }
            @Override public int getHeight() { return 640; }
            @Override public int getBackBufferWidth() { return 360; }
            @Override public int getBackBufferHeight() { return 640; }
        };
        Gdx.input = new MockInput() {
            InputProcessor processor;
            @Override public void setInputProcessor(InputProcessor p) { processor = p; }
            @Override public InputProcessor getInputProcessor() { return processor; }
        };
    }

    /** The platform services: each call is recorded by name. */
    static final AudioManager services = (AudioManager) Proxy.newProxyInstance(AudioManager.class.getClassLoader(),
            new Class<?>[] {AudioManager.class}, (p, m, a) -> {
                calls.add(m.getName());
                return m.getReturnType() == String.class ? "store-page" : null;
            });

    @Before
    public void clearPreferences() {
        Gdx.app.getPreferences("bubble pop").clear();
        Gdx.app.getPreferences("bubble pop").flush();
        BubblePopScreen.difficulty = 2;
        game = null;
    }

    @After
    public void close() {
        if (game != null) game.dispose();
    }

    /** Starts the game as the launcher does and plays it to the main menu. */
    static void start() {
        calls.clear();
        exited = false;
        game = new BubblePopScreen(services);
        game.create();
        until(() -> game.getScreen() instanceof MainMenuScreen);
        frames(40);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) game.render();
    }

    /** Renders frames until done holds. The images load on another thread, so it gives up after 20 s of wall time, not a frame count. */
    static void until(BooleanSupplier done) {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) fail("never reached");
            game.render();
        }
    }

    static Stage stage() {
        return (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().first();
    }

    static List<Actor> actors() {
        List<Actor> all = new ArrayList<>();
        List<Actor> todo = new ArrayList<>(List.of(stage().getRoot()));
        while (!todo.isEmpty()) {
            Actor a = todo.remove(0);
            all.add(a);
            if (a instanceof Group) for (Actor child : ((Group) a).getChildren()) todo.add(child);
        }
        return all;
    }

    /** The last added touchable actor of that name, or null. */
    static Actor find(String name) {
        Actor found = null;
        for (Actor a : actors()) if (name.equals(a.getName()) && a.isTouchable()) found = a;
        return found;
    }

    /** Taps the named button as a finger would, then lets one second pass. */
    static void tap(String name) {
        Actor a = find(name);
        assertNotNull(name, a);
        tap(a);
        frames(64);
    }

    static void tap(Actor a) {
        tap(centre(a));
    }

    static Vector2 centre(Actor a) {
        return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
    }

    /** Taps a point of the world. */
    static void tap(Vector2 point) {
        Vector2 v = stage().stageToScreenCoordinates(point.cpy());
        Gdx.input.getInputProcessor().touchDown((int) v.x, (int) v.y, 0, 0);
        Gdx.input.getInputProcessor().touchUp((int) v.x, (int) v.y, 0, 0);
    }

    static void key(int keycode) {
        Gdx.input.getInputProcessor().keyDown(keycode);
        frames(64);
    }

    static BoardScreen board() {
        return (BoardScreen) game.getScreen();
    }

    /** Opens a board from the menu and waits until it takes taps. */
    static void openBoard(String mode) {
        tap(mode);
        frames(64);
    }

    static IndexedImage tile(int row, int col) {
        for (IndexedImage t : tiles()) if (t.row == row && t.column == col) return t;
        return null;
    }

    /** Gives every tile on the board the type the layout names. */
    static void lay(IntBinaryOperator layout) {
        for (IndexedImage t : tiles()) t.type = BoardScreen.grid[t.row][t.column] = layout.applyAsInt(t.row, t.column);
    }

    /** Taps the tile at that cell and lets the turn play out. */
    static void pop(int row, int col) {
        tap(tile(row, col));
        frames(160);
    }

    static Texture texture(String file) {
        return game.assets.get(BubblePopScreen.assetDir + file, Texture.class);
    }

    static Texture texture(Actor image) {
        Drawable d = ((Image) image).getDrawable();
        return d instanceof SpriteDrawable ? ((SpriteDrawable) d).getSprite().getTexture() : ((TextureRegionDrawable) d).getRegion().getTexture();
    }

    /** The first visible image on the stage that draws one of these files, or null. */
    static Actor image(String... files) {
        for (Actor a : actors()) {
            if (a instanceof Image && a.isVisible()) for (String f : files) if (texture(a) == texture(f)) return a;
        }
        return null;
    }

    /** The tiles on the board, popped ones left out. */
    static List<IndexedImage> tiles() {
        List<IndexedImage> tiles = new ArrayList<>();
        for (Actor a : actors()) if (a instanceof IndexedImage && a.isVisible()) tiles.add((IndexedImage) a);
        return tiles;
    }
}
