import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the screens and switches between menu and game; state tells showMenu whether
 * the game screen may be discarded.
 */
public class GameMIDlet extends MIDlet {

	private Display display;
	public GameScreen gameScreen;
	private GameScreen2 menuScreen;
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
			showMenu();
		} else if (currentDisplay == gameScreen) {
			state = 3;
			gameScreen.startGame();
		}

	}

	public void pauseApp() {
		if (gameScreen != null) {
			gameScreen.stopGame();
		}
		if (menuScreen != null) {
			menuScreen.hideNotify();
		} else if (gameScreen != null) {
			gameScreen.hideNotify();
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Only state 1 discards the game screen; other states keep it for reuse. A call while a
	 * menu screen exists changes nothing.
	 */
	public final void showMenu() {

		if (gameScreen != null && state == 1) {
			gameScreen.stopGame();
			gameScreen = null;
		}

		if (menuScreen == null) {
			menuScreen = new GameScreen2(this);
			display.setCurrent(menuScreen);
			menuScreen.thread.start();
		}
	}

	public final void showGame() {

		if (menuScreen != null)
			menuScreen = null;

		System.gc();
		if (gameScreen == null){
			gameScreen = new GameScreen(this);
		}

		state = 3;

		menuScreen = null;
		display.setCurrent(gameScreen);
		gameScreen.startGame();
	}
}
