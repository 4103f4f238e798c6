import javax.microedition.lcdui.Font;

/**
 * All fields are implicitly public, static and final. Final fixes only the references, so array
 * contents can still change at run time and every user sees the change. difficultyScale holds two
 * values per chapter, at chapter * 2 and chapter * 2 + 1. Chapter 3 reads 160 and 130, meaning 160
 * % HP and 130 % damage; chapter 9 reads 280 and 190. In rewards, chapter 4 drops 80 / 10 = 8
 * coins, using integer division. slopeSteps runs from index 0 for gentle to index 2 for steep.
 * levelParams has 82 rows, one per scene 0 to 81. Row 80 must stay, since scene 56 exits to it.
 * Each row's length is a multiple of 5. A row of length 5 holds only group 0, as rows 6 and 57 to
 * 79 do, so reading a second group there goes out of bounds.
 */
public interface Resources {
	// menus, dialogs and soft keys (13 px high: GameCanvas centres it in a 13-px bar)
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// notices in the scene
	Font dialogFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// titles (records screen)
	Font fontAlt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	// hints over the hero and the save point
	Font hintFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// words spoken by an enemy
	Font speechFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// {HP %, damage %} of the common enemies, per chapter 0..9
	int[] difficultyScale = {
		100, 100, 120, 110, 140, 120, 160, 130, 180, 140,
		200, 150, 220, 160, 240, 170, 260, 180, 280, 190
	};

	// [0]: experience per enemy; [chapter] / 10: coins dropped per kill
	int[] rewards = { 40, 50, 60, 70, 80, 90, 100, 110, 120, 130 };

	// climb step on gentle, 45-degree and steep slopes
	int[] slopeSteps = { 6, 8, 12 };

	// levelParams[scene] = groups of 5 {exit kind (0 left, 1 right, 2 down, 3 up), x, y,
	//   target scene (-1 none), target entry}; the same group is where the hero arrives.
	// Group 0 of a chapter start scene is the start point (handleSelection reads [0]).
	short[][] levelParams = {
		// chapter 0: assassinate Ba Thien
		{0, 24, 143, -1, 0, 1, 616, 143, 1, 0}, // 0: tutorial: tips 17 move, 18 jump, 22 attack
		{0, 24, 143, 0, 1, 1, 776, 143, 2, 0}, // 1: switch 217 opens door 228 (id 1); torch 232
		{0, 24, 143, 1, 1, 1, 856, 143, 3, 0}, // 2: spikes cols 18-21; blade trap 223; breakable wall 219 hides an elixir
		{0, 24, 143, 2, 1, 1, 776, 143, 4, 0}, // 3: red key 210 opens red door 226 (id 2); save point
		{0, 24, 143, 3, 1, 1, 616, 143, -1, 0}, // 4: cutscene 0, boss 12 (death: first time cutscene 1 -> scene 5, else fade -> 51)
		{0, 24, 143, -1, 0, 1, 616, 143, -1, 0}, // 5: reached by cutscene 1 (op 21); cutscene 2 ends the chapter (51)
		{0, 24, 143, -1, 0}, // 6 not used
		// chapter 1: Vua Binh Xuyen
		{0, 24, 143, -1, 0, 1, 696, 143, 8, 0}, // 7
		{0, 24, 143, 7, 1, 1, 776, 143, 9, 0}, // 8
		{0, 24, 143, 8, 1, 1, 696, 143, 10, 0}, // 9: right exit asks for billing point 0 (trial gate)
		{0, 24, 143, 9, 1, 1, 776, 143, 11, 0}, // 10
		{0, 24, 143, 10, 1, 1, 616, 143, -1, 0}, // 11: cutscene 4, boss 18 (death -> cutscene 5 -> 51)
		// chapter 2: free Ho
		{0, 24, 143, -1, 0, 1, 696, 143, 13, 0}, // 12
		{0, 24, 143, 12, 1, 1, 776, 143, 14, 0}, // 13
		{0, 24, 143, 13, 1, 1, 776, 143, 15, 0}, // 14
		{0, 24, 127, 14, 1, 1, 696, 127, 16, 0}, // 15: right exit at y 127 needs GameScreen.hoRescued
		{0, 24, 143, 15, 1, 1, 696, 143, 17, 0}, // 16: switch 217 opens door 228 (id 3); right exit -> 17 = chapter end
		{0, 24, 143, 16, 1, 1, 456, 143, -1, 0}, // 17: entering 17 ends the chapter (never played)
		// chapter 3: Ly Khai
		{0, 24, 143, -1, 0, 1, 696, 143, 19, 0}, // 18
		{0, 24, 143, 18, 1, 1, 776, 143, 20, 0}, // 19
		{0, 24, 143, 19, 1, 1, 776, 143, 21, 0}, // 20
		{0, 24, 143, 20, 1, 1, 696, 143, 22, 0}, // 21
		{0, 24, 143, 21, 1, 1, 616, 143, -1, 0}, // 22: cutscene 8, boss 21 (death -> fade -> 51)
		// chapter 4: recover the jade
		{0, 24, 143, -1, 0, 1, 696, 143, 24, 1}, // 23
		{0, 24, 127, 25, 1, 1, 776, 127, 23, 1}, // 24: enter at the right; jade 240 sets hasKey; left exit at y 127 needs the jade
		{0, 24, 143, 26, 1, 1, 696, 143, 24, 0}, // 25
		{0, 24, 143, 27, 1, 1, 776, 143, 25, 0}, // 26
		{0, 24, 143, 28, 1, 1, 696, 143, 26, 0}, // 27
		{0, 24, 143, 29, 1, 1, 696, 143, 27, 0}, // 28: left exit -> 29 = chapter end
		{0, 24, 143, -1, 0, 1, 456, 143, 28, 0}, // 29: entering 29 ends the chapter (never played)
		// chapter 5: break the siege
		{0, 24, 143, -1, 0, 1, 696, 143, 31, 0}, // 30
		{0, 24, 143, 30, 1, 1, 776, 143, 32, 0}, // 31
		{0, 24, 143, 31, 1, 1, 776, 143, 33, 0}, // 32
		{0, 24, 143, 32, 1, 1, 696, 143, 34, 0}, // 33
		{0, 24, 143, 33, 1, 1, 616, 143, -1, 0}, // 34: cutscene 10, boss 23 (death -> fade -> 51)
		// chapter 6: storm the Trieu mansion
		{0, 24, 143, -1, 0, 1, 696, 143, 36, 0}, // 35
		{0, 24, 143, 35, 1, 1, 776, 143, 37, 0}, // 36
		{0, 24, 143, 36, 1, 1, 696, 143, 38, 0}, // 37: boss 12 starts hidden (sceneId 37), cutscene 11 wakes it; its death sets bossBeaten (every exit of 37 needs it) and opens door 228
		{0, 24, 143, 37, 1, 1, 696, 143, 39, 0}, // 38
		{0, 24, 143, 38, 1, 1, 776, 143, 40, 0}, // 39
		{0, 24, 143, 39, 1, 1, 696, 143, 41, 0}, // 40: right exit -> GameScreen.nextState = 51
		// chapter 7: the fire altars
		{0, 24, 143, -1, 0, 1, 696, 143, 42, 0}, // 41
		{0, 24, 143, 41, 1, 1, 776, 143, 43, 0}, // 42
		{0, 24, 143, 42, 1, 1, 696, 143, 44, 0}, // 43: NPC 19 starts hidden (sceneId 43); cutscene 15 moves it to x 127/71, y 143
		{0, 24, 143, 43, 1, 1, 776, 143, 45, 0}, // 44
		{0, 24, 143, 44, 1, 1, 616, 143, -1, 0}, // 45: cutscene 16 ends the chapter (51)
		// chapter 8: the dragon god
		{0, 24, 143, -1, 0, 1, 696, 143, 47, 0}, // 46: tip 11: soldiers 16 cannot be hurt yet, sneak past (stealth)
		{0, 24, 143, 46, 1, 1, 776, 143, 48, 0}, // 47
		{0, 24, 143, 47, 1, 1, 696, 143, 49, 0}, // 48: cutscene 13, boss 24 (death -> barrierDown, cutscene 18); every exit of 48 needs barrierDown
		{0, 24, 143, 48, 1, 1, 776, 143, 50, 0}, // 49
		{0, 24, 143, 49, 1, 1, 696, 143, 51, 0}, // 50: right exit -> GameScreen.nextState = 51
		// chapter 9: Trieu Muc
		{0, 24, 143, -1, 0, 1, 696, 143, 52, 0}, // 51
		{0, 24, 143, 51, 1, 1, 776, 143, 53, 0}, // 52
		{0, 24, 143, 52, 1, 1, 776, 143, 54, 0}, // 53
		{0, 24, 143, 53, 1, 1, 696, 143, 55, 0}, // 54
		{0, 24, 143, 54, 1, 1, 696, 143, 56, 0}, // 55
		{0, 24, 143, 55, 1, 1, 696, 143, 80, 0}, // 56: boss 22 (death -> cutsceneId 19 + inCutscene: cutscene 19 -> 51)
		{0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, // 57-62 not used
		{0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, // 63-68 not used
		{0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, // 69-74 not used
		{0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, {0, 24, 143, -1, 0}, // 75-79 not used
		{0, 24, 143, -1, 0, 1, 456, 143, 51, 0}, // 80: leaving 80 by any exit ends the chapter (51)
		// demo (CutscenePlayer script 20)
		{0, 24, 143, -1, 0, 1, 696, 143, -1, 0} // 81: demo: cutscene 20
	};

	// every type id, its .anj file and its palette variant (-1: none)
	short[] typeKeys = {
		0,
		10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
		200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214,
		215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 228, 229,
		230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242,
		400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410,
		500, 501, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512
	};

	/**
	 * typeNames and typePaletteVariants run parallel to typeKeys: index i of each describes the
	 * type whose id is typeKeys[i]. All three hold 83 entries. A type must be added or removed at
	 * the same index in each, or every later type picks up another's name and variant. Each name
	 * is a letter followed by the id, except "hero" for id 0.
	 */
	String[] typeNames = {
		"hero",
		"e10", "e11", "e12", "e13", "e14", "e15", "e16", "e17", "e18", "e19", "e20", "e21", "e22", "e23", "e24",
		"o200", "o201", "o202", "o203", "o204", "o205", "o206", "o207", "o208", "o209", "o210", "o211", "o212", "o213", "o214",
		"o215", "o216", "o217", "o218", "o219", "o220", "o221", "o222", "o223", "o224", "o225", "o226", "o227", "o228", "o229",
		"o230", "o231", "o232", "o233", "o234", "o235", "o236", "o237", "o238", "o239", "o240", "o241", "o242",
		"x400", "x401", "x402", "x403", "x404", "x405", "x406", "x407", "x408", "x409", "x410",
		"b500", "b501", "b502", "b503", "b504", "b505", "b506", "b507", "b508", "b509", "b510", "b511", "b512"
	};

	/**
	 * Every entry is -1, so none of the 83 types has a palette variant. A variant for a type goes
	 * at that type's index in typeKeys.
	 */
	int[] typePaletteVariants = {
		-1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
	};
}
