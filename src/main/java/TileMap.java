/*
 * Loads a binary .sce scene resource into tile layers, a per-cell byte grid and a list of events
 * with typed properties, then paints layers into a 240 by 320 view. loadMap reads the whole
 * resource into a byte array and parses it with a little-endian cursor in a fixed order: header,
 * sprite names, layers, cells, events, the last three present according to header flags. paint
 * either draws visible tiles straight to the screen or, after setLayerBuffer gives a layer an
 * off-screen image, keeps that image as a wrapping ring buffer that redraws only the newly exposed
 * column or row when the view moves by one tile. Sprite images come from ImageCache by id and are
 * returned to it in release.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
  public int eventCount;
  /**
   * Event arrays are parallel and indexed by event; the item arrays hold per-event property lists
   * in which only the slot matching each item's type is filled.
   */
  public short[] eventKinds;
  public int[] eventXs;
  public int[] eventYs;
  public int[] itemCounts;
  public short[][] itemTypes;
  public short[][] itemValues;
  public byte[][] itemBytes;
  public short[][] itemShorts;
  public int[][] itemInts;
  public String[][] itemStrings;
  public int layerCount;
  public int mapWidth;
  public int mapHeight;
  public byte tileWidth;
  public byte tileHeight;
  /**
   * View size is fixed here; the constructor does not change it.
   */
  private int viewWidth = 240;
  private int viewHeight = 320;
  /**
   * Tiles needed to cover the view, plus one so partial tiles at both edges are covered; set in
   * loadMap.
   */
  private int visibleCols;
  private int visibleRows;
  /**
   * Indexed [col][row], mapWidth by mapHeight.
   */
  private byte[][] cellData;
  private int spriteCount;
  private String[] spriteNames;
  private int[] spriteIds;
  private String[] previousNames;
  private boolean[] wrapX;
  private boolean[] wrapY;
  private int[] widths;
  private int[] heights;
  /**
   * Per layer, indexed [col][row]; tileIds holds an ImageCache id or -1 for empty, and the other
   * two hold the column and row of the tile inside that image, as paint uses them.
   */
  private short[][][] tileIds;
  private byte[][][] tileRotations;
  private byte[][][] tileFlips;
  private int tileCounter = 0;
  private int[] tileCell;
  private int offsetX;
  private int offsetY;
  private Graphics[] layerGraphics;
  private Image[] layerImages;
  /**
   * Tile position of the view at the last paint, per layer, used to tell a one-tile move from a
   * jump.
   */
  private int[] cachedX;
  private int[] cachedY;
  /**
   * Ring-buffer origin: the buffer column and row that currently hold the view's top-left tile.
   */
  private int[] scrollX;
  private int[] scrollY;
  private int edgeCol;
  private int edgeRow;
  private int tileX;
  private int tileY;
  /**
   * Shared result of getTile, overwritten by every call.
   */
  private int[] tileBuffer = new int[3];
  private InputStream stream;
  private int length;
  private byte[] data;
  private int pos;
  private Runtime runtime;
  private long freeMemory;
  private byte lastByte;
  private short lastShort;
  private int lastInt;
  private String lastString;
  private short flags;
  
  /**
   * Arguments are not stored; the view keeps the field defaults.
   */
  public TileMap(int width, int height) {}
  
  public final void loadMap(String name)
  {
    previousNames = spriteNames;
    try
    {
      // The stream is read twice: once to count the bytes, then again to fill an array of exactly
      // that size.
      stream = getClass().getResourceAsStream(String.valueOf(name) + ".sce");
      if (stream == null)
      {
        System.out.println(String.valueOf(name) + ".sce not exist!");
        return;
      }
      length = 0;
      while (stream.read() != -1) {
		length++;
	}
      stream.close();
      stream = getClass().getResourceAsStream(String.valueOf(name) + ".sce");
      data = new byte[length];
      new DataInputStream(stream).readFully(data, 0, length);
      stream.close();
    }
    catch (IOException e)
    {
      System.out.println(String.valueOf(name) + ".sce not exist!");
      return;
    }
    spriteNames = null;
    spriteIds = null;
    // pos is the cursor shared by every read method; the sections below must be read in file
    // order.
    pos = 0;
    mapWidth = readInt();
    mapHeight = readInt();
    tileWidth = readByte();
    tileHeight = readByte();
    // Example with 16-pixel tiles: (240 + 15) / 16 + 1 = 16 columns and (320 + 15) / 16 + 1 = 21
    // rows.
    visibleCols = ((viewWidth + tileWidth - 1) / tileWidth + 1);
    visibleRows = ((viewHeight + tileHeight - 1) / tileHeight + 1);
    // The stored map size is divided by 16 here, before the cell grid is sized from it.
    mapWidth >>= 4;
    mapHeight >>= 4;
    // Flag bits 0 to 3 each add one tile layer, bit 5 enables the cell grid and bit 4 the events;
    // the checks below follow the order the sections appear in the file.
    flags = readShort();
    layerCount = 0;
    if ((flags & 0x1) == 1) {
		layerCount += 1;
	}
    if ((flags & 0x2) == 2) {
		layerCount += 1;
	}
    if ((flags & 0x4) == 4) {
		layerCount += 1;
	}
    if ((flags & 0x8) == 8) {
		layerCount += 1;
	}
    readSprites();
    if ((flags & 0xF) != 0) {
		readLayers();
	}
    if ((flags & 0x20) == 32) {
		readMapCells();
	}
    if ((flags & 0x10) == 16) {
		readEvents();
	}
    // The raw bytes are dropped once parsed.
    data = null;
  }
  
  public final void release()
  {
    // Returns every sprite this map acquired and asks the cache to unload pending images; since
    // the arrays are cleared too, loadMap must run again before paint.
    for (int i = spriteCount - 1; i >= 0; i--)
    {
      ImageCache.releaseImage(spriteIds[i]);
      spriteIds[i] = -1;
    }
    ImageCache.unloadPending();
    widths = null;
    heights = null;
    cellData = null;
    spriteNames = null;
    previousNames = null;
    tileBuffer = null;
    tileCell = null;
    tileIds = null;
    tileRotations = null;
    tileFlips = null;
    wrapX = null;
    wrapY = null;
    eventKinds = null;
    eventXs = null;
    eventYs = null;
    itemCounts = null;
    itemTypes = null;
    itemValues = null;
    itemBytes = null;
    itemShorts = null;
    itemInts = null;
    itemStrings = null;
  }
  
  private byte readByte()
  {
    return lastByte = data[(pos++)];
  }
  
  private short readShort()
  {
    // Little-endian: adding 256 and masking turns each byte into 0 to 255, so bytes 0x34 then 0x12
    // give 0x1234.
    return lastShort = (short)((data[(pos++)] + 256 & 0xFF) + ((data[(pos++)] + 256 & 0xFF) << 8));
  }
  
  private int readInt()
  {
    // Same little-endian order over four bytes, lowest first.
    return lastInt = (data[(pos++)] + 256 & 0xFF) + ((data[(pos++)] + 256 & 0xFF) << 8) + ((data[(pos++)] + 256 & 0xFF) << 16) + ((data[(pos++)] + 256 & 0xFF) << 24);
  }
  
  /**
   * Reads a field of exactly size bytes and returns the text before the first zero. Example: size
   * 32 with "ab" then a zero reads 3 bytes and skips 29, so pos moves 32; with no zero all 32
   * bytes become the string.
   */
  private String readString(int size)
  {
    byte[] bytes = new byte[size];
    int j = 0;
    while (j < size)
    {
    	bytes[j] = readByte();
      if (bytes[j] == 0)
      {
    	  pos += size - 1 - j;
        break;
      }
      j++;
    }
    lastString = new String(bytes, 0, j);
    return lastString;
  }
  
  private void readSprites()
  {
    // The previous map's names are released before the new ones are acquired, so a name used by
    // both is released and then taken again.
    spriteCount = readInt();
    spriteNames = new String[spriteCount];
    spriteIds = new int[spriteCount];
    int i;
    if (previousNames != null) {
		for (i = previousNames.length - 1; i >= 0; i--) {
			ImageCache.releaseImage(previousNames[i]);
		}
	}
    for (i = 0; i < spriteCount; i++)
    {
    	spriteNames[i] = readString(32);
    	spriteIds[i] = ImageCache.acquireImage(spriteNames[i]);
    } 
    // Two bytes after the name table are skipped unread.
    pos += 2;
  }
  
  private void readLayers()
  {
    wrapX = new boolean[layerCount];
    wrapY = new boolean[layerCount];
    widths = new int[layerCount];
    heights = new int[layerCount];
    tileIds = new short[layerCount][][];
    tileRotations = new byte[layerCount][][];
    tileFlips = new byte[layerCount][][];
    for (int j = 0; j < layerCount; j++)
    {
    	wrapX[j] = false;
    	wrapY[j] = false;
    	// Each layer is stored row by row in the file, while the arrays are indexed [col][row].
    	widths[j] = readInt();
      heights[j] = readInt();
      tileIds[j] = new short[widths[j]][heights[j]];
      tileRotations[j] = new byte[widths[j]][heights[j]];
      tileFlips[j] = new byte[widths[j]][heights[j]];
      for (int k = 0; k < heights[j]; k++)
      {
        int m = 0;
        for (m = 0; m < widths[j]; m++)
        {
          int n;
          // all masked bits set marks an empty cell
          if (((n = readShort()) & 0xF3FF) == 62463)
          {
        	  tileIds[j][m][k] = -1;
          }
          else
          {
            // Otherwise bits 10 and 11 are forced on, bits 12 to 15 pick an entry of spriteIds,
            // and bits 0 to 9 are a tile index split into column and row of a sheet 256 pixels
            // wide. Example with 16-pixel tiles and n = 0x1023: sprite entry 1 and index 35,
            // giving column 35 & 15 = 3 and row 35 * 16 >> 8 = 2.
            short s = (short)(n | 0xFFFF0C00);
            tileIds[j][m][k] = ((short)spriteIds[(s + 65536 >> 12 & 0xF)]);
            tileRotations[j][m][k] = ((byte)(s & 256 / tileWidth - 1));
            tileFlips[j][m][k] = ((byte)((s & 0x3FF) * tileWidth >> 8));
          }
        }
      }
    }
    // Buffer state is allocated only here, so setLayerBuffer and paint need a map loaded with
    // layers.
    layerGraphics = new Graphics[layerCount];
    layerImages = new Image[layerCount];
    cachedX = new int[layerCount];
    cachedY = new int[layerCount];
    scrollX = new int[layerCount];
    scrollY = new int[layerCount];
  }
  
  private void readMapCells()
  {
    // Read row by row into a [col][row] grid sized from the shifted map dimensions.
    cellData = new byte[mapWidth][mapHeight];
    for (int i = 0; i < mapHeight; i++) {
		for (int j = 0; j < mapWidth; j++) {
			cellData[j][i] = readByte();
		}
	}
  }
  
  private void readEvents()
  {
    int i = 0;
    eventCount = readInt();
    if (eventCount == 0) {
		return;
	}
    eventKinds = new short[eventCount];
    eventXs = new int[eventCount];
    eventYs = new int[eventCount];
    itemCounts = new int[eventCount];
    itemTypes = new short[eventCount][];
    itemValues = new short[eventCount][];
    itemBytes = new byte[eventCount][];
    itemShorts = new short[eventCount][];
    itemInts = new int[eventCount][];
    itemStrings = new String[eventCount][];
    for (i = 0; i < eventCount; i++)
    {
    	eventKinds[i] = readShort();
      if ((eventKinds[i] >= 200) && (eventKinds[i] <= 399)) {
		// Kinds 200 to 399 and 10 to 99 add to static LevelScene counters, which this method only
		// increments.
		LevelScene.objectCount += 1;
	}
      if ((eventKinds[i] >= 10) && (eventKinds[i] <= 99)) {
		LevelScene.enemyCount += 1;
	}
      System.out.println("Scene.trapNum==" + LevelScene.objectCount);
      System.out.println("Scene.enemyNum==" + LevelScene.enemyCount);
      eventXs[i] = readInt();
      eventYs[i] = readInt();
      // Each event record carries 36 bytes after its position that are skipped.
      pos += 36;
      itemCounts[i] = readInt();
      itemTypes[i] = new short[itemCounts[i]];
      itemValues[i] = new short[itemCounts[i]];
      itemBytes[i] = new byte[itemCounts[i]];
      itemShorts[i] = new short[itemCounts[i]];
      itemInts[i] = new int[itemCounts[i]];
      itemStrings[i] = new String[itemCounts[i]];
      for (int j = 0; j < itemCounts[i]; j++)
      {
    	  itemTypes[i][j] = readShort();
    	  itemValues[i][j] = readShort();
        // Types 0, 1 and 2 read a byte, short or int; any other type t reads a string field t - 3
        // bytes wide, so type 19 holds 16 bytes.
        switch (itemTypes[i][j])
        {
        case 0: 
        	itemBytes[i][j] = readByte();
          break;
        case 1: 
        	itemShorts[i][j] = readShort();
          break;
        case 2: 
        	itemInts[i][j] = readInt();
          break;
        default: 
        	itemStrings[i][j] = readString(itemTypes[i][j] - 3);
          break;
        }
      }
    }
  }
  
  /**
   * Returns id, column and row in the shared buffer, or id -1 when no layers are loaded; callers
   * must read it before the next call.
   */
  private int[] getTile(int layer, int col, int row)
  {
    if (tileIds == null)
    {
      tileBuffer[0] = -1;
      return tileBuffer;
    }
    // wrap the coordinates into the layer's range
    if (col >= widths[layer]) {
		col %= widths[layer];
	} else if (col < 0) {
		// A negative index counts back from the far edge: with width 10, col -1 gives 10 + (-1) =
		// 9.
		col = widths[layer] + col % widths[layer];
	}
    if (row >= heights[layer]) {
		row %= heights[layer];
	} else if (row < 0) {
		row = heights[layer] + row % heights[layer];
	}
    tileBuffer[0] = tileIds[layer][col][row];
    tileBuffer[1] = tileRotations[layer][col][row];
    tileBuffer[2] = tileFlips[layer][col][row];
    return tileBuffer;
  }
  
  public final byte getCell(int col, int row)
  {
    // Gives 0 when no cell grid was loaded and 1 for any cell outside the map.
    if (cellData == null) {
		return 0;
	}
    if ((col >= mapWidth) || (row >= mapHeight) || (col < 0) || (row < 0)) {
		return 1;
	}
    return cellData[col][row];
  }
  
  public final void setLayerBuffer(int layer, boolean enabled)
  {
    if (enabled)
    {
      System.gc();
      runtime = Runtime.getRuntime();
      freeMemory = runtime.freeMemory();
      // The check assumes two bytes per pixel; with 16-pixel tiles the buffer is 256 by 336 pixels
      // and needs 172032 bytes.
      if (freeMemory > (visibleCols * tileWidth * visibleRows * tileHeight << 1))
      {
        System.out.println("Use " + (visibleCols * tileWidth * visibleRows * tileHeight << 1) + " Byte to create a " + visibleCols * tileWidth + "*" + visibleRows * tileHeight + " map buffer for layer " + layer);
        layerImages[layer] = null;
        layerImages[layer] = Image.createImage(visibleCols * tileWidth, visibleRows * tileHeight);
        // The ring origin starts mid-buffer, column 8 and row 10 for a 16 by 21 tile buffer.
        scrollX[layer] = (visibleCols >> 1);
        scrollY[layer] = (visibleRows >> 1);
      }
      else
      {
        // With too little memory the layer keeps its previous image, possibly none, in which case
        // paint draws directly.
        System.out.println("Map buffer create failed. Need memory:" + (visibleCols * tileWidth * visibleRows * tileHeight << 1) + " byte / Current memory:" + freeMemory + " byte.");
      }
    }
    else
    {
      System.out.print("Close map buffer on layer " + layer);
      if (layerImages[layer] != null) {
        System.out.println(" and release " + (visibleCols * tileWidth * visibleRows * tileHeight << 1) + " Byte memory.");
      } else {
		System.out.println(".");
	}
      // Dropping both sends paint down the direct path and forces a full redraw if a buffer is
      // enabled again.
      layerImages[layer] = null;
      layerGraphics[layer] = null;
    }
  }
  
  public final void paint(Graphics graphics, int layer, int x, int y)
  {
    graphics.setClip(0, 0, viewWidth, viewHeight);
    tileX = (x / tileWidth);
    tileY = (y / tileHeight);
    int m;
    int n;
    if (layerImages[layer] == null)
    {
    	// Direct path: starts at the tile under (x, y), shifted left and up by the remainder
    	// within a tile.
    	offsetX = -(x % tileWidth);
      for (m = tileX; m < visibleCols + tileX; m++)
      {
        // Tiles outside a non-wrapping layer are skipped, but the offsets still advance so later
        // tiles stay aligned.
        if ((wrapX[layer]) || ((m >= 0) && (m < widths[layer])))
        {
        	offsetY = -(y % tileHeight);
          for (n = tileY; n < visibleRows + tileY; n++)
          {
            if ((wrapY[layer]) || ((n >= 0) && (n < heights[layer])))
            {
              tileCell = getTile(layer, m, n);
              if (tileCell[0] > -1)
              {
                if (ImageCache.images[tileCell[0]] != null)
                {
                	// The clip is one tile; drawing the sheet shifted by the tile's column and row
                	// shows only that tile. Anchor 20 is TOP | LEFT.
                	graphics.setClip(offsetX, offsetY, tileWidth, tileHeight);
                  graphics.drawImage(ImageCache.images[tileCell[0]], offsetX - tileCell[1] * tileWidth, offsetY - tileCell[2] * tileHeight, 20);
                }
              }
            }
            offsetY += tileHeight;
          }
        }
        offsetX += tileWidth;
      }
    }
    else
    {
      if ((layerGraphics[layer] == null) || (Math.abs(tileX - cachedX[layer]) > 1) || (Math.abs(tileY - cachedY[layer]) > 1)) //重画整个缓冲(首次或移动超过一格)
      {
        // Full redraw: the buffer is cleared to black and each visible tile goes to its slot in
        // the rotated ring.
        layerGraphics[layer] = layerImages[layer].getGraphics();
        layerGraphics[layer].setColor(0);
        layerGraphics[layer].fillRect(0, 0, visibleCols * tileWidth, visibleRows * tileHeight);
        for (m = 0; m < visibleCols; m++)
        {
          if ((wrapX[layer]) || ((m + tileX >= 0) && (m + tileX < widths[layer])))
          {
            for (n = 0; n < visibleRows; n++)
            {
              if ((wrapY[layer]) || ((n + tileY >= 0) && (n + tileY < heights[layer])))
              {
                tileCell = getTile(layer, (m + tileX) % widths[layer], (n + tileY) % heights[layer]);
                if (tileCell[0] > -1)
                {
                  if (ImageCache.images[tileCell[0]] != null)
                  {
                  	// View column m maps to buffer column (scrollX + m) mod visibleCols: with 16
                  	// columns and scrollX 8, m = 0 goes to column 8 and m = 8 to column 0.
                  	if (m < visibleCols - scrollX[layer]) {
						offsetX = ((scrollX[layer] + m) * tileWidth);
					} else {
						offsetX = ((m - (visibleCols - scrollX[layer])) * tileWidth);
					}
                  	if (n < visibleRows - scrollY[layer]) {
						offsetY = ((scrollY[layer] + n) * tileHeight);
					} else {
						offsetY = ((n - (visibleRows - scrollY[layer])) * tileHeight);
					}
                    layerGraphics[layer].setClip(offsetX, offsetY, tileWidth, tileHeight);
                    layerGraphics[layer].clipRect(offsetX, offsetY, tileWidth, tileHeight);
                    layerGraphics[layer].drawImage(ImageCache.images[tileCell[0]], offsetX - tileCell[1] * tileWidth, offsetY - tileCell[2] * tileHeight, 20);
                  }
                }
              }
            }
          }
        }
      }
      else if ((tileX != cachedX[layer]) || (tileY != cachedY[layer]))//画边缘(走到边缘)
      {
        layerGraphics[layer].setColor(0);
        if (tileX != cachedX[layer])
        {
          // Moving left, the origin steps back and the new leftmost column is drawn into it;
          // moving right, the new rightmost column is drawn into the old origin slot, which the
          // step after the loop then passes.
          if (tileX < cachedX[layer])
          {
          	scrollX[layer] = ((scrollX[layer] + visibleCols - 1) % visibleCols);
            edgeCol = tileX;
          }
          else
          {
            edgeCol = (tileX + visibleCols - 1);
          }
          // edgeRow is where the buffer's top row will sit after any vertical step in this same
          // frame, so the new column lines up with the rows redrawn below.
          if (tileY < cachedY[layer]) {
			edgeRow = ((scrollY[layer] + visibleRows - 1) % visibleRows);
		} else if (tileY > cachedY[layer]) {
			edgeRow = ((scrollY[layer] + 1) % visibleRows);
		} else {
			edgeRow = (scrollY[layer]);
		}
          if ((wrapX[layer]) || ((edgeCol >= 0) && (edgeCol < widths[layer])))
          {
            for (n = 0; n < visibleRows; n++)
            {
              if ((wrapY[layer]) || ((n + tileY >= 0) && (n + tileY < heights[layer])))
              {
                tileCell = getTile(layer, edgeCol % widths[layer], (n + tileY) % heights[layer]);
                offsetX = (scrollX[layer] * tileWidth);
                if (n < visibleRows - edgeRow) {
				offsetY = ((n + edgeRow) * tileHeight);
			} else {
				offsetY = ((n - (visibleRows - edgeRow)) * tileHeight);
			}
                if (tileCell[0] > -1)
                {
                  if (ImageCache.images[tileCell[0]] != null)
                  {
                    layerGraphics[layer].setClip(offsetX, offsetY, tileWidth, tileHeight);
                    layerGraphics[layer].clipRect(offsetX, offsetY, tileWidth, tileHeight);
                    layerGraphics[layer].drawImage(ImageCache.images[tileCell[0]], offsetX - tileCell[1] * tileWidth, offsetY - tileCell[2] * tileHeight, 20);
                  }
                }
                else
                {
                  // Empty tiles are filled black so the reused slot does not keep its old tile.
                  layerGraphics[layer].setClip(offsetX, offsetY, tileWidth, tileHeight);
                  layerGraphics[layer].clipRect(offsetX, offsetY, tileWidth, tileHeight);
                  layerGraphics[layer].fillRect(offsetX, offsetY, tileWidth, tileHeight);
                }
              }
            }
          }
          if (tileX >= cachedX[layer]) {
			scrollX[layer] = ((scrollX[layer] + 1) % visibleCols);
		}
        }
        if (tileY != cachedY[layer])
        {
          // Vertical moves work the same way on rows; edgeCol is reused to hold the new row index.
          if (tileY < cachedY[layer])
          {
          	scrollY[layer] = ((scrollY[layer] + visibleRows - 1) % visibleRows);
            edgeCol = tileY;
          }
          else
          {
            edgeCol = (tileY + visibleRows - 1);
          }
          if ((wrapY[layer]) || ((edgeCol >= 0) && (edgeCol < heights[layer])))
          {
            for (n = 0; n < visibleCols; n++)
            {
              if ((wrapX[layer]) || ((n + tileX >= 0) && (n + tileX < widths[layer])))
              {
                tileCell = getTile(layer, (n + tileX) % widths[layer], edgeCol % heights[layer]);
                offsetY = (scrollY[layer] * tileHeight);
                if (n < visibleCols - scrollX[layer]) {
				offsetX = ((n + scrollX[layer]) * tileWidth);
			} else {
				offsetX = ((n - (visibleCols - scrollX[layer])) * tileWidth);
			}
                if (tileCell[0] > -1)
                {
                  if (ImageCache.images[tileCell[0]] != null)
                  {
                    layerGraphics[layer].setClip(offsetX, offsetY, tileWidth, tileHeight);
                    layerGraphics[layer].clipRect(offsetX, offsetY, tileWidth, tileHeight);
                    layerGraphics[layer].drawImage(ImageCache.images[tileCell[0]], offsetX - tileCell[1] * tileWidth, offsetY - tileCell[2] * tileHeight, 20);
                  }
                }
                else
                {
                  layerGraphics[layer].setClip(offsetX, offsetY, tileWidth, tileHeight);
                  layerGraphics[layer].clipRect(offsetX, offsetY, tileWidth, tileHeight);
                  layerGraphics[layer].fillRect(offsetX, offsetY, tileWidth, tileHeight);
                }
              }
            }
          }
          if (tileY >= cachedY[layer]) {
			scrollY[layer] = ((scrollY[layer] + 1) % visibleRows);
		}
        }
      }
      // Four copies of the buffer, offset by its width and height, put buffer column scrollX and
      // row scrollY at the view's top-left, so the wrapped ring appears as one continuous image.
      graphics.drawImage(layerImages[layer], -(x % tileWidth) - scrollX[layer] * tileWidth, -(y % tileHeight) - scrollY[layer] * tileHeight, 20);
      graphics.drawImage(layerImages[layer], -(x % tileWidth) + (visibleCols - scrollX[layer]) * tileWidth, -(y % tileHeight) - scrollY[layer] * tileHeight, 20);
      graphics.drawImage(layerImages[layer], -(x % tileWidth) - scrollX[layer] * tileWidth, -(y % tileHeight) + (visibleRows - scrollY[layer]) * tileHeight, 20);
      graphics.drawImage(layerImages[layer], -(x % tileWidth) + (visibleCols - scrollX[layer]) * tileWidth, -(y % tileHeight) + (visibleRows - scrollY[layer]) * tileHeight, 20);
    }
    graphics.setClip(0, 0, viewWidth, viewHeight);
    // Storing the tile position lets the next call tell a one-tile move from a jump.
    cachedX[layer] = tileX;
    cachedY[layer] = tileY;
  }
}
