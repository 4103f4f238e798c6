import java.io.IOException;

final class LevelData {
    private byte imageCount;
    private int[] imageIndices;
    private int imageVariant;
    private short spriteCount;
    private byte[] spriteIds;
    private short[] spriteX;
    private short[] spriteY;
    private short[] spriteWidth;
    private short[] spriteHeight;
    private short actionCount;
    private byte[] actionTypes;
    private byte[] actionFlags;
    private byte[] frameCounts;
    private byte[][] frameA;
    private byte[][] frameB;
    private byte[][] frameC;
    private byte[][] frameD;
    private byte[] partCounts;
    private byte[][] partA;
    private byte[][] partB;
    private byte[][] partC;
    private short[][] partWidths;
    private short[][] partHeights;
    private int groupCount;
    private short[] groupX;
    private short[] groupLengths;
    private short[][] groupPartX;
    private short[][] groupPartY;
    private AnimPlayer stream;

    private LevelData(AnimPlayer player, int variant) {
        this.stream = player;
        this.imageVariant = variant;
    }

    static byte getImageCount(LevelData level) {
        return level.imageCount;
    }

    static int[] getImageIndices(LevelData level) {
        return level.imageIndices;
    }

    LevelData(AnimPlayer player, int variant, LevelData ignored) {
        this(player, variant);
    }

    static void readFrom(LevelData level) throws IOException {
        level.imageCount = AnimPlayer.getStream(level.stream).readByte();
        level.imageIndices = new int[level.imageCount];

        for(int i = 0; i < level.imageCount; ++i) {
            String imageName = AnimPlayer.readString(level.stream, AnimPlayer.getStream(level.stream).readShort() - 3);
            level.imageIndices[i] = ImageCache.acquireImage(imageName, level.imageVariant);
            System.out.println("use image   " + imageName);
            System.out.println("imgIndex[" + i + "]==" + level.imageIndices[i]);
        }

        level.spriteCount = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
        level.spriteIds = new byte[level.spriteCount];
        level.spriteX = new short[level.spriteCount];
        level.spriteY = new short[level.spriteCount];
        level.spriteWidth = new short[level.spriteCount];
        level.spriteHeight = new short[level.spriteCount];

        for(int i = 0; i < level.spriteCount; ++i) {
            level.spriteIds[i] = AnimPlayer.getStream(level.stream).readByte();
            level.spriteX[i] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
            level.spriteY[i] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
            level.spriteWidth[i] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
            level.spriteHeight[i] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
        }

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

        for(int i = 0; i < level.actionCount; ++i) {
            level.actionTypes[i] = AnimPlayer.getStream(level.stream).readByte();
            level.actionFlags[i] = AnimPlayer.getStream(level.stream).readByte();
            level.partCounts[i] = AnimPlayer.getStream(level.stream).readByte();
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
                    level.partWidths[i][j] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
                    level.partHeights[i][j] = (short)AnimPlayer.getStream(level.stream).readUnsignedByte();
                }
            }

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

        level.groupCount = AnimPlayer.getStream(level.stream).readByte();
        level.groupX = new short[level.groupCount];
        level.groupLengths = new short[level.groupCount];
        level.groupPartX = new short[level.groupCount][];
        level.groupPartY = new short[level.groupCount][];

        for(int i = 0; i < level.groupCount; ++i) {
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

    static short[] getGroupX(LevelData level) {
        return level.groupX;
    }

    static int getGroupCount(LevelData level) {
        return level.groupCount;
    }

    static short[] getGroupLengths(LevelData level) {
        return level.groupLengths;
    }

    static byte[] getPartCounts(LevelData level) {
        return level.partCounts;
    }

    static short[][] getGroupPartY(LevelData level) {
        return level.groupPartY;
    }

    static byte[][] getPartA(LevelData level) {
        return level.partA;
    }

    static byte[][] getPartB(LevelData level) {
        return level.partB;
    }

    static byte[] getActionTypes(LevelData level) {
        return level.actionTypes;
    }

    static short[][] getPartWidths(LevelData level) {
        return level.partWidths;
    }

    static byte[][] getPartC(LevelData level) {
        return level.partC;
    }

    static short[][] getPartHeights(LevelData level) {
        return level.partHeights;
    }

    static short[][] getGroupPartX(LevelData level) {
        return level.groupPartX;
    }

    static byte[] getFrameCounts(LevelData level) {
        return level.frameCounts;
    }

    static byte[][] getFrameA(LevelData level) {
        return level.frameA;
    }

    static byte[] getSpriteIds(LevelData level) {
        return level.spriteIds;
    }

    static byte[][] getFrameB(LevelData level) {
        return level.frameB;
    }

    static byte[] getActionFlags(LevelData level) {
        return level.actionFlags;
    }

    static byte[][] getFrameC(LevelData level) {
        return level.frameC;
    }

    static byte[][] getFrameD(LevelData level) {
        return level.frameD;
    }

    static short[] getSpriteWidths(LevelData level) {
        return level.spriteWidth;
    }

    static short[] getSpriteHeights(LevelData level) {
        return level.spriteHeight;
    }

    static short[] getSpriteX(LevelData level) {
        return level.spriteX;
    }

    static short[] getSpriteY(LevelData level) {
        return level.spriteY;
    }
}
