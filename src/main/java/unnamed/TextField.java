/*
 * Edits a single-line or multi-line text value with phone-keypad multi-tap input. A digit key in
 * letter mode sets pendingText to one letter of that key's set, and further presses of the same
 * key within a second cycle through the set. commitPending later moves the pending letter into
 * text at cursorPos, either after a one-second pause or at once when pendingTime is cleared to 0
 * by another key, caret movement, leaving the field or getText. paint shows text with the pending
 * letter spliced in at the caret and a caret glyph that blinks every 100 ms.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextField
  extends Widget
{
  /**
   * Position within the current key's letter set; currentChar wraps it to 0 when it runs past the
   * set's end.
   */
  private byte tapIndex;

  // [0] = maximum length, [1] = input mode, [2] = last digit key pressed
  public int[] state = new int[3];

  /**
   * Time the pending letter was shown. Setting it to 0 makes the next commitPending insert the
   * letter at once.
   */
  private long pendingTime;

  /**
   * Letter shown at the caret but not yet part of text; empty means nothing is pending.
   */
  private String pendingText = "";

  private StringBuffer text = new StringBuffer("");

  private String[] cursorGlyphs = { "|", "" };
  private long blinkTime;
  /**
   * Index into cursorGlyphs, 0 or 1, so the caret alternates between "|" and nothing.
   */
  private byte blinkPhase;
  private int cursorPos;
  private long lastKeyTime;
  Vector lines;
  /**
   * Letter the last multi-tap press produced; empty means no tap cycle is under way.
   */
  private String lastKeyText = "";

  /**
   * Only initialText is used. The field starts with a 10-character limit and mode 0, and the caret
   * at 0, before the initial text.
   */
  public TextField(String initialText, int widgetId, int posY, int width, int height, int alignment)
  {
    super(0, 0, 0);
    this.text = this.text.append(initialText);
    this.lines = new Vector();
    this.state[0] = 10;
    this.state[1] = 0;
  }

  public final void setMode(int mode)
  {
    this.state[1] = mode;
  }

  /**
   * Left leaves only with the caret at the start and right only at the end, so arrow keys move the
   * caret inside the text first.
   */
  public final int getLink(int keyCode) {
    int link = -1;
    if (keyCode == GameConstants.keyCodes[2] && this.leftLink != -1 && this.cursorPos <= 0) {
      link = this.leftLink;
    } else if (keyCode == GameConstants.keyCodes[3] && this.rightLink != -1 && this.cursorPos >= this.text.length()) {
      link = this.rightLink;
    } else if (keyCode == GameConstants.keyCodes[4] && this.upLink != -1) {
      link = this.upLink;
    } else if (keyCode == GameConstants.keyCodes[5] && this.downLink != -1) {
      link = this.downLink;
    }
    // Leaving the field commits any pending letter at once, so it is not lost.
    if ((link != -1) && (!this.pendingText.equals(""))) {
      this.pendingTime = 0L;
      commitPending();
    }
    return link;
  }

  public final void onInput(int eventType, int keyCode, int x, int y) {
    // At the length limit digit keys do nothing and any pending letter is discarded.
    if (this.state[0] <= this.text.length()) {
      this.pendingText = "";
    } else {
      // Digit n is matched against keyCodes[n + 9], so keyCodes[9] through keyCodes[18] are the
      // keys 0 to 9.
      for (int digit = 0; digit < 10; digit++)
        if (MainCanvas.currentKey == GameConstants.keyCodes[(digit + 9)])
        {
          this.lastKeyTime = System.currentTimeMillis();
          // Mode 2 is numeric: the digit goes straight into text at the caret, with no pending
          // stage.
          if (this.state[1] == 2)
          {
            this.text.insert(this.cursorPos, digit);
            this.cursorPos += 1;
          } else if ((this.state[1] == 0) || (this.state[1] == 4))
          {
            // multi-tap: repeated presses of the same key cycle through its letters
            if (this.lastKeyText.equals(this.currentChar(GameConstants.keypadLetters[digit])))
            {
              this.pendingTime = 0L;
              this.pendingText = this.currentChar(GameConstants.keypadLetters[digit]);
              this.commitPending();
            }
            else {
              // A different key ends the previous cycle: its pending letter is committed
              // immediately and counting restarts at the first letter.
              if (this.state[2] != digit) {
                this.state[2] = digit;
                this.pendingTime = 0L;
                this.commitPending();
                this.tapIndex = 0;
              }
              // Example with set "abc": presses give pending "a", "b", "c", then tapIndex 3 wraps
              // to 0 and the fourth press gives "a" again.
              this.lastKeyText = (this.pendingText = this.currentChar(GameConstants.keypadLetters[digit]));
              this.tapIndex = ((byte)(this.tapIndex + 1));
              this.pendingTime = System.currentTimeMillis();
            }
          }
        }
      // Commits only if the last press was over a second ago; a fresh press keeps its letter
      // pending.
      commitPending();
    }
    // After a second with no digit key the tap cycle resets, so the next press of the same key
    // starts at its first letter.
    if (System.currentTimeMillis() - this.lastKeyTime > 1000L) {
      this.lastKeyTime = System.currentTimeMillis();
      this.tapIndex = 0;
      this.lastKeyText = "";
    }
    if (!this.lastKeyText.equals("")) this.blinkPhase = 0;
    String currentText = this.text.toString();
    // Both delete keys first cancel a pending letter; only when nothing is pending do they remove
    // the character before the caret.
    if ((keyCode == GameConstants.keyCodes[7]) || (keyCode == GameConstants.keyCodes[45])) {
      this.lastKeyText = "";
      this.tapIndex = 0;
      if (!this.pendingText.equals("")) {
        this.pendingText = "";
      } else { int textLen;
        if ((textLen = this.text.length()) > 0) {
          if (this.cursorPos <= 0) {
            return;
          }
          if (this.cursorPos > currentText.length()) {
            this.cursorPos = currentText.length();
          }
          // Example: text "abcd" with the caret at 2 becomes "a" + "cd" = "acd", and the caret
          // moves to 1.
          StringBuffer sb = Utils.appendString(null, currentText.substring(0, this.cursorPos - 1));

          if (this.cursorPos != textLen)
            sb = Utils.appendString(sb, currentText.substring(this.cursorPos, textLen));
          this.text = new StringBuffer("");
          this.text.append(sb.toString());
          this.cursorPos -= 1;
        }
      }
      if (this.cursorPos < 0) {
        this.cursorPos = 0;
        return;
      }
    } else if ((keyCode == GameConstants.keyCodes[6]) && (MainCanvas.currentKey != GameConstants.keyCodes[14])) {
      if (this.listener != null) {
        this.listener.onCommand(2, this);
      }
    }
    else if (keyCode == GameConstants.keyCodes[2]) {
      this.blinkTime = System.currentTimeMillis();
      this.blinkPhase = 0;
      // Caret moves commit the pending letter first and clamp the caret to the text, so the step
      // lands on real characters.
      this.pendingTime = 0L;
      if (this.cursorPos < 0) this.cursorPos = 0;
      if (this.cursorPos > currentText.length()) this.cursorPos = currentText.length();
      commitPending();
      if (this.cursorPos > 0) this.cursorPos -= 1;
    } else if (keyCode == GameConstants.keyCodes[3]) {
      this.blinkTime = System.currentTimeMillis();
      this.blinkPhase = 0;
      this.pendingTime = 0L;
      if (this.cursorPos < 0) this.cursorPos = 0;
      if (this.cursorPos > currentText.length()) this.cursorPos = currentText.length();
      commitPending();
      if (this.cursorPos < this.text.length()) this.cursorPos += 1;
    }
  }

  private String currentChar(String availableChars)
  {
    if (this.tapIndex >= availableChars.length()) this.tapIndex = 0;
    return availableChars.substring(this.tapIndex, this.tapIndex + 1);
  }

  /**
   * Returns true only when a letter was inserted: at the front when the caret is 0, spliced in
   * when inside the text, otherwise appended. The caret then moves past the new letter and the tap
   * cycle clears.
   */
  private boolean commitPending() {
    if (System.currentTimeMillis() - this.pendingTime > 1000L)
    {
      // An empty pending letter or a full field ends with nothing inserted and pendingText
      // cleared.
      if (this.pendingText.equals("") || this.state[0] <= this.text.length()) {
        this.pendingText = "";
        return false;
      }
      String current = this.text.toString();
      String newText;
      if (this.cursorPos == 0) { newText = this.pendingText + current;
      } else if ((this.cursorPos > 0) && (this.cursorPos < this.text.length()))
      {
        newText = current.substring(0, this.cursorPos) + this.pendingText + current.substring(this.cursorPos, current.length()); }
      else
        newText = current + this.pendingText;
      this.cursorPos += 1;
      this.text = new StringBuffer(newText);
      this.pendingText = "";
      this.tapIndex = 0;
      this.lastKeyText = "";
      this.lastKeyTime = System.currentTimeMillis();
      return true;
    }
    return false;
  }

  public final int getMode() {
    return this.state[1];
  }

  /**
   * Folds any pending character into text at the caret so callers see everything typed; the
   * returned buffer is the live field text, not a copy.
   */
  public final StringBuffer getText() {
    this.pendingTime = 0L;
    commitPending();
    return this.text;
  }

  /**
   * Replaces text with the concatenation of lines; the caret is left where it was.
   */
  public final StringBuffer rebuildText() {
    this.text = new StringBuffer("");
    int lineCount = this.lines.size();
    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
      this.text.append(this.lines.elementAt(lineIndex));
    }
    return this.text;
  }

  /**
   * Maps the field's modes to MIDP TextField constraints; any mode other than 2 and 4 gets ANY.
   */
  public static int toInputFlag(int mode) {
    switch (mode) {
    case 0:
      return javax.microedition.lcdui.TextField.ANY;
    case 2:
      return javax.microedition.lcdui.TextField.NUMERIC;
    case 4:
      return javax.microedition.lcdui.TextField.PASSWORD;
    }
    return javax.microedition.lcdui.TextField.ANY;
  }

  public final int getIntValue()
  {
    String value;

    // Needs mode bit 2 and non-empty text; otherwise -1. Text that is not a valid integer makes
    // Integer.parseInt throw NumberFormatException.
    if (((this.state[1] & 0x2) != 0) && ((value = this.text.toString()).compareTo("") != 0)) {
      return Integer.parseInt(value);
    }
    return -1;
  }

  public final void setMaxLength(int maxLength)
  {
    this.state[0] = maxLength;
  }

  public final int getMaxLength() {
    return this.state[0];
  }

  /**
   * The caret moves to the end of the new text.
   */
  public final void setText(String text) {
    this.text = null;
    this.cursorPos = text.length();
    this.text = new StringBuffer("");
    this.text.append(text);
  }

  /**
   * Flips blinkPhase between 0 and 1 at most once per 100 ms; it is only called from paint, so the
   * caret blinks only while the field is drawn selected.
   */
  private void tickBlink() {
    if (System.currentTimeMillis() - this.blinkTime >= 100L)
    {
      this.blinkTime = System.currentTimeMillis();
      this.blinkPhase = ((byte)(this.blinkPhase + 1));
      if (this.blinkPhase > 1) this.blinkPhase = 0;
    }
  }

  public final void paint(Graphics g, boolean highlighted) {
    g.setFont(this.font);
    int top = this.y - getPackedOffset(this.id);
    int fontHeight = this.font.getHeight();
    int caretInset = 1;
    // Rows of font height that fit in the field, at least 1. Shift binds looser than minus, so
    // lineYOffset is half of the row height minus fontHeight: height 40 and fontHeight 14 give 2
    // rows and (20 - 14) >> 1 = 3.
    int linesPerPage = this.height > fontHeight ? this.height / fontHeight : 1;
    int lineYOffset = this.height / linesPerPage - fontHeight >> 1;
    int pixelWidth = 0;
    int caretX = 0;
    int caretLine = 0;
    String text = this.text.toString();
    // Mode 4 masks every committed character with "*".
    if (this.state[1] == 4) {
      int maskLen = text.length();
      text = "";
      for (int maskIdx = 0; maskIdx < maskLen; maskIdx++) {
        text = text + "*";
      }
    }
    // Unselected fields, and any field in mode 16, get a plain bevel box with no caret or pending
    // letter.
    if ((!isSelected()) || (this.state[1] == 16)) {
      Utils.drawBevelBox(g, this.x, top, this.width, this.height, 13552590, 0, GameConstants.colorPalette[10]);
    }
    else
    {
      Utils.drawInsetPanel(g, this.x, top, this.width, this.height, 0, 16777215);
      g.setColor(0);
      g.drawLine(this.x, top, this.x + this.width, top);
      g.drawLine(this.x, top, this.x, top + this.height);
      // The pending letter is shown at the caret, the same place commitPending will put it.
      if (this.cursorPos == 0)
        text = this.pendingText + text;
      else if ((this.cursorPos > 0) && (this.cursorPos < this.text.length()) && (!this.pendingText.equals("")))
      {
        text = text.substring(0, this.cursorPos) + this.pendingText + text.substring(this.cursorPos, text.length()); } else {
        if (this.cursorPos >= this.text.toString().length())
          text = text + this.pendingText;
      }
      // caretX sums the widths of the characters before the caret plus the pending letter; if the
      // caret points past the shown text, cursorPos is pulled back to its length.
      for (int i = 0; i < this.cursorPos + this.pendingText.length(); i++)
      {
        if (text.length() > i)
          caretX += this.font.charWidth(text.charAt(i));
        else {
          this.cursorPos = text.length();
        }
      }

      caretInset = 1;
      if (caretX < this.width) {
        g.drawString(this.cursorGlyphs[this.blinkPhase], this.x + caretInset + caretX, top + lineYOffset, 0);
      }

      tickBlink();
    }
    // Style bit 0x10 draws the lines vector one per row instead of the text string, stopping
    // before a row would cross the field's bottom edge.
    if ((this.styleFlags & 0x10) != 0)
    {
      if (isSelected())
      {
        Utils.drawInsetPanel(g, this.x, top, this.width, this.height, 0, 16777215);

        g.setColor(0);
        g.drawLine(this.x, top, this.x + this.width, top);
        g.drawLine(this.x, top, this.x, top + this.height);
      }

      int n = this.lines.size();
      for (int k = 0; k < n; k++)
      {
        if (top + lineYOffset + fontHeight * (k + 1) > top + this.height) {
          break;
        }

        String line = (String)this.lines.elementAt(k);
        g.setColor(0);
        g.drawString(line, 2 + this.x, top + lineYOffset + fontHeight * k, 0);
      }

      if (isSelected())
      {
        pixelWidth = 0;
        caretLine = 0;
        // In multi-line mode the caret follows the end of the last line, or sits at the start of
        // row 0 when there are no lines.
        if (n > 0) {
          String line = (String)this.lines.elementAt(n - 1);
          for (int i = 0; i < line.length(); i++)
            if (line.length() > i)
              pixelWidth += this.font.charWidth(line.charAt(i));
          caretLine = n - 1;
        }
        if (top + lineYOffset + fontHeight * (caretLine + 1) <= top + this.height) {
          g.drawString(this.cursorGlyphs[this.blinkPhase], this.x + 1 + pixelWidth, top + lineYOffset + fontHeight * caretLine, 0);
        }

        tickBlink();
      }
    } else {
      // Single-line text is clipped to the box, so long text is cut at the right edge instead of
      // spilling over.
      g.setClip(this.x, top, this.width + 1, this.height + 1);
      g.setColor(0);
      g.drawString(text, 2 + this.x, top + lineYOffset, 0);
    }
    Utils.resetClip(g);
  }
}
