package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏核心屏幕（屏幕容器）<br>
 * <br>
 * 表示游戏中的一个屏幕（场景/对话框/菜单），包含输入事件分发，焦点导航，滚动偏移管理<br>
 * 及配置加载<br>
 */
public class GameScreen extends Widget implements ActionListener {

	/** 子元素映射（按 id 查找） */
	private Dictionary menu;
	/** 可绘制/选择的子元素队列 */
	private Vector commandQueue;
	/** 当前选择的实体 */
	public Widget current;
	/** 内容垂直滚动偏移 */
	public short labelOffset;
	/** 内容总高度 */
	public int cachedLevel;
	/** 滚动条滑块位置 */
	public short barWidth;
	/** 每次滚动的步长 */
	public int lineHeight = 18;
	public short savedPosX = 0;
	public short savedPosY = 0;
	private Vector entries;
	public String pageInfo = null;
	public Sprite popup = null;
	private LoginInfo actionHandler = LoginInfo.getInstance();
	private ChatPanel buttonManager = ChatPanel.getInstance();
	private HudPanel dialogManager = HudPanel.getInstance();
	private int pendingScreenId;
	private String[] currentParts;

	public final void setCredentials(String string, String string2) {
		if (Utils.isAlphanumeric(string.trim()) && Utils.isAlphanumeric(string2.trim())) {
			((TextField) this.getChild(2015)).setText(string);
			((TextField) this.getChild(2016)).setText(string2);
		}
	}

	/**
	 * 验证输入内容
	 * <p>根据输入模式 {@code type} 进行合法性检查：</p>
	 * <ul>
	 *   <li>0 - 不验证</li>
	 *   <li>1 - 邮箱地址验证</li>
	 *   <li>2 - 长整型数字验证</li>
	 *   <li>4 - 字母/数字/中文验证</li>
	 *   <li>65536 - 字母/数字/中文验证</li>
	 * </ul>
	 *
	 * @param input 待验证的输入字符串
	 * @param type  输入模式/类型
	 * @return {@code true} 如果符合验证规则，{@code false} 否则
	 */
	public boolean validateInput(String input, int type) {
		// Unknown types fall through as valid.
		boolean isValid = true;
		switch (type) {
		case 0: // 不验证
			isValid = true;
			break;
		case 1: // 电子邮箱验证
			if (!Utils.isValidEmail(input)) {
				isValid = false;
			}
			break;
		case 2: // 长整型数字验证
			if (!Utils.isLongNumber(input)) {
				isValid = false;
			}
			break;
		case 4: // 字母、数字、中文验证
			if (!Utils.isAlphanumeric(input.trim())) {
				isValid = false;
			}
			break;
		case 65536: // 字母、数字、中文验证
			if (!Utils.isAlphanumeric(input.trim())) {
				isValid = false;
			}
			break;

		default:
			break;
		}
		if (!isValid) {
			// Any check failure shows the same notice for 1000 ms and changes nothing else.
			ScreenManager.getInstance().showNotice(GameConstants.messageTexts[562], 1000L);
			return false;
		}
		// Screens with this slot code send the text to the server for the listed id groups, then
		// put it into the focused child, either as wrapped lines or with setText.
		if (slotCode == -26858) {
			int i;
			// The focus id's thousands part picks the group; e.g. 225013 / 1000 = 225.
			if ((i = this.selectedId) / 1000 == 225 || i / 1000 == 226 || i / 1000 == 228 || i / 1000 == 79
					|| i / 1000 == 72 || i / 1000 == 233 || i / 1000 == 234) {
				Network2.reset();
				Network2.send(1608, new Header((short) 2), new IntArg(i), new IntArg(0), new IntArg(0), new IntArg(0),
						new IntArg(0), new IntArg(0), new StringArg(input.trim()));
			}
			if ((this.getChild(this.selectedId).flags & '\u0010') != 0) {
				TextField bf = (TextField) this.getChild(this.selectedId);
				bf.lines.removeAllElements();
				// Empty or null input leaves the item with no lines, because the list was cleared
				// just above.
				if (input != null && !"".equals(input)) {
					String string = input;
					bf.font.stringWidth(string);
					// 按宽度把文本拆成多行
					int itemWidth = bf.width - bf.font.stringWidth("\u56fd");
					int start = 0;
					int length = string.length();
					int end = 0;
					// Line-wrap loop: grow [start, end) one char at a time; when the slice gets
					// too wide it is stored and a new line starts at end. The char that tipped the
					// width stays in the stored line, so a stored line can be slightly wider than
					// itemWidth.
					while (end <= length) {
						String substring = string.substring(start, end);
						if (bf.font.stringWidth(substring) > itemWidth) {
							bf.lines.addElement(substring);
							start = end;
							end++;
						} else {
							// The final slice is always stored even if it is shorter than the
							// width, so the text's tail is never dropped.
							if (end == length) {
								bf.lines.addElement(substring);
								break;
							}
							end++;
						}
					}
				}
			} else {
				((TextField) this.getChild(this.selectedId)).setText(input);
			}
		} else {
			if (this.getChild(this.selectedId) != null && this.getChild(this.selectedId).getType() == 7) {
				// When menu item 2 holds this value, the text for a type-7 child must also pass
				// the letter/digit check, even if the type was 0.
				if (this.getMenuItem(2) != null && this.getMenuItem(2).getValue() == 1000000000L) {
					if (!Utils.isAlphanumeric(input.trim())) {
						ScreenManager.getInstance().showNotice(GameConstants.messageTexts[562], 1000L);
						return false;
					}
				}
				((TextField) this.getChild(this.selectedId)).setText(input);
			}
			switch (id / 1000) {
			case 3: // 发送过滤后的文本
				String copyMsg = "";
				StringBuffer buf = null;
				// A text that starts with "/" or is empty gets no "*"+target prefix. The prefix is
				// filtered apart from the body.
				if (!input.equals("") && !input.substring(0, 1).equals("/")) {
					Utils.appendLong(buf = Utils.appendString((StringBuffer) null, "*"), this.buttonManager.targetIndex);
					copyMsg = buf.toString();
				}
				buf = Utils.appendString(buf, input);
				Network.send(2026, this.buttonManager.applyFilter(copyMsg, this.buttonManager.applyAllFilters(buf.toString())),
						"", GameState.player.getName());
				break;
			case 122:
				if (((Option) this.getMenuItem(0)).enabled) {
					// Integer.parseInt throws NumberFormatException on non-numeric input; nothing
					// in this method catches it.
					this.actionHandler.dispatch(this, (byte) 0, Integer.parseInt(input));
					break;
				} else {
					this.actionHandler.dispatch(this, (byte) 1, Integer.parseInt(input));
					break;
				}
			case 21:
			case 22:
				StringBuffer buffer = new StringBuffer();
				String[] tmpStr = Utils.split(input, "&");
				Vector vectors;
				if (id / 1000 == 21) {
					vectors = (Vector) this.getListAt(1);
				} else {
					vectors = (Vector) this.getListAt(0);
				}
				int j = 0;
				// Text pieces split on "&" are joined with the stored list strings. When the
				// counts match, each stored string goes before its piece. When they differ, it
				// goes after, and extra pieces are appended alone. An empty list just joins the
				// pieces.
				while (j < tmpStr.length) {
					if (vectors.size() != tmpStr.length && vectors.size() != 0) {
						if (j < vectors.size()) {
							Utils.appendString(buffer, tmpStr[j]);
							Utils.appendString(buffer, (String) vectors.elementAt(j));
						} else {
							Utils.appendString(buffer, tmpStr[j]);
						}
					} else if (vectors.size() == 0) {
						Utils.appendString(buffer, tmpStr[j]);
					} else {
						Utils.appendString(buffer, (String) vectors.elementAt(j));
						Utils.appendString(buffer, tmpStr[j]);
					}
					// input is rewritten on each pass, so only the final joined string reaches
					// draftText.
					input = buffer.toString();
					j++;
				}
				this.buttonManager.draftText = input;
				// The stored list is used once: it is cleared after the join.
				vectors.removeAllElements();
				break;
			case 53:
				if (this.getMenuItem(0).getValue() == 1) {
					this.putSlot(2, new StringArg(input));
					HudPanel.refreshTaxLabel(this);

					HudPanel.setTaxMode(this, ((ByteArg) this.getMenuItem(0)).value);
				}
				break;
			case 57:
				if (this.getMenuItem(0).getValue() == 100) {
					((Label) resolveChild(this, 57004, 1002)).setText(input);
				}
				break;
			default:
				break;
			}
		}
		return isValid;
	}

	/**
	 * 返回 {@link IntValue} 包装的类型为 7 的子元素 id 列表
	 *
	 * @return 子元素 Id 列表
	 */
	private Vector collectIds() {
		// 创建一个临时Vector用于存储ID
		Vector vector = new Vector();
		// 遍历队列中的子元素
		for (int i = 0; i < this.commandQueue.size(); i++) {
			Widget cidCell;
			// 类型为 7 的子元素，添加其ID到临时Vector中
			if ((cidCell = (Widget) this.commandQueue.elementAt(i)).getType() == 7) {
				vector.addElement(new IntArg(cidCell.getId()));
			}
		}
		return vector;
	}

	/**
	 * 插入排序
	 * @param toSort 待排序的Vector，元素类型为IntValue
	 * @return 排序后的Vector，元素类型为IntValue
	 */
	private static Vector sortValues(Vector toSort) {
		// null in gives null out; an empty vector gives an empty vector.
		if (toSort == null) {
			return null;
		}
		IntArg cidInt;
		Vector sortedVector = new Vector();
		int[] intArray = new int[toSort.size()];
		for (int i = 0; i < toSort.size(); i++) {
			intArray[i] = (cidInt = (IntArg) toSort.elementAt(i)).value;
		}
		for (int i = 0; i < intArray.length; i++) {
			int j;
			// Insertion sort in ascending order; adjacent values are swapped with XOR. This is
			// safe here because j and j-1 are always different slots.
			for (j = i; j > 0; j--) {
				if (intArray[j] < intArray[j - 1]) {
					intArray[j] ^= intArray[j - 1];
					intArray[j - 1] ^= intArray[j];
					intArray[j] ^= intArray[j - 1];
				} else {
					break;
				}
			}
		}
		for (int i = 0; i < intArray.length; i++) {
			sortedVector.addElement(new IntArg(intArray[i]));
		}
		return sortedVector;
	}

	@Override
	protected void paintBase(Graphics g) {

	}

	public void clearState() {
		// The pending screen is pushed before this screen's state is reset, then cleared so it is
		// pushed only once.
		if (this.pendingScreenId != 0) {
			ScreenManager.getInstance().pushScreen(this.pendingScreenId, (byte) 3, null);
		}
		this.actionHandler.notify(this.id / 1000);
		this.pendingScreenId = 0;
		super.clearState();
		// Children are cleared through next() with the size read beforehand, before the map is
		// emptied.
		final int size = this.menu.size();
		for (int i = 0; i < size; i++) {
			final Widget cell;
			(cell = (Widget) this.menu.next()).clearState();
		}
		this.menu.clear();
		this.commandQueue.removeAllElements();
		this.entries = null;
		Sprite.clear();
	}

	/* 加载配置 */
	public final Widget loadFrom(final GameScreen bk, final DataInputStream dataInputStream) throws IOException {
		if (bk == null) {
			return null;
		}
		bk.setListener((ActionListener) this);
		loadEntry(bk, dataInputStream.readInt(), dataInputStream.readByte(), dataInputStream);
		// The loaded position is saved before centering flags may overwrite posX/posY.
		bk.savedPosX = bk.posX;
		bk.savedPosY = bk.posY;
		if ((bk.flags & 0x2000) != 0x0) {
			bk.setFlagBits(2097152, true);
		}
		if ((bk.flags & 0x200000) != 0x0 || (bk.flags & 0x1000) != 0x0) {
			// Centering: with screen width 240 and bk width 200, posX = (240-200)>>1 = 20. A wider
			// bk is pinned to 0.
			bk.posX = (short) ((bk.width > MainCanvas.screenWidth) ? 0
					: ((MainCanvas.screenWidth - bk.width) >> 1));
		}
		if ((bk.flags & 0x800) != 0x0) {
			bk.setPosition((bk.width > MainCanvas.screenWidth) ? 0
					: ((MainCanvas.screenWidth - bk.width) >> 1), (bk.height > MainCanvas.screenHeight) ? 0
							: ((MainCanvas.screenHeight - bk.height) >> 1));
		}
		final int n;
		// The next three bytes are offsets from the screen id. An offset of 0 leaves selectedId
		// unchanged, but lastCode is still set.
		if ((n = bk.id + dataInputStream.readByte()) != bk.id) {
			bk.selectedId = n;
		}
		Widget.lastCode = n;
		bk.setNeighbors(bk.id + dataInputStream.readByte(), bk.id
				+ dataInputStream.readByte());
		bk.updateLayout();
		return bk;
	}

	public final void setPendingScreenId(final int pendingScreenId) {
		this.pendingScreenId = pendingScreenId;
	}

	/* 处理滚动 */
	public final void handleScroll(final int code) {
		if (code != 0 && (this.current == null || (this.current.flags & 0x80) == 0x0)) {
			final int typeId;
			if ((typeId = this.id / 1000) == 1) {
				return;
			}
			if (this.id == 365000) {
				this.cachedLevel = 350;
			}
			// Viewport height is the screen height minus fixed bands of 40 and 16. With 320 this
			// is 264.
			final int n = MainCanvas.screenHeight - 40 - 16;
			final int n2 = this.cachedLevel + 20;
			// Thumb length = n*n/n2; e.g. n=264, n2=540 gives 129.
			final int n3 = n * n / n2;
			if (code == GameConstants.keyCodes[5]) {
				this.labelOffset += this.lineHeight;
				// Scrolling down clamps to n2-n. If the content is shorter than the view, the step
				// is undone.
				if (n2 >= n && this.labelOffset + n > n2) {
					this.labelOffset = (short) (n2 - n);
				} else if (n2 < n) {
					this.labelOffset -= this.lineHeight;
				}
			} else if (code == GameConstants.keyCodes[4]) {
				this.labelOffset -= this.lineHeight;
				if (this.labelOffset < 0) {
					this.labelOffset = 0;
				}
			}
			if (n2 == n) {
				this.barWidth = 0;
			} else {
				// Thumb position maps labelOffset across 0..n2-n onto 0..n-n3.
				this.barWidth = (short) ((n - n3) * this.labelOffset / (n2 - n));
			}
			GameScreen.setScrollOffset(this, this.labelOffset);
		}
	}

	/* 设置行距 */
	private void setLineHeight(final int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * 更新指定屏幕的滚动偏移
	 *
	 * @param typeId 屏幕类型ID
	 * @param offset 位置分量
	 * @param pos    位置分量
	 */
	public static void updateScroll(final int typeId, final int offset, final int pos) {
		if (ScreenManager.getInstance().getTopScreenId() == typeId) {
			final GameScreen bk;
			if ((bk = ScreenManager.getInstance().findScreen(typeId)) == null) {
				return;
			}
			/* 1. 计算可视区域高度 */
			final int viewHeight = MainCanvas.screenHeight - 40 - 16;
			/* 2. 滑块高度按内容总高度比例缩放 */
			final int barHeight = viewHeight * viewHeight / bk.cachedLevel;
			/* 3. 根据外部位置计算偏移 */
			bk.labelOffset = (short) (pos + offset - 60);
			/* 4. 边界检查：防止滚动到内容底部以下 */
			if (bk.labelOffset + viewHeight > bk.cachedLevel && bk.cachedLevel >= viewHeight) {
				bk.labelOffset = (short) (bk.cachedLevel - viewHeight);
			}
			/* 5. 计算滑块在滚动轨道上的位置 */
			bk.barWidth = (short) ((viewHeight - barHeight) * bk.labelOffset / (bk.cachedLevel - viewHeight));
		}
	}

	/**
	 * 记录屏幕的滚动偏移（负值按 0 处理）
	 * @param bk 目标屏幕
	 * @param offset 偏移量
	 */
	public static void setScrollOffset(final GameScreen bk, int offset) {
		final int n = bk.id / 1000;
		if (offset < 0) {
			offset = 0;
		}
		if (ScreenManager.getInstance().getTopScreenId() == n) {
			// The stored value packs the screen type with the offset, e.g. type 5 and offset 30
			// give 50030. The value is stored only when this screen is on top.
			GameScreen.scrollOffsets[n] = n * 10000 + offset;
			bk.labelOffset = (short) offset;
		}
	}

	/**
	 * 子元素发生变化的回调
	 *
	 * @param id   子元素类型ID
	 * @param cell 子元素 {@link Cell}
	 */
	public void onChildChanged(final int id, final Widget cell) {
	}

	/**
	 * 获取可选择子实体队列的数据
	 * @return 子实体队列
	 */
	public final Vector getCommandQueue() {
		return this.commandQueue;
	}

	public final void onEnter() {
	}

	public final void loadState(final DataInputStream dataInputStream) {
	}

	public void onUnitEvent(final BattleUnit unit, final int animIndex, final boolean finished) {
	}

	/**
	 * 添加子节点
	 * <p>加入 menu，可选择时也加入 commandQueue</p>
	 *
	 * @param cell 要添加的子节点
	 */
	public final void addChild(final Widget cell) {
		// A child with an existing id is not replaced. Selectable children are queued once.
		if (this.menu.find(cell.getId()) == null) {
			this.menu.put(cell.getId(), cell);
			cell.setListener(this);
		}
		if (cell.isSelectable() && !this.commandQueue.contains(cell)) {
			this.commandQueue.addElement(cell);
		}
	}

	private void selectDefault() {
		if (this.selectedId != -1 && this.current == null) {
			final Widget cell;
			if ((cell = this.getChild(this.selectedId)) != null && cell.isSelectable()) {
				this.current = cell;
				this.current.setHighlighted(true);
			}
		}
	}

	public final void paintChildren(final Graphics graphics) {
		if (this.commandQueue == null) {
			return;
		}
		final int size = this.commandQueue.size();
		for (int i = 0; i < size; i++) {
			final Widget cell = (Widget) this.commandQueue.elementAt(i);
			if ((this.visibility & 0x1) != 0x0) {
				cell.paint(graphics, true);
			}
		}
	}

	public final Widget getChild(final int n) {
		return (Widget) this.menu.find(n);
	}

	public final int getFocusId() {
		return this.selectedId;
	}

	/**
	 * 让指定 ID的实体处于显示状态
	 * @param typeId 目标项类型或ID
	 */
	public final void showChild(final int typeId) {
		this.selectChild(typeId, false);
	}

	/**
	 * 选中指定 ID的列表实体
	 *
	 * @param typeId 目标项类型或ID
	 * @param focus  是否在选中后设为焦点
	 */
	public final void selectChild(final int typeId, final boolean focus) {
		final Widget cell;
		if ((cell = this.getChild(typeId)) != null) {
			this.selectCell(cell, focus);
		}
	}

	public final void selectCell(final Widget cell, final boolean focus) {
		if (this.menu.find(cell.getId()) != null) {
			if (!this.commandQueue.contains(cell)) {
				this.commandQueue.addElement(cell);
			}
			cell.setSelected(true);
			if (focus) {
				this.setFocus(cell.getId());
			}
		}
	}

	public final void setNeighbors(final int leftId, final int upId) {
		this.leftId = leftId;
		this.upId = upId;
	}

	public final void removeChild(final int n) {
		final Widget cell;
		if ((cell = this.getChild(n)) != null) {
			if (cell.isSelectable()) {
				cell.setSelected(false);
				if (this.current != null && cell.id == this.current.id) {
					// Removing the focused child moves focus to its first linked neighbour in
					// order left, up, selected, down, if that neighbour is selectable. Otherwise
					// focus is cleared.
					if (this.commandQueue.size() != 0 && this.commandQueue.contains(this.current)) {
						Widget cell2 = null;
						if (this.current.leftId != -1) {
							cell2 = this.getChild(this.current.leftId);
						} else if (((Widget) this.current).upId != -1) {
							cell2 = this.getChild(((Widget) this.current).upId);
						} else if (((Widget) this.current).selectedId != -1) {
							cell2 = this.getChild(((Widget) this.current).selectedId);
						} else if (this.current.downId != -1) {
							cell2 = this.getChild(this.current.downId);
						}
						if (cell2 != null && cell2.isSelectable()) {
							this.setFocus(cell2.id);
						} else {
							this.setFocus(-1);
						}
					}
				}
			}
			this.commandQueue.removeElement(cell);
		}
	}

	public final void setFocus(final int n) {
		if (n == -1) {
			if (this.current != null) {
				this.current.setHighlighted(false);
			}
			// -1 means no focus: the highlight is dropped and current is nulled.
			this.selectedId = n;
			this.current = null;
			return;
		}
		final Widget cell;
		if ((cell = this.getChild(n)) != null && cell.isSelectable()) {
			// Re-adding moves the focused cell to the end of the queue, so paintChildren draws it
			// last, on top.
			this.commandQueue.removeElement(cell);
			this.commandQueue.addElement(cell);
			this.selectedId = n;
			if (this.current != null) {
				this.current.setHighlighted(false);
			}
			this.current = cell;
			this.current.setHighlighted(true);
		}
	}

	/* 处理快捷动作 */
	private void handleHotkeys(final int n) {
		if (n != 0) {
			this.dialogManager.lastTick = 0L;
		}
		if (n == GameConstants.keyCodes[1]) {
			final Widget cell;
			if ((cell = this.getChild(this.leftId)) != null && cell.isSelectable()) {
				// Both branches compare upId against current, so the left action is also skipped
				// while the up cell has focus.
				if (this.current == null || this.upId != this.current.id) {
					cell.handleInput(0, GameConstants.keyCodes[6], -1, -1);
				}
			}
		} else if (n == GameConstants.keyCodes[0]) {
			final Widget cell2;
			if ((cell2 = this.getChild(this.upId)) != null && cell2.isSelectable()) {
				if (this.current == null || this.upId != this.current.id) {
					cell2.handleInput(0, GameConstants.keyCodes[6], -1, -1);
				}
			}
		}
	}

	private void navigateFocus(int code, int entryId) {
		if (this.current == null || !this.current.isSelectable()) {
			return;
		}
		byte b = this.current.getType();
		int x;
		Widget cell;
		// 跳过不可选择的相邻节点
		for (x = this.current.neighbor(code); x != -1
				&& (cell = this.getChild(x)) != null && !cell.isSelectable(); x = cell.neighbor(code)) {
		}
		if (x == -1) {
			this.current.handleInput(code, entryId, -1, -1);
			return;
		}
		if (b == 7) {
			if (MainCanvas.currentKey == GameConstants.keyCodes[11] || MainCanvas.currentKey == GameConstants.keyCodes[13]
					|| MainCanvas.currentKey == GameConstants.keyCodes[15] || MainCanvas.currentKey == GameConstants.keyCodes[17]) {
				this.current.handleInput(code, entryId, -1, -1);
				return;
			}
		} else if (b == 12) {
			final ContainerWidget q = (ContainerWidget) this.current;
			final int row = q.cursors[0] / q.colWidths.length;
			// 光标仍可在容器内部移动时交给容器处理
			final boolean b2 = !(row >= q.rowHeights.length - 1 && code == GameConstants.keyCodes[5])
					&& !(row <= 0 && code == GameConstants.keyCodes[4])
					&& ((q.flags & 0x20000) == 0x0 && q.cursors[0] % q.colWidths.length > 0
							|| code != GameConstants.keyCodes[2])
					&& ((q.flags & 0x20000) == 0x0 && q.cursors[0] % q.colWidths.length < q.colWidths.length - 1
							|| code != GameConstants.keyCodes[3]);
			if (b2) {
				this.current.handleInput(code, entryId, -1, -1);
				return;
			}
		}
		this.setFocus(x);
		if ((b = this.current.getType()) == 12) {
			this.notifier.fire(6, this);
		}
	}

	/**
	 * 触屏点击节点时，若点击的 id不等于当前 id，焦点会切换至点击的节点
	 * 
	 * @param last    触摸前节点
	 * @param current 触摸后节点
	 * @param x       触摸的x坐标
	 * @param y       触摸的y坐标
	 * @return 处理结果
	 */
	public final boolean handlePointerSelect(final Widget last, final Widget current, final int x, final int y) {
		final int id;
		if ((id = current.getId()) == this.leftId) {
			return true;
		}
		if (id == this.upId) {
			this.handleInput(GameConstants.keyCodes[0], GameConstants.keyCodes[0], -1, -1);
			return false;
		}
		// A previous cell with no neighbour links holds touch focus, so a tap elsewhere is
		// ignored.
		if (last != null && last.id != id && last.leftId == -1 && last.upId == -1
				&& last.selectedId == -1 && last.downId == -1) {
			return false;
		}
		this.setFocus(id);
		if (current.getType() == 4) {
			final ListWidget list = (ListWidget) current;
			short ordinal;
			// 点击滚动箭头或滚动条
			if ((list.flags & 0x20) == 0 && list.count < list.capacity) {
				// The arrows are 16 px wide and centred; the hit band runs 10 px above to 5 px
				// below the top, and the bottom 12 px.
				final int arrowX = list.posX + (list.width >> 1) - 8;
				if (list.cursorRow > 0
						&& Utils.inRect(x, y, arrowX, arrowX + 16, list.posY - 10, list.posY + 5)) {
					ordinal = GameConstants.keyCodes[4];
				} else if (list.cursorRow < list.capacity - 1 && Utils.inRect(x, y, arrowX, arrowX + 16,
						list.posY + list.height - 12, list.posY + list.height)) {
					ordinal = GameConstants.keyCodes[5];
				} else {
					final int total = list.count * list.rowHeight;
					ordinal = Utils.scrollKeyAt(x, y, list.posX + list.width - 12, list.posY + 4, 12,
							list.count * total / list.capacity, total);
				}
			} else {
				ordinal = 0;
			}
			if (ordinal != 0) {
				current.handleInput(ordinal, ordinal, -1, -1);
				return false;
			}
			// 点击列表中的单元格
			boolean hit = false;
			if (x != -1 && y != -1) {
				final int scroll = ListWidget.getScrollOffset(list.id);
				final int end = (list.topRow + list.count) * list.columns;
				for (int i = list.topRow * list.columns; i < end; i++) {
					final int cellX = list.cellX(i);
					final int cellY = list.cellY(i) - scroll;
					if (Utils.inRect(x, y, cellX, cellX + list.cellWidth, cellY, cellY + list.rowHeight)) {
						list.selectedIndex = i;
						hit = true;
						break;
					}
				}
			}
			if (hit) {
				this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
			}
			return false;
		}
		if (current.getType() == 12) {
			final ContainerWidget current4 = (ContainerWidget) current;
			if (x != -1 && y != -1) {
				for (int i = 0; i < current4.cursors[1]; ++i) {
					final int n2 = i % current4.colWidths.length;
					final int n3 = i / current4.colWidths.length;
					final int cellTop = current4.getCellTop(i, false);
					final int cellLeft = current4.getCellLeft(i, false);
					if (Utils.inRect(x, y, cellLeft, cellLeft + current4.colWidths[n2], cellTop,
							cellTop + current4.rowHeights[n3])) {
						if ((current4.flags & 0x4) != 0x0) {
							// With flag 0x4, only the row is taken from the tap and the current
							// column is kept.
							current4.cursors[0] = i / current4.colWidths.length * current4.colWidths.length
									+ current4.cursors[0] % current4.colWidths.length;
							break;
						}
						current4.cursors[0] = i;
						break;
					}
				}
			}
			this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
			return false;
		}
		if (current.getType() == 11) {
			((ItemList) current).scrollAndLayout(0, 0, x, y);
			this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
			return false;
		}
		if (current.getType() == 7) {
			this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
			return false;
		}
		if (last != null && id == last.id) {
			return true;
		}
		short n3 = 0;
		// A tap on a cell whose neighbour points back to it is sent as the key that moves the
		// other way, so the cell gets its normal arrow handling.
		if (current.leftId != -1 && this.getChild(current.leftId) != null
				&& this.getChild(current.leftId).isSelectable()
				&& ((Widget) this.getChild(current.leftId)).upId == id) {
			this.setFocus(current.leftId);
			n3 = GameConstants.keyCodes[3];
		} else if (current.upId != -1 && this.getChild(current.upId).isSelectable()
				&& ((Widget) this.getChild(current.upId)).leftId == id) {
			this.setFocus(current.upId);
			n3 = GameConstants.keyCodes[2];
		} else if (current.selectedId != -1 && this.getChild(current.selectedId).isSelectable()
				&& ((Widget) this.getChild(current.selectedId)).downId == id) {
			this.setFocus(current.selectedId);
			n3 = GameConstants.keyCodes[5];
		} else if (current.downId != -1 && this.getChild(current.downId).isSelectable()
				&& ((Widget) this.getChild(current.downId)).selectedId == id) {
			this.setFocus(current.downId);
			n3 = GameConstants.keyCodes[4];
		}
		// With no matching link and no coordinates, the tap does nothing.
		if (n3 == 0) {
			if (x == -1 || y == -1) {
				return false;
			}
		}
		this.handleInput(n3, n3, x, y);
		this.setFocus(id);
		return true;
	}

	/* 子节点的快速定位 */
	public static Widget resolveChild(final GameScreen bk, final int n, final int n2) {
		Widget cell;
		if ((cell = bk.getChild(n)).kind == 12) {
			final ContainerWidget q;
			ContainerWidget q2;
			ContainerWidget q3;
			// n2 >= 1000 means the column n2%1000 in the cursor's row; 0..999 means a direct child
			// index; a negative value returns the container itself.
			if (n2 >= 1000) {
				q = (ContainerWidget) cell;
				q2 = (ContainerWidget) cell;
				q3 = (ContainerWidget) cell;
				cell = (((ContainerWidget) cell).children[q.cursors[0]
						/ q2.colWidths.length * q3.colWidths.length + n2 % 1000]);
			} else if (n2 >= 0) {
				q = (ContainerWidget) cell;
				cell = ((ContainerWidget) cell).children[n2];
			}
		}
		return cell;
	}

	/* 屏幕父子布局 */
	public final void layoutFrom(final int n) {
		Widget cell = (Widget) this.menu.find(n);
		final int size = this.menu.size();
		// The parent chain is followed at most size+1 times, so a cyclic parentCode cannot loop
		// forever. parentCode/100 is the parent id and %100 the gap.
		for (int i = 0; i <= size; ++i) {
			final int parentCode = cell.parentCode;
			Widget cell2;
			if ((cell2 = (Widget) this.menu.find(parentCode / 100)) == null) {
				break;
			}
			if (cell.isSelectable() && parentCode % 100 != 0) {
				cell2.setPosition(0, cell.posY + cell.height + parentCode % 100);
			} else {
				cell2.setPosition(0, cell.posY);
			}
			cell = cell2;
		}
		final Widget cell3;
		if ((cell3 = (Widget) this.menu.find(this.parentCode / 100)) == null) {
			return;
		}
		// Content height is the bottom of this screen's parent-coded cell plus the gap.
		this.cachedLevel = cell3.posY + cell3.height + this.parentCode % 100;
		if (n / 1000 == 1) {
			this.scrollTo(0, this.cachedLevel - this.posY);
		}
	}

	public final void stepFocus(final int n, final int n2) {
		final int n3 = n / 1000 * 1000;
		final int size = this.menu.size();
		int n4 = 1;
		// n2/10 picks a two-digit field of slotCode: field k uses the divisor 10^(2k).
		for (int i = 0; i < (n2 / 10 << 1); ++i) {
			n4 *= 10;
		}
		int code = n;
		for (int j = 0; j <= size; ++j) {
			final Widget cell;
			if ((cell = (Widget) this.menu.find(code)) == null) {
				return;
			}
			if (n2 % 10 > 0) {
				this.selectChild(code, false);
			} else {
				this.removeChild(code);
			}
			final int next;
			// Each cell's field holds the next id inside the same thousand; a value of 0 or less
			// ends the chain.
			if ((next = cell.slotCode / n4 % 100) <= 0) {
				return;
			}
			code = next + n3;
		}
	}

	public static boolean commitSelection(final GameScreen bk, final int n, final boolean b, final boolean b2) {
		if (b2) {
			bk.selectChild(n, false);
		} else {
			bk.removeChild(n);
		}
		if (b) {
			bk.setFocus(n);
		}
		return b2;
	}

}
