package animation;

import com.badlogic.gdx.math.Interpolation;

/**
 * The motions of the panels and the board: slide for the menu's panels, panelMotion for the
 * board's panels, banners and popping tiles, boardMotion for the board sliding in.
 */
public class Easing {
    public static final Interpolation slide = Interpolation.pow2Out;
    public static final Interpolation panelMotion = Interpolation.swingOut;
    public static final Interpolation boardMotion = Interpolation.bounceOut;
}
