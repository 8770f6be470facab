/*
 * Shows a line of text with an optional adornment sprite and an animated picture, and passes
 * activation to its listener. The constructors, setText, setAdornment and setFromRecord set width,
 * height and scrollOffset, and paint then uses these to place the text, adornment and picture.
 * setCode and applyStatusCode choose the picture sheet from a numeric code. Paint advances that
 * sheet's frame on most calls, so the animation speed follows the repaint rate. Bits in styleFlags
 * select panels, outlines, highlight boxes, right or centered text, and horizontal scrolling of
 * long text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Label extends Widget {
	public String text;
	public Sprite adornment;
	public SpriteSheet picture;
	public SpriteSheet overlayPicture;
	public SpriteSheet badge;
	/**
	 * Picture placement in paint: 0 centers it and lifts it 10 pixels, 2 insets it 4 pixels each
	 * way, and 1 keeps it at the left edge and holds frames 0 and 1 still until frameIndex reaches
	 * 2.
	 */
	public byte alignment;
	/**
	 * Passed to the adornment's drawAt on every paint.
	 */
	byte shade = 0;
	public int mark;
	public String label = "";
	/**
	 * Added to the panel and adornment row in paint; the text subtracts it back out, and the
	 * picture subtracts it from y a second time.
	 */
	public int scrollOffset = 0;
	/**
	 * Pixel position of the scrolling text under bit 4096; paint moves it 3 pixels per call.
	 */
	private int scrollPos = 0;
	public int code = 0;

	/**
	 * The fifth argument is ignored. resetFont runs before the width is measured, so a zero width
	 * becomes the text width in the current font.
	 */
	public Label(String labelText, int width, int height, int flags, int unused) {
		super(width, height, flags);
		this.alignment = 0;
		this.resetFont();
		this.styleFlags |= flags | 67108864;
		this.text = labelText;
		if (this.width == 0) {
			this.width = this.font.stringWidth(labelText);
		}

		this.kind = 2;
	}

	public Label(String labelText, int labelColor, int flags) {
		// Bit 67108864 is forced on, and paint centers text under it unless bit 16777216 is also
		// set.
		super(0, 0, flags | 67108864);
		this.alignment = 0;
		this.resetFont();
		this.text = labelText;
		this.color = labelColor;
		if (this.width == 0) {
			this.width = this.font.stringWidth(labelText);
		}

		this.kind = 2;
	}

	public final int getAdornmentImageId() {
		int imageId = 0;
		if (this.adornment != null) {
			imageId = this.adornment.getImageId();
		}

		return imageId;
	}

	/**
	 * Always rewinds the new sheet to frame 0, so a null sheet cannot be passed.
	 */
	public final void setPicture(SpriteSheet spriteSheet) {
		this.picture = spriteSheet;
		this.picture.setFrame(0, 0);
	}

	public final void setText(String labelText) {
		this.text = labelText;
		// The width only ever grows, and bit 4096 keeps it fixed so that long text scrolls in
		// paint.
		if (this.width < this.font.stringWidth(labelText) && (this.styleFlags & 4096) == 0) {
			this.width = this.font.stringWidth(labelText);
		}

		this.resetFont();
	}

	public final String getText() {
		return this.text;
	}

	/**
	 * Unless bit 256 is set, the width follows the adornment frame. A shorter adornment is
	 * centered vertically: height 20 and sprite 12 give scrollOffset 10 - 6 = 4. A taller one
	 * raises the height instead.
	 */
	public final void setAdornment(Sprite drawing) {
		this.adornment = drawing;
		if (this.adornment != null) {
			if ((this.styleFlags & 256) == 0) {
				this.width = this.adornment.computeFrameWidth();
			}

			if (this.adornment.getHeight() < this.height) {
				this.scrollOffset = (this.height >> 1) - (this.adornment.getHeight() >> 1);
			} else {
				this.height = this.adornment.getHeight();
			}
		}

		// A null adornment, or either of these two image ids, also drops the picture.
		if (this.adornment == null || this.adornment.getImageId() == 5610000 || this.adornment.getImageId() == 5821616) {
			this.picture = null;
		}

	}

	public final void onInput(int action, int keyCode, int pointerX, int pointerY) {
		// When pointerX and pointerY are both set, the event fires only for labels with bit 262144;
		// otherwise only keyCodes[6] or keyCodes[1] fire it.
		if (pointerX != -1 && pointerY != -1) {
			if ((262144 & this.styleFlags) != 0 && this.listener != null) {
				this.listener.onCommand(2, this);
			}
		} else if ((keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) && this.listener != null) {
			this.listener.onCommand(2, this);
		}

	}

	/**
	 * The cast keeps only the low 8 bits.
	 */
	public final void setShade(int value) {
		this.shade = (byte) value;
	}

	public final void paint(Graphics g, boolean focused) {
		// This vertical offset is looked up by id and subtracted from y for every element drawn.
		int packedOffset = getPackedOffset(this.id);
		int yPos = this.y - packedOffset + this.scrollOffset;
		// A height of 0 uses the default font height for the visibility test; nothing is drawn for
		// a row that is off screen.
		if (Widget.isOutOfBounds(yPos, this.height == 0 ? GameConstants.defaultFont.getHeight() : this.height)) {
			return;
		}

		if ((this.styleFlags & 512) != 0) {
			Utils.drawInsetPanel(g, this.x, yPos, this.width, this.height, 0, GameConstants.themeButton);
		}

		if ((this.styleFlags & 2) != 0) {
			g.setColor(9191713);
			g.drawRect(this.x, yPos, this.width, this.height);
		}

		// Only one highlight box is drawn: the selected one, then bit 262144, then bit 1024 when
		// activeId is -1, and bit 8 suppresses the first two.
		if (this.isSelected() && (this.styleFlags & 8) == 0 && (this.styleFlags & 1024) == 0) {
			Utils.drawRoundedBox(g, this.x, yPos, this.width, this.height, GameConstants.themeTitle, GameConstants.themeSelect,
					GameConstants.themeHint);
		} else if ((this.styleFlags & 262144) != 0 && (this.styleFlags & 8) == 0) {
			Utils.drawRoundedBox(g, this.x, yPos, this.width, this.height, GameConstants.themeText, GameConstants.themeAccent, GameConstants.themeButton);
		} else if ((this.styleFlags & 1024) != 0 && activeId == -1) {
			Utils.drawRoundedBox(g, this.x, yPos, this.width, this.height, GameConstants.themeText, GameConstants.themeAccent, GameConstants.themeButton);
		}

		if ((this.styleFlags & 4) != 0) {
			int frameColor = GameConstants.themeAccent;
			if (!this.isSelected()) {
				g.setColor(0);
			} else {
				g.setColor(2236962);
				frameColor = GameConstants.themeSelect;
			}

			// The bit 4 frame ignores scrollOffset and draws a double outline, the inner one inset
			// by 1 pixel.
			g.fillRect(this.x, this.y - packedOffset, this.width, this.height);
			g.setColor(frameColor);
			g.drawRect(this.x, this.y - packedOffset, this.width, this.height);
			g.drawRect(this.x + 1, this.y - packedOffset + 1, this.width - 2, this.height - 2);
		}

		int adornmentWidth = 0;
		if (this.adornment != null) {
			adornmentWidth = this.adornment.getWidth();
		}

		int textOffset = 0;
		int adornmentX = this.x;
		if (this.text != null && this.text != "") {
			int textWidth = this.font.stringWidth(this.text);
			// Right alignment puts the text at width minus text width. Centering halves that:
			// width 100 and text 60 give 20, because the shift binds after the subtraction.
			if ((this.styleFlags & 16777216) != 0) {
				textOffset = this.width - textWidth;
			} else if ((67108864 & this.styleFlags) != 0) {
				textOffset = this.width - textWidth >> 1;
			}

			// The text normally follows the adornment. Under bit 256 the adornment follows the
			// text: x 10, offset 20 and adornment 16 give 46 - 24 = 22, and 60 pixels of text put
			// the adornment at 84.
			int textX = this.x + textOffset + adornmentWidth;
			if ((this.styleFlags & 256) != 0) {
				textX -= adornmentWidth * 3 / 2;
				if (textX < this.x) {
					textX = this.x;
				}

				adornmentX = textX + textWidth + 2;
			}

			if ((this.styleFlags & 2048) != 0) {
				g.setColor(this.color);
				// The text is centered vertically as (height - font height + Utils.fontHeight) /
				// 2, and scrollOffset is removed again.
				g.drawString(this.text, textX, yPos + (this.height - this.font.getHeight() + Utils.fontHeight >> 1) - this.scrollOffset, 0);
			} else {
				int textY = yPos + (this.height - this.font.getHeight() + Utils.fontHeight >> 1) - this.scrollOffset;
				// While the label is focused and activeId is not -1, the text slides left 3 pixels
				// per paint. Once it has passed its full width it restarts at -width, which means
				// it re-enters from the right.
				if ((this.styleFlags & 4096) != 0 && focused) {
					if (this.activeId == -1) {
						this.scrollPos = 0;
					} else {
						textX -= this.scrollPos;
						if (this.scrollPos > this.font.stringWidth(this.text)) {
							this.scrollPos = -this.width;
						}

						this.scrollPos += 3;
					}

					// The clip narrows the text to the label; the full-screen clip is restored
					// near the end of paint.
					g.setClip(this.x, textY, this.width - 2, this.height + 2);
				} else if ((this.styleFlags & 4096) != 0 && !focused) {
					g.setClip(this.x, textY, this.width - 2, this.height + 2);
				}

				Utils.drawShadowText(g, this.text, textX, textY, this.font, this.color, 0);
			}
		}

		if (this.adornment != null) {
			this.adornment.drawAt(g, adornmentX, yPos, this.shade);
		}

		if (this.picture != null) {
			int pictureX = this.x;
			int pictureY = this.y + this.height;
			if (this.alignment == 0) {
				pictureX += this.width / 2;
				pictureY -= 10;
			} else if (this.alignment == 2) {
				pictureX += 4;
				pictureY -= 4;
			}

			// With alignment 1 the frame only advances once it is at 2 or beyond, so an external
			// setFrame to 0 or 1 holds it.
			if (this.alignment != 1 || this.picture.frameIndex >= 2) {
				this.picture.advance();
			}

			if (this.badge != null) {
				// The badge is drawn 25 pixels right and 5 pixels lower, before the picture, so
				// the picture covers it.
				this.badge.drawFrame(this.x + 25, pictureY + 5 - packedOffset - this.scrollOffset, g);
				this.badge.advance();
			}

			this.picture.drawFrame(pictureX, pictureY - packedOffset - this.scrollOffset, g);
		}

		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		ChatPanel.drawOverlayIfIdle(g, HudPanel.isBusy);
	}

	public final void applyStatusCode(int status) {
		int digit;
		// The digit is the ten-thousands digit of the unsigned status: 1270000 gives 70000 / 10000
		// = 7. Digits below 6 other than 4, or a status outside 32768 to 2000000000 that is in
		// neither range 67 nor 68, remove the picture.
		if ((digit = (int) (Item.toUnsigned(status) % 100000L / 10000L)) < 6 && digit != 4
				|| (Item.toUnsigned(status) <= 32768L || Item.toUnsigned(status) >= 2000000000L)
				&& !Item.isInRange(67, status)
				&& !Item.isInRange(68, status)) {
			this.picture = null;
			this.alignment = 0;
		} else {
			// Digits 6 to 8 map to counters 0 to 2, digit 9 maps to counter 3, and digit 4 falls
			// back to counter 2.
			int counterIndex = digit - 6 >= 0 ? digit - 6 : 2;
			this.picture = GameState.counters[counterIndex];
			this.alignment = 1;
		}
	}

	public final void setFromRecord(Item item) {
		if (item == null) {
			return;
		}

		// mapY supplies both the adornment sprite and the status code.
		this.setAdornment(Item.resolveInfo(item.mapY));
		this.applyStatusCode(item.mapY);
	}

	/**
	 * A null sheet keeps the current picture.
	 */
	public final void setPictureIfSet(SpriteSheet spriteSheet) {
		if (spriteSheet != null) {
			this.picture = spriteSheet;
		}

	}

	public final void setPictureFrame(int frame) {
		if (this.picture != null) {
			this.picture.setFrame(frame, 0);
		}

	}

	/**
	 * The category is code / 100000. For 312345 it is 3, the image id is 12345 / 100 * 10000 =
	 * 1230000, and the frame is (3123 % 10) * 2 = 6. Category 4 loads the sheet by image id and
	 * takes its frame from the names entry code * 1000 + 11. Category 8 loads an actor sheet.
	 * Categories other than 1, 2, 3, 4 and 8 leave no picture.
	 */
	public final void setCode(int code, int variantId, int mode) {
		this.overlayPicture = null;
		this.code = code;
		int category = code / 100000;
		int frameMode = 0;
		this.picture = null;
		if (category <= 4 && category != 0) {
			this.picture = SpriteSheet.load(Integer.toString(1000000), GameConstants.networkPaths[3], 1);
		}

		if (category != 1 && category != 2) {
			if (category == 4 || category == 3) {
				frameMode = category;
				int imageId = code % 100000 / 100 * 10000;
				if (frameMode == 3) {
					if (imageId != 0) {
						this.picture = SpriteSheet.load(Integer.toString(1000000), GameConstants.networkPaths[3], 1);
					}
				} else {
					this.picture = SpriteSheet.load(Integer.toString(imageId), GameConstants.networkPaths[3], 0);
				}
			} else if (category == 8) {
				this.picture = GameManager.loadActorSheet(code, true, 0, null);
			}
		} else {
			// A non-zero variantId overrides code % 100. For category 1 with index 5, the overlay
			// id is 109000000 + 50000 + 3030 = 109053030.
			int overlayIndex = variantId == 0 ? code % 100 : variantId;
			int overlayId;
			if (category == 1) {
				overlayId = 109000000 + overlayIndex * 10000 + 3030;
			} else {
				overlayId = 110000000 + overlayIndex * 10000 + 3030;
			}

			this.picture = SpriteSheet.load(Integer.toString(100000), GameConstants.networkPaths[3], 1);
			// Mode 1 uses a sheet that depends on the player's race and shares the player's
			// images, then returns before the pet and pending overlays. For race 1, portrait id
			// 1230000 gives (23 / 2 + 800) * 10000 = 8110000. Image slot 26 falls back to 0 when
			// the array is too short.
			if (mode == 1) {
				if (GameState.player.race == 1) {
					SpriteSheet portrait = GameState.player.sprite;
					int portraitId = 26 >= portrait.imageIds.length ? 0 : portrait.imageIds[26];
					this.picture = SpriteSheet.load(Integer.toString((portraitId / 10000 % 100 / 2 + 800) * 10000),
							GameConstants.networkPaths[3], 0);
				} else if (GameState.player.race == 2) {
					this.picture = SpriteSheet.load(Integer.toString(9060000), GameConstants.networkPaths[3], 0);
				}

				SpriteSheet.clearUnusedImages(this.picture);
				this.picture.images = GameState.player.sprite.images;
				this.picture.setFrame(0, 0);
				this.picture.loadOverlay(overlayId, 1);
				return;
			}

			SpriteSheet.clearUnusedImages(this.picture);
			this.picture.loadOverlay(overlayId, 1);
			if (!GameState.activePets.isEmpty()) {
				// Each active pet whose item 1 equals the code adds item-13-many overlays, taken
				// from the pairs at items 14/15, 16/17 and so on.
				for (int petIndex = 0; petIndex < GameState.activePets.size(); ++petIndex) {
					if (((DataValue) ((Pet) GameState.activePets.elementAt(petIndex)).items.elementAt(13)).getValue() > 0 && ((DataValue) ((Pet) GameState.activePets.elementAt(petIndex)).items.elementAt(1)).getValue() == code) {
						for (int entry = 0; entry < ((DataValue) (((Pet) GameState.activePets.elementAt(petIndex)).items.elementAt(13))).getValue(); ++entry) {
							if (((DataValue) (((Pet) GameState.activePets.elementAt(petIndex)).items.elementAt((entry << 1) + 15))).getValue() == 13) {
								((Pet) GameState.activePets.elementAt(petIndex)).items.elementAt((entry << 1) + 14);
							}

							this.picture.loadOverlay(((DataValue) ((Pet) GameState.activePets.elementAt(petIndex)).items.elementAt((entry << 1) + 14)).getValue(), ((DataValue) ((Pet) GameState.activePets.elementAt(petIndex)).items.elementAt((entry << 1) + 15)).getValue());
						}
					}
				}
			}

			if (BattleMenu.getInstance().pendingList != null && this.picture != null) {
				for (int pendingIndex = 0; BattleMenu.getInstance().pendingList.size() > 0 && pendingIndex < BattleMenu.getInstance().pendingList.size(); ++pendingIndex) {
					DataValue[] entries;
					// Only the first pending entry with more than 10 values is applied, using its
					// pairs from index 2. It is then removed, so each call consumes at most one
					// entry.
					if ((entries = (DataValue[]) BattleMenu.getInstance().pendingList.elementAt(pendingIndex)).length > 10) {
						for (int pair = 0; pair < (entries.length - 2) / 2; ++pair) {
							this.picture.loadOverlay(entries[(pair << 1) + 2].getValue(), entries[(pair << 1) + 3].getValue());
						}

						BattleMenu.getInstance().pendingList.removeElementAt(pendingIndex);
						break;
					}
				}
			}
		}

		if (this.picture == null) {
			return;
		}

		this.picture.setFrame(0, 0);
		if (frameMode == 3) {
			this.picture.setFrame(code / 100 % 10 << 1, 0);
		} else if (frameMode == 4) {
			int nameKey = code * 1000 + 11;
			// The frame is changed only when the sheet's names table holds the key; the value must
			// parse as an integer.
			if (this.picture != null && this.picture.names != null && this.picture.names.get(nameKey) != null) {
				this.picture.setFrame(Integer.parseInt((String) this.picture.names.get(nameKey)), 0);
			}
		}

	}

	public final void clearPicture() {
		this.picture = null;
	}
}
