/*
 * Holds the player sprite and the seven actors of a level, and applies their per-frame movement
 * and collision rules to shared screen state. GameScreen calls loadLevel from resetLevel, then
 * update once per playing frame. Through resolveHit, update reads and writes screen.progress and
 * the lane marks and cooldown of screen.reel, so actors must be hit in the order the reel shows. A
 * hit makes the board invulnerable for a few updates, and GameScreen reads that flag to freeze
 * player movement.
 */
import javax.microedition.lcdui.game.Sprite;

public final class Board {

  /**
   * Replaced by loadLevel and set to null by GameScreen.clearBoard, so a kept reference goes stale
   * at each level change.
   */
  public Sprite player;
  
  /**
   * Filled by loadLevel with one actor per kind 0 to 6, stored at the index equal to its kind.
   */
  public MovingSprite[] actors;

  private GameScreen screen;

  /**
   * Only row 0 is used, as the starting sequence of every new player sprite.
   */
  private int[][] frames = {{0,1,2},{3,4,5},{6,7,8},{9,10,11}};
  private int cooldown;
  /**
   * While set, update skips all collision tests and GameScreen ignores movement keys.
   */
  public boolean invulnerable;
  private int cooldownMax = 3;
  
  /**
   * Facing sequences that keyPressed applies; up, down, left and right match rows 3, 2, 0 and 1 of
   * frames.
   */
  public int[] upSequence = {9,10,11};
  public int[] downSequence = {6,7,8};
  public int[] leftSequence = {0,1,2};
  public int[] rightSequence = {3,4,5};
  
  public Board(GameScreen screen) { 
    this.screen = screen;
    MovingSprite.loadImages();
    player = new Sprite(GameUtils.loadImage("/role.png"),30, 32);
    player.setFrameSequence(frames[0]);
    // Only a 20 by 25 box counts for collisions: 5 pixels are cut from the left, top and right of
    // the 30 by 32 frame, and 2 from the bottom.
    player.defineCollisionRectangle(5,5,20,25);
    
    cooldown = 0;

  }

  /**
   * Builds a fresh player with the default facing; GameScreen reapplies its position every frame.
   * The second actor argument rises with the level, e.g. 8, 9 and 19 for actor 0. Other codes
   * leave actors unchanged.
   */
  public final void loadLevel(int levelCode) {
    player = new Sprite(GameUtils.loadImage("/role.png"),30, 32);
    player.setFrameSequence(frames[0]);
    player.defineCollisionRectangle(5,5,20,25);
      switch (levelCode) {

      case 1:
        // Actors 0 and 1 start above the top edge (negative y), actors 2 and 3 at x of 300 or
        // more, actors 4 and 5 left of the left edge, and actor 6 at y of 400 or more.
        actors = new MovingSprite[7];actors[0] = new MovingSprite((byte)0, 8);actors[0].setPosition(screen.width / 2, -GameUtils.randomInt(70, 180));actors[1] = new MovingSprite((byte)1, 5);actors[1].setPosition(screen.width / 3, -GameUtils.randomInt(70, 180));actors[2] = new MovingSprite((byte)2, 6);actors[2].setPosition(GameUtils.randomInt(300, 500), GameUtils.randomInt(70, 180));actors[3] = new MovingSprite((byte)3, 6);actors[3].setPosition(GameUtils.randomInt(300, 700), GameUtils.randomInt(70, 180));actors[4] = new MovingSprite((byte)4, 7);actors[4].setPosition(-GameUtils.randomInt(70, 180), GameUtils.randomInt(70, 180));actors[5] = new MovingSprite((byte)5, 7);actors[5].setPosition(- GameUtils.randomInt(70, 180), GameUtils.randomInt(80, 180));actors[6] = new MovingSprite((byte)6, 6);actors[6].setPosition(GameUtils.randomInt(70, 180), GameUtils.randomInt(400, 500));
      break;
      case 2:
        actors = new MovingSprite[7];actors[0] = new MovingSprite((byte)0, 9);actors[0].setPosition(screen.width / 2, -GameUtils.randomInt(70, 180));actors[1] = new MovingSprite((byte)1, 6);actors[1].setPosition(screen.width / 3, -GameUtils.randomInt(70, 180));actors[2] = new MovingSprite((byte)2, 7);actors[2].setPosition(GameUtils.randomInt(300, 500), GameUtils.randomInt(70, 180));actors[3] = new MovingSprite((byte)3, 7);actors[3].setPosition(GameUtils.randomInt(300, 700), GameUtils.randomInt(70, 180));actors[4] = new MovingSprite((byte)4, 8);actors[4].setPosition(-GameUtils.randomInt(70, 180), GameUtils.randomInt(70, 180));actors[5] = new MovingSprite((byte)5, 8);actors[5].setPosition(- GameUtils.randomInt(70, 180), GameUtils.randomInt(80, 180));actors[6] = new MovingSprite((byte)6, 7);actors[6].setPosition(GameUtils.randomInt(70, 180), GameUtils.randomInt(400, 500));
      break;
      case 3:
        actors = new MovingSprite[7];actors[0] = new MovingSprite((byte)0, 19);actors[0].setPosition(screen.width / 2, -GameUtils.randomInt(70, 180));actors[1] = new MovingSprite((byte)1, 8);actors[1].setPosition(screen.width / 3, -GameUtils.randomInt(70, 180));actors[2] = new MovingSprite((byte)2, 8);actors[2].setPosition(GameUtils.randomInt(300, 500), GameUtils.randomInt(70, 180));actors[3] = new MovingSprite((byte)3, 8);actors[3].setPosition(GameUtils.randomInt(300, 700), GameUtils.randomInt(70, 180));actors[4] = new MovingSprite((byte)4, 9);actors[4].setPosition(-GameUtils.randomInt(70, 180), GameUtils.randomInt(70, 180));actors[5] = new MovingSprite((byte)5, 9);actors[5].setPosition(- GameUtils.randomInt(70, 180), GameUtils.randomInt(80, 180));actors[6] = new MovingSprite((byte)6, 8);actors[6].setPosition(GameUtils.randomInt(70, 180), GameUtils.randomInt(400, 500));
      break;
      }
  }

  public final void update() {
 
    // With cooldownMax 3, a hit leaves cooldown at 3. The next three updates count it down to 0,
    // and the fourth clears the flag, so collisions are tested again in that fourth update.
    if(invulnerable) {
      if(cooldown > 0) {
        cooldown --;
      } else {
        invulnerable = false;
      }
    }
  
    for(int i = 0; i < actors.length; i ++) {
      switch(actors[i].kind) {
          
        case 0:
          // A hit sets currentFrame to 1, so from then on this actor only gets resetPosition calls
          // until currentFrame is 0 again.
          if(actors[i].currentFrame == 0) {
            actors[i].updatePosition();
            if(!invulnerable) {

              if(actors[i].collidesWith(player, false))
              {
                // The actor and the board are both marked so that one contact counts once instead
                // of on every overlapping frame.
                resolveHit(i);
                actors[i].setFrameSequence(actors[i].frameSequence[0]);
                actors[i].currentFrame = 1;
                invulnerable = true;
                cooldown = cooldownMax;

              }
            }
          } else {
            actors[i].resetPosition();
          }         
          break;
        case 1:
          if(actors[i].currentFrame == 0) {
            actors[i].updatePosition();
            if(!invulnerable) {
            if(actors[i].collidesWith(player, false))
            {
              resolveHit(i);
              actors[i].setFrameSequence(actors[i].frameSequence[0]);
                actors[i].currentFrame = 1;
                invulnerable = true;
                cooldown = cooldownMax;

            }
          }
          } else {
            actors[i].resetPosition();
          }         
          break;
        case 2:
          if(actors[i].currentFrame == 0) {
            actors[i].updatePosition();
            if(!invulnerable){

            if(actors[i].collidesWith(player, false))
            {
              resolveHit(i);
              actors[i].setFrameSequence(actors[i].frameSequence[0]);
                actors[i].currentFrame = 1;
                invulnerable = true;
                cooldown = cooldownMax;

            }
            }
          } else {
            actors[i].resetPosition();
          }         
          break;
        case 3:
          if(actors[i].currentFrame == 0) {
            actors[i].updatePosition();
            if(!invulnerable) {
            if(actors[i].collidesWith(player, false))
            {
              resolveHit(i);
              actors[i].setFrameSequence(actors[i].frameSequence[0]);
                actors[i].currentFrame = 1;
                invulnerable = true;
                cooldown = cooldownMax;

            }
          }
          } else {
            actors[i].resetPosition();
          }         
          break;
        case 4:
          if(actors[i].currentFrame == 0) {
            actors[i].updatePosition();
            if(!invulnerable) {
            if(actors[i].collidesWith(player, false))
            {
              resolveHit(i);
              actors[i].setFrameSequence(actors[i].frameSequence[0]);
                actors[i].currentFrame = 1;
                invulnerable = true;
                cooldown = cooldownMax;

            }
          }
          } else {
            actors[i].resetPosition();
          }         
          break;
        case 5:
          if(actors[i].currentFrame == 0) {
            actors[i].updatePosition();
            if(!invulnerable) {
            if(actors[i].collidesWith(player, false))
            {
              // Kind 5 breaks the chain: all lane marks are cleared, and 10 progress is lost
              // unless progress is 0 or the reel's bonus cooldown is running.
              screen.reel.lane1State = -1;
              screen.reel.lane2State = -1;
              screen.reel.lane3State = -1;
              if(screen.progress > 0)
              {
                if(screen.reel.cooldown == 0)
                {
                  screen.progress -= 10;
                }
              }
                actors[i].setFrameSequence(actors[i].frameSequence[0]);
                actors[i].currentFrame = 1;
                invulnerable = true;
                cooldown = cooldownMax;

            }
          }
          } else {
            actors[i].resetPosition();
          }         
          break;
        case 6:
          if(actors[i].currentFrame == 0) {
            actors[i].updatePosition();
            if(!invulnerable) {
              if(actors[i].collidesWith(player, false))
              {
                // Kind 6 grants 20 progress and starts the bonus cooldown without needing any lane
                // marks.
                screen.progress += 20;
                screen.reel.cooldown = screen.reel.resetValue;
                actors[i].setFrameSequence(actors[i].frameSequence[0]);
                actors[i].currentFrame = 1;
                invulnerable = true;
                cooldown = cooldownMax;
              }
            }
          } else {
            actors[i].resetPosition();
          }
          break;
      }
    }
    
  }

  /**
   * Marks the next open lane when the hit kind matches its slot. A slots[2] match after lane 2 is
   * marked completes the chain for 20 progress and a bonus cooldown. Example with slots {2,2,3}:
   * the first kind 2 hit marks lane 1, a second kind 2 hit marks lane 2, and a kind 3 hit scores.
   * Other hits fall through to the penalty.
   */
  private void resolveHit(int index) {
   if(actors[index].kind == screen.reel.slots[0])
   {
    if(screen.reel.lane1State == -1)
    {
      screen.reel.lane1State = 0;
      return;
    }
   }

   if(actors[index].kind == screen.reel.slots[1])
   {
    if(screen.reel.lane2State == -1)
    {
      if(screen.reel.lane1State == 0)
      {
        screen.reel.lane2State = 0;
        return;
      }
    }
   }

   if(actors[index].kind == screen.reel.slots[2])
   {
    if(screen.reel.lane2State == 0)
    {
      if(screen.reel.lane2State == 0)
      {
        screen.reel.lane3State = 0;
        // Marks are not cleared here; GameScreen.render clears every lane on each frame while this
        // cooldown is above 0.
        screen.progress += 20;
        screen.reel.cooldown = screen.reel.resetValue;
        return;
      }
    }
   }

    // wrong actor hit: lose progress unless the bonus cooldown is running
    if(screen.reel.lane1State == -1)
    {
      // A wrong hit costs 10 only while some lane is still open, and existing marks stay. Progress
      // starts at 0, moves only by +20 and -10, and a loss needs progress above 0, so it stays a
      // non-negative multiple of 10.
      if(screen.progress > 0)
      {
        if(screen.reel.cooldown == 0)
        {
          screen.progress -= 10;
          return;
        }
      }
    } else
    if(screen.reel.lane2State == -1)
    {
      if(screen.reel.lane1State == 0)
      {
        if(screen.progress > 0)
        {
          if(screen.reel.cooldown == 0)
          {
            screen.progress -= 10;
            return;
          }
        }
      }
    } else
    if(screen.reel.lane3State == -1)
    {
      if(screen.reel.lane2State == 0)
      {
        if(screen.progress > 0)
        {
          if(screen.reel.cooldown == 0)
          {
            screen.progress -= 10;
          }
        }
      }
    }
  }

}
