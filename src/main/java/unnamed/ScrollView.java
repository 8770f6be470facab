package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A view of a large world drawn through an off-screen buffer the size of the view. The subclass
 * paints world areas into the buffer with paintLayer; drawBuffer puts the buffer on the screen.
 */
public abstract class ScrollView {
	protected Image image;
	/** Graphics of the off-screen buffer. */
	protected Graphics buffer;
	protected int viewWidth;
	protected int viewHeight;
	protected int viewX;
	protected int viewY;
	public int worldWidth;
	public int worldHeight;

	public ScrollView(int width, int height, int x, int y) {
		this.viewWidth = width;
		this.viewHeight = height;
		this.viewX = x;
		this.viewY = y;
		// The buffer is sized once, so later changes to viewWidth or viewHeight do not resize it.
		this.image = Image.createImage(width, height);
		this.buffer = this.image.getGraphics();
	}

	/**
	 * Paints a part of the world into g. mask 1 without forceAll returns tile objects that left
	 * the view; forceAll repaints the area (areaWidth x areaHeight at posX/posY) whole.
	 */
	protected abstract void paintLayer(Graphics g, int mask, int posX, int posY, int areaWidth, int areaHeight,
			int offsetX, int offsetY, int direction, boolean forceAll, int width, int height, int destX, int destY);

	/** Moves the view to x/y and repaints the buffer; reset also drops the placed tile objects. */
	public void moveTo(int x, int y, int direction, boolean reset) {
		this.viewX = x;
		this.viewY = y;
		// The clip is widened to the whole buffer first, so a narrower clip left from earlier
		// drawing cannot cut the full repaint.
		this.buffer.setClip(0, 0, this.viewWidth, this.viewHeight);
		this.paintLayer(this.buffer, reset ? 1 : 0, x, y, this.viewWidth, this.viewHeight, 0, 0, direction, true,
				this.viewWidth, this.viewHeight, 0, 0);
	}

	/** Moves the view by dx/dy: objects that left the view are released, then the buffer is repainted. */
	public void scroll(int dx, int dy, boolean reset, int direction) {
		// The position moves before the release pass, so objects are judged against the new view.
		this.viewX += dx;
		this.viewY += dy;
		// Mask 1 without forceAll only releases objects outside the new view; moveTo then repaints
		// the whole buffer, dropping placed objects when reset is set.
		this.paintLayer(this.buffer, 1, this.viewX, this.viewY, this.viewWidth, this.viewHeight, 0, 0, -1, false, 0, 0, 0, 0);
		this.moveTo(this.viewX, this.viewY, direction, reset);
	}

	public void drawBuffer(Graphics g, int x, int y) {
		g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
