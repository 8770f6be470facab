/*
 * Keeps a scrolling list of TextLine rows, capped at maxItems, and draws and navigates them.
 * addItem parses text to fit the usable width, appends it and calls trimItems, which drops the
 * oldest rows and recounts totalHeight. onInput sends keys through scrollAndLayout, which moves
 * scrollPos within the range set by showLines and copies it into TextLine's static focus index.
 * The same method hit-tests pointer presses and asks GameScreen to scroll when the selected row
 * nears the screen bottom. paint draws rows from the top until they pass the widget's height or
 * the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList
  extends Widget
{
  public int itemCount;
  public int firstIndex;
  public int scrollPos;
  public int totalHeight;
  /**
   * TextLine rows in insertion order; index 0 is the oldest, and it is the first removed when the
   * list grows past maxItems.
   */
  public Vector items;
  public int maxItems;
  /**
   * Last TextLine.getSelectedY value acted on, so scrollAndLayout only reacts when the selected
   * row's y changes.
   */
  private int lastHeight = 0;
  public int rowSpacing;

  public ItemList(int width, int height, int maxItems, int styleFlags, int fontSize)
  {
    super(width, height, styleFlags);
    this.items = new Vector(1);

    this.maxItems = maxItems;
    super.resetFont();
    this.rowSpacing = 11;
  }

  public final void resetFont() {
    super.resetFont();
  }

  public final void clear() {
    this.items.removeAllElements();
    this.totalHeight = 0;
  }

  public final TextLine addItem(String text, boolean manualWrap) {
    // With style bit 2 the rows sit inside an inset panel, so 8 pixels are taken off the wrap
    // width, matching the 8-pixel shift in paint.
    int lineWidth = this.width;
    if ((2 & this.styleFlags) != 0)
      lineWidth -= 8;
    if (lineWidth > 0)
      try {
        TextLine textLine;
        (textLine = TextLine.parseText(text, lineWidth, manualWrap, false)).cursor = this;
        this.items.addElement(textLine);
        trimItems();

        return textLine;
      } catch (Exception exception) {
        // A parse or trim failure adds nothing the caller can use; null is returned, as it also is
        // when the width is 0 or less.
        return null;
      }
    return null;
  }

  public final void refresh()
  {
    setSize(0, this.totalHeight);
  }

  public final TextLine addItemNoWrap(String text) {
    return addItem(text, false);
  }

  /**
   * Returns the largest measureWidth() among the rows, or 0 for an empty list.
   */
  public final int getMaxHeight() {
    if (this.items.size() <= 0) return 0;
    TextLine tallestItem = (TextLine)this.items.elementAt(0);
    for (int itemIndex = 0; itemIndex < this.items.size(); itemIndex++)
    {
      if (tallestItem.measureWidth() < ((TextLine)this.items.elementAt(itemIndex)).measureWidth())
      {
        tallestItem = (TextLine)this.items.elementAt(itemIndex);
      }
    }
    return tallestItem.measureWidth();
  }

  public final int getTotalHeight() {
    return this.totalHeight;
  }

  public void recalcHeight() {
    this.totalHeight = 0;
    for (int itemIndex = 0; itemIndex < this.items.size(); itemIndex++)
    {
      TextLine line = (TextLine)this.items.elementAt(itemIndex);
      this.totalHeight += line.getTotalHeight();
    }
  }

  /**
   * Up leaves the list only once scrollPos is at most TextLine.minIndex; down leaves only when
   * TextLine.setFocusIndex returns a maxIndex more than one step past scrollPos.
   */
  public final int getLink(int keyCode) {
    // -1 means focus stays here; left and right leave whenever the matching link is set.
    int link = -1;
    if (keyCode == GameConstants.keyCodes[2] && this.leftLink != -1) {
      link = this.leftLink;
    } else if (keyCode == GameConstants.keyCodes[3] && this.rightLink != -1) {
      link = this.rightLink;
    } else if (keyCode == GameConstants.keyCodes[4] && this.upLink != -1 && this.scrollPos <= TextLine.minIndex) {
      link = this.upLink;
    } else if (keyCode == GameConstants.keyCodes[5] && this.downLink != -1 && TextLine.setFocusIndex(this.scrollPos) - 1 > this.scrollPos) {
      link = this.downLink;
    }
    return link;
  }

  /**
   * A nonzero eventType replaces keyCode as the key to act on.
   */
  public final void scrollAndLayout(int eventType, int keyCode, int x, int y) { int key = eventType == 0 ? keyCode : eventType;
    int offset = getPackedOffset(this.id);
    int rowY;
    // startY is the list's drawn top, computed the same way as in paint; rowY then walks down one
    // row per hit test.
    int startY = rowY = this.y - offset;
    if ((key == GameConstants.keyCodes[4]) || (key == GameConstants.keyCodes[2])) {
      if (this.scrollPos > this.firstIndex) {
        this.scrollPos -= 1;
        TextLine.setFocusIndex(this.scrollPos);
      }
    } else if (((key == GameConstants.keyCodes[5]) || (key == GameConstants.keyCodes[3])) &&
      (this.itemCount - 1 > this.scrollPos)) {
      this.scrollPos += 1;
      TextLine.setFocusIndex(this.scrollPos);
    }

    // (-1, -1) means no pointer event. hitTest returns the y below the row it tested, or -999 when
    // the pointer is on it.
    if ((x != -1) && (y != -1))
      for (int itemIndex = 0; itemIndex < this.items.size(); itemIndex++)
      {
        TextLine line = (TextLine)this.items.elementAt(itemIndex);
        // -999 marks the item under the pointer
        if ((rowY = line.hitTest(this.x + 1, rowY, x, y)) == -999) {
          this.scrollPos = TextLine.getFocusIndex();
          break;
        }
        // Stops testing once the rows walked fill the widget's height, since lower rows are not on
        // screen.
        if (this.height - (rowY - startY) <= 0) break;
      }
    // Scrolls only when the selected y changed, is positive and lies below the list top. Example:
    // with screenHeight 320, a selected y of 290 is under 300 and is only recorded, while 310
    // triggers updateScroll.
    if (this.lastHeight != TextLine.getSelectedY()) {
      if (TextLine.getSelectedY() > 0) {
        if (TextLine.getSelectedY() > startY) {
          this.lastHeight = TextLine.getSelectedY();
          if (this.lastHeight < MainCanvas.screenHeight - 20) {
            return;
          }
          // Screens 9 and 158, taken from id / 1000, are never scrolled this way.
          if ((this.id / 1000 != 9) && (this.id / 1000 != 158))
          {
            GameScreen.updateScroll(this.id / 1000, TextLine.getSelectedY() - startY, this.y);
          }
        } } }
  }

  public final void onInput(int eventType, int keyCode, int x, int y) {
    scrollAndLayout(eventType, keyCode, x, y);
    // Navigation runs first, so the listener sees the updated scrollPos when keyCodes[6] or
    // keyCodes[1] fires command 2.
    if ((keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) &&
      (this.listener != null)) {
      this.listener.onCommand(2, this);
    }
  }

  public final void paint(Graphics g, boolean flag) {
    int lineHeight = getPackedOffset(this.id);
    int xPos = this.x;
    int yPos = this.y - lineHeight;
    // Draws nothing when the list is off screen, so the clip is not changed and no overlay is
    // drawn.
    if (isOutOfBounds(this.y - lineHeight, this.height)) {
      return;
    }
    int textTop = yPos;
    int usableHeight = this.height;
    boolean selected = false;
    if (isSelected()) selected = true;
    if ((8 & this.styleFlags) != 0) g.setClip(xPos, this.y, this.width, this.height);
    // Panel style: text moves 8 right and 3 down, and 6 pixels of height are lost to the panel
    // border.
    if ((2 & this.styleFlags) != 0)
    {
      Utils.drawInsetPanel(g, this.x - 2, this.y - lineHeight, this.width + 4, this.height + 10, 4, GameConstants.themeBackground);
      xPos += 8;
      yPos += 3;
      textTop = yPos;
      usableHeight -= 6;
    }

    for (int i = 0; i < this.items.size(); i++) {
      TextLine item = (TextLine)this.items.elementAt(i);
      // Each row returns the y where the next one starts; drawing stops after the first row that
      // ends past the usable height or the screen.
      yPos = item.paint(g, xPos + 2, yPos, this.width, 0, selected);
      if ((yPos - textTop > usableHeight) || (yPos > MainCanvas.screenHeight)) break;
    }
    Utils.resetClip(g);
    ChatPanel.drawOverlayIfIdle(g, HudPanel.isBusy);
  }

  /**
   * Underscores separate rows. Each part goes through addItem, so only the last maxItems parts
   * survive.
   */
  public final void addParts(String input) {
    if ((input != null) && (input.length() > 0)) {
      String[] parts = Utils.split(input, "_");
      for (int i = 0; i < parts.length; i++) {
        addItem(parts[i], false);
      }
    }
  }

  public final int getItemCount() {
    return this.items.size();
  }

  /**
   * Sets the range scrollAndLayout keeps scrollPos in: from first up to count - 1.
   */
  public final void showLines(int first, int count) {
    this.firstIndex = first;
    this.itemCount = count;
  }

  /**
   * Removes from index 0 so the newest maxItems items remain, then recounts totalHeight as the sum
   * of the items' heights.
   */
  public final void trimItems() {
    if (this.items.size() > this.maxItems) {
      while (this.items.size() - this.maxItems > 0) {
        this.items.removeElementAt(0);
      }
    }
    recalcHeight();
  }
}
