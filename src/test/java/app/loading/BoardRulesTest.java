/*
 * Checks the board rules directly: match detection, falling tiles and move counts, columns closing
 * up, endless refill, and score with best and banner. Each test writes types into the static
 * BoardScreen grid and its tiles through lay, then drives the game with taps and fixed frames.
 * Harness's own @Before runs first, so the preferences are cleared before start() reaches the
 * menu.
 */
package app.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.BubblePopScreen;
import ui.IndexedImage;

import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The board rules the jobs rest on, each on a board opened from the menu. */
public class BoardRulesTest extends Harness {
    @Before
    public void startAtTheMenu() {
        start();
    }

    @Test
    public void hasMatchesNeedsTwoEqualNeighboursAcrossARowOrDownAColumn() {
        openBoard("casual");
        BoardScreen.rows = 2;
        BoardScreen.cols = 3;
        // The grid and its size are static fields, so small hand-written grids can be checked
        // here.
        BoardScreen.grid = new int[][] {{0, 1, 0}, {1, 0, 1}};
        assertFalse(board().hasMatches());
        BoardScreen.grid = new int[][] {{0, 1, 1}, {1, 0, 2}};
        assertTrue(board().hasMatches());
        BoardScreen.grid = new int[][] {{0, 1, 2}, {3, 1, 0}};
        assertTrue(board().hasMatches());
        // Neighbouring -1 cells are gaps, not a pair.
        BoardScreen.grid = new int[][] {{-1, -1, 0}, {-1, 1, 2}};
        assertFalse(board().hasMatches());
    }

    @Test
    public void fallingTilesKeepTheirColumnsOrderAndTheMovesAreCounted() {
        openBoard("casual");
        // Only rows 10 to 14 of column 0 form a group: five tiles of type 2.
        lay((r, c) -> c == 0 ? (r >= 10 ? 2 : r % 2) : (r + c) % 2);
        IndexedImage[] above = new IndexedImage[10];
        for (int r = 0; r < 10; r++) above[r] = tile(r, 0);
        // The ten tiles above fall five rows and keep their types, so the tile from row 3 lands on
        // row 8.
        pop(12, 0);
        for (int r = 0; r < 10; r++) {
            assertSame(above[r], tile(r + 5, 0));
            assertEquals(r % 2, BoardScreen.grid[r + 5][0]);
        }
        for (int r = 0; r < 5; r++) assertEquals(-1, BoardScreen.grid[r][0]);
        // One gap at the top of column 1 has nothing above it to fall, but it is one cell to fill.
        for (int[] row : BoardScreen.grid) Arrays.fill(row, 0);
        BoardScreen.grid[0][1] = -1;
        assertFalse(board().prepareShift());
        assertEquals(0, board().shiftCount);
        assertEquals(1, board().fillCount);
        // Two gaps at the foot of column 0 set the 13 tiles of rows 0 to 12 moving, and the empty
        // cells are now 1 + 2 = 3.
        BoardScreen.grid[13][0] = BoardScreen.grid[14][0] = -1;
        assertTrue(board().prepareShift());
        assertEquals(13, board().shiftCount);
        assertEquals(3, board().fillCount);
    }

    @Test
    public void emptiedColumnsCloseUpTowardsTheRightAndColumn0StaysEmpty() {
        openBoard("casual");
        lay((r, c) -> (r + c) % 2);
        IndexedImage first = tile(0, 0), third = tile(0, 2);
        for (IndexedImage t : tiles()) {
            if (t.column == 1 || t.column == 3) {
                BoardScreen.grid[t.row][t.column] = -1;
                t.remove();
            }
        }
        board().pendingSwaps = board().completedSwaps = 0;
        board().checkEmptyColumns();
        // After one second of frames, column 2 has closed gap 3 and column 0 has moved two places
        // into column 2.
        frames(64);
        assertSame(third, tile(0, 3));
        assertSame(first, tile(0, 2));
        for (int r = 0; r < 15; r++) assertTrue(BoardScreen.grid[r][0] == -1 && BoardScreen.grid[r][1] == -1);
        assertEquals(15 * 9, tiles().size());
    }

    @Test
    public void refillReusesEachPoppedTileOnceAndLeavesNoGap() {
        openBoard("endless");
        lay((r, c) -> c == 0 && r >= 12 ? 2 : (r + c) % 2);
        List<IndexedImage> popped = List.of(tile(12, 0), tile(13, 0), tile(14, 0));
        pop(13, 0);
        // Each cell must hold exactly one visible tile whose type matches the grid.
        boolean[][] seen = new boolean[15][11];
        for (IndexedImage t : tiles()) {
            assertFalse(seen[t.row][t.column]);
            seen[t.row][t.column] = true;
            assertEquals(BoardScreen.grid[t.row][t.column], t.type);
        }
        assertEquals(165, tiles().size());
        // The three popped actors are reused as the new top of column 0.
        for (IndexedImage t : popped) assertTrue(t.isVisible() && t.column == 0 && t.row < 3);
    }

    @Test
    public void scoreCountsUpTheBestFollowsOnlyWhenBeatenAndTheBannerNeedsOver70() {
        BubblePopScreen.casualScore = 100;
        openBoard("casual");
        lay((r, c) -> c == 0 && r >= 8 ? 2 : (r + c) % 2);
        // Seven tiles score 70, ten points each, which is under the best of 100: the best and its
        // label stay, and no banner shows.
        pop(14, 0);
        assertEquals(70, BoardScreen.score);
        assertEquals(100, BubblePopScreen.casualScore);
        assertEquals("100", board().bestLabel.getText().toString());
        assertNull(image("b0.png", "b1.png", "b2.png"));
        // Eight type-3 tiles in column 10 add 80, making 150, which beats the best and brings a
        // banner.
        lay((r, c) -> c == 10 && r >= 7 ? 3 : (r + c) % 2);
        pop(14, 10);
        assertEquals(150, BoardScreen.score);
        assertEquals(150, BubblePopScreen.casualScore);
        assertEquals("150", board().bestLabel.getText().toString());
        assertNotNull(image("b0.png", "b1.png", "b2.png"));
    }
}
