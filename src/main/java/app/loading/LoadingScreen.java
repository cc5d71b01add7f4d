/*
 * Shows a loading screen and switches to the main menu once every queued image has loaded. On show
 * it first blocks to load the three images its own UI needs. It then builds a greyed background on
 * the shared overlay stage and a progress bar with a percent label in its own group, and queues
 * the full image list. Each unpaused frame advances the AssetManager, and every frame draws both
 * stages and maps the progress value onto the bar fill and the label. When progress reaches 1, a
 * one-shot flag starts a fade-out, a screen swap to MainMenuScreen and a fade-in on the shared
 * stage.
 */
package app.loading;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import game.BubblePopScreen;
import ui.ProgressBar;
import ui.UiFactory;

/**
 * 加载界面：加载进度条效果
 */
public class LoadingScreen extends InputAdapter implements Screen {

    // region 成员变量

    // 加载进度等UI
    private Group uiGroup;
    /**
     * Lives on BubblePopScreen.overlayStage rather than this screen's stage, so dispose must
     * remove it from there explicitly.
     */
    private Group backgroundGroup;

    private Stage stage;
    /**
     * The stage is added before this screen, so UI actors get each event first; keyDown here
     * returns false and does not handle keys.
     */
    private InputMultiplexer inputs;
    private AssetManager assets;
    private ProgressBar progressBar;
    public Label percentLabel;  // 加载进度百分比

    float progress;
    boolean paused;
    /**
     * Progress stays at 1 on every frame after loading ends, so this flag keeps the transition
     * action from being queued once per frame.
     */
    private boolean transitionStarted;

    // 待加载的图片文件名
    public static String[] imageFiles = {
            "menubg.jpg", "title.png", "button.png", "inside.png",
            "b0.png", "b1.png", "b2.png", "pop.png", "panel1.png", "tick.png",
			"btn0.png", "btn1.png", "btn2.png", "btn3.png", "btn4.png", "play.png", "rate.png",
			"home.png", "son.png", "soff.png", "yes.png", "no.png", "exit.png", "light.png",
			"00.png", "01.png", "02.png", "03.png", "20.png", "21.png", "22.png", "23.png", "10.png",
			"11.png", "12.png", "13.png"
    };

    // endregion


    public LoadingScreen(AssetManager assets, Stage stage) {
        this.stage = stage;
        this.assets = assets;
        uiGroup = new Group();  // UI Group，加到Stage中显示
        stage.addActor(uiGroup);

        // 将输入路由给ui控件
        inputs = new InputMultiplexer();
        inputs.addProcessor(stage); // 添加输入事件转发Processor
        inputs.addProcessor(this); // 添加事件转发Processor

        backgroundGroup = new Group();
        // The overlay stage is drawn before the screen's stage in render, so this background sits
        // behind the progress UI.
        BubblePopScreen.overlayStage.addActor(backgroundGroup); // 背景图
    }

    @Override
    public void hide() {
        dispose();
    }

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
        Gdx.input.setInputProcessor(inputs);
        Gdx.input.setCatchBackKey(true);

        // 加载loading页需要用的图
        assets.load(BubblePopScreen.assetDir +"menubg1.jpg", Texture.class);
        assets.load(BubblePopScreen.assetDir +"poutside.png", Texture.class);
        assets.load(BubblePopScreen.assetDir +"pinside.png", Texture.class);
        // Blocks until these three textures are ready, because the widgets built below fetch them
        // straight away; the main image list is loaded incrementally instead.
        assets.finishLoading();
        assets.update();

        // 背景图
        Group parent = backgroundGroup;
        String imageFileName = BubblePopScreen.assetDir +"menubg1.jpg";
        // With a world width of 800, the offset is -80 and the width is 960, so the image
        // overhangs each side by 10%.
        float offsetX = -BubblePopScreen.worldWidth * 0.1f;
        float offsetY = -BubblePopScreen.worldHeight * 0.1f;
        float bgWidth = BubblePopScreen.worldWidth * 1.2f;
        float bgHeight = BubblePopScreen.worldHeight * 1.2f;
        Touchable touchable = Touchable.disabled;  // 不可点击，禁止输入

        Image image = UiFactory.addUniformScaledImage(parent, imageFileName, offsetX, offsetY, bgWidth, bgHeight, 1f, true, touchable, assets);
        image.setColor(Color.GRAY);

        parent = uiGroup;
        // 进度条-内
        UiFactory.addImage(parent, BubblePopScreen.assetDir +"pinside.png",
                BubblePopScreen.worldWidth * 0.255f,BubblePopScreen.worldHeight * 0.33f,
                BubblePopScreen.worldWidth * 0.49f,BubblePopScreen.worldWidth * 0.08f,
                1f, 1f, true, touchable, assets);
        // 进度条
        progressBar = new ProgressBar(parent,
                UiFactory.loadTexture(BubblePopScreen.assetDir +"poutside.png", assets),
                BubblePopScreen.worldWidth * 0.26f ,BubblePopScreen.worldHeight * 0.332f,
                BubblePopScreen.worldWidth * 0.48f, BubblePopScreen.worldWidth * 0.073f);
        // 进度百分比数值
        percentLabel = UiFactory.addLabel(parent,
                "0 %", BubblePopScreen.titleFont,
                Color.WHITE, BubblePopScreen.worldWidth * 0.45f, BubblePopScreen.worldHeight * 0.265f,
                BubblePopScreen.worldWidth * 0.2f, BubblePopScreen.worldWidth * 0.2f,
                true, touchable, false, Align.top);

        // 开始加载资源
        loadAssets(BubblePopScreen.assetDir, imageFiles, assets);
    }

    @Override
    public void resize(int width, int height) {
        // After the viewport update, the camera is recentred on the middle of the world so world
        // coordinates stay fixed whatever the window size.
        stage.getViewport().update(width, height);
        // 视口与相机设置
        stage.getCamera().position.x = BubblePopScreen.worldWidth / 2;
        stage.getCamera().position.y = BubblePopScreen.worldHeight / 2;
        stage.getCamera().update();
    }

    /**
     * Called from hide; the null checks allow for groups that were never created.
     */
    public void dispose() {
        if(uiGroup != null){
            uiGroup.clear();
            uiGroup.remove();
        }
        // 背景图
        if(backgroundGroup != null){
            backgroundGroup.clear();
            backgroundGroup.remove();
        }
    }

    /**
     * 加载页面静态UI界面资源
     *
     * @param assetDir  资源文件夹
     * @param imageFiles 图片文件名数组
     * @param assets 资源加载管理类
     * */
    public static void loadAssets(String assetDir, String[] imageFiles, AssetManager assets) {
        // 加载图片资源
        for(int i=0; i<imageFiles.length; i++){
            // Only queues each texture; the loading itself happens through the update call made in
            // render.
            assets.load(assetDir  + imageFiles[i], Texture.class);
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0,0,0,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // While paused, actors and loading are frozen, but the screen still redraws and refreshes
        // the progress display.
        if (!paused){
            //UI界面
            BubblePopScreen.overlayStage.act();
            stage.act();

            // 继续加载资源
            assets.update();
        }

        // 绘制
        BubblePopScreen.overlayStage.draw();
        stage.draw();

        progress = assets.getProgress();
        // 进度条
        if(percentLabel != null) percentLabel.setText((int)(assets.getProgress() * 100) + " % ");
        // The fill width scales with progress; for example, 0.5 on a 384-wide bar gives 192.
        if(progressBar != null) progressBar.setFill(progress * progressBar.getWidth(), progressBar.getY());

        // 加载完成，进入下一界面
        if(assets.getProgress() == 1 && !transitionStarted){
            transitionStarted = true;
            // The stage is handed to the next screen, so the fade-in at the end of this sequence
            // plays on that screen's content.
            stage.addAction(Actions.sequence(Actions.fadeOut(0.35f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the loading widgets before the shared stage is passed on, so
                            // they do not appear on the menu.
                            uiGroup.clear();
                            BubblePopScreen.instance.setScreen(new MainMenuScreen(stage, assets));
                        }
                    }), Actions.fadeIn(0.35f)));
        }
    }

}
