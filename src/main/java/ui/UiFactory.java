/*
 * Builds scene2d actors for the game's stages: each image helper takes an already loaded texture
 * from the AssetManager, switches it to linear filtering, places and sizes the actor, centres its
 * origin, applies scale, visibility and touch handling, then adds it to the given group and
 * returns it. The label helpers follow the same steps with a new LabelStyle built from the font
 * and color. Because assets.get hands back the shared Texture, setting its filter affects every
 * actor using that file.
 */
package ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class UiFactory {

    /**
     * Fetches the file through the given assets object and passes Linear for both arguments of setFilter,
     * so every caller gets the same setting.
     */
    public static Texture loadTexture(String file, AssetManager assets) {
        // get throws if the file has not finished loading, so these helpers must run after the
        // asset manager has loaded it.
        Texture val = assets.get(file, Texture.class);
        Texture.TextureFilter linear = Texture.TextureFilter.Linear;
        val.setFilter(linear, linear);
        return val;
    }

    public static BitmapFont loadFont(String file, float scaleW) {
        // The font is created straight from the internal file rather than through the asset
        // manager, so the caller owns it and must dispose it, as BubblePopScreen.dispose does.
        BitmapFont font = new BitmapFont(Gdx.files.internal(file));
        // Scales glyphs equally on both axes; at 1.08 a glyph 50 units high at scale 1 draws 54
        // units high.
        font.getData().setScale(scaleW, scaleW);
        // getRegion gives the font's first page, whose texture is filtered linearly so scaled
        // glyphs are smoothed instead of blocky.
        Texture tex = font.getRegion().getTexture();
        Texture.TextureFilter linear = Texture.TextureFilter.Linear;
        tex.setFilter(linear, linear);
        return font;
    }

    public static Image addImage(Group group, String path, float x, float y, float width, float height, float scaleX, float scaleY, boolean visible, Touchable touchable, AssetManager assets) {
        Image img = new Image(loadTexture(path, assets));
        img.setPosition(x, y);
        img.setSize(width, height);
        // The origin is taken after setSize, so it is the centre of the requested size: a 100 by
        // 60 image gets origin (50, 30), and the scale then grows or shrinks it about that centre
        // rather than its lower-left corner.
        img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
        // scaleX and scaleY may differ here, unlike the other image helpers, which take one value
        // for both axes.
        img.setScale(scaleX, scaleY);
        img.setVisible(visible);
        img.setTouchable(touchable);
        group.addActor(img);
        return img;
    }

    public static Image addNamedImage(Group group, String path, float x, float y, float width, float height, float scale, boolean visible, Touchable touchable, String name, AssetManager assets) {
        Image img = new Image(loadTexture(path, assets));
        img.setPosition(x, y);
        img.setSize(width, height);
        img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
        img.setScale(scale, scale);
        img.setVisible(visible);
        img.setTouchable(touchable);
        // The name lets other code find this actor later, for example with Group.findActor.
        img.setName(name);
        group.addActor(img);
        return img;
    }

    /**
     * Same steps as addNamedImage but without a name.
     */
    public static Image addUniformScaledImage(Group group, String path, float x, float y, float width, float height, float scale, boolean visible, Touchable touchable, AssetManager assets) {
        Image img = new Image(loadTexture(path, assets));
        img.setPosition(x, y);
        img.setSize(width, height);
        img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
        img.setScale(scale, scale);
        img.setVisible(visible);
        img.setTouchable(touchable);
        group.addActor(img);
        return img;
    }

    public static Image addColoredNamedImage(Group group, String path, Color color, float x, float y, float width, float height, float scale, boolean visible, Touchable touchable, String name, AssetManager assets) {
        Image img = new Image(loadTexture(path, assets));
        img.setPosition(x, y);
        img.setSize(width, height);
        img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
        img.setScale(scale, scale);
        img.setVisible(visible);
        img.setTouchable(touchable);
        // The color tints the image by multiplying the texture's pixels when drawn, so white
        // leaves it unchanged.
        img.setColor(color);
        img.setName(name);
        group.addActor(img);
        return img;
    }

    public static IndexedImage addIndexedImage(Group group, String path, int row, int column, int type, float x, float y, float width, float height, float scale, boolean visible, Touchable touchable, String name, AssetManager assets) {
        // loadLinearTexture returns the same filtered texture as loadTexture; row, column and type
        // go into the IndexedImage unchecked.
        IndexedImage img = new IndexedImage(loadLinearTexture(path, assets), row, column, type);
        img.setSize(width, height);
        img.setScale(scale);
        img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
        img.setPosition(x, y);
        img.setVisible(visible);
        img.setTouchable(touchable);
        img.setName(name);
        group.addActor(img);
        return img;
    }

    public static Label addLabel(Group group, String text, BitmapFont font, Color color, float x, float y, float width, float height, boolean visible, Touchable touchable, boolean wrap, int align) {
        // Each call makes its own LabelStyle, so changing one label's style does not affect others
        // built from the same font.
        Label label = new Label(text, new Label.LabelStyle(font, color));
        label.setPosition(x, y);
        label.setSize(width, height);
        label.setOrigin(label.getWidth() / 2, label.getHeight() / 2);
        label.setVisible(visible);
        label.setTouchable(touchable);
        // Wrapping breaks text at the width set above, so a label too narrow for its text grows
        // downward in lines.
        label.setWrap(wrap);
        // align takes Align bit flags, such as Align.center, placing the text within the width and
        // height box.
        label.setAlignment(align);
        group.addActor(label);
        return label;
    }

    public static Label addSquareLabel(Group group, String text, BitmapFont font, Color color, float x, float y, float size, int align, boolean visible, Touchable touchable) {
        Label label = new Label(text, new Label.LabelStyle(font, color));
        label.setPosition(x, y);
        // Both sides take size, giving a square box the text is aligned within, with wrapping left
        // off.
        label.setSize(size, size);
        label.setOrigin(label.getWidth() / 2, label.getHeight() / 2);
        label.setVisible(visible);
        label.setTouchable(touchable);
        label.setAlignment(align);
        group.addActor(label);
        return label;
    }

    public static Container<Label> addContainedLabel(Group group, String text, BitmapFont font, Color color, float x, float y, float size, boolean visible, Touchable touchable, boolean wrap, int align, String name) {
        Label label = new Label(text, new Label.LabelStyle(font, color));
        Container<Label> container = new Container<>(label);
        // A Group ignores its own scale and rotation when drawing children unless transform is on,
        // so this lets scaling the container about its centred origin also scale the label.
        container.setTransform(true);
        container.setPosition(x, y);
        container.setSize(size, size);
        container.setOrigin(container.getWidth() / 2, container.getHeight() / 2);
        container.setVisible(visible);
        container.setTouchable(touchable);
        label.setWrap(wrap);
        label.setAlignment(align);
        // The name goes on the label rather than the returned container, so a lookup by this name
        // finds the label.
        label.setName(name);
        group.addActor(container);
        return container;
    }

    public static Texture loadLinearTexture(String file, AssetManager assets) {
        Texture texture = assets.get(file, Texture.class);
        Texture.TextureFilter linear = Texture.TextureFilter.Linear;
        texture.setFilter(linear, linear);
        return texture;
    }
}
