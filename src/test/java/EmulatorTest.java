/*
 * Runs GameMIDlet in the headless MicroEmulator at 240x320 with an in-memory record store, and
 * gives tests ways to drive it. launch waits until a new GameMIDlet instance shows a screen, then
 * keeps its Display and DisplayAccess. Keys go through DisplayAccess, and each press or release
 * waits for a callSerially marker, so the event has been handled before a test asserts anything.
 * quit stops the game screen and destroys the MIDlet if it is still current. Reflection helpers
 * read private fields of the screens.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/** Starts GameMIDlet in MicroEmulator headless at 240x320 before each test and ends it after. */
public abstract class EmulatorTest {

	protected GameMIDlet midlet;
	private Display display;
	private DisplayAccess access;

	@Before
	public void launch() throws Exception {
		// The MIDlet from the previous test may still be registered, so the wait compares against
		// it to be sure the new launch is the one seen.
		final Object before = MIDletBridge.getCurrentMIDlet();
		new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "GameMIDlet" })).start();
		// Waiting for a current Displayable as well means the first screen is set before tests
		// call menu() or send keys.
		await(() -> {
			Object m = MIDletBridge.getCurrentMIDlet();
			return m instanceof GameMIDlet && m != before && Display.getDisplay((GameMIDlet) m).getCurrent() != null;
		});
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	@After
	public void quit() {
		// Menu-only tests never create a game screen, so only an existing one is stopped.
		if (midlet.gameScreen != null) {
			midlet.gameScreen.stopGame();
		}
		// A test may already have ended the MIDlet through an exit path; then it is no longer
		// current and notifyDestroyed is skipped.
		if (running()) {
			midlet.notifyDestroyed();
		}
	}

	/** From now on, notes for each platform request whether the MIDlet still runs when it asks. */
	protected List<Boolean> watchRequests() {
		List<Boolean> requests = new ArrayList<>();
		MicroEmulator host = MIDletBridge.getMicroEmulator();
		// Every call is forwarded to the previous host; only platformRequest is noted, with
		// running() read at the moment of the request.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						requests.add(running());
					}
					return method.invoke(host, args);
				}));
		return requests;
	}

	protected boolean running() {
		// True only while the bridge still names this instance as current, so it turns false once
		// the MIDlet is destroyed or replaced.
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	protected Displayable shown() {
		return display.getCurrent();
	}

	protected GameScreen2 menu() {
		// Throws ClassCastException if the game screen, not the menu canvas, is shown.
		return (GameScreen2) shown();
	}

	/** Presses and releases a key as the emulator's keyboard does, and waits until it is handled. */
	protected void key(int... codes) throws Exception {
		for (int code : codes) {
			press(code);
			// A press that ended the MIDlet gets no release.
			if (running()) {
				release(code);
			}
		}
	}

	protected void press(int code) throws Exception {
		access.keyPressed(code);
		handled();
	}

	protected void release(int code) throws Exception {
		access.keyReleased(code);
		handled();
	}

	private void handled() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The countdown is queued on the display's serial queue behind the key event, so it runs
		// only after that event is processed.
		display.callSerially(done::countDown);
		// Polls in 10 ms steps and also stops once the MIDlet no longer runs, so a key that ends
		// the MIDlet does not hang the test.
		while (!done.await(10, TimeUnit.MILLISECONDS) && running()) {
		}
	}

	/** From the main menu, selects the game and waits until level 1 plays. */
	protected GameScreen startGame() throws Exception {
		// SELECT on the first main-menu item, where the cursor starts; stateCode 2 is the playing
		// state.
		key(-5);
		await(() -> midlet.gameScreen != null && midlet.gameScreen.stateCode == 2);
		return midlet.gameScreen;
	}

	protected static void await(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline, checked every 5 ms; the AssertionError turns a hang into a test
		// failure.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}

	protected static int intField(Object o, String name) throws Exception {
		// Field.get boxes primitives, so any numeric field type is read through Number.intValue.
		return ((Number) field(o, name)).intValue();
	}

	protected static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
