/*
 * Models one combatant on the battle screen as a MapUnit with an action state machine, effect
 * records, queued messages and stat bars. setAction picks an action's sprite pose, and
 * updateLogic, called once per tick, advances the action when the sprite stops and reports each
 * step to the ActionListener. addAction fills the message queue, the effect sprites and the
 * six-entry history. drawUnit reads that state every frame to paint the sprite, the name,
 * scrolling messages, status icons, bars and the texts added by showValue. updateBars stores bar
 * values and mirrors them to the player's items or the HUD.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Unit data comes from MapUnit's item list; item 14 is the identity that is compared with the
 * player's type id to find the player's own unit.
 */
public final class BattleUnit extends MapUnit {
	/**
	 * Cleared for good by isActive once the action is 3 or 19.
	 */
	private boolean active;
	private boolean battleMoving;
	/**
	 * Read by a leader unit while it repeats action 12, and by updateLogic, which switches a unit
	 * that is not ready and can act to action 19.
	 */
	public boolean ready = true;
	/**
	 * Ends any pending skill effect in paintEffects, and with a ready unit resting in action 13
	 * triggers action 19 once more than 2000 ms have passed since lastUpdateTime.
	 */
	public boolean quitting = false;
	/**
	 * Gates the drawing of queued messages in drawUnit; set when an action finishes or on two
	 * specific texts in addAction, and cleared once the queue is empty.
	 */
	public boolean waiting;
	/**
	 * Set to false by addSpriteTo when another unit's effect starts, and restored by paintEffects;
	 * most transitions in updateLogic require it.
	 */
	public boolean canAct = true;
	public boolean hasBadge;
	public long lastUpdateTime;
	private ActionListener listener;
	/**
	 * Units added through setTarget, with no duplicates; a repeat of action 12 is abandoned as
	 * soon as any of them is not ready.
	 */
	public Vector followers = null;
	/**
	 * Effect sprites played by paintEffects while effectActive is set.
	 */
	public Vector skillEffects;
	/**
	 * Per-effect sprites tagged by storing the effect id in playCount, so addAction can find or
	 * remove them; drawUnit draws all of them every frame.
	 */
	private Vector effectSprites;
	// six entries per record: effect id, source id, count, text, kind, duration / 10
	public Vector history;
	/**
	 * Each entry is four DataValues: the text, x, y and a per-draw offset; showValue adds them and
	 * drawUnit drops them after 21 draws.
	 */
	private Vector floatingTexts = new Vector(2);

	/**
	 * Shared by all units: the shortest gap seen between timed actions, copied into
	 * GameManager.timeoutMillis.
	 */
	public static int frameInterval;
	/**
	 * Drawn as bars: 0 and 1 for mask 1, 2 and 3 for mask 16, and 4 for mask 256 (see updateBars).
	 */
	public int[] barValues = new int[5];
	/**
	 * Same layout as barValues, plus element 5, a flag word holding the masks already received and
	 * bit 4096 while floating texts remain.
	 */
	public int[] statusValues = new int[6];
	/**
	 * Total displacement set by moveTo; calcMovement walks the draw offset toward it.
	 */
	private short deltaX;
	private short deltaY;
	/**
	 * Added to the draw position in drawUnit and drawOverlay; reset to zero by actions 13 and 27,
	 * and by action 3 for kinds 4 and 2.
	 */
	private short offsetX;
	private short offsetY;
	private SpriteSheet statusSprite = null;
	private SpriteSheet badgeSprite = null;
	public SpriteSheet effectSprite = null;
	private byte action;

	/**
	 * Only stored and returned here; -1 until setState is called.
	 */
	private byte state = -1;
	/**
	 * Number of cycles a leader spends in action 12 before it reports; see updateLogic.
	 */
	public int waitingCount = 0;
	/**
	 * Decremented each time a skill effect sprite finishes; the effect ends when it reaches zero.
	 */
	public int countdown = 0;
	/**
	 * Six entries per message: text, an unused zero, the shown amount, the scroll offset, the
	 * source id and the kind.
	 */
	private Vector messageQueue;
	/**
	 * Kept from the constructor's skill argument to choose frames while the unit spins in action
	 * 19.
	 */
	private int skillCode;
	private long lastTurnTime;
	/**
	 * Starts at 4 plus Utils.randomInt(4); selects which sway counter updateLogic changes and
	 * scales the horizontal drift drawn in action 3 or 19.
	 */
	private int speedX;
	private int swayX;
	private int swayY;
	/**
	 * Counts draws in action 3 or 19; for kind 4 the sprite is drawn fallSpeed pixels higher on
	 * each draw.
	 */
	private int frames;
	private int fallSpeed;
	/**
	 * Sprite frame step at which action 6 or 27 reports event 8 before the animation ends.
	 */
	public byte maxHits = 5;
	public boolean effectActive = false;
	/**
	 * drawOverlay runs only while bit 33554432 is set and bit 2048 is clear.
	 */
	public int statusFlags;
	private long lastStepTime;
	/**
	 * When true every unit's name is drawn, otherwise only the player's own.
	 */
	public static boolean effectSetting = false;
	/**
	 * Persistent text drawn under the unit's messages; set and cleared as messages leave the
	 * queue.
	 */
	private String bubbleText = "";
	private int bubbleId;
	public boolean transitioning;
	/**
	 * Full scale of the first bar; the filled width is 20 * barValues[1] / maxValue.
	 */
	public int maxValue;
	public int groupId;

	/**
	 * Passes position 0, 0 to MapUnit; the kind argument is truncated to a byte when it replaces
	 * MapUnit's kind.
	 */
	public BattleUnit(int x, int y, byte type, int skill, int data, int kind, int extra, int option, String name) {
		super(0, 0, type, skill, data, option, name);
		this.followers = new Vector();
		this.effectSprites = new Vector();
		this.messageQueue = new Vector();
		// Capacity 6 holds exactly one history record.
		this.history = new Vector(6);
		// The status sprite shows frame 0 or 1 depending on whether this unit belongs to
		// BattleScreen.playerSide; setAction picks the frame for actions 3 and 19.
		this.statusSprite = SpriteSheet.load("2040000", GameConstants.networkPaths[3], 0);
		this.badgeSprite = SpriteSheet.load(GameConstants.markerSpriteId, GameConstants.networkPaths[3], 0);
		super.kind = (byte) kind;
		this.speedX = Utils.randomInt(4) + 4;
		this.fallSpeed = Utils.randomInt(3) + 10;
		this.skillCode = skill;
		this.skillEffects = new Vector();
	}

	public final boolean isMoving() {
		return this.battleMoving;
	}

	public final void setMoving(boolean moving) {
		this.battleMoving = moving;
	}

	/**
	 * Stores the smallest positive time since lastUpdateTime in the shared GameManager.shortestActionTime field, so that
	 * field only ever shrinks here. It also always clears the moving flag.
	 */
	public final void setBusy(boolean flag) {
		int elapsed;
		// Only a positive elapsed time counts, so a repeated call in the same millisecond or a
		// clock going back leaves the shared minimum alone.
		if ((elapsed = (int) (System.currentTimeMillis() - this.lastUpdateTime)) > 0
				&& GameManager.getInstance().shortestActionTime > elapsed) {
			GameManager.getInstance().shortestActionTime = elapsed;
		}

		this.battleMoving = false;
	}

	/**
	 * Stores the flags before the target reads this unit in updateEffects, so the target sees the
	 * new value.
	 */
	public final void setStatus(int flags, MapUnit target) {
		this.statusFlags = flags;
		if (target != null) {
			target.updateEffects(this);
		}

	}

	/**
	 * Joins the text of each history record, appending its count when above 1 and a "/" between
	 * records; records ("a", 1) and ("b", 3) give "a/b3".
	 */
	public final String buildHistoryText() {
		String text = "";
		int size = this.history.size();

		for (int i = 0; i < size; i += 6) {
			text = new StringBuffer().append(text).append((String) this.history.elementAt(i + 3)).toString();
			if (Integer.parseInt((String) this.history.elementAt(i + 2)) > 1) {
				text = new StringBuffer().append(text).append((String) this.history.elementAt(i + 2)).toString();
			}

			if (size > i + 6) {
				text = new StringBuffer().append(text).append("/").toString();
			}
		}

		return text;
	}

	/**
	 * Matches on the effect id alone, whatever the source.
	 */
	public final boolean hasRecord(int effectId) {
		int size = this.history.size();

		for (int i = 0; i < size; i += 6) {
			if (Integer.parseInt((String) this.history.elementAt(i)) == effectId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns false for empty text unless kind is 50 or 37, and false for any other kind once the
	 * message and sprite are handled; only kinds 50 and 37 change the history and return true.
	 */
	public final boolean addAction(int kind, int effectId, int amount, String text, int sourceId, int duration) {
		boolean handled = true;
		if (text == null) {
			text = "";
		}

		if (text.equals("") && kind != 50 && kind != 37) {
			return false;
		} else {
			// An empty queue means no message is left to show.
			if (this.messageQueue.size() <= 0) {
				this.waiting = false;
			}

			if (text.equals("\u4f11\u606f") || text.equals("\u590d\u6d3b")) {
				this.waiting = true;
			}

			// Messages are queued only while WorldCanvas.vibrateFlag is set; all kinds except 50,
			// 37 and 36 show an amount of 1.
			if (WorldCanvas.vibrateFlag) {
				this.messageQueue.addElement(text);
				this.messageQueue.addElement(new IntArg(0));
				int shown = amount;
				if (kind != 50 && kind != 37 && kind != 36) {
					shown = 1;
				}

				this.messageQueue.addElement(new IntArg(shown));
				this.messageQueue.addElement(new IntArg(0));
				this.messageQueue.addElement(new IntArg(sourceId));
				this.messageQueue.addElement(new IntArg(kind));
			}

			// Effects 41 to 47, 23, 33, 36 and 37 own a tagged sprite; an amount of 0 removes the
			// first matching sprite, and any match stops a second one from being created.
			int found = 0;
			if (effectId >= 41 && effectId <= 47 || effectId == 23 || effectId == 33 || effectId == 36
					|| effectId == 37) {
				for (int i = 0; i < this.effectSprites.size(); ++i) {
					if (((SpriteSheet) this.effectSprites.elementAt(i)).playCount == effectId) {
						if (amount == 0) {
							this.effectSprites.removeElementAt(i);
							found = 1;
							break;
						}

						found = 1;
					}
				}

				int spriteId = 0;
				if (found == 0) {
					if (effectId == 41) {
						spriteId = 3090000;
					}

					if (effectId == 42) {
						spriteId = 3060000;
					}

					if (effectId == 44) {
						spriteId = 3050000;
					}

					if (effectId == 45) {
						spriteId = 3060000;
					}

					if (effectId == 46) {
						spriteId = 3080000;
					}

					if (effectId == 47) {
						spriteId = 3040000;
					}

					if (effectId == 23 || effectId == 33 || effectId == 36 || effectId == 37) {
						spriteId = 3070000;
					}

					// Effect 43 loads its own sheet at frame 2, while the other ids use the sheet
					// picked above at frame 0.
					SpriteSheet newSprite;
					if (effectId == 43) {
						(newSprite = SpriteSheet.load("5530000", GameConstants.networkPaths[3], 0)).setFrame(2, 0);
					} else {
						(newSprite = SpriteSheet.load(new StringBuffer().append("").append(spriteId).toString(),
								GameConstants.networkPaths[3], 0)).setFrame(0, 0);
					}

					newSprite.playCount = effectId;
					this.effectSprites.addElement(newSprite);
				}
			}

			// Kind 50 amounts are stored in tenths, so 25 becomes 2.
			if (kind != 50 && kind != 37) {
				return false;
			} else {
				if (kind == 50) {
					amount /= 10;
				}

				// A positive amount adds to the record with the same effect and source, so a count
				// of 2 plus 3 becomes 5; if none exists a new record is appended with duration /
				// 10.
				if (amount > 0) {
					boolean isNew = true;

					for (int i = 0; i < this.history.size(); i += 6) {
						if (((String) this.history.elementAt(i)).equals(Integer.toString(effectId))
								&& ((String) this.history.elementAt(i + 1)).equals(Integer.toString(sourceId))) {
							amount += Integer.parseInt((String) this.history.elementAt(i + 2));
							this.history.setElementAt(Integer.toString(amount), i + 2);
							isNew = false;
							break;
						}
					}

					if (isNew) {
						this.history.addElement(Integer.toString(effectId));
						this.history.addElement(Integer.toString(sourceId));
						this.history.addElement(Integer.toString(amount));
						this.history.addElement(text);
						this.history.addElement(Integer.toString(kind));
						this.history.addElement(Integer.toString(duration / 10));
					}

					return handled;
				} else {
					// Zero or a negative amount lowers the matching count by one, whatever its
					// size; at 1 the record is dropped.
					for (int i = 0; i < this.history.size(); i += 6) {
						if (((String) this.history.elementAt(i)).equals(Integer.toString(effectId))
								&& ((String) this.history.elementAt(i + 1)).equals(Integer.toString(sourceId))) {
							int remaining;
							if ((remaining = Integer.parseInt((String) this.history.elementAt(i + 2))
									- 1) > 0) {
								this.history.setElementAt(Integer.toString(remaining), i + 2);
							} else {
								// Each removal shifts the later entries down, so removing index i
								// six times deletes the whole record.
								this.history.removeElementAt(i);
								this.history.removeElementAt(i);
								this.history.removeElementAt(i);
								this.history.removeElementAt(i);
								this.history.removeElementAt(i);
								this.history.removeElementAt(i);
							}
							break;
						}
					}

					return handled;
				}
			}
		}
	}

	public final int getTypeId() {
		return super.getItemValue(14);
	}

	public final String getName() {
		return super.getItemText(10);
	}

	/**
	 * Bars and icons move by frame value 9 only for kinds 4 and 2 whose item 1 divided by 100000
	 * is above 2; 350000 gives 3, so the offset applies.
	 */
	private short calcBarOffset() {
		return super.getItemValue(1) / 100000 > 2 && (super.kind == 4 || super.kind == 2)
				? super.getFrameValue(9)
				: 0;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Actions 3 and 19 clear the flag before it is read, so it stays false even after a later
	 * setActive(true) while the action lasts.
	 */
	public final boolean isActive() {
		if (this.action == 3 || this.action == 19) {
			this.active = false;
		}

		return this.active;
	}

	public final int getAction() {
		return this.action;
	}

	public final void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	public final void setSide(int side) {
		this.groupId = side;
	}

	public final byte getState() {
		return this.state;
	}

	public final void setTarget(BattleUnit follower) {
		if (this.followers.indexOf(follower) < 0) {
			this.followers.addElement(follower);
		}

	}

	/**
	 * Picks the sprite frame for a pose and the current facing; items 1 in the 300000s use a fixed
	 * two-frame layout, the others go through GameManager.lookupCode.
	 */
	private void updateSprite(int pose, int extra) {
		int stat = super.getItemValue(1);
		if (super.sprite != null) {
			int frame;
			// Facings 3 and 6 fold to 2 and facings 4 and 5 to 1, so only two frames per set are
			// needed.
			if (stat / 100000 == 3) {
				if (super.facing != 3 && super.facing != 6) {
					if (super.facing == 4 || super.facing == 5) {
						super.facing = 1;
					}
				} else {
					super.facing = 2;
				}

				// Item 1 = 312345 gives hundreds digit 3, shifted to 6, and facing 2 then selects
				// frame 7.
				frame = (stat / 100 % 10 << 1) + (super.facing - 1);
			} else {
				frame = GameManager.lookupCode(stat, pose, super.facing, super.sprite.names, super.kind);
			}

			super.sprite.setFrame(frame, 0);
			super.sprite.setFlag(1, true);
		}

	}

	/**
	 * Lowers frameInterval to the gap since this unit's last timed action; with frameInterval 1500
	 * and a gap of 800 it becomes 800.
	 */
	private void updateStepTiming() {
		long now;
		if ((now = System.currentTimeMillis()) - this.lastStepTime < frameInterval) {
			frameInterval = (int) (now - this.lastStepTime);
		}

		// A zero or negative interval, from two calls in the same millisecond, falls back to 1500.
		if (frameInterval <= 0) {
			frameInterval = 1500;
		}

		this.lastStepTime = System.currentTimeMillis();
		GameManager.getInstance().timeoutMillis = frameInterval;
	}

	/**
	 * Stores the action and sets its pose; the loop lets an unknown action be rerun as action 6.
	 */
	public final void setAction(byte newAction) {
		while (true) {
			this.action = newAction;
			switch (this.action) {
			case 1:
			case 5:
				this.updateSprite(2, 0);
				return;
			// Actions 3 and 19 leave the switch to set the status sprite frame by side.
			case 3:
				if (super.kind == 4 || super.kind == 2) {
					this.offsetX = this.offsetY = 0;
				}
				break;
			case 4:
				this.updateStepTiming();
				this.updateSprite(5, 0);
				return;
			case 6:
				this.updateStepTiming();
				this.updateSprite(4, 0);
				return;
			case 9:
				this.updateStepTiming();
				this.updateSprite(5, 0);
				return;
			case 12:
				this.updateStepTiming();
				this.updateSprite(3, 0);
				return;
			case 13:
				this.updateSprite(1, 0);
				this.offsetX = this.offsetY = 0;
				if (this.transitioning) {
					this.transitioning = false;
					return;
				}

				return;
			case 19:
				break;
			// Stored as action 6, so getAction reports 6, but drawn with pose 3 instead of action
			// 6's pose 4.
			case 26:
				this.action = 6;
				this.updateSprite(3, 0);
				return;
			case 27:
				this.updateSprite(4, 0);
				this.offsetX = this.offsetY = 0;
				return;
			default:
				// unknown actions are treated as action 6
				newAction = 6;
				continue;
			}

			// Frame 1 marks units on BattleScreen.playerSide, frame 0 all others.
			if (super.getFrameValue(7) != BattleScreen.playerSide) {
				this.statusSprite.setFrame(0, 0);
				return;
			}

			this.statusSprite.setFrame(1, 0);
			return;
		}
	}

	/**
	 * Replaces the item at index in place; the index must already exist in the item list.
	 */
	public final void setStat(int index, int value) {
		super.items.removeElementAt(index);
		super.items.insertElementAt(new IntArg(value), index);
	}

	/**
	 * Draws the unit at x, y plus its offset; actions 3 and 19 take the defeated branch, and
	 * effect sprites, skill effects and floating texts are drawn in every action.
	 */
	public final void drawUnit(Graphics g, String name, int x, int y) {
		int drawX = x + this.offsetX;
		int drawY = y + this.offsetY;
		if (this.action != 3 && this.action != 19) {
			if (this.effectSprite != null && !this.transitioning
					&& (super.kind == 1 || super.kind == 64)) {
				// The effect sprite sits at -10, 10 for player-side units and -50, 20 for the
				// other side.
				int dx = super.getFrameValue(7) == BattleScreen.playerSide ? -10 : -50;
				int dy = super.getFrameValue(7) == BattleScreen.playerSide ? 10 : 20;
				this.effectSprite.advance();
				this.effectSprite.drawFrame(drawX + dx, drawY + dy, g);
			}

			// Item 0 in 999990000..999999999 draws an "N" marker and sets the name colours for
			// this and later draws.
			if (super.getItemValue(0) >= 999990000 && super.getItemValue(0) <= 999999999) {
				Utils.drawShadowText(g, "N", drawX - 5, drawY - 65, GameConstants.defaultFont, 65280, 0);
				super.shadowColor = 0;
				super.textColor = 65280;
			}

			// With effectSetting off, only the unit whose item 14 equals the player's type id
			// shows its name.
			if (!effectSetting) {
				int playerId = GameState.player.getTypeId();
				if (playerId == super.getItemValue(14)) {
					Utils.drawShadowText(g, name, drawX - GameConstants.defaultFont.stringWidth(name) / 2, drawY,
							GameConstants.defaultFont, super.textColor, super.shadowColor);
				}
			} else {
				Utils.drawShadowText(g, name, drawX - GameConstants.defaultFont.stringWidth(name) / 2, drawY,
						GameConstants.defaultFont, super.textColor, super.shadowColor);
			}

			if (super.sprite != null) {
				super.sprite.drawFrame(drawX, drawY, g);
			}

			if (super.getFrameType(18) == 2) {
				Utils.drawShadowText(g, GameConstants.messageTexts[553],
						drawX - GameConstants.defaultFont.stringWidth(GameConstants.messageTexts[553]) / 2,
						drawY - 60, GameConstants.defaultFont, 65280, 0);
			}

			if (this.waiting) {
				if (this.messageQueue.size() / 6 >= 0) {
					// Looks at no more than six queued messages, but only the first one is drawn.
					byte count = 6;
					if (6 > this.messageQueue.size() / 6) {
						count = (byte) (this.messageQueue.size() / 6);
					}

					for (byte i = 0; i < count; ++i) {
						try {
							String message = (String) this.messageQueue.elementAt(i * 6);
							int amount = ((IntArg) this.messageQueue.elementAt(i * 6 + 2)).value;
							// Kind 50 amounts were queued unscaled, so they are divided by 10 here
							// as in addAction.
							if (((IntArg) this.messageQueue.elementAt(i * 6 + 5)).value == 50) {
								amount = ((IntArg) this.messageQueue.elementAt(i * 6 + 2)).value / 10;
							}

							// entry 3 holds the scroll offset of the message shown first
							if (amount == 0) {
								if (i == 0) {
									Utils.drawShadowText(g, message,
											drawX - GameConstants.defaultFont.stringWidth(message) / 2,
											drawY - 24 + ((IntArg) this.messageQueue.elementAt(3)).value,
											GameConstants.defaultFont, 11142570, 0);
									((IntArg) this.messageQueue.elementAt(3)).value += 2;
								}
							} else if (i == 0) {
								Utils.drawShadowText(g, message,
										drawX - GameConstants.defaultFont.stringWidth(message) / 2,
										drawY - 9 + ((IntArg) this.messageQueue.elementAt(3)).value,
										GameConstants.defaultFont, 65280, 0);
								((IntArg) this.messageQueue.elementAt(3)).value -= 2;
							}

							// A message leaves the queue once its scroll offset passes 15 either
							// way, after eight draws at 2 pixels each.
							if (Math.abs(((IntArg) this.messageQueue.elementAt(3)).value) > 15) {
								// A kind 50 amount with nonzero tens and a last digit of 1, such
								// as 21, becomes the bubble text; another message from the
								// bubble's source clears it.
								if (((IntArg) this.messageQueue.elementAt(i * 6 + 2)).value / 10 != 0
										&& ((IntArg) this.messageQueue.elementAt(i * 6 + 2)).value % 10 == 1
										&& ((IntArg) this.messageQueue.elementAt(i * 6 + 5)).value == 50) {
									this.bubbleText = message;
									this.bubbleId = ((IntArg) this.messageQueue.elementAt(i * 6 + 4)).value;
								} else if (this.bubbleId == ((IntArg) this.messageQueue.elementAt(i * 6 + 4)).value) {
									this.bubbleText = "";
								}

								// The first six entries belong to the message being drawn, so they
								// are removed from the front.
								for (int k = 0; k < 6; ++k) {
									this.messageQueue.removeElementAt(0);
								}

								if (this.messageQueue.size() / 6 < 6) {
									--count;
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

			if (this.messageQueue.size() <= 0) {
				this.waiting = false;
			}

			if (this.hasBadge) {
				this.badgeSprite.drawFrame(drawX + 12, drawY, g);
				this.badgeSprite.advance();
			}

			// Status icons go above the bars, one per history record from the newest back, 5
			// pixels apart and at most five.
			int iconY = drawY - 50 + this.calcBarOffset();
			int iconX = drawX - 10;
			int size = this.history.size();

			for (int i = 0; size > 0 && i < 5; i++, size -= 6) {
				String codeText;
				int frame;
				// The frame comes from each record's last entry, duration / 10: 9 maps to frame 0,
				// 3 to frame 2, and 6 to 5 and then to 4.
				if (Integer.parseInt(codeText = (String) this.history.elementAt(size - 1)) == 9) {
					frame = 0;
				} else {
					frame = (Integer.parseInt(codeText) - 1) % 6;
				}

				if (frame < 0) {
					frame = 0;
				} else if (frame == 5) {
					frame = 4;
				} else if (frame == 7) {
					frame = 5;
				}

				new Sprite(5930505, frame).drawAt(g, iconX + i * 5, iconY, 0);
			}

			// The overlay uses the original x, y, since drawOverlay adds the offset itself.
			if ((this.statusFlags & 33554432) != 0 && (this.statusFlags & 2048) == 0) {
				this.drawOverlay(g, x, y);
			}

			if (!this.bubbleText.equals("")) {
				Utils.drawShadowText(g, this.bubbleText,
						drawX - GameConstants.defaultFont.stringWidth(this.bubbleText) / 2, drawY - 24,
						GameConstants.defaultFont, 65280, 0);
			}
		} else {
			// In action 3 or 19 the status sprite is drawn only for kinds 1 and 2.
			if (super.kind == 1 || super.kind == 2) {
				this.statusSprite.drawFrame(drawX, drawY, g);
			}

			++this.frames;
			// Kind 4 is drawn higher on each draw and shifted by speedX times the sway sum; near a
			// screen edge speedX is forced to 8 or 7, which changes the sway counter updateLogic
			// adjusts.
			if (super.kind == 4) {
				int fallX = drawX + this.speedX * (this.swayX + this.swayY);
				int fallY = drawY - this.frames * this.fallSpeed;
				super.sprite.drawFrame(fallX, fallY, g);
				if (fallX < 5) {
					this.speedX = 8;
				} else if (fallX > MainCanvas.screenWidth - 5) {
					this.speedX = 7;
				}
			}
		}

		int spriteCount = this.effectSprites.size();

		for (int i = 0; i < spriteCount; ++i) {
			SpriteSheet sprite;
			(sprite = (SpriteSheet) this.effectSprites.elementAt(i)).drawFrame(drawX, drawY, g);
			sprite.advance();
		}

		// Skill effects are painted at the offset position, after the unit and its effect sprites.
		this.paintEffects(g, drawX, drawY);
		int barY = drawY - 35 + this.calcBarOffset();
		int barX = drawX - 10;
		if (this.action != 3 && this.action != 19) {
			// Below maxValue an empty full bar is drawn first and the filled part on top; maxValue
			// 200 and barValues[1] 50 fill 5 of 20 pixels.
			if (this.barValues[1] < this.maxValue) {
				Utils.drawProgressBar(g, barX, barY - 10, 20, 4, this.barValues[0], this.barValues[1], 0, 0, true);
				Utils.drawProgressBar(g, barX, barY - 10, 20 * this.barValues[1] / this.maxValue, 4,
						this.barValues[0], this.barValues[1], GameConstants.colorPalette[2], 4079166, true);
			} else if (this.barValues[0] > 0) {
				Utils.drawProgressBar(g, barX, barY - 10, 20, 4, this.barValues[0], this.barValues[1],
						GameConstants.colorPalette[2], 4079166, true);
			}

			// The second bar is skipped for kind 4, and the third bar, for kind 1 only, is scaled
			// against 150.
			if (this.barValues[2] > 0 && this.kind != 4) {
				Utils.drawProgressBar(g, barX, barY - 6, 20, 2, this.barValues[2], this.barValues[3],
						GameConstants.colorPalette[8], 4079166, true);
			}

			if (this.kind == 1) {
				Utils.drawProgressBar(g, barX, barY - 3, 20, 2, this.barValues[4], 150, 16776960, 4079166, true);
			}
		}

		// Floating texts are drawn while an effect runs or bit 4096 says texts remain.
		if (this.effectActive || (this.statusValues[5] & 4096) != 0) {
			for (int i = 0; i < this.floatingTexts.size(); ++i) {
				DataValue[] entry = (DataValue[]) this.floatingTexts.elementAt(i);
				g.drawString(entry[0].toString(), entry[1].getValue(), entry[2].getValue() + entry[3].getValue(), 0);
				++((IntArg) entry[3]).value;
				// The offset grows by one per draw, so each text moves down and is removed after
				// 21 draws; i-- keeps the next entry from being skipped.
				if (((IntArg) entry[3]).value > 20) {
					this.floatingTexts.removeElementAt(i--);
				}
			}

			// Bit 4096 follows whether texts remain while the effect runs; once it stops, the
			// texts are drawn once more and discarded.
			if (this.effectActive) {
				if (this.floatingTexts.size() == 0) {
					this.statusValues[5] &= ~4096;
				} else {
					this.statusValues[5] |= 4096;
				}
			} else {
				this.floatingTexts.removeAllElements();
				this.statusValues[5] &= ~4096;
			}

		}
	}

	public final void setBadgeFrame(int frame) {
		this.badgeSprite.setFrame(frame, 0);
	}

	/**
	 * Loads a sprite at the given frame into target; if the owner is not this unit, the unit
	 * cannot act until paintEffects releases it.
	 */
	public final void addSpriteTo(int ownerId, String spriteName, int frame, boolean flag, Vector target) {
		SpriteSheet sprite = SpriteSheet.load(spriteName, GameConstants.networkPaths[3], 0);
		if (target != null && sprite != null) {
			if (ownerId != this.getItemValue(14)) {
				this.canAct = false;
			}

			if (sprite != null) {
				sprite.setFrame(frame, 0);
				sprite.setFlag(1, true);
			}

			target.addElement(sprite);
		}

	}

	/**
	 * Plays the skill effects while effectActive; each finished sprite lowers countdown and
	 * restarts from its frameIndex.
	 */
	public final void paintEffects(Graphics g, int x, int y) {
		if (this.effectActive) {
			int size = this.skillEffects.size();
			if (this.skillEffects != null) {
				for (int i = 0; i < size; ++i) {
					SpriteSheet sprite;
					if (!(sprite = (SpriteSheet) this.skillEffects.elementAt(i)).isPlaying()) {
						--this.countdown;
						sprite.setFrame(sprite.frameIndex, 0);
						sprite.setFlag(1, true);
						// At zero countdown, or when quitting, the unit is released and the sprite
						// removed; i and size are lowered so the loop stays on the shifted list.
						if (this.countdown <= 0 || this.quitting) {
							this.countdown = 0;
							this.canAct = true;
							this.effectActive = false;
							this.skillEffects.removeElementAt(i--);
							--size;
						}
					}

					// Sprites are drawn only while the unit is held, so after the release above
					// the rest are not drawn this frame.
					if (!this.canAct) {
						sprite.drawFrame(x, y, g);
						sprite.advance();
					}
				}
			}

		}
	}

	/**
	 * Returns the sprite's isPlaying result, or false without a sprite; updateLogic moves on when
	 * this is false.
	 */
	private boolean isSpriteFinished() {
		return super.sprite != null ? super.sprite.isPlaying() : false;
	}

	/**
	 * Advances the current action once per tick and always returns false; each action reports
	 * through listener.onEvent and then moves to 13, except 1 and 5, which go to 12 and 26.
	 */
	public final boolean updateLogic() {
		if (this.action == 1) {
			if (!this.isSpriteFinished() && this.canAct) {
				this.setAction((byte) 12);
			} else if (this.canAct) {
				this.calcMovement();
			}
		} else if (this.action == 12) {
			// Frame 2 of action 12 sends event 1 with false before the final event 1 with true.
			if (this.getSpriteFrame() == 2) {
				this.listener.onEvent(this, 1, false);
			} else if (!this.isSpriteFinished() && this.canAct) {
				// A leader replays action 12 while waitingCount exceeds 1 and all followers are
				// ready; starting at 3 it replays twice and reports on the third stop, and any
				// unready follower ends the wait at once.
				if (this.waitingCount > 1) {
					--this.waitingCount;
					int i = 0;

					for (int size = this.followers.size(); i < size; ++i) {
						if (!((BattleUnit) this.followers.elementAt(i)).ready) {
							this.waitingCount = 0;
							break;
						}
					}

					if (this.waitingCount > 0) {
						this.setAction((byte) 12);
						return false;
					}
				}

				this.listener.onEvent(this, 1, true);
				this.setAction((byte) 13);
			}
		} else if (this.action != 4 && this.action != 11) {
			if (this.action == 5) {
				if (!this.isSpriteFinished() && this.canAct) {
					this.setAction((byte) 26);
				} else if (this.canAct) {
					this.calcMovement();
				}
			} else if (this.action == 6 || this.action == 27) {
				if (this.waitingCount > 1) {
					--this.waitingCount;
					int i = 0;

					for (int size = this.followers.size(); i < size; ++i) {
						if (!((BattleUnit) this.followers.elementAt(i)).ready) {
							this.waitingCount = 0;
							break;
						}
					}

					if (this.waitingCount > 0) {
						this.setAction((byte) 12);
						return false;
					}
				}

				if (this.getSpriteFrame() == this.maxHits) {
					this.listener.onEvent(this, 8, false);
				} else if (!this.isSpriteFinished() && this.canAct) {
					this.listener.onEvent(this, 8, true);
					this.setAction((byte) 13);
					this.waiting = true;
				}
			} else if (this.action == 9 && !this.isSpriteFinished() && this.canAct) {
				this.listener.onEvent(this, 512, true);
				this.setAction((byte) 13);
				this.waiting = true;
			}
		} else if (!this.isSpriteFinished() && this.canAct) {
			// Actions 4 and 11 report event 2 once the sprite stops.
			this.listener.onEvent(this, 2, true);
			this.setAction((byte) 13);
			this.waiting = true;
		}

		// In action 19 a kind 4 unit spins, its facing counting down and wrapping to 3, and its
		// sway changes by speedX: below 6 and 6 change swayX, 7 and 8 change swayY.
		if (this.action == 19) {
			this.statusSprite.advance();
			if (super.kind == 4) {
				if (System.currentTimeMillis() - this.lastTurnTime > 0L) {
					--super.facing;
					if (super.facing < 0) {
						super.facing = 3;
					}

					this.lastTurnTime = System.currentTimeMillis();
				}

				if (super.sprite != null) {
					int frame;
					// Same fixed two-frame layout as updateSprite, but keyed on skillCode.
					if (this.skillCode / 100000 == 3) {
						super.facing = mapDirection(super.facing);
						if (super.facing != 3 && super.facing != 6) {
							if (super.facing == 4 || super.facing == 5) {
								super.facing = 1;
							}
						} else {
							super.facing = 2;
						}

						frame = (this.skillCode / 100 % 10 << 1) + (super.facing - 1);
					} else {
						frame = GameManager.lookupCode(this.skillCode, 1, super.facing, super.sprite.names, 0);
					}

					super.sprite.setFrame(frame, 0);
					if (this.speedX < 6) {
						this.swayX -= 6;
					} else if (this.speedX < 7) {
						this.swayX += 4;
					} else if (this.speedX < 8) {
						this.swayY -= 6;
					} else if (this.speedX < 9) {
						this.swayY += 4;
					}
				}
			}
		}

		// Sprites of units in action 3 or 19 are not advanced.
		if (this.action != 3 && this.action != 19 && super.sprite != null) {
			super.sprite.advance();
		}

		// A stopped sprite moves the unit to action 19 if it can act but is not ready, or if it is
		// ready, quitting and has rested in action 13 for over 2000 ms.
		if (!this.isSpriteFinished() && (!this.ready && this.action != 19 && this.canAct
				|| this.action == 13 && this.ready && this.quitting
						&& System.currentTimeMillis() - this.lastUpdateTime > 2000L)) {
			this.setAction((byte) 19);
			this.listener.onEvent(this, 512, true);
			// If the player's own unit falls this way in auto battle, auto battle is turned off,
			// the battle tip cleared and screen 108 closed.
			if (this.getItemValue(14) == GameState.player.getTypeId() && WorldCanvas.autoBattle) {
				WorldCanvas.autoBattle = false;
				WorldCanvas.autoActionPending = false;
				HudPanel.getInstance().battleTip = null;
				if (ScreenManager.getInstance().findScreen(108) != null) {
					ScreenManager.getInstance().finishScreen(108);
				}
			}
		}

		return false;
	}

	/**
	 * Stores a lower and upper value for one bar chosen by mask, then mirrors them to the player's
	 * items or the pet HUD.
	 */
	public final void updateBars(int upper, int lower, int mask) {
		int lowerIndex = 0;
		int upperIndex = 1;
		byte lowerSlot = 10;
		byte upperSlot = 11;
		// Mask 1 is the default pair 0 and 1 with item slots 10 and 11; mask 16 uses 2, 3, 12 and
		// 13; mask 256 uses index 4 and slot 14 only.
		switch (mask) {
		case 16:
			lowerIndex = 2;
			upperIndex = 3;
			lowerSlot = 12;
			upperSlot = 13;
			break;
		case 256:
			lowerIndex = 4;
			upperIndex = 5;
			lowerSlot = 14;
		}

		// Once a mask's bit is set, later updates outside an effect change only statusValues; the
		// first update or one during an effect also sets barValues.
		if ((this.statusValues[5] & mask) != 0 && !this.effectActive) {
			// The upper value is skipped for mask 256 because its upper index would be the flag
			// word at 5.
			if (mask != 256) {
				this.statusValues[upperIndex] = upper;
			}

			this.statusValues[lowerIndex] = lower;
		} else {
			if (mask != 256) {
				this.barValues[upperIndex] = upper;
				this.statusValues[upperIndex] = upper;
			}

			this.barValues[lowerIndex] = lower;
			this.statusValues[lowerIndex] = lower;
			this.statusValues[5] |= mask;
		}

		// The player's own unit writes into the player's item slots; mask 256 has no upper slot,
		// so only the lower value is written.
		if (this.getItemValue(14) == GameState.player.getTypeId()) {
			((DataValue) GameState.player.items.elementAt(lowerSlot)).setValue(lower);
			if (mask != 256) {
				((DataValue) GameState.player.items.elementAt(upperSlot)).setValue(upper);
				return;
			}
		} else {
			// The HUD mirrors the bars only for the current pet's unit when the player owns that
			// pet.
			if (mask == 1 && GameState.currentPet != null
					&& GameState.currentPet.getTypeId() == this.getItemValue(14)
					&& GameState.currentPet.getOwnerId() == GameState.player.getTypeId()) {
				GameState.hud[0].setValue(lower);
				GameState.hud[1].setValue(upper);
				return;
			}

			if (mask == 16 && GameState.currentPet != null
					&& GameState.currentPet.getTypeId() == this.getItemValue(14)
					&& GameState.currentPet.getOwnerId() == GameState.player.getTypeId()) {
				GameState.hud[2].setValue(lower);
				GameState.hud[3].setValue(upper);
			}
		}

	}

	private int getSpriteFrame() {
		return super.sprite.frameStep;
	}

	/**
	 * Frame count of the current sequence, read from the sheet data at frameOffset.
	 */
	private int getFrameCount() {
		SpriteSheet sprite;
		return (sprite = super.sprite).data[sprite.frameOffset];
	}

	/**
	 * Moves the offset by an equal share of the displacement per frame step, clamped at the full
	 * distance.
	 */
	private void calcMovement() {
		// The share is divided first, so deltaX 100 over 6 frames gives 16 per step and at most 96
		// after six steps.
		this.offsetX = (short) ((this.getSpriteFrame() + 1) * (this.deltaX / this.getFrameCount()));
		this.offsetY = (short) ((this.getSpriteFrame() + 1) * (this.deltaY / this.getFrameCount()));
		if (Math.abs(this.offsetX) >= Math.abs(this.deltaX)) {
			this.offsetX = this.deltaX;
		}

		if (Math.abs(this.offsetY) >= Math.abs(this.deltaY)) {
			this.offsetY = this.deltaY;
		}

	}

	/**
	 * Only the difference is kept, truncated to a short.
	 */
	public final void moveTo(int fromX, int fromY, int toX, int toY) {
		this.deltaX = (short) (toX - fromX);
		this.deltaY = (short) (toY - fromY);
	}

	public final void showValue(int amount) {
		short[] position;
		// The text starts at the unit's screen position plus its offset, 5 pixels right and 25 up.
		int textX = (position = BattleScreen.getUnitPosition(this, false))[0] + this.offsetX;
		int textY = position[1] + this.offsetY - 25;
		textX += 5;
		if (this.floatingTexts == null) {
			this.floatingTexts = new Vector();
		}

		DataValue[] entry;
		(entry = new DataValue[4])[0] = new StringArg(Integer.toString(amount));
		entry[1] = new IntArg(textX);
		entry[2] = new IntArg(textY);
		entry[3] = new IntArg(0);
		this.floatingTexts.addElement(entry);
	}

	public final void drawOverlay(Graphics g, int x, int y) {
		int drawX = x + this.offsetX;
		int drawY = y + this.offsetY;
		// Both sprites must exist; the side sprite is drawn 50 pixels above the overlay sprite.
		if (super.sideSprite != null && super.overlaySprite != null) {
			super.sideSprite.drawFrame(drawX, drawY - 50, g);
			super.sideSprite.advance();
			super.overlaySprite.advance();
			super.overlaySprite.drawFrame(drawX, drawY, g);
		}

	}
}
