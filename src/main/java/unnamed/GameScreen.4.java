package unnamed;
import java.util.Vector;

public class GameScreen extends Widget implements ActionListener {
    public String pageInfo = null;
    public Sprite popup = null;
    private Dictionary menu;
    private Vector commandQueue;
    public Widget current;
    private Vector entries;
    public String[] menuTexts;
    private String[] currentParts;
    private static byte idleState = -1;
    private LoginInfo actionHandler = LoginInfo.getInstance();
    private ChatPanel buttonManager = ChatPanel.getInstance();
    private GameManager inputManager = GameManager.getInstance();

    public void onCommand(int code, ActionListener screen) {
        // The screen group is taken from this screen's own code, not from the key.
        switch (this.code / 1000) {
            case 1:
                if (this.current != null && this.current.getKind() == 7) {
                    TextField input = (TextField) this.current;
                    if (input.state[1] != 2) {
                        String prompt = GameConstants.messageTexts[375];
                        Dialog.show(prompt, input.state[0], TextField.toInputFlag(input.state[1]), input.getText().toString(), this);
                    }
                    return;
                }
                break;
            case 2:
                // Only the account and password fields (2015 and 2016) open the two-field login
                // dialog. Both fields are read, whichever one has focus.
                if (this.subCode != 2015 && this.subCode != 2016) {
                    break;
                }

                String title = "请输入账号，13位以下字母或数字";
                String content = "请输入密码，6-10位数字或者字母";
                Dialog.show(title, content, 13, 10, 0, 65536, ((TextField) this.getChild(2015)).getText().toString(), ((TextField) this.getChild(2016)).getText().toString(), screen);
                return;
            case 8:
                if (code == 27) {
                    ScreenManager.getInstance().finishScreen(8);
                }
                break;
            case 10:
                if (this.subCode == 10006) {
                    Dialog.show(GameConstants.messageTexts[375], 10, 0, ((TextField) this.getChild(10006)).getText().toString(), this);
                }
                break;
            case 21:
                this.buttonManager.handleReturnKey(code, this);
                break;
            case 22:
                this.buttonManager.handleKeyCode(code, this);
                break;
            case 28:
            case 29:
            case 30:
                this.inputManager.handleMenuKey(this, code);
                break;
            case 45:
                this.actionHandler.dispatchKey(this, code);
                break;
            default:
                if (this.current == null) {
                    return;
                }

                byte targeting = this.current.getKind();
                // On the first frame, outside text fields, four raw keys are remapped to other key
                // codes for the canvas and then consumed.
                if (ScreenManager.firstFrame && targeting != 7) {
                    if (MainCanvas.currentKey == GameConstants.keyCodes[11]) {
                        MainCanvas.getInstance().keyAction = MainCanvas.getInstance().keyCode = GameConstants.keyCodes[4];
                        return;
                    }

                    if (MainCanvas.currentKey == GameConstants.keyCodes[13]) {
                        MainCanvas.getInstance().keyAction = MainCanvas.getInstance().keyCode = GameConstants.keyCodes[2];
                        return;
                    }

                    if (MainCanvas.currentKey == GameConstants.keyCodes[15]) {
                        MainCanvas.getInstance().keyAction = MainCanvas.getInstance().keyCode = GameConstants.keyCodes[3];
                        return;
                    }

                    if (MainCanvas.currentKey == GameConstants.keyCodes[17]) {
                        MainCanvas.getInstance().keyAction = MainCanvas.getInstance().keyCode = GameConstants.keyCodes[5];
                    }
                }
        }

    }

    private void advancePage() {
        // When the parent is the screen just before this one, the screen closes. Otherwise the
        // server is asked for the next page.
        if (this.parentCode != this.code - 1) {
            Network2.getInstance().send(1608, new Header((short) 2), new IntArg(this.parentCode), new IntArg(this.subCode));
        } else {
            ScreenManager.getInstance().finishScreen(this.code / 1000);
        }

    }

    private void handleSelection(int code, int type, int keyCode) {
        String tempCode = "";
        GameScreen screen = ScreenManager.getInstance().findScreen(type);
        // This code takes its lookup text from menu slot 10. A non-empty tempCode switches to the
        // menu-entry branch further down.
        if (code == 1789450000) {
            GameManager.getInstance();
            tempCode = GameManager.takeMenuText(10);
        }

        if (screen != null && screen.current != null) {
            byte targetKind = screen.current.getKind();
            int notMouse = screen.current.getId();
            if (targetKind == 2) {
                MainCanvas.setNetworkWait(true, false);
                Network2.getInstance().send(1608, new Header((short) 2), new IntArg(notMouse), new IntArg(((Label) screen.current).owner));
            } else {
                if (targetKind == 4) {
                    return;
                }

                if (targetKind == 7) {
                    // The field is read from this screen's focus, while kind and id come from the
                    // found screen.
                    TextField textField = (TextField) this.current;
                    String inputText;
                    if ((textField.flags & 16) != 0) {
                        inputText = textField.rebuildText().toString();
                    } else {
                        inputText = textField.getText().toString();
                    }

                    boolean isRech = false;
                    // Recharge-style fields are id 231003 or codes whose last two digits are
                    // 71–79. Their text must parse as an integer, or parseInt throws.
                    if (notMouse == 231003 || textField.code % 100 > 70 && textField.code % 100 < 80) {
                        isRech = true;
                    }

                    if (isRech && textField != null && !"".equals(inputText)) {
                        int rech = Integer.parseInt(inputText);
                        // A zero amount clears the field and shows a notice without sending.
                        if (rech == 0) {
                            textField.setText("");
                            ScreenManager.getInstance().showMessage("", "请输入正确数值!", 1, MainCanvas.screenHeight / 3 << 1, 3000L);
                            return;
                        }

                        MainCanvas.setNetworkWait(true, false);
                        Network2.getInstance().send(1608, new Header((short) 2), new IntArg(notMouse), new IntArg(rech), new IntArg(1));
                        return;
                    }

                    if ((textField.getMode() & 64) == 0) {
                        Dialog.show("请输入", textField.getMaxLength(), textField.getMode(), inputText, this);
                    }

                    this.updateButtons(screen);
                    return;
                }

                // Only kind 12 continues; kind 11 and every other kind stop here.
                if (targetKind == 11 || targetKind != 12) {
                    return;
                }

                ContainerWidget container = (ContainerWidget) screen.current;
                int index = container.getSelectedIndex();
                if ((container.flags & 4) != 0) {
                    int cols = container.getStep();
                    // In a grid (flag 4) the index is rounded down to the first cell of its row.
                    // With step 4, index 6 becomes 4.
                    index = index / cols * cols;
                }

                Widget target = container.childAt(index);
                if (target == null) {
                    return;
                }

                if (tempCode.equals("")) {
                    if (keyCode == 1) {
                        // SubCodes 100–199 pick a menu string by their last digit. Its
                        // "_"-separated entries each start with a name before "@". An entry
                        // without "@" makes substring throw.
                        if (target.subCode < 200 && target.subCode >= 100) {
                            screen.currentParts = Utils.split(screen.menuTexts[target.subCode % 10], "_");
                            String[] subNames = new String[screen.currentParts.length];

                            int paramCount;
                            for (paramCount = 0; paramCount < screen.currentParts.length; ++paramCount) {
                                int javaMediaText = screen.currentParts[paramCount].indexOf("@");
                                subNames[paramCount] = screen.currentParts[paramCount].substring(0, javaMediaText);
                            }

                            GameScreen defendBtn = ScreenManager.getInstance().findScreen(93);
                            // The popup is anchored at the selected cell of list 93005 on screen
                            // 93. That screen must be open, or this dereferences null.
                            paramCount = ((ContainerWidget) defendBtn.getChild(93005)).resolveIndex(((ContainerWidget) defendBtn.getChild(93005)).getSelectedIndex(), true);
                            int side = ((ContainerWidget) defendBtn.getChild(93005)).resolveOffset(((ContainerWidget) defendBtn.getChild(93005)).getSelectedIndex(), true);
                            GameManager.getInstance().showMenu(paramCount, side, 1, 34, 0, subNames, 67108864, screen);
                        } else {
                            MainCanvas.setNetworkWait(true, false);
                            // Other subCodes send the target's value together with the next chat
                            // slot's id.
                            Item targetItem = ChatPanel.getInstance().nextSlot();
                            Network2.getInstance().send(1608, new Header((short) 2), new IntArg(notMouse), new IntArg(target.value), new IntArg(targetItem.id));
                        }
                    } else if (target.subCode < 10) {
                        showSubMenu(screen, target.subCode);
                    } else if (target.subCode < 20) {
                        ChatPanel.getInstance().openItemPage(3, screen, true, null, true);
                    } else if (target.subCode < 30) {
                        MainCanvas.setNetworkWait(true, false);
                        if (container.code % 100 >= 60 && container.code % 100 < 70) {
                            Vector units = this.filterUnits(screen.collectUnits());

                            // Text inputs are sent in batches of at most five.
                            int shipType;
                            StringArg[] arrShipCodes;
                            for (shipType = 0; units.size() > 0; ++shipType) {
                                // At most five fields go per message. The "% 5" branch only runs
                                // when fewer than five remain, so it equals size(). Seven fields
                                // give batches of 5 and 2, with shipType 0 then 1.
                                int shipNumber = units.size() >= 5 ? 5 : units.size() % 5;
                                arrShipCodes = new StringArg[shipNumber];

                                for (int j = 0; j < shipNumber; ++j) {
                                    TextField textInput = (TextField) screen.getChild(((IntArg) ((Animation) units.elementAt(j))).getValue());
                                    if ((textInput.flags & 16) != 0) {
                                        arrShipCodes[j] = new StringArg(textInput.rebuildText().toString());
                                    } else {
                                        arrShipCodes[j] = new StringArg(textInput.getText().toString());
                                    }
                                }

                                // The sent entries are dropped from the front so the loop ends
                                // once the vector is empty.
                                for (int j = 0; j < shipNumber; ++j) {
                                    units.removeElementAt(0);
                                }

                                Network2.getInstance().send(1608, new Header((short) 9), new ByteArg((byte) shipType), new ByteArg((byte) shipNumber), arrShipCodes);
                            }
                        }

                        if (checkPassword(screen)) {
                            Network2.getInstance().send(1608, new Header((short) 2), new IntArg(notMouse), new IntArg(target.subCode), new IntArg(target.value), new IntArg(target.extra), new IntArg(target.parentCode), new IntArg(0), new StringArg(((Label) target).getText()), new IntArg(container.getSelectedIndex()));
                        }
                    } else if (target.subCode < 200 && target.subCode > 100) {
                        if (target.subCode / 10 == 11) {
                            ChatPanel.getInstance().openItemPage(1, screen, true, null, true);
                        } else if (target.subCode / 10 == 12) {
                            ChatPanel.getInstance().openItemPage(2, screen, true, null, true);
                        } else if (target.subCode / 10 == 13) {
                            ChatPanel.getInstance().openItemPage(4, screen, true, null, true);
                        } else if (target.subCode / 10 == 14) {
                            ChatPanel.getInstance().openItemPage(8, screen, true, null, true);
                        } else if (target.subCode / 10 == 15) {
                            ChatPanel.getInstance().openItemPage(3, screen, true, null, true);
                        }
                    } else if (target.subCode / 1000 != 0 && target.subCode % 100 != 0) {
                        index = target.subCode / 1000 == 1 ? 1 : 2;
                        this.buttonManager.openBagPage(index, screen, target.subCode % 100, null, 0);
                    }
                } else if (screen.currentParts != null) {
                    // The chosen menu text is matched against the part before "@" in each entry.
                    // Only the first match is handled, because each path breaks out.
                    for (index = 0; index < screen.currentParts.length; ++index) {
                        int javaStringText = screen.currentParts[index].indexOf("@");
                        if (tempCode.equals(screen.currentParts[index].substring(0, javaStringText))) {
                            String[] config = Utils.split(screen.currentParts[index], "@");
                            // An entry's third field below 10 names a nested menu by its last
                            // digit. The entry index is kept in idleState so the next pick can
                            // resolve it.
                            if (config.length > 2 && Integer.parseInt(config[2].toString()) / 10 == 0) {
                                // The entry opens a nested menu.
                                screen.currentParts = Utils.split(screen.menuTexts[Integer.parseInt(config[2].toString()) % 10], "_");
                                String[] levels = new String[screen.currentParts.length];

                                int bagNum;
                                for (bagNum = 0; bagNum < screen.currentParts.length; ++bagNum) {
                                    int jcpProfile = screen.currentParts[bagNum].indexOf("@");
                                    levels[bagNum] = screen.currentParts[bagNum].substring(0, jcpProfile);
                                }

                                idleState = (byte) index;
                                GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, levels, 67108864, screen);
                                break;
                            }

                            MainCanvas.setNetworkWait(true, false);
                            String[] javaProperties = Utils.split(screen.menuTexts[target.subCode % 10], "_");
                            String[] selection = null;
                            if (idleState != -1) {
                                selection = Utils.split(javaProperties[idleState], "@");
                            }

                            // After a nested pick, the parent entry's third field temporarily
                            // replaces target.subCode so the request carries it.
                            if (selection != null && selection.length > 2 && Integer.parseInt(selection[2].toString()) / 10 == 0) {
                                target.subCode = Integer.parseInt(selection[2].toString()) % 10;
                            }

                            if (target.subCode < 200 && target.subCode >= 100) {
                                Item selectedId = null;
                                GameScreen shopPage;
                                if ((shopPage = ScreenManager.getInstance().findScreen(93)) != null) {
                                    selectedId = this.buttonManager.fillCellRow(shopPage, this.buttonManager.selectedItems, 93005, 93004, true, ((Option) shopPage.getAnimation(0)).enabled);
                                }

                                // selectedId stays null if screen 93 is not open, and then .id
                                // throws.
                                Network2.getInstance().send(1608, new Header((short) 2), new IntArg(notMouse), new IntArg(target.subCode), new IntArg(selectedId.id), new IntArg(target.extra), new IntArg(target.parentCode), new IntArg(Integer.parseInt(config[1].toString())), new StringArg(((Label) target).getText()), new IntArg(container.getSelectedIndex()));
                            } else if (screen.code / 1000 == 200) {
                                // In the battle screen group (200) the "属性" entry ends the round
                                // locally instead of sending.
                                if (tempCode.equals("属性")) {
                                    BattleMenu.mode = 1;
                                    BattleMenu.getInstance().endBattleRound(target.value);
                                } else {
                                    Network2.getInstance().send(1608, new Header((short) 2), new IntArg(notMouse), new IntArg(target.subCode), new IntArg(target.value), new IntArg(target.extra), new IntArg(target.parentCode), new IntArg(Integer.parseInt(config[1].toString())), new StringArg(((Label) target).getText()), new IntArg(container.getSelectedIndex()));
                                }
                            } else {
                                Network2.getInstance().send(1608, new Header((short) 2), new IntArg(notMouse), new IntArg(target.subCode), new IntArg(target.value), new IntArg(target.extra), new IntArg(target.parentCode), new IntArg(Integer.parseInt(config[1].toString())), new StringArg(((Label) target).getText()), new IntArg(container.getSelectedIndex()));
                            }

                            // target.subCode is reset from the chosen entry so later selections
                            // route by it.
                            if ((selection = Utils.split(screen.currentParts[index], "@")) != null && selection.length > 2) {
                                target.subCode = Integer.parseInt(selection[2].toString()) % 10;
                            }

                            // The menu state is cleared and menu screens 28–30 are closed, so the
                            // next selection starts fresh.
                            screen.currentParts = null;
                            idleState = -1;

                            for (index = 0; index < 3; ++index) {
                                ScreenManager.getInstance().finishScreen(28 + index);
                            }
                            break;
                        }
                    }
                }
            }

            this.updateButtons(screen);
        }
    }

    private static boolean checkPassword(GameScreen screen) {
        int targetId;
        if ((targetId = screen.current.getId()) == 215004) {
            ContainerWidget fixedContainer = (ContainerWidget) screen.current;
            int index = fixedContainer.indices[0];
            // In a grid the index is rounded down to the start of its row. Here the row width
            // comes from cells.length.
            if ((fixedContainer.flags & 4) != 0) {
                int length = fixedContainer.cells.length;
                index = index / length * length;
            }

            Widget target = fixedContainer.children[index];
            // A target marked with parentCode 1 needs a password first. The caller's send is
            // skipped by returning false.
            if (target.parentCode == 1) {
                ScreenManager manager = ScreenManager.getInstance();
                ScreenManager.getInstance();
                // The dialog keys are built from screen 215's key plus fixed offsets 3 and 101.
                // processItem checks the same "+ 3" key to confirm.
                int key = ScreenManager.toScreenKey(215) + 3;
                ScreenManager.getInstance();
                manager.showOptionMenu("请输入密码进行验证", "", key, ScreenManager.toScreenKey(215) + 101, true, screen, (String[]) null, 4, 11);
                return false;
            }
        }

        return true;
    }

    private static void showSubMenu(GameScreen screen, int index) {
        // A null menuTexts or index -1 shows nothing. Entries must contain "@", or substring
        // throws.
        if (screen.menuTexts != null && index != -1) {
            screen.currentParts = Utils.split(screen.menuTexts[index], "_");
            String[] subNames = new String[screen.currentParts.length];
            for (int i = 0; i < screen.currentParts.length; ++i) {
                int separator = screen.currentParts[i].indexOf("@");
                subNames[i] = screen.currentParts[i].substring(0, separator);
            }

            // Menus with more than five entries use two columns.
            int columns = subNames.length > 5 ? 2 : 1;
            GameManager.getInstance().showMenu(-1, -1, columns, 34, 0, subNames, 67108864, screen);
        }

    }

    // Requests the previous (-3) or next (-4) page of a paged list.
    private void turnPage(int keyCode, int screenCode) {
        // Paging applies only when pageInfo is set. It then also needs no focused widget, or a
        // list widget (kind 12 or 11) with flag 131072 or 4, or a non-text focus with one of the
        // two paging keys.
        if (this.pageInfo != null && (this.current == null || (this.current.getKind() == 12 || this.current.getKind() == 11) && ((this.current.flags & 131072) != 0 || (this.current.flags & 4) != 0) || this.current.getKind() != 7 && (keyCode == GameConstants.keyCodes[7] || keyCode == GameConstants.keyCodes[8]))) {
            if (keyCode == GameConstants.keyCodes[7]) {
                keyCode = -3;
            } else if (keyCode == GameConstants.keyCodes[8]) {
                keyCode = -4;
            }

            // pageInfo must read "current/total", e.g. "3/7". Here first is 3, max is 7 and next
            // is 2 or 4. A string without "/" or with non-digits throws.
            int first = Integer.parseInt(this.pageInfo.substring(0, this.pageInfo.indexOf("/")));
            int max = Integer.parseInt(this.pageInfo.substring(this.pageInfo.indexOf("/") + 1));
            int next = first + (keyCode == -3 ? -1 : 1);
            // Pages are 1-based. Going below 1 or past max shows a notice instead of a request.
            if (next > 0 && next <= max) {
                // The request id packs the screen and direction: screen 45 with keyCode -4 gives
                // 45004, with -3 gives 45003. The current page is sent, not the target page.
                Network2.getInstance().send(1608, new Header((short) 2), new IntArg(screenCode * 1000 - keyCode), new IntArg(first));
            } else if (next <= 0) {
                ScreenManager.getInstance().showNotice("已经是首页了", 1000L);
            } else {
                ScreenManager.getInstance().showNotice("已经是最后一页了", 1000L);
            }
        }

    }

    private static boolean processItem(GameScreen screen, int code) {
        if (screen.current != null && screen.current.getKind() == 12) {
            HudPanel tip = HudPanel.getInstance();
            tip.setTipLevel(0);
            ContainerWidget pageCom = (ContainerWidget) screen.current;
            int index = pageCom.indices[0];
            // The same row rounding applies here, so the whole row maps to its first child.
            if ((pageCom.flags & 4) != 0) {
                int length = pageCom.cells.length;
                index = index / length * length;
            }

            Widget button = pageCom.children[index];
            if (button == null) {
                return false;
            } else {
                String[] parts;
                // This condition needs subCode both below 30 and at least 35, which no value
                // meets.
                if (!((Label) button).text.equals("") && button.subCode >= 10 && button.subCode < 30 && button.subCode >= 35) {
                    parts = Utils.split(((Label) button).text, "_");
                    tip.showStatusLines(((ContainerWidget) screen.current).resolveIndex(((ContainerWidget) screen.getChild(pageCom.code)).indices[0], true), ((ContainerWidget) screen.current).resolveOffset(((ContainerWidget) screen.getChild(pageCom.code)).indices[0], true), parts);
                    tip.setTipLevel(screen.code / 1000 + 1000);
                }

                // Buttons with subCode 30–39 are actions. Code 6 sends directly, and code 5 may
                // also open the submenu named by the last digit.
                if (button.subCode >= 30 && button.subCode < 40) {
                    if (code == 6) {
                        Network2.getInstance().send(1608, new Header((short) 2), new IntArg(pageCom.code), new IntArg(button.subCode), new IntArg(button.value), new IntArg(button.extra), new IntArg(button.parentCode));
                    } else if (code == 5) {
                        if (button.subCode == 35) {
                            Network2.getInstance().send(1608, new Header((short) 2), new IntArg(pageCom.code), new IntArg(button.subCode), new IntArg(button.value), new IntArg(button.extra), new IntArg(button.parentCode));
                        } else {
                            showSubMenu(screen, button.subCode % 10);
                            Network2.getInstance().send(1608, new Header((short) 2), new IntArg(pageCom.code), new IntArg(button.subCode), new IntArg(button.value), new IntArg(button.extra), new IntArg(button.parentCode));
                        }

                        // For subCode 39 the same request goes out twice on code 5: once above and
                        // once here.
                        if (button.subCode == 39) {
                            Network2.getInstance().send(1608, new Header((short) 2), new IntArg(pageCom.code), new IntArg(button.subCode), new IntArg(button.value), new IntArg(button.extra), new IntArg(button.parentCode));
                        }
                    }

                    return true;
                } else {
                    ScreenManager.getInstance();
                    if (code == ScreenManager.toScreenKey(215) + 3) {
                        ChatPanel.getInstance().onConfirm((byte) 99);
                    }

                    return false;
                }
            }
        } else {
            return false;
        }
    }
}
