/*
 * Checks the game's rules by calling Board, MovingSprite and GameUtils directly, inside the
 * running emulator so that a GameScreen can be built for the real MIDlet. Before each test a fresh
 * GameScreen gets a Reel with fixed slots, and a Board loads level 1 with the player at (100,150).
 * touch places chosen actors on the player and runs one Board.update. hit adds three empty updates
 * so the next touch counts. The other tests check where actors respawn, and two GameUtils helpers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The touch rules of Board, the respawns of MovingSprite and the helpers of GameUtils. */
public class RulesTest extends EmulatorTest {

	private GameScreen screen;
	private Board board;
	private Reel reel;

	@Before
	public void level() {
		screen = new GameScreen(midlet);
		reel = screen.reel = new Reel(screen);
		// Fixed slots make lane matching predictable: as the lane test shows, kind 0 fills lane 1,
		// kind 1 lane 2 and kind 2 lane 3.
		reel.slots = new int[] { 0, 1, 2 };
		board = new Board(screen);
		board.loadLevel(1);
		board.player.setPosition(100, 150);
	}

	/** One update with the actors of these kinds on the player and every other actor far away. */
	private void touch(int... kinds) {
		for (int i = 0; i < board.actors.length; i++) {
			// Actors parked far off the board so that only the listed kinds touch the player.
			board.actors[i].setPosition(-1000, -1000);
		}
		for (int kind : kinds) {
			board.actors[kind].setPosition(100, 150);
		}
		board.update();
	}

	/** A touch, then the three updates that ignore touches. */
	private void hit(int kind) {
		// After a touch the board ignores touches for three updates, so these empty updates close
		// that window.
		touch(kind);
		touch();
		touch();
		touch();
	}

	private void assertLanes(int lane1, int lane2, int lane3) {
		assertArrayEquals(new int[] { lane1, lane2, lane3 },
				new int[] { reel.lane1State, reel.lane2State, reel.lane3State });
	}

	@Test
	public void lanesFillOnlyInOrderAndTheThirdPays() {
		// A kind that does not fit the next lane costs 10 and fills nothing. From 30, kind 1 first
		// gives 20. Kind 0 fills lane 1, and kind 2 then gives 10. Kinds 1 and 2 fill the rest,
		// and the third lane pays 20, giving 30 and a cooldown of 20.
		screen.progress = 30;
		hit(1);
		assertLanes(-1, -1, -1);
		assertEquals(20, screen.progress);
		hit(0);
		hit(2);
		assertLanes(0, -1, -1);
		assertEquals(10, screen.progress);
		hit(1);
		hit(2);
		assertLanes(0, 0, 0);
		assertEquals(30, screen.progress);
		assertEquals(20, reel.cooldown);
	}

	@Test
	public void lossesStopAtZeroAndPauseDuringTheCooldown() {
		// Kinds 3 and 4 cost progress but stop at 0. Kind 5 empties filled lanes and costs 10,
		// from 20 to 10. With a cooldown of 5, touches of kinds 3, 0 and 5 change neither lanes
		// nor progress.
		screen.progress = 10;
		hit(3);
		assertEquals(0, screen.progress);
		hit(4);
		assertEquals(0, screen.progress);
		hit(0);
		screen.progress = 20;
		hit(5);
		assertLanes(-1, -1, -1);
		assertEquals(10, screen.progress);
		reel.cooldown = 5;
		hit(3);
		hit(0);
		hit(5);
		assertLanes(-1, -1, -1);
		assertEquals(10, screen.progress);
	}

	@Test
	public void yellowPaysAndStartsTheCooldown() {
		// Kind 6 pays 20 and starts a cooldown of 20.
		hit(6);
		assertEquals(20, screen.progress);
		assertEquals(20, reel.cooldown);
	}

	@Test
	public void oneTouchAnUpdateThenThreeUpdatesWithout() {
		// Two actors touching in one update count once, so only lane 1 fills. The next three
		// touches are ignored while invulnerable is set, and the fourth fills lane 2.
		touch(0, 1);
		assertLanes(0, -1, -1);
		for (int i = 0; i < 3; i++) {
			touch(1);
			assertTrue(board.invulnerable);
		}
		assertLanes(0, -1, -1);
		touch(1);
		assertLanes(0, 0, -1);
	}

	@Test
	public void actorsRespawnPerKindPastTheirEdge() {
		// For each kind, an actor at its edge point must respawn on updatePosition inside the box
		// {minX, maxX, minY, maxY}, and resetPosition must place it in the same box.
		int[][] edges = { { 0, 285 }, { 1, 285 }, { 0, 0 }, { 0, 0 }, { 240, 0 }, { 240, 0 }, { 0, 0 } };
		int[][] spawns = { { 30, 150, -300, -100 }, { 30, 150, -300, -100 }, { 300, 500, 40, 260 },
				{ 300, 500, 40, 260 }, { -300, -50, 50, 260 }, { -400, -200, 50, 260 }, { 60, 180, 1000, 1500 } };
		for (int kind = 0; kind < 7; kind++) {
			MovingSprite actor = board.actors[kind];
			actor.setPosition(edges[kind][0], edges[kind][1]);
			actor.updatePosition();
			assertSpawned(kind, actor, spawns[kind]);
			actor.setPosition(120, 150);
			actor.resetPosition();
			assertSpawned(kind, actor, spawns[kind]);
		}
	}

	private static void assertSpawned(int kind, MovingSprite actor, int[] s) {
		// Bounds are inclusive on both axes.
		assertTrue("kind " + kind, actor.getX() >= s[0] && actor.getX() <= s[1] && actor.getY() >= s[2] && actor.getY() <= s[3]);
	}

	@Test
	public void randomIntTakesBoundsEitherWayRound() {
		boolean low = false, high = false;
		for (int i = 0; i < 500; i++) {
			// Alternates the argument order. Over 500 draws both ends, 3 and 7, must occur; equal
			// bounds return that value.
			int value = i % 2 == 0 ? GameUtils.randomInt(7, 3) : GameUtils.randomInt(3, 7);
			assertTrue(value >= 3 && value <= 7);
			low |= value == 3;
			high |= value == 7;
		}
		assertTrue(low && high);
		assertEquals(-5, GameUtils.randomInt(-5, -5));
	}

	@Test
	public void sortIntsSortsTheFirstCountAscending() {
		int[] values = { 5, 1, 4, 2, 0 };
		// Only the first 4 entries are sorted ascending with false; the trailing 0 stays in place.
		GameUtils.sortInts(values, 4, false);
		assertArrayEquals(new int[] { 1, 2, 4, 5, 0 }, values);
	}
}
