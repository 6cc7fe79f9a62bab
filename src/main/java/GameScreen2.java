/*
 * Runs the front-end screens of the game on a full-screen canvas: the main menu, the in-game menu,
 * sound setting, scrolling help, developer info, the portal prompt, a pause screen and exit
 * confirmation. The int field state picks the screen, and keyPressed changes it while paint draws
 * whichever screen it names; midlet.state chooses between the main menu and the in-game menu
 * inside screen 0. When its thread runs, run repaints about every 15 ms, which drives the sprite
 * animation in drawSprites. hideNotify saves the current screen and shows the pause screen, and
 * releaseResources hands control to the game through midlet.showGame.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen2 extends GameCanvas implements Runnable {

   /**
    * Shared with the MIDlet: soundEnabled, state (1 for the main menu, 2 for the in-game menu),
    * gameScreen, and the showMenu/showGame switches.
    */
   private GameMIDlet midlet;
   private int screenWidth;
   private int screenHeight;
   private Image backgroundImage;
   private Image menuSheet;
   private Image cursorImage;
   private Image gameMenuSheet;
   /**
    * Size of one label slice; menuSheet stacks menuCount + 1 labels vertically, gameMenuSheet
    * stacks menuCount.
    */
   private byte itemWidth;
   private byte itemHeight;
   private byte gameItemHeight;
   private byte gameItemWidth;
   /**
    * Main-menu cursor, wrapping over 0..menuCount, so six entries.
    */
   private byte menuIndex = 0;
   private byte soundIndex = 0;
   /**
    * Screen id: 0 menu, 2 sound, 3 help, 5 info, 6 portal prompt, 7 paused, 8 more games, 9 exit
    * confirm, 20 handed to the game.
    */
   private int state;
   /**
    * Held at 10; the back handlers return to screen 0 only while it equals 10, otherwise they
    * reset it to 10.
    */
   private int pendingAction;
   /**
    * Screen shown before the pause screen, restored by the '*' key.
    */
   private int savedState;
   /**
    * Direction flags for the sprite loop; drawSprites clears one and sets the next at each corner.
    */
   private boolean movingUp = false;
   private boolean movingLeft = false;
   private boolean movingDown = false;
   private boolean movingRight = true;
   /**
    * Right and bottom limits of the sprite square: x runs from 150 to 195, y from 5 to 50.
    */
   private int animMax = 195;
   /**
    * The four sprites start on the four corners of the square and travel clockwise, each a quarter
    * lap apart.
    */
   private int sprite0X = 150;
   private int sprite0Y = 5;
   private int sprite1X = this.animMax;
   private int sprite1Y = 5;
   private int sprite2X = this.animMax;
   private int sprite2Y = 50;
   private int sprite3X = 150;
   private int sprite3Y = 50;
   private Image[] sprites;
   public static Image screenBackground = null;
   private Image navArrow;
   private Font font;
   private int lineHeight;
   /**
    * Help text window: lines start at scrollTop and are cut off below scrollBottom; scrollOffset
    * is the y of the first line and only moves in lineHeight steps.
    */
   private int scrollTop;
   private int scrollBottom;
   private int scrollOffset;
   private String[] infoLines;
   private String[] channelPromptLines;
   private String[] confirmLines;
   private String[] moreGamesLines;
   private String[] helpLines;
   /**
    * In-game menu cursor, wrapping over 0..menuCount - 1.
    */
   private int subMenuIndex;
   Thread thread;
   private int menuCount = 5;


   public GameScreen2(GameMIDlet midlet) {
      // false leaves key events flowing to keyPressed.
      super(false);
      this.sprites = new Image[4];
      this.font = null;
      this.lineHeight = 30;
      this.scrollTop = 30;
      this.scrollBottom = 250;
      this.scrollOffset = this.scrollTop;
      this.infoLines = new String[]{"开发商：", "示例游戏工作室", "网站：", "www.games.example", "客服电话：", "000 0000 000", "客服邮箱：", "support@games.example"};
      this.channelPromptLines = new String[]{"您确定访问游戏频道", "并退出游戏吗?"};
      this.confirmLines = new String[]{"确认退出", "确认返回主菜单"};
      this.moreGamesLines = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.games.example"};
      this.helpLines = new String[]{"          游戏背景", "                    ", "为了能成为独当一面的", "魔法师，年轻的米拉开", "始了艰苦的魔法修行。", "只有收集了正确的魔能，", "才能使米拉的魔法能力", "不断提升并获得晋级。", "不小心接触到错误的魔", "能则可能带来不良影响，", "拿出你的反应来帮助米", "拉吧！", "                     ", "                     ", "          游戏说明", "                    ", "按照画面右下角的提示，", "从左到右依次碰触正确", "的魔能以获得分数，并", "赢得胜利，接触到错误", "的魔能则扣分", "                      ", "                     ", "                     ", "          游戏操作", "                    ", "2/上方向键：上移", "4/左方向键：左移", "6/右方向键：右移", "8/下方向键：下移", "右软键：暂停", "左软键：调出游戏菜单", "                      ", "                     ", "          道具说明", "                    ", "红色菱形:", "扣分,重置当前魔能组。", "黄色菱形：", "加分,刷新当前魔能组。"};
      this.subMenuIndex = 0;
      this.thread = new Thread(this);
      this.setFullScreenMode(true);
      // Layout uses a fixed 240x320 size, not the canvas's reported size.
      this.screenWidth = 240;
      this.screenHeight = 320;
      this.midlet = midlet;
      if(cursorImage == null) {
         cursorImage = GameUtils.loadImage("/menuicon.png");
      }

      if(menuSheet == null) {
         menuSheet = GameUtils.loadImage("/menu.png");
      }

      if(this.gameMenuSheet == null) {
         this.gameMenuSheet = GameUtils.loadImage("/menu1.png");
      }

      // Example: a menu.png 96 pixels high gives itemHeight 96 / 6 = 16.
      this.itemWidth =  (byte)this.menuSheet.getWidth();
      this.gameItemWidth =  (byte)this.menuSheet.getWidth();
      this.itemHeight =  (byte)(this.menuSheet.getHeight() / (this.menuCount + 1));
      this.gameItemHeight =  (byte)(this.gameMenuSheet.getHeight() / this.menuCount);
      if(this.screenHeight < 208) {
         this.screenHeight = 208;
      }

      this.menuIndex = 0;
      // soundIndex 0 means sound on and 1 means off, mirroring the MIDlet's setting.
      if(midlet.soundEnabled) {
         this.soundIndex = 0;
      } else {
         this.soundIndex = 1;
      }

      this.backgroundImage = GameUtils.loadImage("/caidan.png");
      screenBackground = GameUtils.loadImage("/last.png");

      for(int i = 0; i < 4; ++i) {
         this.sprites[i] = GameUtils.loadImage("/" + i + ".png");
      }

      this.navArrow = GameUtils.loadImage("/prenext.png");
      GameUtils.loadImage("/menuicon.png");
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      this.font = Font.getDefaultFont();
      this.pendingAction = 10;
      this.state = 0;
   }

   /**
    * Each screen handles its own keys; most branches repaint at once instead of waiting for the
    * run loop.
    */
   protected final void keyPressed(int keyCode) {
      switch(this.state) {
      case 0:
         // main menu (midlet state 1) or in-game menu (midlet state 2)
         switch(this.midlet.state) {
         case 1:
            switch(keyCode) {
            // Negative codes are device soft and navigation keys: -5 select, -1 up, -2 down, -6
            // left soft, -7 right soft.
            case -5:
            case Canvas.KEY_NUM5:
               // Entries: 0 start the game, 1 sound, 2 help, 3 info, 4 portal prompt, 5 exit
               // confirmation.
               switch(this.menuIndex) {
               case 0:
                  this.releaseResources();
                  return;
               case 1:
                  this.state = 2;
                  break;
               case 2:
                  this.state = 3;
                  break;
               case 3:
                  this.state = 5;
                  break;
               case 4:
                  this.state = 6;
                  break;
               case 5:
                  this.state = 9;
               }
               break;
            case -2:
            case Canvas.KEY_NUM8:
               // With menuCount 5, down from entry 5 wraps to 0 and up from 0 wraps to 5.
               ++this.menuIndex;
               if(this.menuIndex > this.menuCount) {
                  this.menuIndex = 0;
               }
               break;
            case -1:
            case Canvas.KEY_NUM2:
               --this.menuIndex;
               if(this.menuIndex < 0) {
                  this.menuIndex = (byte)this.menuCount;
               }
            }
            break;
         case 2:
            switch(keyCode) {
            case -5:
            case Canvas.KEY_NUM5:
               // Entry 0 resumes play and sets the game screen's stateCode to 2; entries 3 and 4
               // both open screen 9, which reads subMenuIndex to tell "back to main menu" (3) from
               // "quit" (4).
               switch(this.subMenuIndex) {
               case 0:
                  this.releaseResources();
                  this.midlet.gameScreen.stateCode = 2;
                  return;
               case 1:
                  this.state = 2;
                  break;
               case 2:
                  this.state = 3;
                  break;
               case 3:
                  this.state = 9;
                  break;
               case 4:
                  this.state = 9;
               }
               break;
            case -2:
            case Canvas.KEY_NUM8:
               ++this.subMenuIndex;
               if(this.subMenuIndex > this.menuCount - 1) {
                  this.subMenuIndex = 0;
               }
               break;
            case -1:
            case Canvas.KEY_NUM2:
               --this.subMenuIndex;
               if(this.subMenuIndex < 0) {
                  this.subMenuIndex = this.menuCount - 1;
               }
            }
         }

         this.repaint();
         break;
      case 2:
         switch(keyCode) {
         // Right soft key commits the highlighted choice to midlet.soundEnabled before leaving.
         case -7:
            switch(this.soundIndex) {
            case 0:
               this.midlet.soundEnabled = true;
               break;
            case 1:
               this.midlet.soundEnabled = false;
            }

            if(this.pendingAction == 10) {
               this.state = 0;
            } else {
               this.pendingAction = 10;
            }
            break;
         case -2:
         case Canvas.KEY_NUM8:
            ++this.soundIndex;
            if(this.soundIndex > 1) {
               this.soundIndex = 0;
            }
            break;
         case -1:
         case Canvas.KEY_NUM2:
            --this.soundIndex;
            if(this.soundIndex < 0) {
               this.soundIndex = 1;
            }
         }

         this.repaint();
         break;
      case 3:
         switch(keyCode) {
         case -6:
            if(this.pendingAction == 10) {
               this.state = 0;
            } else {
               this.pendingAction = 10;
            }
            break;
         case -2:
         case Canvas.KEY_NUM8:
            // Scrolls only while the last line still ends below scrollBottom. Example: 40 lines of
            // 30 px from offset 30 stop at -960, where -960 + 1200 = 240 is no longer above 250.
            if(this.scrollOffset + this.lineHeight * this.helpLines.length > this.scrollBottom) {
               this.scrollOffset -= this.lineHeight;
            }
            break;
         case -1:
         case Canvas.KEY_NUM2:
            // Adds one line, then clamps so the first line never moves below scrollTop.
            if(this.scrollOffset < this.scrollTop) {
               this.scrollOffset += this.lineHeight;
            }

            if(this.scrollOffset > this.scrollTop) {
               this.scrollOffset = this.scrollTop;
            }
         }

         this.repaint();
         break;
      case 4:
         if(keyCode == -6) {
            this.state = 0;
         }
         break;
      case 5:
         if(keyCode == -6) {
            this.state = 0;
         }

         this.repaint();
         return;
      case 6:
         if(keyCode == -6) {
            this.state = 0;
         }

         // Opens the portal and then exits; the exit runs even when platformRequest throws, since
         // the exception is only printed.
         if(keyCode == -7) {
            try {
               this.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
            } catch (ConnectionNotFoundException e) {
               e.printStackTrace();
            }
            this.midlet.notifyDestroyed();
         }

         this.repaint();
         return;
      case 7:
         // paused: '*' resumes the state saved in hideNotify
         if(keyCode == Canvas.KEY_STAR) {
            this.state = this.savedState;
         }
      default:
         break;
      // Left soft key opens the portal and exits, right soft key exits straight away.
      case 8:
         if(keyCode == -6) {
            try {
               this.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
            } catch (ConnectionNotFoundException e) {
               e.printStackTrace();
            }
            this.midlet.notifyDestroyed();
         }

         if(keyCode == -7) {
            this.midlet.notifyDestroyed();
         }

         this.repaint();
         break;
      case 9:
         if(keyCode == -6) {
            this.state = 0;
         }

         // In the in-game menu with any entry but 4, returns to the main menu; from the main menu,
         // or in-game entry 4, goes on to screen 8, whose keys end the MIDlet.
         if(keyCode == -7) {
            if(this.midlet.state == 2 && this.subMenuIndex != 4) {
               this.midlet.state = 1;
               this.midlet.showMenu();
               this.state = 0;
            } else {
               this.state = 8;
            }
         }

         this.repaint();
      }

   }

   // Moves the four menu sprites around a rectangular path and draws them.
   private void drawSprites(Graphics g) {
      if(this.movingRight) {
         ++this.sprite0X;
         ++this.sprite1Y;
         --this.sprite2X;
         --this.sprite3Y;
      }

      if(this.movingDown) {
         ++this.sprite0Y;
         --this.sprite1X;
         --this.sprite2Y;
         ++this.sprite3X;
      }

      if(this.movingLeft) {
         --this.sprite0X;
         --this.sprite1Y;
         ++this.sprite2X;
         ++this.sprite3Y;
      }

      if(this.movingUp) {
         --this.sprite0Y;
         ++this.sprite1X;
         ++this.sprite2Y;
         --this.sprite3X;
      }

      // Checks run after moving, so a sprite passes its edge by one pixel before turning. Example:
      // sprite0X goes from 150 to 196 in 46 frames, then the loop turns downward.
      if(this.sprite0X > this.animMax || this.sprite1Y > 50 || this.sprite2X < 150 || this.sprite3Y < 5) {
         this.movingRight = false;
         this.movingDown = true;
      }

      if(this.sprite0Y > 50 || this.sprite1X < 150 || this.sprite2Y < 5 || this.sprite3X > this.animMax) {
         this.movingDown = false;
         this.movingLeft = true;
      }

      if(this.sprite0X < 150 || this.sprite1Y < 5 || this.sprite2X > this.animMax || this.sprite3Y > 50) {
         this.movingLeft = false;
         this.movingUp = true;
      }

      if(this.sprite0Y < 5 || this.sprite1X > this.animMax || this.sprite2Y > 50 || this.sprite3X < 150) {
         this.movingUp = false;
         this.movingRight = true;
      }

      // Anchor 0 is treated as top-left.
      g.drawImage(this.sprites[0], this.sprite0X, this.sprite0Y, 0);
      g.drawImage(this.sprites[1], this.sprite1X, this.sprite1Y, 0);
      g.drawImage(this.sprites[2], this.sprite2X, this.sprite2Y, 0);
      g.drawImage(this.sprites[3], this.sprite3X, this.sprite3Y, 0);
   }

   public final void paint(Graphics g) {
      switch(this.state) {
      case 0:
         if(this.midlet.state == 1) {
            g.drawImage(this.backgroundImage, 0, 0, 0);
            this.drawSprites(g);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Cursor rows are 18 px apart, matching the item rows below; anchor 20 is TOP | LEFT.
            g.drawImage(this.cursorImage, 9, 121 + this.menuIndex * 18, 20);

            for(int i = 0; i < this.menuCount + 1; ++i) {
               // Clips to a one-item window at row i and draws the whole sheet shifted up by i *
               // itemHeight, so only slice i shows. Example: i = 2, itemHeight 16: clip at y 156,
               // sheet drawn at y 124, showing sheet rows 32..47.
               g.setClip(32, 120 + i * 18, this.itemWidth, this.itemHeight);
               g.drawImage(this.menuSheet, 32, 120 + i * 18 - i * this.itemHeight, 20);
            }
         } else {
            g.drawImage(this.backgroundImage, 0, 0, 0);
            this.drawSprites(g);
            g.drawImage(this.cursorImage, 12, 100 + this.subMenuIndex * 18, 20);

            for(int i = 0; i < this.menuCount; ++i) {
               g.setClip(35, 100 + i * 18, this.gameItemWidth, this.gameItemHeight);
               g.drawImage(this.gameMenuSheet, 35, 100 + i * 18 - i * this.gameItemHeight, 20);
            }
         }
         break;
      case 2:
         GameUtils.drawGradient(g, this.getWidth(), this.getHeight());
         g.setColor(13632172);
         String[] soundLabels = new String[]{"声音开", "声音关"};
         // The label is drawn twice one pixel apart to make it look bold.
         g.drawString(soundLabels[this.soundIndex], this.screenWidth / 2 - 27, this.screenHeight / 2, 0);
         g.drawString(soundLabels[this.soundIndex], this.screenWidth / 2 - 26, this.screenHeight / 2, 0);
         g.setColor(67909);
         g.drawString("确定", this.screenWidth - 50, this.screenHeight - 25, 0);
         break;
      case 3:
         GameUtils.drawGradient(g, this.getWidth(), this.getHeight());
         // Up arrow appears only when the text has been scrolled down; clipRect limits the drawing
         // to an 11x6 band of navArrow.
         if(this.scrollOffset < this.scrollTop) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.clipRect(this.screenWidth / 2 - 5, 4, 11, 6);
            g.drawImage(this.navArrow, this.screenWidth / 2 - 5, 4, 20);
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.setFont(this.font);
         g.setColor(67909);

         for(int i = 0; i < this.helpLines.length; ++i) {
            int lineY;
            // The 30 here equals lineHeight. Lines ending above scrollTop - 5 are skipped, and the
            // loop stops at the first line starting below scrollBottom.
            if((lineY = this.scrollOffset + i * 30) + this.font.getHeight() >= this.scrollTop - 5) {
               if(lineY > this.scrollBottom) {
                  break;
               }

               g.drawString(this.helpLines[i], 0, lineY, 20);
            }
         }

         // Same test as the down key, so the down arrow shows exactly when further scrolling is
         // possible.
         if(this.scrollOffset + this.helpLines.length * this.lineHeight > this.scrollBottom) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.clipRect(this.screenWidth / 2 - 5, this.screenHeight - 8, 11, 6);
            // Drawn 5 px above its clip, so a lower band of the same image shows than for the up
            // arrow.
            g.drawImage(this.navArrow, this.screenWidth / 2 - 5, this.screenHeight - 8 - 5, 20);
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.setColor(4244);
         g.drawString("返回", 10, this.screenHeight - 30, 0);
         break;
      case 5:
         GameUtils.drawGradient(g, this.getWidth(), this.getHeight());
         g.setColor(67909);

         for(int i = 0; i < this.infoLines.length; ++i) {
            g.drawString(this.infoLines[i], 0, 50 + i * 30, 20);
         }

         g.drawString("返回", 10, this.screenHeight - 30, 0);
         break;
      case 6:
         g.drawImage(screenBackground, 0, 0, 0);
         g.setColor(16777215);

         for(int i = 0; i < this.channelPromptLines.length; ++i) {
            // Anchor 17 is TOP | HCENTER, centring each line on screenWidth / 2.
            g.drawString(this.channelPromptLines[i], this.screenWidth / 2, this.getHeight() / 2 + i * 30 - 50, 17);
         }

         g.setColor(8651304);
         g.drawString("返回", 10, this.screenHeight - 30, 0);
         g.drawString("确定", this.screenWidth - 50, this.screenHeight - 30, 0);
         break;
      case 7:
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.drawImage(screenBackground, 0, 0, 0);
         g.setColor(13639823);
         g.drawString("中断状态", this.screenWidth / 2, this.screenHeight / 2 - 20, 17);
         g.drawString("按*键返回", this.screenWidth / 2, this.screenHeight / 2, 17);
      default:
         break;
      case 8:
         g.drawImage(screenBackground, 0, 0, 0);
         g.setColor(16777215);

         for(int i = 0; i < this.moreGamesLines.length; ++i) {
            g.drawString(this.moreGamesLines[i], this.screenWidth / 2, this.getHeight() / 2 + i * 30 - 50, 17);
         }

         g.setColor(8651304);
         g.drawString("确定", 10, this.screenHeight - 30, 0);
         g.drawString("退出", this.screenWidth - 50, this.screenHeight - 30, 0);
         break;
      case 9:
         g.drawImage(screenBackground, 0, 0, 0);
         // Message choice matches the right-soft-key branch for screen 9: the quit text for the
         // main menu or in-game entry 4, and the return-to-menu text otherwise.
         if(this.midlet.state == 1 || this.midlet.state == 2 && this.subMenuIndex == 4) {
            g.setColor(16777215);
            g.drawString(this.confirmLines[0], this.screenWidth / 2, this.getHeight() / 2 - 50, 17);
            g.setColor(8651304);
            g.drawString("返回", 10, this.screenHeight - 30, 0);
            g.drawString("确定", this.screenWidth - 50, this.screenHeight - 30, 0);
         }

         if(this.midlet.state == 2 && this.subMenuIndex != 4) {
            g.setColor(16777215);
            g.drawString(this.confirmLines[1], this.screenWidth / 2, this.getHeight() / 2 - 50, 17);
            g.setColor(8651304);
            g.drawString("返回", 10, this.screenHeight - 30, 0);
            g.drawString("确定", this.screenWidth - 50, this.screenHeight - 30, 0);
         }
      }
   }

   /**
    * Drops the menu images, sets state 20, which no branch of keyPressed or paint handles, so this
    * screen stops reacting, then switches to the game.
    */
   private void releaseResources() {
      this.backgroundImage = null;
      this.menuSheet = null;
      this.state = 20;
      System.gc();
      this.midlet.showGame();
   }

   /**
    * Called when the canvas is hidden; a second hide while already paused keeps the original saved
    * screen instead of storing 7.
    */
   protected final void hideNotify() {
      if(this.state != 7) {
         this.savedState = this.state;
      }

      this.state = 7;
      System.gc();
   }

   /**
    * Loops forever; an interrupted sleep is ignored and the loop carries on.
    */
   public final void run() {
      while(true) {
         try {
            Thread.sleep(15L);
            this.repaint();
         } catch (InterruptedException e) {
            ;
         }
      }
   }
}
