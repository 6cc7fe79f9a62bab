/*
 * Runs the game on its own thread as a state machine keyed by stateCode: a loading bar, play, a
 * level-passed pause, and end screens that hand control back to GameMIDlet.showMenu. In play, each
 * loop pass reads the keys and moves the player within fixed bounds. Board.update then applies
 * collisions to progress and the Reel, and the game moves to the next of three levels once
 * progress reaches 120. keyPressed and hideNotify change stateCode from key and visibility events
 * while the loop reads it. render draws the current state into the canvas buffer, which the loop
 * flushes before each 15 ms sleep.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Runs the game loop on its own thread, driven by stateCode; GAME_LOADING is shown before level 1.
 */
public final class GameScreen extends GameCanvas implements Runnable {


	private GameMIDlet midlet;
	public int width;
	private int height;
	private boolean running;
	private volatile Thread thread;
	private boolean paused;
	private Graphics graphics;

	public byte stateCode;
	/**
	 * The state the star key restores after GAME_INTERRUPTED; only hideNotify sets it.
	 */
	private byte previousState = 0;
	private final byte GAME_LOADING       = 1;
	private final byte GAME_PLAYING       = 2;
	private final byte GAME_NEXT_LEVEL    = 3;
	private final byte GAME_OVER_SCREEN   = 4;
	private final byte GAME_CLEARED_ALL   = 5;
	private final byte GAME_PAUSED        = 6;
	private final byte GAME_INTERRUPTED   = 7;



	private int level;


	private Background background;
	public int progress;
	private int scrollY;

	private int frameCounter;
	private Board board;
	private int playerX;
	private int playerY;
	private int moveStep;
	private Image loadingImage;
	private Image passImage;
	private Image failImage;
	private Image overAllPassImage;
	/**
	 * Loading leaves when this reaches loadTotal + 1, that is after 11 loop passes.
	 */
	private int loadCounter = 0;
	private int loadTotal = 10;
	private Player musicPlayer = null;
	private int playingTrackId = 0;
	private int musicTrackId = 0;
	private String[] musicNames = { "Music" };
	private int musicCount = musicNames.length;
	/**
	 * Replaced by resetLevel at each level start; Board reads and writes its lanes and cooldown.
	 */
	public Reel reel;

	private int keyStates = 0;


	public GameScreen(GameMIDlet midlet) {

		// Passing false keeps key events coming, which keyPressed needs for facing, pause and
		// leaving.
		super(false);
		super.setFullScreenMode(true);
		this.midlet = midlet;
		// Off-screen buffer of this GameCanvas; render draws into it and flushGraphics shows it.
		graphics = getGraphics();
		width = getWidth();
		height = getHeight();
		background = new Background();
		board = new Board(this);
		playerX = width / 2;
		playerY = height - 65;
		board.player.setPosition(playerX, playerY);
		moveStep = 8;
		progress = 0;
		scrollY = 98;

		loadingImage = GameUtils.loadImage("/face.png");
		passImage = GameUtils.loadImage("/pass.png");
		failImage = GameUtils.loadImage("/fail.png");
		overAllPassImage = GameUtils.loadImage("/overAllPass.png");

		stateCode = GAME_LOADING;

	}

	/**
	 * Each call starts a new loop thread; an older one ends at its next check, as does any
	 * once stopGame clears running.
	 */
	public final void startGame() {
		running = true;
		if (midlet.soundEnabled) {
			playMusic(0, -1);
		}
		thread = new Thread(this);
		thread.start();
	}

	public final void stopGame() {
		stopMusic();
		running = false;
	}

	public final void run() {

		while (running && thread == Thread.currentThread()) {

			switch (stateCode) {


				case GAME_LOADING:

					// Each pass re-sets level 1. After 11 passes, resetLevel builds level 1 and
					// play begins; render runs here and again at the end of the loop.
					level = 1;
					frameCounter = 0;
					scrollY = 0;
					render(graphics);
					loadCounter += 1;

					if (loadCounter == loadTotal + 1) {
						resetLevel();
						stateCode = GAME_PLAYING;
					}
					break;

				case GAME_PLAYING:

					keyStates = getKeyStates();

					// No movement while the board is invulnerable after a hit.
					if(!board.invulnerable)
					{

						// Only one direction applies per frame, with priority left, right, up,
						// down. Each bound is checked before the 8-pixel step, so playerX 12 still
						// moves to 4.
						if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
							board.player.nextFrame();
							if (playerX > 10) {
								playerX -= moveStep;
							}
						} else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
							board.player.nextFrame();
							if (playerX < 200) {
								playerX += moveStep;
							}
						} else if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
							board.player.nextFrame();
							if (playerY > 40) {
								playerY -= moveStep;
							}
						} else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
							board.player.nextFrame();
							if (playerY < 250) {
								playerY += moveStep;
							}
						}
					}
					// Applied every frame because Board.loadLevel replaces the player sprite, and
					// this carries the stored position onto the new one.
					board.player.setPosition(playerX, playerY);
					board.update();

					// From 0, with gains of 20, this takes at least six gains.
					if (progress >= 120) {
						stateCode = GAME_NEXT_LEVEL;
					}
					System.gc();	
					break;

				case GAME_NEXT_LEVEL:
					// On level 3 the state changes before render, so the all-clear image shows
					// instead of the pass image.
					if(level == 3)
					{
						stateCode = GAME_CLEARED_ALL;
					}
					render(graphics);
					// resetLevel rebuilds the cleared sprites before play resumes; otherwise the
					// next state draws nothing from the board.
					clearBoard();
					try {
						Thread.sleep(725);
					} catch (InterruptedException ie) {
					}
					// After level 3, level becomes 4 and the game ends.
					level+=1;
					if(level<=3)
					{
						resetLevel();
						stateCode = GAME_PLAYING;
					}else
						{
							stateCode = GAME_CLEARED_ALL;
						}

					break;



				case GAME_OVER_SCREEN:
					clearBoard();
					render(graphics);
					try {
						Thread.sleep(325);
					} catch (InterruptedException ie) {
					}
					// State 1 makes showMenu drop this screen and stop this loop.
					midlet.state = 1;
					midlet.showMenu();
					break;

				case GAME_CLEARED_ALL:
					clearBoard();
					render(graphics);
					try {
						Thread.sleep(725);
					} catch (InterruptedException ie) {
					}
					midlet.state = 1;
					midlet.showMenu();
					break;
			}
			// Unless paused, frameCounter runs 0 to 30; on every 31st pass it restarts and scrollY
			// drops by 2.
			if (!paused) {
				if (frameCounter < 30) {
					frameCounter++;
				} else {
					scrollY -= 2;
					frameCounter = 0;
				}
			}
			render(graphics);
			System.gc();	
			flushGraphics();
			try {
				Thread.sleep(15);
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * Called only just before states whose drawing skips the board; resetLevel makes new sprites
	 * before play.
	 */
	private void clearBoard() {
		board.player = null;
		for (int i = 0; i < board.actors.length; i++) {
			board.actors[i] = null;
		}
		System.gc();
	}

	/**
	 * The background and board follow the current level, and progress is zeroed. A new Reel brings
	 * fresh random slots, open lanes and no cooldown, so nothing carries over between levels.
	 */
	private void resetLevel()
	{
		playerX = width / 2;
		playerY = height / 2;
		background.setBackground(level);
		playerX = width / 2;
		playerY = height / 2;
		scrollY = 98;
		progress = 0;
		board.loadLevel(level);
		reel = new Reel(this);
		reel.spin();
	}

	/**
	 * Keys are ignored while loading. In play, codes -1 to -4 and keys 2, 8, 4, 6 set the facing,
	 * then still pass the checks below and end in super.keyPressed.
	 */
	public final void keyPressed(int keyCode) {

	if(stateCode == GAME_LOADING)
	{
		return;
	}

	if(stateCode == GAME_PLAYING)
	{
		switch (keyCode) {
			case -1: case GameCanvas.KEY_NUM2:
				board.player.setFrameSequence(board.upSequence);break;
			case -2: case GameCanvas.KEY_NUM8:
				board.player.setFrameSequence(board.downSequence);break;
			case -3: case GameCanvas.KEY_NUM4:
				board.player.setFrameSequence(board.leftSequence);break;
			case -4: case GameCanvas.KEY_NUM6:
				board.player.setFrameSequence(board.rightSequence);break;
			}
	}

		if (stateCode == GAME_INTERRUPTED) {
			// The earlier state returns, with music only if that state was not the pause state.
			if (keyCode == GameCanvas.KEY_STAR) {
				stateCode = previousState;
				if (midlet.soundEnabled && previousState != GAME_PAUSED) {
					playMusic(0, -1); 
				}
			}
		} else if (keyCode == -7) { 
			// Run has no case for GAME_PAUSED, so only drawing continues. Resuming always returns to
			// GAME_PLAYING.
			if (!paused) {
				stopMusic();
				stateCode = GAME_PAUSED;
				paused = true;
			} else {
				if (midlet.soundEnabled) {
					playMusic(0, -1);
				}
				stateCode = GAME_PLAYING;
				paused = false;
			}
		} else if (keyCode == -6) {
			// State 2 keeps this screen in showMenu, so a later showGame reuses it.
			this.stopGame();
			paused = false;
			midlet.state = 2;
			midlet.showMenu();
		} else {
			super.keyPressed(keyCode);
		}
	}

	private void render(Graphics graphics) {

		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, width, height);

		if (stateCode == GAME_LOADING) {

			graphics.setColor(0);
			graphics.setClip(0, 0, width, height);
			graphics.fillRect(0, 0, width, height);
			graphics.setFont(Font.getDefaultFont());
			graphics.setColor(0xffffff);
			graphics.drawString("\u8f7d\u5165\u4e2d...", (width - 100) / 2, height - 100,Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0xff00c7);
			graphics.drawImage(loadingImage, (width - loadingImage.getWidth()) / 2, height - 70,Graphics.TOP | Graphics.LEFT);
			// The width is loadCounter * 105 / loadTotal: 10 px at step 1, 105 px at step 10, 115
			// px at step 11.
			graphics.fillRect(69, height - 62, loadCounter * (180 - 75) / loadTotal, (87 - 80));
			flushGraphics();
		} else if (stateCode == GAME_NEXT_LEVEL) {

				background.draw(graphics);
				graphics.drawImage(Background.rightImage, 0, 0,Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(Background.leftImage, 0, 0,Graphics.TOP | Graphics.LEFT);
				if (passImage != null) 
				{
					graphics.drawImage(passImage, width / 2 - passImage.getWidth() / 2, height / 2 - passImage.getHeight() / 2,0);
				}				
				flushGraphics();
			} else if (stateCode == GAME_OVER_SCREEN) {
				if (failImage != null) 
				{
					graphics.drawImage(failImage, width / 2 - failImage.getWidth() / 2, height / 2 - failImage.getHeight() / 2,0);
				}				
				flushGraphics();
			} else if (stateCode == GAME_CLEARED_ALL) {

				background.draw(graphics);
				graphics.drawImage(Background.rightImage, 0, 0,Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(Background.leftImage, 0, 0,Graphics.TOP | Graphics.LEFT);
				if (overAllPassImage != null) 
				{
					graphics.drawImage(overAllPassImage, width / 2 - overAllPassImage.getWidth() / 2, height / 2 - overAllPassImage.getHeight() / 2,0);
				}				
				flushGraphics();
			} else if (stateCode == GAME_INTERRUPTED) {

				graphics.setClip(0, 0, width, height);
				graphics.drawImage(GameScreen2.screenBackground, 0, 0, 0);
				graphics.setColor(13639823);
				graphics.drawString("\u4e2d\u65ad\u72b6\u6001", width / 2,height / 2 - 20, 
					Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("\u6309*\u952e\u8fd4\u56de", width / 2,height / 2,
					Graphics.TOP | Graphics.HCENTER);
				flushGraphics();
			} else {
				// Covers GAME_PLAYING and GAME_PAUSED alike.
				background.draw(graphics);

				// draw the actors ordered by their bottom edge so lower ones overlap higher ones
				int[] bottoms = new int[board.actors.length];
				for (int i = 0; i < board.actors.length; i++) {
					if (board.actors[i] != null) {
						bottoms[i] = board.actors[i].getY() + board.actors[i].getHeight();
					}
				}
				GameUtils.sortInts(bottoms, board.actors.length, false);
				for (int i = 0; i < bottoms.length; i++) {
					// When actors share a bottom, all of them are painted on reaching the first
					// copy of that value, so later copies are skipped. With bottoms 50, 80, 80,
					// each actor is painted once.
					if (i > 0 && bottoms[i] == bottoms[i - 1]) {
						continue;
					}
					for (int j = 0; j < board.actors.length; j++) {
						int bottom = board.actors[j].getY() + board.actors[j].getHeight();
						if (bottoms[i] == bottom) {
							board.actors[j].paint(graphics);
						}
					}
				}
				board.player.paint(graphics);

				graphics.drawImage(Background.rightImage, 0, 0,Graphics.TOP | Graphics.LEFT);

				// The slots sit at positions[0..2] and positions[3], so each lane frame below
				// lands on its slot.
				graphics.drawImage(MovingSprite.images[reel.slots[0]], 137, 291, 0);
				graphics.drawImage(MovingSprite.images[reel.slots[1]], 172, 291, 0);
				graphics.drawImage(MovingSprite.images[reel.slots[2]], 207, 291, 0);
				// while the bonus cooldown runs the reel keeps spinning and no lane stays marked
				if (reel.cooldown > 0) {
					reel.spin();
					reel.lane1State = -1;
					reel.lane2State = -1;
					reel.lane3State = -1;
					reel.cooldown -= 1;
					// From resetValue 20 the count runs 19 down to 2, then 1 becomes 0. That gives
					// 19 spinning frames, during which Board charges no penalties.
					if (reel.cooldown == 1) {
						reel.cooldown = 0;
					}
				}
				if (reel.lane1State == 0) {
					graphics.drawImage(reel.frameImage, reel.positions[0], reel.positions[3], 0);
				}
				if (reel.lane2State == 0) {
					graphics.drawImage(reel.frameImage, reel.positions[1], reel.positions[3], 0);
				}
				if (reel.lane3State == 0) {
					graphics.drawImage(reel.frameImage, reel.positions[2], reel.positions[3], 0);
				}

				graphics.setColor(255, 0, 0);
				// One pixel per progress point, so 120 points fill 120 px.
				graphics.fillRect(5, getHeight() - loadingImage.getWidth()/6+2, progress, 11);
				graphics.drawImage(Background.leftImage, 0, 0,Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(loadingImage, 0, 295, 0);

			}
		}
		protected final void hideNotify() {
			// If already interrupted, the saved state is kept, so a repeated hide can't make the
			// star key restore GAME_INTERRUPTED.
			if (stateCode != GAME_INTERRUPTED) {
				previousState = stateCode;
			}
			stopMusic();
			stateCode = GAME_INTERRUPTED;
			System.gc();
		}

	/**
	 * The reference is dropped even if a call throws, so playMusic always creates a new player.
	 */
	private void stopMusic() {
		try {
			if (musicPlayer == null) {
				return;
			}
			musicPlayer.stop();
			musicPlayer.deallocate();
			musicPlayer.close();
			// a closed player cannot be started again
			musicPlayer = null;
		} catch (Exception e) {
			musicPlayer = null;
		}
	}

	/**
	 * Ignores its arguments and plays /Music.mid on an endless loop (loop count -1); any failure
	 * is printed and leaves the game silent.
	 */
	private void playMusic(int id, int count) {

		if (!midlet.soundEnabled) {
			return;
		}

		if (musicCount <= 0) {
			return;
		}
		musicTrackId = 0;
		try {
			stopMusic();
			if (playingTrackId == musicTrackId && musicPlayer != null) {

			} else {
				musicPlayer = null;
				musicPlayer = Manager.createPlayer(getClass()
					.getResourceAsStream("/" + musicNames[0] + ".mid"),
					"audio/midi");
				musicPlayer.realize();
				musicPlayer.setLoopCount(-1);
			}
			musicPlayer.prefetch();
			musicPlayer.start();
			playingTrackId = musicTrackId;
		} catch (Exception ex) {
			System.out.println("create player_MID  error"+ ex);
		}
	}
}
