package ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Image that also carries index, row and column, stored exactly as passed with no range check.
 */
public class IndexedImage extends Image {
    public int column;
    public int index;
    public int row;

    public IndexedImage(Texture texture, int index, int row, int column) {
        super(texture);
        this.index = index;
        this.row = row;
        this.column = column;
    }
}
