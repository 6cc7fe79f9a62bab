/*
 * Loads the two static overlay images each time a Background is built, plus one backdrop per
 * level; GameScreen draws the backdrop first and lays the overlays on top.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background {
  
  private Image image;
  public static Image leftImage;
  public static Image rightImage;
  
  public Background() {
    leftImage = GameUtils.loadImage("/uil.png");
     rightImage = GameUtils.loadImage("/uir.png");
  }
  
  public final void setBackground(int level) {
    // The old backdrop is dropped first, so a level outside 1 to 3 leaves no backdrop to draw.
    image = null;
    switch (level) {
      case 1: image = GameUtils.loadImage("/back1.png");break;
      case 2: image = GameUtils.loadImage("/back2.png");break;
      case 3: image = GameUtils.loadImage("/back3.png");break;
    }
  }
  
  public final void draw(Graphics g) {
    g.drawImage(image,0,0,0);
  }
}
