/*
 * Drives the real game with device key codes, one test per job: the main menu, loading and play,
 * movement, three levels, pause, the in-game menu, sound, help, info, the game channel, exit, and
 * the pause and resume lifecycle. Each test starts on the main menu that launch waits for. Tests
 * read private screen state by reflection. They use await for what the game thread changes over
 * time and key for what the key handler changes at once. The numbers checked are the game's own
 * codes as these tests assert them: midlet.state 1 is the main menu and 2 the in-game menu.
 * stateCode 1 is loading, 2 playing, 3 between levels, 5 all clear, 6 paused and 7 interrupted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job in the game's job list, driven through the emulator's keys. */
public class JobsTest extends EmulatorTest {

	/**
	 * Negative values are the device codes for the arrows, centre select and the two soft keys;
	 * STAR is the character code of '*'.
	 */
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6,
			RIGHT_SOFT = -7, STAR = 42;

	@Test
	public void launchShowsMainMenuWhoseCursorWraps() throws Exception {
		assertEquals(1, midlet.state);
		assertEquals(0, intField(menu(), "state"));
		int x = intField(menu(), "sprite0X");
		// Waits for the menu sprite to move before any key is sent, which shows the menu animates
		// on its own.
		await(() -> intField(menu(), "sprite0X") != x);
		// Six items with indices 0 to 5: five DOWNs reach 5, one more wraps to 0, and UP from 0
		// wraps back to 5.
		key(DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(5, intField(menu(), "menuIndex"));
		key(DOWN);
		assertEquals(0, intField(menu(), "menuIndex"));
		key(UP);
		assertEquals(5, intField(menu(), "menuIndex"));
	}

	@Test
	public void startLoadsForTenFramesThenPlaysLevelOne() throws Exception {
		key(SELECT);
		// Right after SELECT the game is loading; startGame then waits for stateCode 2.
		assertEquals(1, midlet.gameScreen.stateCode);
		GameScreen game = startGame();
		assertSame(game, shown());
		// loadCounter reads 11 when play begins, one past the ten loading frames.
		assertEquals(11, intField(game, "loadCounter"));
		assertEquals(1, intField(game, "level"));
	}

	@Test
	public void playerMovesOneWayAtATimeInsideBoundsWhileActorsWalk() throws Exception {
		GameScreen game = startGame();
		Sprite actor = ((Board) field(game, "board")).actors[1];
		int actorY = actor.getY();
		int y = intField(game, "playerY");
		// With RIGHT held first and UP held too, the player reaches x 200 and stays there while y
		// does not change. Only after RIGHT is released does UP move the player up.
		press(RIGHT);
		press(UP);
		await(() -> intField(game, "playerX") == 200);
		// The 100 ms pause gives the game loop time to move the player past 200 if it could.
		Thread.sleep(100);
		assertEquals(200, intField(game, "playerX"));
		assertEquals(y, intField(game, "playerY"));
		release(RIGHT);
		await(() -> intField(game, "playerY") < y);
		release(UP);
		// Actor 1 moved by itself while the player was being steered.
		assertTrue(actor.getY() != actorY);
	}

	@Test
	public void threeLevelsThenAllClearAndMainMenu() throws Exception {
		GameScreen game = startGame();
		for (int level = 1; level <= 3; level++) {
			assertEquals(level, intField(game, "level"));
			// Progress is set to 120 on every poll while playing, because the game thread can
			// change it between polls; the level then ends.
			await(() -> {
				if (game.stateCode == 2) {
					game.progress = 120;
				}
				return game.stateCode != 2;
			});
			// Levels 1 and 2 pass through stateCode 3 and return to play with progress reset to 0.
			// After level 3 the game reaches 5, returns to the main menu with gameScreen cleared,
			// and a new game starts again at level 1.
			if (level < 3) {
				assertEquals(3, game.stateCode);
				await(() -> game.stateCode == 2);
				assertEquals(0, game.progress);
			}
		}
		await(() -> game.stateCode == 5);
		await(() -> midlet.gameScreen == null && shown() instanceof GameScreen2);
		assertEquals(1, midlet.state);
		assertEquals(1, intField(startGame(), "level"));
	}

	@Test
	public void rightSoftPausesAndResumes() throws Exception {
		GameScreen game = startGame();
		// RIGHT_SOFT toggles pause. In stateCode 6 a held LEFT does not move the player; after
		// resuming, the same held key moves it without a new press.
		key(RIGHT_SOFT);
		assertEquals(6, game.stateCode);
		int x = intField(game, "playerX");
		press(LEFT);
		Thread.sleep(100);
		assertEquals(x, intField(game, "playerX"));
		key(RIGHT_SOFT);
		assertEquals(2, game.stateCode);
		await(() -> intField(game, "playerX") < x);
		release(LEFT);
	}

	@Test
	public void inGameMenuResumesOrReturnsToMainMenu() throws Exception {
		GameScreen game = startGame();
		// LEFT_SOFT opens the in-game menu, whose five items wrap like the main menu.
		key(LEFT_SOFT);
		assertEquals(2, midlet.state);
		key(DOWN, DOWN, DOWN, DOWN);
		assertEquals(4, intField(menu(), "subMenuIndex"));
		key(DOWN);
		assertEquals(0, intField(menu(), "subMenuIndex"));
		key(UP);
		assertEquals(4, intField(menu(), "subMenuIndex"));
		// DOWN from 4 wraps to item 0, the resume item; the progress of 40 set just before must
		// survive the resume.
		key(DOWN);
		game.progress = 40;
		key(SELECT);
		assertSame(game, shown());
		assertEquals(2, game.stateCode);
		assertEquals(40, game.progress);
		int x = intField(game, "playerX");
		press(LEFT);
		await(() -> intField(game, "playerX") < x);
		release(LEFT);

		// The in-game menu reopens with its cursor at 0, and three DOWNs choose item 3, which asks
		// to exit (state 9). RIGHT_SOFT there goes back to the main menu and drops the game
		// screen, so the next start builds a new GameScreen.
		key(LEFT_SOFT, DOWN, DOWN, DOWN, SELECT);
		assertEquals(9, intField(menu(), "state"));
		key(RIGHT_SOFT);
		assertEquals(1, midlet.state);
		assertEquals(0, intField(menu(), "state"));
		assertEquals(null, midlet.gameScreen);
		assertNotSame(game, startGame());
	}

	@Test
	public void soundSettingFromEitherMenu() throws Exception {
		// Main-menu item 1 is the sound setting (state 2). DOWN then RIGHT_SOFT turns sound off
		// and returns, and UP moves the cursor back to item 0. In game, in-game item 1 with UP
		// then RIGHT_SOFT turns sound on and stays in the in-game menu.
		key(DOWN, SELECT);
		assertEquals(2, intField(menu(), "state"));
		key(DOWN, RIGHT_SOFT);
		assertFalse(midlet.soundEnabled);
		assertEquals(0, intField(menu(), "state"));
		key(UP);
		startGame();
		key(LEFT_SOFT, DOWN, SELECT, UP, RIGHT_SOFT);
		assertTrue(midlet.soundEnabled);
		assertEquals(2, midlet.state);
		assertEquals(0, intField(menu(), "state"));
	}

	@Test
	public void helpScrollsInsideItsLimits() throws Exception {
		// Help is item 2. One UP gives scrollOffset 30, and after 40 DOWNs it rests at -960.
		key(DOWN, DOWN, SELECT);
		assertEquals(3, intField(menu(), "state"));
		key(UP);
		assertEquals(30, intField(menu(), "scrollOffset"));
		for (int i = 0; i < 40; i++) {
			key(DOWN);
		}
		assertEquals(-960, intField(menu(), "scrollOffset"));
		key(LEFT_SOFT);
		assertEquals(0, intField(menu(), "state"));
	}

	@Test
	public void infoReturnsWithLeftSoft() throws Exception {
		// Three UPs wrap from item 0 to item 3, the info screen (state 5).
		key(UP, UP, UP, SELECT);
		assertEquals(5, intField(menu(), "state"));
		key(LEFT_SOFT);
		assertEquals(0, intField(menu(), "state"));
	}

	@Test
	public void gameChannelReturnsOrEndsTheMidlet() throws Exception {
		// Item 4 opens the game channel (state 6). After LEFT_SOFT returns, SELECT reopens it and
		// RIGHT_SOFT sends exactly one platform request while the MIDlet is still current, then
		// ends it.
		key(UP, UP, SELECT);
		assertEquals(6, intField(menu(), "state"));
		key(LEFT_SOFT);
		assertEquals(0, intField(menu(), "state"));
		List<Boolean> requests = watchRequests();
		key(SELECT, RIGHT_SOFT);
		assertFalse(running());
		assertEquals(Arrays.asList(true), requests);
	}

	@Test
	public void exitAsksThenMoreGamesPromptEnds() throws Exception {
		// Item 5 asks before exiting, and LEFT_SOFT declines. Confirming with RIGHT_SOFT leads to
		// the more-games prompt (state 8), where RIGHT_SOFT ends the MIDlet.
		key(UP, SELECT);
		assertEquals(9, intField(menu(), "state"));
		key(LEFT_SOFT);
		assertEquals(0, intField(menu(), "state"));
		key(SELECT, RIGHT_SOFT);
		assertEquals(8, intField(menu(), "state"));
		key(RIGHT_SOFT);
		assertFalse(running());
	}

	@Test
	public void exitFromInGameMenuOpensChannelFromMoreGamesPrompt() throws Exception {
		startGame();
		// UP from item 0 wraps to the in-game exit item; confirming shows the same prompt, and
		// LEFT_SOFT there sends one request before the MIDlet ends.
		key(LEFT_SOFT, UP, SELECT, RIGHT_SOFT);
		assertEquals(8, intField(menu(), "state"));
		List<Boolean> requests = watchRequests();
		key(LEFT_SOFT);
		assertFalse(running());
		assertEquals(Arrays.asList(true), requests);
	}

	@Test
	public void pauseAppInterruptsMenuAndGameUntilStar() throws Exception {
		// On the main menu pauseApp shows the interrupt state 7 until STAR. In a game it also
		// stops the loop; startApp restarts the loop, but play resumes only after STAR, and then
		// movement works again.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertEquals(7, intField(menu(), "state"));
		key(STAR);
		assertEquals(0, intField(menu(), "state"));

		GameScreen game = startGame();
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertEquals(7, game.stateCode);
		assertFalse((Boolean) field(game, "running"));
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertTrue((Boolean) field(game, "running"));
		key(STAR);
		assertEquals(2, game.stateCode);
		int x = intField(game, "playerX");
		press(LEFT);
		await(() -> intField(game, "playerX") < x);
		release(LEFT);
	}
}
