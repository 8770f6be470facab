package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import work.main.MyMidlet;

/**
 * Screen that routes soft-key and widget commands by screen group. The group is this screen's id
 * divided by 1000, and each case handles the commands of one group.
 */
public class GameScreen
extends Widget
implements ActionListener
{
	public Sprite sprite = null;
	private Dictionary layout;
	private Vector widgetList;
	public Widget cursorWidget;
	public short cursorItemIndex;
	public int cachedLevel;
	public short cursorColumnOffset;
	public String[] captions = new String[3];
	private Vector pageList;
	private String[] optionTexts;
	private static byte primaryBoxIndex = -1;
	private int unitPrice;
	private LoginInfo dispatcher = LoginInfo.getInstance();
	private ChatPanel panelBuilder = ChatPanel.getInstance();
	private HudPanel hudBuilder = HudPanel.getInstance();
	private GameManager gameFlow = GameManager.getInstance();
	private long lastClickTime;

	/**
	 * Dispatches command i raised by widget. The screen group is this.id / 1000, so 7004 falls in
	 * group 7, and k is the id of the widget that raised the command. Groups without a case go to
	 * handleCommand.
	 */
	public final void onCommand(int i, Widget widget)
	{
		// Integer division drops the per-widget part, so ids 7001 through 7999 all map to group 7.
		int j = this.id / 1000;
		int k = widget.id;
		// Screens of this kind skip the group switch entirely. The two fixed command codes step
		// the selection back (-1) or forward (+1), and any other command goes to processItem.
		if(this.kind == -26858)
		{
			if(1789450000 == i)
			{
				handleSelection(i, j, -1);
				return;
			}
			if(1930000000 == i)
			{
				handleSelection(i, j, 1);
				return;
			}
			processItem(this, i);
			return;
		}
		ScreenManager.getInstance();
		// This offset is tested before the switch, so commandBase(j) + 63 sends the same request
		// on every screen group, including groups whose case would otherwise ignore it.
		if(i == ScreenManager.commandBase(j) + 63)
		{
			Network2.getInstance();
			Network2.send(1608, new Header((short)2), new IntArg(256000));
			return;
		}
		switch(j)
		{
		case 1:
			return;

		case 2:
		{
			ScreenManager.getInstance();
			networkSetup:
			{
				if(ScreenManager.commandBase(2) + 4 != i)
				{
					ScreenManager.getInstance();
					if(ScreenManager.commandBase(2) + 3 != i)
					{
						ScreenManager.getInstance();
						if(ScreenManager.commandBase(2) + 2 == i)
						{
							try
							{
								if(getPageId() == 2010)
									MyMidlet.m_Midlet.platformRequest("http://bbs.portal.example/wap/index.php?action=register");
								else
								if(getPageId() == 2007)
									MyMidlet.m_Midlet.platformRequest("http://bbs.portal.example/wap/index.php?action=my");
								else
								if(getPageId() == 2008)
									MyMidlet.m_Midlet.platformRequest("http://wap.portal.example/account_game.php");
							}
							catch(ConnectionNotFoundException e) { }
							// Exit runs whether or not platformRequest succeeded. A missing
							// connection is swallowed, so the application still closes.
							MyMidlet.m_Midlet.exit(true);
						}
						break networkSetup;
					}
				}
				// Both the menu-text path and the list-row path reach here. s7 stays empty and l4
				// stays -1 unless the matching source sets them.
				String s7 = "";
				String as[] = {
					GameConstants.texts[351], GameConstants.texts[352], GameConstants.menuTexts[4], "\u8054\u901A", "\u7535\u4FE1"
				};
				// -1 means no list row. Only the list path replaces it, and as[l4] is read only on
				// that path, so the -1 never indexes the array.
				int l4 = -1;
				if(i == 1789450000)
					s7 = GameManager.takeMenuText(10);
				else
				{
					GameScreen loginScreen = ScreenManager.getInstance().findScreen(1);
					l4 = ((ListWidget)loginScreen.getWidget(1006)).getSelectedIndex();
				}
				// The flag is cleared before the choice is matched. Only the second, fourth and
				// fifth entries set it again, so each save starts from false.
				GameManager.debugMode = false;
				// Save the access point chosen by menu text or by list row
				if(s7.equals(GameConstants.texts[351]) || l4 == 0)
				{
					Utils.saveNetSetting(0, "CMWAP");
				} else
				if(s7.equals(GameConstants.texts[352]) || l4 == 1)
				{
					GameManager.debugMode = true;
					Utils.saveNetSetting(1, "CMNET");
				} else
				if(s7.equals(GameConstants.menuTexts[4]) || l4 == 2)
				{
					Utils.saveNetSetting(2, "CMWAP1");
				} else
				if(s7.equals("\u8054\u901A") || l4 == 3)
				{
					GameManager.debugMode = true;
					Utils.saveNetSetting(1, "\u8054\u901A");
				} else
				if(s7.equals("\u7535\u4FE1") || l4 == 4)
				{
					GameManager.debugMode = true;
					Utils.saveNetSetting(1, "\u7535\u4FE1");
				}
				Label chatPanel = (Label)getWidget(2020);
				String s8 = ((StringArg)getChild(0)).stringValue();
				if(i == 1789450000)
					chatPanel.setText(s8 + s7);
				else
				{
					// The list path shows the chosen entry's caption and then closes screen 1, the
					// list's host. The menu path leaves it open.
					chatPanel.setText(s8 + as[l4]);
					ScreenManager.getInstance().finishScreen(1);
				}
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(2) + 3)
			{
				// Child 1 holds the saved entry to delete. When it is absent nothing is removed,
				// and the command still returns without refilling the form.
				Animation loginEntry = getChild(1);
				if(loginEntry != null)
				{
					String s2 = "PET_OL_Login_NEW";
					int i5 = 1;
					Utils.removeLoginEntry(s2, i5, loginEntry.intValue());
					String s3 = "PET_OL_Login_NEW";
					int i5b = 1;
					int i6 = 0;
					// The remaining stored entry is read back after removal and pushed into screen
					// 2 so the form matches what is saved.
					String aStr[] = Utils.getLoginField(s3, i5b, i6);
					LoginInfo.fillLogin(ScreenManager.getInstance().findScreen(2), aStr);
				}
				return;
			}
			if(k == 2001)
			{
				dispatcher.confirmLogin(this);
				return;
			}
			if(k == 2002)
			{
				// Page 2099 ignores the back widget. Page 2026 swaps back to panel 2025 instead of
				// leaving the screen.
				if(getPageId() == 2099)
					return;
				if(getPageId() == 2026)
				{
					showWidget(2025);
					hideWidget(2026);
					return;
				}
				ScreenManager.getInstance().finishScreen(2);
				ScreenManager.getInstance().showScreen(109);
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.commandBase(2) + 101 == i)
				showWidget(2015);
			return;
		}

		case 4:
		{
			if(i == 1789450000)
			{
				dispatcher.showBagMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(4) + 2)
			{
				MainCanvas.setNetworkWait(true, false);
				Network2.getInstance();
				Network2.send(1009, new Header((short)40), new IntArg(WorldCanvas.playerId));
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(4) + 1)
			{
				MainCanvas.setNetworkWait(true, false);
				String s5 = LoginInfo.getInputText(ScreenManager.getInstance().findScreen(1));
				// An empty string is tested first, so parseInt is not called on it. Only positive
				// numbers reach the request. Non-numeric text would make parseInt throw
				// NumberFormatException.
				if(!s5.equals("") && Integer.parseInt(s5) > 0)
				{
					// The request code depends on which widget has the cursor: 11 for widget 4007,
					// 10 otherwise. cursorWidget must be non-null here.
					if(cursorWidget.id != 4007)
						Network.request((short)10,
						 WorldCanvas.playerId, Integer.parseInt(s5), (byte)0, (short)0, (short)0, 0);
					else
						Network.request((short)11,
						 WorldCanvas.playerId, Integer.parseInt(s5), (byte)0, (short)0, (short)0, 0);
				} else
					ScreenManager.getInstance().showNotice(GameConstants.texts[17], 0L);
			} else
			{
				ScreenManager.getInstance();
				if(i == ScreenManager.commandBase(4) + 3)
				{
					String s6 = LoginInfo.getInputText(ScreenManager.getInstance().findScreen(1));
					// An empty input leaves the amount unapplied and the command simply returns.
					if(!s6.equals(""))
						dispatcher.applyAmount(this, null, Integer.parseInt(s6));
					return;
				}
				if(k == 4004)
					dispatcher.confirmBag(this);
				else
				if(k == 4005)
					ScreenManager.getInstance().finishScreen(4);
				else
				{
					ScreenManager.getInstance();
					if(i == ScreenManager.commandBase(4) + 22)
					{
						dispatcher.turnPage(this, dispatcher.bagItems, 4003, 0, (byte)5, (byte)7);
					} else
					if(i == 104)
					{
						// Clearing selectedRow before resetList makes the list rebuild with no row
						// selected. The same pattern is used for command 104 in groups 5, 7, 19
						// and 20.
						dispatcher.selectedRow = -1;
						dispatcher.resetList(this, 4003, 4015, -1, true);
					}
				}
			}
			return;
		}

		case 5:
		{
			// The selection is fetched before any branch. The detail command then reads
			// item.count, so it needs a non-null selection.
			Item item = panelBuilder.getSelectedItem(this, dispatcher.storageItems, 5008, 5012, true, false);
			if(i == 1930000000)
			{
				dispatcher.showItemInfo(item);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(5) + 2)
			{
				GameManager.openItemDetail(item, item.count);
				dispatcher.markItem(item.id);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(5) + 1)
			{
				Network2.getInstance();
				Network2.send(1009, new Header((short)61), new ByteArg(LoginInfo.getSelectedTab(this)));
				return;
			}
			if(k == 5005 || i == 1789450000)
			{
				dispatcher.handleStorage(i, this);
				return;
			}
			if(k == 5006)
			{
				// With a row selected, the back widget only reselects that row and reloads the
				// list. With no selection it closes both screen 5 and screen 11.
				if(dispatcher.selectedRow != -1)
				{
					ContainerWidget panel = (ContainerWidget)getWidget(5008);
					panel.selectRow(dispatcher.selectedRow);
					dispatcher.resetList(this, 5008, 5020, 5010, true);
				} else
				{
					dispatcher.resetList(this, 5008, 5020, 5010, true);
					ScreenManager.getInstance().finishScreen(5);
					ScreenManager.getInstance().finishScreen(11);
				}
			} else
			{
				ScreenManager.getInstance();
				if(i == ScreenManager.commandBase(5) + 22)
				{
					dispatcher.turnPage(this, dispatcher.storageItems, 5008, 5012, (byte)4, (byte)6);
				} else
				if(i == 104)
				{
					dispatcher.selectedRow = -1;
					dispatcher.resetList(this, 5008, 5020, 5010, true);
				}
			}
			return;
		}

		case 6:
		{
			int i1 = -1;
			String s1 = ((TextField)getWidget(6005)).getText().toString();
			ListWidget list = (ListWidget)getWidget(6006);
			// The text and the list index are read up front because several branches below share
			// them.
			int j1 = list.getSelectedIndex();
			if(k == 6003)
			{
				ScreenManager.getInstance().finishScreen(6);
				return;
			}
			// While the cursor sits on the text field, the command opens an input dialog prefilled
			// with the current text, limited to the field's max length.
			if(cursorWidget != null && cursorWidget.id == 6005)
			{
				if(k == 6003)
				{
					ScreenManager.getInstance().finishScreen(6);
					return;
				}
				Dialog.show(GameConstants.texts[375], ((TextField)getWidget(6005)).getMaxLength(), 0, s1, this);
				return;
			}
			// The channel id is parsed only when the index is inside channelIds. Otherwise i1
			// stays -1 and nothing is sent, though the screen still closes.
			if(k == 6002 && j1 >= 0)
			{
				if(dispatcher.channelIds.size() > j1)
					i1 = Integer.parseInt((String)dispatcher.channelIds.elementAt(j1));
				if(i1 > 0)
				{
					MainCanvas.setNetworkWait(true, false);
					Network2.getInstance();
					Network2.send(2032, new Header((short)0), new Header((short)0), new IntArg(0), new Header((short)0), new ByteArg((byte)i1), new ByteArg((byte)101), new StringArg(s1));
				}
				ScreenManager.getInstance().finishScreen(6);
				return;
			}
			if(k == 6003)
			{
				// This branch uses the last channel in the list rather than the selected row.
				if(dispatcher.channelIds.size() > 0)
					i1 = Integer.parseInt((String)dispatcher.channelIds.elementAt(LoginInfo.getInstance().channelIds.size() - 1));
				if(i1 > 0)
				{
					MainCanvas.setNetworkWait(true, false);
					Network2.getInstance();
					Network2.send(2032, new Header((short)0), new Header((short)0), new IntArg(0), new Header((short)0), new ByteArg((byte)i1), new ByteArg((byte)101), new StringArg(s1));
				}
				ScreenManager.getInstance().finishScreen(6);
				return;
			}
			if(k == 6006 && i == 0)
				dispatcher.sendChannelMessage(j1, s1);
			return;
		}

		case 7:
		{
			// 商店界面
			if(i == 1930000000)
			{
				dispatcher.showItemInfo(panelBuilder.getSelectedItem(this, dispatcher.shopItems, 7004, 0, true, LoginInfo.isFiltered()));
			} else
			{
				ScreenManager.getInstance();
				if(i == ScreenManager.commandBase(7) + 5)
				{
					ScreenManager.getInstance().finishScreen(1);
					hudBuilder.openRecharge();
				} else
				{
					ScreenManager.getInstance();
					if(i == ScreenManager.commandBase(7) + 2)
					{
						Item item2 = panelBuilder.getSelectedItem(this, dispatcher.shopItems, 7004, 0, true, LoginInfo.isFiltered());

						// word0 is the quantity sent with the request, j8 the reserve-currency
						// amount and k8 the divisor for the silver amount. They start at 1, 0 and
						// the bundle size.
						short word0 = 1;
						int j8 = 0;
						int k8 = item2.bundleSize;
						// Reserve-currency pricing applies only to category 3 items whose
						// templateId is below 32768 or above 1999999999, or that carry flag 0x80,
						// and only while attribute 21 is not 1.
						if ((item2.category == 3)
								&& ((item2.templateId < 32768) || (item2.templateId > 1999999999) || ((item2.flags & 0x80) != 0))
								&& ((ByteArg)GameState.player.attributes.elementAt(21)).value != 1)
						{
							if((item2.flags & 0x80) != 0)
							{
								// A whole stack is credited at a tenth of the price per unit.
								// Price 100 with count 3 gives 100 / 10 * 3 = 30, and the request
								// quantity becomes the stack count.
								j8 = item2.price / 10 * item2.count;
								word0 = item2.count;
							} else
							{
								j8 = item2.price / 10;
							}
						} else
						{
							// For flagged items outside the reserve rule, the whole stack is sent
							// and the divisor drops to 1, so the silver price below covers the
							// full count.
							if ((item2.flags & 0x80) != 0)
							{
								word0 = item2.count;
								k8 = 1;
							}
						}

						// Half the stack value divided by the bundle size. Price 100, count 3, k8
						// 1 gives 100 * 3 / 2 / 1 = 150. Integer division truncates at each step,
						// and k8 must not be 0.
						int price = item2.price * item2.count / 2 / k8;
						// When attribute 21 is 1, every amount is raised by 13/10.
						if (((ByteArg)GameState.player.attributes.elementAt(21)).value == 1)
						{
							if ((item2.category == 3) && ((item2.templateId < 32768) || (item2.templateId > 1999999999) || ((item2.flags & 0x80) != 0)))
							{
								if ((item2.flags & 0x80) != 0)
								{
									word0 = item2.count;
									// The tenth-price is scaled by 1.3 and rounded to the nearest
									// unit. Price 100 gives (10 * 13 + 5) / 10 = 13, multiplied by
									// the stack count for flagged items.
									j8 = ((item2.price / 10) * 13 + 5) / 10 * item2.count;
								}
								else
								{
									j8 = ((item2.price / 10) * 13 + 5) / 10;
								}
							}
							else
							{
								// Price 150 becomes 150 * 13 / 10 = 195, truncated.
								price = price * 13 / 10;
							}
						}
						// Truncation can bring the silver amount to 0. It is held at a minimum of
						// 1.
						if(price <= 0)
							price = 1;

						// The sell request goes out before the local balance is credited, so the
						// shown total rises without waiting for a reply.
						Network.request((byte)2, WorldCanvas.playerId, item2.id, word0, (byte)0);
						if (item2 != null && item2.category == 3)
						{
							LoginInfo.getInstance();
							// Category 3 items credit attribute 40 (the reserve currency) only in
							// currency mode 0. Everything else credits attribute 15 with the
							// silver price.
							if (LoginInfo.currencyMode == 0)
							{
								((IntArg)GameState.player.attributes.elementAt(40)).value += j8;
							}
							else
							{
								((IntArg)GameState.player.attributes.elementAt(15)).value += price;
							}
						}
						else
						{
							((IntArg)GameState.player.attributes.elementAt(15)).value += price;
						}
						dispatcher.updateShop((Item)null, this);
						dispatcher.markItem(item2.id);
					} else
					{
						ScreenManager.getInstance();
						if(i == ScreenManager.commandBase(7) + 1)
						{
							Item item5 = dispatcher.getShopSelection(this);
							int i8 = 0;
							// Mode 0 reads the quantity from the input on screen 1. Mode 1 takes
							// the whole stack and removes the item from the sell list before
							// refreshing. Any other mode leaves the quantity at 0.
							if(LoginInfo.shopMode == 0)
							{
								GameScreen quantityScreen = ScreenManager.getInstance().findScreen(1);
								i8 = ((TextField)quantityScreen.getWidget(1003)).getIntValue();
							} else
							if(LoginInfo.shopMode == 1)
							{
								i8 = item5.count;
								dispatcher.sellItems.removeElement(item5);
								dispatcher.refreshShop(this);
							}
							if(LoginInfo.currencyMode == 0)
							{
								if(LoginInfo.shopMode == 0)
								{
									// Two-step purchase. The first pass checks the reserve balance
									// against price times quantity. If it falls short, the pass
									// stores the quantity in unitPrice, sets silverFallback, shows
									// a confirm menu whose accept command re-enters this branch,
									// and returns.
									if(LoginInfo.reservePurchase)
									{
										LoginInfo.getInstance();
										// On the second pass silverFallback is already true, so
										// the balance check is skipped and the stored unitPrice is
										// sent.
										if(!LoginInfo.silverFallback)
										{
											this.unitPrice = i8;
											ScreenManager.getInstance().finishScreen(1);
											if(((IntArg)GameState.player.attributes.elementAt(40)).value < item5.price * this.unitPrice)
											{
												ScreenManager menuManager = ScreenManager.getInstance();
												ScreenManager.getInstance();
												int confirmCommand = ScreenManager.commandBase(7) + 1;
												ScreenManager.getInstance();
												menuManager.showOptionMenu("\u50A8\u5907\u91D1\u4E0D\u8DB3\u662F\u5426\u7528\u94F6\u4E24\u8D2D\u4E70\uFF1F          ", "", confirmCommand, ScreenManager.commandBase(7) + 101, false, this, null, 2, 3);
												LoginInfo.getInstance();
												LoginInfo.silverFallback = true;
												return;
											}
										}
									}
									if(LoginInfo.reservePurchase)
										Network.request((byte)1, WorldCanvas.playerId, item5.templateId, (short)unitPrice, (byte)0);
									else
										Network.request((byte)1, WorldCanvas.playerId, item5.templateId, (short)i8, (byte)0);
									LoginInfo.getInstance();
									// The flag is cleared after every mode-0 request so the next
									// purchase starts with the balance check again.
									LoginInfo.silverFallback = false;
								} else
								if(LoginInfo.shopMode == 1)
								{
									Network2.getInstance();
									Network2.send(1033, new IntArg(WorldCanvas.playerId), new ByteArg((byte)9), new ByteArg((byte)1), new IntArg(item5.id));
								}
							} else
							if(LoginInfo.currencyMode == 1 || LoginInfo.currencyMode == 4)
							{
								if(LoginInfo.currencyMode == 1)
								{
									int word5 = GameState.player.getShort(17);
									// The crystal price takes precedence when it is non-zero. The
									// plain price is compared only when crystalPrice is 0.
									if (word5 < item5.price && item5.crystalPrice == 0 || item5.crystalPrice != 0 && word5 < item5.crystalPrice)
									{
										ScreenManager menuManager = ScreenManager.getInstance();
										ScreenManager.getInstance();
										menuManager.showMenu("\u60A8\u7684\u4ED9\u6676\u4E0D\u8DB3\uFF0C\u662F\u5426\u8FDB\u5165\u5145\u503C\u754C\u9762", "", ScreenManager.commandBase(7) + 5, -1, false, this, null);
										return;
									}
								}
								Network2.getInstance();
								Network2.send(1508, new ByteArg((byte)3), new ByteArg((byte)1), new IntArg(item5.templateId), new IntArg(i8), new ByteArg((byte)item5.source));
							} else
							{
								// k7 is the currency code for message 1601: 2 for mode 3, 3 for
								// mode 6 and 1 otherwise. Mode 5 sends 40 in its place.
								int k7 = 1;
								if(LoginInfo.currencyMode == 3)
									k7 = 2;
								else
								if(LoginInfo.currencyMode == 6)
									k7 = 3;
								// Child 1 holds the current balance for this currency. j7 is the
								// amount left after price times quantity, and the buy is sent only
								// when it does not go negative.
								int j7 = getChild(1).intValue();
								j7 -= item5.price * i8;
								if(j7 >= 0)
								{
									if(LoginInfo.currencyMode != 5)
									{
										Network2.getInstance();
										Network2.send(1601, new ByteArg((byte)3), new ByteArg((byte)k7), new IntArg(item5.templateId), new Header((short)i8));
									} else
									{
										Network2.getInstance();
										Network2.send(1601, new ByteArg((byte)3), new ByteArg((byte)40), new IntArg(item5.templateId), new Header((short)i8));
									}
								} else
								if(LoginInfo.currencyMode == 5 && j7 < 0)
								{
									ScreenManager manager = ScreenManager.getInstance();
									StringBuffer smsg = new StringBuffer();
									// The currency name is picked from every third entry of
									// currencyNames by the item's currencyType, so type 1 reads
									// index 0 and type 2 reads index 3.
									smsg.append(GameState.currencyNames[3 * (item5.currencyType - 1)].toString());
									smsg.append("\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u8D2D\u4E70\uFF01");
									manager.showNotice(smsg.toString(), 0L);
								} else
								{
									StringBuffer msg = new StringBuffer();
									String s = LoginInfo.getCurrencyName(LoginInfo.currencyMode);
									msg.append(s).append("\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u8D2D\u4E70\uFF01");
									ScreenManager.getInstance().showNotice(msg.toString(), 0L);
									// Only this shortfall branch returns early. The mode-5 notice
									// branch falls through to updateShop.
									return;
								}
							}
							dispatcher.updateShop(item5, this);
						} else
						{
							ScreenManager.getInstance();
							if(i == ScreenManager.commandBase(7) + 103)
							{
								Item item3 = panelBuilder.getSelectedItem(this, dispatcher.shopItems, 7004, 0, true, LoginInfo.isFiltered());
								GameManager.openItemDetail(item3, item3.count);
								dispatcher.markItem(item3.id);
							} else
							if(i == 1789450000)
								dispatcher.showShopMenu(this);
							else
							if(k == 7006)
							{
								ScreenManager.getInstance().finishScreen(7);
								LoginInfo.sellSelection.removeAllElements();
							} else
							{
								ScreenManager.getInstance();
								if(i == ScreenManager.commandBase(7) + 22)
									dispatcher.turnPage(this, dispatcher.shopItems, 7004, 0, (byte)2, (byte)4);
								else
								if(i == 104)
								{
									dispatcher.selectedRow = -1;
									dispatcher.resetList(this, 7004, 7029, -1, true);
								}
							}
						}
					}
				}
			}
			// The filter widget collapses the header. Several rows are hidden, and each remaining
			// widget is moved to sit under the previous one, starting at the old y of 7001.
			if(k == 7032)
			{
				hideWidget(7032);
				hideWidget(7001);
				hideWidget(7003);
				hideWidget(7031);
				hideWidget(7034);
				hideWidget(7035);
				disableWidget(7033);
				// Order matters. Each setPosition reads the y and height of the widget placed just
				// before it.
				getWidget(7002).setPosition(
					 getWidget(7002).x,
					 getWidget(7001).y);
				getWidget(7029).setPosition(
					 getWidget(7029).x,
					 getWidget(7002).y + getWidget(7002).height);
				getWidget(7004).setPosition(
					 getWidget(7004).x,
					 getWidget(7029).y + getWidget(7029).height);
				getWidget(7033).setPosition(
					 getWidget(7033).x,
					 getWidget(7004).y + getWidget(7004).height);
				showWidget(7029);
				setState(2, new IntArg(3));
				// The added label copies the tag of 7033 and points back to it with prevId, so
				// focus moves from 7033 to the new label. It is placed 10 pixels to its right.
				Label label = new Label("\u81EA\u52A8\u7B5B\u9009", 100, getWidget(7033).height, 0, 0);
				label.id = 7036;
				label.prevId = 7033;
				label.tag = getWidget(7033).tag;
				label.setPosition(
							getWidget(7033).x + getWidget(7033).width + 10, getWidget(7033).y);
				label.textColor = GameConstants.colors[9];
				label.setFocusable(true);
				label.setFlag(1 << 18, true);
				addWidget(label);
			}
			// Switching modes only when the mode actually changes avoids reloading the same list.
			if(k == 7034 && LoginInfo.shopMode != 0)
			{
				LoginInfo.shopMode = 0;
				dispatcher.currentItems = dispatcher.buyItems;
				dispatcher.refreshShop(this);
			}
			if(k == 7035 && LoginInfo.shopMode != 1)
			{
				LoginInfo.shopMode = 1;
				dispatcher.currentItems = dispatcher.sellItems;
				dispatcher.refreshShop(this);
			}
			if(k == 7033)
			{
				// With nothing selected, a notice is shown for 2000 ms instead of the summary
				// dialog.
				if(LoginInfo.sellSelection.size() > 0)
				{
					int k1 = 0;
					int j2 = 0;
					ScreenManager screenManager = ScreenManager.getInstance();
					GameScreen dialog = screenManager.showScreen(320);
					ContainerWidget panel = (ContainerWidget)dialog.getWidget(320004);
					// Each item takes two cells, name then price, so three items need six rows. j9
					// advances twice per item.
					panel.setRowCount(LoginInfo.sellSelection.size() << 1);
					int j9 = 0;
					for(int l8 = 0; l8 < LoginInfo.sellSelection.size(); l8++)
					{
						Item item6 = (Item)LoginInfo.sellSelection.elementAt(l8);
						int j10 = LoginInfo.getSellPrice(item6);
						String s19 = "\u94F6\u4E24";
						// Non-category-3 items add to the silver total j2, and category 3 items
						// add to the reserve total k1.
						if(item6.category != 3)
							j2 += j10;
						else
						{
							s19 = "\u50A8\u5907\u91D1";
							k1 += j10;
						}
						String s11;
						String s14;
						if(item6.count > 1 && item6.isStackable())
						{
							s11 = item6.name + "X" + item6.count;
							// A stackable stack shows the per-unit price. A total of 90 for 3
							// units shows 30.
							s14 = j10 / item6.count + s19;
						} else
						{
							s11 = item6.name + "X" + 1;
							s14 = j10 + s19;
						}
						((ContainerWidget)dialog.getWidget(320004)).setCell(s11, -1, j9++);
						((ContainerWidget)dialog.getWidget(320004)).setCell(s14, -1, j9++);
					}

					((ItemList)dialog.getWidget(320005)).addParts("\u5171\u8BA1\u83B7\u5F97\u94F6\u4E24\uFF1A" + j2);
					((ItemList)dialog.getWidget(320005)).addParts("\u5171\u8BA1\u83B7\u5F97\u50A8\u5907\u91D1\uFF1A" + k1);
					((ItemList)dialog.getWidget(320005)).y = (short)(((ContainerWidget)dialog.getWidget(320004)).y + ((ContainerWidget)dialog.getWidget(320004)).height);
					// cachedLevel is set to the bottom of the totals list, which is itself placed
					// right under the item panel.
					dialog.cachedLevel = ((ItemList)dialog.getWidget(320005)).y + ((ItemList)dialog.getWidget(320005)).height;
					dialog.refreshWidget(320005);
				} else
				{
					ScreenManager.getInstance().showNotice("\u4F60\u5F53\u524D\u8FD8\u6CA1\u9009\u4E2D\u8981\u51FA\u552E\u7684\u7269\u54C1", 2000L);
				}
			}
			return;
		}

		case 8:
		{
			ContainerWidget panel4 = (ContainerWidget)getWidget(8021);
			int i6 = 0;
			// i6 is the tag of the panel's first child, or 0 when the panel is empty, and is sent
			// by several commands below.
			if(panel4.getChildAt(0) != null)
				i6 = ((Widget)panel4.getChildAt(0)).tag;
			if(i == 1789450000)
			{
				LoginInfo.showSkillOptions(this);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(8) + 1)
			{
				Network2.getInstance();
				Network2.send(1130, new Header((short)1), new ByteArg((byte)0), new IntArg(i6));
				ScreenManager.getInstance().finishScreen(8);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(8) + 2)
			{
				String s9 = LoginInfo.getInputText(ScreenManager.getInstance().findScreen(1));
				// An empty input shows a notice for 1000 ms and sends nothing.
				if(s9.equals(""))
				{
					ScreenManager.getInstance().showNotice(GameConstants.texts[152], 1000L);
					return;
				} else
				{
					Network2.getInstance();
					Network2.send(1130, new Header((short)15), new IntArg(i6), new StringArg(s9));
					Network2.getInstance();
					Network2.send(1127, new Header((short)9), new IntArg(i6));
					return;
				}
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(8) + 4)
			{
				Network2.getInstance();
				Network2.send(1129, new Header((short)3));
				return;
			}
			if(k == 8007)
			{
				ScreenManager.getInstance().finishScreen(8);
				return;
			}
			if(k == 8030)
			{
				byte byte2 = ((ByteArg)getChild(3)).value;
				short word1 = ((Header)getChild(5)).value;
				// Points are spent in blocks of 5, so fewer than 5 is rejected.
				if(word1 < 5)
				{
					ScreenManager.getInstance().showNotice("\u60A8\u5F53\u524D\u6CA1\u6709\u8DB3\u591F\u53EF\u5206\u914D\u7684\u70B9\u6570", 5000L);
					return;
				}
				byte byte3 = GameState.player.getByte(6);
				String s15 = GameConstants.sectNames[byte3 / 10 + 3];
				((ContainerWidget)getWidget(8013)).clear();
				// 12 points give l10 = 2 blocks with k11 = 2 left over. Each block adds 3 to one
				// attribute and 1 to two others, 5 in total.
				int l10 = word1 / 5;
				int k11 = word1 % 5;
				// These sects put the bonus into the first attribute, the others into the fourth
				if(s15.equals("\u65E0\u53CC\u57CE") || s15.equals("\u78a7\u4e91\u5bab") || s15.equals("\u5F71\u821E\u95E8") || s15.equals("\u8700\u5C71\u6D3E"))
				{
					// Here the first attribute gets 3 per block and the second and third get 1
					// each. The other branch gives the fourth attribute the 3 instead of the
					// first.
					int k12 = 3;
					int ai[] = { l10 * 3 + LoginInfo.getInstance().pointAllocation[0],
							l10 + LoginInfo.getInstance().pointAllocation[1], l10 + LoginInfo.getInstance().pointAllocation[2],
							LoginInfo.getInstance().pointAllocation[3], LoginInfo.getInstance().pointAllocation[4]};
					for(int k13 = 0; k13 < 5; k13++)
						((ContainerWidget)getWidget(8013)).setCell("(" + ai[k13] + ")", GameConstants.colors[k12], k13);

					for(int l13 = 0; l13 < 5; l13++)
						LoginInfo.getInstance().pointAllocation[l13] = (short)ai[l13];

				} else
				{
					int l12 = 3;
					int ai1[] = {LoginInfo.getInstance().pointAllocation[0], l10 + LoginInfo.getInstance().pointAllocation[1], l10 + LoginInfo.getInstance().pointAllocation[2], l10 * 3 + LoginInfo.getInstance().pointAllocation[3],
						LoginInfo.getInstance().pointAllocation[4]};
					for(int i14 = 0; i14 < 5; i14++)
						((ContainerWidget)getWidget(8013)).setCell("(" + ai1[i14] + ")", GameConstants.colors[l12], i14);

					for(int j14 = 0; j14 < 5; j14++)
						LoginInfo.getInstance().pointAllocation[j14] = (short)ai1[j14];

				}
				((Header)getChild(5)).value = (short)k11;
				int i10;
				// The stats start at index 3 or 15 in statValues depending on byte2. Five
				// consecutive entries receive the allocation.
				if(byte2 == 0)
					i10 = 3;
				else
					i10 = 15;
				for(int k10 = 0; k10 < 5; k10++)
					((Header)UnitSlot.statValues.elementAt(i10 + k10)).value += LoginInfo.getInstance().pointAllocation[k10];

				LoginInfo.getInstance().applyPoints(this, (short)k11);
				return;
			}
			if(k == 8031 && ((ByteArg)getChild(0)).value == 0)
			{
				ScreenManager.getInstance().finishScreen(8);
				Network2.getInstance();
				Network2.send(1608, new Header((short)2), new IntArg(122099));
				return;
			}
			if(k == 8031 && getChild(1).intValue() == 0 && ((ByteArg)getChild(0)).value == 1)
			{
				ScreenManager.getInstance().finishScreen(8);
				Network2.getInstance();
				Network2.send(1608, new Header((short)2), new IntArg(122100));
				return;
			}
			if(k == 8031 && getChild(1).intValue() == 2 && ((ByteArg)getChild(0)).value == 1)
			{
				ScreenManager.getInstance().finishScreen(8);
				Network2.getInstance();
				Network2.send(1608, new Header((short)2), new IntArg(122101));
				return;
			}
			if(k == 8031 && getChild(1).intValue() == 1 && ((ByteArg)getChild(0)).value == 1)
			{
				ScreenManager.getInstance().finishScreen(8);
				Network2.getInstance();
				Network2.send(1608, new Header((short)2), new IntArg(122102));
				return;
			}
			if(k == 8032 && ((ByteArg)getChild(0)).value == 0)
			{
				MainCanvas.setNetworkWait(true, false);
				GameScreen loadScreen1 = ScreenManager.getInstance().showScreen(332);
				byte byte4 = ((ByteArg)UnitSlot.statValues.elementAt(21)).value;
				loadScreen1.setState(2, new ByteArg(byte4));
				// The allocation is replaced with five zeros only when it already exists. A null
				// array stays null.
				if(dispatcher.pointAllocation != null)
					dispatcher.pointAllocation = new short[5];
				Network2.getInstance();
				Network2.send(1006, new ByteArg((byte)1));
				LoginInfo.loadAttributes(loadScreen1, 0, byte4);
			}
			return;
		}

		case 9:
			if(k == 9003)
			{
				TextLine.reset();
				return;
			}
			if(k == 9001)
			{
				// A return target of -2 reopens screen 5 after closing screen 11.
				if(dispatcher.returnScreen == -2)
				{
					ScreenManager.getInstance().finishScreen(11);
					ScreenManager.getInstance().showScreen(5);
				}
				// The text position is reset only when neither screen 21 nor screen 22 is still
				// open.
				if(ScreenManager.getInstance().findScreen(21) == null && ScreenManager.getInstance().findScreen(22) == null)
				{
					TextLine.lineIndex = 0;
					TextLine.lineOffset = 0;
				}
				ScreenManager.getInstance().finishScreen(9);
			}
			return;

		case 10:
		{
			if(i == 1789450000)
			{
				dispatcher.showPetMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.commandBase(10) + 3 == i)
			{
				ContainerWidget panel1 = (ContainerWidget)getWidget(10024);
				int i3 = panel1.getSelectedIndex();
				setState(8, new IntArg(i3));
				// The pet entry is looked up at the selected row, and its first element supplies
				// the id sent.
				Animation petData[] = (Animation[])panelBuilder.petEntries.elementAt(i3);
				Network2.getInstance();
				Network2.send(1081, new IntArg(petData[0].intValue()), new ByteArg((byte)1));
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.commandBase(10) + 4 == i)
			{
				panelBuilder.openPanel((byte)1);
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.commandBase(10) + 2 == i)
			{
				HudPanel.returnToLogin();
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.commandBase(10) + 102 == i)
			{
				MyMidlet.m_Midlet.exit(true);
				return;
			}
			return;
		}

		case 11:
			if(k == 11004)
			{
				dispatcher.confirmOptions(this);
				return;
			}
			if(k == 11005)
			{
				// When the overlay 11006 is visible, back only hides it, and in option mode 3 it
				// also restores 11003. The screen closes only when no overlay is shown.
				if(getWidget(11006).isVisible())
				{
					hideWidget(11006);
					if(dispatcher.optionMode == 3)
					{
						showWidget(11003);
						return;
					}
				} else
				{
					ScreenManager.getInstance().finishScreen(11);
				}
			}
			return;

		case 12:
			// Widget 12007, commands base + 1 and base + 2, and the fixed command all go to
			// handleMail. Widget 12008 closes the screen, and anything else is ignored.
			if(k != 12007)
			{
				ScreenManager.getInstance();
				if(ScreenManager.commandBase(12) + 1 != i)
				{
					ScreenManager.getInstance();
					if(ScreenManager.commandBase(12) + 2 != i && 1789450000 != i)
					{
						if(k == 12008)
							ScreenManager.getInstance().finishScreen(12);
						return;
					}
				}
			}
			dispatcher.handleMail(i, this);
			return;

		case 13:
			if(1789450000 == i)
			{
				dispatcher.showPayMenu(this);
				return;
			}
			if(k == 13006)
			{
				dispatcher.confirmPay(this);
				return;
			}
			if(k == 13007)
			{
				// While a retry is pending, the close widget reopens pay input instead of closing,
				// and clears the retry flag so a second press closes.
				if(dispatcher.payRetry)
				{
					dispatcher.payRetry = false;
					LoginInfo.setPayState(true, this);
					dispatcher.focusWidget(13001, this);
					showMessage(GameConstants.titles[11], GameConstants.softKeys[6], GameConstants.softKeys[1]);
					return;
				}
				ScreenManager.getInstance().finishScreen(13);
			}
			return;

		case 15:
			if(1789450000 == i)
			{
				dispatcher.showTaskMenu(this);
				return;
			}
			if(k == 15006)
			{
				dispatcher.confirmTask(this);
				return;
			}
			if(k == 15007)
				ScreenManager.getInstance().finishScreen(15);
			return;

		case 16:
			if(1789450000 == i)
			{
				dispatcher.showMarketMenu(this);
				return;
			}
			if(k == 16006)
			{
				// While 16004 is visible, both widgets do nothing.
				if(!getWidget(16004).isVisible())
				{
					dispatcher.confirmMarket(this);
					return;
				}
			} else
			if(k == 16007 && !getWidget(16004).isVisible())
			{
				ScreenManager.getInstance().finishScreen(16);
			}
			return;

		case 17:
		{
			if(i == 1930000000)
			{
				GameScreen petStats = ScreenManager.getInstance().findScreen(17);
				String s17 = GameConstants.texts[54];
				// When child 1 of screen 17 is 1, the confirm text and request code switch to the
				// replacement variant, 145 instead of 71.
				if(petStats != null && petStats.getChild(1) != null && petStats.getChild(1).intValue() == 1)
					s17 = "\u65B0\u7FBD\u6BDB\u5C06\u66FF\u4EE3\u539F\u6709\u6548\u679C\uFF0C\u786E\u8BA4\u9576\u5D4C\u5417\uFF1F";
				ScreenManager screenManager3 = ScreenManager.getInstance();
				ScreenManager.getInstance();
				screenManager3.showMenu(s17, "", ScreenManager.commandBase(17) + 3, -1, false, this, null);
				return;
			}
			if(i == 1789450000)
			{
				dispatcher.showInlayMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(17) + 3)
			{
				int j11 = ((ContainerWidget)getWidget(17003)).getSelectedIndex();
				// Rows come in pairs, so the slot is index / 2 + 1. Index 5 gives slot 3.
				int i12 = j11 / 2 + 1;
				Item item4 = panelBuilder.getCurrentItem();
				if(item4 != null)
				{
					GameScreen petStats = ScreenManager.getInstance().findScreen(17);
					int k13 = 71;
					if(petStats != null && petStats.getChild(1) != null && petStats.getChild(1).intValue() == 1)
						k13 = 145;
					Network2.getInstance();
					Network2.send(1009, new Header((short)k13), (IntArg)getChild(0), new IntArg(item4.id), new ByteArg((byte)i12));
				}
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(17) + 5)
			{
				int k11 = ((ContainerWidget)getWidget(17003)).getSelectedIndex();
				int j12 = k11 / 2 + 1;
				Network2.getInstance();
				// Two requests go out in order, the action for the slot followed by request 73.
				Network2.send(1009, new Header((short)155), (IntArg)getChild(0), new Header((short)j12));
				Network2.getInstance();
				Network2.send(1009, new Header((short)73), (IntArg)getChild(0));
				return;
			}
			if(k == 17004)
			{
				dispatcher.confirmInlay(this);
				return;
			}
			if(k == 17005)
				ScreenManager.getInstance().finishScreen(17);
			return;
		}

		case 19:
		{
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(19) + 2)
			{
				MainCanvas.setNetworkWait(true, false);
				GameScreen forgeScreen = ScreenManager.getInstance().findScreen(19);
				Network2.getInstance();
				Network2.send(1009, new Header((short)81), new IntArg(((Label)forgeScreen.getWidget(19008)).dataId), (IntArg)getChild(0), (ByteArg)getChild(1));
				return;
			}
			if(1789450000 == i)
			{
				dispatcher.showForgeMenu(this);
				return;
			}
			if(k == 19004)
			{
				dispatcher.confirmForge(this);
				return;
			}
			if(k == 19005)
			{
				ScreenManager.getInstance().finishScreen(19);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(19) + 22)
			{
				dispatcher.turnPage(this, dispatcher.forgeItems, 19002, 19003, (byte)2, (byte)4);
			} else
			if(i == 104)
			{
				dispatcher.selectedRow = -1;
				dispatcher.resetList(this, 19002, 19007, -1, true);
			}
			return;
		}

		case 20:
		{
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(20) + 2)
			{
				Item callItem = dispatcher.getEquipSelection(this);
				dispatcher.showEquip(callItem);
				dispatcher.refreshEquip(this);
				return;
			}
			if(1789450000 == i)
			{
				dispatcher.showEquipMenu(this);
				return;
			}
			if(k == 20001)
			{
				dispatcher.confirmEquip(this);
				return;
			}
			if(k == 20002)
			{
				dispatcher.closeEquip(this);
				setState(0, new Option(false));
				Network2.getInstance();
				Network2.send(1056, new ByteArg((byte)4), new IntArg(GameState.account.getId()));
				ScreenManager.getInstance().finishScreen(20);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(20) + 22)
			{
				dispatcher.turnPage(this, dispatcher.equipItems, 20013, 20012, (byte)1, (byte)3);
				return;
			}
			if(i == 104)
			{
				dispatcher.selectedRow = -1;
				dispatcher.resetList(this, 20013, 20030, 20014, true);
			}
			return;
		}

		case 21:
			// The focus chain is rebuilt before each command. It passes through 21009 and 21010
			// only while 21009 is visible.
			if(!getWidget(21009).isVisible())
			{
				getWidget(21001).nextId = 21002;
				getWidget(21002).prevId = 21001;
			} else
			{
				getWidget(21001).nextId = 21009;
				getWidget(21002).prevId = 21010;
			}
			if(1789450000 == i)
			{
				panelBuilder.showTeamMenu(this);
				return;
			}
			if(k == 21004)
			{
				panelBuilder.confirmTeam(this);
				return;
			}
			if(k == 21005)
				panelBuilder.closeTeam(this);
			return;

		case 22:
			if(1789450000 == i)
			{
				panelBuilder.showFriendMenu(this);
				return;
			}
			if(k == 22004)
			{
				panelBuilder.confirmFriend(this);
				return;
			}
			if(k == 22005)
				panelBuilder.closeFriend(this);
			return;

		case 23:
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(23) + 2)
			{
				panelBuilder.openPanel((byte)2);
				return;
			}
			if(i == 1789450000)
			{
				panelBuilder.showSettingsMenu(this);
				return;
			}
			// Only 23002 saves, and it writes every setting in the order saveSettings takes them.
			if(k != 23001 && k == 23002)
			{
				ScreenManager.getInstance().finishScreen(23);
				Utils.saveSettings(WorldCanvas.lineSetting,
				 LoginInfo.chatSetting,
				 BattleUnit.effectSetting,
				 WorldCanvas.musicSetting,
				 WorldCanvas.soundSetting,
				 UnitSlot.slotSetting,
				 WorldCanvas.nameSetting, WorldCanvas.tipSetting,
				 WorldCanvas.mapSetting, WorldCanvas.teamSetting,
				 WorldCanvas.tradeSetting,
				 WorldCanvas.pkSetting);
			}
			return;

		case 26:
		case 27:
		case 106:
		case 107:
		case 108:
		case 114:
		case 116:
		case 119:
			return;

		case 28:
		case 29:
		case 30:
			return;

		case 45:
			if(k == 45001)
			{
				dispatcher.confirmCard(this);
				return;
			}
			if(k == 45002)
			{
				UnitSlot.cardMode = false;
				ScreenManager.getInstance().finishScreen(45);
			}
			return;

		case 46:
			if(k == 46001)
			{
				// A connection already in progress makes the retry widget do nothing.
				if(LoginInfo.pendingConnection != null)
					return;
				dispatcher.retryConnect();
				return;
			}
			if(k == 46002)
				ScreenManager.getInstance().finishScreen(46);
			return;

		case 47:
		{
			if(i == 1789450000)
			{
				BattleMenu.getInstance().handleButtonClick(this);
				return;
			}
			if(k == 47001)
			{
				dispatcher.confirmTeamAction(this);
				return;
			}
			if(k == 47002)
			{
				// Mode 16 relays out the turn panel and keeps the screen open. Mode 12 also drops
				// the active request before closing.
				switch(getChild(1).intValue())
				{
				case 12:
					panelBuilder.activeRequest = null;
					break;
				case 16:
					BattleMenu.getInstance().layoutTurnPanel(this, (byte)1, 7, GameState.roundIndex);
					return;
				default:
					break;
				}
				BattleMenu.getInstance();
				BattleMenu.mode = 0;
				ScreenManager.getInstance().finishScreen(47);
				return;
			}
			// -1 means no member is selected, so none of the member commands below run.
			int i9 = LoginInfo.getSelectedMemberId(this);
			if(i9 == -1)
				return;
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(47) + 1)
			{
				Network2.getInstance();
				Network2.send(1130, new Header((short)1), new ByteArg((byte)0), new IntArg(i9));
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(47) + 3)
			{
				Network2.getInstance();
				Network2.send(1009, new Header((short)109), new IntArg(getChild(3).intValue()), new IntArg(i9));
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(47) + 4)
			{
				Network2.getInstance();
				Network2.send(1130, new Header((short)36), new IntArg(i9), getChild(3));
				ScreenManager.getInstance().finishScreen(47);
				return;
			}
			ScreenManager.getInstance();
			if(i != ScreenManager.commandBase(47) + 6)
			{
				ScreenManager.getInstance();
				if(i != ScreenManager.commandBase(47) + 7)
				{
					ScreenManager.getInstance();
					if(i != ScreenManager.commandBase(47) + 8)
					{
						ScreenManager.getInstance();
						if(i == ScreenManager.commandBase(47) + 10)
						{
							GameScreen loginScreen = ScreenManager.getInstance().findScreen(1);
							ListWidget list1 = (ListWidget)loginScreen.getWidget(1006);
							if(loginScreen != null)
							{
								// The chosen side is read as the text of the selected row. Only
								// the two known captions send a request.
								String s18 = list1.getItems()[list1.getSelectedIndex()];
								if(s18.equals("\u524D\u65B9"))
								{
									Network2.getInstance();
									Network2.send(1130, new Header((short)10), new IntArg(i9), new ByteArg((byte)1));
								} else
								if(s18.equals("\u540E\u65B9"))
								{
									Network2.getInstance();
									Network2.send(1130, new Header((short)10), new IntArg(i9), new ByteArg((byte)3));
								}
							}
							// The view is reset to its first tab only when a different member was
							// showing.
							if(HudPanel.getInstance().selectedMemberId != i9)
							{
								HudPanel.getInstance().viewFlags[0] = 1;
								HudPanel.getInstance().viewFlags[1] = 0;
								HudPanel.getInstance().viewFlags[2] = 0;
								HudPanel.getInstance().refresh(0, 0, 1, false);
								HudPanel.getInstance().setTitle(1, (String)null);
							}
							ScreenManager.getInstance().finishScreen(1);
						}
					}
				}
			}
			return;
		}

		case 51:
		{
			if(1930000000 == i)
			{
				Item gameItem3 = panelBuilder.getCurrentItem();
				dispatcher.setAuctionItem(gameItem3);
				if(gameItem3 != null)
				{
					Label label3 = (Label)getWidget(51004);
					label3.setText(gameItem3.name);
					Label gameItemLabel = new Label("", 0, 0);
					gameItemLabel.setItem(gameItem3);
					((ContainerWidget)getWidget(51002)).addChild(gameItemLabel, 0);
					LoginInfo.setupQuantity(this, 4, 0, 0);
					setState(3, new IntArg(3));
					((TextField)getWidget(51012)).setText("1");
				}
				return;
			}
			if(k == 51020)
			{
				dispatcher.confirmAuction(this);
				return;
			}
			if(k == 51021)
			{
				// Child 0 true means an edit is pending. The widget then sends a cancel request
				// and reopens dialog 51029 instead of closing the screen.
				if(((Option)getChild(0)).value)
				{
					Network2.getInstance();
					Network2.send(1520, new ByteArg((byte)2), new IntArg(0), new Header((short)0), new Header((short)0), new StringArg(""), new ByteArg((byte)1));
					setState(0, new Option(false));
					openDialog(51029, 0);
				} else
				{
					ScreenManager.getInstance().finishScreen(51);
				}
				return;
			}
			if(51002 == i)
			{
				Network2.getInstance();
				Network2.send(1520, new ByteArg((byte)6), new IntArg(dispatcher.auctionTarget.value), new Header((short)getChild(3).intValue()), new Header((short)getChild(5).intValue()), new ByteArg((byte)0));
			}
			return;
		}

		case 53:
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(53) + 2)
			{
				Network2.getInstance();
				Network2.send(1175, new ByteArg((byte)7), new IntArg(((TextField)getWidget(53006)).getIntValue()));
				MainCanvas.setNetworkWait(true, false);
				return;
			}
			if(k == 53001)
			{
				HudPanel.openRankPage(this, 0);
				return;
			}
			if(k == 53002)
			{
				getChild(0);
				HudPanel.closeRankPage();
			}
			return;

		case 57:
		{
			if(1789450000 == i)
			{
				dispatcher.showBattleMenu(this);
				return;
			}
			if(1930000000 == i)
			{
				dispatcher.showBattleInfo(this);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(57) + 1)
			{
				ContainerWidget panel2 = (ContainerWidget)getWidget(57004);
				int i7 = panel2.getColumnCount();
				Animation loginEntries[] = new Animation[panel2.getRowCount()];
				for(int k7 = 0; k7 < loginEntries.length; k7++)
				{
					// Each row starts at index row * columns. A tag of -1 marks a number typed in
					// column 2, and any other tag is sent as a byte.
					Widget widget1 = panel2.getChildAt(k7 * i7);
					if(((Widget)widget1).tag == -1)
					{
						Label valueLabel = (Label)panel2.getChildAt(k7 * i7 + 2);
						String s13 = valueLabel.getText();
						loginEntries[k7] = new IntArg(Integer.parseInt(s13));
					} else
					{
						loginEntries[k7] = new ByteArg((byte)widget1.tag);
					}
				}
				int k6 = 57003;
				int i7b = 0;
				Widget panel2b = (Widget)findWidget(this, k6, i7b);
				byte byte4 = (byte)panel2b.tag;
				Network2.getInstance();
				Network2.send(1107, new Header((short)44), new ByteArg(byte4), loginEntries);
				MainCanvas.setNetworkWait(true, false);
				return;
			}
			if(k == 57002)
				ScreenManager.getInstance().finishScreen(57);
			return;
		}

		case 58:
			if(k == 58002)
				ScreenManager.getInstance().finishScreen(58);
			return;

		case 64:
			if(i == 1789450000)
			{
				hudBuilder.showMallMenu(this);
				return;
			}
			if(k == 64001)
			{
				hudBuilder.confirmMall(this);
				return;
			}
			if(k == 64002)
				ScreenManager.getInstance().finishScreen(64);
			return;

		case 70:
			return;

		case 71:
			return;

		case 72:
			return;

		case 78:
		{
			if(i == 1789450000)
			{
				hudBuilder.showRechargeMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(78) + 2)
			{
				if(getPageId() == 78018)
				{
					int j3 = 1;
					Animation vipLevel = getChild(0);
					// Child 0 values 3 and 6 pick channel codes 2 and 3. Every other value uses 1.
					if(vipLevel.intValue() == 3)
						j3 = 2;
					else
					if(vipLevel.intValue() == 6)
						j3 = 3;
					Network2.getInstance();
					Network2.send(1511, new ByteArg((byte)j3), new IntArg(HudPanel.getSelectedAmount(this)), new StringArg
					(((TextField)getWidget(78013)).getText().toString()), new StringArg(((TextField)getWidget(78015)).getText().toString()));
					MainCanvas.setNetworkWait(true, false);
					return;
				}
				if(getPageId() == 78004)
				{
					try
					{
						MyMidlet.m_Midlet.platformRequest("http://wap.portal.example/pay");
					}
					catch(Exception exception1) { }
					// State is saved before shutdown and exit, after the external request has been
					// attempted.
					WorldCanvas.saveState();
					WorldCanvas.shutdown();
					MyMidlet.m_Midlet.exit(true);
					return;
				}
			} else
			{
				ScreenManager.getInstance();
				if(i == ScreenManager.commandBase(78) + 3)
				{
					if(getPageId() == 78018)
					{
						Animation pets[] = (Animation[])HudPanel.payChannels.elementAt(getChild(4).intValue());
						PaymentSender petReqMsg = new PaymentSender();
						petReqMsg.send(pets[2].toString(), pets[3].toString());
						return;
					}
				} else
				{
					if(k == 78001)
					{
						hudBuilder.confirmRecharge(this);
						return;
					}
					if(k == 78002)
					{
						// Type 0 closes the screen. Type 5 clears field 78015 before switching
						// back to type 0.
						switch(getChild(0).intValue())
						{
						case 0:
							ScreenManager.getInstance().finishScreen(78);
							return;

						case 5:
							HudPanel.clearField(this, getWidget(78015), 0);
							break;

						default:
							break;
						}
						hudBuilder.switchRechargeType(this, 0);
					}
				}
			}
			return;
		}

		case 80:
			if(1789450000 == i)
			{
				dispatcher.showGuildMenu(this);
				return;
			}
			dispatcher.handleGuild(this, k, i);
			return;

		case 81:
			if(1789450000 == i)
			{
				dispatcher.showGuildMembers(this);
				return;
			}
			dispatcher.handleGuildMember(this, k);
			return;

		case 82:
			if(i == 1789450000)
			{
				dispatcher.showGuildLog(this);
				return;
			}
			dispatcher.handleGuildLog(this, k);
			return;

		case 87:
			return;

		case 91:
			if(k == 91001)
			{
				hudBuilder.confirmExchange(this);
				return;
			}
			if(k == 91002)
			{
				HudPanel.closeScreen(this, 91002);
			}
			return;

		case 92:
			if(i == 1789450000)
			{
				hudBuilder.showGiftMenu(this);
				return;
			}
			if(k == 92001)
			{
				hudBuilder.claimGift(this);
				return;
			}
			if(k == 92002)
				ScreenManager.getInstance().finishScreen(92);
			return;

		case 93:
		{
			if(i == 1789450000)
			{
				panelBuilder.showTitleMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(93) + 1)
			{
				panelBuilder.applyTitle(this);
				return;
			}
			if(k == 93001)
			{
				panelBuilder.confirmTitle(this);
				return;
			}
			if(k == 93002)
			{
				ScreenManager.getInstance().finishScreen(93);
				BattleScreen bScreen = (BattleScreen)ScreenManager.getInstance().findScreen(24);
				if(bScreen != null)
					bScreen.handleInput(GameConstants.anchorPoints[0], GameConstants.anchorPoints[0], -1, -1);
			}
			return;
		}

		case 96:
			return;

		case 97:
			if(k == 97001)
				ChatPanel.confirmActivity(this);
			return;

		case 102:
		{
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(102) + 2)
			{
				HudPanel.returnToLogin();
				return;
			}
			// On page 102003 the label text picks one of three requests. Any other text sends
			// nothing.
			if(getPageId() == 102003)
			{
				Label activityLabel1 = (Label)getWidget(102003);
				if("\u4F7F\u7528\u6A21\u677F".equals(activityLabel1.getText()))
				{
					Network2.getInstance();
					Network2.send(1608, new Header((short)2), new IntArg(102010));
					return;
				}
				if("\u62A5\u540D\u53C2\u52A0".equals(activityLabel1.getText()))
				{
					Network2.getInstance();
					Network2.send(1608, new Header((short)2), new IntArg(102011));
					return;
				}
				if("\u53D6\u6D88\u6D3B\u52A8".equals(activityLabel1.getText()))
				{
					Network2.getInstance();
					Network2.send(1608, new Header((short)2), new IntArg(102012));
					return;
				}
			} else
			{
				if(getPageId() == 102003)
				{
					Network2.getInstance();
					Network2.send(1608, new Header((short)2), new IntArg(193098));
					return;
				}
				ScreenManager.getInstance();
				if(i == ScreenManager.commandBase(102) + 4)
				{
					// Flow counters and both frame timers are reset together so later rates start
					// from the same moment.
					Utils.saveFlowData(0L, 0L, 0);
					MainCanvas.frameTimeC = 0L;
					MainCanvas.bytesReceived = 0L;
					MainCanvas.frameTimeA = System.currentTimeMillis();
					MainCanvas.frameTimeB = System.currentTimeMillis();
					LoginInfo.resetStatistics();
				}
			}
			return;
		}

		case 105:
		{
			if(1789450000 == i)
			{
				dispatcher.showArenaMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(105) + 2)
			{
				// Only the widget 105008 cursor sends the request, using the first child tags of
				// the two panels. cursorWidget must be non-null.
				if(cursorWidget.id == 105008)
				{
					int l2 = ((Widget)((ContainerWidget)getWidget(105003)).getChildAt(0)).tag;
					int k3 = ((Widget)((ContainerWidget)getWidget(105004)).getChildAt(0)).tag;
					Network2.getInstance();
					Network2.send(1506, new Header((short)4), new ByteArg((byte)0), new IntArg(l2), new IntArg(k3), new ByteArg((byte)0));
					return;
				}
			} else
			{
				ScreenManager.getInstance();
				if(i == ScreenManager.commandBase(105) + 3)
					panelBuilder.openPanel((byte)100);
			}
			return;
		}

		case 109:
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(109) + 3)
			{
				try
				{
					MyMidlet.m_Midlet.platformRequest("http://wap.portal.example/pay");
				}
				catch(Exception exception2) { }
				MyMidlet.m_Midlet.exit(true);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(109) + 2)
			{
				HudPanel.returnToLogin();
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(109) + 4)
				WorldCanvas.openUrl(GameState.updateUrl);
			return;

		case 110:
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(110) + 2)
			{
				try
				{
					if(((Label)getWidget(110001)).getText().equals("\u8bbf\u95ee\u5b98\u7f51"))
						MyMidlet.m_Midlet.platformRequest("http://wap.portal.example");
					else
						MyMidlet.m_Midlet.platformRequest(GameState.updateUrl);
				}
				catch(Exception exception3) { }
				MyMidlet.m_Midlet.exit(true);
			}
			return;

		case 112:
			return;

		case 117:
			if(getPageId() == 117002)
				ScreenManager.getInstance().finishScreen(117);
			return;

		case 120:
			if(k == 120006)
			{
				hudBuilder.confirmInvite(this);
				return;
			}
			if(k == 120007)
				ScreenManager.getInstance().finishScreen(120);
			return;

		case 121:
			if(k == 121006)
			{
				dispatcher.confirmRename(this);
				return;
			}
			if(k == 121007)
				ScreenManager.getInstance().finishScreen(121);
			return;

		case 122:
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(122) + 2)
			{
				// While the dispatcher is busy, the refine command is ignored.
				if(!dispatcher.isBusy())
				{
					dispatcher.confirmRefine(this);
					return;
				}
			} else
			if(k == 122007)
				ScreenManager.getInstance().finishScreen(122);
			return;

		case 125:
			if(k == 125002)
				ScreenManager.getInstance().finishScreen(125);
			return;

		case 128:
		{
			if(k == 128004)
			{
				GameScreen homeScreen = ScreenManager.getInstance().findScreen(90);
				if(homeScreen != null)
				{
					int homeValue = homeScreen.getChild(1).intValue();
					// The header code is picked by homeValue, which must be 0 to 5. Values 0 and 1
					// add extra arguments.
					byte aCode[] = {6, 8, 12, 18, 17, 18};
					if(homeValue == 0)
					{
						Network2.getInstance();
						Network2.send(1604, new Header((short)aCode[homeValue]), new ByteArg((byte)0), new IntArg(homeScreen.getChild(0).intValue()), new IntArg(WorldCanvas.playerId));
					} else
					if(homeValue == 1)
					{
						Network2.getInstance();
						Network2.send(1604, new Header((short)aCode[homeValue]), new ByteArg((byte)0), new IntArg(homeScreen.getChild(0).intValue()));
					} else
					{
						Network2.getInstance();
						Network2.send(1604, new Header((short)aCode[homeValue]), new IntArg(homeScreen.getChild(0).intValue()));
					}
					panelBuilder.applyHouseAction(homeScreen, homeValue, homeScreen.getChild(2).intValue(), homeScreen.getChild(7).intValue());
				}
				// Without screen 90, the first queued house request is answered instead.
				// houseRequests must not be empty.
				if(homeScreen == null)
				{
					Animation args[] = (Animation[])dispatcher.houseRequests.elementAt(0);
					Network2.getInstance();
					Network2.send(1157, new ByteArg((byte)5), new IntArg(args[0].intValue()), new IntArg(args[1].intValue()));
				}
				ScreenManager.getInstance().finishScreen(128);
			}
			if(k == 128005)
			{
				GameScreen searchScreen = ScreenManager.getInstance().findScreen(90);
				if(searchScreen == null)
				{
					Animation searchEntry[] = (Animation[])dispatcher.houseRequests.elementAt(0);
					Network2.getInstance();
					Network2.send(1157, new ByteArg((byte)4), new IntArg(searchEntry[0].intValue()), new IntArg(searchEntry[1].intValue()));
				}
				ScreenManager.getInstance().finishScreen(128);
			}
			return;
		}

		case 134:
		{
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(134) + 1)
			{
				int[] values = new int[7];
				// Seven fields are read from consecutive ids 134007 through 134013.
				for(int index = 0; index < 7; index++)
					values[index] = ((TextField)getWidget(index + 134007)).getIntValue();
				Network2.getInstance();
				Network2.send(1175, new ByteArg((byte)0), new IntArg(((Label)getWidget(134001)).dataId), new IntArg(values[0]), new IntArg(values[1]),
						new IntArg(values[2]), new IntArg(values[3]), new IntArg(values[4]), new IntArg(values[5]), new IntArg(values[6]));
			} else
			{
				ScreenManager.getInstance();
				if(i == ScreenManager.commandBase(134) + 2)
				{
					Network2.getInstance();
					Network2.send(1175, new ByteArg((byte)1), new ByteArg((byte)((ListWidget)getWidget(134014)).getSelectedIndex()));
				} else
				{
					ScreenManager.getInstance();
					if(i == ScreenManager.commandBase(134) + 3)
					{
						Network2.getInstance();
						Network2.send(1175, new ByteArg((byte)1), new ByteArg((byte)1));
					} else
					{
						if(k == 134001)
						{
							HudPanel.refreshSettings(this);
							return;
						}
						// Widgets other than 134001 and 134002 return without closing. 134002 with
						// child 0 equal to 1 forces list row 2 and stays open.
						if(k != 134002)
							return;
						if(getChild(0).intValue() == 1)
						{
							((ListWidget)getWidget(134014)).setSelectedIndex(2);
							HudPanel.refreshSettings(this);
							return;
						}
					}
				}
			}
			ScreenManager.getInstance().finishScreen(134);
			return;
		}

		case 138:
			if(k == 138001)
			{
				HudPanel.confirmNotice(this);
				return;
			}
			if(k == 138002)
			{
				// Only context 2903 repeats the label text as a notice before the screen closes.
				if(getChild(0).intValue() == 2903)
					ScreenManager.getInstance().showNotice(((Label)getWidget(138003)).getText(), 1000L);
				ScreenManager.getInstance().finishScreen(138);
			}
			return;

		case 139:
		{
			if(k == 139001)
			{
				ChatPanel.confirmBinding(this);
				return;
			}
			ScreenManager.getInstance();
			if(i == ScreenManager.commandBase(139) + 3)
			{
				GameScreen screen26 = ScreenManager.getInstance().findScreen(1);
				if(!Utils.isValidPassword(LoginInfo.getInputText(screen26)))
				{
					ScreenManager.getInstance().showNotice("\u8D85\u7EA7\u5BC6\u7801\u683C\u5F0F\u9519\u8BEF", 1000L);
					return;
				}
				int i11 = 11;
				String s16 = LoginInfo.getSecondInputText(screen26);
				String s21 = ((Label)cursorWidget).getText();
				// The phone binding uses code 10 and validates the phone format. Any other caption
				// keeps code 11, and only the email caption checks the email format.
				if(s21.equals("\u7ED1\u5B9A\u624B\u673A"))
				{
					i11 = 10;
					if(!Utils.isValidPhone(s16))
					{
						ScreenManager.getInstance().showNotice("\u624B\u673A\u53F7\u7801\u683C\u5F0F\u9519\u8BEF", 1000L);
						return;
					}
				} else
				if(s21.equals("\u7ED1\u5B9A\u90AE\u7BB1") && !Utils.isValidEmail(s16))
				{
					ScreenManager.getInstance().showNotice("\u90AE\u7BB1\u683C\u5F0F\u9519\u8BEF", 1000L);
					return;
				}
				Network2.getInstance();
				Network2.send(1055, new ByteArg((byte)i11), new StringArg(LoginInfo.getSecondInputText(screen26)), new StringArg(LoginInfo.getInputText(screen26)));
			}
			return;
		}

		case 145:
			if(k == 145001)
			{
				ChatPanel.confirmPassword(this);
				return;
			}
			if(k == 145002)
				ScreenManager.getInstance().finishScreen(145);
			return;

		case 151:
			if(1789450000 == i)
			{
				panelBuilder.showMountMenu(this);
				return;
			}
			if(k == 151001)
			{
				panelBuilder.confirmMount(this);
				return;
			}
			if(k == 151002)
				ChatPanel.closeMount(this);
			return;

		case 159:
			dispatcher.handleActivity(this, i);
			return;

		case 210:
			if(i == 1789450000)
			{
				WorldMap.getInstance().sendTeleport();
			}
			return;

		case 248:
			if(getPageId() == 248002)
				ScreenManager.getInstance().finishScreen(248);
			return;

		case 320:
			if(k != 320007)
			{
				if(k != 320006)
					return;
				// Every selected item is sold through screen 7, then the selection is cleared.
				// Widget 320007 skips the selling but still closes and clears.
				for(int count = 0; count < LoginInfo.sellSelection.size(); count++)
					dispatcher.sellItem((Item)LoginInfo.sellSelection.elementAt(count), ScreenManager.getInstance().findScreen(7));

			}
			ScreenManager.getInstance().finishScreen(320);
			LoginInfo.sellSelection.removeAllElements();
			return;

		default:
			handleCommand(i, widget);
			return;
		}
	}
}
