/*
 * Runs one playable map scene. It loads a tile map, turns the map's placed events into actor pools
 * for objects, enemies, effects and particles, and on each frame updates, collides, triggers and
 * draws those actors. The calls must come in order: the constructor, then loadLevel, then
 * runLoadStep with rising step numbers up to lastLoadStep, and only then updateScene and render
 * each frame. The player, the objects pool and the counts are static, so the static helpers here
 * and other classes share them. State that must outlive the scene is written into
 * GameScreen.sceneStates by saveStateFor when enterScene leaves, and loadLevel reads it back on
 * the next visit. An action of 0 marks an actor slot as idle: the update and draw loops skip it
 * and the spawn methods reuse it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Names used here without a declaration, such as levelParams, typeKeys, difficultyScale and
 * rewards, can only be inherited from the Resources interface, since this class has no other
 * supertype.
 */
public final class LevelScene implements Resources
{
	private TileMap map;
	/**
	 * The animation data store. loadLevel releases it and then asks it to load every type id that
	 * markSeen collected, and setData hands it to each actor so they all draw from the same loaded
	 * set.
	 */
	private AnimPlayer cache;
	
	/**
	 * The map size in tiles, copied from the map right after loadMap. findGround uses it to clamp
	 * its column and row ranges.
	 */
	public int mapCols, mapRows;
	/**
	 * Shift amounts that turn pixels into tiles; 4 means 16-pixel tiles, so tileAt(37, 70) reads
	 * cell (2, 4).
	 */
	public int tileShiftX = 4, tileShiftY = 4;
	public int cameraStep;
	
	private int layerCount;
	private DisplayConfig camera;

	/**
	 * The runLoadStep value that sets up the actors. It is one past the last image step, so the
	 * images are loaded before any actor gets its data.
	 */
	public int lastLoadStep;
	/**
	 * The distinct type ids that loadLevel registers through markSeen. It is allocated in
	 * loadLevel with room for typeKeys.length entries, so markSeen must not run before the first
	 * loadLevel.
	 */
	private static short[] seenIds;
	
	/**
	 * Slope segment end points as (x, y) pixel pairs, built from map cells of value 3. Points pair
	 * up as start and end, and the 20 ints hold 10 points. Unused entries are -1.
	 */
	public int[] slopeLines = new int[20];
	/**
	 * Ceiling points as (x, y) pixel pairs, built from map cells of value 2 in row-major order.
	 * Unused entries are -1.
	 */
	public int[] ceilingLines = new int[20];
	
	private int slopePointCount;
	private int ceilingPointCount;
	
	/**
	 * The number of events of kind 180 counted by loadLevel.
	 */
	private int bossCount;
	
	/**
	 * The player actor is static, so the static collision helpers and other classes can read it
	 * without holding a scene.
	 */
	public static Actor player = new Actor((short)0);
	public Actor[] enemies;
	public static int enemyCount;
	/**
	 * A queue of 5 event triples: (object type, link id, count). A type of 0 or less marks a free
	 * triple. addEvent fills it and triggerEvents consumes it.
	 */
	public int[] events = new int[15];
	public static Actor[] objects;
	public static int objectCount;
	public Actor[] effects;
	public Actor[] particles;
	
	private static int seenCount;
	
	/**
	 * Three gate triples: (tip id, x, y). A tip id of -1 means the triple is unused, and -4 means
	 * the tip has already fired. loadLevel fills the triples from events of kind 106, and
	 * checkTipTriggers reads them.
	 */
	private int[] gateSlots = new int[9];
	/**
	 * One key triple: (cutscene id, x, y). It uses the same -1 and -4 markers as gateSlots. It is
	 * filled from events of kind 107 and read by checkCutsceneTriggers.
	 */
	private int[] keySlots = new int[3];
	/**
	 * One dialog record of 5 ints. Index 0 is the active flag, index 2 is a vertical drift and
	 * index 4 is an age that updateScene advances.
	 */
	public int[] dialogs = new int[5];
	
	public static int screenShake = -1;
	public static int pendingScene;
	
	public static int screenWidth = 240;
	
	/**
	 * Three palettes of 8 colours. render paints 8 horizontal bands, each 40 px high, from the
	 * palette chosen by bgIndex, so bgIndex must be 0, 1 or 2.
	 */
	private int[] bgColors = {
		0x6D5432, 0x8C622F, 0xAA712D, 0xC37F2B,
		0xD18B2B, 0xD5972D, 0xD59D35, 0xD3A13E,
		0x030101, 0x030101, 0x0C0505, 0x160808,
		0x1F0C0C, 0x270F0F, 0x2E1212, 0x351414,
		0x565655, 0x585D5E, 0x626361, 0x585D5E,
		0x4A5760, 0x3D515D, 0x35495D, 0x2F3E57
	};
	
	public static int bgIndex;
	
	/**
	 * drawWipe's state: the column height, growing by 50 a call up to 300, and the shrink step,
	 * growing by 4 once that height is reached.
	 */
	private int wipeHeight;
	private int wipeStep;
	
	/**
	 * Five floating number records of 7 shorts: [0] active flag, [1] x, [2] y, [3] value, [4] age
	 * in ticks, [5] a field cleared on expiry, and [6] style, where 1 means big digits and a crit
	 * flash.
	 */
	private short[][] floatingTexts = new short[5][7];
	
	/**
	 * Builds a 240 by 320 map view and a fresh data store. camera is always null on a new
	 * instance, so the check always creates it. It then reads the arrival kind from the first
	 * entry of the current scene's levelParams row.
	 */
	public LevelScene()
	{
		map = new TileMap(240, 320);
		cache = new AnimPlayer();
		if(camera == null)
		{
			camera = new DisplayConfig(this);
		}
		cameraStep = 12;
		GameScreen.arrivalKind = (byte)levelParams[GameScreen.sceneId][0];
	}
	
	/**
	 * Empties every actor pool and drops the arrays, and resets the counts. Every array is null
	 * afterwards, so the update and draw loops must not run until loadLevel and runLoadStep have
	 * rebuilt the pools.
	 */
	public final void clearObjects()
	{
		if(objects != null)
		{
			for(int i = objects.length - 1; i >= 0; i--)
			{
				objects[i] = null;
			}
		}
		if(enemies != null)
		{
			for(int i = enemies.length - 1; i >= 0; i--)
			{
				enemies[i] = null;
			}
		}
		if(particles != null)
		{
			for(int i = particles.length - 1; i >= 0; i--)
			{
				particles[i] = null;
			}
		}
		if(effects != null)
		{
			for(int i = effects.length - 1; i >= 0; i--)
			{
				effects[i] = null;
			}
		}
		objectCount = 0;
		enemyCount = 0;
		objects = null;
		enemies = null;
		particles = null;
		effects = null;
		bossCount = 0;
	}
	
	/**
	 * Appends a type id to seenIds unless it is already there, using a linear scan. For example,
	 * with seenIds {0, 400} and seenCount 2, markSeen(400) stops at i = 1 and adds nothing, while
	 * markSeen(406) runs i up to 2 and stores 406 at index 2.
	 */
	private static void markSeen(short miss)
	{
		int i = 0;
		// On an empty list there is nothing to compare against, so the id is stored at once. The
		// while loop below reads seenIds[0] before it checks the count.
		if(seenCount == 0)
		{
			seenIds[seenCount] = miss;
			seenCount++;
			return;
		}
		while(miss != seenIds[i])
		{
			i++;
			if(i == seenCount)
			{
				break;
			}
		}
		if(i == seenCount)
		{
			seenIds[seenCount] = miss;
			seenCount++;
		}
	}
	
	/**
	 * Drops the actor arrays and releases the map and the data store. Both map and cache are null
	 * afterwards, so the scene cannot be loaded again; a new LevelScene is needed.
	 */
	public final void dispose()
	{
		objects = null;
		enemies = null;
		effects = null;
		particles = null;
		if(map != null)
		{
			map.release();
			map = null;
		}
		if(cache != null)
		{
			cache.release();
			cache = null;
		}
	}
	
	/**
	 * Builds the scene from the named map in phases. It loads the map, allocates the pools,
	 * derives slope and ceiling points, turns each placed event into an actor or a trigger slot,
	 * registers the type ids to load, and then frees the map's event data. Any exception is caught
	 * and printed together with the last progress marker.
	 */
	public final void loadLevel(String level)
	{
		objectCount = 0;
		enemyCount = 0;
		map.loadMap(level);
		mapCols = map.mapWidth;
		mapRows = map.mapHeight;
		layerCount = map.layerCount;
		seenCount = 0;
		seenIds = new short[typeKeys.length];
		// The world size in pixels is 16 times the tile size; 30 columns give a map 480 px wide.
		GameScreen.mapWidth = mapCols << 4;
		GameScreen.mapHeight = mapRows << 4;
		// progress marker printed if loading fails
		short miss = 0;
		try
		{
			
			// The store is released before any new types are registered, so the loadTypes call at
			// the end starts from an empty set.
			cache.release();
			// These pools are sized from objectCount and enemyCount as they stand after
			// map.loadMap has run. Every object and enemy event fills the first null slot of its
			// pool.
			objects = new Actor[objectCount];
			enemies = new Actor[enemyCount];
			effects = new Actor[5];
			GameScreen.effects = new Actor[15];
			particles = new Actor[10];
			miss = 222;
			slopePointCount = 0;
			ceilingPointCount = 0;
			// Resetting to -1 marks every point and trigger slot as unused before the scans below
			// fill some of them.
			slopeLines = GameUtil.fillIntArray(slopeLines, -1);
			ceilingLines = GameUtil.fillIntArray(ceilingLines, -1);
			
			miss = 444;
			gateSlots = GameUtil.fillIntArray(gateSlots, -1);
			keySlots = GameUtil.fillIntArray(keySlots, -1);
			miss = 555;
			// Walks the map column by column, so slope cells pair up in the order they appear from
			// left to right.
			for(int m = 0; m < mapCols; m++)
			{
				for(int j = 0; j < mapRows; j++)
				{
					if(map.getCell(m, j) != 3)
					{
						continue;
					}
					// An odd index closes a segment at the cell's right edge and top, paired with
					// the start point recorded just before. If the end's top y is not above the
					// start, the line is made to run downward. For example, a start at cell (2, 5)
					// is stored as (32, 96). An end at cell (4, 3) becomes (80, 48), a rising
					// line. An end at cell (4, 7) gives (80, 112); since 112 >= 96, the end moves
					// to 128 and the start rises to 80.
					if(slopePointCount % 2 == 1)
					{
						slopeLines[slopePointCount << 1] = m + 1 << 4;
						slopeLines[(slopePointCount << 1) + 1] = j << 4;
						if(slopeLines[(slopePointCount << 1) + 1] >= slopeLines[(slopePointCount - 1 << 1) + 1])
						{
							slopeLines[(slopePointCount << 1) + 1] = j + 1 << 4;
							slopeLines[(slopePointCount - 1 << 1) + 1] -= 16;
						}
					}
					else
					{
						// An even index opens a segment at the cell's left edge and bottom.
						slopeLines[slopePointCount << 1] = m << 4;
						slopeLines[(slopePointCount << 1) + 1] = j + 1 << 4;
					}
					slopePointCount++;
				}
			}
			// Ceiling cells are scanned row by row. Even points take the cell's left edge and odd
			// points its right edge, and y sits 6 px above the row's top, so cell (3, 4) at even
			// index gives (48, 58).
			for(int j = 0; j < mapRows; j++)
			{
				for(int m = 0; m < mapCols; m++)
				{
					if(map.getCell(m, j) != 2)
					{
						continue;
					}
					ceilingLines[ceilingPointCount << 1] = (ceilingPointCount % 2 == 1 ? m + 1 : m) << 4;
					ceilingLines[(ceilingPointCount << 1) + 1] = (j << 4) - 6;
					ceilingPointCount++;
				}
			}
			bossCount = 0;
			
			miss = 11;
			// Each event is dispatched on its kind. Kind 180 only adds to bossCount, and kinds
			// 182, 500, 184, 181 and 185 create nothing here. Every other kind goes through the
			// range checks below.
			for(int b = 0; b < map.eventCount; b++)
			{
				miss = map.eventKinds[b];
				if(map.eventKinds[b] == 180)
				{
					miss = 23;
					for(int m = 0; m < map.itemCounts[b]; m++)
					{
						miss = 25;
					}
					bossCount++;
					miss = 13;
				}
				else if(map.eventKinds[b] == 182)
				{
					miss = 13;
				}
				else if(map.eventKinds[b] != 500 && map.eventKinds[b] != 184 && map.eventKinds[b] != 181 && map.eventKinds[b] != 185)
				{
					// Kinds 200 to 399 become objects in group 2, placed in the first null slot.
					// If every slot is taken, the event is skipped.
					if(map.eventKinds[b] >= 200 && map.eventKinds[b] <= 399)
					{
						miss = 344;
						int j = 0;
						while(j < objects.length)
						{
							if(objects[j] == null)
							{
								objects[j] = new Actor(map.eventKinds[b]);
								objects[j].group = typeCategory(map.eventKinds[b]);
								objects[j].startX = map.eventXs[b];
								objects[j].startY = map.eventYs[b];
								// bounds is filled with -1 before the properties are applied, so
								// any bound the map does not set stays -1.
								objects[j].bounds = GameUtil.fillShortArray(objects[j].bounds, -1);
								// Some object types need a second type's data as well, so that id
								// is registered alongside their own.
								if(objects[j].typeId == 220)
								{
									markSeen((short) 505);
								}
								if(objects[j].typeId == 221)
								{
									markSeen((short) 506);
								}
								markSeen(map.eventKinds[b]);
								for(int m = 0; m < map.itemCounts[b]; m++)
								{
									applyProp(objects[j], b, m);
								}
								// The saved state for this slot index is applied: -2 means nothing
								// is saved, -1 is used as is, and any other value is raised by 1
								// to undo the minus 1 in saveStateFor. A saved 2 therefore
								// restores action 3. The match is by slot index, so it relies on
								// the map listing its object events in the same order on each
								// load.
								if(GameScreen.sceneStates[GameScreen.sceneId][0][j] != -2)
								{
									if(GameScreen.sceneStates[GameScreen.sceneId][0][j] == -1)
									{
										objects[j].initialAction = GameScreen.sceneStates[GameScreen.sceneId][0][j];
									}
									else
									{
										objects[j].initialAction = (byte)(GameScreen.sceneStates[GameScreen.sceneId][0][j] + 1);
									}
								}
								miss = 999;
								break;
							}
							j++;
						}
					}
					// Kinds 10 to 99 become enemies in group 1. Their properties are applied the
					// same way, but they get no saved-state restore.
					if(map.eventKinds[b] >= 10 && map.eventKinds[b] <= 99)
					{
						int j = 0;
						while(j < enemies.length)
						{
							if(enemies[j] == null)
							{
								enemies[j] = new Actor(map.eventKinds[b]);
								enemies[j].group = typeCategory(map.eventKinds[b]);
								enemies[j].startX = map.eventXs[b];
								enemies[j].startY = map.eventYs[b];
								if(enemies[j].typeId == 11)
								{
									markSeen((short) 500);
								}
								if(enemies[j].typeId == 15)
								{
									markSeen((short) 508);
								}
								markSeen(map.eventKinds[b]);
								for(int m = 0; m < map.itemCounts[b]; m++)
								{
									applyProp(enemies[j], b, m);
								}
								System.out.println(new StringBuffer("enemy[e].state==").append(enemies[j].initialAction).toString());
								break;
							}
							j++;
						}
					}
					if(map.eventKinds[b] >= 100 && map.eventKinds[b] <= 199)
					{
						// A gate event takes the first unused gate triple. Its tip id comes from
						// the property with key -3587 minus 1, then a saved value for that triple
						// replaces it unless the saved value is -2.
						if(map.eventKinds[b] == 106)
						{
							for(int j = 0; j < gateSlots.length / 3; j++)
							{
								if(gateSlots[j * 3] != -1)
								{
									continue;
								}
								for(int m = 0; m < map.itemCounts[b]; m++)
								{
									if(map.itemValues[b][m] == -3587)
									{
										gateSlots[j * 3] = map.itemBytes[b][m] - 1;
									}
								}
								gateSlots[j * 3 + 1] = map.eventXs[b];
								gateSlots[j * 3 + 2] = map.eventYs[b];
								if(GameScreen.sceneStates[GameScreen.sceneId][1][j] != -2)
								{
									gateSlots[j * 3] = GameScreen.sceneStates[GameScreen.sceneId][1][j];
								}
								break;
							}
						}
						// A key event takes the unused key triple in the same way. Here the -3587
						// property value is used unchanged, and a saved value replaces it unless
						// it is -2.
						if(map.eventKinds[b] == 107)
						{
							for(int j = 0; j < keySlots.length / 3; j++)
							{
								if(keySlots[j * 3] == -1)
								{
									for(int m = 0; m < map.itemCounts[b]; m++)
									{
										if(map.itemValues[b][m] == -3587)
										{
											keySlots[j * 3] = map.itemBytes[b][m];
										}
									}
									keySlots[j * 3 + 1] = map.eventXs[b];
									keySlots[j * 3 + 2] = map.eventYs[b];
									if(GameScreen.sceneStates[GameScreen.sceneId][2][j] != -2)
									{
										keySlots[j * 3] = GameScreen.sceneStates[GameScreen.sceneId][2][j];
									}
									break;
								}
							}
						}
					}
				}
			}
			// These type ids are registered on every load, and the checks that follow add extra
			// ids for specific scenes, so their data is present even when no event names them.
			markSeen((short) 0);
			markSeen((short) 400);
			markSeen((short) 406);
			markSeen((short) 501);
			markSeen((short) 507);
			markSeen((short) 402);
			markSeen((short) 403);
			markSeen((short) 404);
			markSeen((short) 405);
			markSeen((short) 408);
			markSeen((short) 410);
			if(GameScreen.sceneId == 37)
			{
				markSeen((short) 503);
				markSeen((short) 504);
			}
			if(GameScreen.sceneId == 4)
			{
				markSeen((short) 504);
			}
			if(GameScreen.sceneId == 56)
			{
				markSeen((short) 510);
			}
			if(GameScreen.sceneId == 48)
			{
				markSeen((short) 511);
			}
			if(GameScreen.sceneId == 34)
			{
				markSeen((short) 512);
			}
			miss = 3;
			// The event data is read only in the loop above, so the map's event arrays are dropped
			// once the actors and slots exist.
			map.eventKinds = null;
			map.eventXs = null;
			map.eventYs = null;
			map.itemCounts = null;
			map.itemTypes = null;
			map.itemValues = null;
			map.itemBytes = null;
			map.itemInts = null;
			map.itemShorts = null;
			map.itemStrings = null;
			miss = 4;
			// Queues loading of every registered type. The actual image loads happen later, step
			// by step, in runLoadStep.
			cache.loadTypes(seenCount, seenIds);
			miss = 6;
		}
		catch(Exception ex)
		{
			System.out.println(new StringBuffer("lableManage  Debug  ==").append(miss).append("  ").append(ex).toString());
		}
		// This line sits after the catch, so it is set even when loading failed part way. The
		// caller's step sequence therefore always ends with the actor setup step.
		lastLoadStep = ImageCache.loadCount + 1;
	}
	
	/**
	 * Performs one unit of deferred loading. Steps 0 to ImageCache.loadCount load one pending
	 * image each. The step equal to lastLoadStep attaches data to the player and to every object
	 * and enemy, sets per-type sizes and stats, and fills the effect and particle pools. Negative
	 * and other steps do nothing, and exceptions are printed and swallowed.
	 */
	public final void runLoadStep(int i)
	{
		if(i < 0)
		{
			return;
		}
		try
		{
			if(i <= ImageCache.loadCount)
			{
				ImageCache.loadPending(i);
				return;
			}
			if(i == lastLoadStep)
			{
				player.setSize(18, 45);
				player.setData(cache);
				player.setState((byte) 0, 2);
				if(objects != null)
				{
					for(int j = objects.length; --j >= 0;)
					{
						if(objects[j] != null)
						{
							// Each placed actor gets the shared data store and returns to the
							// start position recorded from its event before its per-type
							// adjustments.
							objects[j].setData(cache);
							objects[j].resetToStart();
							switch(objects[j].typeId)
							{
								case 231:
									objects[j].setSize(40, 5);
									break;
								case 225:
									objects[j].setSize(18, 18);
									break;
								case 236:
									objects[j].setAction(0);
									break;
							}
						}
					}
				}
				if(enemies != null)
				{
					for(int j = enemies.length; --j >= 0;)
					{
						if(enemies[j] != null)
						{
							enemies[j].setData(cache);
							enemies[j].resetToStart();
							switch(enemies[j].typeId)
							{
								case 10:
									// For the ordinary enemy types, the first and seventh stat
									// arguments are scaled as percentages by the difficultyScale
									// pair for the chapter: entry 2c scales the first and entry
									// 2c+1 scales the seventh. With currentChapter 1 and
									// difficultyScale[2] = 150, the first argument here is 300 *
									// 150 / 100 = 450.
									enemies[j].setStats(300 * difficultyScale[GameScreen.currentChapter << 1] / 100, 350, 0, 0, 0, rewards[0], 120 * difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
									enemies[j].setSize(15, 35);
									break;
								case 11:
									enemies[j].setStats(240 * difficultyScale[GameScreen.currentChapter << 1] / 100,300 * difficultyScale[GameScreen.currentChapter << 1] / 100, 0, 0, 0, rewards[0], 100 * difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
									enemies[j].setSize(15, 35);
									break;
								case 12:
									// Type 12 gets fixed stats in scene 4, other fixed stats while
									// bossBeaten is false, and action 0 once it is true. In scenes
									// 1 and 37 it is set to action 0 whatever the branch above
									// did.
									if(GameScreen.sceneId == 4)
									{
										enemies[j].setStats(10000, 10000, 200, 0, 1000, 1000, 120, 0);
										enemies[j].setSize(28, 48);
									}
									else if(!GameScreen.bossBeaten)
									{
										enemies[j].setStats(10000, 10000, 500, 0, 1500, 1500, 180, 0);
										enemies[j].setSize(28, 48);
									}
									else
									{
										enemies[j].setAction(0);
										enemies[j].setSize(28, 48);
									}
									if(GameScreen.sceneId == 1 || GameScreen.sceneId == 37)
									{
										enemies[j].setAction(0);
									}
									break;
								case 13:
									enemies[j].setStats(280 * difficultyScale[GameScreen.currentChapter << 1] / 100, 280, 0, 0, 0, rewards[0], 130 * difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
									enemies[j].setSize(12, 35);
									break;
								case 14:
									enemies[j].setStats(360 * difficultyScale[GameScreen.currentChapter << 1] / 100, 450, 0, 0, 0, rewards[0], 150 * difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
									enemies[j].setSize(20, 50);
									break;
								case 15:
									enemies[j].setStats(300 * difficultyScale[GameScreen.currentChapter << 1] / 100, 350, 0, 0, 0, rewards[0], 140 * difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
									enemies[j].setSize(15, 35);
									break;
								case 16:
									enemies[j].setStats(400 * difficultyScale[GameScreen.currentChapter << 1] / 100,500, 0, 0, 0, rewards[0], 200 * difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
									enemies[j].setSize(22, 50);
									break;
								case 17:
									enemies[j].setStats(320 * difficultyScale[GameScreen.currentChapter << 1] / 100,500, 0, 0, 0, rewards[0], 180 * difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
									enemies[j].setSize(32, 45);
									break;
								case 18:
									enemies[j].setStats(3000, 3000, 200, 0, 1000, 1000, 120, 0);
									enemies[j].setSize(22, 45);
									break;
								case 19:
									if(GameScreen.sceneId == 43)
									{
										enemies[j].setAction(0);
									}
									break;
								case 20:
									enemies[j].facing = 0;
									break;
								case 21:
									enemies[j].setStats(5000, 5000, 300, 0, 1200, 1200, 150, 0);
									enemies[j].setSize(40, 50);
									enemies[j].speed = 8;
									break;
								case 22:
									enemies[j].setStats(15000, 15000, 500, 0, 1800, 1800, 220, 0);
									enemies[j].setSize(50, 70);
									enemies[j].speed = 6;
									enemies[j].facing = 0;
									break;
								case 23:
									enemies[j].setStats(8000, 8000, 300, 0, 1200, 1200, 150, 0);
									enemies[j].setSize(33, 60);
									enemies[j].speed = 4;
									if(GameScreen.sceneId == 16)
									{
										enemies[j].setAction(0);
									}
									break;
								case 24:
									// Type 24 is set up and raised 100 px only while barrierDown
									// is false. Otherwise it is set to action 0.
									if(!GameScreen.barrierDown)
									{
										enemies[j].setStats(10000, 10000, 500, 500, 1500, 1500, 150, 0);
										enemies[j].setSize(50, 130);
										enemies[j].posY -= 100;
										enemies[j].speed = 5;
									}
									else
									{
										enemies[j].setAction(0);
									}
									break;
							}
						}
					}
				}
				// The pools are filled with fresh actors here: effects start in state 3 and
				// particles in state 4. spawnActor skips null slots, so nothing can be spawned
				// into effects before this step has run.
				int j;
				for(j = 0; j < effects.length; j++)
				{
					effects[j] = new Actor();
					effects[j].setState((byte) 3, 0);
				}
				for(j = 0; j < GameScreen.effects.length; j++)
				{
					GameScreen.effects[j] = new Actor();
					GameScreen.effects[j].setState((byte) 3, 0);
				}
				for(j = 0; j < particles.length; j++)
				{
					particles[j] = new Actor();
					particles[j].setState((byte) 4, 0);
				}
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return;
		}
	}
	
	/**
	 * Maps the current scene id to a chapter from 0 to 9 and, as a side effect, stores the scene's
	 * offset within that chapter. Scene 25 gives chapter 4 with sceneInChapter 2. Ids outside
	 * every range, such as 5, 17 or 45, return 0 and leave sceneInChapter unchanged.
	 */
	public static int worldIndex()
	{
		if(GameScreen.sceneId >= 0 && GameScreen.sceneId <= 4)
		{
			GameScreen.sceneInChapter = (short) GameScreen.sceneId;
			return 0;
		}
		if(GameScreen.sceneId >= 7 && GameScreen.sceneId <= 11)
		{
			GameScreen.sceneInChapter = (short) (GameScreen.sceneId - 7);
			return 1;
		}
		if(GameScreen.sceneId >= 12 && GameScreen.sceneId <= 16)
		{
			GameScreen.sceneInChapter = (short) (GameScreen.sceneId - 12);
			return 2;
		}
		if(GameScreen.sceneId >= 18 && GameScreen.sceneId <= 22)
		{
			GameScreen.sceneInChapter = (short) (GameScreen.sceneId - 18);
			return 3;
		}
		if(GameScreen.sceneId >= 23 && GameScreen.sceneId <= 28)
		{
			GameScreen.sceneInChapter = (short) (GameScreen.sceneId - 23);
			return 4;
		}
		if(GameScreen.sceneId >= 30 && GameScreen.sceneId <= 34)
		{
			GameScreen.sceneInChapter = (short) (GameScreen.sceneId - 30);
			return 5;
		}
		if(GameScreen.sceneId >= 35 && GameScreen.sceneId <= 40)
		{
			GameScreen.sceneInChapter = (short) (GameScreen.sceneId - 35);
			return 6;
		}
		if(GameScreen.sceneId >= 41 && GameScreen.sceneId <= 44)
		{
			GameScreen.sceneInChapter = (short) (GameScreen.sceneId - 41);
			return 7;
		}
		if(GameScreen.sceneId >= 46 && GameScreen.sceneId <= 50)
		{
			GameScreen.sceneInChapter = (short) (GameScreen.sceneId - 46);
			return 8;
		}
		if(GameScreen.sceneId >= 51 && GameScreen.sceneId <= 56)
		{
			GameScreen.sceneInChapter = (short) (GameScreen.sceneId - 51);
			return 9;
		}
		return 0;
	}
	
	/**
	 * Writes this scene's persistent state under mapId. Each object slot stores its action minus
	 * 1, so action 0 is saved as -1 and action 5 as 4, and loadLevel adds the 1 back. Gate and key
	 * triples are saved only when in use, so a fired trigger is saved as -4 and stays fired on the
	 * next visit.
	 */
	public final void saveStateFor(int mapId)
	{
		for(int i = 0; i < objects.length; i++)
		{
			GameScreen.sceneStates[mapId][0][i] = (byte)(objects[i].action - 1);
		}
		for(int i = 0; i < gateSlots.length / 3; i++)
		{
			if(gateSlots[i * 3] != -1)
			{
				GameScreen.sceneStates[mapId][1][i] = (byte)(gateSlots[i * 3]);
			}
		}
		for(int i = 0; i < keySlots.length / 3; i++)
		{
			if(keySlots[i * 3] != -1)
			{
				GameScreen.sceneStates[mapId][2][i] = (byte)(keySlots[i * 3]);
			}
		}
	}
	
	/**
	 * Passes the flag on to map layer 0.
	 */
	public final void setMapBuffer(int i, boolean flag)
	{
		map.setLayerBuffer(0, flag);
	}
	
	/**
	 * Converts a pixel position to the tile value under it by shifting by the tile shifts.
	 */
	public final int tileAt(int px, int py)
	{
		return map.getCell(px >> tileShiftX, py >> tileShiftY);
	}
	
	/**
	 * Looks for a solid tile inside an actor's box: from the left edge to the right edge, and from
	 * y - h down to the feet at y, in 16 px tiles. It scans from the bottom row upward and returns
	 * the first cell that is not 0, 2 or 3. facing 0 scans each row right to left and facing 1
	 * left to right; any other facing, no hit, or an exception returns 0. For x=40, width=18,
	 * y=64, h=45 it scans columns 1 to 3 and rows 1 to 4.
	 */
	public final byte findGround(int x, int y, int width, int h, int facing)
	{
		int col1 = (x - (width >> 1)) / 16;
		int row1 = (y - h) / 16;
		int col2 = (x + (width >> 1)) / 16;
		int row2 = y / 16;
		try
		{
			// The box is clamped to the map, so a partly off-map actor reads only its on-map
			// tiles.
			if(col1 < 0)
			{
				col1 = 0;
			}
			if(col2 >= mapCols)
			{
				col2 = mapCols - 1;
			}
			if(row1 < 0)
			{
				row1 = 0;
			}
			if(row2 >= mapRows)
			{
				row2 = mapRows - 1;
			}
			if(facing == 0)
			{
				for(int r = row2; r >= row1; r--)
				{
					byte cell;
					for(int c = col2; c >= col1; c--)
					{
						if((cell = map.getCell(c, r)) != 0
						   && cell != 3
						   && cell != 2)
						{
							return map.getCell(c, r);
						}
					}
				}
			}
			if(facing == 1)
			{
				for(int r = row2; r >= row1; r--)
				{
					byte cell;
					for(int c = col1; c <= col2; c++)
					{
						if((cell = map.getCell(c, r)) != 0
						   && cell != 3
						   && cell != 2)
						{
							return map.getCell(c, r);
						}
					}
				}
			}
			return 0;
		}
		catch(Exception exception)
		{
			return 0;
		}
	}
	
	/**
	 * Gives the pool group for an event kind: 2 for kinds 200 to 399 (objects), 1 for kinds 10 to
	 * 99 (enemies), and -1 for anything else.
	 */
	private static byte typeCategory(short type)
	{
		if(type >= 200 && type <= 399)
		{
			return 2;
		}
		if(type >= 10 && type <= 99)
		{
			return 1;
		}
		return -1;
	}
	
	/**
	 * Linear search for the first non-null actor of the given type; returns null when there is
	 * none.
	 */
	public static Actor findByKind(Actor[] actors, int kind)
	{
		for(int i = 0; i < actors.length; i++)
		{
			if(actors[i] != null && actors[i].typeId == kind)
			{
				return actors[i];
			}
		}
		return null;
	}
	
	/**
	 * Copies one map property onto an actor. The property key picks both the target field and
	 * which typed value array to read: ints, bytes or shorts. Keys that are not listed are
	 * ignored.
	 */
	private void applyProp(Actor actor, int eventIdx, int propIdx)
	{
		switch(map.itemValues[eventIdx][propIdx])
		{
			case -27274:
				actor.linkId = (short)map.itemInts[eventIdx][propIdx];
				break;
			case -21219:
				actor.speed = (byte)map.itemInts[eventIdx][propIdx];
				break;
			case -20692:
				actor.defaultFacing = map.itemBytes[eventIdx][propIdx];
				break;
			case -20251:
				actor.targetLinkId = (short)map.itemInts[eventIdx][propIdx];
				break;
			case -10885:
				actor.bounds[3] = (short)map.itemShorts[eventIdx][propIdx];
				break;
			case -10730:
				actor.bounds[2] = (short)map.itemShorts[eventIdx][propIdx];
				break;
			case -9586:
				actor.attackRange = (short)map.itemInts[eventIdx][propIdx];
				break;
			case -3587:
				actor.castSlot = map.itemBytes[eventIdx][propIdx];
				break;
			case -2809:
				actor.bounds[1] = (short)map.itemShorts[eventIdx][propIdx];
				break;
			case 2259:
				actor.eventsNeeded = map.itemBytes[eventIdx][propIdx];
				break;
			case 6363:
				actor.counter = map.itemInts[eventIdx][propIdx];
				break;
			case 9042:
				actor.initialAction = map.itemBytes[eventIdx][propIdx];
				break;
			case 19102:
				actor.bounds[0] = (short)map.itemShorts[eventIdx][propIdx];
				break;
			case 21912:
				actor.showCount = (short)map.itemInts[eventIdx][propIdx];
				break;
			case 27315:
				actor.targetType = (short)map.itemInts[eventIdx][propIdx];
				break;
			case 28058:
				actor.runEvent = (byte)map.itemInts[eventIdx][propIdx];
				break;
		}
	}
	
	/**
	 * Tests the player's attack box, taken from getHitBox(0x33), against every live enemy's body
	 * box. An attack box of zero width means no attack is active, and the method returns false.
	 * Each enemy that is hit is turned to face the player and then either takes the hit or, for
	 * type 0x11, reacts as shown below. The result is true if at least one enemy was hit.
	 */
	public final boolean checkEnemyHits(Actor player)
	{
		int[] playerHitBox;
		boolean hit = false;
		int[] enemyHitBox = new int[4];
		if(enemies != null && (playerHitBox = player.getHitBox(0x33))[2] != 0)
		{
			for(int i = 0; i < enemies.length; i++)
			{
				if(enemies[i] == null || enemies[i].typeId == 0x13 || enemies[i].typeId == 0x14
							   || enemies.equals(enemies[i]) || enemies[i].action == 0x22 || enemies[i].action == 0x06
							   || enemies[i].action == 0)
				{
					continue;
				}
				// Enemy boxes are centred on posX with posY at the feet, so the top is posY -
				// height. Type 24 uses posY + 30 as its top instead.
				enemyHitBox[0] = enemies[i].posX - (enemies[i].width >> 1);
				if(enemies[i].typeId == 24)
				{
					enemyHitBox[1] = enemies[i].posY + 30;
				}
				else
				{
					enemyHitBox[1] = enemies[i].posY - enemies[i].height;
				}
				enemyHitBox[2] = enemies[i].width;
				enemyHitBox[3] = enemies[i].height;
				if(GameUtil.rectsIntersect(playerHitBox, enemyHitBox))
				{
					if(player.typeId == 0)
					{
						// For an actor of type 0, stats[0] grows by damage times the gem
						// percentage from socketedGems(0x05, 0) and is then clamped to stats[1].
						// With damage 200 and 10 percent it grows by 20.
						player.stats[0] += player.damage * GameScreen.socketedGems(0x05, 0) / 100;
						if(player.stats[0] > player.stats[1])
						{
							player.stats[0] = player.stats[1];
						}
					}
					enemies[i].facing = (byte)(player.posX <= enemies[i].posX ? 1 : 0);
					if(enemies[i].typeId == 0x11)
					{
						// A type 0x11 enemy that is chasing, and is in neither action 4 nor action
						// 2, does not take the hit. It spawns a random effect at its front edge
						// and enters action 0x25, or restarts its counter if it is already in that
						// action.
						if(enemies[i].action != 4 && enemies[i].chasing == true && enemies[i].action != 2)
						{
							spawnActor(effects, 400, GameUtil.randomInt(7, 8), 0, enemies[i].facing == 1 ? (enemies[i].posX - (enemies[i].width >> 1)) : enemies[i].posX + (enemies[i].width >> 1), enemies[i].posY - (enemies[i].height >> 1));
							if(enemies[i].action != 0x25)
							{
								enemies[i].setAction(0x25);
							}
							else
							{
								enemies[i].counter = 0;
							}
						}
						else
						{
							enemies[i].hitBy(player, playerStance());
						}
					}
					else
					{
						enemies[i].hitBy(player, playerStance());
					}
					hit = true;
				}
			}
			return hit;
		}
		return hit;
	}
	
	/**
	 * Converts the player's current action into the hit style passed to hitBy. The attack actions
	 * 4, 0x15 and 0x1B give 5 on comboStep 4 and 3 on any other step. Action 9 gives 1, actions
	 * 0x18, 0x1D and 0x20 give 3, and everything else gives 0.
	 */
	private static int playerStance()
	{
		switch(player.action)
		{
			case 0x04:
			case 0x15:
			case 0x1B:
				switch(player.comboStep)
				{
					case 0:
					case 2:
						return 3;
					case 4:
						return 5;
					default:
						return 3;
				}
			case 0x09:
				return 1;
			case 0x18:
			case 0x1D:
			case 0x20:
				return 3;
			default:
				return 0;
		}
	}
	
	/**
	 * Picks the enemy the player can strike from behind. The first enemy that passes the filters
	 * ends the scan. It becomes the target only if the player stands on the far side of it (to the
	 * right when facing is 1, to the left when facing is 0); if not, the old target is kept. If no
	 * enemy passes, the target is cleared to -1. While GameScreen.busy is set, nothing changes.
	 */
	public final void updateTarget()
	{
		if(!GameScreen.busy)
		{
			for(int i = 0; i < enemies.length; i++)
			{
				// An enemy qualifies if its type and action are not excluded, it faces the same
				// way as the player, type 0x10 is allowed only after barrierDown, and it passes
				// withinRange horizontally and vertically. The horizontal range is both half
				// widths plus 8; the vertical range is half the player's height.
				if(enemies[i].typeId != 0x15 && enemies[i].typeId != 0x16 && enemies[i].typeId != 0x17
				   && enemies[i].typeId != 0x0C && enemies[i].typeId != 0x12 && enemies[i].typeId != 0x14 && enemies[i].typeId != 0x13
				   && enemies[i].action != 0x22 && enemies[i].action != 0x06
				   && enemies[i].action != 0 && player.facing == enemies[i].facing && (enemies[i].typeId != 0x10 || GameScreen.barrierDown)
				   && GameUtil.withinRange(player.posX, enemies[i].posX, (player.width >> 1) + (enemies[i].width >> 1) + 8, 0)
				   && GameUtil.withinRange(player.posY, enemies[i].posY, player.height >> 1, 0))
				{
					if(player.facing == 1 ? player.posX > enemies[i].posX : player.posX < enemies[i].posX)
					{
						GameScreen.assassinationTarget = i;
					}
					return;
				}
			}
			
		}
		if(!GameScreen.busy)
		{
			GameScreen.assassinationTarget = -1;
		}
	}
	
	/**
	 * Hits everything inside the player's reach. The span runs horizontally between player.posX
	 * and player.sightRange, on whichever side sightRange lies. Each live enemy in the span and
	 * passing withinRange on height gets four effects spawned at its centre and a style 3 hit.
	 */
	public final void attackNearby()
	{
		for(int i = 0; i < enemies.length; i++)
		{
			if(enemies[i] != null && enemies[i].action != 0 && enemies[i].action != 0x22
			   && (player.sightRange - player.posX < 0 ? (enemies[i].posX > player.sightRange && enemies[i].posX < player.posX) : (enemies[i].posX < player.sightRange && enemies[i].posX > player.posX)) && GameUtil.withinRange(enemies[i].posY, player.posY, enemies[i].height, 0))
			{
				spawnActor(effects, 400, 7, enemies[i].facing, enemies[i].posX, enemies[i].posY - (enemies[i].height >> 1));
				spawnActor(effects, 400, 8, enemies[i].facing, enemies[i].posX, enemies[i].posY - (enemies[i].height >> 1));
				spawnActor(effects, 400, 4, enemies[i].facing, enemies[i].posX, enemies[i].posY - (enemies[i].height >> 1));
				spawnActor(effects, 400, 5, enemies[i].facing, enemies[i].posX, enemies[i].posY - (enemies[i].height >> 1));
				enemies[i].hitBy(player, 3);
			}
		}
		for(int i = 0; i < objects.length; i++)
		{
			// Objects in the span that are live, not of an excluded type, and pass withinRange
			// with a 45 px range are handled by type below.
			if(objects[i] != null && objects[i].action != 0 && objects[i].action != 0x22 && objects[i].action != 0x06 && objects[i].typeId != 200 && objects[i].typeId != 201 && objects[i].typeId != 231 && objects[i].typeId != 237 && objects[i].typeId != 220 && objects[i].typeId != 230 && (player.sightRange - player.posX < 0 ? (objects[i].posX > player.sightRange && objects[i].posX < player.posX) : (objects[i].posX < player.sightRange && objects[i].posX > player.posX)) && GameUtil.withinRange(objects[i].posY, player.posY, 0x2D, 0))
			{
				// For these blocking types the player is moved to one object width from the
				// object's centre: to the left when facing 0 and to the right when facing 1.
				if(objects[i].typeId == 216 || objects[i].typeId == 226 || objects[i].typeId == 227 || objects[i].typeId == 228 || objects[i].typeId == 229 || objects[i].typeId == 219)
				{
					if(player.facing == 0)
					{
						player.posX = (objects[i].posX - (objects[i].width >> 1)) - (objects[i].width >> 1);
					}
					else
					{
						player.posX = (objects[i].posX + (objects[i].width >> 1)) + (objects[i].width >> 1);
					}
				}
				else
				{
					// Any other object is set to action 6, except type 232 while it is in action
					// 3.
					if(objects[i].typeId != 232 || objects[i].action != 3)
					{
						objects[i].setAction(6);
					}
					if(objects[i].typeId == 225)
					{
						objects[i].setAction(6);
					}
				}
			}
		}
	}
	
	/**
	 * Tests an enemy's attack box, from getHitBox(0x33), against the player's body box. It returns
	 * false while invulnerableTicks is positive or the player is idle or in action 0x22. On
	 * overlap the player is turned toward the enemy, using the same rule as checkEnemyHits (1 when
	 * the other actor is at or left of it), and takes a style 3 hit.
	 */
	public static boolean collideEnemy(Actor enemy, Actor player)
	{
		if(player.invulnerableTicks > 0)
		{
			return false;
		}
		if(player != null && player.action != 0 && player.action != 0x22)
		{
			int[] playerHitBox = new int[4];
			int[] enemyHitBox = enemy.getHitBox(0x33);
			playerHitBox[0] = player.posX - (player.width >> 1);
			playerHitBox[1] = player.posY - player.height;
			playerHitBox[2] = player.width;
			playerHitBox[3] = player.height;
			if(GameUtil.rectsIntersect(enemyHitBox, playerHitBox))
			{
				player.facing = (byte)(enemy.posX <= player.posX ? 1 : 0);
				player.hitBy(enemy, 3);
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Tests two actors' body boxes for overlap. Each box is centred on posX, with posY as its
	 * bottom edge.
	 */
	public static boolean rectOverlaps(Actor a, Actor b)
	{
		int aw = a.width;
		int ah = a.height;
		int ax = a.posX - (aw >> 1);
		int ay = a.posY - ah;
		int bw = b.width;
		int bh = b.height;
		int bx = b.posX - (bw >> 1);
		int by = b.posY - bh;
		if(GameUtil.rectsOverlap(ax, ay, aw, ah, bx, by, bw, bh))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Fires at most one gate tip per call, and only while no tip is pending. A gate fires when the
	 * player's body overlaps a 50 by 50 box that is centred on the gate's x and extends 50 px up
	 * from its y, or when the gate's x lies in the sight span and its y passes withinRange.
	 * Because && binds tighter than ||, the second test needs both parts. A gate at (200, 160) has
	 * the box x 175 to 225, y 110 to 160.
	 */
	public final void checkTipTriggers(Actor player)
	{
		int pw = player.width;
		int ph = player.height;
		int plx = player.posX - (pw >> 1);
		int ply = player.posY - ph;
		for(int i = 0; i < gateSlots.length / 3; i++)
		{
			if(GameScreen.tipId != -1 || gateSlots[i * 3] == -1 || gateSlots[i * 3] == -4)
			{
				continue;
			}
			if(GameUtil.rectsOverlap(plx, ply, pw, ph, gateSlots[i * 3 + 1] - 25, gateSlots[i * 3 + 2] - 50, 50, 50) || (player.sightRange - player.posX < 0 ? gateSlots[i * 3 + 1] > player.sightRange && gateSlots[i * 3 + 1] < player.posX : gateSlots[i * 3 + 1] < player.sightRange && gateSlots[i * 3 + 1] > player.posX) && GameUtil.withinRange(gateSlots[i * 3 + 2], player.posY, player.height, 0))
			{
				// Marking the triple -4 stops it firing again, and saveStateFor carries that
				// marker to later visits.
				GameScreen.nextState = 47;
				GameScreen.tipId = gateSlots[i * 3];
				gateSlots[i * 3] = -4;
				return;
			}
		}
	}
	
	/**
	 * Works like checkTipTriggers but on keySlots, and sets a cutscene id and next state 45. The
	 * trailing break ends the loop after slot 0, and keySlots holds only that one triple.
	 */
	public final void checkCutsceneTriggers(Actor player)
	{
		int pw = player.width;
		int ph = player.height;
		int plx = player.posX - (pw >> 1);
		int ply = player.posY - ph;
		for(int i = 0; i < keySlots.length / 3; i++)
		{
			if(GameScreen.cutsceneId != -1 || keySlots[i * 3] == -1 || keySlots[i * 3] == -4)
			{
				continue;
			}
			if(GameUtil.rectsOverlap(plx, ply, pw, ph, keySlots[i * 3 + 1] - 25, keySlots[i * 3 + 2] - 50, 50, 50) || (player.sightRange - player.posX < 0 ? keySlots[i * 3 + 1] > player.sightRange && keySlots[i * 3 + 1] < player.posX : keySlots[i * 3 + 1] < player.sightRange && keySlots[i * 3 + 1] > player.posX) && GameUtil.withinRange(keySlots[i * 3 + 2], player.posY, player.height, 0))
			{
				GameScreen.nextState = 45;
				GameScreen.cutsceneId = keySlots[i * 3];
				keySlots[i * 3] = -4;
				return;
			}
			break;
		}
	}
	
	/**
	 * Lands an actor on a standable object of type 200, 201 or 215. The actor's feet are treated
	 * as a 1 px high strip, which is tested against the top 3 px of each object. On a hit, posY is
	 * snapped to the object's top plus 3 and the object's type is returned; otherwise the result
	 * is -1.
	 */
	public static int findWallHit(Actor physActor)
	{
		short physW = (short)(physActor.width);
		short physH = 1;
		short physLeft = (short)(physActor.posX - (physW >> 1));
		short physTop = (short)(physActor.posY - physH);
		for(int i = 0; i < objects.length; i++)
		{
			if(objects[i] == null || objects[i].action == 0 || physActor == objects[i]
			   || objects[i].action == 0x22)
			{
				continue;
			}
			if(objects[i].typeId == 200 || objects[i].typeId == 201 || objects[i].typeId == 215)
			{
				short objW = (short)(objects[i].width);
				short objH = (short)(objects[i].height);
				short objLeft = (short)(objects[i].posX - (objW >> 1));
				short objTop = (short)(objects[i].posY - objH);
				int interH = 3;
				// In action 13, if the actor was above the object's top plus 5 on the previous
				// tick, the catch band grows to the object's height plus 500. An actor that moves
				// far past the top in one step is therefore still caught.
				if(physActor.action == 13)
				{
					if(physActor.prevY < objTop + 5)
					{
						interH = objH + 500;
					}
					else
					{
						interH = 3;
					}
				}
				if(GameUtil.rectsOverlap(physLeft, physTop, physW, physH, objLeft, objTop, objW, interH))
				{
					physActor.posY = objTop + 3;
					return objects[i].typeId;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Works like findWallHit but lands the actor on a particle of type 0x1F5 that is in action 3.
	 * Here the catch band grows only to the particle's height plus 50, and the previous-tick
	 * threshold is top plus 3. It returns true when it snaps the actor.
	 */
	public final boolean checkPlatform(Actor physActor)
	{
		short physW = (short)(physActor.width);
		short physH = 1;
		short physLeft = (short)(physActor.posX - (physW >> 1));
		short physTop = (short)(physActor.posY - physH);
		for(int i = 0; i < particles.length; i++)
		{
			if(particles[i] == null || particles[i].action == 0 || particles[i].typeId != 0x1F5 || particles[i].action != 3)
			{
				continue;
			}
			short objW = (short)(particles[i].width);
			short objH = (short)(particles[i].height);
			short objLeft = (short)(particles[i].posX - (objW >> 1));
			short objTop = (short)(particles[i].posY - objH);
			int interH = 3;
			if(physActor.action == 13)
			{
				if(physActor.prevY < objTop + 3)
				{
					interH = objH + 50;
				}
				else
				{
					interH = 3;
				}
			}
			if(GameUtil.rectsOverlap(physLeft, physTop, physW, physH, objLeft, objTop, objW, interH))
			{
				physActor.posY = objTop + 3;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Advances one frame. First it checks this scene's exits, then it updates the player and the
	 * actor pools, then it ages the floating texts and the dialog. Exits are disabled in scene 37
	 * until bossBeaten is set, and in scene 48 until barrierDown is set.
	 */
	public final void updateScene()
	{
		if((GameScreen.sceneId != 37 || GameScreen.bossBeaten) && (GameScreen.sceneId != 48 || GameScreen.barrierDown))
		{
			int r;
			byte type1;
			short x1;
			short y1;
			byte type2;
			byte arg2;
			// Each levelParams row holds exits as groups of 5: (kind, x, y, target scene, entry
			// index). They are scanned from last to first, a target of -1 is skipped, and the
			// first exit that matches ends the scan. Kind 0 needs posX < x and posY exactly y,
			// kind 1 needs posX > x and posY exactly y, kind 2 needs posY > y, and kind 3 needs
			// posY < y.
			label236:
			for(r = levelParams[GameScreen.sceneId].length / 5 - 1; r >= 0; r--)
			{
				type1 = (byte)levelParams[GameScreen.sceneId][r * 5];
				x1 = levelParams[GameScreen.sceneId][r * 5 + 1];
				y1 = levelParams[GameScreen.sceneId][r * 5 + 2];
				type2 = (byte)levelParams[GameScreen.sceneId][r * 5 + 3];
				arg2 = (byte)levelParams[GameScreen.sceneId][r * 5 + 4];
				if(type2 != -1)
				{
					switch(type1)
					{
						case 0:
							if(player.posX < x1 && player.posY == y1)
							{
								// Some exits are held back by a condition. In that case the scan
								// ends on a hint dialog, a state change or a payment prompt
								// instead of a scene change.
								if(GameScreen.sceneId == 24 && y1 == 127 && !GameScreen.jadeTaken)
								{
									showDialog(hintText(-1));
									break label236;
								}
								enterScene(type2, arg2);
								break label236;
							}
							break;
						case 1:
							if(player.posX > x1 && player.posY == y1)
							{
								if(GameScreen.sceneId == 15 && y1 == 127 && !GameScreen.hoRescued)
								{
									showDialog(hintText(-4));
									break label236;
								}
								if(GameScreen.sceneId == 40 || GameScreen.sceneId == 50)
								{
									GameScreen.nextState = 51;
									break label236;
								}
								if(GameScreen.sceneId == 9)
								{
									GameCanvas.pendingAction = 0;
									if(!GameCanvas.forumCanvas.isPaymentDone(GameCanvas.pendingAction))
									{
										GameCanvas.forumCanvas.showPaymentPrompt(GameCanvas.pendingAction, GameScreen.gameCanvas);
										break label236;
									}
								}
								enterScene(type2, arg2);
								break label236;
							}
							break;
						case 2:
							if(player.posY > y1)
							{
								enterScene(type2, arg2);
								break label236;
							}
							break;
						case 3:
							if(player.posY < y1)
							{
								enterScene(type2, arg2);
								break label236;
							}
							break;
					}
				}
			}
		}
		player.update();
		// Enemies freeze while the scene is busy and the player is in action 0x20, 8 or 0x26; the
		// other pools always update.
		if(!GameScreen.busy || player.action != 0x20 && player.action != 8 && player.action != 0x26)
		{
			tickSprites(enemies);
		}
		tickSprites(objects);
		tickSprites(particles);
		tickSprites(effects);
		int r = floatingTexts.length;
		while(--r >= 0)
		{
			// An active text rises 8 px each tick, sways +3 px on ages 1 to 4 and -3 px on ages 5
			// to 9, and is freed at age 10. Over its life it rises 80 px.
			if(floatingTexts[r][0] == 1)
			{
				floatingTexts[r][2] -= 8;
				floatingTexts[r][4]++;
				if(floatingTexts[r][4] >= 0 && floatingTexts[r][4] < 5 || floatingTexts[r][4] >= 15 && floatingTexts[r][4] < 20)
				{
					floatingTexts[r][1] += 3;
				}
				else if(floatingTexts[r][4] >= 5 && floatingTexts[r][4] < 10 || floatingTexts[r][4] >= 20 && floatingTexts[r][4] < 25)
				{
					floatingTexts[r][1] -= 3;
				}
				if(floatingTexts[r][4] >= 10)
				{
					floatingTexts[r][0] = 0;
					floatingTexts[r][4] = 0;
					floatingTexts[r][5] = 0;
				}
			}
		}
		for(r = dialogs.length / 5; --r >= 0;)
		{
			// The dialog drifts 3 units up each tick and is cleared once its age passes 10, which
			// takes 11 ticks.
			if(dialogs[r * 5] == 1)
			{
				dialogs[r * 5 + 2] -= 3;
				dialogs[r * 5 + 4]++;
				if(dialogs[r * 5 + 4] > 10)
				{
					dialogs[r * 5 + 4] = 0;
					dialogs[r * 5] = 0;
					dialogs[r * 5 + 3] = 0;
					dialogs[r * 5 + 2] = 0;
					dialogs[r * 5 + 1] = 0;
				}
			}
		}
	}
	
	/**
	 * Draws one frame. In normal play it paints the background bands, the map, the actors, the
	 * floating texts and the dialog. While busy it paints a black screen with only the player, the
	 * effects and the skill animation. The camera offsets DisplayConfig.counterA and counterB are
	 * subtracted from world positions throughout.
	 */
	public final void render(Graphics g)
	{
		if(!GameScreen.busy)
		{
			Graphics g2 = g;
			LevelScene m = this;
			for(int i = 0; i < 8; i++)
			{
				g2.setColor(m.bgColors[(bgIndex << 3) + i]);
				g2.fillRect(0, 0 + i * 40, 240, 40);
			}
			int a = DisplayConfig.counterA;
			int b = DisplayConfig.counterB;
			int i = a;
			Graphics g3 = g;
			LevelScene m1 = this;
			
			m1.map.paint(g3, 0, i, b);
			g3.setClip(0, 0, 240, 320);
			g3.setColor(255, 0, 0);
			// The crit flash covers the screen in white for exactly one frame, because the flag is
			// cleared after it is drawn.
			if(GameScreen.critFlash)
			{
				GameUtil.fillScreen(g, 0xFFFFFF, 0, 0, 240, 320);
				GameScreen.critFlash = false;
			}
			// The draw order sets the layering: objects, then enemies, then the player, then
			// particles, with effects on top.
			drawSprites(g, objects);
			drawSprites(g, enemies);
			player.paint(g, DisplayConfig.counterA, DisplayConfig.counterB - 2);
			drawSprites(g, particles);
			drawSprites(g, effects);
			
			Graphics g4 = g;
			LevelScene m2 = this;
			g4.setClip(0, 0, 240, 320);
			g4.setColor(255, 0, 0);
			for(int k = m2.floatingTexts.length; --k >= 0;)
			{
				if(GameScreen.nextState == 45 || m2.floatingTexts[k][0] != 1)
				{
					continue;
				}
				
				int m3 = m2.floatingTexts[k][1] - DisplayConfig.counterA;
				// Ages that are not a multiple of 8 are drawn 8 px higher than the stored y.
				int n = m2.floatingTexts[k][4] % 8 != 0 ? (m2.floatingTexts[k][2]
														   - DisplayConfig.counterB - 8)
				: (m2.floatingTexts[k][2] - DisplayConfig.counterB);
				// Style 1 draws a 16 by 16 glyph taken from source x 160 of the big digit sheet,
				// followed by the number. Other styles use a 12 by 14 glyph from source x 0x79 of
				// the small sheet.
				if(m2.floatingTexts[k][6] == 1)
				{
					GameUtil.drawImageClipped(g4, ImageCache.images[GameCanvas.bigDigitImage], m3 - 8, n, 160, 0, 16, 16);
					GameUtil.drawNumber(g4, ImageCache.images[GameCanvas.bigDigitImage], m2.floatingTexts[k][3], 0, m3 + 8, n, 16, 16);
				}
				else
				{
					GameUtil.drawImageClipped(g4, ImageCache.images[GameCanvas.smallDigitImage], m3 - 12, n, 0x79, 0, 12, 14);
					GameUtil.drawNumber(g4, ImageCache.images[GameCanvas.smallDigitImage], m2.floatingTexts[k][3], 0, m3 + 12, n, 12, 14);
				}
			}
			g4.setClip(0, 0, 240, 320);
			g4.setColor(255, 0, 0);
			for(int k = m2.dialogs.length / 5; --k >= 0;)
			{
				if(m2.dialogs[k * 5] == 1)
				{
					GameUtil.drawBorder(g4, 45, 0x87, 150, 50, 2, 0, 0x222233, 0x333333);
					
					GameCanvas.confirmDialog.draw(g4, 1);
				}
			}
			return;
		}
		GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
		player.paint(g, DisplayConfig.counterA, DisplayConfig.counterB - 2);
		drawSprites(g, effects);
		// player.timer is raised before drawing, so the effect shows frames 1 to 7. Frame 7
		// matches no branch and draws nothing, and then the timer returns to 0.
		if(!GameScreen.skillReleased && player.action != 24)
		{
			player.timer++;
			drawSkillEffect(g, player, player.timer, 0, 50);
			if(player.timer > 6)
			{
				player.timer = 0;
			}
		}
	}
	
	/**
	 * Draws frame i of the skill burst around the actor's screen position, shifted left by j and
	 * up by k. Frames 1 and 4 draw the same shapes, as do frames 2 and 5 and frames 3 and 6. Any
	 * other frame draws nothing.
	 */
	public static void drawSkillEffect(Graphics graphics, Actor actor, int i, int j, int k)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0xffffff);
		if(i == 6)
		{
			graphics.drawArc((actor.posX - j - DisplayConfig.counterA) - 15, (actor.posY - DisplayConfig.counterB - k) - 15, 30, 30, 0, 360);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 30, (actor.posY - DisplayConfig.counterB - k) - 45, (actor.posX - j - DisplayConfig.counterA) + 40, (actor.posY - DisplayConfig.counterB - k) - 30);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 49, (actor.posY - DisplayConfig.counterB - k) + 15, (actor.posX - j - DisplayConfig.counterA) + 40, (actor.posY - DisplayConfig.counterB - k) + 30);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 48, (actor.posY - DisplayConfig.counterB - k) + 15, (actor.posX - j - DisplayConfig.counterA) - 40, (actor.posY - DisplayConfig.counterB - k) + 30);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 20, (actor.posY - DisplayConfig.counterB - k) + 60);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, actor.posX - j - DisplayConfig.counterA, (actor.posY - DisplayConfig.counterB - k) - 56);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 54, (actor.posY - DisplayConfig.counterB - k) + 8);
		}
		else if(i == 5)
		{
			graphics.fillArc((actor.posX - j - DisplayConfig.counterA) - 10, (actor.posY - DisplayConfig.counterB - k) - 10, 20, 20, 0, 360);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 86, (actor.posY - DisplayConfig.counterB - k) - 45, (actor.posX - j - DisplayConfig.counterA) + 102, (actor.posY - DisplayConfig.counterB - k) - 15);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 46, (actor.posY - DisplayConfig.counterB - k) + 90, (actor.posX - j - DisplayConfig.counterA) + 17, (actor.posY - DisplayConfig.counterB - k) + 105);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 94, (actor.posY - DisplayConfig.counterB - k) - 28, (actor.posX - j - DisplayConfig.counterA) - 103, (actor.posY - DisplayConfig.counterB - k) + 6);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 80, (actor.posY - DisplayConfig.counterB - k) + 66);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 58, (actor.posY - DisplayConfig.counterB - k) - 92);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 66, (actor.posY - DisplayConfig.counterB - k) + 80);
		}
		else if(i == 4)
		{
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 54, (actor.posY - DisplayConfig.counterB - k) - 155, (actor.posX - j - DisplayConfig.counterA) - 76, (actor.posY - DisplayConfig.counterB - k) - 155);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 120, (actor.posY - DisplayConfig.counterB - k) + 28, (actor.posX - j - DisplayConfig.counterA) + 120, (actor.posY - DisplayConfig.counterB - k) + 41);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 83, (actor.posY - DisplayConfig.counterB - k) + 165, (actor.posX - j - DisplayConfig.counterA) - 105, (actor.posY - DisplayConfig.counterB - k) + 165);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 120, (actor.posY - DisplayConfig.counterB - k) - 117);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 120, (actor.posY - DisplayConfig.counterB - k) - 1);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 10, (actor.posY - DisplayConfig.counterB - k) + 165);
		}
		if(i == 3)
		{
			graphics.drawArc((actor.posX - j - DisplayConfig.counterA) - 15, (actor.posY - DisplayConfig.counterB - k) - 15, 30, 30, 0, 360);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 30, (actor.posY - DisplayConfig.counterB - k) - 45, (actor.posX - j - DisplayConfig.counterA) + 40, (actor.posY - DisplayConfig.counterB - k) - 30);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 49, (actor.posY - DisplayConfig.counterB - k) + 15, (actor.posX - j - DisplayConfig.counterA) + 40, (actor.posY - DisplayConfig.counterB - k) + 30);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 48, (actor.posY - DisplayConfig.counterB - k) + 15, (actor.posX - j - DisplayConfig.counterA) - 40, (actor.posY - DisplayConfig.counterB - k) + 30);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 20, (actor.posY - DisplayConfig.counterB - k) + 60);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, actor.posX - j - DisplayConfig.counterA, (actor.posY - DisplayConfig.counterB - k) - 56);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 54, (actor.posY - DisplayConfig.counterB - k) + 8);
			return;
		}
		if(i == 2)
		{
			graphics.fillArc((actor.posX - j - DisplayConfig.counterA) - 10, (actor.posY - DisplayConfig.counterB - k) - 10, 20, 20, 0, 360);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 86, (actor.posY - DisplayConfig.counterB - k) - 45, (actor.posX - j - DisplayConfig.counterA) + 102, (actor.posY - DisplayConfig.counterB - k) - 15);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 46, (actor.posY - DisplayConfig.counterB - k) + 90, (actor.posX - j - DisplayConfig.counterA) + 17, (actor.posY - DisplayConfig.counterB - k) + 105);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 94, (actor.posY - DisplayConfig.counterB - k) - 28, (actor.posX - j - DisplayConfig.counterA) - 103, (actor.posY - DisplayConfig.counterB - k) + 6);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 80, (actor.posY - DisplayConfig.counterB - k) + 66);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 58, (actor.posY - DisplayConfig.counterB - k) - 92);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 66, (actor.posY - DisplayConfig.counterB - k) + 80);
			return;
		}
		if(i == 1)
		{
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 54, (actor.posY - DisplayConfig.counterB - k) - 155, (actor.posX - j - DisplayConfig.counterA) - 76, (actor.posY - DisplayConfig.counterB - k) - 155);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 120, (actor.posY - DisplayConfig.counterB - k) + 28, (actor.posX - j - DisplayConfig.counterA) + 120, (actor.posY - DisplayConfig.counterB - k) + 41);
			graphics.fillTriangle(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 83, (actor.posY - DisplayConfig.counterB - k) + 165, (actor.posX - j - DisplayConfig.counterA) - 105, (actor.posY - DisplayConfig.counterB - k) + 165);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 120, (actor.posY - DisplayConfig.counterB - k) - 117);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) - 120, (actor.posY - DisplayConfig.counterB - k) - 1);
			graphics.drawLine(actor.posX - j - DisplayConfig.counterA, actor.posY - DisplayConfig.counterB - k, (actor.posX - j - DisplayConfig.counterA) + 10, (actor.posY - DisplayConfig.counterB - k) + 165);
		}
	}
	
	/**
	 * Draws a closing column of light over the player, starting at player.posY + y on screen. Each
	 * call first adds 50 to its height. Once the height passes 300 it is held at 300, and each
	 * later call shrinks the width by 4 about the centre. The method returns true, and resets, on
	 * the call where the step passes 40. From rest that is the 17th call: six calls to reach 300,
	 * then eleven steps of 4 up to 44.
	 */
	public final boolean drawWipe(Graphics g, Actor player, int x, int y, int a, int b)
	{
		g.setClip(0, 0, 240, 320);
		wipeHeight += 50;
		int wc1 = 0xF8F8F8;
		int wc2 = 0xE86820;
		int wc3 = 0xF8E838;
		// The colour set follows wipeStep: steps 1 to 5 and 7 to 9 use their own sets. Step 0,
		// step 6 and steps of 10 or more keep the starting set.
		if(wipeStep == 0)
		{
			wc1 = 0xF8F8F8;
			wc2 = 0xE86820;
			wc3 = 0xF8E838;
		}
		if(wipeStep > 6 && wipeStep < 10)
		{
			wc1 = 0xF8F8A8;
			wc2 = 0xB02010;
			wc3 = 0x868A20;
		}
		if(wipeStep > 0 && wipeStep < 6)
		{
			wc1 = 0xF8B840;
			wc2 = 0xB02010;
			wc3 = 0xE86820;
		}
		g.setColor(wc1);
		g.fillRect((player.posX - DisplayConfig.counterA - 20) + (wipeStep >> 1), (player.posY + y - DisplayConfig.counterB), 40 - wipeStep, wipeHeight);
		g.setColor(wc2);
		g.drawLine((player.posX - DisplayConfig.counterA - 20) + (wipeStep >> 1), (player.posY + y - DisplayConfig.counterB), (player.posX - DisplayConfig.counterA - 20) + (wipeStep >> 1),
				   (player.posY + y - DisplayConfig.counterB) + wipeHeight);
		g.drawLine((player.posX - DisplayConfig.counterA - 20) + (wipeStep >> 1) + 40 - wipeStep + 1, (player.posY + y - DisplayConfig.counterB), (player.posX - DisplayConfig.counterA - 20)
				   + (wipeStep >> 1) + 40 - wipeStep + 1, (player.posY + y - DisplayConfig.counterB) + wipeHeight);
		g.setColor(wc3);
		g.drawLine((player.posX - DisplayConfig.counterA - 20) + (wipeStep >> 1) + 1, (player.posY + y - DisplayConfig.counterB), (player.posX - DisplayConfig.counterA - 20) + (wipeStep >> 1) + 1,
				   (player.posY + y - DisplayConfig.counterB) + wipeHeight);
		g.drawLine((player.posX - DisplayConfig.counterA - 20) + (wipeStep >> 1) + 40 - wipeStep, (player.posY + y - DisplayConfig.counterB), (player.posX - DisplayConfig.counterA - 20)
				   + (wipeStep >> 1) + 40 - wipeStep, (player.posY + y - DisplayConfig.counterB) + wipeHeight);
		if(wipeHeight > 300)
		{
			wipeHeight = 300;
			wipeStep += 4;
			if(wipeStep > 40)
			{
				wipeStep = 0;
				wipeHeight = 0;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Draws every live actor in the array. Group 1 actors, the enemies, are drawn with the same 2
	 * px lift as the player.
	 */
	public static void drawSprites(Graphics g, Actor[] actors)
	{
		if(actors != null)
		{
			for(int i = 0; i < actors.length; i++)
			{
				if(actors[i] != null && actors[i].action != 0 && actors[i].action != 0x22)
				{
					if(actors[i].group == 1)
					{
						actors[i].paint(g, DisplayConfig.counterA, DisplayConfig.counterB - 2);
					}
					else
					{
						actors[i].paint(g, DisplayConfig.counterA, DisplayConfig.counterB);
					}
				}
			}
			
		}
	}
	
	/**
	 * Updates every non-null actor whose action is not 0; a null array is ignored.
	 */
	public static void tickSprites(Actor[] actors)
	{
		if(actors != null)
		{
			for(int i = 0; i < actors.length; i++)
			{
				if(actors[i] != null && actors[i].action != 0)
				{
					actors[i].update();
				}
			}
			
		}
	}
	
	/**
	 * Reuses the first non-null idle slot for a new actor of the given kind, position, facing and
	 * action. If no slot is idle, the request is dropped without notice.
	 */
	public final void spawnActor(Actor[] actors, int kind, int action, int facing, int x, int y)
	{
		for(int i = 0; i < actors.length; i++)
		{
			if(actors[i] != null && actors[i].action == 0)
			{
				actors[i].typeId = (short)kind;
				actors[i].setData(cache);
				actors[i].posX = x;
				actors[i].posY = y;
				actors[i].facing = (byte)facing;
				actors[i].setAction(action);
				return;
			}
		}
		
	}
	
	/**
	 * Reuses the first idle particle and also sets its speed, facing and damage. It reads every
	 * slot without a null check, so the pool must already have been filled by runLoadStep.
	 */
	public final void spawnParticle(int kind, int action, int x, int y, int facing, int speed, int damage)
	{
		for(int i = 0; i < particles.length; i++)
		{
			if(particles[i].action == 0)
			{
				particles[i].typeId = (short)kind;
				particles[i].setData(cache);
				particles[i].posX = x;
				particles[i].posY = y;
				particles[i].setAction(action);
				particles[i].speed = (byte)speed;
				particles[i].facing = (byte)facing;
				particles[i].damage = damage;
				return;
			}
		}
		
	}
	
	/**
	 * Returns false if the enemy's feet are at or above the actor's top plus 3. Otherwise it calls
	 * GameUtil.resolveCollision and returns its result. On a true result, an enemy with a 4-value
	 * path that is not in action 12 is snapped to where a vertical segment through it, from 10 px
	 * above its feet to 15 px below, meets the path line. The runs counter is printed if an
	 * exception occurs.
	 */
	public static boolean resolveEnemy(Actor actor, Actor enemy)
	{
		int runs = 0;
		try
		{
			if(enemy.posY <= actor.posY - actor.height + 3)
			{
				return false;
			}
			runs = 1;
			if(GameUtil.resolveCollision(actor, enemy))
			{
				runs = 2;
				if(enemy.hasPath())
				{
					runs = 3;
					if(enemy.action != 12)
					{
						runs = 4;
						if(enemy.path.length == 4)
						{
							int[] xPoint = GameUtil.lineIntersection(enemy.posX, enemy.posY - 10, enemy.posX, enemy.posY + 15, enemy.path[0], enemy.path[1], enemy.path[2], enemy.path[3]);
							runs = 5;
							enemy.posX = xPoint[0];
							enemy.posY = xPoint[1];
						}
					}
				}
				
				return true;
			}
			return false;
		}
		catch(Exception ex)
		{
			System.out.println(new StringBuffer("retainEnemy  debug").append(runs).append("  ").append(ex).toString());
		}
		return false;
	}
	
	/**
	 * Moves target sideways so it just touches actor, on the side it is already on. With actor at
	 * x 100 and width 20, a target at x 95 with width 10 moves to 100 - 10 - 5 = 85.
	 */
	public static boolean pushApart(Actor actor, Actor target)
	{
		if(rectOverlaps(actor, target))
		{
			target.posX = target.posX < actor.posX ? (actor.posX - (actor.width >> 1)) - (target.width >> 1) : (actor.posX + (actor.width >> 1)) + (target.width >> 1);
			return true;
		}
		return false;
	}
	
	/**
	 * Pushes the actor out sideways from the first blocking object it overlaps, using the same
	 * edge rule as pushApart. Every objects slot is read, so none may be null.
	 */
	public static boolean pushFromDoor(Actor actor)
	{
		for(int i = 0; i < objects.length; i++)
		{if(objects[i].typeId == 216 || objects[i].typeId == 226 || objects[i].typeId == 227 || objects[i].typeId == 228 || objects[i].typeId == 229)
			{
				if(rectOverlaps(actor, objects[i]))
				{
					actor.posX = actor.posX < objects[i].posX ? (objects[i].posX - (objects[i].width >> 1)) - (actor.width >> 1) : (objects[i].posX + (objects[i].width >> 1)) + (actor.width >> 1);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Starts a floating number in the first free record, searching from the end. Values and
	 * positions are stored as shorts. Style 1 also sets the crit flash for the next render. Scene
	 * 81 shows no numbers, and if every record is busy the call does nothing.
	 */
	public final void addFloatingText(int x, int y, int value, short type)
	{
		if(GameScreen.sceneId == 81)
		{
			return;
		}
		for(int j = floatingTexts.length; --j >= 0;)
		{
			if(floatingTexts[j][0] == 0)
			{
				floatingTexts[j][0] = 1;
				floatingTexts[j][1] = (short)x;
				floatingTexts[j][2] = (short)y;
				floatingTexts[j][3] = (short)value;
				floatingTexts[j][6] = type;
				if(type == 1)
				{
					GameScreen.critFlash = true;
				}
				break;
			}
		}
	}
	
	/**
	 * Returns the message text for a hint or pickup code. Negative codes are status messages, and
	 * updateScene uses -1 and -4. Any code that is not listed returns an empty string.
	 */
	public static String hintText(int code)
	{
		switch(code)
		{
			case -7:
				return "đã đủ 990 vàng";
			case -6:
				return "đã đạt đến cấp cao nhất";
			case -5:
				return "Tất cả các tế thần đã thắp sáng tìm manh mối";
			case -4:
				return "Chưa giải cứu được Triệu Hổ";
			case -3:
				return "đã bị nước độc dìm chết";
			case -2:
				return "tất cả các cửa đã đóng";
			case -1:
				return "vẫn chưa thu được Ngọc Thị|không thể dời đi";
			case 202:
				return "thu được bình chân khí lớn";
			case 203:
				return "thu được bình chân khí nhỏ";
			case 204:
				return "thu được bình máu lớn";
			case 205:
				return "thu được bình máu nhỏ";
			case 206:
				return "thu được đơn thuốc màu đỏ|lực tấn công +10";
			case 207:
				return "thu được đơn thuốc màu xanh|giới hạn năng lượng +20";
			case 208:
				return "thu được đơn thuốc màu xanh|sinh mệnh giới hạn +50";
			case 209:
				return "thu được gói thuốc màu tím|bạo lực tấn công +10";
			case 210:
				return "thu được chìa khóa màu đỏ";
			case 211:
				return "thu được chìa khóa màu xanh lam";
			case 212:
				return "thu được chìa khóa màu xanh lục";
			case 213:
				return "thu được chìa khóa ngày";
			case 214:
				return "thua được chìa khóa tháng";
			case 216:
				return "cần chìa khóa màu xanh lam để mở";
			case 217:
				return "đã mở các cửa";
			case 226:
				return "cần chìa khóa màu đỏ để mở";
			case 227:
				return "cần chìa khóa xanh lục để mở";
			case 228:
				return "cần mở các cửa";
			case 229:
				return "cần chìa khóa xanh lục để mở";
			case 232:
				return "hỏa đài đã bật sáng";
			case 240:
				return "thu được Ngọc Thị";
		}
		return "";
	}
	
	/**
	 * Takes the free dialog record, searching from the end, and fills the shared confirmDialog
	 * with the text at a fixed position. There is only one record, so while a dialog is showing,
	 * new calls are ignored.
	 */
	public final void showDialog(String infocontent)
	{
		int i = dialogs.length / 5;
		do
		{
			if(--i < 0)
			{
				return;
			}
		}
		while(dialogs[i * 5] != 0);
		dialogs[i * 5] = 1;
		GameCanvas.confirmDialog.configure(4, null, 0, null, null, 0xFFFFFF, 1, infocontent, 0xFFFFFF, null, null, 0xFFFFFF, null, Resources.dialogFont, 140, 45);
		GameCanvas.confirmDialog.setOrigin(50, 0x89);
	}
	
	/**
	 * Repeats particleCount times, each time starting the first slot whose action is 0 as a type
	 * 405 actor at (x, y). Each gets random x and y velocities from -10 to 10 and action 1.
	 */
	public final void spawnBurst(short x, short y, Actor[] actorArray, short actorKind, short reserved, short particleCount)
	{
		for(int i = 0; i < particleCount; i++)
		{
			for(int j = 0; j < actorArray.length; j++)
			{
				if(actorArray[j] == null || actorArray[j].action != 0)
				{
					continue;
				}
				actorArray[j].typeId = (short)405;
				actorArray[j].setData(cache);
				actorArray[j].posX = x;
				actorArray[j].posY = y;
				short vx = (short)GameUtil.randomInt(-10, 10);
				short vy = (short)GameUtil.randomInt(-10, 10);
				actorArray[j].velocityX = vx;
				actorArray[j].velocityY = vy;
				actorArray[j].setAction(1);
				break;
			}
		
		}
		
	}
	
	/**
	 * Delivers each queued event's count to every live object whose type and link id both match.
	 * When an object's total exactly equals eventsNeeded, the event is cleared to -1, the object
	 * moves to action 3, and the method returns true at once. An event that completes nothing
	 * stays queued and adds its count again on every later call.
	 */
	public final boolean triggerEvents()
	{
		for(int i = 0; i < events.length / 3; i++)
		{
			if(events[i * 3] > 0)
			{
				System.out.println(new StringBuffer("event[i * 3 + 0]dd==").append(events[i * 3]).toString());
				System.out.println(new StringBuffer("event[i * 3 + 1]dd==").append(events[i * 3 + 1]).toString());
				System.out.println(new StringBuffer("event[i * 3 + 2]dd==").append(events[i * 3 + 2]).toString());
				for(int j = 0; j < objects.length; j++)
				{
					if(objects[j] != null && objects[j].typeId == events[i * 3] && objects[j].linkId == events[i * 3 + 1] && objects[j].action != 0 && objects[j].action != 0x22)
					{
						objects[j].eventsReceived += events[i * 3 + 2];
						if(objects[j].eventsReceived == objects[j].eventsNeeded)
						{
							events[i * 3 + 2] = -1;
							events[i * 3 + 1] = -1;
							events[i * 3] = -1;
							objects[j].setAction(3);
							return true;
						}
					}
				}
				
			}
		}
		
		return false;
	}
	
	/**
	 * Stores the event in the first triple whose type is 0 or less, which includes triples cleared
	 * to -1. When all 5 are in use, the event is dropped.
	 */
	public final void addEvent(int type, int objId, int count)
	{
		for(int i = 0; i < events.length / 3; i++)
		{
			if(events[i * 3] <= 0)
			{
				events[i * 3] = type;
				events[i * 3 + 1] = objId;
				events[i * 3 + 2] = count;
				System.out.println(new StringBuffer("event[i * 3 + 0]==").append(events[i * 3]).toString());
				System.out.println(new StringBuffer("event[i * 3 + 1]==").append(events[i * 3 + 1]).toString());
				System.out.println(new StringBuffer("event[i * 3 + 2]==").append(events[i * 3 + 2]).toString());
				return;
			}
		}
	
	}
	
	/**
	 * Leaves for another scene. From scene 80 it only sets next state 51 and saves nothing.
	 * Otherwise it saves the current scene's state, switches sceneId, and reads the arrival kind
	 * and position from the target scene's levelParams row at entryIndex groups of 5. Scenes 17
	 * and 29 go to state 51 and all others to state 40.
	 */
	private void enterScene(byte nextId, byte entryIndex)
	{
		GameScreen.previousScene = GameScreen.sceneId;
		if(GameScreen.previousScene == 80)
		{
			GameScreen.nextState = 51;
			return;
		}
		saveStateFor(GameScreen.previousScene);
		GameScreen.sceneId = nextId;
		GameScreen.arrivalKind = (byte)LevelScene.levelParams[GameScreen.sceneId][entryIndex * 5];
		GameScreen.arrivalX = LevelScene.levelParams[GameScreen.sceneId][entryIndex * 5 + 1];
		GameScreen.arrivalY = LevelScene.levelParams[GameScreen.sceneId][entryIndex * 5 + 2];
		if(GameScreen.sceneId == 17 || GameScreen.sceneId == 29)
		{
			GameScreen.nextState = 51;
		}
		else
		{
			GameScreen.nextState = 40;
		}
	}
}
