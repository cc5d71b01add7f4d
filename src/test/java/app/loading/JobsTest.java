/*
 * Plays each job of the game from the start as a player would: loading to the menu, popping in the
 * three modes, dead taps, saved best scores and sound setting, level end, the pause and exit
 * dialogs, the tile-set choice, and pausing and resizing. Two layout helpers build checkerboards
 * whose only pairs sit at the foot of column 0 or 10, so each tap's outcome is known ahead.
 * Statics of BubblePopScreen and BoardScreen are read and set directly, and the services proxy
 * records each call by name.
 */
package app.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.BubblePopScreen;
import ui.IndexedImage;
import ui.ProgressBar;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.junit.Test;

/** One test for each job in shared/JOBS.md, played from the start as a player would. */
public class JobsTest extends Harness {
    /** Checkerboard of types 0 and 1, with a pair of type 2 at the bottom of column 0: popping it ends a casual board. */
    static int pairInColumn0(int r, int c) {
        // Popping the pair drops column 0 by two rows, which keeps each tile's parity, so the
        // checkerboard stays whole and no pair is left.
        return c == 0 && r >= 13 ? 2 : (r + c) % 2;
    }

    /** The same with a second pair, of type 3, at the bottom of column 10. */
    static int twoPairs(int r, int c) {
        // c / 10 is 0 for column 0 and 1 for column 10, so the pairs have types 2 and 3; popping
        // one leaves the other, so the board stays open.
        return r >= 13 && c % 10 == 0 ? 2 + c / 10 : (r + c) % 2;
    }

    @Test
    public void startLoadsEveryImageAndFadesToTheMenu() {
        // Built by hand instead of through start(), so the loading screen can be checked before
        // the menu.
        game = new BubblePopScreen(services);
        game.create();
        LoadingScreen loading = (LoadingScreen) game.getScreen();
        frames(1);
        // One frame is enough for the bar and the percent label to be on the stage.
        assertTrue(actors().stream().anyMatch(a -> a instanceof ProgressBar));
        assertTrue(loading.percentLabel.getText().toString().endsWith(" % "));
        until(() -> game.getScreen() instanceof MainMenuScreen);
        assertEquals("100 % ", loading.percentLabel.getText().toString());
        for (String f : LoadingScreen.imageFiles) assertTrue(f, game.assets.isLoaded(BubblePopScreen.assetDir + f));
        frames(40);
        // Forty more frames let the menu come in; its play button sits on the shared overlay
        // stage.
        assertNotNull(image("btn0.png"));
        assertTrue(BubblePopScreen.overlayStage.getRoot().findActor("play") != null);
    }

    @Test
    public void casualPopsAGroupScoresItAndClosesTheEmptiedColumnUp() {
        start();
        openBoard("casual");
        assertEquals(165, tiles().size());
        // Column 5 is all type 2, so tapping it pops 15 tiles for 150 points.
        lay((r, c) -> c == 5 ? 2 : (r + c) % 2);
        IndexedImage fromColumn4 = tile(3, 4);
        pop(7, 5);
        assertEquals(150, BoardScreen.score);
        assertEquals("150", board().scoreLabel.getText().toString());
        assertNotNull(image("b0.png", "b1.png", "b2.png"));
        assertEquals(150, tiles().size());
        // With column 5 gone, the columns to its left move one place right, so column 4's tile now
        // stands in column 5 and column 0 is left empty.
        assertSame(fromColumn4, tile(3, 5));
        for (int r = 0; r < 15; r++) assertEquals(-1, BoardScreen.grid[r][0]);
    }

    @Test
    public void endlessRefillsTheGapsAndNeverEnds() {
        start();
        openBoard("endless");
        lay(JobsTest::pairInColumn0);
        // A pair scores 20, which also becomes the endless best since the preferences start
        // cleared.
        pop(14, 0);
        assertEquals(20, BoardScreen.score);
        assertEquals(20, BubblePopScreen.endlessScore);
        // All 165 cells are filled again, and no level-end home button appears.
        assertEquals(165, tiles().size());
        for (int[] row : BoardScreen.grid) for (int type : row) assertTrue(type >= 0);
        assertNull(find("home"));
    }

    @Test
    public void limitSpendsAMoveEachPopAndEndsAtZero() {
        start();
        openBoard("limit");
        assertEquals("25", board().movesLabel.getText().toString());
        lay(JobsTest::pairInColumn0);
        pop(14, 0);
        assertEquals("24", board().movesLabel.getText().toString());
        assertNull(find("home"));
        // With one move left, the next pop ends the level, and the limit best is the 40 from both
        // pairs.
        BoardScreen.moves = 1;
        lay(JobsTest::pairInColumn0);
        pop(14, 0);
        assertEquals(40, BubblePopScreen.limitScore);
        assertNotNull(find("home"));
    }

    @Test
    public void aLoneTileOrAGapPopsNothingAndTheBoardTakesTheNextTap() {
        start();
        openBoard("casual");
        lay(JobsTest::twoPairs);
        // Saved now, because column 0 will fall two rows and leave this point over an empty cell.
        Vector2 topOfColumn0 = centre(tile(0, 0));
        int[][] before = copy(BoardScreen.grid);
        // Row 5 of column 5 has no equal neighbour, so the grid stays unchanged.
        pop(5, 5);
        assertTrue(Arrays.deepEquals(before, BoardScreen.grid));
        pop(14, 0);
        assertEquals(20, BoardScreen.score);
        before = copy(BoardScreen.grid);
        tap(topOfColumn0);
        frames(160);
        assertTrue(Arrays.deepEquals(before, BoardScreen.grid));
        // Column 10's pair still pops for another 20, so neither dead tap blocked the board.
        pop(14, 10);
        assertEquals(40, BoardScreen.score);
    }

    static int[][] copy(int[][] grid) {
        // Each row is cloned, so later changes to the grid leave the snapshot as it was.
        int[][] copy = new int[grid.length][];
        for (int i = 0; i < grid.length; i++) copy[i] = grid[i].clone();
        return copy;
    }

    @Test
    public void bestScoresAndTheSoundSettingAreKeptUnderTheStoreName() {
        // Harness cleared the store first, so these are the only saved values start() reads.
        Preferences saved = Gdx.app.getPreferences("bubble pop");
        saved.putInteger("casual", 10);
        saved.putInteger("endless", 500);
        saved.putInteger("limit", 700);
        saved.putBoolean("sound", true);
        saved.flush();
        start();
        assertEquals(500, BubblePopScreen.endlessScore);
        assertEquals(700, BubblePopScreen.limitScore);
        assertTrue(BubblePopScreen.soundEnabled);
        openBoard("casual");
        assertEquals("10", board().bestLabel.getText().toString());
        lay(JobsTest::pairInColumn0);
        pop(14, 0);
        assertEquals("20", board().bestLabel.getText().toString());
        BubblePopScreen.endlessScore = 600;
        BubblePopScreen.limitScore = 800;
        BubblePopScreen.soundEnabled = false;
        // pause() writes the statics; a fresh HeadlessPreferences reads the file under .prefs/,
        // and its default of true for sound means the false comes from the file.
        game.pause();
        Preferences onDisk = new HeadlessPreferences("bubble pop", ".prefs/");
        assertEquals(20, onDisk.getInteger("casual"));
        assertEquals(600, onDisk.getInteger("endless"));
        assertEquals(800, onDisk.getInteger("limit"));
        assertFalse(onDisk.getBoolean("sound", true));
        // Zeroing the statics shows that resume() reloads them from the store.
        BubblePopScreen.casualScore = BubblePopScreen.endlessScore = BubblePopScreen.limitScore = 0;
        BubblePopScreen.soundEnabled = true;
        game.resume();
        assertEquals(20, BubblePopScreen.casualScore);
        assertEquals(600, BubblePopScreen.endlessScore);
        assertEquals(800, BubblePopScreen.limitScore);
        assertFalse(BubblePopScreen.soundEnabled);
    }

    @Test
    public void levelEndTellsTheServicesThenPlayRestartsAndHomeLeaves() {
        start();
        openBoard("casual");
        lay(JobsTest::pairInColumn0);
        pop(14, 0);
        assertTrue(calls.contains("onLevelFinished"));
        BoardScreen ended = board();
        // play starts a fresh BoardScreen with the score back to 0.
        tap("play");
        frames(64);
        assertNotSame(ended, board());
        assertEquals(0, BoardScreen.score);
        assertEquals("0", board().scoreLabel.getText().toString());
        lay(JobsTest::pairInColumn0);
        pop(14, 0);
        tap("home");
        assertTrue(game.getScreen() instanceof MainMenuScreen);
    }

    @Test
    public void pauseMenuClosesOnNoTogglesSoundAndLeavesOnYes() {
        start();
        openBoard("casual");
        // back opens the pause dialog, found by its no button; no closes it and play goes on.
        tap("back");
        assertNotNull(find("no"));
        tap("no");
        assertNull(find("no"));
        lay(JobsTest::twoPairs);
        pop(14, 0);
        assertEquals(20, BoardScreen.score);
        key(Input.Keys.ESCAPE);
        // Tapping son turns sound on and puts a soff button, drawn with soff.png, in its place;
        // yes then leaves for the menu.
        tap("son");
        assertTrue(BubblePopScreen.soundEnabled);
        assertSame(texture("soff.png"), texture(find("soff")));
        tap("yes");
        assertTrue(game.getScreen() instanceof MainMenuScreen);
    }

    @Test
    public void soundButtonFlipsTheSettingAndThePopSoundFollowsIt() {
        start();
        int[] played = {0};
        // The pop sound becomes a proxy that counts play calls; methods that return long answer 0.
        BubblePopScreen.objectSound = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
                (p, m, a) -> {
                    if (m.getName().equals("play")) played[0]++;
                    return m.getReturnType() == long.class ? 0L : null;
                });
        tap("son");
        assertTrue(BubblePopScreen.soundEnabled);
        assertSame(texture("soff.png"), texture(find("soff")));
        // Escape on the menu opens the dialog with the rate button.
        key(Input.Keys.ESCAPE);
        assertNotNull(find("rate"));
        tap("no");
        openBoard("casual");
        lay(JobsTest::twoPairs);
        pop(14, 0);
        assertEquals(1, played[0]);
        key(Input.Keys.ESCAPE);
        // Sound turned off in the pause dialog keeps the second pop silent, so the count stays at
        // 1.
        tap("soff");
        assertFalse(BubblePopScreen.soundEnabled);
        tap("no");
        pop(14, 10);
        assertEquals(1, played[0]);
    }

    @Test
    public void tileSetChoiceMovesTheTickAndDrawsTheBoardWithThatSet() {
        start();
        tap("setting");
        // The setting screen's first row is the actor named 0; Harness set difficulty to 2, so
        // choosing it is a visible change.
        Actor firstRow = find("0");
        tap(firstRow);
        frames(64);
        assertEquals(0, BubblePopScreen.difficulty);
        assertEquals(firstRow.getY(), image("tick.png").getY(), 0);
        assertEquals(firstRow.getY(), image("inside.png").getY(), 0);
        tap("play");
        frames(64);
        // Each tile draws the image named by set 0 and its type, such as 01.png for a type-1 tile.
        for (IndexedImage t : tiles()) assertSame(texture("0" + t.type + ".png"), texture(t));
    }

    @Test
    public void exitDialogRatesClosesOnNoAndQuitsOnYes() {
        start();
        tap("exit");
        // rate asks the services for the store page and closes the dialog.
        tap("rate");
        assertTrue(calls.contains("rateUrl"));
        assertNull(find("rate"));
        // Escape reopens the exit dialog; no closes it without quitting, while yes calls exit,
        // which Harness records.
        key(Input.Keys.ESCAPE);
        tap("no");
        assertNull(find("rate"));
        assertFalse(exited);
        tap("exit");
        tap("yes");
        assertTrue(exited);
    }

    @Test
    public void pauseStopsTheAnimationsButDrawsAndResizeKeepsTheWorldFitted() {
        start();
        // While paused, the dialog's rate button is not found as touchable, yet the frames still
        // issue draw calls.
        game.pause();
        int drawn = draws;
        tap("exit");
        assertNull(find("rate"));
        assertTrue(draws > drawn);
        game.resume();
        frames(64);
        assertNotNull(find("rate"));
        // The 720 x 1280 world fitted into 500 x 700 keeps the height: 700 x 720 / 1280 = 393.75
        // rounds to 394 wide, and (500 - 394) / 2 = 53 per side, with the camera at the world's
        // centre 360, 640.
        game.resize(500, 700);
        Viewport viewport = stage().getViewport();
        assertEquals(394, viewport.getScreenWidth());
        assertEquals(700, viewport.getScreenHeight());
        assertEquals(53, viewport.getScreenX());
        assertEquals(360, stage().getCamera().position.x, 0);
        assertEquals(640, stage().getCamera().position.y, 0);
    }
}
