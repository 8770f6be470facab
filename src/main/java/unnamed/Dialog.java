package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import work.main.MyMidlet;

/**
 * The phone's own text input: a TextBox (or a Form with two fields) shown over the game canvas.
 * OK hands the text(s) back to the listener's onText (the second text is null for a one-text
 * dialog). Back returns to the game without a text.
 */
public final class Dialog implements CommandListener {
	/**
	 * The dialog on screen. A new show replaces it without closing the previous one, and it is
	 * cleared only when that same dialog hides.
	 */
	public static Dialog current;
	private Displayable view;
	private TextBox box;
	private javax.microedition.lcdui.TextField first;
	private javax.microedition.lcdui.TextField second;
	private ActionListener listener;
	private Command ok = new Command("\u786e\u5b9a", Command.OK, 1);
	private Command back = new Command("\u8fd4\u56de", Command.BACK, 1);

	/**
	 * One text: maxLength characters, mode = MIDP TextField constraints (0, 2, 65536...). A
	 * NUMERIC box of the host takes int values only: one for longer numbers (card serials) opens
	 * as ANY, and GameScreen.validateInput checks the digits.
	 */
	public static void show(String title, int maxLength, int mode, String text, ActionListener listener) {
		Dialog dialog = new Dialog();
		dialog.listener = listener;
		// NUMERIC is MIDP constraint 2. With maxLength 11 or more the box opens as ANY, so a
		// 16-digit serial still fits.
		mode = mode == javax.microedition.lcdui.TextField.NUMERIC && maxLength > 10 ? javax.microedition.lcdui.TextField.ANY : mode;
		try {
			// The preset text is first cut to maxLength, since a longer text would be rejected.
			dialog.box = new TextBox(title, fit(text, maxLength), maxLength, mode);
		} catch (IllegalArgumentException e) {
			// MIDP throws IllegalArgumentException when the text breaks the constraints, for
			// example letters in a NUMERIC box; the box then opens empty instead of not at all.
			dialog.box = new TextBox(title, "", maxLength, mode);
		}
		dialog.open(dialog.box);
	}

	/** Two texts (account and password). */
	public static void show(String firstTitle, String secondTitle, int firstMaxLength, int secondMaxLength, int firstMode, int secondMode,
			String firstText, String secondText, ActionListener listener) {
		Dialog dialog = new Dialog();
		dialog.listener = listener;
		dialog.first = field(firstTitle, firstText, firstMaxLength, firstMode);
		dialog.second = field(secondTitle, secondText, secondMaxLength, secondMode);
		Form form = new Form("");
		form.append(dialog.first);
		form.append(dialog.second);
		dialog.open(form);
	}

	private static javax.microedition.lcdui.TextField field(String label, String text, int maxLength, int mode) {
		try {
			return new javax.microedition.lcdui.TextField(label, fit(text, maxLength), maxLength, mode);
		} catch (IllegalArgumentException e) {
			return new javax.microedition.lcdui.TextField(label, "", maxLength, mode);
		}
	}

	/**
	 * A null text becomes "", and a longer text is cut: "abcdef" with maxLength 4 gives "abcd".
	 */
	private static String fit(String text, int maxLength) {
		if (text == null) {
			return "";
		}
		return text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	private void open(Displayable displayable) {
		this.view = displayable;
		displayable.addCommand(this.ok);
		displayable.addCommand(this.back);
		displayable.setCommandListener(this);
		// Set before the display switches, so current already names this dialog when it shows.
		current = this;
		this.setVisible(true);
	}

	public final void setVisible(boolean visible) {
		Display display = Display.getDisplay(MyMidlet.m_Midlet);
		if (visible) {
			display.setCurrent(this.view);
			return;
		}
		// Only the dialog being hidden clears current, so closing an older dialog leaves a newer
		// one registered.
		if (current == this) {
			current = null;
		}
		display.setCurrent(MainCanvas.getInstance());
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Hides first, so the listener runs with the game canvas current and may open another
		// dialog from onText.
		this.setVisible(false);
		if (command != this.ok || this.listener == null) {
			return;
		}
		// box is null only for the two-field form built by the second show.
		if (this.box == null) {
			this.listener.onText(this.first.getString(), this.second.getString());
		} else {
			this.listener.onText(this.box.getString(), null);
		}
	}
}
