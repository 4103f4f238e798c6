/*
 * Loads animation data for a set of type keys from ".anj" resources into LevelData entries and
 * draws their frames from ImageCache images. loadTypes must run before any lookup or draw: it
 * fills the parallel keys, variants and data arrays that every other method indexes by type
 * position. Entries whose key and palette variant match the previous set are reused, and images of
 * dropped keys are released. Each draw resolves an action and frame into a frame record, then
 * paints that record's parts either straight onto the target or via a temporary image that is
 * recolored with alpha or stretched into a shadow. getStream and readString expose the stream of
 * the file currently being read.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimPlayer
 {
	/**
	 * Stream of the .anj file currently being read; opened and closed per type inside
	 * loadAnimFiles.
	 */
	private DataInputStream stream;

	/**
	 * Key of each loaded type; only the first count entries matter, parallel to variants and data.
	 */
	private short[] keys;

	private int[] variants;

	private LevelData[] data;

	private int count;

	/**
	 * Previous set, kept only while loadTypes runs so loadAnimFiles can copy matching LevelData
	 * instead of reading the file again.
	 */
	private short[] oldKeys;

	private int[] oldVariants;

	private LevelData[] oldData;

	private int oldCount;

	/**
	 * Holds the last string built by readString.
	 */
	private String text;

	/**
	 * Scratch value shared by the draw methods: the frame record chosen from the action and frame
	 * arguments.
	 */
	private int actionIndex;

	private int partIndex;

	private int partCount;

	private int imageIndex;

	private int drawX;

	private int drawY;

	private Runtime runtime;

	/**
	 * Free memory before a file is read, then the difference after it, for the log.
	 */
	private long freedBytes;

	private long totalFree;

	/**
	 * Resource base name of the type being loaded.
	 */
	private String fileName;

	/**
	 * Replaces the loaded set with the first typeCount keys of keyArray. Any exception is caught
	 * and only printed with the step reached, so a failure can leave the arrays partly filled.
	 */
	public final void loadTypes(int typeCount, short[] keyArray) {
		// step records progress so the catch message shows where a failure happened.
		int step = 0;
		try {
			if (this.data != null) {
				step = 1;
				// Matching here compares keys only: with old keys {3,5} and new {5,7}, key 3 is
				// missing, so its images are released, while key 5 keeps its images.
				for (int oldIdx = this.count - 1; oldIdx >= 0; oldIdx--) {
					boolean reused = false;
					for (int newIdx = typeCount - 1; newIdx >= 0; newIdx--) {
						if (this.keys[oldIdx] == keyArray[newIdx]) {
							reused = true;
							break;
						}
					}
					if (!reused) {
						for (int imgIdx = this.data[oldIdx].getImageCount() - 1; imgIdx >= 0; imgIdx--) {
							ImageCache.releaseImage(this.data[oldIdx].getImageIndices()[imgIdx]);
						}
					}
				}
			}

			// keep the previous set so already loaded types can be reused
			if (this.data != null) {
				this.oldCount = this.count;
				this.oldKeys = this.keys;
				this.oldVariants = this.variants;
				this.oldData = this.data;
				// After this, the previous set is reachable only through the old fields.
				this.keys = null;
				this.variants = null;
				this.data = null;
				this.count = 0;
			}

			step = 2;
			this.count = typeCount;
			step = 22;
			this.keys = new short[typeCount];
			step = 2122;
			this.variants = new int[typeCount];
			step = 3333;
			this.data = new LevelData[typeCount];


			step = 4444;
			for (int i = typeCount - 1; i >= 0; i--) {
				step = 7777;
				// An unknown key makes findTypeIndex return -1, so this index throws and the outer
				// catch ends the load.
				System.out.println(new StringBuffer().append("typeName==").append(Resources.typePaletteVariants[findTypeIndex(keyArray[i])])
						.toString());
				step = 5555;
				this.keys[i] = keyArray[i];
				// The variant comes from the Resources table at the key's position.
				this.variants[i] = Resources.typePaletteVariants[findTypeIndex(keyArray[i])];
				step = 5555;
			}

			int stop = 6666;
			step = 4;

			this.runtime = Runtime.getRuntime();
			// Collecting first lets the logged free memory reflect only reachable data.
			System.gc();
			this.totalFree = this.runtime.freeMemory();
			System.out.println(new StringBuffer().append("total:").append(this.totalFree).append("B (")
					.append(this.totalFree >> 10).append("KB)").toString());
			System.out.println("//===========================================//");
			System.out.println("//             ANJ Memory State              //");
			System.out.println("//===========================================//");
			// The old arrays must stay populated until this returns, because loadAnimFiles copies
			// entries out of them.
			loadAnimFiles();
			step = 5;
			// Dropping the old references lets entries that were not reused be collected.
			this.oldCount = 0;
			this.oldKeys = null;
			this.oldVariants = null;
			this.oldData = null;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append(" ").append(step).append("  ").append(e).toString());
		}
	}

	/**
	 * Releases every image index of every loaded type, marks each slot -1, then flushes ImageCache
	 * and drops the arrays. It dereferences data, so loadTypes must have run; afterwards loadTypes
	 * sees data as null and skips both release and reuse.
	 */
	public final void release() {
		int i = this.count - 1;

		while (i >= 0) {
			for (int j = this.data[i].getImageCount() - 1; j >= 0; j--) {
				ImageCache.releaseImage(this.data[i].getImageIndices()[j]);
				this.data[i].getImageIndices()[j] = -1;
			}

			i--;
		}

		// Runs once after all indices are released.
		ImageCache.unloadPending();

		this.data = null;

		this.keys = null;
		this.variants = null;

		System.gc();
	}

	/**
	 * Linear search of Resources.typeKeys; returns -1 and logs when the key is absent. The
	 * do-while reads entry 0 before testing the length, so the table must not be empty.
	 */
	private static int findTypeIndex(short typeKey) {
		int i = 0;
		do {
			if (typeKey == Resources.typeKeys[i]) {
				return i;
			}
			i++;
		} while (i != Resources.typeKeys.length);
		System.out.println(new StringBuffer().append("Type Key Error:").append(typeKey).append(" doesn't exit in type table.").toString());

		return -1;
	}

	/**
	 * Fills data in three passes: copy reused entries, log names, then create and read an entry
	 * for each slot still null.
	 */
	private void loadAnimFiles() {
		int step = 0;
		try {
			int i = 0;

			while (i < this.count) {
				int j = 0;

				while (j < this.oldCount) {
					// A reused entry needs both the same key and the same variant; the first match
					// wins.
					if ((this.keys[i] == this.oldKeys[j]) && (this.variants[i] == this.oldVariants[j])) {
						this.data[i] = this.oldData[j];
						break;
					}
					j++;
				}

				i++;
			}

			step = 1;

			// Only oldData is dropped here; oldKeys and oldVariants are cleared by loadTypes.
			this.oldData = null;

			i = 0;

			while (i < this.count) {
				System.out.println(new StringBuffer().append("typeName[").append(i).append("]==").append(this.keys[i]).append("==").append(Resources.typeNames[findTypeIndex(this.keys[i])]).toString());

				i++;
			}

			step = 1;
			i = 0;

			while (i < this.count) {
				if (this.data[i] == null) {
					// The entry is given this player, so its reading can reach the open stream.
					this.data[i] = new LevelData(this, this.variants[i], null);
					step = 2;

					this.fileName = Resources.typeNames[findTypeIndex(this.keys[i])];

					System.out.println(this.fileName);
					step = 3;
					try {
						// The path is the type name plus ".anj", resolved relative to this class.
						InputStream in = getClass().getResourceAsStream(new StringBuffer().append(this.fileName).append(".anj").toString());
						if (in == null) {
							// Turning a null resource into an exception makes a missing file take
							// the same path as a failed open: the entry becomes null and is not
							// read.
							throw new IOException();
						}
						this.stream = new DataInputStream(in);
					}
					catch (Exception e) {
						System.out.println(new StringBuffer().append(this.fileName).append(".anj not exist!").toString());
						this.data[i] = null;
					}

					step = 4;
					// file header must match the expected animation format version
					try {
						// The first int of each file must equal the expected header value. On
						// mismatch, return ends the whole load, so later types keep null entries.
						if (this.data[i] != null && this.stream.readInt() != 1634349568) {
							System.out.println("Animate version error.Please update your Animate.exe to version 1.60c.");

							return;
						}
					}
					catch (IOException e) {
					}

					step = 5;

					System.gc();
					// Free memory before reading, after a collection, as the baseline.
					this.freedBytes = this.runtime.freeMemory();

					if (this.data[i] != null) {
						try {
							// Fills the entry from the stream; exceptions are ignored, so a partly
							// read entry stays in place.
							LevelData.readFrom(this.data[i]);

						}
						catch (Exception e) {

						}
					}

					step = 6;
					System.gc();

					// Baseline minus free memory after reading gives the bytes used: 500000 before
					// and 420000 after log 80000B, and 80000 >> 10 gives 78KB.
					this.freedBytes -= this.runtime.freeMemory();
					System.out.println(new StringBuffer().append(this.fileName).append(".anj used ").append(this.freedBytes).append("B (").append(this.freedBytes >> 10).append("KB)").toString());
					try {
						// Closed and cleared so the next type opens its own stream.
						this.stream.close();
						this.stream = null;

					}
					catch (Exception e) {

					}
				}
				i++;
			}

		}
		catch (Exception e) {
			System.out.println(new StringBuffer().append("readAnj==  ").append(step).append("   ").append(e).toString());
		}
	}

	/**
	 * Position of a key in the current set, or -1 with a log. The do-while reads keys[0] before
	 * testing, so count must be at least 1.
	 */
	public final int indexOfType(short typeKey) {
		int i = 0;
		do {
			if (typeKey == this.keys[i]) {
				return i;
			}
			i++;
		} while (i != this.count);
		System.out.println(new StringBuffer().append("Resource Type ").append(typeKey).append(" haven't load.").toString());

		return -1;
	}

	/**
	 * Searches the type's group ids for actionId. When nothing matches it returns 0, so an unknown
	 * action plays the first one.
	 */
	public final int findActionIndex(int typeIndex, int actionId) {
		int i = 0;
		do {
			if (actionId == this.data[typeIndex].getGroupX()[i]) {
				return i;
			}
			i++;
		} while (i != this.data[typeIndex].getGroupCount());
		System.out.println(new StringBuffer().append("Action ").append(actionId).append(" not found in ").append(Resources.typeNames[findTypeIndex(this.keys[typeIndex])]).toString());

		return 0;
	}

	public final int getFrameCount(int typeIndex, int actionIndex) {
		return this.data[typeIndex].getGroupLengths()[actionIndex];
	}

	/**
	 * Maps the action and frame to a frame record through getGroupPartY, then searches that
	 * record's part ids. It returns -1 for a record with no parts or no match, and on an exception
	 * returns the position reached.
	 */
	public final int findActionPart(int typeIndex, int actionIndex, int frameIndex, int partId) {
		int i = 0;

		try {
			if (this.data[typeIndex].getPartCounts()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]] == 0) {
				return -1;
			}
			do {
				if (partId == this.data[typeIndex].getPartA()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]][i]) {
					return i;
				}
				i++;
			} while (i != this.data[typeIndex].getPartCounts()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]]);
			return -1;
		}
		catch (Exception e) {
			System.out.println(new StringBuffer().append(i).append("  ").append(e).toString());
		}
		return i;
	}

	/**
	 * Part x plus the record's x offset minus half the part width, which gives the left edge of a
	 * box centered on that x: x 10, offset 4 and width 6 give 10 + 4 - 3 = 11.
	 */
	public final int getPartX(int typeIndex, int actionIndex, int frameIndex, int partIndex) {
		return this.data[typeIndex].getPartB()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]][partIndex] + this.data[typeIndex].getActionTypes()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]] - (this.data[typeIndex].getPartWidths()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]][partIndex] >> 1);
	}

	/**
	 * Same as getPartX on the vertical axis, using the record's y offset and the part height.
	 */
	public final int getPartY(int typeIndex, int actionIndex, int frameIndex, int partIndex) {
		return this.data[typeIndex].getPartC()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]][partIndex] + this.data[typeIndex].getActionFlags()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]] - (this.data[typeIndex].getPartHeights()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]][partIndex] >> 1);
	}

	public final short getPartWidth(int typeIndex, int actionIndex, int frameIndex, int partIndex) {
		return this.data[typeIndex].getPartWidths()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]][partIndex];
	}

	public final short getPartHeight(int typeIndex, int actionIndex, int frameIndex, int partIndex) {
		return this.data[typeIndex].getPartHeights()[this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex]][partIndex];
	}

	/**
	 * getGroupPartX holds one threshold per frame; the result is the frame before the first
	 * threshold above tick. With {0,3,7} and tick 5, the loop stops at frame 2 and returns 1. A
	 * tick past the last threshold gives the last frame, and a tick below the first gives -1.
	 */
	public final short frameAt(int typeIndex, int actionIndex, int tick) {
		short fI = 0;
		while (fI < this.data[typeIndex].getGroupLengths()[actionIndex]) {
			if (tick < this.data[typeIndex].getGroupPartX()[actionIndex][fI]) {
				return (short) (fI - 1);
			}
			fI = (short) (fI + 1);
		}
		return (short) (fI - 1);
	}

	/**
	 * Paints each part of the resolved record directly: sprite lookup, position from x, y plus
	 * record and part offsets, optional flip, then a clipped draw.
	 */
	public final void drawFrame(Graphics g, int x, int y, int typeIndex, int actionIndex, int frameIndex) {
		// An out-of-range frame is logged and replaced by frame 0 instead of throwing.
		if (frameIndex >= this.data[typeIndex].getGroupLengths()[actionIndex]) {
			System.out.println("Action Frame Overflow:");
			System.out.println(new StringBuffer().append("type: ").append(Resources.typeNames[findTypeIndex(this.keys[typeIndex])]).toString());
			System.out.println(new StringBuffer().append("action: ").append(this.data[typeIndex].getGroupX()[actionIndex]).toString());

			System.out.println(new StringBuffer().append("frame state: ").append(frameIndex + 1).append("/").append(this.data[typeIndex].getGroupLengths()[actionIndex]).toString());

			frameIndex = 0;
		}

		this.actionIndex = this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex];

		this.partCount = this.data[typeIndex].getFrameCounts()[this.actionIndex];

		for (int part = 0; part < this.partCount; part++) {
			this.partIndex = this.data[typeIndex].getFrameA()[this.actionIndex][part];

			// Part ids are stored as bytes; adding 256 reads them unsigned, so -1 becomes 255.
			if (this.partIndex < 0) {
				this.partIndex += 256;
			}
			this.imageIndex = this.data[typeIndex].getImageIndices()[this.data[typeIndex].getSpriteIds()[this.partIndex]];

			this.drawX = x + this.data[typeIndex].getActionTypes()[this.actionIndex] + this.data[typeIndex].getFrameB()[this.actionIndex][part];

			this.drawY = y + this.data[typeIndex].getActionFlags()[this.actionIndex] + this.data[typeIndex].getFrameC()[this.actionIndex][part];

			// high nibble and low nibble of the flip flags select the region transform
			int transform = 0;
			if ((this.data[typeIndex].getFrameD()[this.actionIndex][part] & 0xF0) != 0) {
				// The values follow the MIDP Sprite transform constants: 2 mirrors horizontally, 1
				// is mirror plus 180° rotation, and both together give 3, a 180° rotation.
				transform = 2;
			}

			if ((this.data[typeIndex].getFrameD()[this.actionIndex][part] & 0xF) != 0) {
				transform |= 1;
			}

			// Parts whose image is not loaded are skipped.
			if (ImageCache.images[this.imageIndex] != null) {
				// The clip limits drawing to the sprite box; the untransformed path draws the
				// whole source image shifted by the sprite origin.
				g.setClip(this.drawX, this.drawY, this.data[typeIndex].getSpriteWidths()[this.partIndex], this.data[typeIndex].getSpriteHeights()[this.partIndex]);

				if (transform == 0) {
					// Anchor 20 is TOP|LEFT.
					g.drawImage(ImageCache.images[this.imageIndex], this.drawX - this.data[typeIndex].getSpriteX()[this.partIndex], this.drawY - this.data[typeIndex].getSpriteY()[this.partIndex], 20);
				}
				else
					g.drawRegion(ImageCache.images[this.imageIndex], this.data[typeIndex].getSpriteX()[this.partIndex], this.data[typeIndex].getSpriteY()[this.partIndex], this.data[typeIndex].getSpriteWidths()[this.partIndex], this.data[typeIndex].getSpriteHeights()[this.partIndex], transform, this.drawX, this.drawY, 20);
			}
		}
	}

	/**
	 * Composes all parts into a temporary image the size of their bounding box, then rewrites its
	 * pixels with the given alpha and draws them with drawRGB where drawFrame would place them.
	 */
	public final void drawFrameWithAlpha(Graphics g, int x, int y, int typeIndex, int actionIndex, int frameIndex, int alpha) {
		if (frameIndex >= this.data[typeIndex].getGroupLengths()[actionIndex]) {
			System.out.println("Action Frame Overflow:");
			System.out.println(new StringBuffer().append("type: ").append(Resources.typeNames[findTypeIndex(this.keys[typeIndex])]).toString());
			System.out.println(new StringBuffer().append("action: ").append(this.data[typeIndex].getGroupX()[actionIndex]).toString());

			System.out.println(new StringBuffer().append("frame state: ").append(frameIndex + 1).append("/").append(this.data[typeIndex].getGroupLengths()[actionIndex]).toString());

			frameIndex = 0;
		}

		this.actionIndex = this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex];

		this.partCount = this.data[typeIndex].getFrameCounts()[this.actionIndex];

		// The bounds start from part 0 and the loop widens them with parts down to 1, so the
		// record needs at least one part.
		int xBegin = this.data[typeIndex].getFrameB()[this.actionIndex][0], yBegin = this.data[typeIndex].getFrameC()[this.actionIndex][0], xEnd = xBegin + this.data[typeIndex].getSpriteWidths()[this.data[typeIndex].getFrameA()[this.actionIndex][0] & 255], yEnd = yBegin + this.data[typeIndex].getSpriteHeights()[this.data[typeIndex].getFrameA()[this.actionIndex][0] & 255];

		for (int part = this.partCount - 1; part > 0; part--) {
			this.partIndex = this.data[typeIndex].getFrameA()[this.actionIndex][part];

			if (this.partIndex < 0) {
				this.partIndex += 256;
			}

			xBegin = Math.min(xBegin, this.data[typeIndex].getFrameB()[this.actionIndex][part]);

			yBegin = Math.min(yBegin, this.data[typeIndex].getFrameC()[this.actionIndex][part]);

			xEnd = Math.max(xEnd, this.data[typeIndex].getFrameB()[this.actionIndex][part] + this.data[typeIndex].getSpriteWidths()[this.partIndex]);

			yEnd = Math.max(yEnd, this.data[typeIndex].getFrameC()[this.actionIndex][part] + this.data[typeIndex].getSpriteHeights()[this.partIndex]);
		}

		// A new mutable image starts white, so uncovered pixels share one color.
		Image tempActionImage = Image.createImage(xEnd - xBegin, yEnd - yBegin);

		Graphics temp = tempActionImage.getGraphics();

		for (int part = 0; part < this.partCount; part++) {
			this.partIndex = this.data[typeIndex].getFrameA()[this.actionIndex][part];

			if (this.partIndex < 0) {
				this.partIndex += 256;
			}
			this.imageIndex = this.data[typeIndex].getImageIndices()[this.data[typeIndex].getSpriteIds()[this.partIndex]];

			this.drawX = this.data[typeIndex].getFrameB()[this.actionIndex][part] - xBegin;

			this.drawY = this.data[typeIndex].getFrameC()[this.actionIndex][part] - yBegin;

			int transform = 0;
			if ((this.data[typeIndex].getFrameD()[this.actionIndex][part] & 0xF0) != 0) {
				transform = 2;
			}

			if ((this.data[typeIndex].getFrameD()[this.actionIndex][part] & 0xF) != 0) {
				transform |= 1;
			}

			if (ImageCache.images[this.imageIndex] != null) {
				temp.setClip(this.drawX, this.drawY, this.data[typeIndex].getSpriteWidths()[this.partIndex], this.data[typeIndex].getSpriteHeights()[this.partIndex]);

				if (transform == 0) {
					temp.drawImage(ImageCache.images[this.imageIndex], this.drawX - this.data[typeIndex].getSpriteX()[this.partIndex], this.drawY - this.data[typeIndex].getSpriteY()[this.partIndex], 20);
				}
				else
					temp.drawRegion(ImageCache.images[this.imageIndex], this.data[typeIndex].getSpriteX()[this.partIndex], this.data[typeIndex].getSpriteY()[this.partIndex], this.data[typeIndex].getSpriteWidths()[this.partIndex], this.data[typeIndex].getSpriteHeights()[this.partIndex], transform, this.drawX, this.drawY, 20);
			}
		}
		int actionWidth = xEnd - xBegin;
		int actionHeight = yEnd - yBegin;
		int[] rgbData = new int[actionWidth * actionHeight];

		tempActionImage.getRGB(rgbData, 0, actionWidth, 0, 0, actionWidth, actionHeight);

		// pixels matching the top-left background color become transparent
		for (int pixel = rgbData.length - 1; pixel >= 0; pixel--) {
			// The loop runs downward, so rgbData[0] is replaced last and stays the reference color
			// for every other pixel. 16777215 has alpha 0, which makes those pixels transparent;
			// the others get alpha in the top byte, so 128 gives 0x80xxxxxx.
			if (rgbData[pixel] == rgbData[0])
				rgbData[pixel] = 16777215;
			else
				rgbData[pixel] = (rgbData[pixel] & 0xFFFFFF | alpha << 24);
		}
		// Adding the bounding-box origin puts the composite where the parts would land in
		// drawFrame.
		this.drawX = x + this.data[typeIndex].getActionTypes()[this.actionIndex] + xBegin;

		this.drawY = y + this.data[typeIndex].getActionFlags()[this.actionIndex] + yBegin;

		g.setClip(this.drawX, this.drawY, xEnd - xBegin, yEnd - yBegin);

		// processAlpha true makes drawRGB honour the alpha bytes written above.
		g.drawRGB(rgbData, 0, actionWidth, this.drawX, this.drawY, xEnd - xBegin, yEnd - yBegin, true);
	}

	/**
	 * Builds the same composite as drawFrameWithAlpha, keeps the opaque pixels, stretches it by
	 * level and draws it so the bottom edge stays put while it grows upward and evenly sideways.
	 */
	public final void drawFrameShadow(Graphics g, int x, int y, int typeIndex, int actionIndex, int frameIndex, byte level) {
		if (frameIndex >= this.data[typeIndex].getGroupLengths()[actionIndex]) {
			System.out.println("Action Frame Overflow:");
			System.out.println(new StringBuffer().append("type: ").append(Resources.typeNames[findTypeIndex(this.keys[typeIndex])]).toString());
			System.out.println(new StringBuffer().append("action: ").append(this.data[typeIndex].getGroupX()[actionIndex]).toString());

			System.out.println(new StringBuffer().append("frame state: ").append(frameIndex + 1).append("/").append(this.data[typeIndex].getGroupLengths()[actionIndex]).toString());

			frameIndex = 0;
		}

		this.actionIndex = this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex];

		this.partCount = this.data[typeIndex].getFrameCounts()[this.actionIndex];

		this.actionIndex = this.data[typeIndex].getGroupPartY()[actionIndex][frameIndex];

		this.partCount = this.data[typeIndex].getFrameCounts()[this.actionIndex];

		int xBegin = this.data[typeIndex].getFrameB()[this.actionIndex][0]; int yBegin = this.data[typeIndex].getFrameC()[this.actionIndex][0]; int xEnd = xBegin + this.data[typeIndex].getSpriteWidths()[this.data[typeIndex].getFrameA()[this.actionIndex][0] & 255]; int yEnd = yBegin + this.data[typeIndex].getSpriteHeights()[this.data[typeIndex].getFrameA()[this.actionIndex][0] & 255];

		// Local references to this record's arrays, used by both loops below.
		byte[] frameA = this.data[typeIndex].getFrameA()[this.actionIndex];
		byte[] spriteIds = this.data[typeIndex].getSpriteIds();
		int[] imageIndices = this.data[typeIndex].getImageIndices();
		byte[] frameD = this.data[typeIndex].getFrameD()[this.actionIndex];
		byte[] frameB = this.data[typeIndex].getFrameB()[this.actionIndex];
		byte[] frameC = this.data[typeIndex].getFrameC()[this.actionIndex];
		short[] spriteWidths = this.data[typeIndex].getSpriteWidths();
		short[] spriteHeights = this.data[typeIndex].getSpriteHeights();
		short[] spriteX = this.data[typeIndex].getSpriteX();
		short[] spriteY = this.data[typeIndex].getSpriteY();

		for (int part = this.partCount - 1; part > 0; part--) {
			this.partIndex = frameA[part];
			if (this.partIndex < 0) this.partIndex += 256;

			xBegin = Math.min(xBegin, frameB[part]);

			yBegin = Math.min(yBegin, frameC[part]);

			xEnd = Math.max(xEnd, frameB[part] + spriteWidths[this.partIndex]);

			yEnd = Math.max(yEnd, frameC[part] + spriteHeights[this.partIndex]);
		}

		Image tempActionImage = Image.createImage(xEnd - xBegin, yEnd - yBegin);
		Graphics temp = tempActionImage.getGraphics();

		for (int part = 0; part < this.partCount; part++) {
			this.partIndex = frameA[part];
			if (this.partIndex < 0) this.partIndex += 256;
			this.imageIndex = imageIndices[spriteIds[this.partIndex]];

			this.drawX = frameB[part] - xBegin;
			this.drawY = frameC[part] - yBegin;

			int transform = 0;
			if ((frameD[part] & 0xF0) != 0) transform = 2;
			if ((frameD[part] & 0xF) != 0) transform |= 1;

			Image img = ImageCache.images[this.imageIndex];
			if (img != null) {
				temp.setClip(this.drawX, this.drawY, spriteWidths[this.partIndex], spriteHeights[this.partIndex]);
				if (transform == 0) {
					temp.drawImage(img, 
						this.drawX - spriteX[this.partIndex], 
						this.drawY - spriteY[this.partIndex], 20);
				} else {
					temp.drawRegion(img, spriteX[this.partIndex], spriteY[this.partIndex], spriteWidths[this.partIndex], spriteHeights[this.partIndex], transform, this.drawX, this.drawY, 20);
				}
			}
		}
		int actionWidth = xEnd - xBegin;
		int actionHeight = yEnd - yBegin;
		int[] rgbData = new int[actionWidth * actionHeight];

		tempActionImage.getRGB(rgbData, 0, actionWidth, 0, 0, actionWidth, actionHeight);

		for (int pixel = rgbData.length - 1; pixel >= 0; pixel--) {
			if (rgbData[pixel] == rgbData[0]) {
				// Pixels other than the background keep the color and alpha they were read with.
				rgbData[pixel] = 16777215;
			}
		}

		// stretch the frame by the level to form the shadow
		rgbData = GameUtil.scaleBuffer(rgbData, actionWidth, actionHeight, actionWidth + level * 3 / 4, actionHeight + level);

		// Unscaled position of the composite, as in drawFrameWithAlpha.
		this.drawX = x + this.data[typeIndex].getActionTypes()[this.actionIndex] + xBegin;

		this.drawY = y + this.data[typeIndex].getActionFlags()[this.actionIndex] + yBegin;

		// The width grows by level*3/4, centered by shifting left half of that, and the height
		// grows by level upward. With level 8, width gains 6 with a shift of 3, and height gains 8
		// with a shift of 8.
		g.setClip(this.drawX - (level * 3 / 4 >> 1), this.drawY - level, actionWidth + level * 3 / 4, actionHeight + level);

		// The scan length equals the stretched width, matching the buffer from scaleBuffer.
		g.drawRGB(rgbData, 0, actionWidth + level * 3 / 4, this.drawX - (level * 3 / 4 >> 1), this.drawY - level, actionWidth + level * 3 / 4, actionHeight + level, true);
	}

	/**
	 * Returns the stream of the file being read; it is only meaningful while loadAnimFiles is
	 * reading.
	 */
	static DataInputStream getStream(AnimPlayer animPlayer)
  {
    return animPlayer.stream;
  }

  /**
   * Reads exactly length bytes and decodes them with the platform default encoding; a short stream
   * throws EOFException.
   */
  static String readString(AnimPlayer animPlayer, int length)
    throws IOException
  {
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++)
      bytes[i] = animPlayer.stream.readByte();
    animPlayer.text = new String(bytes, 0, length);
    return animPlayer.text;
  }
}
