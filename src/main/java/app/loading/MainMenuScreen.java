/*
 * Builds and runs the main menu on two stages: the background image goes into a group on the
 * shared overlay stage, and the title, mode buttons, sound toggle and exit button go into
 * mainGroup on this screen's own stage. A tap on a menu button plays a short press animation and
 * then does one of three things: it starts a board screen with a chosen pendingCount, flips the
 * sound flag, or opens a sliding panel (level select or exit dialog). While a panel is open,
 * mainGroup is made untouchable, and the busy flag stops the back and escape keys from reopening
 * the exit dialog. render acts and draws both stages each frame, and hide tears every group down
 * through dispose.
 */
package app.loading;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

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
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import game.BubblePopScreen;
import ui.UiFactory;

import animation.Easing;

/**
 * Acts as both the Screen and a key listener; show registers it behind the stage in an
 * InputMultiplexer, so keyDown only sees keys the stage does not consume.
 */
public class MainMenuScreen extends InputAdapter implements Screen {
    private Stage stage;
    private AssetManager assets;
    /**
     * Holds the menu buttons; touchability is switched between disabled and childrenOnly to lock
     * the menu while a panel is open or a transition runs.
     */
    private Group mainGroup;
    /**
     * Lives on the overlay stage rather than this screen's stage, so the background is unaffected
     * by fades applied to the main stage.
     */
    private Group backgroundGroup;
    /**
     * Each panel is non-null only while it is on screen; the show methods use that null check to
     * avoid building a second copy.
     */
    private Group exitPanel, levelPanel;
    /**
     * When true, keyDown ignores back and escape; set whenever a press animation or panel
     * transition starts, and cleared only where a transition returns control to the menu.
     */
    private boolean busy;

    /**
     * Only creates the empty groups and attaches them; their content is built later in show, so a
     * screen that is never shown has nothing to load.
     */
    public MainMenuScreen(Stage stage, AssetManager assets) {
        this.stage = stage;
        this.assets = assets;
        stage.addActor(mainGroup = new Group());
        backgroundGroup = new Group();
        BubblePopScreen.overlayStage.addActor(backgroundGroup);
    }

    @Override
    public void hide() {
        // Hiding is final for this screen: dispose empties and detaches the groups and nulls
        // mainGroup, so the same instance should not be shown again without new groups.
        dispose();
    }

    /**
     * Builds the exit dialog off screen, slides it in, and wires its yes, no and rate buttons. It
     * does nothing while a dialog is already open.
     */
    public void showExitDialog() {
        if (exitPanel == null) {
            busy = true;
            exitPanel = new Group();
            stage.addActor(exitPanel);

            // Both the menu and the new panel start untouchable, so nothing can be tapped until
            // the slide-in finishes; the closing action of the slide-in re-enables only the
            // panel's children.
            mainGroup.setTouchable(Touchable.disabled);
            exitPanel.setTouchable(Touchable.disabled);
            // Parks the panel one zoomed world width to the left; for example, with worldWidth 480
            // and defaultZoom 1 it starts at x = -480 and later moves to 0.
            exitPanel.setPosition(-BubblePopScreen.worldWidth * BubblePopScreen.defaultZoom,
                    0);

            // The light image is twice the zoomed world size, placed at minus one world size, so
            // it covers the whole view at any panel offset during the slide. It starts hidden (the
            // false argument) and is shown once the panel is in place.
            Image light = UiFactory.addNamedImage(exitPanel, BubblePopScreen.assetDir + "light.png",
                    -BubblePopScreen.worldWidth * BubblePopScreen.defaultZoom,
                    -BubblePopScreen.worldHeight * BubblePopScreen.defaultZoom,
                    BubblePopScreen.worldWidth * BubblePopScreen.defaultZoom * 2,
                    BubblePopScreen.worldHeight * BubblePopScreen.defaultZoom * 2, 1, false, Touchable.disabled, "", assets);

            // Only the three button images below are created touchable; the backdrop, light and
            // caption are disabled, so hit tests inside the panel can only return yes, no or rate.
            UiFactory.addColoredNamedImage(exitPanel, BubblePopScreen.assetDir + "pop.png", Color.GRAY,
                    BubblePopScreen.worldWidth * 0.075f,
                    BubblePopScreen.worldHeight * 0.5f - BubblePopScreen.worldWidth * 0.4f,
                    BubblePopScreen.worldWidth * 0.85f,
                    BubblePopScreen.worldWidth * 0.8f, 1, true, Touchable.disabled, "", assets);

            UiFactory.addColoredNamedImage(exitPanel, BubblePopScreen.assetDir + "exit.png", Color.WHITE,
                    BubblePopScreen.worldWidth * 0.125f,
                    BubblePopScreen.worldHeight * 0.64f,
                    BubblePopScreen.worldWidth * 0.75f,
                    BubblePopScreen.worldWidth * 0.08f, 1, true, Touchable.disabled, "", assets);

            UiFactory.addNamedImage(exitPanel, BubblePopScreen.assetDir + "yes.png",
                    BubblePopScreen.worldWidth * 0.375f,
                    BubblePopScreen.worldHeight * 0.53f,
                    BubblePopScreen.worldWidth * 0.25f,
                    BubblePopScreen.worldWidth * 0.125f, 1, true, Touchable.enabled, "yes", assets);

            UiFactory.addNamedImage(exitPanel, BubblePopScreen.assetDir + "no.png",
                    BubblePopScreen.worldWidth * 0.375f,
                    BubblePopScreen.worldHeight * 0.33f,
                    BubblePopScreen.worldWidth * 0.25f,
                    BubblePopScreen.worldWidth * 0.125f, 1, true, Touchable.enabled, "no", assets);

            UiFactory.addNamedImage(exitPanel, BubblePopScreen.assetDir + "rate.png",
                    BubblePopScreen.worldWidth * 0.375f,
                    BubblePopScreen.worldHeight * 0.43f,
                    BubblePopScreen.worldWidth * 0.25f,
                    BubblePopScreen.worldWidth * 0.125f, 1, true, Touchable.enabled, "rate", assets);
            // The listener is attached to the panel itself, so x and y arrive in panel coordinates
            // and can go straight into exitPanel.hit.
            exitPanel.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch so that touchUp is later delivered to this
                    // listener; the action is taken on release, not on press.
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Only the first pointer acts, so a second finger cannot trigger a second
                    // button while the first is handled.
                    if (pointer == 0) {
                        Actor hit = exitPanel.hit(x, y, true);
                        // The hit test respects touchability, so a non-null named result here is
                        // one of the three buttons.
                        if (hit != null && hit.getName() != null) {
                            // Locking the panel before the 0.2 second press animation stops a
                            // double tap from queuing two closing sequences.
                            exitPanel.setTouchable(Touchable.disabled);
                            busy = true;
                            hit.addAction(sequence(scaleTo(0.95f, 0.95f, 0.1f),
                                    scaleTo(1f, 1f, 0.1f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Hidden before either outcome, so the dimming light
                                            // is gone while the panel slides out or the stages
                                            // fade.
                                            light.setVisible(false);
                                            if ("yes".equals(hit.getName())) {
                                                // Both stages fade together over 0.25 seconds; only
                                                // the main stage's sequence carries the exit call,
                                                // so the app quits once the visible fade has
                                                // finished.
                                                BubblePopScreen.overlayStage.addAction(sequence(fadeOut(0.25f)));
                                                stage.addAction(sequence(
                                                        fadeOut(0.25f),
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                busy = false;
                                                                Gdx.app.exit();
                                                            }
                                                        })));
                                            } else {
                                                // Rate opens the URL from services when they exist;
                                                // in either case this branch then closes the dialog
                                                // exactly like no, so the menu comes back after the
                                                // link is opened.
                                                if (BubblePopScreen.instance.services != null) {
                                                    if ("rate".equals(hit.getName())) {
                                                        Gdx.net.openURI(BubblePopScreen.instance.services.rateUrl());
                                                    }
                                                }
                                                // Slides back to the same off-screen x it started
                                                // from. The 0.51 second duration is kept in step
                                                // with the panel's other timings.
                                                exitPanel.addAction(sequence(
                                                        moveTo(-BubblePopScreen.worldWidth * BubblePopScreen.defaultZoom, 0, 0.51f, Easing.slide),
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Guarded because dispose may already have cleared
                                                                // and nulled the panel if the screen was hidden
                                                                // mid-slide.
                                                                if (exitPanel != null) {
                                                                    exitPanel.clear();
                                                                    exitPanel.remove();
                                                                    exitPanel = null;
                                                                }
                                                                // childrenOnly rather than enabled, so the group
                                                                // itself never becomes a hit target and only its
                                                                // buttons do.
                                                                mainGroup.setTouchable(Touchable.childrenOnly);
                                                                busy = false;
                                                            }
                                                        })));
                                            }
                                        }
                                    })
                            ));
                        }
                    }
                }
            });
            // The slide-in takes 0.5 seconds; only after it ends does the panel accept taps and
            // show the light, so a tap cannot land while the buttons are still moving.
            exitPanel.addAction(sequence(moveTo(0, 0, 0.5f, Easing.slide), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Enabling childrenOnly here is what makes the yes, no and rate buttons
                    // respond; until this runs the whole panel ignores input.
                    light.setVisible(true);
                    exitPanel.setTouchable(Touchable.childrenOnly);
                }
            })));
        }
    }

    /**
     * Opens the difficulty panel. It resets difficulty to 2, shows a three-by-four grid of row
     * buttons with a marker on the chosen row, and offers a play button that leaves for the board
     * screen.
     */
    public void showLevelSelect() {
        if (levelPanel == null) {
            levelPanel = new Group();
            stage.addActor(levelPanel);

            mainGroup.setTouchable(Touchable.disabled);
            levelPanel.setTouchable(Touchable.disabled);
            levelPanel.setPosition(-BubblePopScreen.worldWidth * BubblePopScreen.defaultZoom, 0);
            busy = true;
            // Forced to 2 every time the panel opens, matching the marker's starting row set
            // below, so the highlight and the stored value agree before any tap.
            BubblePopScreen.difficulty = 2;
            // Unlike the exit dialog, this light is created touchable with a null name argument.
            // Taps on the backdrop therefore land on a panel child, and with a null name they are
            // dropped by the name check in touchUp.
            Image light = UiFactory.addNamedImage(levelPanel, BubblePopScreen.assetDir + "light.png",
                    -BubblePopScreen.worldWidth * BubblePopScreen.defaultZoom,
                    -BubblePopScreen.worldHeight * BubblePopScreen.defaultZoom,
                    BubblePopScreen.worldWidth * BubblePopScreen.defaultZoom * 2,
                    BubblePopScreen.worldHeight * BubblePopScreen.defaultZoom * 2, 1, false, Touchable.enabled, null, assets);

            UiFactory.addColoredNamedImage(levelPanel, BubblePopScreen.assetDir + "pop.png", Color.GRAY,
                    BubblePopScreen.worldWidth * 0.025f, BubblePopScreen.worldHeight * 0.5f - BubblePopScreen.worldWidth * 0.4f,
                    BubblePopScreen.worldWidth * 0.95f,
                    BubblePopScreen.worldWidth * 0.8f, 1, true, Touchable.disabled, "", assets);

            // The tick and the inside strip start at y = worldHeight * 0.4, the same y as row "2".
            // They move only vertically, to the y of whichever row is tapped.
            final Image tick = UiFactory.addColoredNamedImage(
                    levelPanel, BubblePopScreen.assetDir + "tick.png", Color.WHITE,
                    BubblePopScreen.worldWidth * 0.1f, BubblePopScreen.worldHeight * 0.4f,
                    BubblePopScreen.worldWidth * 0.12f, BubblePopScreen.worldWidth * 0.12f, 1, true, Touchable.disabled, "", assets);

            // The strip spans 0.25 to 0.87 of worldWidth, exactly the four row cells: the last
            // cell starts at 0.25 + 3 * 0.16 = 0.73 and is 0.14 wide, ending at 0.87.
            final Image inside = UiFactory.addColoredNamedImage(
                    levelPanel, BubblePopScreen.assetDir + "inside.png", Color.WHITE,
                    BubblePopScreen.worldWidth * 0.25f, BubblePopScreen.worldHeight * 0.4f,
                    BubblePopScreen.worldWidth * 0.62f, BubblePopScreen.worldWidth * 0.14f, 1, true, Touchable.disabled, "", assets);

            // Each row loads images 00 to 03, 10 to 13 and 20 to 23, but all four cells in a row
            // share one name, so any cell selects that row's difficulty.
            for (int i = 0; i < 4; i++) {
                UiFactory.addNamedImage(levelPanel, BubblePopScreen.assetDir + ("0" + i + ".png"),
                        BubblePopScreen.worldWidth * 0.25f + i * (BubblePopScreen.worldWidth * 0.16f),
                        BubblePopScreen.worldHeight * 0.6f,
                        BubblePopScreen.worldWidth * 0.14f,
                        BubblePopScreen.worldWidth * 0.14f, 1, true, Touchable.enabled, "0", assets);
            }

            for (int i = 0; i < 4; i++) {
                UiFactory.addNamedImage(levelPanel, BubblePopScreen.assetDir + ("1" + i + ".png"),
                        BubblePopScreen.worldWidth * 0.25f + i * (BubblePopScreen.worldWidth * 0.16f),
                        BubblePopScreen.worldHeight * 0.5f,
                        BubblePopScreen.worldWidth * 0.14f,
                        BubblePopScreen.worldWidth * 0.14f, 1, true, Touchable.enabled, "1", assets);
            }

            for (int i = 0; i < 4; i++) {
                UiFactory.addNamedImage(levelPanel, BubblePopScreen.assetDir + ("2" + i + ".png"),
                        BubblePopScreen.worldWidth * 0.25f + i * (BubblePopScreen.worldWidth * 0.16f),
                        BubblePopScreen.worldHeight * 0.4f,
                        BubblePopScreen.worldWidth * 0.14f,
                        BubblePopScreen.worldWidth * 0.14f, 1, true, Touchable.enabled, "2", assets);
            }
            UiFactory.addNamedImage(levelPanel, BubblePopScreen.assetDir + "play.png",
                    BubblePopScreen.worldWidth * 0.35f,
                    BubblePopScreen.worldHeight * 0.31f,
                    BubblePopScreen.worldWidth * 0.3f,
                    BubblePopScreen.worldWidth * 0.125f, 1, true, Touchable.enabled, "play", assets);
            // Same touchDown-claims, touchUp-acts pattern as the exit dialog, but this panel is
            // not locked during the press animation, so difficulty taps can follow each other
            // freely.
            levelPanel.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointer == 0) {
                        final Actor actor = levelPanel.hit(x, y, true);
                        // The backdrop pop, tick and strip are disabled for hit tests, so a named
                        // result is a row cell or play.
                        if (actor != null && actor.getName() != null) {
                            // Set for every tap here; the difficulty branches below do not clear
                            // it, so the back key stays ignored while this panel is up.
                            busy = true;
                            actor.addAction(sequence(scaleTo(0.95f, 0.95f, 0.1f),
                                    scaleTo(1f, 1f, 0.1f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The three difficulty branches differ only in the
                                            // value stored; each moves tick and strip to the
                                            // tapped cell's y, keeping their own x.
                                            if ("0".equals(actor.getName())) {
                                                BubblePopScreen.difficulty = 0;
                                                tick.setPosition(tick.getX(), actor.getY());
                                                inside.setPosition(inside.getX(), actor.getY());
                                            } else if ("1".equals(actor.getName())) {
                                                BubblePopScreen.difficulty = 1;
                                                tick.setPosition(tick.getX(), actor.getY());
                                                inside.setPosition(inside.getX(), actor.getY());
                                            } else if ("2".equals(actor.getName())) {
                                                BubblePopScreen.difficulty = 2;
                                                tick.setPosition(tick.getX(), actor.getY());
                                                inside.setPosition(inside.getX(), actor.getY());
                                            } else if ("play".equals(actor.getName())) {
                                                // Play hides the light, slides the panel out in
                                                // 0.251 seconds, and only then starts the stage fade
                                                // and screen change.
                                                light.setVisible(false);
                                                levelPanel.addAction(sequence(
                                                        moveTo(-BubblePopScreen.worldWidth * BubblePopScreen.defaultZoom, 0, 0.251f, Easing.slide),
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // clear drops the panel's children, listeners and
                                                                // actions before the reference is nulled, so no
                                                                // action survives to touch the panel again.
                                                                levelPanel.clear();
                                                                levelPanel = null;
                                                                // The menu is kept locked through the fade and
                                                                // screen swap; hide then disposes it, so it is never
                                                                // re-enabled on this path.
                                                                mainGroup.setTouchable(Touchable.disabled);
                                                                // The stage is handed to BoardScreen. The trailing
                                                                // fadeIn runs on the same stage after the screen
                                                                // swap, so it fades in the new screen's content.
                                                                stage.addAction(sequence(fadeOut(0.35f), Actions.run(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        BubblePopScreen.instance.setScreen(new BoardScreen(assets, stage));
                                                                    }
                                                                }), fadeIn(0.35f)));
                                                            }
                                                        })));
                                            }
                                        }
                                    })));
                        }
                    }
                }
            });
            // The slide-in mirrors the exit dialog: light and children become active only after
            // the 0.5 second move ends.
            levelPanel.addAction(sequence(moveTo(0, 0, 0.5f, Easing.slide), Actions.run(new Runnable() {
                @Override
                public void run() {
                    light.setVisible(true);
                    levelPanel.setTouchable(Touchable.childrenOnly);
                }
            })));
        }
    }

    /**
     * Set by the platform through pause and resume; render reads it to freeze all actions on both
     * stages while still drawing them.
     */
    boolean paused;

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void show() {
        // Services are optional; every use in this class checks for null first, so the menu also
        // runs without them.
        if (BubblePopScreen.instance.services != null) {
            BubblePopScreen.instance.services.configure(false, true);
        }
        // The background goes into the overlay group; its name "play" has no effect because the
        // image is disabled for hit tests.
        UiFactory.addNamedImage(backgroundGroup, BubblePopScreen.assetDir + "menubg1.jpg",
                BubblePopScreen.worldWidth * 0f,
                BubblePopScreen.worldHeight * 0f,
                BubblePopScreen.worldWidth,
                BubblePopScreen.worldHeight, 1, true, Touchable.disabled, "play", assets);
        UiFactory.addNamedImage(mainGroup, BubblePopScreen.assetDir + "title.png",
                BubblePopScreen.worldWidth * 0.05f,
                BubblePopScreen.worldHeight * 0.75f,
                BubblePopScreen.worldWidth * 0.9f,
                BubblePopScreen.worldWidth * 0.4f,
                1, true, Touchable.disabled, "play", assets);
        UiFactory.addNamedImage(mainGroup, BubblePopScreen.assetDir + "btn0.png",
                BubblePopScreen.worldWidth * 0.125f,
                BubblePopScreen.worldHeight * 0.55f,
                BubblePopScreen.worldWidth * 0.3f,
                BubblePopScreen.worldWidth * 0.125f,
                1, true, Touchable.enabled, "casual", assets);
        UiFactory.addNamedImage(mainGroup, BubblePopScreen.assetDir + "btn1.png",
                BubblePopScreen.worldWidth * 0.575f,
                BubblePopScreen.worldHeight * 0.55f,
                BubblePopScreen.worldWidth * 0.3f,
                BubblePopScreen.worldWidth * 0.125f,
                1, true, Touchable.enabled, "endless", assets);
        UiFactory.addNamedImage(mainGroup, BubblePopScreen.assetDir + "btn2.png",
                BubblePopScreen.worldWidth * 0.125f,
                BubblePopScreen.worldHeight * 0.425f,
                BubblePopScreen.worldWidth * 0.3f,
                BubblePopScreen.worldWidth * 0.125f,
                1, true, Touchable.enabled, "limit", assets);
        UiFactory.addNamedImage(mainGroup, BubblePopScreen.assetDir + "btn3.png",
                BubblePopScreen.worldWidth * 0.575f,
                BubblePopScreen.worldHeight * 0.425f,
                BubblePopScreen.worldWidth * 0.3f,
                BubblePopScreen.worldWidth * 0.125f,
                1, true, Touchable.enabled, "setting", assets);

        // The image shows the action a tap will take: with sound on it shows soff, with sound off
        // it shows son. The actor's name matches its file name, which lets the tap handler swap
        // the texture by name.
        UiFactory.addNamedImage(mainGroup, BubblePopScreen.assetDir + (BubblePopScreen.soundEnabled ? "soff" : "son") + ".png",
                BubblePopScreen.worldWidth * 0.35f,
                BubblePopScreen.worldHeight * 0.3f,
                BubblePopScreen.worldWidth * 0.3f,
                BubblePopScreen.worldWidth * 0.125f,
                1, true, Touchable.enabled, BubblePopScreen.soundEnabled ? "soff" : "son", assets);

        // The label created next is stored as this button's user object; the touch handler reads
        // it back to scale the caption along with the button.
        Image btn = UiFactory.addNamedImage(mainGroup, BubblePopScreen.assetDir + "button.png",
                BubblePopScreen.worldWidth * 0.375f,
                BubblePopScreen.worldHeight * 0.2f,
                BubblePopScreen.worldWidth * 0.25f,
                BubblePopScreen.worldWidth * 0.1f,
                1, true, Touchable.enabled, "exit", assets);

        // The label is placed at 38 percent of the button's width and half its height, measured
        // from the button's bottom-left corner.
        btn.setUserObject(UiFactory.addContainedLabel(mainGroup,
                "Exit".toUpperCase(), BubblePopScreen.captionFont, Color.RED,
                btn.getX() + btn.getWidth() * 0.38f,
                btn.getY() + btn.getHeight() * 0.5f,
                BubblePopScreen.worldWidth * 0.05f,
                true, Touchable.disabled, false, Align.top, ""));

        // The menu reacts on touch-down, not on release like the panels, and locks itself at once,
        // so only one button press is handled until its action completes.
        mainGroup.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    // The hit test respects touchability, so the disabled title is never returned
                    // and only the six buttons can match.
                    final Actor hit = mainGroup.hit(x, y, true);
                    if (hit != null && hit.getName() != null) {
                        mainGroup.setTouchable(Touchable.disabled);
                        busy = true;
                        // The cast requires that any user object set on a menu button is a
                        // Container; only the exit button has one, and the others return null and
                        // are skipped.
                        final Actor container = (Container) hit.getUserObject();
                        if (container != null) {
                            container.addAction(sequence(scaleTo(0.95f, 0.95f, 0.1f), scaleTo(1f, 1f, 0.1f)));
                        }
                        hit.addAction(sequence(scaleTo(0.95f, 0.95f, 0.1f),
                                scaleTo(1f, 1f, 0.1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Names are compared ignoring case, although every button
                                        // name here is lower case. The three mode branches differ
                                        // only in the pendingCount stored before the same fade and
                                        // board screen swap.
                                        if ("casual".equalsIgnoreCase(hit.getName())) {
                                            // Written before the fade starts, so it is already set
                                            // when BoardScreen is constructed 0.3 seconds later.
                                            BubblePopScreen.pendingCount = 0;
                                            stage.addAction(sequence(fadeOut(0.3f),
                                                    Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            BubblePopScreen.instance.setScreen(new BoardScreen(assets, stage));
                                                        }
                                                    }),
                                                    fadeIn(0.3f)));
                                        } else if ("endless".equalsIgnoreCase(hit.getName())) {
                                            BubblePopScreen.pendingCount = 1;
                                            stage.addAction(sequence(fadeOut(0.3f),
                                                    Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            BubblePopScreen.instance.setScreen(new BoardScreen(assets, stage));
                                                        }
                                                    }),
                                                    fadeIn(0.3f)));
                                        } else if ("limit".equalsIgnoreCase(hit.getName())) {
                                            BubblePopScreen.pendingCount = 2;
                                            stage.addAction(sequence(fadeOut(0.3f),
                                                    Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            BubblePopScreen.instance.setScreen(new BoardScreen(assets, stage));
                                                        }
                                                    }),
                                                    fadeIn(0.3f)));
                                        } else if ("son".equalsIgnoreCase(hit.getName())) {
                                            BubblePopScreen.soundEnabled = true;
                                            // Renaming before the texture load matters: the new
                                            // file name is read from the actor's name, so setting
                                            // the name first is what makes a tap load soff.png.
                                            hit.setName("soff");
                                            ((Image) hit).setDrawable(new SpriteDrawable(new Sprite(UiFactory.loadTexture(
                                                    BubblePopScreen.assetDir + hit.getName() + ".png",
                                                    assets))));
                                            // The sound toggle opens no panel, so the menu is
                                            // re-enabled and busy cleared straight away. Other
                                            // branches leave it disabled until their panel closes
                                            // or the screen changes.
                                            mainGroup.setTouchable(Touchable.childrenOnly);
                                            busy = false;
                                        } else if ("soff".equalsIgnoreCase(hit.getName())) {
                                            // Mirror of the branch above: sound goes off, and the
                                            // button now offers to turn it back on.
                                            BubblePopScreen.soundEnabled = false;
                                            hit.setName("son");
                                            ((Image) hit).setDrawable(new SpriteDrawable(new Sprite(UiFactory.loadTexture(
                                                    BubblePopScreen.assetDir + hit.getName() + ".png",
                                                    assets))));
                                            mainGroup.setTouchable(Touchable.childrenOnly);
                                            busy = false;
                                        } else if ("setting".equalsIgnoreCase(hit.getName())) {
                                            // Both panel branches leave mainGroup disabled and
                                            // busy set; the panel's own closing path is
                                            // responsible for restoring them.
                                            showLevelSelect();
                                        } else if ("exit".equalsIgnoreCase(hit.getName())) {
                                            showExitDialog();
                                        }
                                    }
                                })
                        ));
                    }
                }
                // Returning false means the touch is not claimed, so this listener receives no
                // matching touchUp; all the work is done on touch-down.
                return false;
            }
        });
        // The stage comes first so button taps reach scene2d, and this screen then receives keys
        // through keyDown.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
        // Lets the Android back key arrive as Keys.BACK instead of closing the app, so keyDown can
        // show the exit dialog.
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void resize(int width, int height) {
        // The viewport update may move the camera, so the camera is re-centred on the world's
        // middle afterwards and then updated to apply the new position.
        stage.getViewport().update(width, height);
        stage.getCamera().position.x = BubblePopScreen.worldWidth / 2;
        stage.getCamera().position.y = BubblePopScreen.worldHeight / 2;
        stage.getCamera().update();
    }

    /**
     * Called from hide. It empties and detaches all four groups; each check allows a panel that
     * was never opened or already closed.
     */
    public void dispose() {
        if (mainGroup != null) {
            mainGroup.clear();
            mainGroup.remove();
            mainGroup = null;
        }

        if (exitPanel != null) {
            exitPanel.clear();
            exitPanel.remove();
            exitPanel = null;
        }

        if (levelPanel != null) {
            levelPanel.clear();
            levelPanel.remove();
            levelPanel = null;
        }

        // The background group is emptied and detached from the overlay stage but its reference is
        // kept.
        if (backgroundGroup != null) {
            backgroundGroup.clear();
            backgroundGroup.remove();
        }
        // Reset last, so that after teardown a back key press is no longer blocked by a transition
        // that can no longer finish.
        busy = false;
    }

    @Override
    public void render(float delta) {
        // Clear the screen to black.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // We must run Stage's act method to act any actors that we place on stage.
        if (!paused) {
            // Both stages advance together, so fades started on one stay in step with the other.
            BubblePopScreen.overlayStage.act();
            stage.act();
        }
        // The overlay stage is drawn first, which puts the background behind the menu and panels
        // of the main stage.
        BubblePopScreen.overlayStage.draw();
        stage.draw();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Escape and back share one action. The busy check stops the key from stacking a dialog on
        // top of a running transition or an open panel.
        if ((Keys.ESCAPE == keycode || Keys.BACK == keycode) && !busy) {
            System.out.println("back pressed from main page");
            // Set before the call so the lock holds even when a dialog already exists and
            // showExitDialog returns without setting it.
            busy = true;
            showExitDialog();
        }
        // The key is never reported as handled, so other input processors after this one still see
        // it.
        return false;
    }
}
