/*
 * Reads a binary level description from the data stream of an AnimPlayer into parallel arrays and
 * hands those arrays out through getters. readFrom consumes, in fixed order, an image name list
 * (each name resolved to an index through ImageCache), a sprite table, an action table whose
 * entries each carry their own parts and frames, and a table of groups of coordinate pairs.
 * Construction stores only the player and the image variant, so every array stays null until
 * readFrom has run on that instance. The read order must match the byte layout exactly, because
 * one misplaced read shifts every later field.
 */
import java.io.IOException;

final class LevelData {
    /**
     * Read as a signed byte, so a stored value above 127 becomes negative and the array allocation
     * in readFrom throws.
     */
    private byte imageCount;
    private int[] imageIndices;
    /**
     * Passed unchanged to ImageCache.acquireImage for every image name of this level.
     */
    private int imageVariant;
    /**
     * Holds 0 to 255 because it comes from an unsigned byte; the five sprite arrays below are
     * parallel and indexed by sprite number.
     */
    private short spriteCount;
    private byte[] spriteIds;
    private short[] spriteX;
    private short[] spriteY;
    private short[] spriteWidth;
    private short[] spriteHeight;
    /**
     * Signed 16-bit count; all the per-action arrays below have this length and share the action
     * index.
     */
    private short actionCount;
    private byte[] actionTypes;
    private byte[] actionFlags;
    private byte[] frameCounts;
    /**
     * Indexed as frameX[action][frame], each row being frameCounts[action] long; the four arrays
     * are filled together, four bytes per frame.
     */
    private byte[][] frameA;
    private byte[][] frameB;
    private byte[][] frameC;
    private byte[][] frameD;
    private byte[] partCounts;
    /**
     * Indexed as partX[action][part]; a row stays null when that action's part count is zero or
     * negative.
     */
    private byte[][] partA;
    private byte[][] partB;
    private byte[][] partC;
    private short[][] partWidths;
    private short[][] partHeights;
    private int groupCount;
    private short[] groupX;
    private short[] groupLengths;
    /**
     * Indexed as groupPartX[group][k], with groupLengths[group] entries per row.
     */
    private short[][] groupPartX;
    private short[][] groupPartY;
    private AnimPlayer stream;

    private LevelData(AnimPlayer player, int variant) {
        this.stream = player;
        this.imageVariant = variant;
    }

    byte getImageCount() {
        return this.imageCount;
    }

    int[] getImageIndices() {
        return this.imageIndices;
    }

    /**
     * Delegates to the private constructor; the third argument is not used.
     */
    LevelData(AnimPlayer player, int variant, LevelData ignored) {
        this(player, variant);
    }

    /**
     * Must run once on a freshly built instance before the getters return data; an IOException
     * midway leaves the fields only partly filled.
     */
    static void readFrom(LevelData level) throws IOException {
        level.imageCount = AnimPlayer.getStream(level.stream).readByte();
        level.imageIndices = new int[level.imageCount];

        for(int i = 0; i < level.imageCount; ++i) {
            // The number passed to readString is the stored short minus 3, so a stored 10 passes
            // 7.
            String imageName = AnimPlayer.readString(level.stream, AnimPlayer.getStream(level.stream).readShort() - 3);
            // Image i of the level maps to the cache index kept at imageIndices[i].
            level.imageIndices[i] = ImageCache.acquireImage(imageName, level.imageVariant);
            // Writes each image name and its resolved index to standard output.
            System.out.println("use image   " + imageName);
            System.out.println("imgIndex[" + i + "]==" + level.imageIndices[i]);
        }

        // Unsigned read cast to short keeps the count in 0 to 255, so it never goes negative.
        level.spriteCount = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
        level.spriteIds = new byte[level.spriteCount];
        level.spriteX = new short[level.spriteCount];
        level.spriteY = new short[level.spriteCount];
        level.spriteWidth = new short[level.spriteCount];
        level.spriteHeight = new short[level.spriteCount];

        for(int i = 0; i < level.spriteCount; ++i) {
            level.spriteIds[i] = AnimPlayer.getStream(level.stream).readByte();
            // Position and size are unsigned bytes, each in 0 to 255.
            level.spriteX[i] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
            level.spriteY[i] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
            level.spriteWidth[i] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
            level.spriteHeight[i] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
        }

        // A negative stored count makes the allocations below throw.
        level.actionCount = AnimPlayer.getStream(level.stream).readShort();
        level.actionTypes = new byte[level.actionCount];
        level.actionFlags = new byte[level.actionCount];
        level.partCounts = new byte[level.actionCount];
        level.partA = new byte[level.actionCount][];
        level.partB = new byte[level.actionCount][];
        level.partC = new byte[level.actionCount][];
        level.partWidths = new short[level.actionCount][];
        level.partHeights = new short[level.actionCount][];
        level.frameCounts = new byte[level.actionCount];
        level.frameA = new byte[level.actionCount][];
        level.frameB = new byte[level.actionCount][];
        level.frameC = new byte[level.actionCount][];
        level.frameD = new byte[level.actionCount][];

        // Each action is read whole, its parts and then its frames, before the next action starts.
        for(int i = 0; i < level.actionCount; ++i) {
            level.actionTypes[i] = AnimPlayer.getStream(level.stream).readByte();
            level.actionFlags[i] = AnimPlayer.getStream(level.stream).readByte();
            level.partCounts[i] = AnimPlayer.getStream(level.stream).readByte();
            // Part arrays exist only for a positive count, so callers must check partCounts before
            // indexing a row.
            if(level.partCounts[i] > 0) {
                level.partA[i] = new byte[level.partCounts[i]];
                level.partB[i] = new byte[level.partCounts[i]];
                level.partC[i] = new byte[level.partCounts[i]];
                level.partWidths[i] = new short[level.partCounts[i]];
                level.partHeights[i] = new short[level.partCounts[i]];

                for(int j = 0; j < level.partCounts[i]; ++j) {
                    level.partA[i][j] = AnimPlayer.getStream(level.stream).readByte();
                    level.partB[i][j] = AnimPlayer.getStream(level.stream).readByte();
                    level.partC[i][j] = AnimPlayer.getStream(level.stream).readByte();
                    // Part width and height are unsigned bytes, while partA to partC are signed.
                    level.partWidths[i][j] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
                    level.partHeights[i][j] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
                }
            }

            // Frame rows are always allocated, so a zero count gives empty arrays rather than
            // null; a negative count throws.
            level.frameCounts[i] = AnimPlayer.getStream(level.stream).readByte();
            level.frameA[i] = new byte[level.frameCounts[i]];
            level.frameB[i] = new byte[level.frameCounts[i]];
            level.frameC[i] = new byte[level.frameCounts[i]];
            level.frameD[i] = new byte[level.frameCounts[i]];

            for(int j = 0; j < level.frameCounts[i]; ++j) {
                level.frameA[i][j] = AnimPlayer.getStream(level.stream).readByte();
                level.frameB[i][j] = AnimPlayer.getStream(level.stream).readByte();
                level.frameC[i][j] = AnimPlayer.getStream(level.stream).readByte();
                level.frameD[i][j] = AnimPlayer.getStream(level.stream).readByte();
            }
        }

        // The signed byte is widened to int, so a stored value above 127 gives a negative count
        // and the allocations throw.
        level.groupCount = AnimPlayer.getStream(level.stream).readByte();
        level.groupX = new short[level.groupCount];
        level.groupLengths = new short[level.groupCount];
        level.groupPartX = new short[level.groupCount][];
        level.groupPartY = new short[level.groupCount][];

        for(int i = 0; i < level.groupCount; ++i) {
            // Each group stores its X value, then its length, then that many signed 16-bit X and Y
            // pairs read alternately.
            level.groupX[i] = AnimPlayer.getStream(level.stream).readShort();
            level.groupLengths[i] = AnimPlayer.getStream(level.stream).readShort();
            level.groupPartX[i] = new short[level.groupLengths[i]];
            level.groupPartY[i] = new short[level.groupLengths[i]];

            for(int j = 0; j < level.groupLengths[i]; ++j) {
                level.groupPartX[i][j] = AnimPlayer.getStream(level.stream).readShort();
                level.groupPartY[i][j] = AnimPlayer.getStream(level.stream).readShort();
            }
        }

    }

    /**
     * The getters return the internal arrays themselves, so writes through them change this
     * level's data.
     */
    short[] getGroupX() {
        return this.groupX;
    }

    int getGroupCount() {
        return this.groupCount;
    }

    short[] getGroupLengths() {
        return this.groupLengths;
    }

    byte[] getPartCounts() {
        return this.partCounts;
    }

    short[][] getGroupPartY() {
        return this.groupPartY;
    }

    byte[][] getPartA() {
        return this.partA;
    }

    byte[][] getPartB() {
        return this.partB;
    }

    byte[] getActionTypes() {
        return this.actionTypes;
    }

    short[][] getPartWidths() {
        return this.partWidths;
    }

    byte[][] getPartC() {
        return this.partC;
    }

    short[][] getPartHeights() {
        return this.partHeights;
    }

    short[][] getGroupPartX() {
        return this.groupPartX;
    }

    byte[] getFrameCounts() {
        return this.frameCounts;
    }

    byte[][] getFrameA() {
        return this.frameA;
    }

    byte[] getSpriteIds() {
        return this.spriteIds;
    }

    byte[][] getFrameB() {
        return this.frameB;
    }

    byte[] getActionFlags() {
        return this.actionFlags;
    }

    byte[][] getFrameC() {
        return this.frameC;
    }

    byte[][] getFrameD() {
        return this.frameD;
    }

    short[] getSpriteWidths() {
        return this.spriteWidth;
    }

    short[] getSpriteHeights() {
        return this.spriteHeight;
    }

    short[] getSpriteX() {
        return this.spriteX;
    }

    short[] getSpriteY() {
        return this.spriteY;
    }
}
