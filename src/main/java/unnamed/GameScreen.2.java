package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen widget whose painting is chosen by code / 1000, the screen id; tag -26858 selects a
 * separate, smaller set of layouts.
 */
public class GameScreen extends Widget implements ActionListener {
	private ChatPanel chatPanel = ChatPanel.getInstance();
	private HudPanel hudPanel = HudPanel.getInstance();
	private static Image backgroundMap;
	public short scrollbar_len;
	public int title_h;
	public short labelOffset;
	public int row_h = 18;
	public String[] labels = new String[3];
    private Dictionary dic;
	public Sprite ticker = null;
	private LoginInfo iGPS = LoginInfo.getInstance();

	/**
	 * Any n other than 1 or 2 falls through to the default message; only n == 1 sets the global
	 * alert flag.
	 */
	public final void alert(int n) {
		if (n == 1) {
			GameManager.alertFlag = true;
			((Label) getCell(2020)).setText(
					(((StringArg) getConfig(0)).getText()) + GameConstants.messageTexts[352]);
			return;
		}
		if (n == 2) {
			((Label) getCell(2020)).setText(
					(((StringArg) getConfig(0)).getText()) + GameConstants.GAMEL_ENTER_RESULT[4]);
			return;
		}
		((Label) getCell(2020)).setText(
				(((StringArg) getConfig(0)).getText()) + GameConstants.messageTexts[351]);
	}

	public final void placeList() {
		this.row_h = 20;
		long now = System.currentTimeMillis();
		// Milliseconds modulo 8 picks one of eight variants; Math.abs keeps the index at 0..7 even
		// if the remainder is negative.
		int randInt = (int) Math.abs(now % 8);
		putValue(0, new IntArg(randInt));
		GameManager.roleId = 2;
		// The first race index is offset by the random variant (4..11); the other three rows use
		// fixed indexes 0, 17 and 18.
		int[] raceIndexes = { randInt + 4, 0, 17, 18 };
		// Each row adds three children at slots i*3, i*3+1 and i*3+2, so the container ends up
		// laid out as left arrow, race name, right arrow for rows 0..3.
		for (int i = 0; i < 4; i++) {
			final Label label = new Label("", 0, 0);
			Label label2 = new Label("", 0, 0);
			Label label3 = new Label("", 0, 0);
			label2.color = 0xffffff;
			label3.color = 0xffffff;
			label2.setText("<—");
			label3.setText("—>");
			label.setText(GameConstants.raceNames[raceIndexes[i]]);
			label.color = GameConstants.colorPalette[4];
			((ContainerWidget) getCell(10007)).addChild(label, (i * 3) + 1);
			((ContainerWidget) getCell(10007)).addChild(label2, i * 3);
			((ContainerWidget) getCell(10007)).addChild(label3, (i * 3) + 2);
		}
		// Eight icon ids match the eight random variants; e.g. randInt 5 gives icon 39.
		int[] iconIds = { 29, 33, 31, 35, 37, 39, 43, 41 };
		// Four number ids shared by pairs of variants through randInt / 2; e.g. randInt 5 gives
		// 100311.
		int[] numberIds = {100111, 100211, 100311, 100411};
		((Label) getCell(10022)).setNumber(numberIds[randInt / 2], 11, 2);
		((Label) getCell(10022)).setIcon(iconIds[randInt]);
		((Label) getCell(10023))
				.setNumber(310501, 0, 0);
		((TextField) getCell(10006)).setText("");
		// Slots 1, 2 and 3 are reset to zero each time the list is placed, so no earlier selection
		// state survives.
		putValue(2, new IntArg(0));
		putValue(3, new IntArg(0));
		putValue(1, new IntArg(0));
	}

	private void getDisplayRect(Graphics g) {
		int rw = MainCanvas.screenWidth;
		int rh = MainCanvas.screenHeight;
		int rx = 0;
		int ry = 0;
		// Widget uses its own bounds instead of the full screen
		if ((this.flags & 4096) != 0) {
			rw = this.width;
			rh = this.height;
			rx = this.x;
			ry = this.y;
		}
		// Background must be filled before the list, HUD and overlays, since later calls paint
		// over it.
		Utils.fillClippedRect(g, rx, ry, rw, rh, GameConstants.themeBackground);
		this.drawListBox(g, rx, ry, rw, rh);
		this.drawHud(g);
		this.drawOverlays(g);
		// The scroll bar sits 8 pixels from the right edge and leaves 28 pixels above and below
		// for the title and the button bar.
		Utils.drawScrollBar(g, rx + rw - 8, ry + 28, this.scrollbar_len, rh - 56, this.title_h);
		Utils.drawTitledLabel(g, this.labels[2], rx, ry, rw, this.titleHeight(this.code));
		// The frame stops 22 pixels short of the bottom and the button strip fills the last 21, so
		// they do not overlap.
		Utils.drawPlainFrame(g, rx, ry, rw, rh - 22);
		Utils.fillClippedRect(g, rx, ry + rh - 21, rw, 21, GameConstants.themeButton);
		Utils.drawDualButtons(g, this.labels[0], this.labels[1], rx, ry, rw, rh);
		this.hudPanel.drawTip(g, this.code / 1000, false);
		ChatPanel.getInstance();
		ChatPanel.drawOverlay(g);
	}

	public void paintScene(Graphics g) {
		int screenId = this.code / 1000;
		// For the tagged variant, chat overlay is painted after either layout so it always lands
		// on top.
		if (this.tag == -26858) {
			switch (screenId) {
				case 148:
				case 203:
				case 204:
				case 217:
				case 231:
				case 238:
				case 250:
				case 266: {
					Utils.drawInsetPanel(g, this.x, this.y, this.width, this.title_h, 2,
							GameConstants.themeBackground);
					this.drawHud(g);
					break;
				}
				default: {
					this.getDisplayRect(g);
					ChatPanel.drawTitle(g, this);
					this.hudPanel.drawPanel(g);
				}
			}
			ChatPanel.getInstance();
			ChatPanel.drawOverlay(g);
		} else {
			switch (screenId) {
				case 1:
				case 91:
				case 93:
				case 151: {
					Utils.drawInsetPanel(g, this.x, this.y - this.titleHeight(this.code), this.width, this.height, 2,
							GameConstants.themeBackground);
					this.drawHud(g);
					break;
				}
				case 2:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 11:
				case 13:
				case 15:
				case 16:
				case 17:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 45:
				case 46:
				case 51:
				case 53:
				case 57:
				case 58:
				case 64:
				case 70:
				case 78:
				case 80:
				case 81:
				case 96:
				case 105:
				case 106:
				case 107:
				case 110:
				case 111:
				case 112:
				case 114:
				case 117:
				case 119:
				case 120:
				case 121:
				case 122:
				case 125:
				case 134:
				case 138:
				case 139:
				case 145:
				case 158:
				case 159:
				case 248:
				case 320:
				case 332: {
					this.getDisplayRect(g);
					this.hudPanel.drawPanel(g);
					break;
				}
				case 26:
				case 27: {
					// Only screen 27 gets the inset panel; 26 shares the case but paints just the
					// HUD.
					if (this.code / 1000 == 27) {
						Utils.drawInsetPanel(g, this.x, this.y, this.width, this.height, 2,
								GameConstants.themeBackground);
					}
					this.drawHud(g);
					break;
				}
				case 28:
				case 29:
				case 30:
				case 61:
				case 128: {
					this.drawHud(g);
					break;
				}
				case 8: {
					Utils.fillClippedRect(g, this.x, this.y, this.width, MainCanvas.screenHeight, GameConstants.themeBackground);
					this.drawListBox(g, this.x, this.y, this.width, MainCanvas.screenHeight);
					this.drawHud(g);
					Label label = (Label) getCell(8018);
					// The status code is drawn only while config 0 exists and holds 0 and label
					// 8018 is shown.
					if ((this.getConfig(0)) != null && ((this.getConfig(0)).getValue()) == 0 && label.isVisible()) {
						g.drawString("" + Widget.statusCode, label.x, label.y + label.height - this.labelOffset, 0);
					}
					this.drawOverlays(g);
					Utils.drawScrollBar(g, this.x + this.width - 8, this.y + 28, this.scrollbar_len, MainCanvas.screenHeight - 56, this.title_h);
					Utils.drawTitledLabel(g, this.labels[2], this.x, this.y, this.width, this.scrollbar_len);
					Utils.drawPlainFrame(g, this.x, this.y, this.width, MainCanvas.screenHeight - 22);
					Utils.fillClippedRect(g, this.x, this.y + MainCanvas.screenHeight - 21, this.width, 21, GameConstants.themeButton);
					Utils.drawDualButtons(g, this.labels[0], this.labels[1], this.x, this.y, this.width, MainCanvas.screenHeight);
					g.setColor(0xff0000);
					// Text is centred by halving the screen width and the string width with
					// shifts.
					g.drawString(GameConstants.messageTexts[21], (MainCanvas.screenWidth >> 1) - (g.getFont().stringWidth(GameConstants.messageTexts[21]) >> 1), MainCanvas.screenHeight - 17, 0);
					this.hudPanel.drawPanel(g);
					break;
				}
				case 10: {
					if (backgroundMap != null) {
						g.drawImage(backgroundMap, 0, 0, 0);
					}
					Utils.fillClippedRect(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, GameConstants.themeBackground);
					// Three exclusive states: text field 10006 shown, container 10024 shown, or
					// neither; the scroll bar is drawn only in the last.
					if (getCell(10006).isVisible()) {
						Utils.fillClippedRect(g, this.x, getCell(10006).y - 2, this.width, this.y + this.height - (getCell(10006).y - 2), GameConstants.themeBackground);
						g.setClip(0, this.y, MainCanvas.screenWidth, MainCanvas.screenHeight);
						this.drawHud(g);
						Utils.drawPlainFrame(g, this.x, this.y, this.width, this.height);
					} else if (getCell(10024).isVisible()) {
						int selected = ((ContainerWidget) getCell(10024)).getSelectedIndex();
						if (LoginInfo.tooltip != null) {
							LoginInfo.tooltip.hide();
							ContainerWidget container = (ContainerWidget) getCell(10024);
							// Tooltip is re-anchored at the centre of the selected child, assuming
							// all children share child 0's width.
							LoginInfo.tooltip.show(container.x + selected * container.getChildWidth(0) + container.getChildWidth(0) / 2,
									container.y + 10, g);
						}
						ItemList list = (ItemList) getCell(10025);
						Utils.drawStripes(g, (list).x - 1, (list).y, (list).width + 2, (list).height + 1, (list).width + 2);
						g.setColor(GameConstants.themeHint);
						g.drawRect((list).x, (list).y, (list).width, (list).height);
						this.drawHud(g);
					} else {
						Utils.fillClippedRect(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, GameConstants.themeBackground);
						this.drawHud(g);
						Utils.drawPlainFrame(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 22);
					}
					Utils.drawTitledLabel(g, this.labels[2], 0, 0, MainCanvas.screenWidth, this.titleHeight(this.code));
					Utils.fillClippedRect(g, 0, this.y + MainCanvas.screenHeight - 21, MainCanvas.screenWidth, 21, GameConstants.themeButton);
					Utils.drawDualButtons(g, this.labels[0], this.labels[1], 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					this.hudPanel.drawLogLines(g, this);
					if (getCell(10024).isVisible()) {
						this.updateWidget(10032);
						g.setColor(0xff0000);
						// Centring uses the width of messageTexts[21], not of the literal drawn,
						// so the position matches that string's width only.
						g.drawString("0\u952e\u767b\u5165\u6e38\u620f", (MainCanvas.screenWidth >> 1) - (g.getFont().stringWidth(GameConstants.messageTexts[21]) >> 1), MainCanvas.screenHeight - g.getFont().getHeight() + 2, 0);
					}
					if (!getCell(10006).isVisible() && !getCell(10024).isVisible()) {
						Utils.drawScrollBar(g, MainCanvas.screenWidth - 8, 28, this.scrollbar_len, MainCanvas.screenHeight - 56, this.title_h);
					}
					break;
				}
				case 47:
				case 72:
				case 82:
				case 92:
				case 97:
				case 102:
				case 141:
				case 12: {
					this.getDisplayRect(g);
					ChatPanel.drawTitle(g, this);
					break;
				}

				case 50: {
					g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					// Flag 1 takes priority over flag 2; with neither set no panel is drawn behind
					// the HUD.
					if ((this.flags & 1) != 0) {
						Utils.drawInsetPanel(g, this.x, this.y, MainCanvas.screenWidth,
								getCell(50001).height, 2, GameConstants.themeBackground);
					} else if ((this.flags & 2) != 0) {
						Utils.drawInsetPanel(g, this.x, this.y, MainCanvas.screenWidth,
								getCell(50002).height +
										getCell(50003).height,
								2,
								GameConstants.themeBackground);
					}
					this.drawHud(g);
					break;
				}
				case 87: {
					g.setClip(0, this.y, MainCanvas.screenWidth, this.height);
					Utils.saveClip(g);
					// Busy state follows whether screen 87 is on top, and is recomputed on every
					// paint.
					if (ScreenManager.getInstance().getTopScreenId() == 87) {
						HudPanel.isBusy = true;
					} else {
						HudPanel.isBusy = false;
					}
					Utils.drawStripes(g, this.x, this.y, this.width, this.height, this.width + 2);
					g.setColor(GameConstants.themeHint);
					g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
					this.drawHud(g);
					break;
				}
				case 109: {
					Utils.fillClippedRect(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, GameConstants.themeBackground);
					// An image failure here must not stop the rest of the screen from painting, so
					// exceptions are swallowed.
					try {
						if (backgroundMap != null) {
							g.drawImage(backgroundMap, 0, 0, 0);
						}
					} catch (Exception e) {
						// empty catch block
					}
					ContainerWidget container = (ContainerWidget) getCell(109002);
					int left = container.x + container.getChildWidth(0) - 5;
					int top = container.y - 5;
					int boxW = container.getChildWidth(1) + 10;
					int boxH = container.height + 10;
					Utils.drawStripes(g, left, top, boxW, boxH, boxW);
					Utils.drawPlainFrame(g, left, top, boxW, boxH);
					this.drawHud(g);
					g.setColor(GameConstants.colorPalette[2]);
					g.drawString("\u516c\u6d4b\uff1a" + GameConstants.clientVersion,
							5,
							10,
							0);
					break;
				}
				case 116: {
					Widget panel = getCell(116001);
					Utils.drawStripes(g, (panel).x - 1, (panel).y, (panel).width + 2, (panel).height + 1, (panel).width + 2);
					this.drawHud(g);
					if (this.chatPanel.selectedList != null) {
						// Offset in config 2 drops by one pixel at most once per 50 ms, so text
						// scrolls upward at a paint-independent rate.
						if (System.currentTimeMillis() - ((LongValue) getConfig(0)).value > 50) {
							((IntArg) getConfig(2)).value--;
							((LongValue) getConfig(0)).value = System.currentTimeMillis();
						}
						int top = panel.y;
						int bottom = top + panel.height;
						g.setColor(0xffffff);
						// Clip keeps scrolling lines inside the panel with a 5-pixel margin top
						// and bottom.
						g.setClip(10, top + 5, MainCanvas.screenWidth, bottom - top - 10);
						int offset = getConfig(2).getValue();
						for (int i = 0; i < this.chatPanel.selectedList.size(); ++i) {
							// Lines start just below the panel bottom, 20 pixels apart, and rise
							// as the offset grows negative.
							g.drawString((String) this.chatPanel.selectedList.elementAt(i), this.x + 15, bottom + i * 20 + offset, 0);
						}
						// All lines have scrolled past the top of the panel
						if (bottom + this.chatPanel.selectedList.size() * 20 + offset < top) {
							this.chatPanel.showRandomGreeting(this);
						}
						break;
					}
					break;
				}
				case 157: {
					if (!getCell(157003).isVisible()) break;
					Utils.drawStripes(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight / 3, MainCanvas.screenWidth);
					Utils.saveClip(g);
					g.setClip(0, 5, MainCanvas.screenWidth, MainCanvas.screenHeight / 3 - 10);
					Widget cell = getCell(157003);
					// Moving the cell up one pixel per paint makes its content scroll; the clip
					// hides what leaves the top third.
					--cell.y;
					this.drawHud(g);
					Utils.restoreClip(g);
					break;
				}
				case 108: {
					this.drawHud(g);
					break;
				}
				case 210: {
					WorldMap.getInstance().draw(g);
					break;
				}
				default: {
					this.drawBackdrop(g);
					this.drawHud(g);
					this.hudPanel.drawPanel(g);
					this.hudPanel.paint(g);
					ChatPanel.drawSlideAnimation(g, this);
				}
			}
		}
	}

	private void drawListBox(Graphics g, int rx1, int ry1, int rw, int rh) {
		switch (this.code / 1000) {
			default: {
				break;
			}
			case 46: {
				// The route is built lazily when absent or empty, then reused on later paints.
				if (this.iGPS.routePoints == null || this.iGPS.routePoints.size() == 0) {
					this.iGPS.routePoints = this.iGPS.buildRoute();
				}
				// Only the start point is shifted by the box origin; end coordinates are passed as
				// stored.
				int startX = rx1 + this.iGPS.getRouteStart().posX;
				int startY = ry1 + this.iGPS.getRouteStart().posY;
				int boxH = rh - 40;
				int endX = this.iGPS.getRouteEnd().posX;
				int endY = this.iGPS.getRouteEnd().posY;
				Utils.drawArrowShape(g, startX, startY, rw, boxH, endX, endY, 6250335, 0, this.iGPS.routePoints);
				Utils.fillPolygons(g, this.iGPS.routeFill, 8618883);
				Utils.drawRoute(g, this.iGPS.routeLine, this.code / 1000);
			}
		}
	}

	private void drawOverlays(Graphics g) {
		switch (this.code / 1000) {
			default: {
				break;
			}
			case 125: {
				LoginInfo.drawField(g, this, 125004, 2, this.iGPS.valueA);
				LoginInfo.drawField(g, this, 125006, 2, this.iGPS.valueB);
				break;
			}
			case 46: {
				this.iGPS.paint(g);
			}
		}
	}

	// Digit keys are forwarded as values 27..36, the two soft keys as 37 and 38
	public final void forwardSelection(int key, GameScreen target) {
		// Without data nothing is forwarded.
		if (data == null) {
			return;
		}
		// A pending digit key takes precedence over the key argument; a non-digit pending key
		// forwards nothing.
		if (MainCanvas.currentKey != 0) {
			for (int digit = 0; digit <= 9; ++digit) {
				// keyCodes[9..18] hold the digit keys; digit d maps to value slot d + 27.
				if (MainCanvas.currentKey != GameConstants.keyCodes[digit + 9]) continue;
				target.putValue(digit + 27, data);
				return;
			}
			return;
		}
		if (key == GameConstants.keyCodes[7]) {
			target.putValue(37, data);
		} else if (key == GameConstants.keyCodes[8]) {
			target.putValue(38, data);
		}
	}
}
