/*
 * Keeps a table of image slots, each holding a resource name without extension, a palette variant,
 * a reference count and the decoded Image. acquireImage and releaseImage change the counts and
 * place slots on pending-load or pending-unload lists instead of reading or dropping images at
 * once. loadPending, loadImage and unloadPending later apply those lists. readImage reads a .rsp
 * resource, restores the PNG header and the altered bytes, optionally overwrites the PLTE chunk
 * from a .pal resource, and decodes the result. All state is static, so the constructor must run
 * before any image is acquired, and reset drops the tables.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private static DataInputStream resourceStream;
    private static DataInputStream palStream;
    private static int dataLength;
    /**
     * Buffer for the resource being decoded, shared by readImage, readInt and applyPalette, so
     * only one image can be decoded at a time.
     */
    private static byte[] data;
    private static int readPos;
    private static byte[] pngSignature;
    private static int capacity;
    /**
     * Number of slots whose name is set. Acquiring a new name raises it and unloadPending lowers
     * it.
     */
    private static int loadedCount;
    public static Image[] images;
    private static String[] names;
    private static int[] variants;
    private static byte[] refCounts;
    /**
     * Number of valid entries at the front of pendingLoad.
     */
    public static int loadCount;
    /**
     * Slots waiting for their image to be read. The array grows by ten when full, and
     * pendingUnload works the same way.
     */
    private static int[] pendingLoad;
    private static int pendingUnloadCount;
    private static int[] pendingUnload;

    // PNG signature followed by the start of the IHDR chunk
    static {
        byte[] header = new byte[16];
        header[0] = -119;
        header[1] = 80;
        header[2] = 78;
        header[3] = 71;
        header[4] = 13;
        header[5] = 10;
        header[6] = 26;
        header[7] = 10;
        header[11] = 13;
        header[12] = 73;
        header[13] = 72;
        header[14] = 68;
        header[15] = 82;
        pngSignature = header;
    }

    public ImageCache() {
        readPos = 0;
        capacity = 50;
        loadedCount = 0;
        images = new Image[capacity];
        names = new String[capacity];
        variants = new int[capacity];
        refCounts = new byte[capacity];

        for (int index = capacity - 1; index >= 0; --index) {
            refCounts[index] = 0;
        }

        loadCount = 0;
        pendingLoad = new int[10];
        pendingUnloadCount = 0;
        pendingUnload = new int[10];
    }

    /**
     * Reads four bytes at readPos, lowest byte first, and advances readPos by four. Adding 256 and
     * masking with 255 maps each signed byte to 0..255, so byte -1 becomes 255.
     */
    private static int readInt() {
        return (data[readPos++] + 256 & 255)
                + ((data[readPos++] + 256 & 255) << 8)
                + ((data[readPos++] + 256 & 255) << 16)
                + ((data[readPos++] + 256 & 255) << 24);
    }

    /**
     * Only the tables are nulled; loadedCount, loadCount and the pending lists keep their values,
     * so the constructor must run again before the cache is reused.
     */
    public static void reset() {
        readPos = 0;
        dataLength = 0;
        data = null;
        images = null;
        names = null;
        variants = null;
        refCounts = null;
    }

    /**
     * If the slot is waiting to be unloaded, its image is still in place, so the request cancels
     * that unload instead of queuing a load. Otherwise the slot is added once, and a duplicate is
     * ignored.
     */
    private static void queueLoad(int slot) {
        if(pendingUnloadCount > 0) {
            boolean found = false;

            int i;
            for(i = pendingUnloadCount - 1; i >= 0; --i) {
                if(pendingUnload[i] == slot) {
                    found = true;
                    break;
                }
            }

            if(found) {
                // Shifts the later entries left by one to close the gap, keeping their order.
                while(i < pendingUnloadCount - 1) {
                    pendingUnload[i] = pendingUnload[i + 1];
                    ++i;
                }

                --pendingUnloadCount;
                return;
            }
        }

        for(int i = loadCount - 1; i >= 0; --i) {
            if(pendingLoad[i] == slot) {
                return;
            }
        }

        int[] grown;
        if(loadCount == pendingLoad.length) {
            grown = new int[loadCount + 10];
            System.arraycopy(pendingLoad, 0, grown, 0, loadCount);
            pendingLoad = grown;
        }

        pendingLoad[loadCount++] = slot;
    }

    public static int acquireImage(String name) {
        return acquireImage(name, -1);
    }

    /**
     * The name is cut at its first dot, so "hero.png" and "hero" share a slot. The scan stops at
     * the first slot with the same name and variant, or after passing loadedCount named slots, and
     * notes the first empty slot along the way. A new name goes into that empty slot, or at index
     * seen when there is none, with count 1 and a queued load. For example, with slots 0..2 named
     * and no match, the loop exits with seen 3 and the name goes to slot 3.
     */
    public static int acquireImage(String name, int variant) {
        int seen = 0;
        int slot = 0;
        int freeSlot = -1;
        int index;
        if((index = name.indexOf(".")) > -1) {
            name = name.substring(0, index);
        }

        while (seen < loadedCount && (names[slot] == null || !name.equals(names[slot]) || variant != variants[slot])) {
            if(names[slot] == null) {
                if(freeSlot == -1) {
                    freeSlot = slot;
                }
            } else {
                ++seen;
            }

            ++slot;
            if(slot == capacity) {
                break;
            }
        }

        index = 0;
        // Reaching capacity means every slot was scanned without a match. Returns -1 when no empty
        // slot was seen either.
        if(slot == capacity) {
            if(freeSlot != -1) {
                names[freeSlot] = name;
                variants[freeSlot] = variant;
                refCounts[freeSlot] = 1;
                ++loadedCount;
                queueLoad(freeSlot);
                return freeSlot;
            } else {
                System.out.println("Error: Image buffer overflow.");
                return -1;
            }
        } else {
            if(seen == loadedCount) {
                if(freeSlot != -1) {
                    names[freeSlot] = name;
                    variants[freeSlot] = variant;
                    refCounts[freeSlot] = 1;
                    queueLoad(freeSlot);
                    ++loadedCount;
                    index = freeSlot;
                } else {
                    names[seen] = name;
                    variants[seen] = variant;
                    refCounts[seen] = 1;
                    queueLoad(seen);
                    ++loadedCount;
                    index = seen;
                }
            } else {
                index = slot;
                // A named slot with count zero has been queued for unload by releases, and
                // queueLoad then cancels that unload.
                if(refCounts[slot] == 0) {
                    queueLoad(slot);
                }

                ++refCounts[slot];
            }

            return index;
        }
    }

    /**
     * If the slot still waits to be loaded, the release only cancels that load, and the slot keeps
     * its name with a count of zero and no image. Otherwise the slot is queued for unload once.
     */
    private static void queueUnload(int slot) {
        if(loadCount > 0) {
            boolean found = false;

            int i;
            for(i = loadCount - 1; i >= 0; --i) {
                if(pendingLoad[i] == slot) {
                    found = true;
                    break;
                }
            }

            if(found) {
                while(i < loadCount - 1) {
                    pendingLoad[i] = pendingLoad[i + 1];
                    ++i;
                }

                --loadCount;
                return;
            }
        }

        for(int i = pendingUnloadCount - 1; i >= 0; --i) {
            if(pendingUnload[i] == slot) {
                return;
            }
        }

        int[] grown;
        if(pendingUnloadCount == pendingUnload.length) {
            grown = new int[pendingUnloadCount + 10];
            System.arraycopy(pendingUnload, 0, grown, 0, pendingUnloadCount);
            pendingUnload = grown;
        }

        pendingUnload[pendingUnloadCount++] = slot;
    }

    /**
     * Matches only variant -1, so slots acquired with a palette variant can only be released by
     * index. Reaching zero or below queues an unload, and the image stays until unloadPending
     * runs.
     */
    public static void releaseImage(String name) {
        int seen = 0;
        int slot = 0;
        int variant = -1;
        int index;
        if((index = name.indexOf(".")) > -1) {
            name = name.substring(0, index);
        }

        while (seen < loadedCount && (names[slot] == null || !name.equals(names[slot]) || variant != variants[slot])) {
            if(names[slot] != null) {
                ++seen;
            }

            ++slot;
            if(slot == capacity) {
                break;
            }
        }

        if(seen == loadedCount) {
            System.out.println("Error: " + name + ".rsp not exist when deleteImage.");
        } else {
            --refCounts[slot];
            if(refCounts[slot] <= 0) {
                queueUnload(slot);
            }

        }
    }

    /**
     * Ignores indexes outside the table, including the -1 that acquireImage returns on overflow.
     */
    public static void releaseImage(int slot) {
        if(slot >= 0 && slot < refCounts.length) {
            --refCounts[slot];
            if(refCounts[slot] <= 0) {
                queueUnload(slot);
            }

        }
    }

    /**
     * Pending unloads are applied first, then every queued slot is read and the list is emptied.
     */
    public static void loadPending() {
        unloadPending();

        for(int i = loadCount - 1; i >= 0; --i) {
            images[pendingLoad[i]] = readImage(names[pendingLoad[i]], variants[pendingLoad[i]]);
        }

        loadCount = 0;
    }

    /**
     * Reads the single entry at position count-1, so loading can be spread over calls; count 0
     * applies pending unloads instead. The list clears only when count equals loadCount, so
     * callers count up. For example, with loadCount 3, calls with 1, 2 and 3 load entries 0, 1 and
     * 2, and the third call sets loadCount to 0.
     */
    public static void loadPending(int count) {
        if(count <= loadCount && count >= 0) {
            if(count == 0) {
                unloadPending();
            } else {
                --count;
                images[pendingLoad[count]] = readImage(names[pendingLoad[count]], variants[pendingLoad[count]]);
                if(count == loadCount - 1) {
                    loadCount = 0;
                }

            }
        }
    }

    /**
     * Reads one queued slot now and removes it from the list. Returns -1 and leaves the list as it
     * was when the slot is not queued or its image cannot be read.
     */
    public static int loadImage(int slot) {
        if(loadCount == 0) {
            System.out.println("Error: image " + names[slot] + ".rsp not found in load list.");
            return -1;
        } else {
            int i;
            for(i = loadCount - 1; i >= 0 && pendingLoad[i] != slot; --i) {
                if(i == 0) {
                    System.out.println("Error: image " + names[slot] + ".rsp not found in load list.");
                    return -1;
                }
            }

            images[slot] = readImage(names[slot], variants[slot]);
            if(images[slot] == null) {
                return -1;
            } else {
                while(i < loadCount - 1) {
                    pendingLoad[i] = pendingLoad[i + 1];
                    ++i;
                }

                --loadCount;
                return slot;
            }
        }
    }

    /**
     * Clears the image, name and count of each slot waiting to unload, freeing it for
     * acquireImage, and lowers loadedCount once per slot.
     */
    public static void unloadPending() {
        for(int i = pendingUnloadCount - 1; i >= 0; --i) {
            --loadedCount;
            images[pendingUnload[i]] = null;
            names[pendingUnload[i]] = null;
            refCounts[pendingUnload[i]] = 0;
        }

        pendingUnloadCount = 0;
    }

    /**
     * Reads an 8-byte header: the first int must equal a fixed format value, and the second gives
     * the body size. The body is read into data from offset 16. For example, a size of 1000 gives
     * a dataLength of 1016 and fills bytes 16 to 1015. Returns null if the resource is missing,
     * the format value differs or reading fails.
     */
    private static Image readImage(String name, int variant) {
        int index;
        if((index = name.indexOf(".")) > -1) {
            name = name.substring(0, index);
            name.trim();
        }

        try {
            // "".getClass() is String.class, used here to load a resource by absolute path.
            InputStream raw = "".getClass().getResourceAsStream("/" + name + ".rsp");
            resourceStream = raw == null ? null : new DataInputStream(raw);
            System.out.print(name + "   ok  ");
            if(resourceStream == null) {
                System.out.println(name + ".rsp not exist!");
                return null;
            }

            System.out.print("one   ");
            data = null;
            data = new byte[8];
            resourceStream.readFully(data, 0, 8);
            System.out.print("two  ");
            readPos = 0;
            if(readInt() != 808594993) {
                System.out.println("RSPacker version error.Please update your RSPacker.exe to version 1.20.");
                resourceStream.close();
                return null;
            }

            System.out.print("three  ");
            System.out.println(name + "    exist");
            dataLength = 16 + readInt();
            data = null;
            data = new byte[dataLength];
            resourceStream.readFully(data, 16, dataLength - 16);
            readPos = 0;
            resourceStream.close();
            resourceStream = null;
        } catch (IOException e) {
            System.out.println("Resource() error:" + e);
            try {
                resourceStream.close();
            } catch (IOException ignored) {
            }
            return null;
        }

        // undo the scrambling of every eighth byte
        for(index = 16; index < dataLength; index += 8) {
            data[index] = (byte)(~(data[index] - 170));
        }

        // Runs after the loop above, which starts at 16, so these 16 header bytes are written
        // as-is.
        for(index = 0; index < 16; ++index) {
            data[index] = pngSignature[index];
        }

        // Variant -1 keeps the palette stored in the resource; any other value reads a
        // replacement, so variant 2 of hero reads /pal/hero_2.pal.
        if(variant >= 0) {
            applyPalette(name + "_" + variant);
        }

        Image image = null;
        System.gc();
        image = Image.createImage(data, 0, dataLength);
        return image;
    }

    /**
     * Finds the first PLTE chunk type, reads the chunk length from the four bytes before it, and
     * overwrites the chunk data and its CRC from the .pal resource. data is left unchanged if no
     * PLTE is found or the file is missing.
     */
    private static void applyPalette(String paletteName) {
        int chunkPos = 0;

        // find the PLTE chunk type
        for(int i = 0; i < dataLength; ++i) {
            if(data[i] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
                chunkPos = i;
                break;
            }
        }

        // Position 0 can stand for "not found" because data starts with the PNG signature, so PLTE
        // never begins there.
        if(chunkPos == 0) {
            return;
        }

        // chunk length plus the CRC that follows the data
        int length = ((data[chunkPos - 4] & 255) << 24
                | (data[chunkPos - 3] & 255) << 16
                | (data[chunkPos - 2] & 255) << 8
                | (data[chunkPos - 1] & 255)) + 4;

        byte[] palette = null;
        try {
            InputStream raw = "".getClass().getResourceAsStream("/pal/" + paletteName + ".pal");
            if((palStream = raw == null ? null : new DataInputStream(raw)) == null) {
                return;
            }

            // The .pal file must hold at least length bytes, or readFully throws and the image
            // keeps its own palette. For example, a 48-byte chunk reads 52 bytes: 48 colour bytes
            // and the 4-byte CRC.
            palette = new byte[length];
            palStream.readFully(palette, 0, length);
            palStream.close();
        } catch (IOException e) {
            System.out.println("Resource() error:" + e);
            return;
        }

        // Writing starts four bytes past the chunk type, at the first data byte.
        for(int i = 0; i < length; ++i) {
            data[chunkPos + 4 + i] = palette[i];
        }

    }
}
