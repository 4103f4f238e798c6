/*
 * Runs scripted in-game cutscenes. A table built once in the static initializer drives letterbox
 * bars, the camera, dialogue, waits, teleports, fades and scene switches over up to ten registered
 * actors. Actors are registered with addActor, and each actor's slot index is the number scripts
 * use to address it. reset() applies the current step's actor poses. After that, render() runs the
 * current command once per call while GameScreen.nextState is 45, and each finished command bumps
 * stepIndex and calls loadStep to apply the next step's poses. update() moves the camera and ticks
 * the scene, tickMessage() pages dialogue, and a cutscene ends by setting GameScreen.inCutscene to
 * false.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Actors, stepIndex, waitTicks and cameraTarget belong to the instance. The bar position, camera
 * mode, dialogue and fade flags and the script table are static, so they are shared with
 * GameScreen, GameCanvas and GameUtil through plain static fields.
 */
public final class CutscenePlayer implements Resources {
    /**
     * Full-screen captions that command 20 shows, picked by the command's argument; script 1 uses
     * entry 1 and script 9 entry 2.
     */
    private static String[] dialogues = {
        "5 năm sau...",
        "Phong dần dần mất đi nhận thức,và ngất đi...|khi phong tỉnh lại ,phát hiện mình nằm trong một căn phòng lạ |Phong liền bật dậy chạy ra bên ngoài.",
        "Ngọc Thị đột nhiên phát ra hào quang,Tuyết Nhi ngất đi."
    };
    /**
     * Ten actor slots. A slot's index is the id that command arguments use and the column that
     * actor rows use, so the order of addActor calls fixes which actor a script moves.
     */
    private Actor[] actors = new Actor[10];
    /**
     * Current step. Its command is row stepIndex << 1 and its actor poses are row (stepIndex << 1)
     * + 1, so step 3 reads rows 6 and 7.
     */
    private int stepIndex;
    /**
     * Call counter for the timed commands 9, 20, 30, 47, 56, 96 and 100. Each of them zeroes it
     * when it advances, so the next timed step starts from 0.
     */
    private int waitTicks;
    private static int barHeight = 50;
    /**
     * Letterbox position. -barHeight puts both bars fully off screen and 0 puts them fully in;
     * command 16 adds 5 per call and command 15 subtracts 5.
     */
    public static int barOffset = -50;
    /**
     * 0 makes update() follow cameraTarget and scroll; any other value leaves the view alone.
     * Command 23 sets it and reset() restores 1.
     */
    private static int cameraMode = 1;
    /**
     * Raised by 20 per call while command 20 runs and capped at 255.
     */
    private static int fadeAlpha;
    /**
     * Set once command 20 has configured its caption, so the dialog is not reconfigured on later
     * calls; it is cleared when that step ends.
     */
    private static boolean textShown;
    /**
     * True while a command 13 dialogue is open. tickMessage() only pages text while it is set, and
     * render() only draws the dialogue box while it is set.
     */
    private static boolean messageActive = false;
    /**
     * Call counter for command 25, held in a byte.
     */
    private static byte loopCount;
    /**
     * Shared by commands 19 and 31, so the fade flag is raised only on the step's first call;
     * later calls just poll for the fade to finish.
     */
    private static boolean waiting;
    // Per scene: even rows are commands, the odd row after each holds one action code per actor.
    private static int[][][] script;
    /**
     * Actor the camera follows in mode 0; set by command 24 and cleared by reset(). While it is
     * null, mode 0 still calls scrollCamera but does not move the offsets.
     */
    private Actor cameraTarget;
    /**
     * Counts tickMessage() calls in scene 81 between simulated presses of key bit 0x80.
     */
    private static byte autoAdvanceTimer = 0;

    static {
        String[] texts = {
            "Phong",
            "sát thủ",
            "nguyên tắc",
            "cơ hội thắng có bao nhiêu?",
            "ngươi đuổi theo ta lâu như vậy"
        };
        int[] colors = {
            0xFF0000,
            0x00FF00,
            0x0000FF,
            0xFFFF00,
            0xFFFF00
        };
        // One scene per cutsceneId, 0 to 20, and a scene's row count divided by two is its step
        // count. Every scene's first command is 16, which slides the bars in. All scenes but 9
        // keep a final 15 step, although some end earlier on command 21 or 26.
        int[][][] scripts = new int[21][][];

        
        int[][] script0 = new int[14][];
        script0[0] = new int[]{16};
        script0[1] = new int[]{5, 5};
        script0[2] = new int[]{23, 0};
        script0[3] = new int[]{5, 5};
        script0[4] = new int[]{24, 0};
        script0[5] = new int[]{5, 5};
        script0[6] = new int[]{10, 80, 0, 1, 0};
        script0[7] = new int[]{0, 5};
        script0[8] = new int[]{9, 1};
        script0[9] = new int[]{5, 5};
        script0[10] = new int[]{13, 0, 7};
        script0[11] = new int[]{2, 2};
        script0[12] = new int[]{15};
        script0[13] = new int[]{18, 18};
        scripts[0] = script0;
        
        // 48,0,1 turns actors 0 and 1 toward each other. Each of the three 18,1,26 steps begins by
        // giving actor 1 code 11 (action 38) and then holds until its action reads 26. The closing
        // 19, 20,1 and 21,5 steps fade in, show caption 1 for 61 calls, then set sceneId 5 and
        // nextState 40, ending the cutscene with stepIndex back at 0.
        int[][] script1 = new int[40][];
        script1[0] = new int[]{16};
        script1[1] = new int[]{5, 5};
        script1[2] = new int[]{48, 0, 1};
        script1[3] = new int[]{5, 5};
        script1[4] = new int[]{23, 0};
        script1[5] = new int[]{5, 5};
        script1[6] = new int[]{24, 1};
        script1[7] = new int[]{5, 5};
        script1[8] = new int[]{9, 10};
        script1[9] = new int[]{5, 101};
        script1[10] = new int[]{9, 5};
        script1[11] = new int[]{5, 101};
        script1[12] = new int[]{13, 7, 10};
        script1[13] = new int[]{2, 2};
        script1[14] = new int[]{9, 5};
        script1[15] = new int[]{6, 101};
        script1[16] = new int[]{9, 5};
        script1[17] = new int[]{0, 5};
        script1[18] = new int[]{18, 1, 26};
        script1[19] = new int[]{5, 11};
        script1[20] = new int[]{18, 1, 26};
        script1[21] = new int[]{5, 11};
        script1[22] = new int[]{18, 1, 26};
        script1[23] = new int[]{5, 11};
        script1[24] = new int[]{9, 1};
        script1[25] = new int[]{5, 5};
        script1[26] = new int[]{13, 10, 13};
        script1[27] = new int[]{2, 2};
        script1[28] = new int[]{18, 0, 26};
        script1[29] = new int[]{11, 5};
        script1[30] = new int[]{9, 1};
        script1[31] = new int[]{5, 101};
        script1[32] = new int[]{19, 0};
        script1[33] = new int[]{5, 101};
        script1[34] = new int[]{20, 1};
        script1[35] = new int[]{5, 101};
        script1[36] = new int[]{21, 5};
        script1[37] = new int[]{5, 101};
        script1[38] = new int[]{15};
        script1[39] = new int[]{18, 18};
        scripts[1] = script1;
        
        // Row 21, {-1, 5}, gives actor 0 action 0 and empties its slot while the 9,1 wait runs.
        // Later rows still have a column for slot 0, which loadStep skips because the slot is
        // empty. The closing 26,51 sets nextState 51 and ends the cutscene.
        int[][] script2 = new int[28][];
        script2[0] = new int[]{16};
        script2[1] = new int[]{5, 5};
        script2[2] = new int[]{23, 1};
        script2[3] = new int[]{5, 5};
        script2[4] = new int[]{24, 0};
        script2[5] = new int[]{5, 5};
        script2[6] = new int[]{13, 13, 14};
        script2[7] = new int[]{2, 2};
        script2[8] = new int[]{23, 0};
        script2[9] = new int[]{5, 5};
        script2[10] = new int[]{10, 60, 0, 1, 0};
        script2[11] = new int[]{0, 5};
        script2[12] = new int[]{9, 2};
        script2[13] = new int[]{5, 5};
        script2[14] = new int[]{13, 14, 32};
        script2[15] = new int[]{2, 2};
        script2[16] = new int[]{9, 2};
        script2[17] = new int[]{6, 5};
        script2[18] = new int[]{9, 12};
        script2[19] = new int[]{0, 5};
        script2[20] = new int[]{9, 1};
        script2[21] = new int[]{-1, 5};
        script2[22] = new int[]{19, 0};
        script2[23] = new int[]{5, 5};
        script2[24] = new int[]{26, 51};
        script2[25] = new int[]{5, 5};
        script2[26] = new int[]{15};
        script2[27] = new int[]{18, 18};
        scripts[2] = script2;
        
        // Actor rows here also use codes 21, 22 and 23, which give actions 46, 47 and 48.
        // 22,0,110,143 puts actor 0 at (110, 143) within one call. Two 18,0,26 steps hold on actor
        // 0's action, and the final 26,53 requests GameCanvas state 53.
        int[][] script3 = new int[44][];
        script3[0] = new int[]{16};
        script3[1] = new int[]{21, 5};
        script3[2] = new int[]{9, 2};
        script3[3] = new int[]{21, 5};
        script3[4] = new int[]{23, 0};
        script3[5] = new int[]{21, 0};
        script3[6] = new int[]{24, 1};
        script3[7] = new int[]{21, 0};
        script3[8] = new int[]{10, 80, 1, 0, 0};
        script3[9] = new int[]{21, 0};
        script3[10] = new int[]{9, 5};
        script3[11] = new int[]{21, 5};
        script3[12] = new int[]{13, 32, 49};
        script3[13] = new int[]{2, 2};
        script3[14] = new int[]{24, 0};
        script3[15] = new int[]{21, 0};
        script3[16] = new int[]{9, 1};
        script3[17] = new int[]{21, 6};
        script3[18] = new int[]{9, 50};
        script3[19] = new int[]{21, 0};
        script3[20] = new int[]{22, 0, 110, 143};
        script3[21] = new int[]{22, 5};
        script3[22] = new int[]{9, 3};
        script3[23] = new int[]{23, 5};
        script3[24] = new int[]{9, 10};
        script3[25] = new int[]{5, 5};
        script3[26] = new int[]{13, 49, 50};
        script3[27] = new int[]{2, 0};
        script3[28] = new int[]{9, 5};
        script3[29] = new int[]{5, 0};
        script3[30] = new int[]{23, 1};
        script3[31] = new int[]{5, 0};
        script3[32] = new int[]{18, 0, 26};
        script3[33] = new int[]{1, 5};
        script3[34] = new int[]{18, 0, 26};
        script3[35] = new int[]{12, 5};
        script3[36] = new int[]{9, 10};
        script3[37] = new int[]{-1, 5};
        script3[38] = new int[]{19, 0};
        script3[39] = new int[]{-1, 5};
        script3[40] = new int[]{26, 53};
        script3[41] = new int[]{5, 5};
        script3[42] = new int[]{15};
        script3[43] = new int[]{18, 18};
        scripts[3] = script3;
        
        int[][] script4 = new int[14][];
        script4[0] = new int[]{16};
        script4[1] = new int[]{5, 5};
        script4[2] = new int[]{23, 0};
        script4[3] = new int[]{5, 5};
        script4[4] = new int[]{24, 0};
        script4[5] = new int[]{0, 5};
        script4[6] = new int[]{10, 80, 0, 1, 0};
        script4[7] = new int[]{0, 5};
        script4[8] = new int[]{9, 2};
        script4[9] = new int[]{5, 5};
        script4[10] = new int[]{13, 50, 56};
        script4[11] = new int[]{5, 5};
        script4[12] = new int[]{15};
        script4[13] = new int[]{18, 18};
        scripts[4] = script4;
        
        // 28,1 calls kill() on actor 1. Code 44 in the actor rows gives action 34, and the -1 in
        // row 17 drops actor 1 before the fade-in step.
        int[][] script5 = new int[24][];
        script5[0] = new int[]{16};
        script5[1] = new int[]{5, 5};
        script5[2] = new int[]{23, 0};
        script5[3] = new int[]{5, 5};
        script5[4] = new int[]{24, 0};
        script5[5] = new int[]{0, 5};
        script5[6] = new int[]{9, 1};
        script5[7] = new int[]{5, 5};
        script5[8] = new int[]{13, 56, 65};
        script5[9] = new int[]{5, 5};
        script5[10] = new int[]{28, 1};
        script5[11] = new int[]{5, 44};
        script5[12] = new int[]{9, 20};
        script5[13] = new int[]{5, 44};
        script5[14] = new int[]{13, 65, 66};
        script5[15] = new int[]{5, 44};
        script5[16] = new int[]{9, 1};
        script5[17] = new int[]{5, -1};
        script5[18] = new int[]{19, 0};
        script5[19] = new int[]{5, -1};
        script5[20] = new int[]{26, 51};
        script5[21] = new int[]{5, -1};
        script5[22] = new int[]{15};
        script5[23] = new int[]{18, 18};
        scripts[5] = script5;
        
        // The second 10 step, 10,20,1,0,0, passes actor 1's posX first and actor 0's second, the
        // reverse of the first 10 step.
        int[][] script6 = new int[20][];
        script6[0] = new int[]{16};
        script6[1] = new int[]{5, 5};
        script6[2] = new int[]{23, 0};
        script6[3] = new int[]{5, 5};
        script6[4] = new int[]{24, 0};
        script6[5] = new int[]{0, 5};
        script6[6] = new int[]{10, 100, 0, 1, 0};
        script6[7] = new int[]{0, 5};
        script6[8] = new int[]{9, 2};
        script6[9] = new int[]{5, 6};
        script6[10] = new int[]{13, 66, 72};
        script6[11] = new int[]{5, 5};
        script6[12] = new int[]{10, 20, 1, 0, 0};
        script6[13] = new int[]{5, 0};
        script6[14] = new int[]{9, 1};
        script6[15] = new int[]{5, 5};
        script6[16] = new int[]{9, 1};
        script6[17] = new int[]{5, -1};
        script6[18] = new int[]{15};
        script6[19] = new int[]{18, 18};
        scripts[6] = script6;
        
        int[][] script7 = new int[22][];
        script7[0] = new int[]{16};
        script7[1] = new int[]{5, 5};
        script7[2] = new int[]{9, 2};
        script7[3] = new int[]{5, 5};
        script7[4] = new int[]{23, 0};
        script7[5] = new int[]{5, 0};
        script7[6] = new int[]{24, 1};
        script7[7] = new int[]{5, 0};
        script7[8] = new int[]{10, 80, 1, 0, 0};
        script7[9] = new int[]{5, 0};
        script7[10] = new int[]{9, 3};
        script7[11] = new int[]{5, 5};
        script7[12] = new int[]{13, 72, 88};
        script7[13] = new int[]{5, 5};
        script7[14] = new int[]{9, 3};
        script7[15] = new int[]{5, 5};
        script7[16] = new int[]{19, 0};
        script7[17] = new int[]{5, 5};
        script7[18] = new int[]{26, 53};
        script7[19] = new int[]{5, 5};
        script7[20] = new int[]{15};
        script7[21] = new int[]{18, 18};
        scripts[7] = script7;
        
        int[][] script8 = new int[14][];
        script8[0] = new int[]{16};
        script8[1] = new int[]{5, 5};
        script8[2] = new int[]{23, 0};
        script8[3] = new int[]{5, 5};
        script8[4] = new int[]{24, 0};
        script8[5] = new int[]{5, 5};
        script8[6] = new int[]{10, 80, 0, 1, 0};
        script8[7] = new int[]{0, 5};
        script8[8] = new int[]{9, 1};
        script8[9] = new int[]{5, 5};
        script8[10] = new int[]{13, 104, 109};
        script8[11] = new int[]{2, 2};
        script8[12] = new int[]{15};
        script8[13] = new int[]{18, 18};
        scripts[8] = script8;
        
        // Five actors. 30 flashes white on every fourth call for 13 calls while drawing actor 0's
        // skill effect. 55 blacks out the frame and places an actor, 31 runs a fade-out, and 56
        // flashes for nine calls. 10,40,2,4,0 compares actors 2 and 4. The scene ends on 26,53
        // with no 15 step, and command 26 snaps barOffset straight to -barHeight.
        int[][] script9 = new int[68][];
        script9[0] = new int[]{16};
        script9[1] = new int[]{5, 5, 44, 44, 44};
        script9[2] = new int[]{23, 0};
        script9[3] = new int[]{5, 5, 44, 44, 44};
        script9[4] = new int[]{24, 0};
        script9[5] = new int[]{0, 5, 44, 44, 44};
        script9[6] = new int[]{10, 50, 0, 1, 0};
        script9[7] = new int[]{0, 5, 44, 44, 44};
        script9[8] = new int[]{9, 5};
        
        script9[9] = new int[]{5, 6, 44, 44, 44};
        script9[10] = new int[]{13, 178, 183};
        script9[11] = new int[]{5, 5, 44, 44, 44};
        script9[12] = new int[]{30};
        script9[13] = new int[]{5, 5, 44, 44, 44};
        script9[14] = new int[]{19, 16777215};
        script9[15] = new int[]{5, 5, 44, 44, 44};
        script9[16] = new int[]{20, 2};
        script9[17] = new int[]{5, 5, 44, 44, 44};
        script9[18] = new int[]{55, 1, 130, 143};
        script9[19] = new int[]{5, 6, 44, 44, 44};
        script9[20] = new int[]{55, 0, 90, 143};
        script9[21] = new int[]{6, 5, 44, 44, 44};
        script9[22] = new int[]{31, 0};
        script9[23] = new int[]{5, 5, 44, 44, 44};
        script9[24] = new int[]{13, 111, 122};
        script9[25] = new int[]{5, 5, 44, 44, 44};
        script9[26] = new int[]{13, 122, 123};
        script9[27] = new int[]{5, 5, 44, 44, 44};
        script9[28] = new int[]{56, 1};
        script9[29] = new int[]{5, 5, 5, 44, 44};
        script9[30] = new int[]{22, 3, 115, 143};
        script9[31] = new int[]{5, 5, 44, 5, 5};
        script9[32] = new int[]{22, 4, 145, 143};
        script9[33] = new int[]{5, 5, 44, 5, 5};
        script9[34] = new int[]{9, 1};
        script9[35] = new int[]{5, 5, 44, 6, 6};
        script9[36] = new int[]{9, 1};
        script9[37] = new int[]{5, 5, 44, 5, 5};
        script9[38] = new int[]{9, 1};
        script9[39] = new int[]{5, 6, 44, 5, 5};
        script9[40] = new int[]{24, 1};
        script9[41] = new int[]{5, 0, 44, 0, 0};
        script9[42] = new int[]{9, 5};
        script9[43] = new int[]{5, 0, 44, 0, 0};
        script9[44] = new int[]{9, 30};
        script9[45] = new int[]{5, 0, 44, 0, 5};
        script9[46] = new int[]{9, 1};
        script9[47] = new int[]{5, 44, 44, 44, 6};
        script9[48] = new int[]{22, 2, 275, 143};
        script9[49] = new int[]{5, 44, 44, 44, 5};
        script9[50] = new int[]{9, 1};
        script9[51] = new int[]{5, 44, 5, 44, 5};
        script9[52] = new int[]{24, 2};
        script9[53] = new int[]{5, 44, 5, 44, 5};
        script9[54] = new int[]{10, 40, 2, 4, 0};
        script9[55] = new int[]{5, 44, 0, 44, 5};
        script9[56] = new int[]{9, 1};
        script9[57] = new int[]{5, 44, 5, 44, 5};
        script9[58] = new int[]{13, 123, 126};
        script9[59] = new int[]{5, 44, 5, 44, 5};
        script9[60] = new int[]{9, 1};
        script9[61] = new int[]{5, 44, 5, -1, 6};
        script9[62] = new int[]{13, 126, 127};
        script9[63] = new int[]{5, 44, 5, 44, 5};
        script9[64] = new int[]{19, 0};
        script9[65] = new int[]{5, 44, 5, 5, 5};
        script9[66] = new int[]{26, 53};
        script9[67] = new int[]{5, 44, 5, 5, 5};
        scripts[9] = script9;
        
        int[][] script10 = new int[14][];
        script10[0] = new int[]{16};
        script10[1] = new int[]{5, 5};
        script10[2] = new int[]{23, 0};
        script10[3] = new int[]{5, 5};
        script10[4] = new int[]{24, 0};
        script10[5] = new int[]{5, 5};
        script10[6] = new int[]{10, 80, 0, 1, 0};
        script10[7] = new int[]{0, 5};
        script10[8] = new int[]{9, 1};
        script10[9] = new int[]{5, 5};
        script10[10] = new int[]{13, 127, 130};
        script10[11] = new int[]{2, 2};
        script10[12] = new int[]{15};
        script10[13] = new int[]{18, 18};
        scripts[10] = script10;
        
        int[][] script11 = new int[14][];
        script11[0] = new int[]{16};
        script11[1] = new int[]{5, 5};
        script11[2] = new int[]{23, 0};
        script11[3] = new int[]{5, 5};
        script11[4] = new int[]{24, 0};
        script11[5] = new int[]{5, 5};
        script11[6] = new int[]{10, 80, 0, 1, 0};
        script11[7] = new int[]{0, 5};
        script11[8] = new int[]{9, 1};
        script11[9] = new int[]{5, 5};
        script11[10] = new int[]{13, 136, 141};
        script11[11] = new int[]{2, 2};
        script11[12] = new int[]{15};
        script11[13] = new int[]{18, 18};
        scripts[11] = script11;
        
        int[][] script12 = new int[18][];
        script12[0] = new int[]{16};
        script12[1] = new int[]{5, 5};
        script12[2] = new int[]{23, 0};
        script12[3] = new int[]{5, 5};
        script12[4] = new int[]{24, 0};
        script12[5] = new int[]{0, 5};
        script12[6] = new int[]{10, 100, 0, 1, 0};
        script12[7] = new int[]{0, 5};
        script12[8] = new int[]{9, 2};
        script12[9] = new int[]{5, 6};
        script12[10] = new int[]{13, 130, 136};
        script12[11] = new int[]{5, 5};
        script12[12] = new int[]{10, 10, 0, 1, 0};
        script12[13] = new int[]{5, 0};
        script12[14] = new int[]{9, 1};
        script12[15] = new int[]{5, -1};
        script12[16] = new int[]{15};
        script12[17] = new int[]{18, 18};
        scripts[12] = script12;
        
        int[][] script13 = new int[14][];
        script13[0] = new int[]{16};
        script13[1] = new int[]{5, 5};
        script13[2] = new int[]{23, 0};
        script13[3] = new int[]{5, 5};
        script13[4] = new int[]{24, 0};
        script13[5] = new int[]{5, 5};
        script13[6] = new int[]{10, 80, 0, 1, 0};
        script13[7] = new int[]{0, 5};
        script13[8] = new int[]{9, 1};
        script13[9] = new int[]{5, 5};
        script13[10] = new int[]{13, 141, 146};
        script13[11] = new int[]{2, 2};
        script13[12] = new int[]{15};
        script13[13] = new int[]{18, 18};
        scripts[13] = script13;
        
        int[][] script14 = new int[14][];
        script14[0] = new int[]{16};
        script14[1] = new int[]{5, 5};
        script14[2] = new int[]{23, 0};
        script14[3] = new int[]{5, 5};
        script14[4] = new int[]{24, 0};
        script14[5] = new int[]{5, 5};
        script14[6] = new int[]{10, 80, 0, 1, 0};
        script14[7] = new int[]{0, 5};
        script14[8] = new int[]{9, 1};
        script14[9] = new int[]{5, 5};
        script14[10] = new int[]{13, 148, 157};
        script14[11] = new int[]{2, 2};
        script14[12] = new int[]{15};
        script14[13] = new int[]{18, 18};
        scripts[14] = script14;
        
        // Actor 1 is placed twice with 22, first at x 127 and later at x 71. The first 10 step
        // passes 1 as its last argument where most scenes pass 0.
        int[][] script15 = new int[30][];
        script15[0] = new int[]{16};
        script15[1] = new int[]{5, 44};
        script15[2] = new int[]{22, 1, 127, 143};
        script15[3] = new int[]{5, 44};
        script15[4] = new int[]{23, 0};
        script15[5] = new int[]{5, 44};
        script15[6] = new int[]{24, 0};
        script15[7] = new int[]{5, 44};
        script15[8] = new int[]{10, 56, 0, 1, 0};
        script15[9] = new int[]{0, 44};
        script15[10] = new int[]{9, 1};
        script15[11] = new int[]{5, 44};
        script15[12] = new int[]{22, 1, 71, 143};
        script15[13] = new int[]{5, 44};
        script15[14] = new int[]{9, 1};
        script15[15] = new int[]{5, 6};
        script15[16] = new int[]{10, 30, 1, 0, 1};
        script15[17] = new int[]{5, 0};
        script15[18] = new int[]{9, 1};
        script15[19] = new int[]{5, 5};
        script15[20] = new int[]{13, 160, 175};
        script15[21] = new int[]{2, 2};
        script15[22] = new int[]{9, 1};
        script15[23] = new int[]{5, 6};
        script15[24] = new int[]{10, 10, 1, 0, 0};
        script15[25] = new int[]{5, 0};
        script15[26] = new int[]{9, 1};
        script15[27] = new int[]{5, -1};
        script15[28] = new int[]{15};
        script15[29] = new int[]{18, 18};
        scripts[15] = script15;
        
        // 45,0,0 sets actor 0's facing to 0 directly, without waiting, then puts actor 1 back at
        // (127, 143).
        int[][] script16 = new int[30][];
        script16[0] = new int[]{16};
        script16[1] = new int[]{5, 44};
        script16[2] = new int[]{22, 1, 127, 143};
        script16[3] = new int[]{5, 44};
        script16[4] = new int[]{23, 0};
        script16[5] = new int[]{5, 44};
        script16[6] = new int[]{24, 0};
        script16[7] = new int[]{5, 44};
        script16[8] = new int[]{10, 5, 0, 1, 0};
        script16[9] = new int[]{0, 44};
        script16[10] = new int[]{9, 1};
        script16[11] = new int[]{5, 44};
        script16[12] = new int[]{45, 0, 0};
        script16[13] = new int[]{5, 5};
        script16[14] = new int[]{22, 1, 127, 143};
        script16[15] = new int[]{5, 44};
        script16[16] = new int[]{9, 1};
        script16[17] = new int[]{5, 6};
        script16[18] = new int[]{10, 40, 1, 0, 1};
        script16[19] = new int[]{5, 0};
        script16[20] = new int[]{9, 1};
        script16[21] = new int[]{5, 5};
        script16[22] = new int[]{13, 175, 178};
        script16[23] = new int[]{2, 2};
        script16[24] = new int[]{19, 0};
        script16[25] = new int[]{5, 5};
        script16[26] = new int[]{26, 51};
        script16[27] = new int[]{5, 5};
        script16[28] = new int[]{15};
        script16[29] = new int[]{18, 18};
        scripts[16] = script16;
        
        int[][] script17 = new int[22][];
        script17[0] = new int[]{16};
        script17[1] = new int[]{5, 5};
        script17[2] = new int[]{23, 0};
        script17[3] = new int[]{5, 5};
        script17[4] = new int[]{24, 0};
        script17[5] = new int[]{5, 5};
        script17[6] = new int[]{10, 80, 0, 1, 0};
        script17[7] = new int[]{0, 5};
        script17[8] = new int[]{9, 1};
        script17[9] = new int[]{5, 5};
        script17[10] = new int[]{13, 183, 187};
        script17[11] = new int[]{5, 5};
        script17[12] = new int[]{9, 1};
        script17[13] = new int[]{5, 5};
        script17[14] = new int[]{9, 1};
        script17[15] = new int[]{5, 6};
        script17[16] = new int[]{10, 200, 1, 0, 1};
        script17[17] = new int[]{5, 0};
        script17[18] = new int[]{9, 1};
        script17[19] = new int[]{5, -1};
        script17[20] = new int[]{15};
        script17[21] = new int[]{18, 18};
        scripts[17] = script17;
        
        // When this scene's 15 step finishes in scene 68, render() sets every LevelScene object of
        // typeId 228 to action 2.
        int[][] script18 = new int[14][];
        script18[0] = new int[]{16};
        script18[1] = new int[]{5, 5};
        script18[2] = new int[]{23, 0};
        script18[3] = new int[]{5, 5};
        script18[4] = new int[]{24, 0};
        script18[5] = new int[]{5, 5};
        script18[6] = new int[]{9, 1};
        script18[7] = new int[]{5, 5};
        script18[8] = new int[]{13, 146, 148};
        script18[9] = new int[]{2, 2};
        script18[10] = new int[]{9, 10};
        script18[11] = new int[]{5, -1};
        script18[12] = new int[]{15};
        script18[13] = new int[]{18, 18};
        scripts[18] = script18;
        
        int[][] script19 = new int[22][];
        script19[0] = new int[]{16};
        script19[1] = new int[]{5, 5};
        script19[2] = new int[]{23, 0};
        script19[3] = new int[]{5, 5};
        script19[4] = new int[]{24, 0};
        script19[5] = new int[]{5, 5};
        script19[6] = new int[]{9, 1};
        script19[7] = new int[]{5, 5};
        script19[8] = new int[]{13, 157, 159};
        script19[9] = new int[]{2, 2};
        script19[10] = new int[]{9, 10};
        script19[11] = new int[]{5, 101};
        script19[12] = new int[]{9, 1};
        script19[13] = new int[]{5, -1};
        script19[14] = new int[]{9, 1};
        script19[15] = new int[]{5, -1};
        script19[16] = new int[]{19, 0};
        script19[17] = new int[]{5, -1};
        script19[18] = new int[]{26, 51};
        script19[19] = new int[]{5, -1};
        script19[20] = new int[]{15};
        script19[21] = new int[]{18, 18};
        scripts[19] = script19;
        
        // Ten actors, one per slot. 47,20 sets GameScreen.stealthed for 21 calls. 96,5 clears it,
        // sets actor 0's damage to 400 and waits six calls. 24,7 moves the camera target to actor
        // 7. Actors leave one by one through code -1, and 26,-5 releases resources and stops the
        // game.
        int[][] script20 = new int[98][];
        script20[0] = new int[]{16};
        script20[1] = new int[]{0, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        script20[2] = new int[]{23, 0};
        script20[3] = new int[]{0, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        script20[4] = new int[]{24, 0};
        script20[5] = new int[]{0, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        script20[6] = new int[]{9, 5};
        script20[7] = new int[]{0, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        script20[8] = new int[]{9, 1};
        script20[9] = new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        script20[10] = new int[]{18, 0, 26};
        script20[11] = new int[]{56, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        script20[12] = new int[]{9, 0};
        script20[13] = new int[]{5, -1, 5, 5, 5, 5, 5, 5, 5, 5};
        script20[14] = new int[]{9, 10};
        script20[15] = new int[]{0, -1, 5, 5, 5, 5, 5, 5, 5, 5};
        script20[16] = new int[]{18, 0, 26};
        script20[17] = new int[]{56, -1, 5, 5, 5, 5, 5, 5, 5, 5};
        script20[18] = new int[]{9, 0};
        script20[19] = new int[]{5, -1, -1, 5, 5, 5, 5, 5, 5, 5};
        script20[20] = new int[]{47, 20};
        script20[21] = new int[]{5, -1, -1, 5, 5, 5, 5, 5, 5, 5};
        script20[22] = new int[]{9, 18};
        script20[23] = new int[]{0, -1, -1, 5, 5, 5, 5, 5, 5, 5};
        script20[24] = new int[]{9, 1};
        script20[25] = new int[]{5, -1, -1, 5, 5, 5, 5, 5, 5, 5};
        script20[26] = new int[]{9, 1};
        script20[27] = new int[]{6, -1, -1, 5, 5, 5, 5, 5, 5, 5};
        script20[28] = new int[]{9, 5};
        script20[29] = new int[]{5, -1, -1, 5, 5, 5, 5, 5, 5, 5};
        script20[30] = new int[]{18, 0, 26};
        script20[31] = new int[]{24, -1, -1, 5, 5, 5, 5, 5, 5, 5};
        script20[32] = new int[]{9, 1};
        script20[33] = new int[]{6, -1, -1, -1, 5, 5, 5, 5, 5, 5};
        script20[34] = new int[]{9, 12};
        script20[35] = new int[]{0, -1, -1, -1, 5, 5, 5, 5, 5, 5};
        script20[36] = new int[]{9, 1};
        script20[37] = new int[]{6, -1, -1, -1, 5, 5, 5, 5, 5, 5};
        script20[38] = new int[]{9, 5};
        script20[39] = new int[]{5, -1, -1, -1, 5, 5, 5, 5, 5, 5};
        script20[40] = new int[]{18, 0, 26};
        script20[41] = new int[]{24, -1, -1, -1, 5, 5, 5, 5, 5, 5};
        script20[42] = new int[]{9, 5};
        script20[43] = new int[]{5, -1, -1, -1, -1, 5, 5, 5, 5, 5};
        script20[44] = new int[]{9, 1};
        script20[45] = new int[]{6, -1, -1, -1, -1, 5, 5, 5, 5, 5};
        script20[46] = new int[]{9, 5};
        script20[47] = new int[]{0, -1, -1, -1, -1, 5, 5, 5, 5, 5};
        script20[48] = new int[]{96, 5};
        script20[49] = new int[]{5, -1, -1, -1, -1, 5, 5, 5, 5, 5};
        script20[50] = new int[]{24, 7};
        script20[51] = new int[]{5, -1, -1, -1, -1, 5, 5, 5, 5, 5};
        script20[52] = new int[]{13, 187, 193};
        script20[53] = new int[]{5, -1, -1, -1, -1, 5, 5, 5, 5, 5};
        script20[54] = new int[]{9, 2};
        script20[55] = new int[]{5, -1, -1, -1, -1, 5, 5, 5, 5, 5};
        script20[56] = new int[]{18, 0, 26};
        script20[57] = new int[]{32, -1, -1, -1, -1, 5, 5, 5, 5, 5};
        script20[58] = new int[]{9, 5};
        script20[59] = new int[]{5, -1, -1, -1, -1, 9, 5, 5, 5, 9};
        script20[60] = new int[]{9, 10};
        script20[61] = new int[]{5, -1, -1, -1, -1, -1, 5, 5, 5, -1};
        script20[62] = new int[]{13, 193, 194};
        script20[63] = new int[]{5, -1, -1, -1, -1, -1, 5, 5, 5, -1};
        script20[64] = new int[]{9, 5};
        script20[65] = new int[]{5, -1, -1, -1, -1, -1, 6, 6, 5, -1};
        script20[66] = new int[]{9, 20};
        script20[67] = new int[]{5, -1, -1, -1, -1, -1, 0, 0, 5, -1};
        script20[68] = new int[]{9, 1};
        script20[69] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, 5, -1};
        script20[70] = new int[]{13, 194, 198};
        script20[71] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, 5, -1};
        script20[72] = new int[]{9, 10};
        script20[73] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, 5, -1};
        script20[74] = new int[]{18, 0, 26};
        script20[75] = new int[]{7, -1, -1, -1, -1, -1, -1, -1, 5, -1};
        script20[76] = new int[]{9, 10};
        script20[77] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, 5, -1};
        script20[78] = new int[]{13, 198, 201};
        script20[79] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, 5, -1};
        script20[80] = new int[]{9, 5};
        script20[81] = new int[]{0, -1, -1, -1, -1, -1, -1, -1, 5, -1};
        script20[82] = new int[]{18, 0, 26};
        script20[83] = new int[]{1, -1, -1, -1, -1, -1, -1, -1, 5, -1};
        script20[84] = new int[]{9, 1};
        script20[85] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, 9, -1};
        script20[86] = new int[]{9, 10};
        script20[87] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        script20[88] = new int[]{9, 5};
        script20[89] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        script20[90] = new int[]{9, 1};
        script20[91] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        script20[92] = new int[]{19, 0};
        script20[93] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        script20[94] = new int[]{26, -5};
        script20[95] = new int[]{5, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        script20[96] = new int[]{15};
        script20[97] = new int[]{18, 18};
        scripts[20] = script20;
        
        script = scripts;
    }

    /**
     * Scans from slot 0 and stops at whichever comes first. A slot that already holds this actor
     * leaves the array unchanged, and an empty slot receives the actor. With all ten slots held by
     * other actors, nothing is stored.
     */
    public final void addActor(Actor actor) {
        for (int i = 0; i < actors.length && actors[i] != actor; i++) {
            if (actors[i] == null) {
                actors[i] = actor;
                return;
            }
        }
    }

    /**
     * Clears only the first slot that holds this actor. Used by code -1 in loadStep and by command
     * 46. If command 46 names an empty slot it passes null, which matches the first empty slot and
     * changes nothing.
     */
    private void removeActor(Actor actor) {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == actor) {
                actors[i] = null;
                return;
            }
        }
    }

    /**
     * Empties all ten slots. cameraTarget keeps its reference until reset() clears it.
     */
    public final void clearActors() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
    }

    /**
     * Re-applies the current step's actor row without moving stepIndex. The skip key and commands
     * 15, 21 and 26 each set stepIndex to 0 without calling loadStep, so a later reset() applies
     * step 0's poses from row 1.
     */
    public final void reset() {
        cameraMode = 1;
        cameraTarget = null;
        loadStep(stepIndex);
    }

    /**
     * In camera mode 0 this moves the view offsets toward the target before scrolling. It always
     * advances the scene and the effect sprites, whatever the mode and even outside state 45.
     */
    public final void update() {
        if (cameraMode == 0) {
            Actor target;
            if (cameraTarget != null) {
                target = cameraTarget;
                // Camera follows the target, leading slightly in the direction it faces
                DisplayConfig.counterA = target.facing == 1 ? DisplayConfig.counterA - GameScreen.scene.cameraStep : DisplayConfig.counterA + GameScreen.scene.cameraStep;
                // The clamp caps the lead at 35 pixels around posX - 120, which centres the target
                // in the 240-wide view. For a target at posX 400 facing 0, counterA climbs by
                // cameraStep per call until 315, leaving the target 85 pixels from the left edge.
                // Facing 1 stops counterA at 245, which leaves the target 155 pixels in.
                if (target.facing == 1) {
                    int minX = target.posX - 120 - 35;
                    DisplayConfig.counterA = DisplayConfig.counterA < minX ? minX : DisplayConfig.counterA;
                } else {
                    int maxX = target.posX - 120 + 35;
                    DisplayConfig.counterA = DisplayConfig.counterA > maxX ? maxX : DisplayConfig.counterA;
                }
                // Keeps posY within 160 to 210 pixels below counterB. For example, posY 500 with
                // counterB 0 passes the first test unchanged, and the second test sets counterB to
                // 290.
                DisplayConfig.counterB = target.posY < DisplayConfig.counterB + 160 ? target.posY - 160 : DisplayConfig.counterB;
                DisplayConfig.counterB = target.posY > DisplayConfig.counterB + 160 + 50 ? target.posY - 160 - 50 : DisplayConfig.counterB;
                // Clamps to the map. Each upper clamp runs after its lower one, so on a map
                // smaller than the 240x320 view the offset ends negative.
                DisplayConfig.counterA = DisplayConfig.counterA < 0 ? 0 : DisplayConfig.counterA;
                DisplayConfig.counterA = DisplayConfig.counterA > GameScreen.mapWidth - 240 ? GameScreen.mapWidth - 240 : DisplayConfig.counterA;
                DisplayConfig.counterB = DisplayConfig.counterB < 0 ? 0 : DisplayConfig.counterB;
                DisplayConfig.counterB = DisplayConfig.counterB >= GameScreen.mapHeight - 320 ? GameScreen.mapHeight - 320 : DisplayConfig.counterB;
            }
            // Runs in mode 0 even with no target.
            GameScreen.scrollCamera();
        }
        GameScreen.scene.updateScene();
        LevelScene.tickSprites(GameScreen.effects);
        // Scene 81 also gets updateTarget() on every update.
        if (GameScreen.sceneId == 81) {
            GameScreen.scene.updateTarget();
        }
    }

    /**
     * Draws the frame and also drives the script. While GameScreen.nextState is 45 it runs the
     * current command once per call, so wait arguments count render calls. Commands such as
     * teleports and camera settings finish in one call; the others poll until a condition holds.
     * Only a finished command moves stepIndex and calls loadStep, which applies the new step's
     * actor row.
     */
    public final void render(Graphics g) {
        GameScreen.drawScreen(g);
        LevelScene.drawSprites(g, GameScreen.effects);
        if (!GameScreen.busy) {
            // The top bar is drawn at y = barOffset inside a clip of the top barHeight rows, and
            // the bottom bar at 270 - barOffset inside the bottom rows. At barOffset -50 they sit
            // at -50 and 320, fully clipped; at 0 they sit at 0 and 270, fully shown.
            g.setColor(2825229);
            g.setClip(0, 0, 240, barHeight);
            g.fillRect(0, barOffset, 240, barHeight);
            g.setClip(0, 320 - barHeight, 240, barHeight);
            g.fillRect(0, 320 - barHeight - barOffset, 240, barHeight);
        }
        // The box shows only during a 13 step whose dialogue is open and whose current line is
        // still below the end line in element 2.
        if (script[GameScreen.cutsceneId][stepIndex << 1][0] == 13 && messageActive && GameScreen.dialogLine < script[GameScreen.cutsceneId][stepIndex << 1][2]) {
            GameUtil.drawBorder(g, 0, 320 - GameScreen.dialogHeight - 8, 240, GameScreen.dialogHeight + 8, 2, 0, 2236979, 3355443);
            GameCanvas.dialog.draw(g, 1);
        }
        CutscenePlayer cs = this;
        // In any other state the step stays put but the frame still draws.
        if (GameScreen.nextState == 45) {
            switch (script[GameScreen.cutsceneId][cs.stepIndex << 1][0]) {
                // Wait. The counter must exceed the argument, so 9,5 advances on the sixth call
                // and 9,0 on the first.
                case 9:
                    cs.waitTicks++;
                    if (cs.waitTicks > script[GameScreen.cutsceneId][cs.stepIndex << 1][1]) {
                        cs.waitTicks = 0;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Elements 2 and 3 pick two actor slots. Their posX values go to
                // GameUtil.withinRange along with elements 1 and 4, and the step holds until it
                // returns true. Both slots need an actor.
                case 10:
                    if (GameUtil.withinRange(cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][2]].posX, cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][3]].posX, script[GameScreen.cutsceneId][cs.stepIndex << 1][1], script[GameScreen.cutsceneId][cs.stepIndex << 1][4])) {
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                case 13:
                    if (!messageActive) {
                        GameScreen.dialogLine = script[GameScreen.cutsceneId][cs.stepIndex << 1][1];
                        GameCanvas.dialog.configure(4, null, 0, null, null, 0xFFFFFF, 0, GameText.dialogueLines[GameScreen.dialogLine], 0xFFFFFF, null, null, 0xFFFFFF, null, Resources.font, GameScreen.dialogWidth, GameScreen.dialogHeight + 8);
                        GameCanvas.dialog.setOrigin(0, 320 - GameScreen.dialogHeight - 5);
                        messageActive = true;
                    }
                    if (GameScreen.dialogLine >= script[GameScreen.cutsceneId][cs.stepIndex << 1][2]) {
                        GameScreen.dialogLine = 0;
                        messageActive = false;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Calls advance on the actor in the slot named by element 2. It passes that
                // actor's facing plus 5 when element 1 is 10, or plus 0 otherwise, and ends the
                // step when advance returns true.
                case 14: {
                    Actor actor = cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][2]];
                    int offset;
                    switch (script[GameScreen.cutsceneId][cs.stepIndex << 1][1]) {
                        case 10:
                            offset = 5;
                            break;
                        default:
                            offset = 0;
                            break;
                    }
                    if (actor.advance(offset + cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][2]].facing, true)) {
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                }
                // Bars out. Starting from 0, eleven calls take barOffset to -55, which is below
                // -50, so it is clamped and the cutscene ends with nextState 41 and stepIndex 0.
                case 15:
                    barOffset = barOffset - 5;
                    if (barOffset < -barHeight) {
                        barOffset = -barHeight;
                        cs.waitTicks = 0;
                        cs.stepIndex = 0;
                        GameScreen.nextState = 41;
                        // Applies only to cutscene 18 in scene 68. Command 16 gave these objects
                        // action 1 when the bars came in, and here they get action 2.
                        if (GameScreen.sceneId == 68 && GameScreen.cutsceneId == 18) {
                            for (int i = 0; i < LevelScene.objects.length; i++) {
                                if (LevelScene.objects[i].typeId == 228) {
                                    LevelScene.objects[i].setAction(2);
                                }
                            }
                        }
                        GameScreen.inCutscene = false;
                    }
                    break;
                // Bars in. Holds while GameScreen.fadeRunning is set, then takes ten calls to go
                // from -50 to 0. At 0, every typeId 228 object in LevelScene.objects gets action
                // 1, in any scene.
                case 16:
                    if (!GameScreen.fadeRunning) {
                        barOffset += 5;
                        if (barOffset >= 0) {
                            for (int i = 0; i < LevelScene.objects.length; i++) {
                                if (LevelScene.objects[i].typeId == 228) {
                                    LevelScene.objects[i].setAction(1);
                                }
                            }
                            barOffset = 0;
                            cs.stepIndex++;
                            cs.loadStep(cs.stepIndex);
                        }
                    }
                    break;
                // Holds until the actor in the slot named by element 1 has an action equal to
                // element 2. This command never changes that action itself.
                case 18:
                    if (cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].action == script[GameScreen.cutsceneId][cs.stepIndex << 1][2]) {
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Raises GameUtil.fadingIn on the first call and ends the step once
                // GameUtil.fadeFinished is true.
                case 19:
                    if (!waiting) {
                        GameUtil.fadingIn = true;
                    }
                    waiting = true;
                    if (GameUtil.fadeFinished) {
                        waiting = false;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Caption over black. Clears the screen on every call and configures the dialog
                // with dialogues[element 1] once. It draws the caption each call and ends after 61
                // calls, when the counter passes 60.
                case 20:
                    GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
                    fadeAlpha += 20;
                    if (fadeAlpha > 255) {
                        fadeAlpha = 255;
                    }
                    if (!textShown) {
                        textShown = true;
                        GameCanvas.dialog.configure(4, null, 0, null, null, 0xFFFFFF, 2, dialogues[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]], 0xFFFFFF, null, null, 0xFFFFFF, null, Resources.font, 240, 320);
                    }
                    GameCanvas.dialog.draw(g, 1);
                    cs.waitTicks++;
                    if (cs.waitTicks > 60) {
                        textShown = false;
                        cs.waitTicks = 0;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Switches scene. Writes element 1 into GameScreen.sceneId, hides the bars at once
                // and hands over with nextState 40. stepIndex returns to 0 without a loadStep.
                case 21:
                    GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
                    GameScreen.sceneId = (short) script[GameScreen.cutsceneId][cs.stepIndex << 1][1];
                    cs.waitTicks = 0;
                    cs.stepIndex = 0;
                    barOffset = -barHeight;
                    GameScreen.nextState = 40;
                    GameScreen.inCutscene = false;
                    break;
                // Teleports the actor in the slot named by element 1 to (element 2, element 3) and
                // advances in the same call, printing the slot number each time.
                case 22:
                    System.out.println("orderData[Game.gutId][order_index << 1][1]==" + script[GameScreen.cutsceneId][cs.stepIndex << 1][1]);
                    cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].posX = script[GameScreen.cutsceneId][cs.stepIndex << 1][2];
                    cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].posY = script[GameScreen.cutsceneId][cs.stepIndex << 1][3];
                    cs.stepIndex++;
                    cs.loadStep(cs.stepIndex);
                    break;
                // Sets the camera mode from element 1; 0 turns on following in update().
                case 23:
                    cameraMode = script[GameScreen.cutsceneId][cs.stepIndex << 1][1];
                    cs.stepIndex++;
                    cs.loadStep(cs.stepIndex);
                    break;
                // Takes the target from the actor slot in element 1; an empty slot leaves
                // cameraTarget null.
                case 24:
                    cs.cameraTarget = cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]];
                    cs.stepIndex++;
                    cs.loadStep(cs.stepIndex);
                    break;
                // Advances once loopCount exceeds element 1.
                case 25:
                    loopCount++;
                    if (loopCount > script[GameScreen.cutsceneId][cs.stepIndex << 1][1]) {
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Ends the cutscene over a black frame. -5 also releases resources, stops
                // GameCanvas and requests state -5. 51 sets GameScreen.nextState to 51 and 53
                // requests GameCanvas state 53. Any other value only ends the cutscene.
                case 26:
                    GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
                    if (script[GameScreen.cutsceneId][cs.stepIndex << 1][1] == -5) {
                        GameScreen.releaseResources();
                        GameCanvas.gameRunning = false;
                        GameCanvas.requestedState = -5;
                    }
                    if (script[GameScreen.cutsceneId][cs.stepIndex << 1][1] == 51) {
                        GameScreen.nextState = 51;
                    } else if (script[GameScreen.cutsceneId][cs.stepIndex << 1][1] == 53) {
                        GameCanvas.requestedState = 53;
                    }
                    cs.waitTicks = 0;
                    cs.stepIndex = 0;
                    barOffset = -barHeight;
                    GameScreen.inCutscene = false;
                    break;
                // Calls kill() on the actor in the slot named by element 1 and advances at once;
                // the slot itself stays filled.
                case 28:
                    cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].kill();
                    cs.stepIndex++;
                    cs.loadStep(cs.stepIndex);
                    break;
                // Flash with effect. The screen goes white when the counter is 4, 8 and 12, and
                // the step ends at 13. Actor 0's timer runs 1 to 7 and wraps to 0, and
                // drawSkillEffect receives it each call. This part still runs in the call that
                // advances, after loadStep, so slot 0 must hold an actor.
                case 30:
                    cs.waitTicks++;
                    if (cs.waitTicks % 4 == 0) {
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, 240, 320);
                    }
                    if (cs.waitTicks > 12) {
                        cs.waitTicks = 0;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    cs.actors[0].timer++;
                    LevelScene.drawSkillEffect(g, cs.actors[0], cs.actors[0].timer, 30, 20);
                    if (cs.actors[0].timer > 6) {
                        cs.actors[0].timer = 0;
                    }
                    break;
                // Raises GameUtil.fadingOut on the first call. The step ends on the first call
                // that finds it cleared, which this class never does itself.
                case 31:
                    if (!waiting) {
                        GameUtil.fadingOut = true;
                    }
                    waiting = true;
                    if (!GameUtil.fadingOut) {
                        waiting = false;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Sets the actor's facing to element 2, cast to a byte.
                case 45:
                    cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].facing = (byte) script[GameScreen.cutsceneId][cs.stepIndex << 1][2];
                    cs.stepIndex++;
                    cs.loadStep(cs.stepIndex);
                    break;
                // Empties the slot holding the actor that element 1 names.
                case 46:
                    cs.removeActor(cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]]);
                    cs.stepIndex++;
                    cs.loadStep(cs.stepIndex);
                    break;
                // Keeps GameScreen.stealthed set on every call and waits element 1 plus one calls.
                case 47:
                    GameScreen.stealthed = true;
                    cs.waitTicks++;
                    if (cs.waitTicks > script[GameScreen.cutsceneId][cs.stepIndex << 1][1]) {
                        cs.waitTicks = 0;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Turns two actors to face each other. The one with the smaller or equal posX gets
                // facing 0 and the other gets facing 1. This matches update(), where facing 1
                // leads the camera toward lower X.
                case 48:
                    if (cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].posX <= cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][2]].posX) {
                        cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].facing = 0;
                        cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][2]].facing = 1;
                    } else {
                        cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].facing = 1;
                        cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][2]].facing = 0;
                    }
                    cs.stepIndex++;
                    cs.loadStep(cs.stepIndex);
                    break;
                // Same placement as 22, but over a black frame and without the print.
                case 55:
                    GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
                    cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].posX = script[GameScreen.cutsceneId][cs.stepIndex << 1][2];
                    cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].posY = script[GameScreen.cutsceneId][cs.stepIndex << 1][3];
                    cs.stepIndex++;
                    cs.loadStep(cs.stepIndex);
                    break;
                // The screen goes white when the counter is 4 and 8, and the step ends at 9.
                case 56:
                    cs.waitTicks++;
                    if (cs.waitTicks % 4 == 0) {
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, 240, 320);
                    }
                    if (cs.waitTicks > 8) {
                        cs.waitTicks = 0;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Slides the actor 5 pixels right per call until its posX passes counterA + 240,
                // the right edge of the view.
                case 66:
                    cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].posX += 5;
                    if (cs.actors[script[GameScreen.cutsceneId][cs.stepIndex << 1][1]].posX > DisplayConfig.counterA + 240) {
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Clears GameScreen.stealthed and sets actor 0's damage to 400 on every call, then
                // waits element 1 plus one calls.
                case 96:
                    GameScreen.stealthed = false;
                    cs.actors[0].damage = 400;
                    cs.waitTicks++;
                    if (cs.waitTicks > script[GameScreen.cutsceneId][cs.stepIndex << 1][1]) {
                        cs.waitTicks = 0;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
                // Keeps GameScreen.transformed set while waiting element 1 plus one calls.
                case 100:
                    GameScreen.transformed = true;
                    cs.waitTicks++;
                    if (cs.waitTicks > script[GameScreen.cutsceneId][cs.stepIndex << 1][1]) {
                        cs.waitTicks = 0;
                        cs.stepIndex++;
                        cs.loadStep(cs.stepIndex);
                    }
                    break;
            }
        }
        // In scene 81 a skip label sits in the bottom-right corner. Key code 64 quits with
        // requested state -5 and resets the step, the bars and the open-dialogue flag, in any game
        // state.
        if (GameScreen.sceneId == 81) {
            g.setClip(0, 0, 240, 320);
            g.setFont(Resources.font);
            g.setColor(0xFFFFFF);
            g.drawString("bỏ qua", 240 - g.getFont().stringWidth("bỏ qua"), 320 - g.getFont().getHeight(), 0);
            if (GameCanvas.isKeyPressed(64)) {
                GameScreen.releaseResources();
                GameCanvas.gameRunning = false;
                GameCanvas.requestedState = -5;
                cs.waitTicks = 0;
                cs.stepIndex = 0;
                barOffset = -barHeight;
                GameScreen.inCutscene = false;
                messageActive = false;
            }
        }
    }

    /**
     * Applies actor row (step << 1) + 1. Each filled slot i reads its code from column i, so the
     * row needs a column for every filled slot. Codes with no case, such as 2, leave the actor
     * unchanged. For step 1 of script 0 it reads row 3, {5, 5}, and gives actors 0 and 1 action
     * 26.
     */
    private void loadStep(int step) {
        if (this.actors != null) {
            for (int i = 0; i < this.actors.length; i++) {
                if (this.actors[i] != null) {
                    Actor actor = this.actors[i];
                    int action = script[GameScreen.cutsceneId][(step << 1) + 1][i];
                    Actor current = actor;
                    CutscenePlayer cs = this;
                    switch (action) {
                        // Resets the actor to action 0 before dropping it from its slot. The loop
                        // goes on to the next slot, and later steps skip the emptied one.
                        case -1:
                            current.setAction(0);
                            cs.removeActor(current);
                            break;
                        case 0:
                            current.setAction(25);
                            break;
                        case 1:
                            current.setAction(27);
                            break;
                        case 3:
                            current.setAction(12);
                            break;
                        case 4:
                            current.setAction(4);
                            break;
                        case 5:
                            current.setAction(26);
                            break;
                        // Flips facing between 0 and 1; any other facing value is left as it is.
                        case 6:
                            if (current.facing == 0) {
                                current.facing = 1;
                            } else if (current.facing == 1) {
                                current.facing = 0;
                            }
                            break;
                        case 7:
                            current.setAction(7);
                            break;
                        case 8:
                            current.setAction(14);
                            break;
                        case 9:
                            current.setAction(6);
                            break;
                        case 10:
                            current.setAction(28);
                            break;
                        case 11:
                            current.setAction(38);
                            break;
                        case 12:
                            current.setAction(39);
                            break;
                        case 18:
                            current.setAction(2);
                            break;
                        case 21:
                            current.setAction(46);
                            break;
                        case 22:
                            current.setAction(47);
                            break;
                        case 23:
                            current.setAction(48);
                            break;
                        case 24:
                            current.setAction(24);
                            break;
                        case 32:
                            current.setAction(32);
                            break;
                        case 44:
                            current.setAction(34);
                            break;
                        case 56:
                            current.setAction(55);
                            break;
                        // Gives the same action as code 8.
                        case 101:
                            current.setAction(14);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Pages the dialogue that command 13 opened. Key 128 moves to the next line only on the
     * dialogue's last page, and clearKeys then drops the press so it is not read again. In scene
     * 81 the byte counter passes 30 on every 31st call and sets bit 0x80 in both key masks, which
     * stands in for that press. When dialogLine reaches the step's end line, render() closes the
     * dialogue on its next call.
     */
    public static void tickMessage() {
        if (messageActive) {
            if (GameScreen.sceneId == 81) {
                autoAdvanceTimer++;
                if (autoAdvanceTimer > 30) {
                    autoAdvanceTimer = 0;
                    GameCanvas.keysPressed |= 0x80;
                    GameCanvas.keysHeld |= 0x80;
                }
            }
            if (GameCanvas.dialog.getCurrentPage() == GameCanvas.dialog.getPageCount() - 1) {
                if (GameCanvas.isKeyPressed(128)) {
                    GameScreen.dialogLine++;
                    GameCanvas.dialog.setText(GameText.dialogueLines[GameScreen.dialogLine]);
                    GameCanvas.dialog.setOrigin(0, 320 - GameScreen.dialogHeight - 5);
                    GameCanvas.clearKeys();
                }
            }
        }
    }
}
