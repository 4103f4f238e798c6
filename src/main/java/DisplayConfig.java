/**
 * Constructing it sets static screen-size slots to 240 and 320 and a shared default limit of 256.
 */
public final class DisplayConfig
{
  public static int counterA;
  public static int counterB;
  public static int counterC;
  private static int[] screenSize;
  public static int defaultLimit;
  
  public DisplayConfig(LevelScene scene)
  {
    (screenSize = new int[4])[2] = 240;
    screenSize[3] = 320;
    defaultLimit = 256;
  }
}
