/*
 * Static helpers shared by the screens: image loading that returns null on failure, an inclusive
 * random integer, an in-place sort of an array prefix, and a vertical colour gradient fill. The
 * static initializer requests the default and small system fonts when the class is loaded.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
   private static Random random = new Random();
   
   private GameUtils() {
   }
   
   static {
      Font.getDefaultFont();
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }

   /**
    * Any exception while loading is caught; the path is printed and null returned, so callers must
    * expect null.
    */
   public static Image loadImage(String filename) {
      Image image;
      try {
         image = Image.createImage(filename);
      } catch (Exception e) {
         System.out.println("path" + filename);
         image = null;
      }
      return image;
   }

   // Returns a random value between the two bounds, inclusive, in either order.
   public static int randomInt(int highValueOrLow, int lowValueOrHigh) {
      if(highValueOrLow == lowValueOrHigh) {
         return highValueOrLow;
      } else {
         int max;
         int min;
         if(highValueOrLow > lowValueOrHigh) {
            max = highValueOrLow;
            min = lowValueOrHigh;
         } else {
            max = lowValueOrHigh;
            min = highValueOrLow;
         }

         // Example: randomInt(7, 3) gives max 7 and min 3, a range of 5, and results from 3 to 7.
         return Math.abs(random.nextInt()) % (max - min + 1) + min;
      }
   }

   // Selection sort of the first count elements, always ascending.
   public static void sortInts(int[] array, int count, boolean ascending) {
      int i = 0;

      while(i < count - 1) {
         int minIndex;
         int j = minIndex = i;

         int value;
         while(j < count) {
            value = array[j];
            // Finds the smallest value among indexes i..count - 1 and swaps it into i; count must
            // not exceed array.length.
            if(array[minIndex] > value) {
               minIndex = j;
            }

            ++j;
         }

         value = array[i];
         array[i] = array[minIndex];
         array[minIndex] = value;
         ++i;
      }

   }

   // Vertical gradient from (13, 238, 208) at the top to (149, 240, 60) at the bottom.
   public static void drawGradient(Graphics g, int w, int h) {
      for(int y = 0; y < h; y++) {
         // Example: row 0 uses the top colour, and the middle row mixes the two colours half and
         // half as (81, 239, 134). A height of 0 draws nothing.
         double topWeight = Math.abs(1.0 - (double)y / h);
         double bottomWeight = 1.0 - topWeight;
         g.setColor((int)(topWeight * 13.0 + bottomWeight * 149.0), (int)(topWeight * 238.0 + bottomWeight * 240.0),
               (int)(topWeight * 208.0 + bottomWeight * 60.0));
         g.drawLine(0, y, w, y);
      }

   }
}
