package unnamed;

/**
 * Callback of widgets, battle units and input dialogs. Widgets report commands with
 * onCommand, a BattleUnit reports its animation steps with onEvent, and the two-field
 * Dialog hands its texts back with onText.
 */
public interface ActionListener {

	/**
	 * The id names the command. ChatPanel reports an item-page pick as 1930000000, with the page
	 * as the source.
	 */
	void onCommand(int id, Widget source);

	/**
	 * The BattleUnit passes the step type, and whether that step is finished.
	 */
	void onEvent(BattleUnit unit, int type, boolean finished);

	void onText(String text, String secondText);
}
