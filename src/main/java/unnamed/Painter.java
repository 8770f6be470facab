package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Puts a Graphics back into the drawing style that filled panels use.
 */
public final class Painter {
	public static void applyStyle(Graphics g, int style) {
		// Only the stroke style is set. Colour, clip and font stay as the caller left them.
		g.setStrokeStyle(style);
	}
}
