package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list of wrapped TextLine items, capped at maxItems with the oldest dropped first.
 */
public final class ItemList
  extends Widget
{
  public int itemCount;
  public int firstIndex;
  public int scrollPos;
  public int totalHeight;
  public Vector items;
  public int maxItems;
  private int lastHeight = 0;

  public ItemList(int posX, int posY, int maxItems, int alignment, int fontSize)
  {
    super(posX, posY, alignment);
    this.items = new Vector(1);

    this.maxItems = maxItems;
    super.layout();
    this.rowSpacing = 11;
  }

  public final void layout() {
    super.layout();
  }

  public final void clear() {
    this.items.removeAllElements();
    this.totalHeight = 0;
  }

  /**
   * Wraps text to the width less the 8 px inset when flag 2 draws a panel; returns null if there
   * is no room or wrapping fails.
   */
  public final TextLine addItem(String text, boolean manualWrap) {
    int lineWidth = this.width;
    if ((2 & this.flags) != 0)
      lineWidth -= 8;
    if (lineWidth > 0)
      try {
        TextLine textLine;
        (textLine = TextLine.create(text, lineWidth, manualWrap, false)).owner = this;
        this.items.addElement(textLine);
        trimItems();

        return textLine;
      } catch (Exception exception) {
        return null;
      }
    return null;
  }

  public final void refresh()
  {
    scrollTo(0, this.totalHeight);
  }

  public final TextLine addItemNoWrap(String text) {
    return addItem(text, false);
  }

  public final int getMaxHeight() {
    if (this.items.size() <= 0) return 0;
    TextLine tallestItem = (TextLine)this.items.elementAt(0);
    for (int itemIndex = 0; itemIndex < this.items.size(); itemIndex++)
    {
      if (tallestItem.getHeight() < ((TextLine)this.items.elementAt(itemIndex)).getHeight())
      {
        tallestItem = (TextLine)this.items.elementAt(itemIndex);
      }
    }
    int itemHeight = tallestItem.getHeight();
    return itemHeight;
  }

  public final int getTotalHeight() {
    return this.totalHeight;
  }

  public void recalcHeight() {
    this.totalHeight = 0;
    for (int itemIndex = 0; itemIndex < this.items.size(); itemIndex++)
    {
      TextLine ti = (TextLine)this.items.elementAt(itemIndex);
      this.totalHeight += ti.getLines();
    }
  }

  /**
   * Up leaves the list only once scrollPos is within TextLine.maxPage of the top; down leaves only
   * when clampPage shows more than one step left.
   */
  public final int translateKey(int keyCode) {
    int leftCode = -1;
    if (keyCode == GameConstants.keyCodes[2] && this.leftCode != -1) {
      leftCode = this.leftCode;
    } else if (keyCode == GameConstants.keyCodes[3] && this.rightCode != -1) {
      leftCode = this.rightCode;
    } else if (keyCode == GameConstants.keyCodes[4] && this.upCode != -1 && this.scrollPos <= TextLine.maxPage) {
      leftCode = this.upCode;
    } else if (keyCode == GameConstants.keyCodes[5] && this.downCode != -1 && TextLine.clampPage(this.scrollPos) - 1 > this.scrollPos) {
      leftCode = this.downCode;
    }
    return leftCode;
  }

  /**
   * A nonzero eventType is treated as the key code itself, so pointer and key events share one
   * path.
   */
  public final void scrollAndLayout(int eventType, int keyCode, int x, int y) { int interactionMode = eventType == 0 ? keyCode : eventType;
    int offset = offsetOf(this.widgetType);
    int rowY;
    int startY = rowY = this.posY - offset;
    if ((interactionMode == GameConstants.keyCodes[4]) || (interactionMode == GameConstants.keyCodes[2])) {
      if (this.scrollPos > this.firstIndex) {
        this.scrollPos -= 1;
        TextLine.clampPage(this.scrollPos);
      }
    } else if (((interactionMode == GameConstants.keyCodes[5]) || (interactionMode == GameConstants.keyCodes[3])) &&
      (this.itemCount - 1 > this.scrollPos)) {
      this.scrollPos += 1;
      TextLine.clampPage(this.scrollPos);
    }

    if ((x != -1) && (y != -1))
      for (int itemIndex = 0; itemIndex < this.items.size(); itemIndex++)
      {
        TextLine ti = (TextLine)this.items.elementAt(itemIndex);
        // -999 marks the item under the pointer
        if ((rowY = ti.layoutAt(this.posX + 1, rowY, x, y)) == -999) {
          this.scrollPos = TextLine.firstPage();
          break;
        }
        // Stops laying out once the rows fill the list height.
        if (this.height - (rowY - startY) <= 0) break;
      }
    // When the laid-out content grows to within 20 px of the screen bottom, a popup is shown for
    // the overflow, except for widget groups 9 and 158.
    if (this.lastHeight != TextLine.currentY()) {
      if (TextLine.currentY() > 0) {
        if (TextLine.currentY() > startY) {
          this.lastHeight = TextLine.currentY();
          if (this.lastHeight < MainCanvas.screenHeight - 20) {
            return;
          }
          if ((this.widgetType / 1000 != 9) && (this.widgetType / 1000 != 158))
          {
            GameScreen.showPopup(this.widgetType / 1000, TextLine.currentY() - startY, this.posY);
          }
        } } }
  }

  /**
   * Select or keyCodes[1] fires command 2 after scrolling.
   */
  public final void handleKey(int eventType, int keyCode, int x, int y) {
    scrollAndLayout(eventType, keyCode, x, y);
    if ((keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) &&
      (this.listener != null)) {
      this.listener.onCommand(2, this);
    }
  }

  public final void paint(Graphics g, boolean flag) {
    int lineHeight = offsetOf(this.widgetType);
    int xPos = this.posX;
    int yPos = this.posY - lineHeight;
    if (isOffscreen(this.posY - lineHeight, this.height)) {
      return;
    }
    int y1 = yPos;
    int cliProfileIndex = this.height;
    boolean hasFlag = false;
    if (isFocused()) hasFlag = true;
    if ((8 & this.flags) != 0) g.setClip(xPos, this.posY, this.width, this.height);
    if ((2 & this.flags) != 0)
    {
      Utils.drawInsetPanel(g, this.posX - 2, this.posY - lineHeight, this.width + 4, this.height + 10, 4, GameConstants.themeBackground);
      xPos += 8;
      yPos += 3;
      y1 = yPos;
      // The panel border and inset take 6 px of usable height.
      cliProfileIndex -= 6;
    }

    for (int i = 0; i < this.items.size(); i++) {
      TextLine item = (TextLine)this.items.elementAt(i);
      yPos = item.paintAt(g, xPos + 2, yPos, this.width, 0, hasFlag);
      // Painting stops past the usable height or the screen bottom, so long lists skip offscreen
      // items.
      if ((yPos - y1 > cliProfileIndex) || (yPos > MainCanvas.screenHeight)) break;
    }
    Utils.resetClip(g);
    ChatPanel.drawTitle(g, HudPanel.isBusy);
  }

  public final void addParts(String input) {
    if ((input != null) && (input.length() > 0)) {
      // An underscore separates items; each part is added without manual wrapping.
      String[] v = Utils.split(input, "_");
      for (int i = 0; i < v.length; i++) {
        String k = v[i];
        addItem(k, false);
      }
    }
  }

  public final int getItemCount() {
    return this.items.size();
  }

  /**
   * Removes from index 0 so the newest maxItems items remain, then recounts totalHeight as the sum
   * of the items' line counts.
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
