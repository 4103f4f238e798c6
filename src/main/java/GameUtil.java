/*
 * Static helpers for the game's drawing and update code: rectangle and segment geometry, integer
 * stepping and range tests, array filling, nearest-neighbour buffer scaling, and drawing routines,
 * several of which assume a 240x320 screen. Fade state sits in public static fields: callers set
 * fadingIn or fadingOut, then call updateFadeIn or updateFadeOut once per frame. clampCamera and
 * resolveCollision write their results into DisplayConfig fields and Actor positions.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
  implements Resources
{
  private static Random random = new Random();

  public static int fadeInLevel;

  private static int fadeOutLevel = 255;

  public static boolean fadingOut;

  public static boolean fadingIn;

  public static boolean fadeFinished;

  /**
   * Touching edges count as overlap because each separating test is strict: boxes at x 0 width 10
   * and at x 10 overlap, while one at x 11 does not.
   */
  public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    if ((y2 + h2 < y1) || (y2 > y1 + h1) || (x2 + w2 < x1) || (x2 > x1 + w1)) {
      return false;
    }
    return true;
  }

  public static boolean rectsIntersect(int[] rect1, int[] rect2) {
    if (rectsOverlap(rect1[0], rect1[1], rect1[2], rect1[3], rect2[0], rect2[1], rect2[2], rect2[3]))
    {
      return true;
    }
    return false;
  }

  /**
   * The outline passes come first, each offset one pixel in a different direction, so the final
   * midColor draw sits on top of them.
   */
  public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int midColor, int outColor)
  {
    g.setColor(outColor);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.setColor(midColor);
    g.drawString(text, x, y, anchor);
  }

  public static void fillScreen(Graphics g, int bgColor, int left, int top, int right, int bottom) {
    g.setClip(0, 0, 240, 320);
    g.setColor(bgColor);
    g.fillRect(0, 0, 240, 320);
  }

  // fade 1..7 and negative values draw a translucent black layer; 0 paints the screen black
  public static void drawFadeOverlay(Graphics g, int screenW, int screenH, int rightX, int bottomY, int centerY, int fade)
  {
    g.setClip(0, 0, 240, 320);
    int[] rgbArray = new int[240 * 320];

    // Alpha goes in the top byte as 0x24 per step: fade 1 gives 252, nearly opaque, fade 7 gives
    // 36, and fade -2 gives 72. A fade of 8 or more draws nothing.
    if ((fade > 0) && (fade < 8)) {
      for (int i = rgbArray.length - 1; i >= 0; i--) {
        rgbArray[i] = (0x24 * (8 - fade) << 24);
      }
      g.drawRGB(rgbArray, 0, 240, 0, 0, 240, 320, true);
    }
    else if (fade == 0)
    {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
    }
    else {
      if (fade < 0) {
        for (int j = rgbArray.length - 1; j >= 0; j--) {
          rgbArray[j] = (0x24 * -fade << 24);
        }
        g.drawRGB(rgbArray, 0, 240, 0, 0, 240, 320, true);
      }
    }
  }

  public static void drawProgressBar(Graphics g, int x, int y, int width, int height, int centerY, int borderColor, int fillColor, int progress, int maxProgress)
  {
    g.setClip(0, 0, 240, 320);
    // Position and size are fixed at x 34 and 172 by 5 px, and only y comes from the caller. A
    // non-positive maxProgress returns before the division below, and progress 50 of 100 fills 84
    // of the inner 168 px.
    int bx = 34;
    int by = y;

    int bw = 172;
    int bh = 5;
    if (maxProgress <= 0) return;

    g.setColor(0);
    g.fillRoundRect(34, y, 172, 5, 2, 2);

    g.setColor(borderColor);
    g.drawRoundRect(34, y, bw - 1, bh - 1, 2, 2);

    g.setColor(fillColor);
    g.fillRoundRect(bx + 2, by + 2, progress * (bw - 4) / maxProgress, 1, 2, 2);
  }

  public static int randomInt(int lower, int upper)
  {
    // Taking the value modulo the span maps it into lower..upper: lower 3 and upper 5 yield 3, 4
    // or 5.
    return Math.abs(random.nextInt()) % (upper - lower + 1) + lower;
  }

  // direction 0 steps up, 1 steps down; loop wraps around instead of stopping at the ends
  public static int cycleIndex(int current, int upper, int lower, int step, int direction, boolean loop)
  {
    // Wrap targets are 0 and upper: with upper 4, stepping up from 4 gives 0 if loop is set and 4
    // otherwise. Any direction other than 0 or 1 returns -1.
    int result;
    if (direction == 0) {
      current++; if (current > upper)
        result = loop ? 0 : upper;
      else
        result = current;
    }
    else if (direction == 1) {
      current--; if (current < 0)
        result = loop ? upper : 0;
      else
        result = current;
    }
    else {
      result = -1;
    }

    return result;
  }

  public static int[] fillIntArray(int[] array, int value)
  {
    if (array != null) {
      for (int i = 0; i < array.length; i++) {
        array[i] = value;
      }
      return array;
    }

    return array;
  }

  public static short[] fillShortArray(short[] array, int value)
  {
    if (array != null) {
      for (int i = 0; i < array.length; i++) {
        array[i] = (short)value;
      }
      return array;
    }

    return array;
  }

  public static byte[] fillByteArray(byte[] array, byte value)
  {
    if (array != null) {
      for (int i = 0; i < array.length; i++) {
        array[i] = value;
      }
      return array;
    }

    return array;
  }

  public static boolean segmentsIntersect(int x1, int y1, int a1, int b1, int x2, int y2, int a2, int b2)
  {
    if ((Math.max(x1, a1) < Math.min(x2, a2)) || (Math.max(x2, a2) < Math.min(x1, a1)) || (Math.max(y1, b1) < Math.min(y2, b2)) || (Math.max(y2, b2) < Math.min(y1, b1)))
    {
      return false;
    }

    // Each product is negative when both ends of one segment fall on the same side of the line
    // through the other. Zero products from touching or collinear ends pass, so contact counts as
    // intersecting.
    if ((crossProduct(x2, y2, x1, y1, a1, b1) * crossProduct(x1, y1, a2, b2, a1, b1) < 0.0D) || (crossProduct(x1, y1, x2, y2, a2, b2) * crossProduct(x2, y2, a1, b1, a2, b2) < 0.0D))
    {
      return false;
    }
    return true;
  }

  private static double crossProduct(int a, int b, int x, int y, int p, int q)
  {
    // Cross product of (a,b)-(p,q) and (x,y)-(p,q), whose sign tells which side of the line a
    // point lies on. It is computed in int and widened on return.
    return (a - p) * (y - q) - (x - p) * (b - q);
  }

  public static int[] lineIntersection(int x1, int y1, int a1, int b1, int x2, int y2, int a2, int b2)
  {
    int[] pt = null;
    int m = (b1 - y1) * (a2 - x2) - (b2 - y2) * (a1 - x1);

    if (m == 0) return null;
    pt = new int[2];

    // Solves for the infinite lines, not the segments, using truncating integer division:
    // (0,0)-(4,4) and (0,4)-(4,0) give m 32, x 64/32 = 2 and y -64/-32 = 2.
    pt[0] = ((a1 - x1) * (a2 - x2) * (y2 - y1) + (b1 - y1) * (a2 - x2) * x1 - (b2 - y2) * (a1 - x1) * x2) / m;

    pt[1] = ((b1 - y1) * (b2 - y2) * (x2 - x1) + (a1 - x1) * (b2 - y2) * y1 - (a2 - x2) * (b1 - y1) * y2) / (-m);

    return pt;
  }

  public static boolean withinRange(int a, int b, int range, int mode)
  {
    // Mode 0 asks whether a and b are at most range apart, and any other mode whether they are at
    // least range apart: a 10, b 14 and range 3 give false, then true.
    if (mode == 0) {
      if (Math.abs(a - b) > range) {
        return false;
      }
    }
    else if (Math.abs(a - b) < range) {
      return false;
    }

    return true;
  }

  public static int[] scaleBuffer(int[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight)
  {
    int[] output = new int[dstWidth * dstHeight];

    for (int y = 0; y < dstHeight; y++) {
      for (int x = 0; x < dstWidth; x++) {
        // Nearest-neighbour sampling: scaling 4x4 to 2x2, output (1,1) reads source column 2, row
        // 2, which is index 10.
        output[(x + y * dstWidth)] = src[(x * srcWidth / dstWidth + y * srcHeight / dstHeight * srcWidth)];
      }
    }

    return output;
  }

  public static int approach(int x1, int x2, int step)
  {
    // Never overshoots: approach(5, 7, 3) gives 7. After a clamp x1 equals x2, so the second test
    // is skipped.
    if (x1 < x2) {
      x1 += step;
      if (x1 > x2) x1 = x2;
    }

    if (x1 > x2) {
      x1 -= step;
      if (x1 < x2) x1 = x2;
    }

    return x1;
  }

  public static void clampCamera()
  {
    int mapW = GameScreen.scene.mapCols << 4;
    int mapH = GameScreen.scene.mapRows << 4;

    // Tiles are 16 px, so a 30-column map is 480 px wide and counterA is held in 0..240, keeping
    // the 240x320 view on the map.
    DisplayConfig.counterA = DisplayConfig.counterA < 0 ? 0 : DisplayConfig.counterA;
    DisplayConfig.counterA = DisplayConfig.counterA > mapW - 240 ? mapW - 240 : DisplayConfig.counterA;

    DisplayConfig.counterB = DisplayConfig.counterB < 0 ? 0 : DisplayConfig.counterB;
    DisplayConfig.counterB = DisplayConfig.counterB >= mapH - 320 ? mapH - 320 : DisplayConfig.counterB;
  }

  public static final void drawImageClipped(Graphics g, Image img, int x, int y, int clipX, int clipY, int clipW, int clipH)
  {
    g.setClip(x, y, clipW, clipH);
    // Shifting left by clipX puts image column clipX at x inside the clipW by clipH window; 20 is
    // TOP|LEFT.
    g.drawImage(img, x - clipX, y, 20);
  }

  public static void drawNumber(Graphics g, Image img, int number, int padding, int x, int y, int digitWidth, int digitHeight)
  {
    if (number < 0) number = 0;

    // For 305 with digitWidth 8 and padding 1, strip frames at 24, 0 and 40 are drawn at x, x+9
    // and x+18. Negatives draw as 0.
    int size = String.valueOf(number).length();
    byte[] numbers = new byte[size];
    String value = String.valueOf(number);
    for (int i = 0; i < size; i++) {
      numbers[i] = (byte)Integer.parseInt(value.substring(i, i + 1));
    }
    int rows = numbers.length;

    for (int i = 0; i < rows; i++)
      drawImageClipped(g, img, x + i * (digitWidth + padding), y, numbers[i] * digitWidth, 0, digitWidth, digitHeight);
  }

  // Pushes p2 out of pass; if p2 cannot move there, pass is pushed back instead.
  public static boolean resolveCollision(Actor pass, Actor p2)
  {
    if (LevelScene.rectOverlaps(pass, p2)) {
      // posX is the centre, so half widths set p2 flush against pass on its current side: pass at
      // 100 width 20 and p2 at 95 width 10 put p2 at 85.
      p2.prevX = p2.posX;
      p2.posX = (p2.posX < pass.posX ? pass.posX - (pass.width >> 1) - (p2.width >> 1) : pass.posX + (pass.width >> 1) + (p2.width >> 1));

      // The push stands only if findGround is not 1, pushFromDoor is false and p2 stays inside
      // 0..mapWidth. pushFromDoor runs only once the first test passes. Otherwise p2 returns to
      // prevX and pass is moved beside it instead.
      if ((GameScreen.scene.findGround(p2.posX, p2.posY, p2.width, p2.height, p2.facing) != 1) && (!LevelScene.pushFromDoor(p2)) && (p2.posX - (p2.width >> 1) >= 0) && (p2.posX + (p2.width >> 1) <= GameScreen.mapWidth))
      {
        p2.posX = (p2.posX < pass.posX ? pass.posX - (pass.width >> 1) - (p2.width >> 1) : pass.posX + (pass.width >> 1) + (p2.width >> 1));
      } else {
        p2.posX = p2.prevX;
        pass.posX = (p2.posX < pass.posX ? p2.posX + (p2.width >> 1) + (pass.width >> 1) : p2.posX - (p2.width >> 1) - (pass.width >> 1));
      }

      return true;
    }

    return false;
  }

  public static void drawBorder(Graphics g, int x, int y, int width, int height, int lineWidth, int lineHeight, int outlineColor, int fillColor)
  {
    g.setClip(x, y, width, height);
    g.setColor(0);
    g.fillRect(x, y, width, height);

    for (int i = 0; i < 2; i++) {
      if (i < 1) {
        g.setColor(outlineColor);
      } else {
        g.setColor(fillColor);
      }

      g.drawLine(x, y + i, x + width, y + i);
      g.drawLine(x, y + height - i, x + width, y + height - i);

      g.drawLine(x + i, y, x + i, y + height);
      g.drawLine(x + width - i, y, x + width - i, y + height);
    }
  }

  public static void updateFadeIn()
  {
    if (!fadingIn) {
      fadeInLevel = 0; return;
    }
    if (fadingIn) {
      // From 0, the twelfth call reaches 240 and sets fadeFinished. The thirteenth overshoots to
      // 260, clamps, and clears both fadingIn and fadeFinished, so fadeFinished lasts one call
      // interval.
      fadeInLevel += 20;
      if (fadeInLevel >= 230)
        fadeFinished = true;
      if (fadeInLevel > 240) {
        fadeInLevel = 240;
        fadingIn = false;
        fadeFinished = false;
      }
    }
  }

  public static void updateFadeOut()
  {
    if (!fadingOut) {
      fadeOutLevel = 240; return;
    }
    if (fadingOut) {
      // From 240 the level hits 0 after twelve calls; the thirteenth clamps it and ends the fade.
      fadeOutLevel -= 20;
      if (fadeOutLevel < 0) {
        fadeOutLevel = 0;
        fadingOut = false;
      }
    }
  }
}
