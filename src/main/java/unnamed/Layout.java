package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing style of panels: solid lines.
 */
public final class Layout {
	/**
	 * Graphics.SOLID gives unbroken lines, as opposed to Graphics.DOTTED.
	 */
	public static final int style = Graphics.SOLID;
}
