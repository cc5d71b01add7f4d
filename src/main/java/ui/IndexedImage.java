package ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Image that also carries a grid row, column and tile type, stored exactly as passed with no range check.
 */
public class IndexedImage extends Image {
    public int type;
    public int row;
    public int column;

    public IndexedImage(Texture texture, int row, int column, int type) {
        super(texture);
        this.row = row;
        this.column = column;
        this.type = type;
    }
}
