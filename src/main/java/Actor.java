/*
 * Holds one game actor (the hero, an enemy or boss, a map object, an effect or a projectile) and
 * runs it as a state machine keyed by group, typeId and action. Each tick update() dispatches on
 * those values, steps the AnimPlayer animation with advance(), walks the actor against slope
 * lines, ceiling lines and findGround tile codes with move(), and changes state with setAction().
 * paint() culls against a 240x320 view and draws the frame plus per-type overlays. hitBy() and
 * takeDamage() lower stats[0], and kill() and killSilently() pay souls and experience to
 * LevelScene.player. Coordination runs through static fields of GameScreen, LevelScene, GameUtil
 * and DisplayConfig, and setData() must run first.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor implements Resources {
	/**
	 * Null until setData; advance, paint and getHitBox all dereference it.
	 */
	private AnimPlayer animPlayer;
	/**
	 * Position of typeId in animPlayer's type table, looked up by setData. Together with
	 * actionIndex and frameIndex it addresses the frame paint draws and the parts getHitBox reads.
	 */
	private int typeIndex;
	/**
	 * Index of the animation being played. advance resolves it through findActionIndex only when
	 * the requested animation id changes.
	 */
	private int actionIndex;
	/**
	 * group picks the branch in update and paint: 0 is the hero, 1 enemies and bosses, 2 map
	 * objects, 3 effects and 4 projectiles, as their code shows. The default -1 matches none. With
	 * action 0, update returns at once and paint draws nothing, which is the free-slot state the
	 * type 236 spawner looks for.
	 */
	public byte group = -1, action;
	/**
	 * Value of action before the latest setAction. Hero states 19, 30 and 33 read it, and hitBy
	 * reads it through h2.prevAction for damage bonuses.
	 */
	private byte prevAction;
	/**
	 * posX is the horizontal centre, with boxes spanning width/2 on each side. posY is the bottom
	 * edge, so the top is posY - height, and -1 means not yet placed. prevX and prevY hold the
	 * spot before the latest move, moveX or moveY. Several behaviours also reuse them as scratch,
	 * for example prevY as the height that bosses 12, 18, 22 and 23 return to.
	 */
	public int posX = -1, posY = -1, prevX = -1, prevY = -1;
	/**
	 * 1 means heading toward smaller x (velocity -speed) and 0 toward larger x. Animation ids come
	 * in pairs, so most calls pass base + facing; advance(3 + facing) plays id 3 or 4.
	 */
	public byte facing;
	/**
	 * Ticks since the current animation began. setAction and a change of animation id reset it to
	 * 0, and advance increments it before asking frameAt for the frame. Many behaviours fire on an
	 * exact tick, such as projectiles at 7 or a screen shake at 8. paint hides types 404, 406 and
	 * 408 while it is still 0.
	 */
	private short animTick;
	public int frameCount;
	/**
	 * The frame paint draws, taken from frameAt(animTick) and pinned to frameCount - 1 at the end
	 * of a one-shot animation.
	 */
	private short frameIndex;
	/**
	 * Animation id last passed to advance. It is kept apart from action because one state can play
	 * several ids (facing pairs, combo offsets). A new id resets the frame and the tick and
	 * reloads actionIndex.
	 */
	private int currentAction;
	/**
	 * Type code that selects the branch inside each group. setData skips the animation lookup when
	 * it is -1.
	 */
	public short typeId;

	/**
	 * Counted down once per hero update. While it is above 0 the hero ignores spikes, takeDamage
	 * and hitBy. While GameScreen.heroBlinking is set, paint skips the hero on even values, so the
	 * sprite blinks. Knockback (action 5) refills it to 9 each tick outside scene 30.
	 */
	public byte invulnerableTicks;
	/**
	 * Spawn point, restored together with defaultFacing by resetToStart.
	 */
	public int startX = -1, startY = -1;
	public byte defaultFacing = 1;
	private short lastTarget = -1;
	/**
	 * resetToStart maps 0 to 1 and -1 to 0 before using it and keeps the new value.
	 */
	public byte initialAction = 0;
	/**
	 * Pixels moved per tick by walking, patrol and projectile branches. Effect 405 reuses it as a
	 * homing speed that grows by 1 each tick.
	 */
	public byte speed;
	/**
	 * Last per-tick displacement. The hero's jump and fall rebuild velocityY from counter every
	 * tick, and action 20 keeps moving with the values the jump left behind.
	 */
	public short velocityX, velocityY;
	/**
	 * Knockback length in pixels. Attackers write it on LevelScene.player, and hero action 5 moves
	 * 10 px per tick until counter passes it. With 10 that takes two ticks and 20 px: counter
	 * reaches 10, which is not above 10, and then 20.
	 */
	private short knockbackDistance;
	// 0: hp, 1: max hp, 4: experience, 5: experience cap (hero) or reward (enemy)
	public int[] stats = new int[6];
	/**
	 * Hero level. kill and killSilently pay experience only while it is below 25 and cap it at 25.
	 */
	public byte level;
	/**
	 * Damage this actor deals through hitBy, takeDamage on the hero and the projectiles it spawns.
	 * For the hero, setStats folds in ability and gem bonuses.
	 */
	public int damage;

	/**
	 * Crit weight. hitBy rolls randomInt(1, 1000 / critChance) and crits on a 5, so a larger value
	 * narrows the range. With 50 the range is 1..20, a 1-in-20 chance; with 200 it is 1..5.
	 */
	public int critChance;

	/**
	 * Collision box: width is centred on posX and height rises from posY. Several objects and
	 * projectiles treat width == 0 as "not sized yet" and set it on their first tick. Type 410
	 * reuses both fields as growth counters in paint.
	 */
	public int width, height;
	/**
	 * General tick counters shared by whatever state is active. Most states zero counter when they
	 * hand over, and the next state relies on that.
	 */
	public int counter, comboStep, timer, restTimer;
	/**
	 * Patrol limits: bounds[0] and bounds[2] are the two x ends, accepted in either order.
	 */
	public short[] bounds = new short[4];
	/**
	 * Spawn spot of a patrolling enemy. It is captured on the first patrol tick, while savedPos[0]
	 * is 0, and restored on respawn in action 34.
	 */
	private short[] savedPos = new short[2];
	/**
	 * Blink phase of the save-point prompt (type 231) and a run-once flag for boss 12's action 20.
	 */
	public short showCount;
	/**
	 * Alternates boss 18's reply after a hit between action 29 and action 8.
	 */
	private short toggle;

	/**
	 * Makes sure the hero's skill ending requests GameUtil.fadingIn only once.
	 */
	public boolean fadeStarted;
	/**
	 * Horizontal distances for noticing and for attacking the hero. Vertical checks use half the
	 * actor's height or fixed values instead.
	 */
	public short sightRange, attackRange;
	/**
	 * Diameter of the disc paint draws for type 22 in action 9. It grows by 10 per frame up to
	 * 120, and type 22 resets it to 0 in action 3.
	 */
	private short bounceOffset;
	private short[] targetPos;
	/**
	 * Set once a patrolling enemy spots the hero ahead of it. While it is set the enemy turns
	 * toward the hero and can attack; stealth and respawn clear it.
	 */
	public boolean chasing;

	/**
	 * Tick counter that caps hero action 32. From its start value of -11 the first run lasts 92
	 * ticks before it exceeds 80. It is then reset to 0, so later runs last 81 ticks.
	 */
	private byte spinCounter = -11;
	/**
	 * Compared only with -1: a type 228 gate whose value is not -1 shows its hint when pushed.
	 */
	public short linkId = -1;

	/**
	 * Event target passed to scene.addEvent when a pickup (202-214, 240) or switch 217 fires. A
	 * pickup rewrites targetType 227 to 229 before sending.
	 */
	public short targetLinkId = -1;
	public short targetType = -1;
	/**
	 * Event argument for addEvent. For patrolling enemies, a value of 1 also sends them to action
	 * 23 the first time they start chasing.
	 */
	public byte runEvent;
	/**
	 * A value of -1 silences the hint that blocking objects 216, 226, 227 and 229 show when pushed
	 * while triggerEvents returns false.
	 */
	public byte eventsNeeded;
	public byte castSlot;
	public int eventsReceived;

	/**
	 * Byte counter with several jobs. It tracks the hero's skill phase (pinned at 41 or 51 once
	 * the end phase starts) and boss 18's shade (64 down to 0 and back). It also paces bosses 12,
	 * 21 and 23 and counts children for effect 406.
	 */
	private byte phaseCounter;

	/**
	 * Set when an enemy counterattacks right after being hit. The next hitBy is then ignored and
	 * clears the flag, so one extra hit cannot interrupt the counter.
	 */
	private boolean justHit;

	/**
	 * Slope line under the actor as x1, y1, x2, y2 from scene.slopeLines, or null when there is
	 * none. move sets and clears it, and hasPath() makes walking states skip the fall check while
	 * it is set.
	 */
	public int[] path;

	/**
	 * Ceiling line that move finds for the hero. hasHitBox() snaps posY under it, so hanging
	 * states keep the hero attached.
	 */
	private int[] hitBox;

	public Actor() {
	}

	/**
	 * Only the type is fixed here. group stays -1 and action 0 until setState, so update does
	 * nothing before that.
	 */
	public Actor(short typeId) {
		this.typeId = typeId;
	}

	/**
	 * Writes the state directly. Unlike setAction, it leaves prevAction and animTick untouched and
	 * applies none of the typeId 0 side effects.
	 */
	public final void setState(byte group, int action) {
		this.action = (byte) action;
		this.group = group;
	}

	/**
	 * Must run before advance, paint or getHitBox. With typeId -1 the lookup is skipped and
	 * typeIndex keeps its value (0 on a new actor).
	 */
	public final void setData(AnimPlayer animPlayer) {

		this.animPlayer = animPlayer;
		if (typeId == -1)
			return;
		typeIndex = animPlayer.indexOfType(typeId);
	}

	/**
	 * Draws the actor with the view's top-left at (xMin, yMin). It skips actions 0 and 34 and
	 * anything more than 10 px outside the 240x320 view: with width 20 and posX = xMin - 25, the
	 * right edge xMin - 15 lies left of xMin - 10, so nothing is drawn. Group branches add
	 * overlays, and some draw their own frame and return; the rest fall through to the draw at the
	 * end. Any exception is printed and swallowed, so one bad frame cannot stop the caller's draw
	 * loop.
	 */
	public final void paint(Graphics g, int xMin, int yMin) {
		try {
			if (action == 0 || action == 34
					|| posX + (width >> 1) < xMin - 10
					|| posX - (width >> 1) > xMin + 240 + 10
					|| posY < yMin - 10
					|| posY - height > yMin + 320 + 10) {
				return;
			}
			switch (group) {
				case 0:
					// blink while invulnerable after a hit
					if (GameScreen.heroBlinking) {

						// Reads LevelScene.player's counter rather than this actor's. Once it runs
						// out the blink flag is cleared, so later frames draw normally.
						if (LevelScene.player.invulnerableTicks > 0) {
							if (LevelScene.player.invulnerableTicks % 2 == 0)
								return;
						} else
							GameScreen.heroBlinking = false;

					}
					// These hero actions draw other actors from inside paint: once skillReleased
					// is set, the particles first and then the enemies, each through drawSprites.
					switch (action) {
						case 8:
						case 38:
							if (GameScreen.skillReleased) {
								LevelScene.drawSprites(g, GameScreen.scene.particles);
								// drawSprites may leave a clip set, so the full-screen clip is
								// restored before the hero and its overlays are drawn.
								g.setClip(0, 0, 240, 320);
							}
							LevelScene.drawSprites(g, GameScreen.scene.enemies);
							break;
						case 24: {
							// f is 0 (black) except at animTick 3, when it is white, so the fill
							// flashes once. The targeted enemy is then repainted on top of the
							// fill.
							int f = 0;
							if (animTick == 3)
								f = 0xffffff;
							if (animTick == 4)
								f = 0x000000;
							GameUtil.fillScreen(g, f, 0, 0, 240, 320);
							if (GameScreen.assassinationTarget != -1) {
								GameScreen.scene.enemies[GameScreen.assassinationTarget].paint(g, xMin, yMin);
							}
							break;
						}
						case 30:
							break;
						case 32:
							if (GameScreen.skillReleased) {
								LevelScene.drawSprites(g, GameScreen.scene.particles);
							}
							LevelScene.drawSprites(g, GameScreen.scene.enemies);
							break;
						default:
							// Hint text over the hero while an assassination target is set, except
							// in scene 81. Its x shifts left by width when facing is 1.
							if (GameScreen.sceneId != 81 && GameScreen.assassinationTarget != -1) {
								g.setColor(0xff0000);
								g.setFont(Resources.hintFont);
								g.setClip(0, 0, 240, 320);
								g.drawString("\u1ea5n ph\u00edm tr\u00f2n \u0111\u1ec3 t\u1ea5n c\u00f4ng",
										(facing == 1 ? posX - width : posX) - xMin,
										posY - height - 50 - yMin, 0);
							}
							break;
					}
					// Shade timing runs per painted frame, not per update tick. transformShade
					// climbs by 1 to 10 and holds while transformFrames counts to 300. It then
					// drops by 1 per frame from 10 to below 0, which ends the effect 11 frames
					// later and clears transformed.
					if (GameScreen.transformed) {
						GameScreen.transformFrames++;
						if (GameScreen.transformFrames > 300) {
							GameScreen.transformFrames = 301;
							GameScreen.transformShade--;
							if (GameScreen.transformShade < 0) {
								GameScreen.transformShade = 0;
								GameScreen.transformFrames = 0;
								GameScreen.transformed = false;
							}
						} else {
							GameScreen.transformShade++;
							if (GameScreen.transformShade > 10)
								GameScreen.transformShade = 10;
						}
						// In both special draw modes the frames at animTick 6 and 7 of action 24
						// are not drawn.
						if (action == 24 && (animTick == 6 || animTick == 7))
							return;
						animPlayer.drawFrameShadow(g, posX - xMin, posY - yMin,
								typeIndex, actionIndex, frameIndex,
								(byte) GameScreen.transformShade);
						return;
					}
					// Stealth also runs per painted frame. brightness falls by 10 per frame to a
					// floor of 150, and after 350 frames stealth ends on its own.
					if (GameScreen.stealthed) {
						GameScreen.stealthFrames++;
						if (GameScreen.stealthFrames > 350) {
							GameScreen.stealthFrames = 0;
							GameScreen.stealthed = false;
						}
						GameScreen.brightness -= 10;
						if (GameScreen.brightness < 150)
							GameScreen.brightness = 150;
						if (action == 24 && (animTick == 6 || animTick == 7))
							return;
						animPlayer.drawFrameWithAlpha(g, posX - xMin, posY - yMin,
								typeIndex, actionIndex, frameIndex, GameScreen.brightness);
						return;
					}
					// Outside stealth, brightness climbs back by 10 per frame. Until it reaches
					// 255 the frame is still drawn with alpha, so leaving stealth fades in over up
					// to 11 frames (150 to 255).
					GameScreen.brightness += 10;
					GameScreen.stealthFrames = 0;
					if (GameScreen.brightness > 255)
						GameScreen.brightness = 255;
					if (GameScreen.brightness != 255) {
						animPlayer.drawFrameWithAlpha(g, posX - xMin, posY - yMin,
								typeIndex, actionIndex, frameIndex, GameScreen.brightness);
						return;
					}
					break;
				case 1:
					// Bosses 12, 18, 21 and 22 are not drawn in actions 6 and 10, and some types
					// add overlays.
					switch (typeId) {
						case 12:
							if (action == 6 || action == 10)
								return;
							break;
						case 18:
							if (action == 6 || action == 10)
								return;
							switch (action) {
								case 32:
									g.setClip(0, 0, 240, 320);
									g.setColor(0);
									// Black disc 100 px across, centred at the boss's mid-height.
									g.fillArc(posX - DisplayConfig.counterA - 50, posY - yMin
											- (height >> 1) - 50, 100, 100, 0, 360);
									break;
								case 33:
								case 36:
									animPlayer.drawFrame(g, posX - xMin, posY - yMin, typeIndex, actionIndex,
											frameIndex);
									// Draws the frame first so the wipe lies over it, then returns
									// to skip the second draw at the end.
									GameScreen.scene.drawWipe(g, this, 0, -20, 40, 300);
									return;
								default:
									break;
							}
							break;
						case 21:
							if (action == 6 || action == 10)
								return;
							break;
						case 22:
							if (action == 6 || action == 10)
								return;
							if (action == 9) {
								// The disc grows 10 px per frame up to 120 and is centred 5 px
								// above mid-height.
								bounceOffset += 10;
								if (bounceOffset > 120)
									bounceOffset = 120;
								g.setClip(0, 0, 240, 320);
								g.setColor(0x39004A);
								g.fillArc(posX - DisplayConfig.counterA - (bounceOffset >> 1),
										posY - yMin - (height >> 1) - (bounceOffset >> 1) - 5,
										bounceOffset, bounceOffset, 0, 360);
							}
							break;
						case 24:
							if (action == 7) {
								animPlayer.drawFrame(g, posX - xMin, posY - yMin, typeIndex, actionIndex,
										frameIndex);
								// paint drives a state change here: once animTick reaches 6 and
								// drawWipe reports true, the boss returns to action 2.
								if (animTick >= 6 && GameScreen.scene.drawWipe(g, this, 0, 120, 40, 300)) {
									setAction(2);
								}
								return;
							}
							break;
						default:
							// Speech text over enemies in action 23, which patrol enemies enter
							// when runEvent is 1.
							if (action == 23) {
								g.setClip(0, 0, 240, 320);
								g.setColor(255, 0, 0);
								g.setFont(Resources.speechFont);
								g.drawString("b\u1ea1n l\u00e0 ai?", posX - xMin - (width >> 1),
										posY - (height + 40) - yMin, 0);
							}
							break;
					}
					break;
				case 2:
					switch (typeId) {
						case 231:
							// The prompt shows only while the hero overlaps the save point (see
							// update, type 231) and screenState is 41. showCount goes 1, 2, 3 with
							// the text 60 px above posY; at 4 it is drawn 50 px above and reset,
							// so the text bobs every four frames. It is shifted 40 px toward the
							// map's horizontal centre.
							if (GameScreen.onSavePoint && GameScreen.screenState == 41) {
								showCount++;
								g.setClip(0, 0, 240, 320);
								g.setFont(Resources.hintFont);
								if (showCount >= 0 && showCount <= 3)
									GameUtil.drawOutlinedString(g, "\u1ea5n ph\u00edm tr\u00f2n L\u01b0u",
											posX - xMin
													- (Resources.hintFont.stringWidth("\u1ea5n ph\u00edm tr\u00f2n L\u01b0u") >> 1)
													+ (posX > GameScreen.mapWidth >> 1 ? -40 : 40),
											posY - 60 - yMin, 0, 0xff0000, 0x220000);
								if (showCount > 3 && showCount <= 6) {
									showCount = 0;
									GameUtil.drawOutlinedString(g, "\u1ea5n ph\u00edm tr\u00f2n L\u01b0u",
											posX - xMin
													- (Resources.hintFont.stringWidth("\u1ea5n ph\u00edm tr\u00f2n L\u01b0u") >> 1)
													+ (posX > GameScreen.mapWidth >> 1 ? -40 : 40),
											posY - 50 - yMin, 0, 0xff0000, 0x220000);
								}
							}
							break;
						case 235:
							animPlayer.drawFrame(g, posX - xMin, posY - yMin,
									typeIndex, actionIndex, frameIndex);
							g.setClip(0, 0, 240, 320);
							g.setColor(0x000000);
							// Five 5 px dots stacked 15 px apart, starting 100 px above posY and
							// going down.
							for (int i = 0; i < 5; i++) {
								g.fillArc(posX - xMin - 10, posY - yMin - 100 + i * 15, 5, 5, 0, 360);
							}
							return;
						default:
							break;
					}
					break;
				case 3:
					switch (typeId) {
						// Hidden on the ticks after setAction, before the first advance.
						case 404:
							if (animTick == 0)
								return;
							break;
						case 406:
							if (animTick == 0)
								return;
							break;
						case 408:
							// Marker 408 is also hidden in scene 0 while busy, and in action 2.
							if (GameScreen.sceneId == 0 && GameScreen.busy)
								return;
							if (animTick == 0)
								return;
							if (action == 2)
								return;
							break;
						// Type 410 is drawn only by this branch. From the fifth painted frame the
						// bar's height grows by 50 per frame. Once past 240 it is pinned at 240
						// and width counts up by 1 per frame, narrowing the 12 px bar while width
						// >> 1 keeps it centred. At width 13 everything resets and the actor goes
						// idle. Update type 410 hurts the hero only once height passes 200, so the
						// hit timing comes from this paint code.
						case 410:
							counter++;
							g.setClip(0, 0, 240, 320);
							if (counter > 4) {
								height += 50;
								int c01 = 0xF8F8F8;
								int c02 = 0xE86820;
								int c03 = 0xF8E838;
								// Colours step with width: the defaults at 0, at 6 and from 10 up,
								// a second set for 7 to 9 and a third for 1 to 5.
								if (width == 0) {
									c01 = 0xF8F8F8;
									c02 = 0xE86820;
									c03 = 0xF8E838;
								}
								if (width > 6 && width < 10) {
									c01 = 0xF8F8A8;
									c02 = 0xB02010;
									c03 = 0x868A20;
								}
								if (width > 0 && width < 6) {
									c01 = 0xF8B840;
									c02 = 0xB02010;
									c03 = 0xE86820;
								}
								g.setColor(c01);
								g.fillRect(posX - xMin - 6 + (width >> 1), posY
										- yMin, 12 - width, height);
								g.setColor(c02);
								g.drawLine(posX - xMin - 6 + (width >> 1), posY
										- yMin, posX - xMin - 6 + (width >> 1),
										posY - yMin + height);

								g.drawLine((posX - xMin - 6 + (width >> 1)) + 12
										- width + 1, posY - yMin, (posX - xMin - 6 + (width >> 1))
										+ 12 - width + 1, posY - yMin + height);

								g.setColor(c03);
								g.drawLine(posX - xMin - 6 + (width >> 1) + 1, posY
										- yMin, posX - xMin - 6 + (width >> 1) + 1, posY
										- yMin + height);

								g.drawLine((posX - xMin - 6 + (width >> 1)) + 12
										- width, posY - yMin, (posX - xMin - 6 + (width >> 1))
										+ 12 - width, posY - yMin + height);
								if (height > 240) {
									height = 240;
									width++;
									if (width > 12) {
										width = 0;
										height = 0;
										counter = 0;
										setAction(0);
									}
									return;
								}

							}
							return;
						default:
							break;
					}
					break;
				default:
					break;
			}
			// Shared final draw at view-relative coordinates for every case that did not return.
			animPlayer.drawFrame(g, posX - xMin, posY - yMin, typeIndex,
					actionIndex, frameIndex);
		} catch (Exception e) {
			System.out.println("this typeName==" + typeId + " " + "frams=="
					+ animTick + " " + "currentFrame==" + animTick + " " + e);
		}

	}

	/**
	 * Puts the actor back at its spawn point and facing. initialAction 0 becomes 1 and -1 becomes
	 * 0, and the field keeps the new value. So a spawn marked -1 starts idle (action 0) the first
	 * time and in action 1 on a second reset.
	 */
	public final void resetToStart() {
		posX = startX;
		posY = startY;
		prevX = posX;
		prevY = posY;
		facing = defaultFacing;
		if (initialAction == 0)
			initialAction = 1;
		if (initialAction == -1)
			initialAction = 0;
		action = initialAction;

	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Switches state and restarts the animation by zeroing animTick; advance reloads the frame
	 * table only when the animation id changes. For typeId 0 it also applies per-action box sizes,
	 * cooldowns and stealth or busy flags. Other types get no side effects here.
	 */
	public final void setAction(int action) {
		prevAction = this.action;

		this.action = (byte) action;
		animTick = 0;
		switch (typeId) {
			case 0:
				// Any hero action except 4 resets the combo. comboStep -2 makes action 4 play id 5
				// + facing, since that action uses 7 + facing + comboStep.
				if (this.action != 4) {
					timer = 0;
					comboStep = -2;
				}
				switch (this.action) {
					case 2:
						setSize(18, 45);
						return;
					case 3:
						setSize(18, 45);
						return;
					case 5:
						GameScreen.stealthed = false;
						return;
					case 7:
						GameScreen.cooldowns[4] = 600;
						GameScreen.cooldownLengths[4] = 600;
						GameScreen.cooldowns[1] = 600;
						return;
					case 8:
						GameScreen.cooldowns[3] = 150;
						return;
					case 12:
						// States 12, 13, 15, 16, 17 and 21 also zero frameIndex, so a paint before
						// the first advance shows frame 0.
						animTick = 0;
						frameIndex = 0;
						setSize(18, 48);
						counter = 0;
						return;
					case 13:
						animTick = 0;
						frameIndex = 0;
						velocityY = 0;
						setSize(18, 48);
						return;
					case 14:
						velocityX = 0;
						velocityY = 0;
						setSize(18, 30);
						return;
					case 15:
						animTick = 0;
						frameIndex = 0;
						velocityX = 0;
						velocityY = 0;
						counter = 0;
						setSize(18, 48);
						return;
					case 16:
					case 17:
					case 21:
						animTick = 0;
						frameIndex = 0;
						return;
					case 19:
						counter = 0;
						velocityX = 0;
						velocityY = 0;
						restTimer = 0;
						setSize(18, 45);
						// Entering 19 straight from 13 spawns effect 403 at the feet, 4 px away
						// from posX (plus 4 when facing is 1, minus 4 otherwise).
						if (prevAction == 13) {
							GameScreen.scene.spawnActor(GameScreen.scene.effects, 403, 1, facing,
									facing == 1 ? posX + 4 : posX - 4, posY + 3);
						}
						return;
					case 24:
						// Action 24 sets busy, and the assassination branch in update clears it at
						// the end. Meanwhile hitBy and takeDamage ignore the hero.
						GameScreen.busy = true;
						return;
					case 29:
						GameScreen.cooldowns[0] = 120;
						return;
					case 30:
						return;
					case 32:
						GameScreen.cooldowns[2] = 150;
						return;
					case 33:
						GameScreen.cooldowns[4] = 480;
						GameScreen.cooldownLengths[4] = 480;
						// Action 33 is an instant toggle: it flips stealth, sets the cooldown and
						// restores the previous action, so the state never stays at 33.
						GameScreen.stealthed = !GameScreen.stealthed;
						this.action = prevAction;
						return;
					default:
						return;
				}
			default:
				break;
		}

	}

	/**
	 * Steps animation id `action` by one tick and returns true once frameAt gives the last frame
	 * or beyond. A looping call (modded true) then restarts at frame 0, while a one-shot call
	 * holds the last frame. With 4 frames, the tick where frameAt returns 3 reports true. Callers
	 * use that return to move on to their next state.
	 */
	public final boolean advance(int action, boolean modded) {
		// Only a different id resets the frame and reloads actionIndex, so passing the same id
		// every tick continues the animation.
		if (currentAction != action) {
			currentAction = action;
			frameIndex = 0;
			animTick = 0;
			actionIndex = animPlayer.findActionIndex(typeIndex, currentAction);
		}
		frameCount = animPlayer.getFrameCount(typeIndex, actionIndex);
		animTick++;
		frameIndex = animPlayer.frameAt(typeIndex, actionIndex, animTick);
		if (frameIndex >= frameCount - 1) {
			if (!modded) {
				frameIndex = (short) (frameCount - 1);
			} else {
				animTick = 0;
				frameIndex = 0;
			}

			return true;
		}
		return false;
	}

	/**
	 * Returns the absolute box of frame part 51 in the current frame as x, y, width, height, with
	 * x and y offset by posX and posY. It returns all zeros when the frame has no such part.
	 */
	public final int[] getHitBox(int bodyType) {
		int[] r = new int[4];
		int k;
		if ((k = animPlayer.findActionPart(typeIndex, actionIndex, frameIndex, 51)) == -1) {
			return r;
		}

		try {
			r[0] = posX + animPlayer.getPartX(typeIndex, actionIndex, frameIndex, k);
			r[1] = posY + animPlayer.getPartY(typeIndex, actionIndex, frameIndex, k);
			r[2] = animPlayer.getPartWidth(typeIndex, actionIndex, frameIndex, k);
			r[3] = animPlayer.getPartHeight(typeIndex, actionIndex, frameIndex, k);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * One game tick. Action 0 is inert. Otherwise the group and typeId branches run that type's
	 * state machine, calling advance, move and setAction and reading LevelScene.player and the
	 * static scene state. Most branches end with return, so no shared code runs after the group
	 * switch.
	 */
	public final void update() {
		if (action == 0)
			return;
		switch (group) {
			case 0:
				// Hero timers count down once per update, before the state logic.
				if (invulnerableTicks > 0)
					invulnerableTicks--;
				if (restTimer > 0)
					restTimer--;

				// spikes under either foot hurt the hero
				if (!GameScreen.busy && invulnerableTicks <= 0 && action != 5
						&& (GameScreen.scene.tileAt(posX - (width >> 1), posY + 1) == 4
								|| GameScreen.scene.tileAt(posX + (width >> 1), posY + 1) == 4)) {
					// Spike damage grows with the chapter: 15 in chapter 0, 25 in chapter 2. The
					// check is skipped while busy, while invulnerable and during knockback (action
					// 5), which refills invulnerability itself.
					takeDamage(10 + (GameScreen.currentChapter + 1) * 5);
					LevelScene.player.knockbackDistance = 10;
				}
				switch (action) {
					// Standing states loop id 1 + facing and clear busy. With no ground and no
					// slope under the feet, the hero drops into action 13.
					case 2:
					case 26:
						GameScreen.busy = false;
						advance(1 + facing, true);
						if (isFree() && !hasPath())
							setAction(13);
						break;
					case 3:
					case 25:
						// Walks 6 px per tick the way the hero faces, then clamps posX between the
						// map's left edge and the right edge of the view.
						velocityX = (byte) (facing == 1 ? -6 : 6);
						advance(3 + facing, true);
						move(velocityX, velocityY);
						if (isFree() && !hasPath()) {
							setAction(13);
						}
						if (posX < 0)
							posX = 0;
						if (posX > DisplayConfig.counterA + 240)
							posX = DisplayConfig.counterA + 240;
						break;
					case 4:
						// Each combo hit plays id 7 + facing + comboStep as a one-shot and ends
						// after 7 ticks (timer above 6), resetting the combo. Enemy hits are
						// checked every tick, and comboStep 4 adds a screen shake when one lands.
						advance(7 + facing + comboStep, false);
						timer++;
						if (timer > 6) {
							timer = 0;
							comboStep = -2;
							setAction(2);
						}
						if (isFree() && !hasPath()) {
							setAction(13);
							break;
						}
						if (GameScreen.scene.checkEnemyHits(this) && comboStep == 4) {
							LevelScene.screenShake = 3;
						}
						break;
					case 5:
						// Knockback moves 10 px per tick against the facing direction (facing 0
						// moves toward smaller x) and keeps invulnerability refilled. At the end,
						// hp decides between 6 and 2.
						if (GameScreen.sceneId != 30)
							invulnerableTicks = 9;
						advance(5 + facing, false);
						move(facing == 0 ? -10 : 10, 0);
						counter += 10;
						if (counter > knockbackDistance) {
							knockbackDistance = 0;
							counter = 0;
							setAction(stats[0] <= 0 ? 6 : 2);
						}
						break;
					case 6:
						// Hero death hands control to GameScreen through nextState 42 and goes
						// idle.
						GameScreen.nextState = 42;
						setAction(0);
						GameScreen.heroActive = false;
						break;
					case 7:
						// When the transformation animation ends, setting transformed starts
						// paint's shade cycle.
						if (advance(41 + facing, true)) {
							LevelScene.screenShake = 8;
							GameScreen.transformed = true;
							if (GameScreen.sceneId == 81) {
								setAction(26);
								break;
							}
							setAction(2);
						}
						break;
					case 8:
					case 32:
					case 38:
						// Skills 8, 32 and 38 keep busy set throughout. The cast animation (id 33
						// + facing) plays once and then sets skillReleased. phaseCounter then
						// counts ticks to 40 for action 32, or 50 for 8 and 38. In the end phase
						// the hero waits for the skill's own projectiles to disappear and for a
						// fade before returning to normal.
						GameScreen.busy = true;
						// Action 32 also has a hard cap: once spinCounter exceeds 80 it ends at
						// once, clearing every flag and starting a fade-out.
						if (action == 32) {
							spinCounter++;
							if (spinCounter > 80) {
								spinCounter = 0;
								chasing = false;
								phaseCounter = 0;
								GameScreen.busy = false;
								GameScreen.skillReleased = false;
								fadeStarted = false;
								setAction(2);
								GameUtil.fadingOut = true;
								return;
							}
						}
						if (advance(33 + facing, false)) {
							GameScreen.skillReleased = true;
						}
						phaseCounter++;
						boolean endFrame = (action != 8 && action != 38) ? phaseCounter >= 40 : phaseCounter >= 50;
						if (endFrame) {
							// Pinned so that endFrame stays true on every later tick until the
							// skill finishes.
							phaseCounter = (byte) ((action != 8 && action != 38) ? 41 : 51);
							// true while the skill's own effects are still alive
							boolean newActor = false;

							if (action != 8 && action != 38) {
								for (int i = 0; i < GameScreen.scene.effects.length; i++) {
									if (GameScreen.scene.effects[i].typeId == 406
											&& GameScreen.scene.effects[i].action != 0) {
										newActor = true;
										fadeStarted = false;
									}
								}
							} else {
								for (int i = 0; i < GameScreen.scene.particles.length; i++) {
									if (GameScreen.scene.particles[i].typeId == 507 && GameScreen.scene.particles[i].action == 1
											&& GameScreen.scene.particles[i].action != 0) {
										newActor = true;
										fadeStarted = false;
									}
								}
							}
							// Every fourth end-phase tick, counted with each enemy's own counter,
							// the skill hits each live enemy whose box touches the view. Damage is
							// damage * skillEffects[skill][abilities[2] * 2] / 100, so damage 120
							// with an entry of 150 deals 180. For 32 an enemy at or below 0 hp
							// dies; for 8 and 38 it is sent to action 31 instead.
							for (int i = 0; i < GameScreen.scene.enemies.length; i++) {
								if (GameScreen.scene.enemies[i] != null
										&& GameScreen.scene.enemies[i].action != 0
										&& GameScreen.scene.enemies[i].action != 34
										&& GameScreen.scene.enemies[i].posX + (GameScreen.scene.enemies[i].width >> 1) > DisplayConfig.counterA
										&& GameScreen.scene.enemies[i].posX - (GameScreen.scene.enemies[i].width >> 1) < DisplayConfig.counterA + 240
										&& GameScreen.scene.enemies[i].posY > DisplayConfig.counterB
										&& GameScreen.scene.enemies[i].posY - GameScreen.scene.enemies[i].height < DisplayConfig.counterB + 320) {
									GameScreen.scene.enemies[i].counter++;
									if (GameScreen.scene.enemies[i].counter == 4) {
										GameScreen.scene.enemies[i].counter = 0;
										GameScreen.scene.enemies[i].stats[0] -= damage
												* GameScreen.skillEffects[GameScreen.skillOfAction(action)][GameScreen.abilities[2] << 1] / 100;
										GameScreen.scene.addFloatingText(GameScreen.scene.enemies[i].posX,
												GameScreen.scene.enemies[i].posY - GameScreen.scene.enemies[i].height,
												damage * GameScreen.skillEffects[GameScreen.skillOfAction(action)][GameScreen.abilities[2] << 1] / 100,
												(short) 0);
										GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(7, 8), 0,
												GameScreen.scene.enemies[i].posX,
												GameScreen.scene.enemies[i].posY - (GameScreen.scene.enemies[i].height >> 1));
										GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 3,
												GameScreen.scene.enemies[i].facing,
												GameScreen.scene.enemies[i].posX,
												GameScreen.scene.enemies[i].posY - (GameScreen.scene.enemies[i].height >> 1));
										GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(9, 10), 0,
												GameScreen.scene.enemies[i].posX,
												GameScreen.scene.enemies[i].posY - (GameScreen.scene.enemies[i].height >> 1));
										if (action != 8 && action != 38) {
											if (GameScreen.scene.enemies[i].stats[0] <= 0)
												GameScreen.scene.enemies[i].setAction(6);
										} else {
											GameScreen.scene.enemies[i].counter = 0;
											GameScreen.scene.enemies[i].setAction(31);
										}
									}
								}
							}

							// With no projectiles left, a fade-in is requested once. When GameUtil
							// reports the fade finished the hero is released: to 26 in scene 81 or
							// after 38, otherwise to 2 with a fade-out.
							if (!newActor) {
								if (!fadeStarted) {
									GameUtil.fadingIn = true;
									fadeStarted = true;
								}
								if (GameUtil.fadeFinished) {
									phaseCounter = 0;
									GameScreen.busy = false;
									GameScreen.skillReleased = false;
									fadeStarted = false;
									if (action != 38) {
										if (GameScreen.sceneId == 81) {
											setAction(26);
										} else {
											setAction(2);
										}
										GameUtil.fadingOut = true;
										break;
									}
									setAction(26);
								}
							}
							break;
						}
						// Between release and the end phase, one particle spawns per tick at a
						// random point off screen behind the hero and travels the way the hero
						// faces. For 32 it is 501, from up to one view width away and above the
						// view top. For 8 and 38 it is 507, from 30 to 100 px outside the view.
						if (GameScreen.skillReleased) {
							if (action != 8 && action != 38) {
								GameScreen.scene.spawnParticle(501, 1,
										facing == 0 ? GameUtil.randomInt(DisplayConfig.counterA - 240, DisplayConfig.counterA)
												: GameUtil.randomInt(DisplayConfig.counterA + 240, DisplayConfig.counterA + 480),
										GameUtil.randomInt(DisplayConfig.counterB - 160, DisplayConfig.counterB), facing, 15, 50);
							} else {
								GameScreen.scene.spawnParticle(507, 1,
										facing == 0 ? GameUtil.randomInt(DisplayConfig.counterA - 100, DisplayConfig.counterA - 30)
												: GameUtil.randomInt(DisplayConfig.counterA + 240 + 30, DisplayConfig.counterA + 240 + 100),
										GameUtil.randomInt(DisplayConfig.counterB, DisplayConfig.counterB + 320), facing, 50, 50);
							}
							// After 10 ticks, sparks are added on each visible enemy every fourth
							// tick; this part deals no damage.
							if (phaseCounter > 10) {
								for (int i = 0; i < GameScreen.scene.enemies.length; i++) {
									if (GameScreen.scene.enemies[i] != null
											&& GameScreen.scene.enemies[i].action != 0
											&& GameScreen.scene.enemies[i].action != 34
											&& GameScreen.scene.enemies[i].posX + (GameScreen.scene.enemies[i].width >> 1) > DisplayConfig.counterA
											&& GameScreen.scene.enemies[i].posX - (GameScreen.scene.enemies[i].width >> 1) < DisplayConfig.counterA + 240
											&& GameScreen.scene.enemies[i].posY > DisplayConfig.counterB
											&& GameScreen.scene.enemies[i].posY - GameScreen.scene.enemies[i].height < DisplayConfig.counterB + 320) {
										GameScreen.scene.enemies[i].counter++;
										if (GameScreen.scene.enemies[i].counter > 3) {
											GameScreen.scene.enemies[i].counter = 0;
											GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(7, 8), 0,
													GameScreen.scene.enemies[i].posX,
													GameScreen.scene.enemies[i].posY - (GameScreen.scene.enemies[i].height >> 1));
											GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 3,
													GameScreen.scene.enemies[i].facing,
													GameScreen.scene.enemies[i].posX,
													GameScreen.scene.enemies[i].posY - (GameScreen.scene.enemies[i].height >> 1));
											GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(9, 10), 0,
													GameScreen.scene.enemies[i].posX,
													GameScreen.scene.enemies[i].posY - (GameScreen.scene.enemies[i].height >> 1));
										}
									}
								}
							}
						}
						break;
					case 10:
						advance(19 + facing, false);
						break;
					case 11:
						advance(19 + facing, false);
						break;
					case 12:
						advance(17 + facing, true);
						// Jump arc: velocityY is 25 - 6 * counter and the hero moves up by it, so
						// from counter 0 the steps are 25, 19, 13, 7 and 1. The next value, -5,
						// moves 5 px down and hands over to action 20 with counter 1. The check on
						// the left reads the previous tick's value, which was still 1.
						velocityY = velocityY < 0 ? (short) 0 : (short) (25 - counter++ * 6);
						move(velocityX, -velocityY);
						if (velocityY <= 0) {
							counter = 1;
							setAction(20);
						}
						break;
					case 13:
						// The fall step is 8 times the counter the fall was entered with (1 from
						// action 20, 2 from 21) and grows by 8 per tick. The stored value is
						// capped at 12 after the move, and move signals a landing by switching to
						// 19.
						velocityY = (short) (counter++ << 3);
						move(velocityX, velocityY);
						if (velocityY >= 12) {
							velocityY = 12;
						}
						advance(21 + facing, true);
						break;
					case 14:
						advance(13 + facing, true);
						if (isFree() && !hasPath()) {
							setAction(13);
						}
						break;
					case 15:
						// Hanging states last only while move still finds a ceiling line, and
						// hasHitBox pulls posY up under that line each tick.
						advance(27 + facing, true);
						if (!hasHitBox()) {
							setAction(13);
						}
						break;
					case 16:
						// Moves 4 px per tick the way the hero faces, dropping to 13 once the
						// ceiling line is gone.
						velocityX = (byte) (facing == 1 ? -4 : 4);
						advance(29 + facing, true);
						move(velocityX, 0);
						if (!hasHitBox()) {
							setAction(13);
						}
						break;
					case 18:
						// When id 15 + facing finishes, dust effect 403 appears at the feet and
						// the jump (12) starts.
						if (advance(15 + facing, true)) {
							GameScreen.scene.spawnActor(GameScreen.scene.effects, 403, 1, facing,
									facing == 1 ? posX + 4 : posX - 4, posY + 3);
							setAction(12);
						}
						break;
					case 19:
						if (advance(25 + facing, true)) {
							setAction(2);
						}
						break;
					case 20:
						// Keeps the jump's last velocities until its animation ends, then falls
						// with the counter of 1 that action 12 left.
						move(velocityX, -velocityY);
						if (advance(19 + facing, true)) {
							setAction(13);
						}
						break;
					case 21:
						// Downward strike: the step is counter * 2, capped at 12 before the move,
						// and enemies are checked for hits every tick. When the animation ends,
						// the fall continues with counter 2.
						velocityY = (short) (counter++ << 1);
						if (advance(23 + facing, false)) {
							counter = 2;
							setAction(13);
						}
						if (velocityY >= 12) {
							velocityY = 12;
						}
						move(0, velocityY);
						GameScreen.scene.checkEnemyHits(this);
						break;
					case 22:
						advance(31 + facing, true);
						break;
					case 24:
						// Assassination aborts without a target. While busy, the target is held in
						// its hurt state (5) every tick. counter rises each time the one-shot
						// animation reports its end, and past 5 the target dies. Outside scene 81
						// the hero then gets rewards[chapter] / 10 soul pickups and, below level
						// 25, the target's stats[5] as experience (four times that when
						// isPaymentDone(5) is true).
						if (GameScreen.assassinationTarget == -1) {
							setAction(2);
							return;
						}
						if (GameScreen.busy) {
							GameScreen.scene.enemies[GameScreen.assassinationTarget].setAction(5);
						}
						if (advance(31 + facing, false)) {
							counter++;
							if (counter > 5) {
								GameScreen.busy = false;
								if (GameScreen.sceneId == 81) {
									setAction(26);
									GameScreen.scene.enemies[GameScreen.assassinationTarget].setAction(6);
								} else {
									GameScreen.scene.enemies[GameScreen.assassinationTarget].setAction(6);
									GameScreen.scene.spawnBurst(
											(short) GameScreen.scene.enemies[GameScreen.assassinationTarget].posX,
											(short) GameScreen.scene.enemies[GameScreen.assassinationTarget].posY,
											GameScreen.effects, (short) 405, (short) 1,
											(short) (Resources.rewards[GameScreen.currentChapter] / 10));

									if (LevelScene.player.level < 25) {
										if (GameCanvas.forumCanvas.isPaymentDone(5))
											LevelScene.player.stats[4] += GameScreen.scene.enemies[GameScreen.assassinationTarget].stats[5] << 2;
										else {
											LevelScene.player.stats[4] += GameScreen.scene.enemies[GameScreen.assassinationTarget].stats[5];
										}
									}

									GameScreen.chapterAssassinations++;
									GameScreen.totalAssassinations++;
									setAction(2);
								}
								counter = 0;
							}
						}
						// Impact effects on the target and on the hero at counter 1, 3 and 5, in
						// step with the repeats counted above.
						if (counter == 1) {
							GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 3, 0,
									GameScreen.scene.enemies[GameScreen.assassinationTarget].posX,
									GameScreen.scene.enemies[GameScreen.assassinationTarget].posY
											- (GameScreen.scene.enemies[GameScreen.assassinationTarget].height >> 1));
							GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 7, GameUtil.randomInt(0, 1),
									GameScreen.scene.enemies[GameScreen.assassinationTarget].posX,
									GameScreen.scene.enemies[GameScreen.assassinationTarget].posY
											- (GameScreen.scene.enemies[GameScreen.assassinationTarget].height >> 1));
							GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(9, 10), 0,
									posX, posY - (height >> 1));
						}
						if (counter == 3) {
							GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 7, GameUtil.randomInt(0, 1),
									GameScreen.scene.enemies[GameScreen.assassinationTarget].posX,
									GameScreen.scene.enemies[GameScreen.assassinationTarget].posY
											- (GameScreen.scene.enemies[GameScreen.assassinationTarget].height >> 1));
							GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(9, 10), 0,
									posX, posY - (height >> 1));
						}
						if (counter == 5) {
							GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 7, GameUtil.randomInt(0, 1),
									GameScreen.scene.enemies[GameScreen.assassinationTarget].posX,
									GameScreen.scene.enemies[GameScreen.assassinationTarget].posY
											- (GameScreen.scene.enemies[GameScreen.assassinationTarget].height >> 1));
							GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(9, 10), 0,
									posX, posY - (height >> 1));
						}
						break;
					case 27:
						// Three-hit chain: counter goes 0, 2, 4 and then 6, so ids 7, 9 and 11
						// (plus facing) each play through once before the hero moves to 26. In
						// scene 81 the chain also checks enemy hits.
						if (advance(7 + facing + counter, true)) {
							counter += 2;
							if (counter > 5) {
								counter = 0;
								setAction(26);
							}
						}
						if (GameScreen.sceneId == 81) {
							GameScreen.scene.checkEnemyHits(this);
						}
						break;
					case 29:
					case 39: {
						// Dash: prevX records the position before this tick. When the wind-up
						// animation ends, the hero slides 130 px with slideX, which stops early at
						// blocking tiles, and recovery (30) begins.
						prevX = posX;
						if (advance(37 + facing, false)) {
							velocityX = (short) (facing == 1 ? -130 : 130);
							slideX(velocityX);
							setAction(30);
						}
						if (prevX != posX) {
							int m[] = GameScreen.scene.slopeLines;
							// stop the dash on a slope that faces the dash direction
							if (posX != prevX) {
								// Slope check along the dash. A line whose pathDirection matches
								// facing (0 with facing 0, 1 with facing 1) sets found, and a
								// mismatched line clears path. Once found is set it stays set for
								// later lines. The first such line crossed by the horizontal dash
								// segment stops the hero at the crossing and becomes path.
								boolean found = false;
								int[] line = new int[4];
								for (int i = 0; i < m.length >> 2; i++) {
									if (m[(i << 2) + 0] == -1)
										continue;
									line[0] = m[(i << 2) + 0];
									line[1] = m[(i << 2) + 1];
									line[2] = m[(i << 2) + 2];
									line[3] = m[(i << 2) + 3];
									int k = pathDirection(line);
									if (k == 0) {
										if (facing == 0)
											found = true;
										else
											path = null;
									}
									if (k == 1) {
										if (facing == 1)
											found = true;
										else
											path = null;
									}

									if (found && GameUtil.segmentsIntersect(prevX, posY, posX, posY,
											line[0], line[1], line[2], line[3])) {
										int[] result;
										if ((result = GameUtil.lineIntersection(prevX, posY, posX, posY,
												line[0], line[1], line[2], line[3])) != null) {
											posX = result[0];
											posY = result[1];
											path = result;
										}
										break;
									}
								}
							}

							// The camera follows the dash by at most 30 px per tick: a 130 px dash
							// moves it 30, a 20 px step moves it 20. attackNearby then resolves
							// the dash's hits.
							int deltaX = Math.abs(prevX - posX);

							if (deltaX < 30) {
								DisplayConfig.counterA += (facing == 1 ? -Math.abs(prevX - posX)
										: Math.abs(prevX - posX));

							} else {
								DisplayConfig.counterA += (facing == 1 ? -30 : 30);
							}
							GameScreen.scene.attackNearby();
						}
						GameUtil.clampCamera();

						break;
					}
					case 30:
						// prevAction here is the dash state that led to 30, so a dash started as
						// 39 returns to 26 and one started as 29 returns to 2.
						if (advance(39 + facing, true)) {
							if (prevAction == 39)
								setAction(26);
							else
								setAction(2);
							velocityX = 0;
						}
						break;
					case 46:
						advance(13 + facing, true);
						break;
					case 47:
						if (advance(44, true)) {
							setAction(48);
						}
						break;
					case 48:
						if (advance(45, true)) {
							setAction(26);
						}
						break;
					case 55:
						if (advance(7 + facing, true)) {
							setAction(26);
						}
						if (GameScreen.sceneId == 81) {
							GameScreen.scene.checkEnemyHits(this);
						}
						break;
					default:
						break;
				}

				// Outside cutscenes, the hero stays at least 10 px inside the view's left and
				// right edges.
				if (!GameScreen.inCutscene) {
					posX = posX < DisplayConfig.counterA + 10 ? DisplayConfig.counterA + 10 : posX;
					posX = posX > DisplayConfig.counterA + 240 - 10 ? DisplayConfig.counterA + 240 - 10 : posX;
				}

				break;
			case 1:
				// Enemy-versus-hero resolution runs on every enemy tick except: while respawning
				// (34), while nextState is 45, during stealth, and while the hero dashes (29, 30).
				if (action != 34 && GameScreen.nextState != 45 && !GameScreen.stealthed && LevelScene.player.action != 29
						&& LevelScene.player.action != 30) {
					LevelScene.resolveEnemy(this, LevelScene.player);
				}

				// Regular enemies share one patrol-and-attack machine; types 13, 14, 15 and 17
				// differ only where they are tested below.
				switch (typeId) {
					case 10:
					case 11:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
						// Stealth drops any chase on every tick.
						if (GameScreen.stealthed)
							chasing = false;
						switch (action) {
							case 1:
								justHit = false;
								setAction(2);
								return;
							case 2:
							case 19:
								justHit = false;
								if (advance(1 + facing, true))
									setAction(3);
								return;
							case 3: {
								justHit = false;
								// On the first patrol tick the enemy remembers its spawn point for
								// respawn and heads toward bounds[0] (facing 1 moves toward
								// smaller x).
								if (savedPos[0] == 0) {
									savedPos[0] = (short) posX;
									savedPos[1] = (short) posY;
									facing = (byte) (posX > bounds[0] ? 1 : 0);
								}

								advance(3 + facing, true);
								// patrol between the bounds unless the hero is near
								if (!GameUtil.withinRange(posX, LevelScene.player.posX, sightRange, 0)
										|| !GameUtil.withinRange(posY, LevelScene.player.posY, height >> 1, 0)) {
									// Turns at either end, whatever their order: with bounds 100
									// and 300, reaching 300 sets facing 1 and reaching 100 sets
									// facing 0.
									if (bounds[0] < bounds[2]) {
										if (posX >= bounds[2]) {
											facing = 1;
										}
										if (posX <= bounds[0]) {
											facing = 0;
										}
									} else {
										if (posX >= bounds[0]) {
											facing = 1;
										}
										if (posX <= bounds[2]) {
											facing = 0;
										}
									}
								}

								// A chasing enemy in sight turns toward the hero. Within
								// attackRange it switches to 35, which waits 6 ticks before
								// attacking.
								if (!GameScreen.stealthed && GameUtil.withinRange(posX, LevelScene.player.posX, sightRange, 0)
										&& GameUtil.withinRange(posY, LevelScene.player.posY, height >> 1, 0)
										&& chasing) {
									facing = (byte) (LevelScene.player.posX <= posX ? 1 : 0);
								}
								if (!GameScreen.stealthed && GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 0)
										&& GameUtil.withinRange(posY, LevelScene.player.posY, height >> 1, 0)
										&& chasing) {
									setAction(35);
								}
								// A chase starts only when the hero is within 120 px horizontally,
								// within half the enemy's height vertically, and on the side the
								// enemy faces.
								if (!GameScreen.stealthed && GameUtil.withinRange(posX, LevelScene.player.posX, 120, 0)
										&& GameUtil.withinRange(posY, LevelScene.player.posY, height >> 1, 0)
										&& !chasing
										&& (facing == 1 ? LevelScene.player.posX < posX : LevelScene.player.posX > posX)) {
									chasing = true;
									if (runEvent == 1) {
										setAction(23);
									}
								}
								// The step is taken this tick even if one of the checks above has
								// just changed action.
								velocityX = (short) (facing == 0 ? speed : -speed);
								move(velocityX, 0);
								if (isFree() && !hasPath()) {
									setAction(13);
								}

								// Type 13 stops every 11 patrol ticks and spends 13 ticks in
								// action 36.
								if (typeId == 13) {
									counter++;
									if (counter > 10) {
										counter = 0;
										setAction(36);
										return;
									}
								}
								return;
							}
							case 4:
								// Type 17 repeats its attack animation 11 times before returning
								// to 2.
								if (advance(7 + facing, false)) {
									if (typeId == 17) {
										counter++;
										if (counter > 10) {
											counter = 0;
											setAction(2);
										}
									} else {
										setAction(2);
									}
									justHit = false;
								}
								// Attacks act only while the hero is not busy. Types 11 and 15
								// fire a projectile (500 or 508) at animTick 7. Type 14 strikes
								// with a shake at 12 and knockback 15. The others collide every
								// tick with knockback 10.
								if (!GameScreen.busy) {
									switch (typeId) {
										case 11:
										case 15:
											if (animTick == 7) {
												if (typeId == 11) {
													GameScreen.scene.spawnParticle(500, 1, posX, posY - (height >> 1), facing, 20,
															damage);
													return;
												}
												if (typeId == 15) {
													GameScreen.scene.spawnParticle(508, 1,
															posX + (facing == 0 ? width >> 1 : -(width >> 1)), posY - 5,
															facing, 6, damage);
													return;
												}
											}
											break;
										case 14:
											if (animTick == 12) {
												LevelScene.screenShake = 5;
											}
											LevelScene.collideEnemy(this, LevelScene.player);
											LevelScene.player.knockbackDistance = 15;
											return;
										default:
											LevelScene.collideEnemy(this, LevelScene.player);
											LevelScene.player.knockbackDistance = 10;
											return;
									}
								}
								return;
							case 5:
								advance(1 + facing, true);
								// A 1-in-2 chance to counterattack at once; justHit then lets the
								// enemy ignore the next hit, except for type 15.
								if (GameUtil.randomInt(0, 1) == 1) {
									setAction(4);
									if (typeId != 15) {
										justHit = true;
									}
								}
								// Most types wait for the hurt animation to finish, while 14 and
								// 17 change state on the same tick.
								if (typeId != 14 && typeId != 17) {
									if (advance(1 + facing, true)) {
										setAction(stats[0] <= 0 ? 6 : 2);
									}
									return;
								}
								setAction(stats[0] <= 0 ? 6 : 2);
								return;
							case 6:
								// When type 15's death animation ends it blows up, hurting the
								// hero if their boxes overlap, and then dies like the rest.
								if (typeId == 15) {
									if (advance(1 + facing, true)) {
										if (LevelScene.rectOverlaps(this, LevelScene.player)) {
											LevelScene.player.takeDamage(damage);
										}
										kill();
									}
									return;
								}
								kill();
								return;
							case 13:
								advance(1 + facing, true);
								// The fall step is counter * 4 (counter << 3 >> 1).
								velocityY = (short) (counter++ << 3 >> 1);
								move(velocityX, velocityY);
								if (velocityY >= 12) {
									velocityY = 12;
								}
								return;
							case 23:
								advance(1 + facing, true);
								counter++;
								if (counter > 30) {
									counter = 0;
									setAction(3);
								}
								return;
							case 25:
								velocityX = (short) (facing == 0 ? speed : -speed);
								advance(3 + facing, true);
								move(velocityX, 0);
								return;
							case 26:
								advance(1 + facing, true);
								return;
							case 27:
								advance(7 + facing, true);
								return;
							case 31:
								counter++;
								if (counter > 20) {
									counter = 0;
									setAction(5);
								}
								return;
							case 34:
								// respawn at the saved spot after a while
								justHit = false;
								// Waits 201 ticks, then restores the spawn point and fresh stats.
								// Hp scales by difficultyScale[chapter * 2] and damage by
								// difficultyScale[chapter * 2 + 1], both as percentages: type 10
								// with a scale of 150 gets 450 hp and 180 damage. stats[5] becomes
								// rewards[0], the experience that kill pays out.
								counter++;
								if (counter > 200) {
									counter = 0;
									posX = savedPos[0];
									posY = savedPos[1];
									switch (typeId) {
										case 10:
											setStats(300 * Resources.difficultyScale[GameScreen.currentChapter << 1] / 100, 350, 0, 0, 0,
													Resources.rewards[0],
													120 * Resources.difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
											setSize(15, 35);
											break;
										case 11:
											setStats(240 * Resources.difficultyScale[GameScreen.currentChapter << 1] / 100,
													300 * Resources.difficultyScale[GameScreen.currentChapter << 1] / 100, 0, 0, 0,
													Resources.rewards[0],
													100 * Resources.difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
											setSize(15, 35);
											break;
										case 13:
											setStats(280 * Resources.difficultyScale[GameScreen.currentChapter << 1] / 100, 280, 0, 0, 0,
													Resources.rewards[0],
													130 * Resources.difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
											setSize(12, 35);
											break;
										case 14:
											setStats(360 * Resources.difficultyScale[GameScreen.currentChapter << 1] / 100, 450, 0, 0, 0,
													Resources.rewards[0],
													150 * Resources.difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
											setSize(20, 50);
											break;
										case 15:
											setStats(300 * Resources.difficultyScale[GameScreen.currentChapter << 1] / 100, 350, 0, 0, 0,
													Resources.rewards[0],
													140 * Resources.difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
											setSize(15, 35);
											break;
										case 16:
											setStats(400 * Resources.difficultyScale[GameScreen.currentChapter << 1] / 100, 500, 0, 0, 0,
													Resources.rewards[0],
													200 * Resources.difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
											setSize(22, 50);
											break;
										case 17:
											setStats(320 * Resources.difficultyScale[GameScreen.currentChapter << 1] / 100, 500, 0, 0, 0,
													Resources.rewards[0],
													180 * Resources.difficultyScale[(GameScreen.currentChapter << 1) + 1] / 100, 0);
											setSize(32, 45);
											break;
										default:
											break;
									}
									chasing = false;
									setAction(2);
								}
								return;
							case 35:
								advance(1 + facing, true);
								counter++;
								if (counter > 5) {
									counter = 0;
									setAction(4);
								}
								return;
							case 36:
								advance(1 + facing, true);
								counter++;
								if (counter > 12) {
									counter = 0;
									setAction(2);
								}
								return;
							case 37:
								if (advance(5 + facing, false)) {
									counter++;
									if (counter > 10) {
										counter = 0;
										setAction(2);
									}
								}
								return;
							default:
								return;
						}
					// Boss 12 keeps facing the hero and attacks at close range. Otherwise it picks
					// a charge (29, then 30), a projectile (36) or a throw (32) based on distance,
					// randomness and its hp fraction.
					case 12:
						switch (action) {
							case 1:
								setAction(2);
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								break;
							case 2:
								justHit = false;
								setSize(28, 48);
								advance(1 + facing, true);
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								// In range, the boss attacks after 9 ticks of counter.
								if (GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 0)
										&& GameUtil.withinRange(posY, LevelScene.player.posY, 48, 0)) {
									counter++;
									if (counter > 8) {
										counter = 0;
										setAction(4);
									}
									break;
								}
								if (GameUtil.withinRange(posY, LevelScene.player.posY, 50, 1)) {
									if (GameUtil.withinRange(posX, LevelScene.player.posX, sightRange + 30, 1)) {
										setAction(3);
										break;
									}
									phaseCounter++;
									if (phaseCounter > 10) {
										phaseCounter = 0;
										prevY = posY;
										if (GameUtil.randomInt(0, 2) == 1) {
											setAction(3);
											break;
										}
										// Below a third of max hp it prefers 36, or 32 in scene 5.
										if (stats[0] < stats[1] / 3) {
											if (GameScreen.sceneId != 5) {
												setAction(36);
												break;
											}
											setAction(32);
											break;
										}
										setAction(29);
									}
									break;
								}
								if (GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 1)) {
									setAction(3);
								}
								break;
							case 3:
								advance(3 + facing, true);
								// Re-aims only when exactly level with the hero, and turns back at
								// the view edges.
								if (LevelScene.player.posY == posY) {
									facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								}
								velocityX = (short) (facing == 0 ? speed : -speed);
								move(velocityX, 0);
								if (posX < DisplayConfig.counterA + width) {
									facing = 0;
								}
								if (posX > DisplayConfig.counterA + 240 - width) {
									facing = 1;
								}
								if (GameUtil.withinRange(posY, LevelScene.player.posY, 50, 1)
										&& GameUtil.withinRange(posX, LevelScene.player.posX, attackRange + 30, 0)) {
									setAction(2);
								}
								if (GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 0)
										&& GameUtil.withinRange(posY, LevelScene.player.posY, 48, 0)) {
									phaseCounter++;
									if (phaseCounter > 5) {
										phaseCounter = 0;
										setAction(4);
									}
									break;
								}
								if (GameUtil.withinRange(posX, LevelScene.player.posX, attackRange + 100, 0)
										&& GameUtil.withinRange(posY, LevelScene.player.posY, 48, 0)
										&& GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 1)) {
									counter++;
									if (counter > 12) {
										counter = 0;
										if (GameUtil.randomInt(0, 2) == 1) {
											if (stats[0] >= stats[1] / 2) {
												setAction(36);
												break;
											}
											setAction(7);
											break;
										}
										setAction(29);
									}
								}
								break;
							case 4:
								if (advance(7 + facing, false)) {
									setAction(2);
								}
								if (animTick == 8) {
									LevelScene.screenShake = 5;
								}
								// On contact, a boss that has just been hit (justHit) has a 1-in-4
								// chance to follow up: with 36 at half hp or more, otherwise with
								// the charge (29).
								if (LevelScene.collideEnemy(this, LevelScene.player)) {
									LevelScene.player.knockbackDistance = 10;
									if (justHit && GameUtil.randomInt(0, 3) == 1) {
										if (stats[0] >= stats[1] / 2) {
											setAction(36);
											break;
										}
										setAction(29);
									}
								}
								break;
							case 5:
								counter++;
								if (counter == 2) {
									// Hurt state: on tick 2 the boss is shoved 5 px away from the
									// hero.
									velocityX = (short) (posX < LevelScene.player.posX ? -5 : 5);
									move(velocityX, 0);
								}
								if (counter > 5) {
									counter = 0;
									if (GameUtil.randomInt(0, 4) == 1) {
										justHit = true;
										if (stats[0] < stats[1] / 3) {
											if (GameScreen.sceneId != 5) {
												setAction(29);
											} else {
												setAction(7);
											}
										} else {
											setAction(36);
										}
										counter = 0;
										break;
									}
									counter = 0;
									setAction(stats[0] < 0 ? 6 : 2);
								}
								break;
							case 6:
								// Boss 12's death in scene 4 either starts cutscene 1 (when
								// currentChapter equals maxChapter) or goes to 20. Elsewhere it
								// pays out through killSilently, sends every type-228 object to
								// action 2 and goes idle.
								GameScreen.bossKills++;
								if (GameScreen.sceneId == 4) {
									if (GameScreen.maxChapter == GameScreen.currentChapter) {
										GameScreen.nextState = 45;
										GameScreen.cutsceneId = 1;
										break;
									}
									setAction(20);
									showCount = 0;
									break;
								}
								GameScreen.bossBeaten = true;
								killSilently();
								for (int i = 0; i < LevelScene.objects.length; i++) {
									if (LevelScene.objects[i].typeId == 228) {
										LevelScene.objects[i].setAction(2);
									}
								}
								setAction(0);
								break;
							case 7:
								advance(35 + facing, true);
								break;
							case 10:
								// Waits for GameUtil's fade to reach 250, then moves the game to
								// state 51.
								if (GameUtil.fadeInLevel == 250) {
									GameUtil.fadeInLevel = 0;
									GameUtil.fadingIn = false;
									GameScreen.nextState = 51;
								}
								break;
							case 14:
								advance(13 + facing, true);
								break;
							case 20:
								// showCount makes killSilently run only once. killSilently may set
								// nextState 50 for the level-up screen, and only when nextState
								// differs from 50 does the fade start and the boss move on to 34.
								if (showCount == 0) {
									killSilently();
									showCount = 1;
								}
								if (GameScreen.nextState != 50) {
									showCount = 0;
									GameUtil.fadingIn = true;
									setAction(34);
								}
								break;
							case 25:
								setSize(28, 48);
								advance(3 + facing, true);
								velocityX = (short) (facing == 0 ? 4 : -4);
								move(velocityX, 0);
								break;
							case 26:
								advance(1 + facing, true);
								break;
							case 29:
								// Charge wind-up: the one-shot id 31 + facing completes 9 times,
								// then the box grows to 50x50 for the charge.
								if (advance(31 + facing, false)) {
									counter++;
									if (counter > 8) {
										counter = 0;
										setSize(50, 50);
										setAction(30);
									}
								}
								break;
							case 30:
								// The charge moves 5 x speed per tick for 11 ticks and deals 100
								// to a hero without invulnerability on overlap. It is clamped to
								// the map.
								velocityX = (short) (facing == 0 ? speed : -speed);
								advance(33 + facing, true);
								move(velocityX * 5, 0);
								if (LevelScene.rectOverlaps(this, LevelScene.player) && LevelScene.player.invulnerableTicks <= 0) {
									LevelScene.player.takeDamage(100);
								}
								counter++;
								if (counter > 10) {
									counter = 0;
									setAction(2);
								}
								clampToMap();
								break;
							case 31:
								counter++;
								if (counter > 1) {
									counter = 0;
									setAction(2);
								}
								break;
							case 32:
								// Each completion of the looping animation throws three 503
								// particles from above the view, on the side behind the boss,
								// scattered by random multiples of i. After 6 completions the boss
								// returns to 2.
								if (advance(41 + facing, true)) {
									counter++;
									if (counter > 5) {
										counter = 0;
										setAction(2);
									}
									for (int i = 0; i < 3; i++) {
										GameScreen.scene.spawnParticle(503, 2,
												facing == 0 ? DisplayConfig.counterA - 100 + i * GameUtil.randomInt(-30, 30)
														: DisplayConfig.counterA + 100 + 240 - i * GameUtil.randomInt(-30, 30),
												DisplayConfig.counterB - 50 - i * GameUtil.randomInt(-30, 30), facing, 12, 150);
									}
								}
								break;
							case 34:
								if (GameUtil.fadeFinished) {
									setAction(0);
									counter = 0;
									GameScreen.nextState = 51;
								}
								break;
							case 36:
								// Projectile 504 leaves one body width ahead of the boss, 8 px
								// below mid-height.
								if (advance(35 + facing, true)) {
									GameScreen.scene.spawnParticle(504, 1, facing == 1 ? posX - width : posX + width,
											posY - (height >> 1) + 8, facing, 12, 100);
									setAction(2);
								}
								break;
							case 38:
								if (advance(35 + facing, true)) {
									GameScreen.scene.spawnParticle(504, 1, facing == 1 ? posX - width : posX + width,
											posY - (height >> 1) + 8, facing, 12, 100);
									setAction(26);
								}
								break;
							default:
								break;
						}
						clampToMap();
						return;
					// Boss 18 picks attacks by horizontal distance and hp. At low hp it retreats
					// to the view centre (9) for the sequence 32, 33, 36, 35.
					case 18:
						switch (action) {
							case 2:
								advance(1 + facing, true);
								// When the hero is above it by more than height + 20, it remembers
								// its floor height and, below a third of max hp, retreats.
								if (LevelScene.player.posY < posY - height - 20) {
									prevY = posY;
									if (stats[0] < stats[1] / 3) {
										setAction(9);
									}
								} else {
									facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
									// The mode-0 check at 150 combined with the mode-1 check at 80
									// selects a distance band for the three ranged choices.
									if (GameUtil.withinRange(LevelScene.player.posX, posX, 150, 0)
											&& GameUtil.withinRange(LevelScene.player.posX, posX, 80, 1)) {
										if (GameUtil.randomInt(0, 1) == 1) {
											setAction(8);
										} else if (GameUtil.randomInt(0, 3) == 1) {
											setAction(36);
										} else {
											setAction(29);
										}
									} else if (GameUtil.withinRange(LevelScene.player.posX, posX, 50, 0)) {
										setAction(30);
									} else if (GameUtil.withinRange(LevelScene.player.posX, posX, 150, 1)) {
										if (stats[0] < stats[1] / 3) {
											setAction(9);
										} else {
											setAction(3);
										}
									} else if (stats[0] < stats[1] / 3) {
										setAction(9);
									} else {
										setAction(3);
									}
								}
								// With nothing under it, the boss drops 30 px per tick in action
								// 12.
								if (isFree()) {
									setAction(12);
								}
								break;
							case 3:
								advance(3 + facing, true);
								counter++;
								// Every 51 ticks the walk picks a direction: within 30 px of the
								// hero it turns away, otherwise toward the hero. Each tick also
								// has a 1-in-11 chance to stop.
								if (counter > 50) {
									counter = 0;
									if (GameUtil.withinRange(LevelScene.player.posX, posX, 30, 0)) {
										facing = (byte) (LevelScene.player.posX < posX ? 0 : 1);
									} else {
										facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
									}
								}
								velocityX = (short) (facing == 0 ? speed : -speed);
								move(velocityX, 0);
								if (GameUtil.randomInt(0, 10) == 5) {
									counter = 0;
									setAction(2);
								}
								if (isFree()) {
									setAction(12);
								}
								clampToMap();
								break;
							case 5:
								if (GameUtil.randomInt(0, 5) == 2) {
									setAction(3);
									break;
								}
								if (toggle == 0) {
									toggle = 1;
									setAction(29);
									break;
								}
								toggle = 0;
								setAction(8);
								break;
							case 6:
								if (LevelScene.player.posX < posX) {
									LevelScene.player.facing = 0;
									facing = 1;
								} else {
									LevelScene.player.facing = 1;
									facing = 0;
								}
								GameScreen.bossKills++;
								// Death reaches cutscene 5 only when the boss stands on the hero's
								// exact posY; otherwise it walks on (3).
								if (posY == LevelScene.player.posY) {
									GameScreen.nextState = 45;
									GameScreen.cutsceneId = 5;
									break;
								}
								setAction(3);
								break;
							case 7:
							case 8:
								if (advance(7 + facing, true)) {
									setAction(3);
								}
								if (LevelScene.collideEnemy(this, LevelScene.player)) {
									LevelScene.player.knockbackDistance = 30;
								}
								break;
							case 9:
								// Approaches the point 50 px above the view centre (counterA +
								// 120, counterB + 110) with step 20 per axis, then starts 32 once
								// it is exactly there.
								advance(35, true);
								posX = GameUtil.approach(posX, DisplayConfig.counterA + 120, 20);
								posY = GameUtil.approach(posY, DisplayConfig.counterB + 160 - 50, 20);
								if (posX == DisplayConfig.counterA + 120 && posY == DisplayConfig.counterB + 160 - 50) {
									setAction(32);
								}
								break;
							case 12:
								advance(1 + facing, true);
								move(0, 30);
								break;
							case 19:
								setAction(3);
								break;
							case 26:
								advance(1 + facing, true);
								break;
							case 29:
								advance(31 + facing, true);
								counter++;
								if (counter == 5) {
									GameScreen.scene.spawnParticle(507, 1, posX, posY - (height >> 1), facing, 25, 50);
								}
								if (counter >= 30) {
									counter = 0;
									setAction(3);
								}
								break;
							case 30:
								// The lunge resolves against the hero after each of ten 3 px steps
								// instead of once per 30 px. A contact or the third tick ends it
								// in 7.
								advance(7 + facing, true);
								for (int i = 0; i < 10; i++) {
									move(facing == 0 ? 3 : -3, 0);
									if (LevelScene.resolveEnemy(this, LevelScene.player)) {
										setAction(7);
									}
								}
								counter++;
								if (counter > 2) {
									counter = 0;
									setAction(7);
								}
								clampToMap();
								break;
							case 32:
								// Pulls the hero 3 px per tick toward the boss for 31 ticks, then
								// starts 33 with phaseCounter at 64.
								advance(36, true);
								LevelScene.player.posX += LevelScene.player.posX < posX ? 3 : -3;
								counter++;
								if (counter > 30) {
									counter = 0;
									setAction(33);
									phaseCounter = 64;
								}
								break;
							case 33:
								// phaseCounter falls by 10 per completed animation: 64, 54 ... 4,
								// then -6 is clamped to 0 after 7 completions and 36 begins.
								// Meanwhile the hero takes 100 while within 50 px and not
								// invulnerable.
								if (advance(37, false)) {
									phaseCounter -= 10;
									if (phaseCounter < 0) {
										phaseCounter = 0;
										setAction(36);
									}
								}
								if (GameUtil.withinRange(LevelScene.player.posX, posX, 50, 0) && LevelScene.player.invulnerableTicks <= 0) {
									LevelScene.player.takeDamage(100);
								}
								break;
							case 35:
								advance(1 + facing, true);
								posY += 10;
								if (posY > prevY) {
									posY = prevY;
									setAction(3);
								}
								break;
							case 36:
								advance(37, false);
								// Climbs back by 15 per tick: 0, 15 ... 75 passes 64 on the fifth
								// tick and hands over to 35, which lowers the boss 10 px per tick
								// back to prevY.
								phaseCounter += 15;
								if (phaseCounter > 64) {
									phaseCounter = 64;
									setAction(35);
								}
								if (GameUtil.withinRange(LevelScene.player.posX, posX, 50, 0) && LevelScene.player.invulnerableTicks <= 0) {
									LevelScene.player.takeDamage(100);
								}
								break;
							default:
								break;
						}
						clampToMap();
						return;
					case 19:
						switch (action) {
							case 1:
							case 26:
								advance(1 + facing, true);
								return;
							case 25:
								advance(3 + facing, true);
								posX += facing == 1 ? -5 : 5;
								break;
							default:
								break;
						}
						return;
					case 20:
						switch (action) {
							case 1:
							case 26:
								advance(1, true);
								break;
							default:
								break;
						}
						return;
					// Boss 21 chases across the view and attacks in melee (4), with a wide sweep
					// (7 or 9), or with a vanishing step (8 or 29) that reappears beside the hero.
					case 21:
						switch (action) {
							case 2:
							case 19:
								if (isFree()) {
									setAction(13);
								}
								advance(1 + facing, true);
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								counter++;
								if (counter > 5) {
									counter = 0;
									setAction(3);
								}
								return;
							case 3:
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								advance(3 + facing, true);
								velocityX = (short) (facing == 0 ? speed : -speed);
								move(velocityX, 0);
								if (isFree()) {
									setAction(13);
								}
								if (posX < DisplayConfig.counterA + width) {
									facing = 0;
								}
								if (posX > DisplayConfig.counterA + 240 - width) {
									facing = 1;
								}
								// Past the mode-1 check at 50 against the hero's height, it picks
								// 7 one time in three and 29 otherwise.
								if (GameUtil.withinRange(posY, LevelScene.player.posY, 50, 1)) {
									if (GameUtil.randomInt(1, 3) == 3) {
										setAction(7);
									} else {
										setAction(29);
									}
								}
								if (GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 0)) {
									phaseCounter++;
									if (phaseCounter > 2) {
										phaseCounter = 0;
										if (GameUtil.randomInt(1, 3) == 3) {
											setAction(7);
											return;
										}
										setAction(4);
										return;
									}
								}
								return;
							case 4:
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								if (isFree()) {
									setAction(13);
								}
								if (advance(7 + facing, true)) {
									LevelScene.player.knockbackDistance = 10;
									setAction(2);
								}
								LevelScene.collideEnemy(this, LevelScene.player);
								return;
							case 5:
								counter++;
								// The hurt state lasts 3 ticks. With a 1-in-4 chance the boss
								// answers with 8 or 9 and sets knockback 30 instead of just
								// returning.
								if (counter > 2) {
									setAction(stats[0] <= 0 ? 6 : 2);
									counter = 0;
									if (GameUtil.randomInt(0, 3) == 1) {
										LevelScene.player.knockbackDistance = 30;
										setAction(GameUtil.randomInt(0, 1) == 0 ? 8 : 9);
										return;
									}
								}
								return;
							case 6:
								if (LevelScene.player.posX < posX) {
									LevelScene.player.facing = 0;
									facing = 1;
								} else {
									LevelScene.player.facing = 1;
									facing = 0;
								}
								GameScreen.bossKills++;
								killSilently();
								setAction(34);
								return;
							case 7:
							case 9:
								// The sweep uses a wider 100x60 box while it plays and moves twice
								// velocityX per tick from ticks 23 to 31. The box shrinks to 40x50
								// when the sweep ends.
								setSize(100, 60);
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								if (advance(35 + facing, true)) {
									setSize(40, 50);
									setAction(2);
								}
								LevelScene.collideEnemy(this, LevelScene.player);
								if (animTick > 22 && animTick < 32) {
									if (isFree()) {
										setAction(13);
									}
									move(velocityX << 1, 0);
									return;
								}
								return;
							case 8:
							case 29:
								if (advance(31 + facing, true)) {
									setAction(30);
									// teleport behind the hero, unless that is off screen
									prevX = posX;
									// Reappears one half-width of each body beyond the hero's
									// centre on the side the boss was facing, so it ends up across
									// from where it started. If that spot is outside the view, it
									// stays where it was.
									posX = facing == 1 ? LevelScene.player.posX - (LevelScene.player.width >> 1) - (width >> 1)
											: LevelScene.player.posX + (LevelScene.player.width >> 1) + (width >> 1);
									posY = LevelScene.player.posY;
									if (posX < DisplayConfig.counterA || posX > DisplayConfig.counterA + 240) {
										posX = prevX;
									}
									facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
									return;
								}
								return;
							case 13:
								advance(1 + facing, true);
								move(0, 25);
								return;
							case 26:
								advance(1 + facing, true);
								return;
							case 30:
								if (advance(33 + facing, true)) {
									setAction(3);
								}
								LevelScene.collideEnemy(this, LevelScene.player);
								return;
							case 31:
								counter++;
								if (counter > 20) {
									setAction(2);
									return;
								}
								return;
							case 34:
								// Death fade: the fade starts at tick 30, and state 51 follows
								// once GameUtil reports it finished.
								counter++;
								if (counter == 30) {
									GameUtil.fadingIn = true;
								}
								if (GameUtil.fadeFinished) {
									counter = 0;
									GameScreen.nextState = 51;
									break;
								}
								return;
							default:
								break;
						}
						return;
					// Boss 22 moves along the view and attacks up close (4), fires 510 shots (29)
					// or scatters them (30).
					case 22:
						switch (action) {
							case 2:
							case 19:
								justHit = false;
								advance(1 + facing, true);
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								counter++;
								if (counter > 8) {
									counter = 0;
									setAction(3);
								}
								return;
							case 3:
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								advance(3 + facing, true);
								// Type 22 changes posX directly, so terrain does not stop it.
								posX += (short) (facing == 0 ? speed : -speed);
								if (posX < DisplayConfig.counterA + width) {
									facing = 0;
								}
								if (posX > DisplayConfig.counterA + 240 - width) {
									facing = 1;
								}
								// Vertical check at height - 5. One time in six it fires;
								// otherwise it records prevY and the view centre in targetPos and
								// zeroes bounceOffset.
								if (GameUtil.withinRange(posY, LevelScene.player.posY, height - 5, 1)) {
									if (GameUtil.randomInt(0, 5) == 1) {
										setAction(29);
									} else {
										prevY = posY;
										targetPos = new short[2];
										targetPos[0] = (short) (DisplayConfig.counterA + 120);
										targetPos[1] = (short) (DisplayConfig.counterB + 160);
										bounceOffset = 0;
									}
								} else {
									if (GameUtil.withinRange(posX, LevelScene.player.posX, 50, 0)) {
										setAction(4);
									}
									if (GameUtil.withinRange(posX, LevelScene.player.posX, 120, 0)
											&& GameUtil.withinRange(posX, LevelScene.player.posX, 50, 1)
											&& GameUtil.randomInt(0, 5) == 1) {
										setAction(29);
									}
									if (GameUtil.withinRange(posX, LevelScene.player.posX, 120, 1)) {
										setAction(30);
									}
								}
								clampToMap();
								return;
							case 4:
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								if (advance(7 + facing, true)) {
									LevelScene.player.knockbackDistance = 10;
									setAction(2);
								}
								LevelScene.collideEnemy(this, LevelScene.player);
								return;
							case 5:
								counter++;
								if (counter == 2) {
									velocityX = (short) (posX < LevelScene.player.posX ? -5 : 5);
									move(velocityX, 0);
								}
								if (GameUtil.randomInt(0, 3) == 1) {
									justHit = true;
									setAction(GameUtil.randomInt(0, 1) == 0 ? 29 : 30);
								}
								setAction(stats[0] < 0 ? 6 : 2);
								return;
							case 6:
								if (LevelScene.player.posX < posX) {
									LevelScene.player.facing = 0;
									facing = 1;
								} else {
									LevelScene.player.facing = 1;
									facing = 0;
								}
								advance(1 + facing, true);
								// Death starts cutscene 19 and parks the boss in 11.
								GameScreen.inCutscene = true;
								GameScreen.cutsceneId = 19;
								GameScreen.bossKills++;
								setAction(11);
								return;
							case 11:
								advance(1 + facing, true);
								return;
							case 14:
								advance(1 + facing, true);
								kill();
								setAction(0);
								break;
							case 23:
								advance(3 + facing, true);
								counter++;
								// The wander length is re-rolled between 5 and 10 on every tick.
								if (counter > GameUtil.randomInt(5, 10)) {
									counter = 0;
									setAction(3);
									facing = (byte) GameUtil.randomInt(0, 1);
								}
								if (posX < DisplayConfig.counterA + width) {
									facing = 0;
								}
								if (posX > DisplayConfig.counterA + 240 - width) {
									facing = 1;
								}
								posX += (short) (facing == 0 ? speed : -speed);
								return;
							case 25:
								advance(5 + facing, true);
								posX += (short) (facing == 0 ? speed : -speed);
								return;
							case 26:
								if (GameScreen.sceneId == 29) {
									advance(9, true);
									return;
								}
								advance(1 + facing, true);
								return;
							case 29:
								if (advance(31 + facing, true)) {
									setAction(23);
									GameScreen.scene.spawnParticle(510, 1, facing == 1 ? posX - width : posX + width,
											posY - (height >> 1), facing, 30, 100);
									facing = (byte) GameUtil.randomInt(0, 1);
									return;
								}
								return;
							case 30:
								if (advance(33 + facing, false)) {
									// Each completion drops a 510 shot at a random point at least
									// 80 px inside the view. On the 12th tick (counter 11 is above
									// 10) the boss wanders (23) in a random direction.
									GameScreen.scene.spawnParticle(510, 2,
											GameUtil.randomInt(DisplayConfig.counterA + 80, DisplayConfig.counterA + 240 - 80),
											GameUtil.randomInt(DisplayConfig.counterB + 80, DisplayConfig.counterB + 320 - 80), 0, 30, 100);
								}
								if (counter++ > 10) {
									counter = 0;
									setAction(23);
									facing = (byte) GameUtil.randomInt(0, 1);
									return;
								}
								return;
							case 31:
								counter++;
								if (counter > 20) {
									setAction(2);
									return;
								}
								return;
							default:
								break;
						}
						return;
					// Boss 23 is a ground fighter with melee, a ground shot (32), a shower (33)
					// and a leap (29, 30, 7) that comes down onto the hero.
					case 23:
						switch (action) {
							case 1:
								setAction(2);
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								return;
							case 2:
								justHit = false;
								advance(5 + facing, true);
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								if (GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 0)
										&& GameUtil.withinRange(posY, LevelScene.player.posY, 48, 0)) {
									counter++;
									if (counter > 8) {
										counter = 0;
										setAction(4);
										return;
									}
									return;
								}
								if (GameUtil.withinRange(posY, LevelScene.player.posY, 50, 1)) {
									if (GameUtil.withinRange(posX, LevelScene.player.posX, sightRange + 30, 1)) {
										setAction(3);
										return;
									}
									phaseCounter++;
									if (phaseCounter > 10) {
										phaseCounter = 0;
										prevY = posY;
										if (GameUtil.randomInt(0, 2) == 1) {
											setAction(29);
											return;
										}
										setAction(33);
										return;
									}
									return;
								}
								if (GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 1)) {
									setAction(3);
									return;
								}
								return;
							case 3:
								advance(3 + facing, true);
								if (LevelScene.player.posY == posY) {
									facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								}
								velocityX = (short) (facing == 0 ? speed : -speed);
								move(velocityX, 0);
								if (posX < DisplayConfig.counterA + width) {
									facing = 0;
								}
								if (posX > DisplayConfig.counterA + 240 - width) {
									facing = 1;
								}
								if (GameUtil.withinRange(posY, LevelScene.player.posY, 50, 1)
										&& GameUtil.withinRange(posX, LevelScene.player.posX, attackRange + 30, 0)) {
									setAction(2);
								}
								if (GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 0)
										&& GameUtil.withinRange(posY, LevelScene.player.posY, 48, 0)) {
									phaseCounter++;
									if (phaseCounter > 5) {
										phaseCounter = 0;
										setAction(4);
										return;
									}
									return;
								}
								if (GameUtil.withinRange(posX, LevelScene.player.posX, attackRange + 100, 0)
										&& GameUtil.withinRange(posY, LevelScene.player.posY, 48, 0)
										&& GameUtil.withinRange(posX, LevelScene.player.posX, attackRange, 1)) {
									counter++;
									if (counter > 12) {
										counter = 0;
										setAction(32);
										return;
									}
								}
								return;
							case 4:
								if (advance(7 + facing, false)) {
									setAction(2);
								}
								if (animTick == 8) {
									LevelScene.screenShake = 5;
								}
								if (LevelScene.collideEnemy(this, LevelScene.player)) {
									LevelScene.player.knockbackDistance = 10;
									if (justHit) {
										setAction(32);
										return;
									}
								}
								return;
							case 5:
								counter++;
								if (counter == 2) {
									velocityX = (short) (posX < LevelScene.player.posX ? -5 : 5);
									move(velocityX, 0);
								}
								if (counter > 5) {
									counter = 0;
									if (GameUtil.randomInt(0, 3) == 1) {
										justHit = true;
										setAction(GameUtil.randomInt(0, 1) == 0 ? 32 : 4);
										return;
									}
									setAction(stats[0] < 0 ? 6 : 2);
									return;
								}
								return;
							case 6:
								if (LevelScene.player.posX < posX) {
									LevelScene.player.facing = 0;
									facing = 1;
								} else {
									LevelScene.player.facing = 1;
									facing = 0;
								}
								GameScreen.bossKills++;
								killSilently();
								setAction(34);
								return;
							case 7:
								// Descent: 45 px per tick in three 15 px steps, testing the hero
								// at each step. At prevY it lands with dust and a shake and
								// recovers in 8.
								advance(21 + facing, true);
								for (int i = 0; i < 3; i++) {
									posY += 15;
									if (LevelScene.rectOverlaps(this, LevelScene.player) && LevelScene.player.invulnerableTicks <= 0) {
										LevelScene.player.takeDamage(damage);
										LevelScene.player.knockbackDistance = 20;
									}
								}
								if (posY > prevY) {
									posY = prevY;
									GameScreen.scene.spawnActor(GameScreen.scene.effects, 403, 1, facing,
											facing == 1 ? posX + 4 : posX - 4, posY + 3);
									setAction(8);
									LevelScene.screenShake = 5;
									return;
								}
								return;
							case 8:
								if (advance(33 + facing, true)) {
									setAction(2);
									return;
								}
								return;
							case 13:
								posY += 30;
								if (posY > prevY) {
									posY = prevY;
									setAction(3);
									break;
								}
								return;
							case 14:
								advance(13 + facing, true);
								return;
							case 25:
								advance((GameScreen.sceneId == 21 ? 2 : 3) + facing, true);
								velocityX = (short) (facing == 0 ? 4 : -4);
								move(velocityX, 0);
								return;
							case 26:
								advance((GameScreen.sceneId == 47 ? 5 : 1) + facing, true);
								return;
							case 29:
								// Leap wind-up: dust at each completion. After 9 completions the
								// box becomes 50x65, prevY is saved and the rise (30) begins.
								if (advance(15 + facing, false)) {
									counter++;
									if (counter > 8) {
										counter = 0;
										setSize(50, 65);
										setAction(30);
										prevY = posY;
									}
									GameScreen.scene.spawnActor(GameScreen.scene.effects, 403, 1, facing,
											facing == 1 ? posX + 4 : posX - 4, posY + 3);
									return;
								}
								return;
							case 30:
								// Rises 30 px per tick in three steps and hurts the hero for 100
								// on overlap. Once 120 px above the view top, it moves over the
								// hero's x and starts falling (7).
								for (int i = 0; i < 3; i++) {
									posY -= 10;
									if (LevelScene.rectOverlaps(this, LevelScene.player) && LevelScene.player.invulnerableTicks <= 0) {
										LevelScene.player.takeDamage(100);
										LevelScene.player.knockbackDistance = 20;
									}
								}
								advance(17 + facing, true);
								if (posY < DisplayConfig.counterB - 120) {
									posX = LevelScene.player.posX;
									setAction(7);
									return;
								}
								return;
							case 31:
								counter++;
								if (counter > 20) {
									counter = 0;
									setAction(33);
									return;
								}
								return;
							case 32:
								if (advance(31 + facing, true)) {
									setAction(2);
								}
								if (animTick == 5) {
									GameScreen.scene.spawnParticle(512, 1,
											facing == 1 ? posX - width - 10 : posX + width + 10, posY, facing, 15,
											damage);
									return;
								}
								return;
							case 33:
								if (advance(35 + facing, true)) {
									setAction(2);
								}
								// From animTick 10 on it rains two 512 shots per tick from just
								// above the view at random x; tick 10 also adds dust and a shake.
								if (animTick > 9) {
									GameScreen.scene.spawnParticle(512, 7,
											GameUtil.randomInt(DisplayConfig.counterA, DisplayConfig.counterA + 240), DisplayConfig.counterB - 10,
											facing, 25, 20);
									GameScreen.scene.spawnParticle(512, 9,
											GameUtil.randomInt(DisplayConfig.counterA, DisplayConfig.counterA + 240), DisplayConfig.counterB - 10,
											facing, 25, 20);
								}
								if (animTick == 10) {
									GameScreen.scene.spawnActor(GameScreen.scene.effects, 403, 1, facing,
											facing == 1 ? posX + 4 : posX - 4, posY + 3);
									LevelScene.screenShake = 8;
									return;
								}
								return;
							case 34:
								counter++;
								if (counter == 30) {
									GameUtil.fadingIn = true;
								}
								if (GameUtil.fadeFinished) {
									counter = 0;
									setAction(0);
									GameScreen.nextState = 51;
									return;
								}
								return;
							default:
								break;
						}
						return;
					// Boss 24 stays near the view top and uses fixed animation ids with no facing
					// offset.
					case 24:
						switch (action) {
							case 2:
							case 31:
								advance(1, true);
								counter++;
								if (counter >= 20) {
									counter = 0;
									setAction(3);
								}
								// Rises 5 px per tick while more than 10 px below the view top.
								if (posY > DisplayConfig.counterB + 10) {
									posY -= 5;
									return;
								}
								return;
							case 3:
								if (posY > DisplayConfig.counterB + 10) {
									setAction(12);
								}
								advance(1, true);
								// Tracks the hero's x at twice speed and winds up (35) once within
								// 30 px.
								posX = GameUtil.approach(posX, LevelScene.player.posX, speed << 1);
								if (GameUtil.withinRange(posX, LevelScene.player.posX, 30, 0)) {
									setAction(35);
									return;
								}
								return;
							case 4:
								advance(1, true);
								// Slam: falls 40 px per tick to 50 px below the view top, rests
								// there 21 ticks, then rises again (12). The hit lands only on the
								// tick counter becomes 2, and only within 60 px of the hero.
								posY += 40;
								if (posY > DisplayConfig.counterB + 50) {
									posY = DisplayConfig.counterB + 50;
									counter++;
									if (counter > 20) {
										counter = 0;
										setAction(12);
									}
								}
								if (counter == 2 && posY == DisplayConfig.counterB + 50
										&& GameUtil.withinRange(posX, LevelScene.player.posX, 60, 0)) {
									if (LevelScene.player.invulnerableTicks <= 0) {
										LevelScene.player.takeDamage(damage);
										facing = (byte) (posX < LevelScene.player.posX ? 1 : 0);
										LevelScene.player.knockbackDistance = 20;
									}
									LevelScene.screenShake = 5;
									return;
								}
								return;
							case 5:
								advance(1, true);
								if (GameUtil.randomInt(0, 5) == 1) {
									setAction(stats[0] <= 0 ? 6 : 2);
									return;
								}
								setAction(stats[0] <= 0 ? 6 : 2);
								return;
							case 6:
								// Death sets barrierDown, which lets hits on type 16 through in
								// hitBy, and starts cutscene 18.
								GameScreen.bossKills++;
								advance(1, true);
								GameScreen.cutsceneId = 18;
								GameScreen.inCutscene = true;
								GameScreen.barrierDown = true;
								return;
							case 7:
								advance(9, false);
								if (animTick >= 6 && GameUtil.withinRange(posX, LevelScene.player.posX, 30, 0)
										&& LevelScene.player.invulnerableTicks <= 0) {
									LevelScene.player.takeDamage(damage);
									facing = (byte) (posX < LevelScene.player.posX ? 1 : 0);
									LevelScene.player.knockbackDistance = 20;
									break;
								}
								return;
							case 12:
								advance(1, true);
								posY -= 5;
								if (posY < DisplayConfig.counterB + 10) {
									posY = DisplayConfig.counterB + 10;
									setAction(2);
									return;
								}
								return;
							case 25:
								return;
							case 26:
								advance(1, true);
								return;
							case 29:
								if (advance(9, false)) {
									// counter advances only when the one-shot id 9 completes. At
									// 0, 10 and 20 it drops three 511 shots 120 px below the boss
									// (straight, drifting right, drifting left), and at 21 it
									// returns to 2.
									if (counter == 0 || counter == 10 || counter == 20) {
										GameScreen.scene.spawnParticle(511, 3, posX, posY + 120, 0, 12, 50);
										GameScreen.scene.spawnParticle(511, 1, posX, posY + 120, 0, 12, 50);
										GameScreen.scene.spawnParticle(511, 2, posX, posY + 120, 0, 12, 50);
									}
									counter++;
									if (counter == 21) {
										counter = 0;
										setAction(2);
										return;
									}
								}
								return;
							case 35:
								advance(1, true);
								counter++;
								if (counter > 5) {
									counter = 0;
									// Two separate rolls: 1 in 3 for 7, then 1 in 3 for 29,
									// otherwise 4. So 29 comes up 2 times in 9 and 4 comes up 4
									// times in 9.
									if (GameUtil.randomInt(0, 2) == 1) {
										setAction(7);
										return;
									}
									if (GameUtil.randomInt(0, 2) == 2) {
										setAction(29);
										return;
									}
									setAction(4);
									return;
								}
								return;
							default:
								break;
						}
						return;
					default:
						break;
				}
				return;
			case 2:
				switch (typeId) {
					case 202:
					case 203:
					case 204:
					case 205:
					case 206:
					case 207:
					case 208:
					case 209:
					case 210:
					case 211:
					case 212:
					case 213:
					case 214:
					case 240:
						// Pickups are sized 30x30 on their first tick and collected on overlap
						// with the hero through action 6.
						switch (action) {
							case 1:
								if (width == 0) {
									setSize(30, 30);
								}
								advance(1, true);
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									setAction(6);
									return;
								}
								return;
							case 6:
								// Collection: the pickup goes idle first, then applies its effect,
								// shows its type's hint and fires its linked event.
								setAction(0);
								switch (typeId) {
									case 202:
										// Types 202 to 205 each pass a different potion slot, 3
										// down to 0, to addClamped with an amount of 1.
										GameScreen.addClamped(3, GameScreen.potions, 1);
										break;
									case 203:
										GameScreen.addClamped(2, GameScreen.potions, 1);
										break;
									case 204:
										GameScreen.addClamped(1, GameScreen.potions, 1);
										break;
									case 205:
										GameScreen.addClamped(0, GameScreen.potions, 1);
										break;
									case 206:
										// Elixirs 206 to 209 raise the hero's stats directly and
										// are counted both per chapter and in total.
										LevelScene.player.damage += 10;
										GameScreen.chapterElixirs++;
										GameScreen.totalElixirs++;
										break;
									case 207:
										LevelScene.player.stats[2] += 20;
										LevelScene.player.stats[3] += 20;
										GameScreen.chapterElixirs++;
										GameScreen.totalElixirs++;
										break;
									case 208:
										LevelScene.player.stats[0] += 50;
										LevelScene.player.stats[1] += 50;
										GameScreen.chapterElixirs++;
										GameScreen.totalElixirs++;
										break;
									case 209:
										LevelScene.player.critChance += 10;
										GameScreen.chapterElixirs++;
										GameScreen.totalElixirs++;
										break;
									case 210:
									case 211:
									case 212:
										if (width == 0) {
											setSize(40, 5);
										}
										// Clears field 15 in the first entry of the current
										// chapter's stageData where it is nonzero; only that one
										// entry changes.
										for (int i = 0; i < GameScreen.stageData[GameScreen.currentChapter].length; i++) {
											if (GameScreen.stageData[GameScreen.currentChapter][i][15] != 0) {
												GameScreen.stageData[GameScreen.currentChapter][i][15] = 0;
												break;
											}
										}
										break;
									case 240:
										GameScreen.jadeTaken = true;
										break;
									default:
										break;
								}
								GameScreen.scene.showDialog(LevelScene.hintText(typeId));
								System.out.println("targetType==" + targetType);
								// A pickup linked to 227 fires its event as 229.
								if (targetType == 227) {
									targetType = 229;
								}
								if (targetType != -1) {
									GameScreen.scene.addEvent(targetType, targetLinkId, runEvent);
									return;
								}
								return;
							default:
								return;
						}
					// Blocking objects (216, 226-229) use a 20x80 box that pushes enemies (except
					// those in 31) and the hero aside.
					case 216:
					case 226:
					case 227:
					case 228:
					case 229:
						switch (action) {
							case 1:
								setSize(20, 80);
								advance(1, true);
								for (int i = 0; i < GameScreen.scene.enemies.length; i++) {
									if (GameScreen.scene.enemies[i].action != 31) {
										LevelScene.pushApart(this, GameScreen.scene.enemies[i]);
									}
								}
								// Type 228 tries triggerEvents only while fully inside the view,
								// with 5 px of slack sideways. It shows its hint on contact when
								// linkId is not -1.
								if (typeId == 228) {
									if (LevelScene.pushApart(this, LevelScene.player) && linkId != -1) {
										GameScreen.scene.showDialog(LevelScene.hintText(typeId));
									}
									if (posX - (width >> 1) >= DisplayConfig.counterA - 5
											&& posX + (width >> 1) <= DisplayConfig.counterA + 240 + 5
											&& posY - height >= DisplayConfig.counterB && posY <= DisplayConfig.counterB + 320) {
										GameScreen.scene.triggerEvents();
										return;
									}
									return;
								}
								// The other types try triggerEvents only when pushed. If it
								// returns false and eventsNeeded is not -1, their hint is shown.
								if (LevelScene.pushApart(this, LevelScene.player) && !GameScreen.scene.triggerEvents() && eventsNeeded != -1) {
									GameScreen.scene.showDialog(LevelScene.hintText(typeId));
									return;
								}
								return;
							case 2:
							case 6:
								// Opening: the object keeps blocking while the one-shot id 3 plays
								// and stops pushing once it ends.
								if (!advance(3, false)) {
									LevelScene.pushApart(this, LevelScene.player);
									break;
								}
								return;
							case 3:
								// Action 3 plays id 1 once while still blocking, then moves to 6.
								if (advance(1, false)) {
									setAction(6);
								}
								LevelScene.pushApart(this, LevelScene.player);
								return;
							default:
								break;
						}
						return;
					case 217:
						switch (action) {
							case 1:
								advance(1, true);
								if (width == 0) {
									setSize(24, 24);
								}
								// Called with the hero as the first argument, the reverse of the
								// enemy attack calls.
								LevelScene.collideEnemy(LevelScene.player, this);
								return;
							case 3:
								// After the hit animation has ended 11 times, the switch fires its
								// event and hint and rests in 10.
								if (advance(2, false)) {
									counter++;
									if (counter > 10) {
										counter = 0;
										setAction(10);
										System.out.println("targetType==" + targetType);
										System.out.println("targetId==" + targetLinkId);
										System.out.println("runEvent==" + runEvent);
										System.out.println("________________________");
										GameScreen.scene.addEvent(targetType, targetLinkId, runEvent);
										GameScreen.scene.showDialog(LevelScene.hintText(typeId));
										return;
									}
								}
								return;
							case 5:
							case 6:
								if (advance(2, true)) {
									setAction(3);
									return;
								}
								return;
							case 10:
								advance(2, false);
								break;
							default:
								break;
						}
						return;
					case 219:
						switch (action) {
							case 1:
								if (width == 0) {
									setSize(25, 75);
								}
								advance(1, true);
								LevelScene.pushApart(this, LevelScene.player);
								LevelScene.collideEnemy(LevelScene.player, this);
								return;
							case 5:
								if (advance(1, true)) {
									setAction(6);
									return;
								}
								return;
							case 6:
								if (advance(2, false)) {
									setAction(0);
									break;
								}
								return;
							default:
								break;
						}
						return;
					// Turret 220 gets 500 hp on its first tick. It fires after 11 ticks with the
					// hero within 150 px horizontally and one hero height vertically.
					case 220:
						switch (action) {
							case 1:
							case 2:
							case 5:
								if (width == 0) {
									setSize(20, 80);
									stats[0] = 500;
								}
								advance(1, true);
								if (GameUtil.withinRange(LevelScene.player.posX, posX, 150, 0)
										&& GameUtil.withinRange(LevelScene.player.posY, posY, LevelScene.player.height, 0)) {
									counter++;
									if (counter > 10) {
										counter = 0;
										setAction(4);
									}
								}
								LevelScene.collideEnemy(LevelScene.player, this);
								return;
							case 4:
								facing = (byte) (LevelScene.player.posX < posX ? 1 : 0);
								if (advance(2 + facing, true)) {
									// Shot damage is 50 + 4 * (chapter + 1), since + binds tighter
									// than <<: 54 in chapter 0, 62 in chapter 2.
									GameScreen.scene.spawnParticle(505, 1,
											facing == 1 ? posX - (width >> 1) - 25 : posX + (width >> 1) + 25,
											posY - (height >> 1) - 4, facing, 15, 50 + (GameScreen.currentChapter + 1 << 2));
									setAction(1);
								}
								LevelScene.collideEnemy(LevelScene.player, this);
								return;
							case 6:
								// Destroyed: when its animation ends, the turret goes idle and
								// scatters 4 to 8 effect-406 fires across the area around its box.
								if (advance(4, true)) {
									setAction(0);
									int count = GameUtil.randomInt(4, 8);
									for (int i = 0; i < count; i++) {
										GameScreen.scene.spawnActor(GameScreen.scene.effects, 406, 1, 0,
												GameUtil.randomInt(posX - width, posX + width),
												GameUtil.randomInt(posY - height, posY));
									}
									break;
								}
								return;
							default:
								break;
						}
						return;
					case 221:
						switch (action) {
							case 1:
								// Cycle: 1 until its animation ends, then 2 for four completions
								// with one 506 drop at the first, then 3 for 31 ticks, then back
								// to 1.
								if (advance(1, true)) {
									setAction(2);
									return;
								}
								return;
							case 2:
								if (advance(2, false)) {
									if (counter == 0) {
										GameScreen.scene.spawnParticle(506, 1, posX, posY + 20, 0, 18, 30);
									}
									counter++;
									if (counter > 3) {
										counter = 0;
										setAction(3);
										return;
									}
								}
								return;
							case 3:
								advance(1, true);
								counter++;
								if (counter > 30) {
									counter = 0;
									setAction(1);
									return;
								}
								return;
							default:
								setAction(1);
								return;
						}
					case 222:
						// The animation id is 3 - action, so action 1 plays id 2 and action 2
						// plays id 1.
						advance(3 - action, true);
						return;
					// Moving hazard: turns between bounds like a patrol enemy and moves speed per
					// tick without terrain checks. It deals 20 + 4 * (chapter + 1) with knockback
					// 15.
					case 223:
						if (width == 0) {
							setSize(20, 32);
						}
						advance(1, true);
						if (bounds[0] < bounds[2]) {
							if (posX >= bounds[2]) {
								facing = 1;
							}
							if (posX <= bounds[0]) {
								facing = 0;
							}
						} else {
							if (posX >= bounds[0]) {
								facing = 1;
							}
							if (posX <= bounds[2]) {
								facing = 0;
							}
						}
						posX += facing == 1 ? -speed : speed;
						if (LevelScene.player.invulnerableTicks <= 0 && LevelScene.rectOverlaps(this, LevelScene.player)) {
							LevelScene.player.takeDamage(20 + (GameScreen.currentChapter + 1 << 2));
							LevelScene.player.knockbackDistance = 15;
							return;
						}
						return;
					case 224:
						advance(action, true);
						return;
					case 225:
						switch (action) {
							case 1:
								advance(1, true);
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									setAction(6);
									return;
								}
								return;
							case 6:
								GameScreen.gold++;
								setAction(0);
								break;
							default:
								break;
						}
						return;
					case 230:
						// Damage is recomputed every tick (25 in chapter 0). The trap cycles 1 → 3
						// → 1 and 2 → 4 → 2, resting 21 ticks in 1 or 2 and hurting on collision
						// during 3 and 4.
						damage = 20 + (GameScreen.currentChapter + 1) * 5;
						switch (action) {
							case 1:
								advance(1, true);
								counter++;
								if (counter > 20) {
									counter = 0;
									setAction(3);
									return;
								}
								return;
							case 2:
								advance(3, true);
								counter++;
								if (counter > 20) {
									counter = 0;
									setAction(4);
									return;
								}
								return;
							case 3:
								if (advance(2, true)) {
									setAction(1);
								}
								LevelScene.collideEnemy(this, LevelScene.player);
								return;
							case 4:
								if (advance(4, true)) {
									setAction(2);
								}
								LevelScene.collideEnemy(this, LevelScene.player);
								break;
							default:
								break;
						}
						return;
					case 231:
						switch (action) {
							case 1:
								advance(1, true);
								// onSavePoint follows the overlap every tick, and paint's prompt
								// reads it.
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									GameScreen.onSavePoint = true;
									return;
								}
								GameScreen.onSavePoint = false;
								break;
							default:
								break;
						}
						return;
					case 232:
						switch (action) {
							case 1:
								if (width == 0) {
									setSize(38, 56);
								}
								advance(1, true);
								if (LevelScene.collideEnemy(LevelScene.player, this)) {
									setAction(2);
									return;
								}
								return;
							case 2:
							case 6:
								advance(2, true);
								counter++;
								if (counter > 5) {
									counter = 0;
									setAction(3);
									// The count is shared by all shrines: the first six show this
									// type's hint, and the seventh and later show hint -5.
									if (++GameScreen.shrineCount < 7) {
										GameScreen.scene.showDialog(LevelScene.hintText(typeId));
										return;
									}
									GameScreen.scene.showDialog(LevelScene.hintText(-5));
									return;
								}
								return;
							case 3:
								advance(2, true);
								break;
							default:
								break;
						}
						return;
					case 234:
						advance(1, true);
						return;
					case 235:
						advance(1, true);
						return;
					// Follows the hero's x, 50 px below the view top, for 100 ticks, then drops a
					// 410 column and waits 24 ticks. It then closes in on the hero at 15 px per
					// tick before following again.
					case 236:
						switch (action) {
							case 1:
								advance(1, true);
								counter++;
								if (counter == 100) {
									counter = 0;
									setAction(2);
								}
								posX = LevelScene.player.posX;
								posY = DisplayConfig.counterB + 50;
								return;
							case 2: {
								// reuse the first free object slot as a falling column
								int i = 0;
								// If every slot is busy no column is placed, but the dropper moves
								// on anyway.
								while (i < GameScreen.scene.effects.length) {
									if (GameScreen.scene.effects == null || GameScreen.scene.effects[i].action != 0) {
										i++;
										continue;
									}
									GameScreen.scene.effects[i].typeId = 410;
									GameScreen.scene.effects[i].posX = posX;
									GameScreen.scene.effects[i].posY = posY;
									GameScreen.scene.effects[i].setAction(1);
									break;
								}
								setAction(3);
								return;
							}
							case 3:
								counter++;
								if (counter > 23) {
									counter = 0;
									setAction(4);
									return;
								}
								return;
							case 4:
								advance(1, true);
								posX = GameUtil.approach(posX, LevelScene.player.posX, 15);
								if (posX == LevelScene.player.posX) {
									setAction(1);
									break;
								}
								return;
							default:
								break;
						}
						return;
					case 237:
					case 238:
						advance(1, true);
						return;
					case 242:
						advance(1, true);
						// counter starts at 300 and is raised to 301 at once, so the offer can
						// show on the first overlap. Showing it zeroes counter, so both a new
						// offer and the clearing of boxOfferShown (once the hero has left) wait
						// until counter passes 300 again, 301 ticks later.
						if (width == 0) {
							setSize(5, 5);
							counter = 300;
						}
						if (counter < 500) {
							counter++;
						}
						if (counter > 300) {
							if (!GameScreen.boxOfferShown) {
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									counter = 0;
									GameScreen.boxOfferShown = true;
									GameCanvas.pendingAction = 2;
									GameCanvas.forumCanvas.showPaymentPrompt(GameCanvas.pendingAction, GameScreen.gameCanvas);
									return;
								}
							} else if (!LevelScene.rectOverlaps(this, LevelScene.player)) {
								GameScreen.boxOfferShown = false;
								return;
							}
						}
						return;
					default:
						break;
				}
				return;
			case 3:
				switch (typeId) {
					case 400:
						// Spark: plays id action + facing and goes idle at its first end.
						if (advance(action + facing, true)) {
							setAction(0);
							return;
						}
						return;
					case 402:
						// When its animation ends, it resets souls to 0 and adds one demonBox.
						if (advance(1, true)) {
							GameScreen.souls = 0;
							GameScreen.demonBoxes++;
							setAction(0);
							break;
						}
						return;
					case 403:
						switch (action) {
							case 1:
								if (advance(1 + facing, false)) {
									setAction(0);
									break;
								}
								return;
							default:
								break;
						}
						return;
					case 404:
						if (advance(1, true)) {
							setAction(0);
							return;
						}
						return;
					case 405:
						switch (action) {
							case 1:
								// burst out first, then fly to the HUD counter
								advance(1, true);
								counter++;
								if (counter <= 5) {
									posX += velocityX;
									posY += velocityY;
									speed = 5;
									return;
								}
								// The homing step grows from 6 by 1 per tick. With velocities of
								// 3, the first five ticks move it 15 px outward before homing.
								speed++;
								posX = GameUtil.approach(posX, GameScreen.hudX + DisplayConfig.counterA, speed);
								posY = GameUtil.approach(posY, GameScreen.hudY + DisplayConfig.counterB, speed);
								if (posX == GameScreen.hudX + DisplayConfig.counterA && posY == GameScreen.hudY + DisplayConfig.counterB) {
									setAction(2);
									return;
								}
								return;
							case 2:
								// Held on the HUD point until its animation ends, then worth 2
								// souls. In tutorial steps 6, 9 and 12 it also advances the
								// tutorial and places marker 408 at the hero.
								posY = GameScreen.hudY + DisplayConfig.counterB;
								posX = GameScreen.hudX + DisplayConfig.counterA;
								if (advance(2, true)) {
									GameScreen.souls += 2;
									counter = 0;
									speed = 0;
									setAction(0);
									if (GameScreen.tutorialStep == 6 || GameScreen.tutorialStep == 9 || GameScreen.tutorialStep == 12) {
										GameScreen.tutorialStep++;
										GameScreen.scene.spawnActor(GameScreen.scene.effects, 408, 1, 0, LevelScene.player.posX,
												LevelScene.player.posY);
										break;
									}
								}
								return;
							default:
								break;
						}
						return;
					case 406:
						switch (action) {
							case 1:
								// Fire: a 40x40 box that spawns a 406 child in action 2 every
								// third tick and goes idle after three children (9 ticks). It
								// deals 50 on overlap while the hero is not busy.
								setSize(40, 40);
								advance(action + facing, true);
								counter++;
								if (counter > 2) {
									counter = 0;
									phaseCounter++;
									GameScreen.scene.spawnActor(GameScreen.scene.effects, 406, 2, 0,
											posX - GameUtil.randomInt(-20, 20), posY - GameUtil.randomInt(-20, 20));
								}
								if (phaseCounter > 2) {
									phaseCounter = 0;
									setAction(0);
								}
								if (!GameScreen.busy && LevelScene.player.invulnerableTicks <= 0 && LevelScene.rectOverlaps(this, LevelScene.player)) {
									LevelScene.player.takeDamage(50);
									return;
								}
								return;
							case 2:
								if (advance(1 + facing, true)) {
									setAction(0);
									break;
								}
								return;
							default:
								break;
						}
						return;
					case 408:
						// Marker 408 exists only in scene 0. Touching it waits 6 ticks, then
						// advances the tutorial, adds an arrow and requests state 47.
						if (GameScreen.sceneId != 0) {
							setAction(0);
							return;
						}
						switch (action) {
							case 1:
								setSize(10, 20);
								advance(1, true);
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									setAction(2);
									return;
								}
								return;
							case 2:
								counter++;
								if (counter > 5) {
									counter = 0;
									phaseCounter = 0;
									GameScreen.nextState = 47;
									GameScreen.arrowCount++;
									GameScreen.tutorialStep++;
									setAction(0);
									break;
								}
								return;
							default:
								break;
						}
						return;
					case 410:
						// The column hurts only once paint has grown it past 200 px, and only
						// within 30 px of the hero.
						if (height > 200 && GameUtil.withinRange(posX, LevelScene.player.posX, 30, 0)
								&& LevelScene.player.invulnerableTicks <= 0) {
							LevelScene.player.takeDamage(100);
							return;
						}
						return;
					default:
						break;
				}
				return;
			case 4:
				switch (typeId) {
					case 500:
					case 508:
						switch (action) {
							case 1:
								// First tick: 508 gets a 10x10 box and 500 a 35x2 box, then both
								// go straight to flight (3). 508 always uses id 1, while 500 uses
								// facing + 1.
								if (typeId == 508) {
									if (width == 0) {
										width = 10;
										height = 10;
									}
								} else if (width == 0) {
									width = 35;
									height = 2;
								}
								advance(typeId == 508 ? 1 : facing + 1, true);
								setAction(3);
								return;
							case 2:
								advance(typeId == 508 ? 1 : facing + 1, true);
								counter++;
								if (counter > 5) {
									counter = 0;
									setAction(typeId == 508 ? 6 : 2);
									return;
								}
								return;
							case 3:
								advance(typeId == 508 ? 1 : facing + 1, true);
								velocityX = (short) (facing == 0 ? speed : -speed);
								// On a hit the shot hops half its width away from the hero, turns
								// the hero toward it and deals damage. It then ends: 508 through
								// its burst (6), 500 at once.
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									posX = LevelScene.player.posX < posX ? posX + (width >> 1) : posX - (width >> 1);
									LevelScene.player.facing = (byte) (facing == 0 ? 1 : 0);
									LevelScene.player.takeDamage(damage);
									LevelScene.player.knockbackDistance = 20;
									setAction(typeId == 508 ? 6 : 0);
								}
								prevX = posX;
								// 508 moves through move(), so it falls (13) when nothing is under
								// it; 500 moves only through moveX.
								if (typeId == 508) {
									move(velocityX, 0);
									if (isFree()) {
										setAction(13);
									}
								} else {
									moveX(velocityX);
								}
								// stopped by a wall
								if (prevX == posX) {
									setAction(typeId == 508 ? 6 : 0);
								}
								// 508 lasts 16 flight ticks.
								if (typeId == 508) {
									counter++;
									if (counter > 15) {
										counter = 0;
										setAction(6);
										return;
									}
								}
								return;
							case 6:
								if (advance(2, true)) {
									setAction(0);
									return;
								}
								return;
							case 13:
								advance(typeId == 508 ? 1 : facing + 1, true);
								move(velocityX, 10);
								return;
							case 19:
								advance(typeId == 508 ? 1 : facing + 1, true);
								setAction(3);
								break;
							default:
								break;
						}
						return;
					case 501:
						switch (action) {
							case 1:
								if (width == 0) {
									setSize(50, 50);
								}
								advance(1 + facing, true);
								posX += facing == 1 ? -speed : speed;
								posY += speed;
								counter++;
								// Each tick, one roll in five tests against a random height
								// 150-200 px below the view top; otherwise the test is at 280-300
								// px. Passing it lands the object, which leaves a 406 fire.
								if (GameUtil.randomInt(0, 4) == 0) {
									if (posY > GameUtil.randomInt(DisplayConfig.counterB + 150, DisplayConfig.counterB + 200)) {
										setAction(6);
										return;
									}
									return;
								}
								if (posY > GameUtil.randomInt(DisplayConfig.counterB + 320 - 40, DisplayConfig.counterB + 320 - 20)) {
									setAction(6);
									return;
								}
								return;
							case 6:
								setAction(0);
								GameScreen.scene.spawnActor(GameScreen.scene.effects, 406, 1, 0, posX, posY);
								return;
							default:
								return;
						}
					case 503:
						switch (action) {
							case 2:
								// The first tick sets a 40x40 box and starts the diagonal fall.
								advance(1 + facing, true);
								setAction(3);
								setSize(40, 40);
								return;
							case 3:
								advance(1 + facing, true);
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									LevelScene.player.takeDamage(damage);
									LevelScene.player.knockbackDistance = 10;
									setAction(6);
								}
								// Falls and drifts speed px per tick. A blocked vertical move
								// sends it to 19 and from there to its burst.
								moveY(speed);
								moveX(facing == 1 ? -speed : speed);
								return;
							case 6:
								if (advance(3 + facing, true)) {
									setAction(0);
									break;
								}
								return;
							case 19:
								setAction(6);
								return;
							default:
								break;
						}
						return;
					case 504:
						// Straight bolt: on overlap it damages and turns the hero to face it, then
						// vanishes. It also vanishes once it is more than half its width outside
						// the view.
						if (width == 0) {
							setSize(20, 20);
						}
						posX += facing == 1 ? -speed : speed;
						advance(1 + facing, true);
						if (LevelScene.rectOverlaps(this, LevelScene.player)) {
							LevelScene.player.facing = (byte) (1 - facing);
							LevelScene.player.takeDamage(damage);
							setAction(0);
						}
						if (posX >= DisplayConfig.counterA - (width >> 1) && posX <= DisplayConfig.counterA + 240 + (width >> 1)) {
							return;
						}
						setAction(0);
						return;
					case 505:
						switch (action) {
							// Wave: a 35x5 box that travels after its start animation. A hit sets
							// knockback 20 and ends the wave through 19.
							case 1:
								if (width == 0) {
									setSize(35, 5);
								}
								if (advance(3 + facing, true)) {
									setAction(2);
									return;
								}
								return;
							case 2:
								posX += facing == 1 ? -speed : speed;
								advance(3 + facing, true);
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									LevelScene.player.facing = (byte) (1 - facing);
									LevelScene.player.takeDamage(damage);
									LevelScene.player.knockbackDistance = 20;
									setAction(19);
									return;
								}
								if (posX >= DisplayConfig.counterA - (width >> 1) && posX <= DisplayConfig.counterA + 240 + (width >> 1)) {
									return;
								}
								setAction(0);
								return;
							case 19:
								setAction(0);
								break;
							default:
								break;
						}
						return;
					case 506:
						switch (action) {
							case 1:
								// Drop: a 10x15 box that falls through slideDown, which stops it
								// on ground by switching to 19.
								if (width == 0) {
									setSize(10, 15);
								}
								advance(1, true);
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									LevelScene.player.takeDamage(damage);
									setAction(19);
									return;
								}
								slideDown(speed);
								return;
							case 19:
								if (advance(2, true)) {
									setAction(0);
									break;
								}
								return;
							default:
								break;
						}
						return;
					case 507:
						switch (action) {
							case 1:
								advance(1 + facing, true);
								// Straight shot, removed 50 px beyond either view edge; it ignores
								// the hero while busy.
								posX += facing == 1 ? -speed : speed;
								if (posX < DisplayConfig.counterA - 50 || posX > DisplayConfig.counterA + 240 + 50) {
									setAction(0);
								}
								if (!GameScreen.busy && LevelScene.rectOverlaps(this, LevelScene.player)) {
									posX = LevelScene.player.posX < posX ? posX + (width >> 1) : posX - (width >> 1);
									LevelScene.player.facing = (byte) (facing == 0 ? 1 : 0);
									LevelScene.player.takeDamage(damage);
									LevelScene.player.knockbackDistance = 20;
									setAction(typeId == 508 ? 6 : 0);
									break;
								}
								return;
							default:
								break;
						}
						return;
					case 509:
						switch (action) {
							case 1:
								advance(1, true);
								counter++;
								if (counter > 10) {
									counter = 0;
									setAction(2);
									return;
								}
								return;
							case 2:
								advance(1, false);
								// Hits only when its position equals the hero's exactly; each
								// phase lasts 11 ticks.
								if (posX == LevelScene.player.posX && posY == LevelScene.player.posY && LevelScene.player.invulnerableTicks <= 0) {
									LevelScene.player.takeDamage(damage);
								}
								counter++;
								if (counter > 10) {
									counter = 0;
									setAction(0);
									break;
								}
								return;
							default:
								break;
						}
						return;
					case 510:
						switch (action) {
							case 1:
								// Tall 40x100 wave. Touching it turns the hero, but damage applies
								// only outside invulnerability, and the wave keeps going instead
								// of ending.
								if (width == 0) {
									setSize(40, 100);
								}
								posX += facing == 1 ? -speed : speed;
								advance(1 + facing, true);
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									LevelScene.player.facing = (byte) (1 - facing);
									if (LevelScene.player.invulnerableTicks <= 0) {
										LevelScene.player.takeDamage(damage);
									}
								}
								if (posX >= DisplayConfig.counterA - (width >> 1) && posX <= DisplayConfig.counterA + 240 + (width >> 1)) {
									return;
								}
								setAction(0);
								return;
							case 2:
								// Action 2 plays once and leaves one 406 fire at a random point
								// around its box.
								if (advance(3, true)) {
									setAction(0);
									GameScreen.scene.spawnActor(GameScreen.scene.effects, 406, 1, 0,
											GameUtil.randomInt(posX - width, posX + width), GameUtil.randomInt(posY - height, posY));
									break;
								}
								return;
							default:
								break;
						}
						return;
					case 511:
						// Shower drop: a 30x30 box falling speed px per tick, straight (1) or
						// drifting half speed right (2) or left (3). It is removed 30 px below the
						// view.
						advance(1, true);
						setSize(30, 30);
						switch (action) {
							case 1:
								posY += speed;
								break;
							case 2:
								posX += speed >> 1;
								posY += speed;
								break;
							case 3:
								posX -= speed >> 1;
								posY += speed;
								break;
							default:
								break;
						}
						if (LevelScene.rectOverlaps(this, LevelScene.player) && LevelScene.player.invulnerableTicks <= 0) {
							LevelScene.player.takeDamage(damage);
							LevelScene.player.knockbackDistance = 20;
						}
						if (posY > DisplayConfig.counterB + 320 + 30) {
							setAction(0);
							return;
						}
						return;
					case 512:
						// Phases 1 → 2 → 3 by animation ends, with 3 flying sideways. 5 and 7 fall
						// straight down; 5 ends in its burst (6) on contact, while 7 keeps going.
						setSize(30, 30);
						switch (action) {
							case 1:
								if (advance(1, true)) {
									setAction(2);
									return;
								}
								return;
							case 2:
								if (advance(3, true)) {
									setAction(3);
									return;
								}
								return;
							case 3:
								advance(5, true);
								posX += facing == 1 ? -speed : speed;
								if (LevelScene.rectOverlaps(this, LevelScene.player) && LevelScene.player.invulnerableTicks <= 0) {
									LevelScene.player.takeDamage(damage);
									LevelScene.player.knockbackDistance = 20;
								}
								if (posX >= DisplayConfig.counterA - (width >> 1) && posX <= DisplayConfig.counterA + 240 + (width >> 1)) {
									return;
								}
								setAction(0);
								return;
							case 5:
								advance(7, true);
								if (LevelScene.rectOverlaps(this, LevelScene.player)) {
									if (LevelScene.player.invulnerableTicks <= 0) {
										LevelScene.player.takeDamage(damage);
										LevelScene.player.knockbackDistance = 5;
									}
									setAction(6);
								}
								moveY(speed);
								return;
							case 6:
								if (advance(11, true)) {
									setAction(0);
									return;
								}
								return;
							case 7:
								advance(9, true);
								if (LevelScene.rectOverlaps(this, LevelScene.player) && LevelScene.player.invulnerableTicks <= 0) {
									LevelScene.player.takeDamage(damage);
									LevelScene.player.knockbackDistance = 5;
								}
								moveY(speed);
								return;
							case 19:
								setAction(6);
								return;
							default:
								return;
						}
					default:
						return;
				}
			default:
				break;
		}
	}

	/**
	 * Moves by (dx, dy) against the scene. For the hero it first looks for a ceiling line near the
	 * head, and in jumping, falling or hanging states handles only that. Next it looks for a slope
	 * line at the feet; on a slope only action 12 goes on to the plain tile moves. Otherwise dy
	 * goes through the findGround codes and dx through moveX. step marks the stage reached for the
	 * printed message if anything throws.
	 */
	public final void move(int dx, int dy) {
		int step = 0;
		try {
			prevX = posX;
			prevY = posY;
			if (group == 0) {
				hitBox = findCrossedLine(GameScreen.scene.ceilingLines, 1, dx, dy);
				if (hasHitBox()) {
					switch (action) {
						case 12:
						case 13:
						case 15:
							// Jumping or falling into a ceiling: x comes from the intersection
							// with the head probe and the hero hangs (15). hasHitBox has already
							// set posY below the line.
							posX = GameUtil.lineIntersection(posX, posY - height - 1, posX, posY - height,
									hitBox[0], hitBox[1], hitBox[2], hitBox[3])[0];
							setAction(15);
							return;
						case 16:
							// Hanging move: sideways by tile code. If the ceiling no longer lies
							// within 10 px below the head top, the hero drops 1 px, falls and
							// forgets the line.
							if (dx != 0) {
								switch (terrainAtX(dx)) {
									case 0:
									case 3:
									case 8:
										posX += dx;
										break;
									case 1:
										slideX(dx);
										break;
									default:
										break;
								}
							}
							if (!GameUtil.segmentsIntersect(posX, posY - height - 1, posX, posY - height + 10,
									hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
								posY++;
								setAction(13);
								hitBox = null;
								return;
							}
							return;
						default:
							return;
					}
				}
			}
			step = 1;
			path = findCrossedLine(GameScreen.scene.slopeLines, 0, dx, dy);
			step = 11;
			// On a slope, walking, attacking and knockback states (3, 4, 5) climb or descend it,
			// and a falling actor (13) lands on it.
			if (hasPath()) {
				int dir = pathDirection(path);
				step = 12;
				switch (action) {
					case 3:
					case 4:
					case 5: {
						step = 13;
						// pick a climb step from the slope's steepness
						int slope = Math.abs(path[1] - path[3]) * 10 / Math.abs(path[0] - path[2]);
						// slope is rise over run in tenths. A line from (0, 40) to (40, 20) gives
						// 20 * 10 / 40 = 5 and step 0; (0, 40) to (20, 20) gives 10 and step 1.
						// Values within 2 of 17 use step 2, and anything else uses step 0.
						int k;
						if (Math.abs(5 - slope) > 2) {
							if (Math.abs(10 - slope) <= 2) {
								k = 1;
							} else if (Math.abs(17 - slope) <= 2) {
								k = 2;
							} else {
								k = 0;
							}
						} else {
							k = 0;
						}
						int rise;
						// The hero moves half of slopeSteps[k] along x and either rises by half a
						// step or sinks by a full one, depending on how dx's sign pairs with the
						// line's direction. Other actors use fixed steps: 1 across, and -1 or +2
						// vertically.
						if (group == 0) {
							posX += dx < 0 ? -Resources.slopeSteps[k] / 2 : Resources.slopeSteps[k] / 2;
							if (dx < 0) {
								if (dir != 0) {
									rise = -Resources.slopeSteps[k] / 2;
								} else {
									rise = Resources.slopeSteps[k];
								}
							} else if (dir == 0) {
								rise = -Resources.slopeSteps[k] / 2;
							} else {
								rise = Resources.slopeSteps[k];
							}
							posY += rise;
						} else {
							posX += dx < 0 ? -1 : 1;
							if (dx < 0) {
								if (dir != 0) {
									rise = -1;
								} else {
									rise = 2;
								}
							} else if (dir == 0) {
								rise = -1;
							} else {
								rise = 2;
							}
							posY += rise;
						}
						step = 14;
						int[] hit;
						// Then it snaps onto the slope where the step segment crosses it.
						if ((hit = GameUtil.lineIntersection(posX, posY, posX + dx, posY + dy,
								path[0], path[1], path[2], path[3])) != null) {
							posX = hit[0];
							posY = hit[1];
						}
						step = 15;
						// walked off the end of the slope
						if (!GameUtil.segmentsIntersect(posX, posY - 10, posX, posY + 15,
								path[0], path[1], path[2], path[3])) {
							// Placed dx beyond the end it left by, 1 px above that end's y.
							posX = (dx > 0 ? path[2] : path[0]) + dx;
							posY = (dx > 0 ? path[3] : path[1]) - 1;
							path = null;
						}
						step = 16;
						break;
					}
					case 13: {
						// A fall with no vertical step lands on the slope in place; otherwise the
						// actor lands where the fall segment meets the slope.
						if (dy == 0) {
							setAction(19);
							break;
						}
						int[] hit = GameUtil.lineIntersection(posX, posY, posX + dx, posY + dy,
								path[0], path[1], path[2], path[3]);
						posX = hit[0];
						posY = hit[1];
						setAction(19);
						step = 17;
						break;
					}
					default:
						break;
				}
				// While on a slope, only a jumping actor (12) continues to the tile moves below.
				if (action != 12) {
					return;
				}
			}
			step = 2;
			if (dy != 0) {
				// Vertical step by the findGround code of the box moved by dy. Codes 0 and 5 move
				// in full; 1 and 4 creep up to the obstacle one pixel at a time. Code 8 passes
				// upward and is crept onto going down; other codes leave posY as it is.
				switch (terrainAt(dy)) {
					case 0:
					case 5:
						posY += dy;
						break;
					case 1:
					case 4:
						slideDown(dy);
						break;
					case 8:
						if (dy < 0) {
							posY += dy;
							break;
						}
						slideDown(dy);
						break;
					default:
						break;
				}
				// A falling actor stops (19) on a wall hit or on a platform reported by the scene.
				if (action == 13) {
					byte hWall = (byte) LevelScene.findWallHit(this);
					boolean hw = GameScreen.scene.checkPlatform(this);
					if (-1 != hWall || hw) {
						setAction(19);
					}
				}
			}
			step = 3;
			if (dx == 0) {
				return;
			}
			moveX(dx);
		} catch (Exception e) {
			System.out.println("move debug==" + step + "  " + e);
		}
	}

	/**
	 * Horizontal step by the tile code at the target. Codes 0, 3, 5 and 8 move in full, 1 and 4
	 * creep pixel by pixel through slideX, and other codes stay put.
	 */
	private void moveX(int velocityX) {
		prevX = posX;
		switch (terrainAtX(velocityX)) {
			case 0:
			case 3:
			case 5:
			case 8:
				posX += velocityX;
				return;
			case 1:
			case 4:
				slideX(velocityX);
				break;
			default:
				break;
		}
	}

	/**
	 * Vertical step used by projectiles. Codes 0, 3 and 5 move in full; 1, 4 and 8 switch to 19 at
	 * once, without creeping.
	 */
	private void moveY(int velocityY) {
		prevY = posY;
		switch (terrainAt(velocityY)) {
			case 0:
			case 3:
			case 5:
				posY += velocityY;
				return;
			case 1:
			case 4:
			case 8:
				setAction(19);
				break;
			default:
				break;
		}
	}

	/**
	 * Reports whether nothing supports the actor, and always reports supported while a scene is
	 * being entered. The actor counts as supported when the strip just below its feet has a
	 * nonzero code and either the feet strip is not code 8 or the strip below is code 1. A wall
	 * hit or a scene platform also counts as support.
	 */
	private boolean isFree() {
		if (GameScreen.enteringScene)
			return false;
		byte tile = GameScreen.scene.findGround(posX, posY, width, 1, facing), tile2;
		if ((tile2 = GameScreen.scene.findGround(posX, posY + 1, width, 1, facing)) != 0
				&& (tile != 8 || tile2 == 1)
				|| LevelScene.findWallHit(this) != -1
				|| GameScreen.scene.checkPlatform(this)) {
			return false;
		}
		return true;
	}

	public final boolean hasPath() {
		if (path != null) {
			return true;
		}
		return false;
	}

	/**
	 * Besides answering, it snaps posY to hitBox[1] + height, which puts the head top at the
	 * line's first endpoint; hanging states rely on this to stay attached.
	 */
	private boolean hasHitBox() {
		if (hitBox != null) {
			posY = hitBox[1] + height;
		}
		if (hitBox != null) {
			return true;
		}
		return false;
	}

	/**
	 * Code for the whole box shifted vertically by velocityY.
	 */
	private byte terrainAt(int velocityY) {
		return GameScreen.scene.findGround(posX, posY + velocityY, width, height, facing);
	}

	private byte terrainAtX(int velocityX) {
		return GameScreen.scene.findGround(posX + velocityX, posY, width, height, facing);
	}

	/**
	 * Moves up to |velocityY| pixels one at a time. Code 0 moves one pixel; 1 and 4 stop with 13
	 * when going up or 19 when going down. Code 8 has its own rule, and other codes skip that
	 * pixel.
	 */
	private void slideDown(int velocityY) {
		int size = Math.abs(velocityY);
		while (--size >= 0) {
			switch (GameScreen.scene.findGround(posX, velocityY > 0 ? posY + 1 : posY - 1, width, height, facing)) {
				case 0:
					posY = velocityY > 0 ? posY + 1 : posY - 1;
					continue;
				case 1:
				case 4:
					setAction(velocityY < 0 ? 13 : 19);
					return;
				case 8:
					// one-way platform: passable upwards, lands from above
					if (velocityY < 0) {
						posY = velocityY > 0 ? posY + 1 : posY - 1;
						continue;
					}
					// Going down onto code 8: it lands (19) when the feet strip is not 8 and the
					// strip below is nonzero, otherwise it sinks 1 px. setAction does not end the
					// loop, so the remaining pixels are still tested.
					if (GameScreen.scene.findGround(posX, posY, width, 1, facing) != 8
							&& GameScreen.scene.findGround(posX, posY + 1, width, 1, facing) != 0) {
						setAction(19);
						continue;
					}
					posY++;
					continue;
				default:
					continue;
			}
		}
	}

	/**
	 * Moves up to |velocityX| pixels one at a time through codes 0 and 8. A blocked pixel leaves
	 * posX unchanged, so the rest of the loop tests the same spot and stays blocked.
	 */
	private void slideX(int velocityX) {
		int size = Math.abs(velocityX);
		while (--size >= 0) {
			switch (GameScreen.scene.findGround(velocityX < 0 ? posX - 1 : posX + 1, posY, width, height, facing)) {
				case 0:
				case 8:
					posX = velocityX < 0 ? posX - 1 : posX + 1;
					continue;
				default:
					continue;
			}
		}
	}

	/**
	 * Returns a copy of the first line in m crossed by a probe segment, or null. m holds four ints
	 * per line (x1, y1, x2, y2), and lines whose x1 is -1 are skipped. With id 0 (slopes), a
	 * falling actor probes from pos - (dx, dy) to pos + (dx, dy), and others probe vertically from
	 * 10 px above to 15 px below the feet. With id 1 (ceilings), a jumping actor probes from 15 px
	 * above the head top down to it, and others from 1 px above the head top to 50 px below it.
	 */
	private int[] findCrossedLine(int[] m, int id, int dx, int dy) {
		int[] rect = new int[4];
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;

		boolean found = false;
		for (int i = 0; i < m.length >> 2; i++) {
			if (m[(i << 2) + 0] == -1)
				continue;
			x1 = m[(i << 2) + 0];
			y1 = m[(i << 2) + 1];
			x2 = m[(i << 2) + 2];
			y2 = m[(i << 2) + 3];

			switch (id) {
				case 0:
					if (action == 13)
						found = GameUtil.segmentsIntersect(posX - dx, posY - dy, posX + dx, posY + dy,
								x1, y1, x2, y2);
					else
						found = GameUtil.segmentsIntersect(posX, posY - 10, posX, posY + 15, x1, y1, x2, y2);
					break;
				case 1:
					switch (action) {
						case 12:
							found = GameUtil.segmentsIntersect(posX, posY - height - 15, posX, posY - height,
									x1, y1, x2, y2);
							break;
						default:
							found = GameUtil.segmentsIntersect(posX, posY - height - 1, posX, posY - height + 50,
									x1, y1, x2, y2);
							break;
					}
					break;
				default:
					break;
			}
			if (found) {
				rect[0] = x1;
				rect[1] = y1;
				rect[2] = x2;
				rect[3] = y2;
				return rect;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when the first endpoint is lower on screen (y1 > y2), 1 when it is higher, and -1
	 * for flat lines or null.
	 */
	private static int pathDirection(int[] line) {
		if (line == null)
			return -1;
		if (line[1] > line[3])
			return 0;
		if (line[1] < line[3])
			return 1;
		return -1;
	}

	/**
	 * Applies a hit from h2 that shows spark effect attackEffect. A hero attacker can crit and
	 * earns skill bonuses. Any other attacker's damage is cut by gem shields and lowers hp only
	 * when this actor is the hero. Unless busy, the target then moves to 6 at 0 hp or below,
	 * otherwise to 5. w1 marks the stage reached for the printed message on an exception.
	 */
	public final void hitBy(Actor h2, int attackEffect) {
		// The hero ignores hits while busy, invulnerable or in scene 81.
		if (typeId == 0 && (GameScreen.busy || invulnerableTicks > 0 || GameScreen.sceneId == 81)) {
			return;
		}
		int w1 = 0;
		try {
			// Bosses 12 and 18 are immune during 32, 33, 35 and 36.
			if ((typeId == 18 || typeId == 12) && (action == 32 || action == 33 || action == 36 || action == 35)) {
				return;
			}
			// justHit or one of actions 8, 9, 29 and 30 absorbs exactly one hit and clears
			// justHit.
			if (justHit || action == 9 || action == 8 || action == 30 || action == 29) {
				justHit = false;
				return;
			}
			w1 = 1;
			int dmg;

			boolean critic;
			if (h2.typeId == 0) {
				if (GameUtil.randomInt(1, 1000 / h2.critChance) == 5) {
					GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 7, facing, posX, posY - (height >> 1));
					GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 8, facing, posX, posY - (height >> 1));
					GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 4, facing, posX, posY - (height >> 1));
					GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 5, facing, posX, posY - (height >> 1));
					GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(9, 10), 0, posX,
							posY - (height >> 1));
					// A crit adds 120-180 % on top of the base: base 100 with a roll of 150 deals
					// 250.
					dmg = h2.damage + h2.damage * GameUtil.randomInt(120, 180) / 100;
					critic = true;
				} else {
					// Type 24 gets its sparks 50 px below posY instead of at mid-height.
					if (typeId == 24) {
						GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, attackEffect, facing, posX,
								posY + 50);
						GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(7, 8), 0,
								posX + (h2.posX < posX ? width >> 1 : -(width >> 1)), posY + 50);
						GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(9, 10), 0, posX,
								posY + 50);
					} else {
						GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, attackEffect, facing, posX,
								posY - (height >> 1));
						GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(7, 8), 0,
								posX + (h2.posX < posX ? width >> 1 : -(width >> 1)), posY - (height >> 1));
						GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, GameUtil.randomInt(9, 10), 0, posX,
								posY - (height >> 1));
					}
					dmg = h2.damage;
					critic = false;
				}

				// Each bonus compounds on the running total. Row 0 at abilities[2] applies when
				// transformed, when the attacker is in action 30, or when it came from 32; row 0
				// at abilities[4] applies when it came from 9. With 100 and two 20 % bonuses: 120,
				// then 144.
				if (GameScreen.transformed)
					dmg += dmg * GameScreen.skillEffects[0][GameScreen.abilities[2] << 1] / 100;
				if (h2.action == 30)
					dmg += dmg * GameScreen.skillEffects[0][GameScreen.abilities[2] << 1] / 100;
				if (h2.prevAction == 32)
					dmg += dmg * GameScreen.skillEffects[0][GameScreen.abilities[2] << 1] / 100;
				if (h2.prevAction == 9)
					dmg += dmg * GameScreen.skillEffects[0][GameScreen.abilities[4] << 1] / 100;
				// Type 16 only shows a 0 until barrierDown is set, which boss 24's death does.
				if (typeId == 16 && !GameScreen.barrierDown) {
					GameScreen.scene.addFloatingText(posX, posY - height, 0, (short) (critic ? 1 : 0));
					return;
				}

				// Final damage varies between 90 and 110 %, so 144 becomes 129 to 158.
				int dealt = dmg * GameUtil.randomInt(90, 110) / 100;
				stats[0] -= dealt;
				if (typeId == 24) {
					GameScreen.scene.addFloatingText(posX, posY + height - 50, dealt, (short) (critic ? 1 : 0));
				} else {
					GameScreen.scene.addFloatingText(posX, posY - height, dealt, (short) (critic ? 1 : 0));
				}
				w1 = 2;
			} else {
				GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 4, facing, posX, posY - (height >> 1));
				GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 5, facing, posX, posY - (height >> 1));

				// Gem shield: each gem in slot 2 cuts 5, 10 or 20 % by tier, so one tier-0 and one
				// tier-1 gem turn 100 into 85. dmg is floored at 0 for shields of 100 % or more.
				int shield = 0;
				shield += GameScreen.socketedGems(2, 0) * 5;
				shield += GameScreen.socketedGems(2, 1) * 10;
				shield += GameScreen.socketedGems(2, 2) * 20;

				dmg = h2.damage - h2.damage * shield / 100;

				if (dmg < 0)
					dmg = 0;

				if (GameScreen.nextState != 45)
					GameScreen.scene.addFloatingText(posX, posY - height, dmg * GameUtil.randomInt(90, 110) / 100, (short) 0);
				w1 = 3;
				// Only the hero loses hp from non-hero attackers; other targets just get the
				// effects and the state change.
				if (typeId == 0)
					stats[0] -= dmg * GameUtil.randomInt(90, 110) / 100;
			}

			// While busy the hp change stands, but the state does not switch.
			if (GameScreen.busy)
				return;

			setAction(stats[0] <= 0 ? 6 : 5);

		} catch (Exception e) {
			System.out.println("injure  debug==" + w1 + " " + e);
		}

	}

	/**
	 * Hurts this actor for data after the same slot-2 gem shield hitBy uses; the hero is skipped
	 * while busy or invulnerable. The state is chosen from hp before the subtraction, so the hit
	 * that empties hp first sets 5, and hero knockback checks hp at its end and moves to 6. When
	 * nextState is 45, hp is left untouched.
	 */
	private void takeDamage(int data) {
		if (typeId == 0 && (GameScreen.busy || invulnerableTicks > 0)) {
			return;
		}
		int shield = 0;
		shield += GameScreen.socketedGems(2, 0) * 5;
		shield += GameScreen.socketedGems(2, 1) * 10;
		shield += GameScreen.socketedGems(2, 2) * 20;
		int dmg = data - data * shield / 100;

		if (dmg < 0)
			dmg = 0;

		GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 7, facing, posX, posY - (height >> 1));
		GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 8, facing, posX, posY - (height >> 1));
		GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 4, facing, posX, posY - (height >> 1));
		GameScreen.scene.spawnActor(GameScreen.scene.effects, 400, 5, facing, posX, posY - (height >> 1));

		if (!GameScreen.busy)
			setAction(stats[0] <= 0 ? 6 : 5);

		if (GameScreen.nextState == 45)
			return;
		GameScreen.scene.addFloatingText(posX, posY - height, dmg * GameUtil.randomInt(90, 110) / 100, (short) 0);
		stats[0] -= dmg * GameUtil.randomInt(90, 110) / 100;
	}

	/**
	 * Keeps the box inside the map: x between width/2 and mapWidth - width/2, posY between 0 and
	 * mapHeight.
	 */
	private void clampToMap() {
		if (posX - (width >> 1) < 0)
			posX = (width >> 1);
		if (posX + (width >> 1) > GameScreen.mapWidth)
			posX = GameScreen.mapWidth - (width >> 1);
		if (posY < 0)
			posY = 0;
		if (posY > GameScreen.mapHeight)
			posY = GameScreen.mapHeight;
	}

	/**
	 * Stores the first six values into stats[0..5], each cast to short, so values beyond ±32767
	 * wrap. critChance takes damageBonus and damage takes damageVal. For the hero, the current
	 * values are then refilled to boosted maxima.
	 */
	public final void setStats(int currentHP, int maxHP, int currentMP, int maxMP,
							   int currentLevel, int requiredExp, int damageVal, int damageBonus) {
		this.stats[0] = (short) currentHP;
		this.stats[1] = (short) maxHP;
		this.stats[2] = (short) currentMP;
		this.stats[3] = (short) maxMP;
		this.stats[4] = (short) currentLevel;
		this.stats[5] = (short) requiredExp;
		this.critChance = damageBonus;
		this.damage = damageVal;
		if (typeId == 0) {
			int health_mod = 0;
			health_mod += GameScreen.socketedGems(0, 0) * 5;
			health_mod += GameScreen.socketedGems(0, 1) * 10;
			health_mod += GameScreen.socketedGems(0, 2) * 20;
			// Max hp first adds (abilities[6] + 1) * 100 and then the slot-0 gem percentage: 200
			// with abilities[6] = 1 becomes 400, and two tier-0 gems (10 %) make it 440.
			this.stats[1] = (short) (maxHP + (GameScreen.abilities[6] + 1) * 100
					+ (maxHP + (GameScreen.abilities[6] + 1) * 100) * health_mod / 100);
			this.stats[0] = this.stats[1];
			health_mod = 0;
			health_mod += GameScreen.socketedGems(1, 0) * 5;
			health_mod += GameScreen.socketedGems(1, 1) * 10;
			health_mod += GameScreen.socketedGems(1, 2) * 20;
			this.stats[3] = (short) (maxMP + maxMP * health_mod / 100);
			this.stats[2] = this.stats[3];
			health_mod = 0;
			health_mod += GameScreen.socketedGems(3, 0) * 5;
			health_mod += GameScreen.socketedGems(3, 1) * 10;
			health_mod += GameScreen.socketedGems(3, 2) * 20;
			// Damage first adds (abilities[0] + 1) * 30 and then the slot-3 gem percentage. Crit
			// uses slot 4 with tiers of 10, 25 and 50 %.
			this.damage = damageVal + (GameScreen.abilities[0] + 1) * 30
					+ (damageVal + (GameScreen.abilities[0] + 1) * 30) * health_mod / 100;
			health_mod = 0;
			health_mod += GameScreen.socketedGems(4, 0) * 10;
			health_mod += GameScreen.socketedGems(4, 1) * 25;
			health_mod += GameScreen.socketedGems(4, 2) * 50;
			this.critChance = damageBonus + damageBonus * health_mod / 100;
		}

	}

	/**
	 * Ends an actor. In scene 81 it only leaves a 404 effect and goes idle. Otherwise it clears
	 * busy and leaves the effect plus a burst of rewards[chapter] / 10 soul pickups. Non-hero
	 * actors also enter 34 (the respawn wait for patrol types), pay out experience and count the
	 * kill.
	 */
	public final void kill() {

		if (GameScreen.sceneId == 81) {
			GameScreen.scene.spawnActor(GameScreen.scene.effects, 404, GameUtil.randomInt(1, 3), 0, posX, posY);
			setAction(0);
			return;
		}
		GameScreen.busy = false;
		GameScreen.scene.spawnActor(GameScreen.scene.effects, 404, GameUtil.randomInt(1, 3), 0, posX, posY);
		GameScreen.scene.spawnBurst((short) posX, (short) (posY - (height >> 1)),
				GameScreen.effects, (short) 405, (short) 1, (short) (Resources.rewards[GameScreen.currentChapter] / 10));
		if (this.typeId == 0)
			return;
		this.setAction(34);
		if (LevelScene.player.level < 25) {
			if (GameCanvas.forumCanvas.isPaymentDone(5))
				LevelScene.player.stats[4] += this.stats[5] << 2;
			else {
				LevelScene.player.stats[4] += this.stats[5];
			}
			byte b = LevelScene.player.level;
			// Level-up loop, running while experience exceeds the cap. Below 25, the cap is
			// subtracted and the next cap is 250 + (level - 1) * (level - 2) * 20: 250 at level 2,
			// 290 at level 3. At 25, experience is set equal to the cap, which ends the loop. Each
			// level adds 20 max hp, 8 to stats[3], 10 damage and 4 crit, and refills both pools.
			while (LevelScene.player.stats[4] > LevelScene.player.stats[5]) {
				LevelScene.player.level++;
				if (LevelScene.player.level >= 25) {
					LevelScene.player.level = 25;
					LevelScene.player.stats[4] = LevelScene.player.stats[5];
				} else {
					LevelScene.player.stats[4] = (short) (LevelScene.player.stats[4] - LevelScene.player.stats[5]);
					LevelScene.player.stats[5] = (short) (250
							+ (LevelScene.player.level - 1) * (LevelScene.player.level - 2) * 20);
				}

				LevelScene.player.stats[1] += 20;
				LevelScene.player.stats[0] = LevelScene.player.stats[1];

				LevelScene.player.stats[3] += 8;
				LevelScene.player.stats[2] = LevelScene.player.stats[3];
				LevelScene.player.damage += 10;
				LevelScene.player.critChance += 4;
			}

			// Any level gained requests state 50 and opens screen 2; boss 12 waits on that state
			// in action 20.
			if (LevelScene.player.level > b) {
				GameScreen.nextState = 50;
				GameScreen.openScreen(2, null, 166, 166);
			}
		}

		GameScreen.chapterKills++;
		GameScreen.totalKills++;
	}

	/**
	 * Works like kill but has no scene-81 case and no state change, and its soul burst is sized
	 * from this actor's stats[2] / 10. Bosses call it and then choose their own next state.
	 */
	private void killSilently() {

		GameScreen.busy = false;
		GameScreen.scene.spawnActor(GameScreen.scene.effects, 404, GameUtil.randomInt(1, 3), 0, posX, posY);
		GameScreen.scene.spawnBurst((short) posX, (short) (posY - (height >> 1)),
				GameScreen.effects, (short) 405, (short) 1, (short) (stats[2] / 10));

		if (LevelScene.player.level < 25) {
			if (GameCanvas.forumCanvas.isPaymentDone(5))
				LevelScene.player.stats[4] += this.stats[5] << 2;
			else {
				LevelScene.player.stats[4] += this.stats[5];
			}
			byte b = LevelScene.player.level;
			while (LevelScene.player.stats[4] > LevelScene.player.stats[5]) {
				LevelScene.player.level++;
				if (LevelScene.player.level >= 25) {
					LevelScene.player.level = 25;
					LevelScene.player.stats[4] = LevelScene.player.stats[5];
				} else {
					LevelScene.player.stats[4] = (short) (LevelScene.player.stats[4] - LevelScene.player.stats[5]);
					LevelScene.player.stats[5] = (short) (250
							+ (LevelScene.player.level - 1) * (LevelScene.player.level - 2) * 20);
				}

				LevelScene.player.stats[1] += 20;
				LevelScene.player.stats[0] = LevelScene.player.stats[1];

				LevelScene.player.stats[3] += 8;
				LevelScene.player.stats[2] = LevelScene.player.stats[3];
				LevelScene.player.damage += 10;
				LevelScene.player.critChance += 4;
			}

			if (LevelScene.player.level > b) {
				GameScreen.nextState = 50;
				GameScreen.openScreen(2, null, 166, 166);
			}
		}

		GameScreen.chapterKills++;
		GameScreen.totalKills++;
	}

}
