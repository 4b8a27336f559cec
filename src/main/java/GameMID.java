import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game once, starts its frame loop and shows the canvas.
 */
public final class GameMID extends MIDlet {
    static GameMID instance;
    private GameCanvas canvas;

    public GameMID() {
        instance = this;
    }

    protected final void startApp() {
        if (canvas == null) {
            GameState state = new GameState();
            canvas = new GameCanvas(this, state);
            // 先显示启动画面
            canvas.screenState = -1;
            state.start(canvas);
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
