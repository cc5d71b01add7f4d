package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A bar that draws its texture over the filled part only. The actor keeps the whole bar's width,
 * so the fill passed to setFill can be a share of getWidth().
 */
public class ProgressBar extends Actor {
    private final Texture texture;
    private float fill;

    public ProgressBar(Group group, Texture texture, float x, float y, float width, float height) {
        this.texture = texture;
        setBounds(x, y, width, height);
        group.addActor(this);
    }

    public void setFill(float width, float y) {
        fill = width;
        setY(y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(texture, getX(), getY(), fill, getHeight());
    }
}
