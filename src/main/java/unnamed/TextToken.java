package unnamed;

/**
 * One parsed piece of TextLine's rich text. kind 1 is a text run (with an optional link: label,
 * params, index, number), 0 an icon (value = image id), 2 a colour switch (value = palette
 * index), 3 and 4 layout marks (4: value = alignment) and 5 a line break.
 */
public final class TextToken {
	public byte kind;
	public String text;
	public int number;
	public String label;
	public int index;
	public long value;
	public byte flags;
	public String[] params;

	public TextToken(String text, int number, String label, int index, long value, byte flags, String[] params) {
		// This constructor always makes a text run.
		this.kind = 1;
		this.text = text;
		this.number = number;
		this.label = label;
		this.index = index;
		this.value = value;
		this.flags = flags;
		this.params = params;
	}

	/**
	 * text, label and params are not set here and stay null, so the non-text kinds must not read
	 * them.
	 */
	public TextToken(byte kind, int index, long value, int number, byte flags) {
		this.kind = kind;
		this.index = index;
		this.value = value;
		this.number = number;
		this.flags = flags;
	}
}
