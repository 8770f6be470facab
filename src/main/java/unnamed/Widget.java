/*
 * Base for screen widgets, holding position, size, color, a style-flag bitmask, visibility and
 * selection bits in state, four links to other widget ids and an action listener. Subclasses such
 * as ListWidget call loadFrom to read the common binary header, then read their own fields. The
 * shared offsetTable supplies per-group vertical offsets that paint code reads through
 * getPackedOffset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {

	public int extra;

	public short x;
	public int width;
	public short y;
	public int height;
	public int tag;
	public int color;

	public int id;
	public int subCode;
	public int value;
	public int parentCode;

	/**
	 * Bitmask whose bits are interpreted by subclass checks, such as ListWidget's layout flags.
	 */
	public int styleFlags;

	public ActionListener listener;

	public static int statusCode = 0;

	public byte kind;
	/**
	 * Bit 1 means visible and bit 2 means selected.
	 */
	public byte state;

	/**
	 * Each holds a widget id, or -1 for none, and getLink returns it for the matching key.
	 */
	public int leftLink = -1;
	public int upLink = -1;
	public int rightLink = -1;
	public int downLink = -1;

	/**
	 * loadFrom gives the widget with this id the linked color and flag 262144 even when it has no
	 * links.
	 */
	public static int activeId;

	public Font font = GameConstants.defaultFont;

	public static int[] offsetTable = new int[402];

	public void onInput(int direction, int action, int pointerX, int pointerY) {
	}

	public void paint(Graphics graphics, boolean highlighted) {
	}

	protected void paintBase(Graphics graphics) {
	}

	public void onUpdate() {
	}

	public void clearState() {
	}

	public final boolean isVisible() {
		return (this.state & 1) != 0;
	}

	public final boolean isSelected() {
		return (this.state & 2) != 0;
	}

	public void setSelected(boolean selected) {
		// Selecting also sets style flag 0x40000, which deselecting leaves set.
		if (selected) {
			this.state = (byte) (this.state | 2);
			this.styleFlags |= 0x40000;
		} else {
			this.state = (byte) (this.state & -3);
		}
	}

	public final byte getKind() {
		return this.kind;
	}

	public final int getId() {
		return this.id;
	}

	public Widget(int width, int height, int styleFlags) {
		// Values are truncated to the short range although the fields are ints.
		this.width = (short) width;
		this.height = (short) height;
		this.styleFlags = styleFlags;
	}

	public final void setVisible(boolean visible) {
		if (visible) {
			this.state = (byte) (this.state | 1);
		} else {
			this.state = (byte) (this.state & -2);
		}
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public final void setPosition(int x, int y) {
		// Zero means leave unchanged, so this cannot move a widget to coordinate 0; setSize treats
		// zero the same way.
		if (x != 0) {
			this.x = (short) x;
		}
		if (y != 0) {
			this.y = (short) y;
		}
	}

	public final void setSize(int width, int height) {
		if (width != 0) {
			this.width = (short) width;
		}
		if (height != 0) {
			this.height = (short) height;
		}
	}

	public static boolean isOutOfBounds(int offset, int size) {
		// Checks only the vertical span: an offset of -30 with size 20 ends at -10, so it counts
		// as out of bounds.
		if (offset > MainCanvas.screenHeight) {
			return true;
		}
		if (offset + size < 0) {
			return true;
		}
		return false;
	}

	public final void setFlag(int flag, boolean set) {
		if (set) {
			this.styleFlags |= flag;
		} else {
			this.styleFlags &= ~flag;
		}
	}

	public int getLink(int keyCode) {
		// Key codes 2 to 5 map to left, right, up and down.
		if (keyCode == GameConstants.keyCodes[2]) {
			return this.leftLink;
		}
		if (keyCode == GameConstants.keyCodes[3]) {
			return this.rightLink;
		}
		if (keyCode == GameConstants.keyCodes[4]) {
			return this.upLink;
		}
		if (keyCode == GameConstants.keyCodes[5]) {
			return this.downLink;
		}
		return -1;
	}

	public void resetFont() {
		this.font = GameConstants.defaultFont;
	}

	// Reads the common widget header; the top digits of the code select the style flags.
	public static void loadFrom(Widget widget, int code, byte kind, DataInputStream stream) throws IOException {
		// For example, code 312004005 gives 3, so flag 1024 is set and the local code is 12004005.
		switch (code / 100000000) {
			case 0:
				widget.setFlag(8192, true);
				break;
			case 1:
				widget.setFlag(16384, true);
				break;
			case 2:
				widget.setFlag(32768, true);
				break;
			case 3:
				widget.setFlag(1024, true);
				break;
			case 4:
				widget.setFlag(2097152, true);
				break;
			case 5:
				widget.setFlag(4096, true);
				break;
			case 6:
				widget.setFlag(524288, true);
				break;
			case 7:
				widget.setFlag(6144, true);
				break;
			case 8:
				widget.setFlag(2099200, true);
				break;
		}
		int localCode = code % 100000000;
		// Links are stored relative to the widget's group (thousands part of its id).
		int offset = (localCode / 1000) * 1000;
		// Links are signed bytes with -1 for none: with local code 12004005 the base is 12004000,
		// and byte 7 gives 12004007.
		int link = stream.readByte();
		if (link != -1) {
			widget.leftLink = offset + link;
		}
		link = stream.readByte();
		if (link != -1) {
			widget.rightLink = offset + link;
		}
		link = stream.readByte();
		if (link != -1) {
			widget.upLink = offset + link;
		}
		link = stream.readByte();
		if (link != -1) {
			widget.downLink = offset + link;
		}
		// These fields must be read in this fixed order: x, y, width, height, color, extra, tag,
		// flags.
		short posX = stream.readShort();
		short posY = stream.readShort();
		short width = stream.readShort();
		short height = stream.readShort();
		int color = stream.readInt();
		widget.extra = stream.readInt();
		widget.tag = stream.readShort();
		byte flags = stream.readByte();
		widget.kind = kind;
		widget.id = localCode;
		widget.x = posX;
		widget.y = posY;
		widget.color = color;
		// The color from the stream is replaced: widgets with a link, or whose id is activeId, get
		// 16316576 and flag 262144, and others get white.
		if (widget.leftLink == -1 && widget.rightLink == -1 && widget.upLink == -1 && widget.downLink == -1 && activeId != widget.id) {
			widget.color = 16777215;
		} else {
			widget.color = 16316576;
			widget.setFlag(262144, true);
		}
		// A zero width or height keeps the constructor's size.
		widget.setSize(width, height);
		// Header bit 8 makes the widget visible and bit 4 sets flag 262144.
		if ((flags & 8) != 0) {
			widget.setVisible(true);
		}
		if ((flags & 4) != 0) {
			widget.setFlag(262144, true);
		}
	}

	/**
	 * The table has 402 entries, so widgetId / 1000 must stay below 402. Only the low four decimal
	 * digits of the entry are used.
	 */
	public static int getPackedOffset(int widgetId) {
		// For example, id 5003 is group 5, and a table entry of 123456 yields 3456.
		int group = widgetId / 1000;
		return offsetTable[group] % 10000;
	}

	public static int alignFor(int index) {
		// Maps 1 to 2 and 2 to 3, and anything else to 0.
		if (index == 1) {
			return 2;
		}
		if (index == 2) {
			return 3;
		}
		return 0;
	}
}
