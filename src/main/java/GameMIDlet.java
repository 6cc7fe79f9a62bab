import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the screens and switches between menu, loading and game; state tells showLoading whether
 * the game screen may be discarded.
 */
public class GameMIDlet extends MIDlet {

	private Display display;
	public GameScreen gameScreen;
	private GameScreen2 menuScreen;
	private GameScreen2 loadingScreen;
	public boolean soundEnabled = true;

	public byte state;
	public GameMIDlet() {
		display = Display.getDisplay(this);
	}

	/**
	 * On first launch nothing is shown yet, so the menu appears; on resume the game loop that
	 * pauseApp ended is started again.
	 */
	public void startApp() {
		Displayable currentDisplay = display.getCurrent();
		if (currentDisplay == null) {
			state = 1;
			showLoading();
		} else if (currentDisplay == gameScreen) {
			state = 3;
			gameScreen.startGame();
		}

	}

	public void pauseApp() {
		if (gameScreen != null) {
			gameScreen.stopGame();
		}
		if (loadingScreen != null) {
			loadingScreen.hideNotify();
		} else if (gameScreen != null) {
			gameScreen.hideNotify();
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Only state 1 discards the game screen; other states keep it for reuse. A call while a
	 * loading screen exists changes nothing.
	 */
	public final void showLoading() {

		if (menuScreen != null)
			menuScreen = null;


		if (gameScreen != null && state == 1) {
			gameScreen.stopGame();
			gameScreen = null;
		}

		if (loadingScreen == null) {
			loadingScreen = new GameScreen2(this);
			display.setCurrent(loadingScreen);
			loadingScreen.thread.start();
		}
	}

	public final void showGame() {

		if (loadingScreen != null)
			loadingScreen = null;

		System.gc();
		if (gameScreen == null){
			gameScreen = new GameScreen(this);
		}

		state = 3;

		loadingScreen = null;
		display.setCurrent(gameScreen);
		gameScreen.startGame();
	}
}
