/*
 * Turns a markup string into a vector of TextToken entries, wraps them to a pixel width, and then
 * paints them or hit-tests them one row at a time. The tokens are plain text, icons from
 * '#(id,n)', links from '*(…)' or '*<…>', and palette colours from '*digit'. parseText creates an
 * instance and calls parseMarkup, which tokenizes the string and then calls layout. layout uses
 * wrapText to insert kind-5 break tokens and swaps the shared pendingItems vector into items.
 * Selection results and the index counters are static, so every instance shares them, and each
 * paint or hitTest overwrites what the last one left. The cursor field must be set before paint or
 * hitTest, because both read cursor.scrollPos.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLine {
	/**
	 * Icon cell size used to advance x past kind-0 tokens. drawItem changes it to 18 for some
	 * sprite ranges, and that width then applies to later layout, paint and hitTest calls on every
	 * instance.
	 */
	private static int iconWidth = 16;
	private static int iconHeight = 16;

	/**
	 * Tokens of this line. After layout the list is wrapped and always ends with a kind-5 break
	 * token.
	 */
	private Vector items = new Vector(1);
	/**
	 * Filled by hitTest on screen 21 and read back by buildMenuItems.
	 */
	private static Vector savedItems;
	/**
	 * Scratch vector that layout and wrapText append to. layout hands it over to items and sets it
	 * to null, so one line's layout must finish before another begins.
	 */
	private static Vector pendingItems;

	private int maxWidth;

	/**
	 * One lineHeight for each row produced by layout, or the kept rows after dropLines.
	 */
	private int totalHeight;
	
	/**
	 * Running width of the current row during layout. It is reset to 0 or iconWidth whenever a
	 * break is inserted.
	 */
	private int lineWidth;

    private static Font font;

	/**
	 * The initializer also assigns font. A row is the font's baseline position plus 2 pixels.
	 */
	private static int lineHeight = (font = GameConstants.defaultFont).getBaselinePosition() + 2;

	/**
	 * setFocusIndex keeps this in the range [minIndex, maxIndex).
	 */
	public static int focusIndex;
    public static int minIndex; // first
    /**
     * Grows by one for each selectable entry parsed in absolute mode. Relative parsing lowers
     * minIndex instead.
     */
    public static int maxIndex; // last
    
    /**
     * The selected* fields are written by paint and hitTest for the token whose 1-based index
     * equals cursor.scrollPos + 1, and the getters below read them.
     */
    private static int selectedY = 0;
    private static int selectedBase = 0;
    private static long selectedValue = 0;
    private static String selectedText = "";
    private static int selectedType;
    private static int selectedNumber = 0;
    private static String[] selectedParams;

	/**
	 * Its scrollPos is compared with token.index - 1, so token indices count from 1.
	 */
	public ItemList cursor;
	
	/**
	 * colWraps counts selectable entries in absolute mode, and '<' links take it as their index.
	 * rowWraps is lowered by the relative pre-scan. setCursorRow and setCursorCol zero them.
	 */
	public static int rowWraps = 0;
	public static int colWraps = 0;

    public TextLine() {
        if (pendingItems == null) {
            pendingItems = new Vector(1);
        }
    }

	/**
	 * Walks the tokens from (x, y), drawing text and icons and moving down one lineHeight at each
	 * break. It returns y after the final break, which is one row below the last drawn row. It
	 * also records the selection when it meets the cursor's token.
	 */
	public final int paint(final Graphics g, int x, int y, final int clipWidth, final int clipHeight, final boolean isFocused) {
		final int startX = x;
		g.setFont(font);
		// Set by kind-4 tokens and kept for every later text token until another kind-4 token
		// changes it.
		long align = 0L;
        g.setColor(GameConstants.colorPalette[0]);
        final int size = items.size();
        for (int idx = 0; idx < size; idx++) {
            final TextToken token;
            if ((token = (TextToken) items.elementAt(idx)).kind == 1) {
            	final int stringWidth = font.stringWidth(token.text);
            	// Links from '*<…>' carry flags 9. An 18-pixel slot in front of the text holds the
            	// icon that drawItem draws.
            	final int indent = (token.flags & 9) != 0 ? 18 : 0;
				final int tokenX = x;
				// alignment 2 centers the text
				if (align == 2L) {
					// Centres the text within clipWidth. For example, clipWidth 120 and text width
					// 40 give x = startX + 40.
					x = startX + ((clipWidth - stringWidth) >> 1);
				}
				final int color = g.getColor();
				// Only link text (flag bits 4 or 9) at the cursor's position becomes the
				// selection. The outline is drawn only when the line has focus.
				if (token.index - 1 == cursor.scrollPos && (((token.flags & 4) != 0) || ((token.flags & 9) != 0))) {
					if (isFocused) {
						Utils.drawRectOutline(g, x, y, stringWidth - 1 + indent, font.getHeight() - 3, GameConstants.colorPalette[2]);
					}
					selectedText = token.label;
					selectedValue = token.value;
					selectedParams = token.params;
					selectedY = y;
					selectedType = 0;
				}
                if ((token.flags & 9) != 0) {
                    drawItem(g, token, x + 1, y + 3, 0);
                }
				Utils.drawShadowText(g, token.text, x - 1 + indent, y - 1, GameConstants.defaultFont, color, 0);
				
				// Advances from tokenX, not the centred x, so centring one token does not push the
				// following tokens right.
				x = tokenX + (font.stringWidth(token.text) + indent);
            } else if (token.kind == 0) {
    			drawItem(g, token, x, y, 0);
    			final int color = g.getColor();
    			if (token.index - 1 == cursor.scrollPos && (token.flags & 2) != 0) {
    				if (isFocused) {
                        Utils.drawRectOutline(g, x, y, TextLine.iconWidth - 1, TextLine.iconHeight, GameConstants.colorPalette[2]);
    				}
    				selectedText = Integer.toString(token.number);
    				selectedY = y;
    				// Values above the first threshold give type 2, values above the second give
    				// type 3, and others give type 1. selectedNumber is the excess over the
    				// matched threshold, so threshold + 5 yields 5.
    				if (token.value > 10000005741616L) {
    					selectedType = 2;
    					selectedNumber = (int) (token.value - 10000005741616L);
    				} else if (token.value > 1000005211616L) {
    					selectedType = 3;
    					selectedNumber = (int) (token.value - 1000005211616L);
    				} else {
    					selectedType = 1;
    				}
    			}
    			x += TextLine.iconWidth;
    			// Puts back the colour read after the icon was drawn, so later text keeps the
    			// current colour after the highlight.
    			g.setColor(color);
            } else if (token.kind == 2) {
                // Kind-2 tokens come from '*digit' and pick that palette entry for the following
                // text.
                g.setColor(GameConstants.colorPalette[(int) token.value]);
            } else if (token.kind == 5) {
            	y += lineHeight;
            	x = startX;
            } else if (token.kind == 3) {
            	g.setFont(font);
                lineHeight = font.getBaselinePosition() + 2;
            } else if (token.kind == 4) {
            	align = token.value;
            }
        }
		return y;
	}

	/**
	 * Chooses a sprite by value range. 50–99 map to cell (value-50)%24, so 75 gives cell 1. The
	 * two large thresholds pick fixed sprites. Above 300, params[0] "2" uses
	 * BattleMenu.createIcon, while null params or "1" use Item.resolveInfo. 200–300 and 100–199
	 * index sheets by value minus the range start. Lower values use value%25 unless params[0] is
	 * "0". Any exception leaves sprite null, so nothing is drawn.
	 */
	private static void drawItem(final Graphics g, final TextToken token, final int x, final int y, final int anchor) {
		if (token.value > 49 && token.value < 100) {
			final int spriteIndex = (int) (token.value - 50) % 24;
			Sprite sprite; (sprite = new Sprite(5521515, spriteIndex)).drawAt(g, x, y, anchor);
			// Side effect: later icon advances and hit boxes use an 18-pixel width.
			TextLine.iconWidth = 18;
			TextLine.iconHeight = 16;
			return;
		}
		Sprite sprite = null;
		try {
			if (token.value > 10000005741616L) {
				sprite = new Sprite(5741616, 9);
			} else if (token.value > 1000005211616L) {
				sprite = new Sprite(5211616, 7);
			} else if (token.value > 300) {
				if (token.params != null && (token.params == null || !token.params[0].equals("1"))) {
					if (token.params != null && token.params[0].equals("2")) {
						sprite = BattleMenu.createIcon((int) token.value);
					}
				} else {
					sprite = Item.resolveInfo((int) token.value);
				}
			} else if (token.value >= 200) {
				sprite = new Sprite(6141616, (int) token.value - 200);
				if (9 <= (int) token.value - 200) {
					sprite.setOffsetX(9);
				}
			} else if (token.value >= 100) {
				sprite = new Sprite(5301616, (int) token.value - 100);
				if (5 <= (int) token.value - 100) {
					sprite.setOffsetX(0);
				}
			} else if (token.params == null || !token.params[0].equals("0")) {
				sprite = new Sprite(5521515, (int) token.value % 25);
				TextLine.iconWidth = 18;
				TextLine.iconHeight = 16;
			}
		} catch (Exception ex) {}
		if (sprite != null) {
			sprite.drawAt(g, x, y, anchor);
		}
	}

    /**
     * Rebuilds items into pendingItems. Text goes through wrapText. An icon that does not fit in
     * the remaining width gets a break first and starts the new row with lineWidth = iconWidth.
     * Other tokens are copied as they are. For example, maxWidth 100, lineWidth 90 and icon width
     * 16 leave 10 < 16, so a break is inserted. Requires pendingItems to be non-null, which
     * parseMarkup and the constructor ensure.
     */
    private void layout() {
		this.lineWidth = 0;
		this.totalHeight = 0;
		final int size = items.size();
		for (int i = 0; i < size; i++) {
			final TextToken token;
			if ((token = (TextToken) items.elementAt(i)).kind == 3) {
				TextLine.lineHeight = TextLine.font.getBaselinePosition() + 2;
			} else {
				if (token.kind == 1) {
					final String text = token.text;
					// Only flags exactly 9 reserve the 18-pixel icon slot here, matching paint's
					// indent for '*<…>' links.
					this.lineWidth = token.flags == 9 ? this.lineWidth + 18 : this.lineWidth;
					// The limit is the space left on the current row after any icon slot.
					wrapText(text, this.maxWidth - this.lineWidth, TextLine.font, token.number, token.label, token.index, (int) token.value, token.flags, token.params);
					continue;
				} else if (token.kind == 0) {
					if (this.maxWidth - this.lineWidth < iconWidth) {
						pendingItems.addElement(new TextToken((byte) 5, 0, 0L, 0, (byte) 0));
						this.totalHeight += lineHeight;
						this.lineWidth = iconWidth;
					} else {
						this.lineWidth += iconWidth;
					}
					pendingItems.addElement(token);
					continue;
				}
			}
			pendingItems.addElement(token);
		}
		// Counts the last row, which no break has counted yet, and closes it with a trailing break
		// so paint and hitTest end below it.
		this.totalHeight += TextLine.lineHeight;
		pendingItems.addElement(new TextToken((byte) 5, 0, 0L, 0, (byte) 0));
		this.items = pendingItems;
		pendingItems = null;
    }

    /**
     * Appends text that fits (lineWidth + width < maxWidth, strictly) whole. Otherwise it finds
     * the shortest prefix whose width reaches limit, emits the part before it plus a break, and
     * loops on the remainder with the full maxWidth. For example, limit 30 with 8-pixel
     * characters: widths 8, 16, 24, 32 mean l=3, so "abc" is emitted and "def…" continues. Pieces
     * after a split carry flags 0 and index 0.
     */
    private void wrapText(String text, int limit, Font font, int number, String label, int index, int value, byte flags, String[] params) {
		for (; text != null; index = 0) {
			if (this.lineWidth + font.stringWidth(text) < this.maxWidth) {
				this.lineWidth += font.stringWidth(text);
				if (flags == 9) {
					// Only flags-9 tokens keep their number, which buildMenuItems and selection
					// read.
					pendingItems.addElement(new TextToken(text, number, label, index, value, flags, params));
					return;
				}
				pendingItems.addElement(new TextToken(text, 0, label, index, value, flags, params));
				return;
			}
			for (int l = 0; l < text.length(); l++) {
				if (font.substringWidth(text, 0, l + 1) >= limit) {
					// Even the first character reaches the limit, so a new row is started and the
					// same text is retried on it.
					if (l == 0) {
						pendingItems.addElement(new TextToken((byte) 5, 0, 0L, 0, (byte) 0));
						this.totalHeight += TextLine.lineHeight;
						this.lineWidth = 0;
						limit = this.maxWidth;
						flags = 0;
						index = 0;
						break;
					}
					pendingItems.addElement(
							new TextToken(text.substring(0, l), 0, "", 0, 0, (byte) 0, params));
					pendingItems
							.addElement(new TextToken((byte) 5, 0, 0L, 0, (byte) 0));
					this.totalHeight += TextLine.lineHeight;
					this.lineWidth = 0;
					if (l < text.length()) {
						text = text.substring(l, text.length());
						limit = this.maxWidth;
						flags = 0;
						index = 0;
						break;
					}
					return;
				}
				if (l == text.length() - 1) {
					return;
				}
			}
			if (text.length() == 0) {
				return;
			}
		}
	}

	/**
	 * Creates a line, parses markup into it at the given width, and returns it with layout already
	 * done.
	 */
	public static TextLine parseText(final String markup, int width,
			final boolean assignIds, final boolean relativeIds) {
		final TextLine line; (line = new TextLine()).parseMarkup(markup, width, assignIds, relativeIds);
		return line;
	}

	/**
	 * Clears the index counters and value bases. It leaves the selected text, type, Y and params
	 * as they are.
	 */
	public static void resetState() {
		minIndex = focusIndex = maxIndex = 0;
		selectedBase = 0;
		selectedValue = 0;
	}

	public static int getLineHeight() {
		return TextLine.lineHeight;
	}

	/**
	 * Ignores indices outside [minIndex, maxIndex) and always returns maxIndex.
	 */
	public static int setFocusIndex(final int newIndex) {
		if (newIndex >= minIndex && newIndex < maxIndex) {
			TextLine.focusIndex = newIndex;
		}
		return TextLine.maxIndex;
	}

	public static int getFocusIndex() {
		return TextLine.focusIndex;
	}

	/**
	 * When the text contains '#', it drops everything up to and including the first ')', so
	 * "#(5,1)Sword" becomes "Sword". The stored field is overwritten, so later calls return the
	 * stripped text.
	 */
	public static String getSelectedLabel() {
		int pos = 0;
		if ((pos = TextLine.selectedText.indexOf(35)) != -1) {
			pos = TextLine.selectedText.indexOf(41);
			TextLine.selectedText = TextLine.selectedText.substring(pos + 1, TextLine.selectedText.length());
		}
		return TextLine.selectedText;
	}

	public static int getSelectedNumber() {
		return selectedNumber;
	}

	public static String[] getSelectedParams() {
		return selectedParams;
	}

	public static int getSelectedY() {
		return selectedY;
	}

	public static void resetSelectedY() {
		selectedY = 0;
	}

	/**
	 * selectedBase is lowered by relative parsing, so this turns a link's stored value into an
	 * offset from that base.
	 */
	public static int getSelectedBase() {
		return (int) TextLine.selectedValue - TextLine.selectedBase;
	}

	public static int getSelectedType() {
		return selectedType;
	}

	public static boolean isLongNumber(final String text) {
		try {
			Long.parseLong(text);
		} catch (Exception ex) { return false; }
		return true;
	}

	public static boolean isIntNumber(final String text) {
		try {
			Integer.parseInt(text);
		} catch (Exception ex) { return false; }
		return true;
	}

	/**
	 * Runs two passes. In relative mode a pre-scan first counts the selectable entries and lowers
	 * the shared counters. The main loop then turns each text run and marker into a token, and
	 * layout wraps the result. It returns the new minIndex.
	 */
	private int parseMarkup(String markup, final int width, final boolean assignIds,
			final boolean relativeIds) {
		int guard = 0;
		int relativeCount = 0;
		int linkCount = 0;

		if (relativeIds) {
			// count the selectable entries ahead and take them off the shared counters
			String rest = markup;
			int scanGuard = 0;
			int counter = 0;
			int base = 0;
			// Links count toward both counter and base. Qualifying '#(id,n)' entries count toward
			// counter only. A link without a following '+' ends the scan after it is counted.
			while (true) {
				final int starPos = rest.indexOf("*");
				final int hashPos = rest.indexOf("#");
				if (starPos == -1 && hashPos == -1) {
					break;
				}
				if (starPos <= hashPos && starPos != -1 || hashPos == -1) {
					if ((starPos < hashPos || hashPos == -1) && starPos != -1) {
						if (starPos > 0) {
							rest = rest.substring(starPos, rest.length());
						}
						final int markPos;
						if ((markPos = rest.indexOf("*")) + 1 >= rest.length()) {
							break;
						}
						final int closePos;
						final int anglePos = rest.indexOf(">");
						if ((closePos = rest.indexOf(")")) != -1 && rest.charAt(markPos + 1) == '('
								&& rest.indexOf("(") < closePos
								|| anglePos != -1 && rest.charAt(markPos + 1) == '<' && rest.indexOf("<") < anglePos) {
							counter++;
							base++;
							final int plusPos;
							if ((plusPos = rest.indexOf("+")) != -1) {
								rest = rest.substring(plusPos + 1, rest.length());
								continue;
							}
							break;
						}
						rest = rest.substring(2, rest.length());
					}
				} else {
					if (hashPos > 0) {
						rest = rest.substring(hashPos, rest.length());
					}
					final int markPos = rest.indexOf("#");
					final int closePos = rest.indexOf(")");
					final int commaPos = rest.indexOf(",");
					long id;
					// Mirrors the main loop's test for selectable icons: a numeric id above 99,
					// outside 200–299, and an int after the comma.
					if (closePos != -1 && commaPos != -1 && rest.charAt(markPos + 1) == '(' && closePos > commaPos
							&& isLongNumber(rest.substring(markPos + 2, commaPos))
							&& (id = Long.parseLong(rest.substring(markPos + 2, commaPos))) > 99L
							&& (id >= 300L || id < 200L)
							&& isIntNumber(rest.substring(commaPos + 1, closePos))) {
						counter++;
						rest = rest.substring(closePos + 1, rest.length());
						continue;
					}
					rest = rest.substring(1, rest.length());
				}
				// Caps the scan at 512 steps so malformed markup cannot loop forever.
				if (++scanGuard > 512) {
					break;
				}
			}
			final int[] counts = {counter, base};
			// Moving minIndex down by the count lets the main loop number entries minIndex+1
			// onward. For example, minIndex 0 with 3 entries becomes -3, and the entries get -2,
			// -1 and 0.
			TextLine.minIndex -= counts[0];
			TextLine.rowWraps -= counts[0];
			TextLine.selectedBase -= counts[1];
		}

		this.maxWidth = width;
		// A fresh vector keeps tokens left by an earlier unfinished layout out of this line.
		pendingItems = null;
        if (pendingItems == null) {
            pendingItems = new Vector(1);
        }
		this.items.removeAllElements();
		while (true) {
			final int starPos = markup.indexOf("*");
			final int hashPos = markup.indexOf("#");
			if (starPos == -1 && hashPos == -1) {
				if (markup.length() > 0) {
					this.items.addElement(new TextToken(markup, 0, "", 0, 0, (byte) 0, null));
				}
				break;
			}
			if (starPos <= hashPos && starPos != -1 || hashPos == -1) {
				if ((starPos < hashPos || hashPos == -1) && starPos != -1) {
					if (starPos > 0) {
						this.items.addElement(new TextToken(markup.substring(0, starPos), 0, "", 0, 0, (byte) 0, null));
						markup = markup.substring(starPos, markup.length());
					}
					final int markPos = markup.indexOf("*");
					try {
						// '*#' drops the star so that the '#' is parsed as an icon marker on the
						// next pass.
						if (markup.substring(markPos + 1, markPos + 2).equals("#")) {
							markup = markup.substring(markPos + 1, markup.length());
							continue;
						}
					} catch (Exception ex) {
						break;
					}
					if (markPos + 1 >= markup.length()) {
						break;
					}
					final int closePos = markup.indexOf(")");
					final int anglePos = markup.indexOf(">");
					if (closePos != -1 && markup.charAt(markPos + 1) == '(' && markup.indexOf("(") < closePos
							|| anglePos != -1 && markup.charAt(markPos + 1) == '<' && markup.indexOf("<") < anglePos) {
						// Type 1 is '*(text)', whose number comes from params[0] and whose flags
						// are 4. Type 2 is '*<text>', whose number comes from params[1] and whose
						// flags are 9.
						final int funcType = closePos != -1 && markup.charAt(markPos + 1) == '(' && markup.indexOf("(") < closePos ? 1 : 2;
						int flags = 0;
						if (assignIds) {
							if (funcType == 1) {
								flags = 4;
							} else if (funcType == 2) {
								flags = 9;
							}
							int tokenIndex;
							int valueIndex;
							// Relative links take the indices reserved by the pre-scan, and '<'
							// links count from 1 within this markup. Absolute links take the next
							// maxIndex and the next selectedValue.
							if (relativeIds) {
								relativeCount++;
								if (funcType != 2) {
									tokenIndex = TextLine.minIndex + relativeCount;
									valueIndex = TextLine.selectedBase + linkCount;
								} else {
									tokenIndex = relativeCount;
									valueIndex = linkCount;
								}
								linkCount++;
							} else {
								tokenIndex = ++TextLine.maxIndex;
								valueIndex = (int) TextLine.selectedValue;
								TextLine.selectedValue += 1L;
								TextLine.colWraps++;
								if (funcType == 2) {
									tokenIndex = TextLine.colWraps;
								}
							}
							final int barPos = markup.indexOf("|");
							final int plusPos = markup.indexOf("+");
							// The full link form is '*(text)p1@p2|label+'. Parsing resumes after
							// the '+'.
							if (barPos != -1 && plusPos != -1) {
								int endPos = 0;
								if (funcType == 1) {
									endPos = closePos;
								} else if (funcType == 2) {
									endPos = anglePos;
								}
								final String[] params = Utils.split(markup.substring(endPos + 1, barPos), "@");
								int number;
								try {
									if (funcType == 2) {
										number = (int) Long.parseLong(params[1]);
									} else {
										number = (int) Long.parseLong(params[0]);
									}
								} catch (Exception ex) {
									break;
								}
								final TextToken token = new TextToken(markup.substring(markPos + 2, endPos), number,
										markup.substring(barPos + 1, plusPos), tokenIndex, valueIndex, (byte) flags, params);
								this.items.addElement(token);
								markup = markup.substring(plusPos + 1, markup.length());
								continue;
							}
							// Without '|' and '+', the rest of the markup becomes plain text and
							// parsing stops.
							this.items.addElement(new TextToken(markup, 0, "", 0, 0, (byte) 0, null));
							break;
						}
						// Without assignIds, only the bracketed text is kept, as plain
						// unselectable text.
						final int endPos = funcType == 1 ? closePos : anglePos;
						this.items.addElement(new TextToken(markup.substring(markPos + 2, endPos), 0, "", 0, 0, (byte) 0, null));
						markup = markup.substring(endPos + 1, markup.length());
						continue;
					}
					// '*' followed by a digit is a kind-2 colour token for that palette index. Any
					// other '*x' pair stays literal.
					if (Character.isDigit(markup.charAt(markPos + 1))) {
						this.items.addElement(new TextToken((byte) 2, 0, Byte.parseByte(markup.substring(markPos + 1, markPos + 2)), 0,
								(byte) 0));
					} else {
						this.items.addElement(
								new TextToken(markup.substring(markPos, markPos + 2), 0, "", 0, 0, (byte) 0, null));
					}
					markup = markup.substring(2, markup.length());
				}
			} else {
				if (hashPos > 0) {
					this.items.addElement(new TextToken(markup.substring(0, hashPos), 0, "", 0, 0, (byte) 0, null));
					markup = markup.substring(hashPos, markup.length());
				}
				final int markPos = markup.indexOf("#");
				final int closePos = markup.indexOf(")");
				final int commaPos = markup.indexOf(",");
				// '#(id,n)' becomes a kind-0 icon token carrying id and n. A '#' that does not
				// match this form is kept as a literal character.
				if (closePos != -1 && commaPos != -1 && markup.charAt(markPos + 1) == '(' && closePos > commaPos
						&& isLongNumber(markup.substring(markPos + 2, commaPos)) && isIntNumber(markup.substring(commaPos + 1, closePos))) {
					int tokenIndex = 0;
					if (assignIds) {
						int flags = 2;
						long id = 0;
						int number = 0;
						try {
							// Ids of at least 100 outside 200–299 become selectable (flags 2) and
							// get the next index. Other ids are drawn but cannot be selected.
							if ((id = Long.parseLong(markup.substring(markPos + 2, commaPos))) >= 100L
									&& (id >= 300L || id < 200L)) {
								if (relativeIds) {
									relativeCount++;
									tokenIndex = TextLine.minIndex + relativeCount;
								} else {
									TextLine.maxIndex++;
									TextLine.colWraps++;
									tokenIndex = TextLine.maxIndex;
								}
							} else {
								flags = 0;
							}
							number = Integer.parseInt(markup.substring(commaPos + 1, closePos));
						} catch (Exception ex) {
				            System.out.println("error:" + ex);
							break;
						}
						this.items.addElement(new TextToken((byte) 0, tokenIndex, id, number, (byte) flags));
						markup = markup.substring(closePos + 1, markup.length());
						continue;
					}
					long id = 0;
					int number = 0;
					try {
						id = Long.parseLong(markup.substring(markPos + 2, commaPos));
						number = Integer.parseInt(markup.substring(commaPos + 1, closePos));
					} catch (Exception ex) {
			            System.out.println("error:" + ex);
						break;
					}
					this.items.addElement(new TextToken((byte) 0, 0, id, number, (byte) 0));
					markup = markup.substring(closePos + 1, markup.length());
					continue;
				}
				this.items.addElement(new TextToken(markup.substring(markPos, markPos + 1), 0, "", 0, 0, (byte) 0, null));
				markup = markup.substring(1, markup.length());
			}
			// The same 512-step cap bounds the main loop.
			if (++guard > 512) {
				break;
			}
		}
		this.layout();
		return TextLine.minIndex;
	}

	public final int getTotalHeight() {
		return this.totalHeight;
	}

	/**
	 * Width of the first row only, because it stops at the first break.
	 */
	public final int measureWidth() {
		int totalWidth = 0;
		int idx = 0;
		for (; idx < this.items.size(); idx++) {
			final TextToken token;
			if ((token = (TextToken) this.items.elementAt(idx)).kind == 0) {
				totalWidth += TextLine.iconWidth;
			} else if (token.kind == 1) {
				totalWidth += TextLine.font
						.stringWidth(token.text);
			} else if (token.kind == 5) {
				return totalWidth;
			}
		}
		return totalWidth;
	}

	/**
	 * Runs in two modes. With touchX and touchY both -1 it is keyboard mode: it records the
	 * cursor's token and returns -999. Otherwise link text under the touch becomes the cursor's
	 * selection. An icon under the touch is focused and selected (-999), except values 200–299,
	 * which return -1. If no hit is found, it returns the y below the last row.
	 */
	public final int hitTest(int x, int y, final int touchX, final int touchY) {		
		TextToken token = null;
		int startX = x;
		int idx = 0;
		int size = this.items.size();
		for (; idx < size; idx++) {
			if ((token = (TextToken) this.items.elementAt(idx)).kind == 1) {
				x += TextLine.font.stringWidth(token.text);
				if (token.index - 1 == cursor.scrollPos && (token.flags & 4) != 0) {
					selectedY = y;
					selectedType = 0;
					if (touchX == -1 && touchY == -1) {
						return -999;
					}
				}
				if (touchX != -1) {
					// x has already been advanced, so a token's hit box spans [x - width, x]
					// horizontally and one lineHeight down from the row top.
					if (touchX >= x - TextLine.font.stringWidth(token.text) && touchX <= x && touchY >= y && touchY <= y + lineHeight) {
						if ((token.flags & 9) != 0) {
							selectedText = token.label;
							selectedValue = token.value;
							selectedParams = token.params;
							cursor.scrollPos = token.index - 1;
							selectedY = y;
						}
					}
				}
			} else if (token.kind == 0) {
				x += iconWidth;
				if (token.index - 1 == cursor.scrollPos && (token.flags & 2) != 0) {
					selectedY = y;
					if (token.value > 10000005741616L) {
						selectedType = 2;
						selectedNumber = (int) (token.value - 10000005741616L);
					} else if (token.value > 1000005211616L) {
						selectedType = 3;
						selectedNumber = (int) (token.value - 1000005211616L);
					} else {
						selectedType = 1;
					}
					if (touchX == -1 && touchY == -1) {
						return -999;
					}
				}
				if (touchX != -1) {
					if (touchX >= x - TextLine.iconWidth && touchX <= x && touchY >= y &&
							touchY <= y + lineHeight) {
						if (token.value >= 200 && token.value < 300) {
							return -1;
						}
                        TextLine.setFocusIndex(token.index - 1);
                        cursor.scrollPos = token.index - 1;
                        selectedText = Integer.toString(token.number);
    					selectedY = y;
    					if (token.value > 10000005741616L) {
    						selectedType = 2;
    						selectedNumber = (int) (token.value - 10000005741616L);
    					} else if (token.value > 1000005211616L) {
    						selectedType = 3;
    						selectedNumber = (int) (token.value - 1000005211616L);
    					} else {
    						selectedType = 1;
    					}
    					return -999;
					}
				}
			} else if (token.kind == 5) {
				y += lineHeight;
				x = startX;
			} else if (token.kind == 3) {
				lineHeight = font.getBaselinePosition() + 2;
			}
		}
		if (touchY != -1) {
			if (touchY <= y) {
				// On screen 21, touching above the end of the line selects the second token and
				// saves the tokens for buildMenuItems.
				if (token != null && ScreenManager.getInstance().getTopScreenId() == 21) {
					TextLine.setFocusIndex(((TextToken) items.elementAt(1)).index - 1);
					selectedText = ((TextToken) items.elementAt(1)).label;
					savedItems = this.items;
					selectedType = 0;
					return -999;
				}
			}
		}
		return y;
	}

	/**
	 * Equals the row count after layout, because every row ends with a break.
	 */
	public final int countBreaks() {
		int breaks = 0;
		int idx = 0;
		int size = this.items.size();
		for (; idx < size; idx++) {
			final TextToken token;
			if ((token = (TextToken) this.items.elementAt(idx)).kind == 5) {
				breaks++;
			}
		}
		return breaks;
	}

	/**
	 * Keeps only the last row rows. breaks starts at -1 because the trailing break closes the last
	 * row. With [a,B,b,B,c,B] and row 2, the scan stops at index 1, and a and its break are
	 * removed from the front. With fewer rows, nothing is removed.
	 */
	public final void dropLines(final int row) {
		int breaks = -1;
		this.totalHeight = 0;
		int idx = 0;
		int size = this.items.size();
		loop: for (idx = size - 1; idx >= 0; idx--) {
			TextToken token;
			if ((token = (TextToken) this.items.elementAt(idx)).kind == 5) {
				breaks++;
				if (breaks >= row) {
					this.totalHeight = row * TextLine.lineHeight;
					break loop;
				}
			}
		}
		for (; idx >= 0; idx--) {
			this.items.removeElementAt(0);
		}
	}

	/**
	 * Moves the cursor's first visible row and zeroes rowWraps.
	 */
	public final void setCursorRow(final int row) {
		if (cursor != null) {
			cursor.firstIndex = row;
		}
		TextLine.rowWraps = 0;
	}

	/**
	 * Sets the cursor's item count and zeroes colWraps.
	 */
	public final void setCursorCol(final int col) {
		if (cursor != null) {
			cursor.itemCount = col;
		}
		TextLine.colWraps = 0;
	}

	/**
	 * Builds an Item for each icon in savedItems with a nonzero number. The first text token after
	 * an icon becomes its label. A text token after one break is appended to that label, so a
	 * label wrapped over two rows is joined. Later text is ignored until the next icon. Returns
	 * null when nothing has been saved.
	 */
	public static Vector buildMenuItems() {
		final Vector tokens = TextLine.savedItems;
		final Vector menuItems = new Vector();
		int labelItem = 0;
		int afterBreak = 0;
		int labelState = 0;
		if (tokens == null) {
			return null;
		}
		for (int i = 0; i < tokens.size(); i++) {
			TextToken token;
			if ((token = (TextToken) tokens.elementAt(i)).kind == 0) {
				if (token.number != 0) {
					menuItems.addElement(new Item(token.number, token.number, 1));
					labelItem = menuItems.size();
					labelState = 0;
				}
			} else if (token.kind == 1) {
				if (labelState == 1) {
					labelState = 0;
					labelItem = 0;
				}
				if (labelItem != 0) {
					final Item item = (Item) menuItems.elementAt(labelItem - 1);
					if (afterBreak == 0) {
						item.label = token.text;
						labelState = 1;
					} else {
						item.label = item.label + token.text;
						labelItem = 0;
						labelState = 0;
					}
					afterBreak = 0;
				}
			} else if (token.kind == 5) {
				if (labelState == 1) {
					labelState = 2;
				}
				afterBreak = 1;
			}
		}
		return menuItems;
	}
}
