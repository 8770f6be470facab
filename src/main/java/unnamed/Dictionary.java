package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Int-keyed map that keeps its keys in insertion order. count() rewinds the cursor that next()
 * walks through the values; next() starts over after the last one.
 */
public final class Dictionary {
	private Hashtable table = new Hashtable();
	private Vector keys = new Vector();
	private int cursor;

	public final Object get(int key) {
		return this.table.get(new Integer(key));
	}

	public final void put(int key, Object value) {
		Integer k = new Integer(key);
		// A key is appended only when it is new; replacing the value of a known key keeps its
		// place in the order.
		if (this.table.put(k, value) == null) {
			this.keys.addElement(k);
		}
	}

	public final void remove(int key) {
		Integer k = new Integer(key);
		if (this.table.remove(k) != null) {
			this.keys.removeElement(k);
		}
	}

	public final int size() {
		return this.keys.size();
	}

	public final int count() {
		this.cursor = 0;
		return this.keys.size();
	}

	public final Object next() {
		if (this.keys.size() == 0) {
			return null;
		}
		// After the last value, next starts again at the first, so a loop has to stop on the
		// count() it took.
		if (this.cursor >= this.keys.size()) {
			this.cursor = 0;
		}
		return this.table.get(this.keys.elementAt(this.cursor++));
	}

	public final int firstKey() {
		// Returns 0 when empty, which cannot be told apart from a real key 0.
		return this.keys.size() == 0 ? 0 : ((Integer) this.keys.elementAt(0)).intValue();
	}

	public final void clear() {
		this.table.clear();
		this.keys.removeAllElements();
		this.cursor = 0;
	}
}
