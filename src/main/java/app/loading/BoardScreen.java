/*
 * Runs one round of a tap-to-pop tile board on a libGDX stage. buildBoard fills a 15 by 11 grid
 * with random tile types and slides the tiles in. After that, a tap gathers the connected group of
 * same-type tiles. Releasing a group of two or more scores it, shrinks it away, and carries the
 * turn through a chain of animation callbacks: prepareShift and shiftTiles drop tiles down, then
 * checkEmptyColumns and swapColumn, or fillEmptyCells, finish the turn. Each path ends by
 * re-enabling touch on tileGroup or by calling showLevelEnd, so tileGroup stays untouchable from
 * touchDown until the last animation lands. The grid array and every tile's row, column and type
 * fields are kept in step by hand; the static grid, score and layout fields are public.
 */
package app.loading;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static game.BubblePopScreen.assetDir;
import static game.BubblePopScreen.bodyFont;
import static game.BubblePopScreen.captionFont;
import static game.BubblePopScreen.casualScore;
import static game.BubblePopScreen.defaultZoom;
import static game.BubblePopScreen.difficulty;
import static game.BubblePopScreen.endlessScore;
import static game.BubblePopScreen.instance;
import static game.BubblePopScreen.labelFont;
import static game.BubblePopScreen.limitScore;
import static game.BubblePopScreen.objectSound;
import static game.BubblePopScreen.overlayStage;
import static game.BubblePopScreen.passSound;
import static game.BubblePopScreen.pendingCount;
import static game.BubblePopScreen.random;
import static game.BubblePopScreen.secondaryFont;
import static game.BubblePopScreen.soundEnabled;
import static game.BubblePopScreen.tileMotion;
import static game.BubblePopScreen.tinyFont;
import static game.BubblePopScreen.titleFont;
import static game.BubblePopScreen.worldHeight;
import static game.BubblePopScreen.worldWidth;
import static ui.UiFactory.addColoredNamedImage;
import static ui.UiFactory.addContainedLabel;
import static ui.UiFactory.addIndexedImage;
import static ui.UiFactory.addNamedImage;
import static ui.UiFactory.addSquareLabel;
import static ui.UiFactory.loadLinearTexture;
import static ui.UiFactory.loadTexture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import animation.Easing;

import ui.IndexedImage;

/**
 * pendingCount 0, 1 and 2 select the CASUAL, ENDLESS and LIMIT boards named in show. CASUAL
 * removes popped tiles and closes up empty columns; the others hide popped tiles and reuse them as
 * refills. grid holds a tile type 0 to 3, or -1 for an empty cell. Each IndexedImage carries its
 * grid row, column and tile type. Every loop over tileGroup casts its
 * children, so it must hold only IndexedImage actors.
 */
public class BoardScreen extends InputAdapter implements Screen {
	/**
	 * Indexed [row][col]; a larger row is drawn lower, because a tile's y is boardTop -
	 * cellGap*(row+1) - cellSize*row, so row rows-1 is the bottom row that tiles fall towards.
	 */
	public static int grid[][];
	/**
	 * Layout values set in buildBoard; a cell's x is marginX + cellGap*(col+1) + col*cellSize, and
	 * every moveTo in this class recomputes positions from these four fields.
	 */
	public static float marginX;
	public static float boardTop;
	public static float cellSize;
	public static float cellGap;
	/**
	 * moves only counts down on the LIMIT board (pendingCount 2), where buildBoard sets it to 25
	 * and fillEmptyCells ends the level once it reaches zero.
	 */
	public static int score, moves;
	public static int rows, cols;

	/**
	 * One entry is picked at random for the level-end panel.
	 */
	public static String quotes[] = { " Life is 10% what happens to us and 90% how we react to it.  ",
			"The quickest way to double your money is to fold it over and put it back in your pocket.",
			"Even if you are on the right track, you will get run over if you just sit there.",
			"Nurture your mind with great thoughts. To believe in the heroic makes heroes.",
			"Change your thoughts and you change your world.",
			" Keep your face always toward the sunshine and shadows will fall behind you.",
			"If opportunity does not knock, build a door.",
			"Perfection is not attainable, but if we chase perfection we can catch excellence.",
			"We know what we are, but know not what we may be.",
			"Someone is sitting in the shade today because someone planted a tree a long time ago.",
			"Let us sacrifice our today so that our children can have a better tomorrow." };

	/**
	 * movesLabel is created in show only when pendingCount is 2 or more, so code that writes to it
	 * is guarded by the same mode test.
	 */
	Label scoreLabel, bestLabel, movesLabel;
	/**
	 * Points for the last popped group: ten per tile.
	 */
	int lastGain;
	/**
	 * Working copy of grid, allocated by prepareShift and refilled by shiftTiles, so that cells
	 * already claimed by a falling tile are not reused while the real grid is being rewritten.
	 */
	int scratch[][];
	/**
	 * Tiles of the current group, filled in touchDown. Outside CASUAL, the same hidden tiles are
	 * taken back out of this list by fillEmptyCells as refills, so it must not be cleared until
	 * the refill finishes.
	 */
	public ArrayList<IndexedImage> selected = new ArrayList<IndexedImage>();
	/**
	 * Four counters, one per tile type, each increased by the size of every popped group of that
	 * type; buildBoard resets them to zero.
	 */
	public ArrayList<Integer> colorCounts = new ArrayList<Integer>();
	/**
	 * swapColumn adds to pendingSwaps once per tile it starts moving, and each landing callback
	 * adds to completedSwaps; when the two are equal, every column move has landed. Callers zero
	 * both before checkEmptyColumns. shiftCount is the number of falling tiles that prepareShift
	 * found.
	 */
	int pendingSwaps, completedSwaps, shiftCount = 0;
	/**
	 * Number of empty cells left after the falls, so the number of tiles fillEmptyCells must drop
	 * in; it counts down to zero as refills start.
	 */
	int fillCount = 0;
	/**
	 * Set by pause and cleared by resume; while set, render still draws but stops acting, which
	 * freezes every running action.
	 */
	boolean paused;
	private Image hintImage;
	private Group winPanel;
	private Group pausePanel;
	/**
	 * Blocks keyDown from opening the pause menu while a panel is open or a button action is
	 * running.
	 */
	private boolean inputLocked;
	private Stage stage;
	private AssetManager assets;
	private Group hudGroup;
	private Group popupGroup;
	private Group tileGroup;
	private Group backgroundGroup;
	
	/**
	 * Detaches each group from its stage and drops the references; hide calls resetBoard first,
	 * because resetBoard still needs tileGroup and popupGroup.
	 */
	public void dispose() {
		if(hudGroup!=null) {
			hudGroup.clear();
			hudGroup.remove();
			hudGroup=null;
		}
		if(tileGroup!=null) {
			tileGroup.clear();
			tileGroup.remove();
			tileGroup=null;
		}
		if(popupGroup!=null) {
			popupGroup.clear();
			popupGroup.remove();
			popupGroup=null;
		}
		
		if(winPanel!=null) {
			winPanel.clear();
			winPanel.remove();
			winPanel=null;
		}
		
		
		if(backgroundGroup!=null) {
			backgroundGroup.clear();
			backgroundGroup.remove();
		}
		
		
		if(pausePanel!=null) {
			pausePanel.clear();
			pausePanel.remove();
			pausePanel=null;
		}
		inputLocked=false;
	}
	@Override
	public void resize(int width, int height) {
		// After the viewport changes size, the camera is put back on the middle of the world so
		// that world coordinates keep mapping to the same screen area.
		stage.getViewport().update(width, height);
		stage.getCamera().position.x = worldWidth / 2;
		stage.getCamera().position.y = worldHeight / 2;
		stage.getCamera().update();
	}

	/**
	 * The order in which the groups are added sets draw order: the HUD is drawn first, tiles above
	 * it, and popups above the tiles. backgroundGroup lives on overlayStage, which render draws
	 * before stage, so it always sits behind the board.
	 */
	public BoardScreen(AssetManager assets, Stage stage) {
		super();
		this.stage = stage;
		this.assets = assets;
		this.stage.addActor(hudGroup = new Group());
		this.stage.addActor(tileGroup = new Group());
		this.stage.addActor(popupGroup = new Group());
		backgroundGroup = new Group();
		overlayStage.addActor(backgroundGroup);
	}

	/**
	 * Walks left from emptyCol, checking only the bottom row, since tiles have already fallen and
	 * a column with an empty bottom cell holds nothing. It stops at the nearest column with a
	 * bottom tile and moves that whole column into emptyCol. If every column to the left is empty,
	 * found stays false and nothing moves.
	 */
	public void swapColumn(final int emptyCol) {
		int sourceCol = emptyCol;
		boolean found = false;
		outer: while (sourceCol >= 0 && grid[rows - 1][sourceCol] < 0) {
			sourceCol--;
			if ((sourceCol >= 0 && grid[rows - 1][sourceCol] >= 0)) {
				System.out.println(" found >=0  at column " + sourceCol);
				found = true;
				break outer;
			}
		}
		System.out.println("found for it  " + emptyCol + "   " + sourceCol + "  " + found);
		if (found) {
			// Each tile keeps its row and only changes column, so grid, the actor's fields and the
			// on-screen position all move one for one; the source cell is set to -1 so the next
			// call from checkEmptyColumns sees that column as empty.
			for (int row = rows - 1; row >= 0; row--) {
				if (grid[row][sourceCol] >= 0) {
					grid[row][emptyCol] = grid[row][sourceCol];
					grid[row][sourceCol] = -1;
					for (int i = 0; i < tileGroup.getChildren().size; i++) {
						IndexedImage object = (IndexedImage) tileGroup.getChildren().get(i);
						if (object.row == row && object.column == sourceCol) {
							System.out.println(
									" swap full col pos " + object.row + " " + object.column + "    " + object.type);
							object.row = row;
							object.column = emptyCol;
							object.type = grid[row][emptyCol];
							// pendingSwaps is raised before the animation starts and
							// completedSwaps only in a later stage.act. Because of that, every
							// swapColumn call made in one checkEmptyColumns loop adds to the total
							// before the first landing, and only the very last landing sees the
							// two counts equal.
							pendingSwaps++;

							object.addAction(sequence(
									moveTo(marginX + (emptyCol + 1) * cellGap + (emptyCol * cellSize),
											boardTop - (row + 1) * cellGap - (row * cellSize), 0.51f, tileMotion),
									Actions.run(new Runnable() { @Override public void run() {
										completedSwaps++;
										System.out.println("value of total and current " + pendingSwaps + "  "
												+ completedSwaps);

										if (pendingSwaps == completedSwaps) {
											System.out
													.println("column swapping has been finished ready for touch ");

											// In CASUAL no refills arrive, so the level ends once
											// no tile has a same-type neighbour left to tap.
											boolean isLevelFinished = !hasMatches();
											if (isLevelFinished) {

												showLevelEnd();
											} else {
												selected.clear();
												tileGroup.setTouchable(Touchable.childrenOnly);

											}
										}

									} }) // run

							));

							// Only one actor holds a given row and column, so the search stops at
							// the first match.
							break;
						}
					} // loop obj[]
				}
			} // loop all rows of col
		} // found any column to swap
	}

	public void checkEmptyColumns() {
		// Find empty columns and fill each from the nearest non-empty column to its left,
		// using Actions for smooth animation

		// Loop through all columns
		boolean isFullColEmpty = false;
		// Scans from the right edge leftwards. When a column is found empty, swapColumn pulls the
		// nearest column from the left into it, and that source column is then met later in this
		// same loop and filled from further left. Example with columns 0 to 3 and column 2 empty:
		// column 1 moves into 2, column 0 then moves into 1, and column 0 is left empty, so the
		// tiles pack to the right.
		for (int col = cols - 1; col >= 0; col--) {
			isFullColEmpty = true;
			for (int row = rows - 1; row >= 0; row--) {

				if (grid[row][col] >= 0) {
					isFullColEmpty = false;
					break;
				}
			}
			// Column 0 has nothing to its left to pull from, so an empty column 0 is simply left
			// empty.
			if (isFullColEmpty && col > 0) {
				System.out.println(" found empty full column  " + col + "  ");
				swapColumn(col);
			} else if (isFullColEmpty && col == 0) {
				System.out.println(
						"found empty full column but that is at 0 col nothing to do so isFullCOlEmpty=false ");
				isFullColEmpty = false;
			}

		}

		// level finish check
		if (isFullColEmpty == false && pendingSwaps == 0) {
			System.out.println("nothing for column swapping so ready for touch ");
			boolean isLevelFinished = !hasMatches();
			if (isLevelFinished) {
				showLevelEnd();
			} else {
				selected.clear();
				tileGroup.setTouchable(Touchable.childrenOnly);
			}
		}
	}

	/**
	 * Returns true as soon as any tile has an up, down, left or right neighbour of the same type,
	 * which is the least a tappable group needs. For example, type 2 at [3][4] with type 2 at
	 * [3][5] gives matches 2 and stops the scan. Empty cells (-1) never start a count because of
	 * the type test.
	 */
	public boolean hasMatches() {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				int type = grid[row][col];
				int matches = 0;

				// check only if tile exists
				if (type >= 0) {
					matches = 1; // current tile

					// check right
					if (col + 1 < cols && type == grid[row][col + 1])
						matches++;

					// check left
					if (col - 1 >= 0 && type == grid[row][col - 1])
						matches++;

					// check down
					if (row + 1 < rows && type == grid[row + 1][col])
						matches++;

					// check up
					if (row - 1 >= 0 && type == grid[row - 1][col])
						matches++;
				}

				if (matches > 1) {
					// found a match of 2 or more
					System.out.println("match found so game is not over " + row + " " + col + "  " + type);
					logGrid(grid,"");

					return true;
				}
			}
		}

		System.out.println("no match found so game over ");

		// no matches found
		return false;
	}

	/**
	 * The null test makes repeated calls harmless while the panel is open. The panel starts one
	 * zoomed world width to the left and slides to 0; its touch stays disabled and its overlay
	 * hidden until the slide ends.
	 */
	public void showPauseMenu() {
		if (pausePanel == null) {
			inputLocked = true;
			pausePanel = new Group();
			stage.addActor(pausePanel);
			hudGroup.setTouchable(Touchable.disabled);
			pausePanel.setTouchable(Touchable.disabled);
			pausePanel.setPosition(-worldWidth * defaultZoom, 0);

			// Dimming overlay twice the zoomed world in size, so it covers the board whatever the
			// camera zoom.
			final Image overlay = addNamedImage(pausePanel, assetDir + "light.png", -worldWidth * defaultZoom,
					-worldHeight * defaultZoom, worldWidth * defaultZoom * 2, worldHeight * defaultZoom * 2, 1, false,
					Touchable.enabled, null,assets);
			addColoredNamedImage(pausePanel, assetDir + "pop.png", Color.GRAY, worldWidth * 0.025f, worldHeight * 0.365f,
					worldWidth * 0.95f, worldWidth * 0.5f, 1, true, Touchable.disabled, "",assets);

			addContainedLabel(pausePanel, "End Current Progress ?".toUpperCase(), captionFont, Color.WHITE,
					worldWidth * 0.49f, worldHeight * 0.58f, worldWidth * 0.02f, true, Touchable.disabled, false,Align.top,"");
			addNamedImage(pausePanel, assetDir + "yes.png", worldWidth * 0.1f, worldHeight * 0.43f, worldWidth * 0.2f,
					worldWidth * 0.1f, 1, true, Touchable.enabled, "yes",assets);
			// While sound is on, the button shows the image and name that turn it off; the handler
			// below swaps both each time it is pressed.
			addNamedImage(pausePanel, assetDir + (soundEnabled ? "soff" : "son") + ".png", worldWidth * 0.4f,
					worldHeight * 0.43f, worldWidth * 0.2f, worldWidth * 0.1f, 1, true, Touchable.enabled,(soundEnabled ? "soff" : "son"),assets);
			addNamedImage(pausePanel, assetDir + "no.png", worldWidth * 0.7f, worldHeight * 0.43f, worldWidth * 0.2f,
					worldWidth * 0.1f, 1, true, Touchable.enabled, "no",assets);
			// touchDown must return true, or scene2d would not send the matching touchUp that
			// holds the button logic.
			pausePanel.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					if (pointer == 0) {
						final Actor target = pausePanel.hit(x, y, true);
						if (target != null && target.getName() != null) {
							// Touch is turned off while the press animation plays; the sound
							// branches turn it back on, and the yes and no branches leave it off
							// because the panel is leaving.
							pausePanel.setTouchable(Touchable.disabled);
							inputLocked = true;
							target.addAction(sequence(Actions.scaleTo(0.95f, 0.95f, 0.1f),
									Actions.scaleTo(1.0f, 1.0f, 0.1f), Actions.run(new Runnable() {   @Override  public void run() {
										if ("yes".equalsIgnoreCase(target.getName())) {
											overlay.setVisible(false);

											// The stage fades out before the screen is swapped and
											// fades back in afterwards, so the new screen appears
											// without a jump.
											stage.addAction(sequence(fadeOut(0.3f),   Actions.run(new Runnable() {   @Override   public void run() {
												
                                                    instance.setScreen(new MainMenuScreen(stage,assets));  
												
											} }),

													fadeIn(0.3f)));

										} else if ("soff".equalsIgnoreCase(target.getName())) {
											// objectSound and passSound play only while
											// soundEnabled is true. This button sets it false and
											// switches to the "son" image.
											target.setName("son");
                                               soundEnabled=false;
											((Image) target).setDrawable(new SpriteDrawable(new Sprite(
													loadLinearTexture(assetDir + "son.png", assets))));
											pausePanel.setTouchable(Touchable.childrenOnly);

										} else if ("son".equalsIgnoreCase(target.getName())) {
											target.setName("soff");
											// Setting soundEnabled true lets objectSound and
											// passSound play.
											soundEnabled=true;
											((Image) target).setDrawable(new SpriteDrawable(new Sprite(
													loadLinearTexture(assetDir + "soff.png", assets))));
											pausePanel.setTouchable(Touchable.childrenOnly);

										}

										else if ("no".equalsIgnoreCase(target.getName())) {
											overlay.setVisible(false);
											// Slides the panel back off to the left before
											// removing it, then hands input back to the HUD and
											// clears inputLocked so the back key works again.
											pausePanel.addAction(sequence(moveTo(-worldWidth * defaultZoom, 0, 0.51f, Easing.panelMotion),
											Actions.run(new Runnable() {    @Override       public void run() {
									        if (pausePanel != null) {
											 	    pausePanel.clear();
													pausePanel.remove();
													pausePanel = null;
												}

												hudGroup.setTouchable(Touchable.childrenOnly);
												inputLocked = false;
												
											}})
											 ));

										}

									} })));

						}
					}

				}
			});

			// Touch on the panel is enabled only after it has finished sliding in, so a tap during
			// the slide cannot reach a button that is still moving.
			pausePanel.addAction(sequence(moveTo(0, 0, 0.5f, Easing.panelMotion),  Actions.run(new Runnable() {    @Override       public void run() {
									   overlay.setVisible(true);
									   pausePanel.setTouchable(Touchable.childrenOnly);
								        }})
						));

		}
	}

	/**
	 * Runs bottom row first, left to right. For each empty cell it takes the hidden tile at
	 * selected index fillCount - 1, places it above the screen at worldHeight * 1.1 in that
	 * column, gives it a new random type and texture, and drops it into the cell. Because
	 * prepareShift makes fillCount equal to the number of popped tiles, each empty cell gets one
	 * of them and the indices run from the end of selected down to 0.
	 */
	public void fillEmptyCells() {
		int i = 0, j = 0;
		outer: for (i = rows - 1; i >= 0; i--) {
			for (j = 0; j < cols; j++) {
				if (fillCount >= 0 && grid[i][j] == -1) {
					IndexedImage object = selected.get(fillCount - 1);
					object.setPosition(marginX + cellGap * (j + 1) + (j * cellSize),
							worldHeight * 1.1f);
					// Popped tiles were shrunk to scale 0, so their scale must be restored before
					// they can be seen again.
					object.setScale(1.0f, 1.0f);
					object.setRotation(0);
					object.setVisible(true);
					object.row = i;
					object.column = j;
					object.type = random.nextInt(4);
					grid[i][j] = object.type;
					object.setDrawable(new SpriteDrawable(new Sprite(
							loadTexture(assetDir + difficulty + grid[i][j] + ".png", assets))));

					if (fillCount > 1) {
						object.addAction(sequence(moveTo(marginX + cellGap * (j + 1) + (j * cellSize),
								boardTop - cellGap * (i + 1) - cellSize * i, 0.35f, tileMotion)));
						fillCount--;
					} else if (fillCount == 1) {
						object.addAction(sequence(moveTo(marginX + cellGap * (j + 1) + (j * cellSize),
								boardTop - cellGap * (i + 1) - cellSize * i, 0.35f, tileMotion),
													Actions.run(new Runnable() {    @Override       public void run() {
												System.out.println(
														"filling has been done and ready for touch ");

												// On the LIMIT board the level ends when the moves
												// run out, even if groups are still left to tap.
												if (pendingCount == 2 && moves <= 0) {
													showLevelEnd();
												} else {
													selected.clear();
													fillCount = 0;
													tileGroup.setTouchable(Touchable.childrenOnly);
												}

											} })));
						fillCount--;

					}

				} else if (fillCount < 0) {
					break outer;
				}
			}
		}

	}

	/**
	 * Adds total in ten steps of total / 10 instead of all at once, so the label counts up. total
	 * is always the group size times ten, so nothing is lost to integer division: a 4-tile group
	 * gives total 40 and ten steps of 4.
	 */
	public void addScore(final int total) {

		System.out.println(" total temp score " + total);
		scoreLabel.addAction(repeat(10, sequence(fadeOut(0.0001f), Actions.run(new Runnable() {
			@Override
			public void run() {
				score += (total / 10);
				scoreLabel.setText(score + "");
				// Only the best score of the current mode follows the live score, and it changes
				// only once score reaches or passes it.
				if ((pendingCount == 0) && score >= casualScore) {
					casualScore = score;
					bestLabel.setText((casualScore) + "");
				} else if ((pendingCount == 1) && score >= endlessScore) {
					endlessScore = score;
					bestLabel.setText((endlessScore) + "");
				} else if ((pendingCount == 2) && score >= limitScore) {
					limitScore = score;
					bestLabel.setText((limitScore) + "");
				}

			}
		}), fadeIn(0.0001f))));

	}

	/**
	 * The null test keeps a second call from building another panel. Tiles and HUD stop taking
	 * input, and the panel slides in from the right.
	 */
	public void showLevelEnd() {
		if (winPanel == null) {
			inputLocked = true;
			tileGroup.setTouchable(Touchable.disabled);
			hudGroup.setTouchable(Touchable.disabled);
			if(soundEnabled) {
				passSound.play();
			}
			winPanel = new Group();
			stage.addActor(winPanel);
			winPanel.setPosition(worldWidth * defaultZoom, 0);
			// The overlay and backdrop are not touchable, so hit skips them, and only the home and
			// play buttons can become target.
			final Image overlay = addNamedImage(winPanel, assetDir + "light.png", -worldWidth * defaultZoom,
					-worldHeight * defaultZoom, worldWidth * defaultZoom * 2, worldHeight * defaultZoom * 2, 1, false,
					Touchable.disabled, "play",assets);

			addNamedImage(winPanel, assetDir + "pop.png", worldWidth * 0.02f, worldHeight * 0.26f, worldWidth * 0.96f,
					worldHeight * 0.5f, 1, true, Touchable.disabled, "play",assets).setColor(Color.GRAY);

			addSquareLabel(winPanel, " Level Finished ", titleFont, Color.WHITE, worldWidth * 0.475f, worldHeight * 0.69f,
					worldWidth * 0.05f, Align.center, true, Touchable.disabled);
			// CENTER ALIGN
			addSquareLabel(winPanel, quotes[random.nextInt(quotes.length)], labelFont, Color.WHITE,
					worldWidth * 0.09f, worldHeight * 0.33f, worldWidth * 0.82f, Align.center, true, Touchable.disabled)
					.setWrap(true);
			addNamedImage(winPanel, (assetDir + "home" + ".png"), worldWidth * 0.1f, worldHeight * 0.33f,
					worldWidth * 0.30f, worldWidth * 0.12f, 1, true, Touchable.enabled, "home",assets);
			addNamedImage(winPanel, (assetDir + "play" + ".png"), worldWidth * 0.6f, worldHeight * 0.33f,
					worldWidth * 0.30f, worldWidth * 0.12f, 1, true, Touchable.enabled, "play",assets);

			winPanel.addAction(sequence(moveTo(0, 0, 0.51f, Easing.panelMotion),  Actions.run(new Runnable() {    @Override       public void run() {
									overlay.setVisible(true);
							         if (instance.services != null) {
										instance.services.onLevelFinished();
									 }
									 // The listener is attached only after the slide ends, so taps
									 // during the slide are ignored. play starts a new BoardScreen
									 // on the same stage and assets; home goes to MainMenuScreen.
									 winPanel.addListener(new InputListener() {
										@Override
										public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
											if (pointer == 0) {
												final Actor target = winPanel.hit(x, y, true);
												if (target != null && target.getName() != null) {
													winPanel.setTouchable(Touchable.disabled);
													inputLocked = true;
													Container pic = (Container) target.getUserObject();
													if (pic != null) {
														pic.addAction(sequence(scaleTo(0.95f, 0.95f, 0.1f), scaleTo(1.0f, 1.0f, 0.1f)));
													}
													target.addAction(sequence(scaleTo(0.95f, 0.95f, 0.1f), scaleTo(1.0f, 1.0f, 0.1f),  Actions.run(new Runnable() {    @Override       public void run() {
																 if ("play".equalsIgnoreCase(target.getName())) {  //start game
																	stage.addAction(sequence(fadeOut(0.35f), Actions.run(new Runnable() {    @Override       public void run() {
                                                                                       instance.setScreen(new BoardScreen(assets,stage));

																	} }),	fadeIn(0.35f)));

																} else if ("home".equalsIgnoreCase(target.getName())) {   //exit to main menu
																	stage.addAction(sequence(fadeOut(0.35f), Actions.run(new Runnable() {    @Override      public void run() {
																		instance.setScreen(new MainMenuScreen(stage,assets));
																	} }),
																			fadeIn(0.35f)));

																}
															} })));

												}
											}
											return false;
										}

									});
 } })

						));

		}
	}

	/**
	 * Called once the board has slid into place, so tiles cannot be tapped while they are still
	 * entering.
	 */
	public void attachTouchListener() {
		tileGroup.setTouchable(Touchable.childrenOnly);
		tileGroup.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (pointer == 0) {
					System.out.println("touch down inside ");
					// The cast relies on tileGroup holding only IndexedImage actors.
					IndexedImage object = (IndexedImage) tileGroup.hit(x, y, true);
					if (object != null) {
						// collect all connected tiles of the same type as the touched one
						System.out.println(" touch down object " + object.row + " " + object.column + "  "
								+ object.type);

						// Touch stays off until the turn's chain of callbacks ends, or until
						// touchUp when the group turns out too small.
						tileGroup.setTouchable(Touchable.disabled);
						selected.add(object);
						// Breadth-first flood fill: selected grows while it is being scanned, so
						// every tile that gets added is checked in turn for same-type neighbours.
						// The contains test keeps a tile from being added twice, which also stops
						// the loop. For example, touching one of three adjacent type-1 tiles in a
						// row collects all three.
						for (int i = 0; i < selected.size(); i++) {
							IndexedImage selectedObject = selected.get(i);
							// grid is used first as a cheap neighbour test; the actor for that
							// cell is then found by its row and column fields.
							if (selectedObject.column + 1 < cols && grid[selectedObject.row][selectedObject.column + 1] == selectedObject.type) {
								for (int j = 0; j < tileGroup.getChildren().size; j++) {
									IndexedImage selectedObjectItem = (IndexedImage) tileGroup.getChildren().get(j);
									if (selectedObjectItem.row == selectedObject.row
											&& selectedObjectItem.column == selectedObject.column + 1
											&& selectedObjectItem.type == selectedObject.type && !selected.contains(selectedObjectItem)) {
										selected.add(selectedObjectItem);
										break;
									}
								}

							}
							if (selectedObject.column - 1 >= 0 && grid[selectedObject.row][selectedObject.column - 1] == selectedObject.type) {
								for (int j = 0; j < tileGroup.getChildren().size; j++) {
									IndexedImage selectedObjectItem = (IndexedImage) tileGroup.getChildren().get(j);
									if (selectedObjectItem.row == selectedObject.row
											&& selectedObjectItem.column == selectedObject.column - 1
											&& selectedObjectItem.type == selectedObject.type && !selected.contains(selectedObjectItem)) {
										selected.add(selectedObjectItem);
										break;
									}
								}

							}
							if (selectedObject.row + 1 < rows && grid[selectedObject.row + 1][selectedObject.column] == selectedObject.type) {
								for (int j = 0; j < tileGroup.getChildren().size; j++) {
									IndexedImage selectedObjectItem = (IndexedImage) tileGroup.getChildren().get(j);
									if (selectedObjectItem.row == selectedObject.row + 1
											&& selectedObjectItem.column == selectedObject.column
											&& selectedObjectItem.type == selectedObject.type && !selected.contains(selectedObjectItem)) {
										selected.add(selectedObjectItem);
										break;
									}
								}

							}
							if (selectedObject.row - 1 >= 0 && grid[selectedObject.row - 1][selectedObject.column] == selectedObject.type) {
								for (int j = 0; j < tileGroup.getChildren().size; j++) {
									IndexedImage selectedObjectItem = (IndexedImage) tileGroup.getChildren().get(j);
									if (selectedObjectItem.row == selectedObject.row - 1
											&& selectedObjectItem.column == selectedObject.column
											&& selectedObjectItem.type == selectedObject.type && !selected.contains(selectedObjectItem)) {
										selected.add(selectedObjectItem);
										break;
									}
								}

							}
						}
						if (selected.size() > 1 && soundEnabled) {
							objectSound.play();
						}

					}
				}
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (pointer == 0) {
					// A single tile is not a move, so the selection is dropped and the board takes
					// input again.
					if (selected.size() < 2) {
						selected.clear();
						tileGroup.setTouchable(Touchable.enabled);
					} else {
						lastGain = selected.size() * 10;
						addScore(lastGain);
						// Groups of eight or more tiles (gain over 70) show one of three banner
						// images. Any banner still showing is removed first, so only one is on
						// screen at a time.
						if (lastGain > 70) {
							if (hintImage != null) {
								hintImage.clearActions();
								hintImage.remove();
								hintImage = null;
							}
							int hint = random.nextInt(3);
							// Banner image b0 is drawn taller than b1 and b2.
							hintImage = addNamedImage(popupGroup, (assetDir + "b" + hint + ".png"), worldWidth * 0.15f,
									worldHeight * 0.5f, worldWidth * 0.7f,
									(hint == 0 ? worldWidth * 0.21f : worldWidth * 0.175f), 0, true,
									Touchable.disabled, "play",assets);
							hintImage.addAction(sequence(scaleTo(1, 1, 0.5f, Easing.panelMotion), Actions.delay(0.5f),
									scaleTo(0, 0, 0.5f, Easing.panelMotion)));
						}

						// Only the LIMIT board spends a move per popped group.
						if (pendingCount > 1) {
							moves--;
							movesLabel.setText(moves + "");
						}

						colorCounts.set(selected.get(0).type,
								(colorCounts.get(selected.get(0).type) + selected.size()));

						for (int i = 0; i < selected.size(); i++) {
							Actor actor = selected.get(i);
							addSquareLabel(popupGroup, "+10", secondaryFont, Color.WHITE,
									actor.getX() + actor.getWidth() * 0.25f, actor.getY(), worldWidth * 0.05f,
									Align.center, true, Touchable.disabled).addAction(sequence(
											parallel(fadeOut(0.53f), moveBy(0, cellSize * 2, 0.53f)), removeActor()));
							// All tiles shrink over the same 0.351 seconds, and the last one in
							// the list carries the callback that goes on with the turn.
							if (i < selected.size() - 1) {
								selected.get(i).addAction(sequence(scaleTo(0, 0, 0.351f, Easing.panelMotion)));
							} else {
								selected.get(i).addAction(sequence(scaleTo(0, 0, 0.351f, Easing.panelMotion),  Actions.run(new Runnable() {    @Override       public void run() {

									for (int j = 0; j < selected.size(); j++) {
										// In CASUAL popped tiles leave tileGroup for good; on the
										// other boards they stay hidden in tileGroup and in
										// selected so fillEmptyCells can reuse them.
										grid[selected.get(j).row][selected.get(j).column] = -1;
										if (pendingCount == 0) {
											selected.get(j).remove();
										} else {
											selected.get(j).setVisible(false);

										}
									}
									// prepareShift must run first, because it allocates scratch
									// and sets shiftCount and fillCount, which shiftTiles and
									// fillEmptyCells both depend on.
									if (prepareShift()) {
										shiftTiles();
									} else {
										System.out.println(" nothing for shifting  ready for touch");
										// The swap counters must be zero before checkEmptyColumns,
										// which treats zero pendingSwaps after its loop as meaning
										// no column moved.
										pendingSwaps = 0;
										completedSwaps = 0;

										if (pendingCount == 0) {
											checkEmptyColumns();
										} else {
											System.out.println("nothing for shifting ready for filling ");
											fillEmptyCells();

										}

									} } })));

							}
						}
					}

				}
			}
		});

	}

	public void logGrid(int temp[][], String message) {
	}

	/**
	 * Repeats the scan that prepareShift made over the same grid, so it finds the same falls in
	 * the same order; this time it applies them to grid and to the actors. Each fall pulls the
	 * nearest tile above an empty cell down into it. Moving tile moved == shiftCount - 1 is the
	 * last one launched and carries the callback that goes on with the turn.
	 */
	public void shiftTiles() {
		logGrid(grid, " inside shifting ");
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				// scratch must already exist, so prepareShift has to run before this method.
				this.scratch[i][j] = grid[i][j];
			}
		}

		// For each blank cell, bottom row first, move the nearest tile above it down
		int moved = 0;
		for (int curRow = rows - 1; curRow >= 0; curRow--) {
			for (int col = 0; col < cols; col++) {
				if (scratch[curRow][col] == -1) {
					// Find the first non-blank tile above this blank space
					int tempRow = curRow - 1;
					while (tempRow >= 0 && scratch[tempRow][col] == -1) {
						tempRow--;
					}

					// If we found a non-blank tile, move it down
					if (tempRow >= 0 && scratch[tempRow][col] >= 0) {
						grid[curRow][col] = scratch[tempRow][col];
						// Both the destination and the source are marked empty in scratch: a
						// filled destination is not met again above the current row, and a blank
						// source makes a later, higher gap skip past it to the next tile up.
						scratch[curRow][col] = -1;
						// Mark old position as blank
						scratch[tempRow][col] = -1;
						grid[tempRow][col] = -1;
						for (int i = 0; i < tileGroup.getChildren().size; i++) {
							IndexedImage selectedObjectItem = (IndexedImage) tileGroup.getChildren().get(i);
							// Popped actors sit on cells that were empty in scratch, so this
							// search only matches the live tile standing at tempRow.
							if (selectedObjectItem.row == tempRow && selectedObjectItem.column == col) {
								if (moved < shiftCount - 1) {
									selectedObjectItem.row = curRow;
									selectedObjectItem.column = col;
									selectedObjectItem.type = grid[curRow][col];
									moved++;
									selectedObjectItem.addAction(sequence(
											moveTo(marginX + (col + 1) * cellGap + (col * cellSize),
													boardTop - (curRow + 1) * cellGap - (cellSize * curRow), 0.35f,
													tileMotion)));
								} else if (moved == shiftCount - 1) {
									// the last shifted tile continues the turn once it lands
									selectedObjectItem.row = curRow;
									selectedObjectItem.column = col;
									selectedObjectItem.type = grid[curRow][col];
									selectedObjectItem
											.addAction(sequence(
													moveTo(marginX + (col + 1) * cellGap + (col * cellSize), boardTop
															- (curRow + 1) * cellGap - (cellSize * curRow), 0.35f,
															tileMotion),   Actions.run(new Runnable() {   @Override  public void run() {

																System.out.println("shifting has been completed ");
																logGrid(grid, "after shifting");
																pendingSwaps = 0;
																completedSwaps = 0;

																if (pendingCount == 0) {
																	checkEmptyColumns();
																} else {
																	System.out.println(" going for filling   "
																			+ fillCount + "   " + selected.size());
																	fillEmptyCells();

																}

															} // run task
													})));
								}
								break;
							}
						} // loops all tile group

					}
				} // if found blank single tile and needs shifting
			}
		} // loop to launch shifting animations

	}

	/**
	 * Counts the falls and refills without touching grid. Every empty cell met adds to fillCount,
	 * and every tile claimed to fall leaves one more empty cell higher up, so subtracting
	 * shiftCount leaves the number of popped cells. Example: three tiles popped from the bottom of
	 * a column with two tiles above them give five empty cells met and shiftCount 2, so fillCount
	 * is 3.
	 */
	public boolean prepareShift() {

		shiftCount = 0;
		fillCount = 0;
		scratch = new int[rows][cols];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				scratch[i][j] = grid[i][j];
			}
		}

		// Process from bottom to top (row rows-1 to 0)
		for (int curRow = rows - 1; curRow >= 0; curRow--) {
			for (int col = 0; col < cols; col++) {
				if (scratch[curRow][col] == -1) {
					// Find the first non-blank tile above this blank space
					int tempRow = curRow - 1;
					while (tempRow >= 0 && scratch[tempRow][col] == -1) {
						tempRow--;
					}
					// If we found a non-blank tile, mark for shifting and then fillng
					if (tempRow >= 0 && scratch[tempRow][col] >= 0) {
						scratch[tempRow][col] = -1;
						shiftCount++;
					}
					fillCount++;
				}
			}
		}
		fillCount-=shiftCount;
		System.out.println("total shifting " + shiftCount+"  filling  "+fillCount);
		return shiftCount > 0;
	}

	/**
	 * buildBoard must come after the HUD labels exist, because it writes to scoreLabel, bestLabel
	 * and movesLabel. The multiplexer gives the stage first chance at input and then passes the
	 * rest to this screen's keyDown.
	 */
	@Override
	public void show() {
		if (instance.services != null) {
			instance.services.onScreenShown(false, true);
		}
		addNamedImage(backgroundGroup, assetDir + "menubg1" + ".jpg", worldWidth * 0.00f, worldHeight * 0.00f,worldWidth , worldHeight, 1, true,
				Touchable.disabled, "play",assets);
		addNamedImage(backgroundGroup, assetDir + "light.png" , worldWidth * 0.00f, worldHeight * 0.00f,worldWidth , worldHeight, 1, true,
				Touchable.disabled, "play",assets);
		addNamedImage(hudGroup, assetDir + "panel1.png", -worldWidth * 0.025f, worldHeight * 0.92f, worldWidth * 1.05f,
				worldHeight * 0.08f, 1, true, Touchable.disabled, "play",assets);

		// bestLabel is filled with casualScore here and corrected for the current mode by
		// buildBoard.
		addSquareLabel(hudGroup, "SCORE", captionFont, Color.WHITE, worldWidth * 0.26f, worldHeight * 0.98f,worldWidth*0.05f, Align.center, true, Touchable.disabled);
        
		scoreLabel = addSquareLabel(hudGroup, score + "", captionFont, Color.WHITE, worldWidth * 0.26f,worldHeight * 0.945f, worldWidth*0.05f, Align.center, true, Touchable.disabled);
		if (pendingCount < 2) {
			addSquareLabel(hudGroup, (pendingCount == 0 ? "CASUAL" : (pendingCount == 1 ? "ENDLESS" : "LIMIT")),
					bodyFont, Color.WHITE, worldWidth * 0.57f, worldHeight * 0.97f,worldWidth*0.05f, Align.center, true, Touchable.disabled);

		} else {
			addSquareLabel(hudGroup, "MOVES", captionFont, Color.WHITE, worldWidth * 0.55f, worldHeight * 0.98f,worldWidth*0.05f, Align.center, true, Touchable.disabled);
			movesLabel = addSquareLabel(hudGroup, moves + "", captionFont, Color.WHITE, worldWidth * 0.55f,worldHeight * 0.945f, worldWidth*0.05f, Align.center, true, Touchable.disabled);

		}
		final Actor back = addNamedImage(hudGroup, assetDir + "button.png", worldWidth * 0.00f, worldHeight * 0.94f,worldWidth * 0.15f,worldWidth * 0.08f, 1, true, Touchable.enabled, "back",assets);
		// The Back text is stored as the button's user object, so the touch handler can scale it
		// along with the button.
		back.setUserObject(
				addContainedLabel(hudGroup, "Back", tinyFont, Color.WHITE, back.getX() + back.getWidth() * 0.35f,back.getY() + back.getHeight() * 0.5f, worldWidth * 0.05f, true,Touchable.disabled, false,Align.top,""));
		hudGroup.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (pointer == 0) {
					final Actor target = hudGroup.hit(x, y, true);
					if (target != null && target.getName() != null) {
						hudGroup.setTouchable(Touchable.disabled);
						inputLocked = true;
						Container pic = (Container) target.getUserObject();
						if (pic != null) {
							pic.addAction(sequence(scaleTo(0.95f, 0.95f, 0.1f), scaleTo(1.0f, 1.0f, 0.1f)));
						}
						target.addAction(sequence(scaleTo(0.95f, 0.95f, 0.1f), scaleTo(1.0f, 1.0f, 0.1f),   Actions.run(new Runnable() {    @Override       public void run() {
									   if ("back".equalsIgnoreCase(target.getName())) {
											  showPauseMenu();

										  } } })

								));

					}
				}
				// Returning false means the press animation and showPauseMenu are started from
				// touchDown alone.
				return false;
			}

		});
		addSquareLabel(hudGroup, "BEST", captionFont, Color.WHITE, worldWidth * 0.85f, worldHeight * 0.98f,worldWidth*0.05f, Align.center, true, Touchable.disabled);
		bestLabel = addSquareLabel(hudGroup, casualScore + "", captionFont, Color.WHITE, worldWidth * 0.85f,worldHeight * 0.945f,	worldWidth*0.05f, Align.center, true, Touchable.disabled);
		buildBoard();
		   Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
	        Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void render(float delta) {
		// overlayStage, which holds the background, is drawn before stage; when paused, neither
		// stage acts, so actions freeze while the last frame is still drawn.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (!paused) {
			overlayStage.act();
			stage.act();
		}
		overlayStage.draw();
		stage.draw();
	}

	/**
	 * Sizes the cells so 11 cells and 12 gaps fill the width between the two margins. With
	 * worldWidth 480: marginX is 12, cellGap is 24 / 12 = 2, and cellSize is (480 - 24 - 24) / 11,
	 * about 39.27; then 24 + 24 + 11 * 39.27 adds up to 480.
	 */
	public void buildBoard() {

		rows = 15;
		cols = 11;
		grid = new int[rows][cols];// 15 rows and 11 cols
		marginX = worldWidth * 0.025f;
		boardTop = worldHeight * 0.83f;
		cellGap = (worldWidth * 0.05f) / (cols + 1);
		cellSize = (worldWidth - (cellGap * (cols + 1)) - marginX * 2) / cols;
		scoreLabel.setText(score + "");
		bestLabel.setText(((pendingCount == 0) ? casualScore
				: ((pendingCount == 1) ? endlessScore : limitScore)) + "");
		if (pendingCount == 2) {
			movesLabel.setText((moves = 25) + "");
		}
		colorCounts.clear();
		for (int i = 0; i < 4; i++) {
			colorCounts.add(0);
		}
		// The tiles are built one world height below their cells and the whole group slides up;
		// touch is attached only when the slide ends.
		tileGroup.setPosition(0, -worldHeight);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				grid[row][col] = random.nextInt(4);
				// Tile textures are named by difficulty followed by the tile type, and each actor
				// gets its row, column and type plus the name row followed by col.
				addIndexedImage(tileGroup, (assetDir + difficulty + grid[row][col] + ".png"), row, col, grid[row][col],
						marginX + cellGap * (col + 1) + (col * cellSize), boardTop - cellGap * (row + 1) - (cellSize * row), cellSize, cellSize, 1,
						true, Touchable.enabled,row + "" + col,assets);

			}
		}
		tileGroup.addAction(sequence(moveTo(0, 0, 0.51f, Easing.boardMotion),  Actions.run(new Runnable() {    @Override       public void run() {
									attachTouchListener();
								

							} })
				));
	}

	@Override
	public boolean keyDown(int keycode) {
		// escape or back key
		if ((Keys.ESCAPE == keycode || Keys.BACK == keycode) && !inputLocked) {
			inputLocked = true;
			showPauseMenu();
		}
		return false;
	}
	@Override
	public void resume() {
		paused = false;		
	}

	@Override
	public void hide() {
		// resetBoard runs before dispose, because it clears tileGroup and popupGroup, which
		// dispose then removes and nulls.
		resetBoard();
		dispose();		
	}

	public void resetBoard() {
		
		selected.clear();
		colorCounts.clear();
		pendingSwaps=0;
		completedSwaps=0;
		tileGroup.clear();
		// score is static and shared, so zeroing it here makes the next BoardScreen start from 0;
		// moves is not reset here, and buildBoard sets it to 25 for LIMIT.
		score=0;
		fillCount=0;
		if(scoreLabel!=null) {
			scoreLabel.setText((score)+"");
		}
		if(bestLabel!=null) {
			bestLabel.setText((score)+"");
		}
     inputLocked=false;
		
		// Removes floating score labels and any banner still on screen, together with their
		// actions and listeners.
		if(popupGroup!=null) {
			popupGroup.clearActions();
			popupGroup.clearListeners();
			popupGroup.clearChildren();
			popupGroup.clear();
		}
	}

	@Override
	public void pause() {
		// Stops render from acting until resume clears the flag.
		paused = true;		
	}

 }
