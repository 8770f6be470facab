/*
 * Draws an integer as a row of glyphs cut from one sprite strip, and all labels share the same set
 * of strips. setValue turns the number into text and caches its pixel width. paint uses that width
 * for centre or right alignment, then walks the text while drawDigit clips out one cell per
 * character and advances the pen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 数字标签
 */
public final class DigitLabel extends Widget
{

	private int colorIndex = 2; //数字图片索引

	private int digitHeight; //数字高度
	private int digitWidth; //数字宽度
	private int textWidth;
	private String text;
	private int value;
	private int minHeight;
	/**
	 * Built once, on the first construction. Only entry colorIndex is read, and it stays at 2.
	 */
	private static Sprite[] digitSprites = null;

	public DigitLabel(int x, int y, int width, int height, int anchor)
	{
		super(30, 8, 0);
		if (DigitLabel.digitSprites == null)
		{
			DigitLabel.digitSprites    = new Sprite[5];
			DigitLabel.digitSprites[0] = new Sprite(5542329);
			DigitLabel.digitSprites[1] = new Sprite(5570708);
			DigitLabel.digitSprites[2] = new Sprite(5560507);
			DigitLabel.digitSprites[3] = new Sprite(5910909);
			DigitLabel.digitSprites[4] = new Sprite(5971214);
		}
		this.setValue(0);
		this.digitHeight = DigitLabel.digitSprites[this.colorIndex].getHeight();
		this.digitWidth = DigitLabel.getDigitWidth((byte) this.colorIndex);
		this.minHeight = DigitLabel.digitSprites[(byte) this.colorIndex].getHeight();
	}

	public final void setValue(int value)
	{
		// The value == 0 test lets the constructor's setValue(0) fill text and width even though
		// the field already starts at 0.
		if (value == 0 || this.value != value)
		{
			this.value = value;
			this.text = Integer.toString(value);
			int newWidth = 0;
			String text = this.text;
			for (int i = 0, length = text.length(); i < length; i++)
			{
				final char c = text.charAt(i);
				if (c == ',')
				{
					// A comma counts 3 pixels, the same step paint advances by; any other
					// character counts one full cell.
					newWidth += 3;
				}
				else
				{
					newWidth += DigitLabel.getDigitWidth((byte) this.colorIndex);
				}
			}
			this.textWidth = newWidth;
		}
	}

	private static int getDigitWidth(byte color)
	{
		return DigitLabel.digitSprites[color].computeFrameWidth();
	}

	public final void paint(Graphics g, boolean highlighted)
	{
		super.paint(g, false);
		if (Widget.isOutOfBounds(this.y - Widget.getPackedOffset(this.id), this.height))
		{
			return;
		}
		int startX = this.x;
		int startY = this.y + ((this.height - this.digitHeight) >> 1);

		// With neither flag set the text stays left-aligned at x. Example: width 60 and textWidth
		// 18 give a centred start of x + 21.
		if ((this.styleFlags & 0x4000000) != 0) //中对齐
		{
			startX = this.x + ((this.width - this.textWidth) >> 1);
		}
		else if ((this.styleFlags & 0x1000000) != 0) //右对齐
		{
			startX = this.x + this.width - this.textWidth;
		}
		if (this.text == null)
		{
			Utils.resetClip(g);
			return;
		}
		int length = this.text.length();
		// Cells 0 to 9 are digits, then 10 '+', 11 '-', 12 '/', 13 '%'. A comma is drawn as font
		// text, and any other character is skipped without moving the pen.
		for (int i = 0; i < length; i++)
		{
			final char c = this.text.charAt(i);
			if (c == '+')
			{
				startX = this.drawDigit(g, startX, startY, 10);
			}
			else if (c == '-')
			{
				startX = this.drawDigit(g, startX, startY, 11);
			}
			else if (c == '/')
			{
				startX = drawDigit(g, startX, startY, 12);
			}
			else if (c == '%')
			{
				startX = drawDigit(g, startX, startY, 13);
			}
			else if (c == ',')
			{
				Utils.resetClip(g);
				g.setColor(this.color);
				g.setFont(GameConstants.defaultFont);
				g.drawString(",", startX, startY - 3, 0);
				startX += 3;
			}
			else if (c >= 48 && c <= 57)
			{
				startX = drawDigit(g, startX, startY, c - 48);
			}
		}
		Utils.resetClip(g);
	}

	/**
	 * Shows cell index by clipping to one cell and shifting the whole strip left by index cells.
	 * Example: digitWidth 6 and index 3 draw the strip at startX - 18, so the clip shows strip
	 * pixels 18 to 23. Returns the next pen x.
	 */
	private int drawDigit(Graphics g, int startX, int startY, int index)
	{
		// The clip height comes from the widget height, so it is raised to at least one glyph
		// height.
		if (this.height < this.minHeight)
		{
			this.height = this.minHeight;
		}
		g.setClip(startX, startY, this.digitWidth, this.height);
		DigitLabel.digitSprites[this.colorIndex].drawAt(g, startX - this.digitWidth * index, startY, 0);
		return startX + this.digitWidth;
	}

}
