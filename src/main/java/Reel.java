/*
 * Holds three random actor kinds to hit in order, per-lane marks (-1 open, 0 marked) and a bonus
 * countdown that Board starts and GameScreen.render runs down.
 */
import javax.microedition.lcdui.Image;

public final class Reel {

	GameScreen screen;
	public int[] slots = new int[3];
	public int lane1State = -1;
	public int lane2State = -1;
	public int lane3State = -1;
	Image frameImage;
	public int[] positions = {137,172,207,291};
	public int cooldown = 0;
	public int resetValue = 20;

	public Reel(GameScreen screen) { 
		this.screen = screen;
		frameImage = GameUtils.loadImage("/frame.png");
	}

	public final void spin() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = GameUtils.randomInt(0,4);
		}
	}
}
