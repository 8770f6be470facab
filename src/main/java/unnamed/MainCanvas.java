/*
 * Full-screen game canvas whose own thread runs the frame loop. The key and pointer callbacks only
 * record input in fields. Each loop pass hands that input to ScreenManager, clears its one-shot
 * parts, repaints synchronously, flushes GameManager's queue and sleeps out the rest of the frame.
 * paint shows the splash while GameManager.running is set, a loading bar while the drawn progress
 * lags the target, and otherwise the tile map, the UI screens, two scrolling message bars and a
 * network spinner. inputState carries a press or release over to the next loop pass, so each press
 * is seen once before its release clears it.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends FullCanvas implements Runnable {
    /**
     * Indexes 0 to 8 hold keys that give an action and 9 to 18 hold keys that set currentKey;
     * loadKeyMap fills it.
     */
    private short[] keyMap = new short[45];
    public static short screenWidth = 176;
    public static short screenHeight = 208;
    public static Thread thread = null;
    public short keyCode;
    public short keyAction;
    private short pointerX;
    private short pointerY;
    /**
     * Set to 0 once the last input has been handled, 1 after a press or drag the loop has not yet
     * seen, and 2 after a release that the loop must apply once it has handled the press.
     */
    private byte inputState = 0;
    public static short currentKey;
    public static byte keyFlags;
    private ScreenManager uiManager;
    public static boolean needsInit = true;
    private static boolean networkBusy = false;
    public static boolean networkWaiting = false;
    /**
     * How long networkWaiting may stay set after setNetworkWait. When it expires, paint puts it
     * back to 4000 ms, so a longer value lasts for one wait only.
     */
    public static long networkTimeout = 4000L;
    
    private static long lastRepaintTime = 0L;
    private static long networkStartTime = 0L;
    public static long trafficClearTime = 0L;
    public static long sessionResetStart = 0L;
    public static long bytesSent = 0L;
    public static long bytesReceived = 0L;

    
    private static MainCanvas instance;
    
    private long lastGcTime = 0L;
    private ItemList titleBar = null;
    private static ItemList hintBar = null;
    
    /**
     * targetProgress is what setProgress asks for, capped at 100; displayProgress is what the
     * loading bar last drew. Both start at 100, so no bar shows until progress drops.
     */
    public static int targetProgress = 100;
    private int displayProgress = 100;
    
    private boolean dragging;
    
    /**
     * Press y and the last release point, used for tap detection; -1 in releaseX and releaseY
     * means no tap is pending.
     */
    private int pressY;
    private int releaseX = -1;
    private int releaseY = -1;
    /**
     * True from a pointer press until a drag or a release; run() turns a release into a tap only
     * once this is false.
     */
    private boolean touchHeld;

    public MainCanvas() {
        this.setFullScreenMode(true);
        screenWidth = (short)this.getWidth();
        screenHeight = (short)this.getHeight();
        this.uiManager = ScreenManager.getInstance();
        // The Dispatcher, ChatPanel and HudPanel singletons get references to each other here,
        // before the first screen is shown.
        Dispatcher.getInstance().gameManager = GameManager.getInstance();
        Dispatcher.getInstance().chatPanel = ChatPanel.getInstance();
        Dispatcher.getInstance().hudPanel = HudPanel.getInstance();
        ChatPanel.getInstance().dispatcher = Dispatcher.getInstance();
        ChatPanel.getInstance().hudPanel = HudPanel.getInstance();
        HudPanel.getInstance().dispatcher = Dispatcher.getInstance();
        HudPanel.getInstance().chatPanel = ChatPanel.getInstance();
        ChatPanel.getInstance();
        ChatPanel.loadSettings();
        this.uiManager.showScreen(109);
        GameState.initialize();
        // Line height is measured on a CJK glyph, matching the Chinese UI text.
        Utils.fontHeight = Utils.measureGlyphHeight(GameConstants.defaultFont, "国");
        ResourceManager resources;
        if ((resources = ResourceManager.getInstance()).thread == null) {
            resources.thread = new Thread(resources);
            resources.thread.start();
        }

        // The loop thread is static, so a second canvas would not start another one.
        if (thread == null) {
            (thread = new Thread(this)).start();
        }
    }

    public final void paint(Graphics graphics) {
       
    	// While the splash is up, run() only repaints, so nothing else is drawn until a key or
    	// pointer press clears GameManager.running.
    	if(GameManager.running) {
    		GameManager.drawSplash(graphics);
    		return;
    	}
    			
        // Loading-bar mode is entered while the bar lags the target or stays below 100. If the bar
        // already equals a target below 100, nothing is drawn on this call.
        if(displayProgress != targetProgress || displayProgress < 100) {
	        try {
	            if (this.displayProgress != targetProgress && this.displayProgress <= 100) {
	               // When the bar was at 0 or 100 the whole screen is blanked first, e.g. on the
	               // first bar of a load that starts from the initial 100.
	               if(this.displayProgress % 100 == 0) {
	                  graphics.setClip(0, 0, screenWidth, screenHeight);
	                  graphics.setColor(0);
	                  graphics.fillRect(0, 0, screenWidth, screenHeight);
	               }
	                
	               this.displayProgress = targetProgress > 100 ? 100 : targetProgress;
	                if(HudPanel.getInstance().pendingBanner != null) {
	                	HudPanel.getInstance().showTip(ChatPanel.getInstance().applyFilter("",HudPanel.getInstance().pendingBanner));
	                	GameScreen hint = ScreenManager.getInstance().findScreen(61);
	                	if(hint != null) hint.paintScene(graphics);
	                }
	                
	                int barX = screenWidth / 20;
	                int barY = screenHeight * 3 / 5;
	                // e.g. on a 176 px wide screen the track is 176*18/20 = 158 px starting at x
	                // 8, and at 40% the fill is 158*40/100 = 63 px.
	                int fillWidth = screenWidth * 18 / 20 * this.displayProgress / 100;
	                int barWidth = screenWidth * 18 / 20;
	                graphics.setColor(0);
	                graphics.fillRect(0, screenHeight / 2, screenWidth, screenHeight / 2);
	                graphics.setColor(GameConstants.colorPalette[6]);
	                graphics.fillRect(barX, barY, barWidth, 5);
	                graphics.fillRect(barX + 1, barY - 1, barWidth - 2, 7);
	                graphics.setColor(GameConstants.colorPalette[5]);
	                graphics.fillRect(barX + 1, barY + 1, fillWidth - 2, 3);
	                graphics.fillRect(barX + 2, barY, fillWidth - 4, 5);
	                Font font = graphics.getFont();
	                String label = new StringBuffer().append("游戏载入中 ").append(this.displayProgress).append("%").toString();
	                graphics.setColor(255, 255, 255);
	                graphics.drawString(label, screenWidth / 2 - font.stringWidth(label) / 2, screenHeight * 3 / 5 + screenHeight / 10, 0);
	                Thread.sleep(1L);
	             }
	          } catch (InterruptedException e) {
	             return;
	          }
	          return;
        }
        
        
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        Utils.drawFilledRect(graphics, 0, 0, screenWidth, screenHeight);
        if (ScreenManager.paintStart == 0) {
            TileMap.getInstance().fadeAll(100);
            TileMap.getInstance().paint(graphics);
        }

        try {
        	// The rewards bar scrolls between x 45 and the right edge at y 35. drawMessage returns
        	// null once a message has left, and the next call builds a bar for the next message.
        	hintBar = drawMessage(graphics, GameState.rewards, hintBar, 45, screenWidth, 35);
        }catch(Exception e) {}
        Utils.resetClip(graphics);
        
        this.uiManager.paint(graphics);
        // The spinner advances at most once per 100 ms, however often paint runs; both timeouts
        // below count from the last setNetworkWait call.
        if (networkBusy || networkWaiting) {
        	if (System.currentTimeMillis() - lastRepaintTime > 100L) {
                lastRepaintTime = System.currentTimeMillis();
                GameState.counter.advance();
            }
            
            GameState.counter.drawFrame(screenWidth - 15, 25, graphics);
            if (System.currentTimeMillis() - networkStartTime >= networkTimeout) {
               networkTimeout = 4000L;
               networkWaiting = false;
            }
            
            // Only networkBusy has the 60-second limit, which also shows a timeout notice;
            // networkWaiting lapses silently after networkTimeout.
            if (networkBusy && System.currentTimeMillis() - networkStartTime >= 60000L) {
               GameManager.showNotice("网络连接超时！！", true);
               networkBusy = false;
            }
         }

        // Forces a garbage collection at most every 10 seconds, driven by repaints.
        if (System.currentTimeMillis() - this.lastGcTime > 10000L) {
            this.lastGcTime = System.currentTimeMillis();
            System.gc();
        }

        // The goals bar is drawn last, over the UI, scrolling across the full width at y 55.
        this.titleBar = drawMessage(graphics, GameState.goals, this.titleBar, 0, screenWidth, 55);
    }

    public static MainCanvas getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }

    public final void sizeChanged(int width, int height) {
        screenWidth = (short)width;
        screenHeight = (short)height;
    }

    public final void run() {
    	while(GameManager.running) this.repaint();
    	
    	// Setup continues only after the splash is dismissed: channels, the record store, the key
    	// map and the stored client id.
    	GameManager.getInstance().initChannels();
    	
        RecordStore.openStore();
        this.keyCode = 0;
        this.keyAction = 0;
        this.pointerX = -1;
        this.pointerY = -1;
        this.keyMap = loadKeyMap();
        GameState.nameText = loadClientId();

        // Runs until the static thread field is null; each pass is one frame.
        while(thread != null) {
           try {
              long startTime = System.currentTimeMillis();
              // a tap (press and release without dragging) becomes a pointer event
              if(!dragging && releaseX != -1 && releaseY != -1 && !touchHeld) {
                    // The tap reaches the UI for one frame only, because the pointer is reset to
                    // -1 after handleInput below.
                    this.pointerX = (short)releaseX;
                    this.pointerY = (short)releaseY;
                    releaseY = -1;
                    releaseX = -1;
            	}
            this.uiManager.handleInput(this.keyCode, this.keyAction, this.pointerX, this.pointerY);
            // A press that was just handled moves to 0. A release that arrived in the same frame
            // is applied now, after the press has been seen once.
            if(this.inputState == 1) {
                this.inputState = 0;
            } else if(this.inputState == 2) {
               this.inputState = 0;
               this.resetInput();
            }

            // keyAction and the pointer are one-shot and cleared every frame, while keyCode stays
            // set until the key is released.
            currentKey = 0;
            this.keyAction = 0;
            this.pointerY = -1;
            this.pointerX = -1;
            // Asks for one refreshVisible of the map on the next frame; the error handler below
            // clears the flag as well.
            if(needsInit) {
                TileMap.getInstance().refreshVisible();
                needsInit = false;
            }

            this.repaint();
            this.serviceRepaints();
            GameManager manager;
            (manager = GameManager.getInstance()).flushQueue();
            // Pending requests go out at most once per second, timed by
            // GameManager.lastTickMillis.
            if(System.currentTimeMillis() - GameManager.lastTickMillis > 1000L) {
                manager.sendPendingRequest();
                GameManager.lastTickMillis = System.currentTimeMillis();
            }
            
            long delay;
            // Sleeps out the rest of the frame budget: with a frameDuration of 100 ms and 30 ms
            // spent, it sleeps 70 ms. A frame that overran does not sleep.
            if((delay = GameConstants.frameDuration - (System.currentTimeMillis() - startTime)) > 0L) {
               Thread.currentThread();
               Thread.sleep(delay);
            }
         } catch (Exception e) {
            // Any exception in a frame shows an error notice, and the loop carries on with the
            // next frame.
            ScreenManager.getInstance().showNotice("客户端报错!!!!", 0L);
            needsInit = false;
         }
      }

   }

    /**
     * Restarts both network timers in paint; passing false, false lets input through again.
     */
    public static void setNetworkWait(boolean waiting, boolean busy) {
        networkStartTime = System.currentTimeMillis();
        networkWaiting = waiting;
        networkBusy = busy;
    }

    /**
     * Scrolls the first message of the vector 3 px left per call inside [left, right], creating
     * its ItemList on first use and returning it so the caller can keep it between paints. Once
     * the bar's right end reaches left, the message is removed and null is returned, so the next
     * call starts the following message. An empty vector also returns null.
     */
    private static ItemList drawMessage(Graphics graphics, Vector messages, ItemList bar, int left, int right, int y) {
        if(messages.size() > 0) {
           String message = (String)messages.elementAt(0);
           if(bar == null) {
              bar = new ItemList(2000, 0, 1, 4, -1);
              bar.addItem(message, false);
              bar.setPosition(right, y);
              bar.setSize(bar.getMaxHeight(), 0);
           }

           int barWidth = bar.width;
           int x;
           if((x = bar.x - 3) + barWidth > left) {
              int clipLeft = x < left?left:x;
              // The clip is the overlap of the bar with [left, right]: left 45, right 176, x 150
              // and width 100 give 150..176, which is 26 px wide.
              int clipRight = x + barWidth > right?right:x + barWidth;
              int clipWidth = clipRight - clipLeft;
              Utils.drawStripes(graphics, 0, y, screenWidth, GameConstants.defaultFont.getHeight(), screenWidth);
              bar.x = (short)x;
              bar.y = (short)y;
              graphics.setClip(clipLeft, y, clipWidth, GameConstants.defaultFont.getHeight());
              bar.paint(graphics, false);
             return bar;
            } else {
               messages.removeElementAt(0);
               return null;
            }
        } else {
           return null;
        }
    }

    /**
     * 0 is ignored and values over 100 are capped; the synchronous repaint draws the bar before
     * setProgress returns.
     */
    public final void setProgress(int progress) {
    	if (progress == 0) return;
           targetProgress = progress;
           targetProgress = progress > 100?100:targetProgress;
           if (displayProgress != targetProgress) {
              this.repaint();
              this.serviceRepaints();
           }
    }

    private void resetInput() {
        currentKey = 0;
        this.keyAction = 0;
        this.keyCode = 0;
    }

    /**
     * If the loop has already handled the press, the key state is cleared now; otherwise clearing
     * waits until the loop has seen the press.
     */
    public final void keyReleased(int key) {
    	if (this.inputState == 0) {
            this.resetInput();
         } else {
            this.inputState = 2;
         }
    }

    /**
     * Keys at keyMap 9..18 set currentKey and keys at 0..8 give the action. When currentKey equals
     * keyCodes[14], the action is forced to keyCodes[6] instead. The action also becomes keyCode,
     * which stays set until release.
     */
    public final void keyPressed(int key) {
        if(!networkBusy && !networkWaiting) {
            // Bit 2 of keyFlags is set only while this handler runs and is cleared at its end.
            keyFlags = (byte)(keyFlags | 2);
            short action = 0;

            for(byte index = 9; index <= 18; ++index) {
               if(key == this.keyMap[index]) {
                  currentKey = GameConstants.keyCodes[index];
                  break;
               }
            }

            if(key == -8) {
               currentKey = -8;
               action = -8;
            }

            if(currentKey != GameConstants.keyCodes[14]) {
               for(byte index = 0; index <= 8; ++index) {
                  if(key == this.keyMap[index]) {
                     action = GameConstants.keyCodes[index];
                     break;
                  }
               }
            } else {
               action = GameConstants.keyCodes[6];
            }

            this.keyAction = action;
            this.keyCode = action;

            // Actions keyCodes[2..5] are stored in GameState.lastDirectionKey only while widget
            // 3001 exists but is hidden and screen 3 is on top.
            if(action == GameConstants.keyCodes[2]
					|| action == GameConstants.keyCodes[3]
					|| action == GameConstants.keyCodes[4]
					|| action == GameConstants.keyCodes[5]) {

				if (WorldCanvas.getInstance().getWidget(3001) != null
						&& !WorldCanvas.getInstance().getWidget(3001).isVisible()
						&& ScreenManager.getInstance().getTopScreenId() == 3) {
        
                	GameState.lastDirectionKey = action;

				}
			}
            
            keyFlags = (byte)(keyFlags & -3);
            this.inputState = 1;
            
            // A key press also dismisses the splash, which lets run() go on to its setup.
            if(GameManager.running) {
            	GameManager.running = false;
            	GameManager.clearSplash();
            }
         }
    
    }

    public static void clearPending() {
        getInstance().pointerX = -1;
        getInstance().pointerY = -1;
        getInstance().resetInput();
    }

    /**
     * Every drag event ends touchHeld. Only vertical movement of more than 30 px from the press
     * counts as a drag; that cancels the tap and calls handleSelect on each such event.
     */
    protected final void pointerDragged(int x, int y) {
    	if(!networkBusy && !networkWaiting) {
            this.touchHeld = false;
            if (Math.abs(y - this.pressY) > 30) {
               this.dragging = true;
               this.uiManager.handleSelect(x, y, true);
            }

            this.inputState = 1;
         }
    }

    protected final void pointerPressed(int x, int y) {
        if(!networkBusy && !networkWaiting) {
        	
        	if(GameManager.running) {
            	GameManager.running = false;
            	GameManager.clearSplash();
            }
        	
        	// Starts a possible tap; bit 1 of keyFlags marks pointer input and is left set.
        	this.pressY = y;
            this.dragging = false;
            this.touchHeld = true;
            System.currentTimeMillis();
            this.inputState = 1;
            
            
            
            keyFlags = (byte)(keyFlags | 1);
        }
    }

    /**
     * Runs even during network waits. Only a release without a drag records a tap point, and
     * inputState 2 makes the loop reset the key state after its next pass.
     */
    protected final void pointerReleased(int x, int y) {
        this.pointerY = -1;
        this.pointerX = -1;
        this.inputState = 2;
        if(!this.dragging) {
           this.releaseX = (short)x;
           this.releaseY = (short)y;
        }

        ScreenManager.eventCount = 0;
        Utils.dragMode = false;
        Utils.dragOrigin = 0;
        this.touchHeld = false;
    }

    /**
     * Reads key codes from keys.o under the first network path, at most 45 of them; on a read
     * error whatever was read so far is kept. Each value is narrowed to a byte, so codes must fit
     * in -128..127. If nothing was read, the 19 default codes are used.
     */
    private static short[] loadKeyMap() {
        short[] keys = new short[45];
        byte count = 0;

        try {
            SettingsReader reader = new SettingsReader(GameConstants.networkPaths[0] + "keys.o");

            while(reader.hasNext()) {
               keys[count] = (byte)reader.readNumber();
               ++count;
            }
         } catch (Exception e) {
            ;
         }

        // fall back to the default key codes when no key file was read
        if(count == 0) {
           for(int index = 0; index < 19; ++index) {
              keys[index] = GameConstants.keyCodes[index];
           }
        }

        return keys;
    }

    /**
     * Returns the id kept in record slot 1. If there is none, it builds 12 random letters plus
     * Utils.randomInt(9) and stores the result so later runs reuse it. An exception while building
     * the id leaves the empty string.
     */
    private String loadClientId() {
        String stored = RecordStore.readString("strRMS_ClientCheckID", 1);
        String clientId = "";
        if(stored == null) {
            try {
                byte letterRange = 26;
                String[] letters = new String[]{
                	"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", 
                	"a", "s", "d", "f", "g", "h", "j", "k", "l", 
                	"z", "x", "c", "v", "b", "n", "m"
                	};
                StringBuffer buffer = null;

               for(int index = 0; index < 12; ++index) {
                  buffer = Utils.appendString(buffer, letters[Utils.randomInt(letterRange)]);
               }

               Utils.appendLong(buffer, Utils.randomInt(9));
               clientId = buffer.toString();
               RecordStore.writeString("strRMS_ClientCheckID", 1, clientId);
            } catch (Exception e) {
               ;
            }
         } else {
            clientId = stored;
         }

         return clientId;
      }
   }
