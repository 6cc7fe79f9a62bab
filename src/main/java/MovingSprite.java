/*
 * Animated sprites of seven kinds, each moving in a fixed direction and jumping to a random spawn
 * point past an edge once it crosses that edge. Images and frame sizes live in static tables
 * indexed by kind and shared by every instance, so loadImages must run before any sprite is built.
 * Each step, the caller invokes updatePosition to advance the animation and move the sprite;
 * resetPosition places the sprite straight into its kind's spawn area.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MovingSprite extends Sprite {
    /**
     * Frame sizes indexed by kind; they stay 0 until loadImages fills them.
     */
    private static int[] frameWidths;
    private static int[] frameHeights;
    /**
     * Indexed by kind; each entry stays null until loadImages sets it.
     */
    public static Image[] images;

    static {
        MovingSprite.images = new Image[7];
        MovingSprite.frameWidths = new int[7];
        MovingSprite.frameHeights = new int[7];
    }

    /**
     * Pixels moved per updatePosition call along the kind's axis.
     */
    private int speed;
    public byte kind;
    /**
     * As built, this holds one sequence containing only frame 0, so nextFrame keeps showing frame
     * 0.
     */
    public int[][] frameSequence;
    public byte currentFrame;

    public MovingSprite(byte kind, int speed) {
        // Sprite is built from the shared tables, so loadImages must have run first and kind must
        // index 0..6.
        super(MovingSprite.images[kind], MovingSprite.frameWidths[kind], MovingSprite.frameHeights[kind]);
        this.kind = kind;
        // The random value is drawn but not used
        GameUtils.randomInt(50, 250);
        this.speed = speed;
        this.frameSequence = new int[][]{new int[1]};
        this.currentFrame = 0;
        this.setFrameSequence(this.frameSequence[0]);
    }

    public static void loadImages() {
        // The null checks let repeat calls keep images that are already loaded, while the frame
        // sizes below are rewritten on every call.
        if (MovingSprite.images[0] == null) {
            MovingSprite.images[0] = GameUtils.loadImage("/dog.png");
        }
        if (MovingSprite.images[1] == null) {
            MovingSprite.images[1] = GameUtils.loadImage("/oldWoman.png");
        }
        if (MovingSprite.images[2] == null) {
            MovingSprite.images[2] = GameUtils.loadImage("/badGirl.png");
        }
        if (MovingSprite.images[3] == null) {
            MovingSprite.images[3] = GameUtils.loadImage("/g2.png");
        }
        if (MovingSprite.images[4] == null) {
            MovingSprite.images[4] = GameUtils.loadImage("/girl3.png");
        }
        if (MovingSprite.images[5] == null) {
            MovingSprite.images[5] = GameUtils.loadImage("/g0.png");
        }
        if (MovingSprite.images[6] == null) {
            MovingSprite.images[6] = GameUtils.loadImage("/g1.png");
        }
        // Kinds 0 to 4 use 20x19 frames, and kinds 5 and 6 use 20x20.
        MovingSprite.frameWidths[0] = 20;
        MovingSprite.frameHeights[0] = 19;
        MovingSprite.frameWidths[1] = 20;
        MovingSprite.frameHeights[1] = 19;
        MovingSprite.frameWidths[2] = 20;
        MovingSprite.frameHeights[2] = 19;
        MovingSprite.frameWidths[3] = 20;
        MovingSprite.frameHeights[3] = 19;
        MovingSprite.frameWidths[4] = 20;
        MovingSprite.frameHeights[4] = 19;
        MovingSprite.frameWidths[5] = 20;
        MovingSprite.frameHeights[5] = 20;
        MovingSprite.frameWidths[6] = 20;
        MovingSprite.frameHeights[6] = 20;
    }

    public final void updatePosition() {
        this.nextFrame();
        // The kind picks the direction: 0 and 1 move down, 2 and 3 move left, 4 and 5 move right,
        // and 6 moves up. The edge test runs before the move, so the sprite may pass the edge by
        // up to speed - 1 pixels before it respawns on the next call.
        switch (this.kind) {
            case 0:
            case 1:
                // Example: at y 284 with speed 5 the sprite moves to 289, and the next call sends
                // it to a negative y above the top.
                if (this.getY() < 285) {
                    this.move(0, this.speed);
                    break;
                } else {
                    this.setPosition(GameUtils.randomInt(30, 150), -GameUtils.randomInt(100, 300));
                    break;
                }
            case 2:
            case 3:
                if (this.getX() > 0) {
                    this.move(-this.speed, 0);
                    break;
                } else {
                    this.setPosition(GameUtils.randomInt(300, 500), GameUtils.randomInt(40, 260));
                }
                break;
            // Kinds 4 and 5 differ only in how far left of x 0 they respawn.
            case 4:
                if (this.getX() < 240) {
                    this.move(this.speed, 0);
                } else {
                    this.setPosition(-GameUtils.randomInt(50, 300), GameUtils.randomInt(50, 260));
                }
                break;
            case 5:
                if (this.getX() < 240) {
                    this.move(this.speed, 0);
                } else {
                    this.setPosition(-GameUtils.randomInt(200, 400), GameUtils.randomInt(50, 260));
                }
                break;
            // Kind 6 respawns at a y of 1000 to 1500, so it climbs for many steps before reaching
            // y 0.
            case 6:
                if (this.getY() > 0) {
                    this.move(0, -this.speed);
                } else {
                    this.setPosition(GameUtils.randomInt(60, 180), GameUtils.randomInt(1000, 1500));
                }
        }
    }

    /**
     * Uses the same spawn areas as the wrap-around in updatePosition. Any kind outside 0 to 5
     * falls through to kind 6's spawn.
     */
    public final void resetPosition() {
        this.nextFrame();
        if (this.kind == 0 || this.kind == 1) {
            this.setPosition(GameUtils.randomInt(30, 150), -GameUtils.randomInt(100, 300));
        } else if (this.kind == 2 || this.kind == 3) {
            this.setPosition(GameUtils.randomInt(300, 500), GameUtils.randomInt(40, 260));
        } else if (this.kind == 4) {
            this.setPosition(-GameUtils.randomInt(50, 300), GameUtils.randomInt(50, 260));
        } else if (this.kind == 5) {
            this.setPosition(-GameUtils.randomInt(200, 400), GameUtils.randomInt(50, 260));
        } else {
            this.setPosition(GameUtils.randomInt(60, 180), GameUtils.randomInt(1000, 1500));
        }
        // Restores sequence 0 and its first frame after the nextFrame call above.
        this.setFrameSequence(this.frameSequence[0]);
        this.currentFrame = 0;
    }
}
