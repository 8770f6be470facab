/*
 * Keeps small settings in the phone's record stores (RMS). Each call opens its store, does one get
 * or set, and closes it in a finally block. Strings are stored as UTF-8 bytes in a numbered
 * record, while byte blocks and string lists go to record 1. After openStore, the list of known
 * store names lets reads of absent stores return null without opening them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Record-store (RMS) helper. Texts are kept as UTF-8 records; byte blocks and string lists in
 * record 1. openStore lists the stores present, so reads of absent stores return null at once.
 */
public final class RecordStore {
	/**
	 * Names of existing stores, or null until openStore runs; while null, every read tries RMS
	 * directly.
	 */
	private static Vector names;

	public static void openStore() {
		names = new Vector();
		String[] list = javax.microedition.rms.RecordStore.listRecordStores();
		for (int i = 0; list != null && i < list.length; i++) {
			names.addElement(list[i]);
		}
	}

	private static javax.microedition.rms.RecordStore open(String name, boolean create) throws Exception {
		// A read of a store missing from the list returns null here. Without the list, opening a
		// missing store throws, and getRecord also turns that into null.
		if (!create && names != null && !names.contains(name)) {
			return null;
		}
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, create);
		if (names != null && !names.contains(name)) {
			names.addElement(name);
		}
		return store;
	}

	private static byte[] getRecord(String name, int record) {
		javax.microedition.rms.RecordStore store = null;
		try {
			store = open(name, false);
			// Record ids start at 1, so a store holding 2 records answers null for record 3
			// instead of throwing.
			if (store == null || store.getNumRecords() < record) {
				return null;
			}
			return store.getRecord(record);
		} catch (Exception e) {
			return null;
		} finally {
			close(store);
		}
	}

	private static void setRecord(String name, int record, byte[] data) {
		javax.microedition.rms.RecordStore store = null;
		try {
			store = open(name, true);
			// Pads with empty records until the requested id exists. For example, writing record 3
			// into a new store adds three empty records and then overwrites record 3.
			while (store.getNumRecords() < record) {
				store.addRecord(null, 0, 0);
			}
			store.setRecord(record, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static void close(javax.microedition.rms.RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static String readString(String name, int record) {
		byte[] data = getRecord(name, record);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			// Falls back to the platform's default encoding if UTF-8 is not available.
			return new String(data);
		}
	}

	public static void writeString(String name, int record, String text) {
		if (text == null) {
			return;
		}
		try {
			setRecord(name, record, text.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] readBytes(String name) {
		return getRecord(name, 1);
	}

	public static void writeBytes(String name, byte[] data) {
		if (data != null) {
			setRecord(name, 1, data);
		}
	}

	public static String[] readStrings(String name) {
		byte[] data = getRecord(name, 1);
		if (data == null) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// The layout is the count as an int, then one writeUTF string per entry; a truncated
			// or corrupt record makes the whole read return null.
			String[] texts = new String[in.readInt()];
			for (int i = 0; i < texts.length; i++) {
				texts[i] = in.readUTF();
			}
			return texts;
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeStrings(String name, String[] texts) {
		if (texts == null) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(texts.length);
			for (int i = 0; i < texts.length; i++) {
				// A null entry is stored as "", so it reads back as "" rather than null.
				out.writeUTF(texts[i] == null ? "" : texts[i]);
			}
			setRecord(name, 1, bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteSetting(String name) {
		try {
			// A failed delete (for example, of a store that does not exist) is ignored, and the
			// name still leaves the list.
			javax.microedition.rms.RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
		if (names != null) {
			names.removeElement(name);
		}
	}
}
