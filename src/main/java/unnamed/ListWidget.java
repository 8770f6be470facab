/*
 * Keeps a list of string items laid out in a grid of fixed-size cells, moves a selection through
 * it on direction keys, and paints the visible rows with optional icons and per-item colors. The
 * cell size, together with innerWidth and innerHeight (which resetFont copies from the widget
 * size), gives columns and visibleRows; setItems then derives rowCount from itemCount. onInput and
 * setSelectedIndex keep selectedIndex, cursorRow (the selected row) and scrollOffset (the first
 * painted row) in step, and paint reads them. Moving the selection fires listener command 1, and
 * confirming fires command 0. loadFrom reads the common header, then the list fields, and sets the
 * cell size before the items so the grid uses the loaded size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListWidget extends Widget {
	/**
	 * Indexed like the items; paint skips null entries and indexes past the end of this array.
	 */
	private Sprite[] icons;

	private Vector items;
	/**
	 * When non-null, paint reads itemColors[idx] for every painted item, so it must cover every
	 * index below itemCount.
	 */
	public int[] itemColors;

	public int cellWidth;
	public int cellHeight;
	/**
	 * Can be smaller than items.size() after setRange; navigation and painting stop at itemCount.
	 */
	public int itemCount;
	public int selectedIndex;
	private int innerWidth;
	private int innerHeight;
	/**
	 * rowCount is itemCount divided by columns, rounded up.
	 */
	int rowCount;
	int columns;
	int visibleRows;
	int cursorRow;
	int scrollOffset;
	private Sprite arrowIndicator;
	/**
	 * iconWidth is the widest icon, reserved to the left of every item's text so the text lines
	 * up.
	 */
	private int iconWidth;
	private int maxTextWidth;

	public final void setItems(Object[] itemArray) {
		if (itemArray == null) {
			return;
		}
		// With flag 1024 the height is fitted to every item plus 12 pixels, e.g. 5 items of height
		// 20 give 112, and the widget sits 20 pixels above the screen bottom; setSize ignores the
		// zero width.
		if ((this.styleFlags & 1024) != 0) {
			int height = itemArray.length * this.cellHeight + 12;
			setSize(0, height);
			setPosition(this.x, MainCanvas.screenHeight - this.height - 20);
		}
		this.items.removeAllElements();
		for (int i = 0; i < itemArray.length; i++) {
			this.items.addElement(itemArray[i]);
		}
		int textHeight = this.items.size() * this.font.getHeight();
		if (this.innerHeight < textHeight) {
			this.innerHeight = textHeight;
		}
		// Recopies innerWidth and innerHeight from the widget size (the new height under flag
		// 1024) and remeasures the new items.
		resetFont();
		// Counts the whole cells that fit, at least 1: width 100 with cellWidth 30 gives 3
		// columns.
		this.columns = this.innerWidth / this.cellWidth;
		this.visibleRows = this.innerHeight / this.cellHeight;
		if (this.columns == 0) {
			this.columns = 1;
		}
		if (this.visibleRows == 0) {
			this.visibleRows = 1;
		}
		this.itemCount = this.items.size();
		if (this.columns != 0) {
			// Rounds up: 7 items in 3 columns give 2 rows plus a partial one, so 3.
			this.rowCount = this.itemCount / this.columns;
			if (this.itemCount % this.columns != 0) {
				this.rowCount++;
			}
		}
	}

	private void recomputeMaxWidth() {
		if (this.items == null) {
			return;
		}
		// The widest text is measured only under flag 67108864, which is the only case paint uses
		// it; each item must be a String.
		if ((this.styleFlags & 67108864) != 0) {
			this.maxTextWidth = 0;
			int size = this.items.size();
			for (int i = 0; i < size; i++) {
				int stringWidth = GameConstants.defaultFont.stringWidth((String) this.items.elementAt(i));
				if (stringWidth > this.maxTextWidth) {
					this.maxTextWidth = stringWidth;
				}
			}
		}
	}

	public final String[] getItems() {
		String[] arr = new String[this.items.size()];
		// An empty list yields null, not an empty array.
		if (this.items.size() == 0) {
			return null;
		}
		this.items.copyInto(arr);
		return arr;
	}

	public final String getSelectedItem() {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException if selectedIndex is -1 or the
		// list is empty.
		return (String) this.items.elementAt(this.selectedIndex);
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final void setSelectedIndex(int index) {
		// Indexes outside 0..itemCount-1 are ignored. Scrolling puts the selected row on top,
		// clamped so the last page stays full: with 10 rows and 4 visible, a selection in row 8
		// scrolls to row 6.
		if (index >= 0 && index < this.itemCount) {
			this.selectedIndex = index;
			this.scrollOffset = this.selectedIndex / this.columns;
			this.cursorRow = this.scrollOffset;
			if (this.rowCount < this.visibleRows) {
				this.scrollOffset = 0;
			} else {
				if (this.scrollOffset > this.rowCount - this.visibleRows) {
					this.scrollOffset = this.rowCount - this.visibleRows;
				}
			}
		}
	}

	/**
	 * Limits the selectable items to count and selects item first.
	 */
	public final void setRange(int first, int count) {
		// Set before selecting so the range check in setSelectedIndex uses the new count.
		this.itemCount = count;
		setSelectedIndex(first);
	}

	public final void clearItems() {
		// The selection and scroll fields are left as they were.
		if (this.items != null) {
			this.items.removeAllElements();
		}
		this.itemCount = 0;
		this.rowCount = 0;
	}

	public final void setItem(String item, int index) {
		// Only replaces an existing element, and maxTextWidth is not remeasured.
		this.items.setElementAt(item, index);
	}

	public final void setCellSize(int cw, int ch) {
		// Columns and visibleRows are derived only in setItems, so this must come before it.
		this.cellWidth = cw;
		this.cellHeight = ch;
	}

	public final void onInput(int direction, int action, int pointerX, int pointerY) {
		// Action keys 6 and 1 confirm with command 0. Otherwise a direction moves the selection,
		// unless selectedIndex is -1.
		if (action != GameConstants.keyCodes[6] && action != GameConstants.keyCodes[1]) {
			if (direction != 0 && this.selectedIndex != -1) {
				if (direction == GameConstants.keyCodes[5]) {
					this.cursorRow++;
					// Moving down past the last row wraps to the first item through clearState.
					if (this.cursorRow >= this.rowCount) {
						clearState();
					} else {
						if (this.selectedIndex < this.itemCount - 1) {
							this.selectedIndex += this.columns;
							if (this.selectedIndex >= this.itemCount) {
								// Landing past the end of a short last row goes to that row's last
								// item. For example, with 3 columns and 7 items, 4 + 3 = 7 becomes
								// 6.
								this.selectedIndex = this.itemCount - 1;
							}
						}
						// Scrolls one row while rows remain below the window and the selected row
						// is at or past visibleRows.
						if (this.scrollOffset + this.visibleRows < this.rowCount && this.selectedIndex / this.columns >= this.visibleRows) {
							this.scrollOffset++;
						}
					}
					if (this.listener != null) {
						this.listener.onCommand(1, this);
					}
				} else if (direction == GameConstants.keyCodes[4]) {
					this.cursorRow--;
					if (this.cursorRow < 0) {
						// Moving up from the first row wraps to the last item; setSelectedIndex
						// also scrolls to the last page.
						setSelectedIndex(this.itemCount - 1);
						this.cursorRow = this.selectedIndex / this.columns;
					} else {
						this.selectedIndex -= this.columns;
						if (this.selectedIndex < 0) {
							this.selectedIndex = 0;
						}
						// Scrolls up one row when the cursor moves just above the first painted
						// row.
						if (this.scrollOffset == this.cursorRow + 1) {
							this.scrollOffset--;
						}
						if (this.scrollOffset < 0) {
							this.scrollOffset = this.itemCount - 1;
						}
					}
					if (this.listener != null) {
						this.listener.onCommand(1, this);
					}
				} else if (direction == GameConstants.keyCodes[2] && (this.styleFlags & 131072) == 0) {
					this.selectedIndex--;
					this.cursorRow = this.selectedIndex / this.columns;
					if (this.selectedIndex < 0) {
						this.selectedIndex = this.itemCount - 1;
						this.cursorRow = this.rowCount - 1;
						this.cursorRow = this.selectedIndex / this.columns;
					}
					if (this.scrollOffset == this.cursorRow + 1) {
						this.scrollOffset--;
					}
					if (this.scrollOffset < 0) {
						this.scrollOffset = this.itemCount - 1;
					}
					// Landing on the last row of a list taller than the window shows the last
					// page.
					if (this.cursorRow == this.rowCount - 1 && this.rowCount >= this.visibleRows) {
						this.scrollOffset = this.rowCount - this.visibleRows;
					}
					if (this.listener != null) {
						this.listener.onCommand(1, this);
					}
				} else if (direction == GameConstants.keyCodes[3] && (this.styleFlags & 131072) == 0) {
					this.selectedIndex++;
					this.cursorRow = this.selectedIndex / this.columns;
					if (this.selectedIndex >= this.itemCount) {
						this.selectedIndex = 0;
						this.cursorRow = 0;
						this.cursorRow = this.selectedIndex / this.columns;
					}
					// With 3 visible rows and scrollOffset 0, moving into row 3 makes cursorRow -
					// scrollOffset equal 3, so the list scrolls to 1.
					int shownRows = this.rowCount < this.visibleRows ? this.rowCount : this.visibleRows;
					if (this.cursorRow - this.scrollOffset == shownRows) {
						this.scrollOffset++;
					}
					if (this.cursorRow == 0) {
						this.scrollOffset = 0;
					}
					if (this.listener != null) {
						this.listener.onCommand(1, this);
					}
				}
			}
		} else if (this.listener != null) {
			this.listener.onCommand(0, this);
		}
	}

	public final void clearState() {
		this.cursorRow = 0;
		this.scrollOffset = 0;
		this.selectedIndex = 0;
	}

	public final int getLink(int keyCode) {
		// Leaves the list only from its edges: left from the first column, right from the last, up
		// from the first row, and down from the last row or where no item lies below. With 3
		// columns, 7 items and item 4 selected, 4 + 3 = 7 reaches the count, so down follows
		// downLink.
		if (keyCode == GameConstants.keyCodes[2] && this.leftLink != -1 && this.selectedIndex % this.columns <= 0) {
			return this.leftLink;
		}
		if (keyCode == GameConstants.keyCodes[3] && this.rightLink != -1 && this.selectedIndex % this.columns >= this.columns - 1) {
			return this.rightLink;
		}
		if (keyCode == GameConstants.keyCodes[4] && this.upLink != -1 && this.cursorRow <= 0) {
			return this.upLink;
		}
		if (keyCode == GameConstants.keyCodes[5] && this.downLink != -1 && (this.cursorRow + 1 >= this.rowCount || this.selectedIndex + this.columns >= this.itemCount)) {
			return this.downLink;
		}
		return -1;
	}

	public final void setSelected(boolean selected) {
		super.setSelected(selected);
	}

	public final void setIcons(Sprite[] icons) {
		this.icons = icons;
		this.iconWidth = 0;
		if (this.icons != null) {
			int len = this.icons.length;
			// iconWidth becomes the widest non-null icon.
			for (int i = 0; i < len; i++) {
				if (this.icons[i] != null && this.iconWidth < this.icons[i].getWidth()) {
					this.iconWidth = this.icons[i].getWidth();
				}
			}
		}
		recomputeMaxWidth();
	}

	public final int getContentHeight() {
		// Counts all stored items, not itemCount, rounding rows up, times cellHeight.
		if (this.items.size() % this.columns == 0) {
			return (this.items.size() / this.columns) * this.cellHeight;
		}
		return (this.items.size() / this.columns + 1) * this.cellHeight;
	}

	public final void setItemColors(int[] colors) {
		this.itemColors = colors;
	}

	public ListWidget(int width, int height, int rows, int cols, int visibleRows, int itemCount) {
		// The parameters are not used. The list starts at 10 by 10 with 20 by 20 cells and a 1 by
		// 1 grid, and resetFont creates the item vector.
		super(10, 10, 0);
		this.items = null;
		this.arrowIndicator = null;
		this.maxTextWidth = 0;
		this.width = 10;
		this.height = 10;
		this.cellWidth = 20;
		this.cellHeight = 20;
		this.columns = 1;
		this.visibleRows = 1;
		resetFont();
	}

	public final void resetFont() {
		super.resetFont();
		// The vector is created here, which is why the constructor calls this before anything
		// touches items.
		if (this.items == null) {
			this.items = new Vector();
		}
		this.innerWidth = this.width;
		this.innerHeight = this.height;
		if (this.icons != null && this.icons[0] != null && this.iconWidth < this.icons[0].getWidth()) {
			this.iconWidth = this.icons[0].getWidth();
		}
		recomputeMaxWidth();
	}

	public final void onUpdate() {
	}

	public static Widget loadFrom(int widgetCode, byte kind, DataInputStream stream) throws IOException {
		ListWidget list = new ListWidget(20, 20, 10, 10, 0, -1);
		Widget.loadFrom(list, widgetCode, kind, stream);
		// After the header come a skipped byte, the underscore-joined items, a count-prefixed run
		// of unsigned cell sizes and a skipped int. Fewer than two sizes make cellSizes[1] throw.
		stream.readByte();
		String str = stream.readUTF();
		byte sizeCount = stream.readByte();
		int[] cellSizes = new int[sizeCount];
		for (int i = 0; i < sizeCount; i++) {
			cellSizes[i] = Utils.unsignedByte(stream.readByte());
		}
		stream.readInt();
		// Copies the loaded width and height into innerWidth and innerHeight before the grid is
		// computed.
		list.resetFont();
		list.setCellSize(cellSizes[0], cellSizes[1]);
		// Items are stored as one string separated by underscores.
		if (str.length() > 0) {
			list.setItems(Utils.split(str, "_"));
		}
		return list;
	}

	public final void paint(Graphics g, boolean highlighted) {
		g.setFont(this.font);
		g.setColor(98, 0, 0);
		int scroll = 0;
		// Unless flag 128 is set, the list is shifted up by its group's entry in the offset table;
		// a list wholly off screen draws nothing.
		if ((this.styleFlags & 128) == 0) {
			scroll = getPackedOffset(this.id);
		}
		int top;
		if (isOutOfBounds(top = this.y - scroll, this.height)) {
			return;
		}
		// Centers the grid: width 100 with 3 cells of 30 starts 5 pixels in.
		int startX = this.x + (this.width - this.columns * this.cellWidth) / 2;
		int y = top + 1;
		// Unless flag 32 is set, an inset panel is drawn and rows start 2 pixels lower inside it.
		if ((this.styleFlags & 32) == 0) {
			Utils.drawInsetPanel(g, this.x - 2, top - 2, this.width + 4, this.height, 2, GameConstants.themeBackground);
			y += 2;
		}
		if (this.items.size() <= 0) {
			return;
		}
		int startXBackup = startX;
		int col = 0;
		// Only rows scrollOffset up to scrollOffset + visibleRows - 1 are painted: with offset 1,
		// 2 visible rows and 3 columns, items 3 to 8.
		int start = this.scrollOffset * this.columns;
		int end = (this.scrollOffset + this.visibleRows) * this.columns;
		if (end > this.itemCount) {
			end = this.itemCount;
		}
		for (int idx = start; idx < end; idx++) {
			int textOffset = 0;
			int iconSpace = 0;
			if (this.icons != null && idx < this.icons.length && this.icons[idx] != null) {
				iconSpace = 2;
			}
			if (col < this.columns) {
				String item = (String) this.items.elementAt(idx);
				// Flag 67108864 centers each cell's content. With flag 2 every item shares an
				// offset based on the widest text so they line up; without it each item is
				// centered on its own width. Without centering, flag 2 gives a fixed 6-pixel
				// indent.
				if ((67108864 & this.styleFlags) != 0) {
					if ((this.styleFlags & 2) != 0) {
						textOffset = (this.cellWidth - this.maxTextWidth - this.iconWidth - iconSpace) / 2;
						if (textOffset < 0) {
							textOffset = 0;
						}
					} else {
						textOffset = (this.cellWidth - GameConstants.defaultFont.stringWidth(item) - this.iconWidth - iconSpace) / 2;
					}
				} else if ((this.styleFlags & 2) != 0) {
					textOffset = 6;
				} else {
					textOffset = 0;
				}
				if (item != null) {
					// Flag 512 highlights only the selected item, with a panel sized to its text.
					// Otherwise every cell gets a rounded box, the selected one in the selection
					// colors. Either way the highlight shows only while the widget is selected.
					if ((this.styleFlags & 512) != 0) {
						if (idx == this.selectedIndex && isSelected()) {
							Utils.drawInsetPanel(g, startX, y + 2, textOffset + GameConstants.defaultFont.stringWidth(item) + 13, this.cellHeight - 2, 0, GameConstants.themeHint);
						}
					} else {
						if (idx == this.selectedIndex && isSelected()) {
							Utils.drawRoundedBox(g, startX + 1, y + 1, this.cellWidth - 2, this.cellHeight - 2, GameConstants.themeTitle, GameConstants.themeSelect, GameConstants.themeHint);
						} else {
							Utils.drawRoundedBox(g, startX + 1, y + 1, this.cellWidth - 2, this.cellHeight - 2, GameConstants.themeText, GameConstants.themeAccent, GameConstants.themeButton);
						}
					}
					int textColor = this.color;
					if (this.itemColors != null) {
						textColor = this.itemColors[idx];
					}
					Utils.drawShadowText(g, item, startX + textOffset + this.iconWidth + iconSpace, y + 2 + ((this.cellHeight - 2 - this.font.getHeight() + Utils.fontHeight) >> 1), this.font, textColor, 0);
				}
				if (iconSpace == 2) {
					this.icons[idx].drawAt(g, startX + textOffset, y + (this.cellHeight - this.icons[idx].getHeight() >> 1) + 1, 0);
				}
				startX += this.cellWidth;
				col++;
			} else {
				// Row is full: move to the next row and revisit this item.
				col = 0;
				startX = startXBackup;
				y += this.cellHeight;
				idx--;
				// Stops once rows run past the screen bottom.
				if (y > MainCanvas.screenHeight) {
					break;
				}
			}
		}
		// Arrows appear only when rows exceed the window: up unless on the first row, down unless
		// on the last. The sprite is created the first time it is needed and is drawn from the
		// next paint on.
		if (this.visibleRows < this.rowCount) {
			if (this.cursorRow != 0) {
				if (this.arrowIndicator == null) {
					this.arrowIndicator = new Sprite(5710509, 0);
				} else {
					this.arrowIndicator.drawAt(g, this.x + (this.width >> 1) - 3, top - 3, 5);
				}
			}
			if (this.cursorRow != this.rowCount - 1) {
				if (this.arrowIndicator == null) {
					this.arrowIndicator = new Sprite(5710509, 0);
					return;
				}
				this.arrowIndicator.drawAt(g, this.x + (this.width >> 1) - 3, top + this.height - 3, 6);
			}
		}
	}

	public final int getCellY(int idx) {
		// An index of -1 means the selected item; the row is offset by the scrolled rows.
		if (idx == -1) {
			return this.y + (this.selectedIndex / this.columns) * this.cellHeight - this.scrollOffset * this.cellHeight;
		}
		return this.y + (idx / this.columns) * this.cellHeight - this.scrollOffset * this.cellHeight;
	}

	public final int getCellX(int idx) {
		// An index of -1 means the selected item; the column times cellWidth is added to x.
		if (idx == -1) {
			return this.x + (this.selectedIndex % this.columns) * this.cellWidth;
		}
		return this.x + (idx % this.columns) * this.cellWidth;
	}

	public final int getItemCount() {
		return this.itemCount;
	}
}
