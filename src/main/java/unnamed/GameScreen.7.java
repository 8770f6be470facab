package unnamed;
import java.util.Vector;

public class GameScreen extends Widget implements ActionListener {

	public Widget current;
	private ChatPanel buttonManager = ChatPanel.getInstance();
	private HudPanel dialogManager = HudPanel.getInstance();

	/**
	 * Sends one text entry per saved-data field of the current widget, but only while that
	 * widget's id matches the active screen id and its type is 2; any other case sends nothing.
	 */
	private void sendEntries(GameScreen g) {
		if (g != null && g.current != null) {
			byte b = g.current.getType();
			int i;
			if ((i = g.current.getId()) == ScreenManager.currentScreenId) {
				switch (b) {
				case 2:
					GameScreen g1 = g;
					GameScreen g2 = this;
					Vector v = new Vector();
					if (g1 != null && g1.current != null) {
						for (int i1 = 0; i1 < ScreenManager.savedData.length; i1++) {
							// A row of length 1 yields a single entry looked up with 0 as its
							// second key; a longer row yields one entry per element after the
							// first, all sharing element 0 as the first key. For example, rows {5}
							// and {6,1,2} give three entries.
							if ((i = ScreenManager.savedData[i1].length) == 1) {
								v.addElement(formatValue(
										lookupValue(g1,
												ScreenManager.savedData[i1][0],
												0)));
							} else if (i > 1) {
								for (int j = 1; j < ScreenManager.savedData[i1].length; j++) {
									v.addElement(formatValue(lookupValue(g1,
											ScreenManager.savedData[i1][0],
											ScreenManager.savedData[i1][j])));
								}
							}
						}
					} else {
						v = null;
					}
					Vector v1 = v;
					StringArg[] a1 = new StringArg[i = v.size()];
					for (int i1 = 0; i1 < i; i1++) {
						a1[i1] = new StringArg(v1.elementAt(i1).toString());
					}
					Network2.clear();
					Network2.send(1617,
							new Header((short) 2),
							new IntArg(ScreenManager.currentScreenId),
							new ByteArg((byte) v1.size()), a1);
					break;

				}
			}
		}
	}

	// Builds the text entry for a widget, depending on its type
	private static StringBuffer formatValue(Widget g) {
      StringBuffer sb = new StringBuffer();
      byte b;
      switch (b = g.getType()) {
         case 2: {
            sb.append(((Label)g).name);
            // Each of the four fields is followed by "@", so the entry ends with a trailing
            // separator.
            sb.append("@");
            sb.append(((Label)g).value);
            sb.append("@");
            sb.append(((Label)g).detail);
            sb.append("@");
            sb.append(((Label)g).extra);
            sb.append("@");
            break;
         }
         case 4: {
            ListWidget list = (ListWidget)g;
            sb.append(list.content);
            break;
         }
         case 7: {
            sb.append((Object) ((TextField)g).getValue());
            break;
         }
      }
      return sb;
    }
}
