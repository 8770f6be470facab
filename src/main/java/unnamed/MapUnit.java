/*
 * Builds and paints a map unit: its sprite, name, rank title, alliance tag, state or label text,
 * team count and indicator sprites, each chosen from a bit-flag word read through getFlags. paint
 * turns the unit's pixel position into a screen anchor and stacks text and icons above it,
 * tracking in iconLift how much text sits over the name so indicators go above it. updateEffects
 * loads the side and overlay sprites that paint later draws for the same flag bits. The static
 * step helpers search for an unblocked neighbouring tile and report it through the shared clampedX
 * and clampedY fields, which the position setters read straight after.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MapUnit extends MapActor {
   private static SpriteSheet flagIcon;
   public SpriteSheet sideSprite;
   public SpriteSheet overlaySprite;
   private static Sprite countIcon = new Sprite(5640000);
   /**
    * Grid coordinates start at -1, which initUnit restores; setPositionClamped and
    * setPositionWithLimit fill them.
    */
   public int gridX = -1;
   public int gridY = -1;
   public Pet attachedPet = null;
   public byte stateFlags = 0;
   public int titleColor;
   public int titleShadowColor;
   /**
    * Read by paint: 1 tries the label before the state text, and 2 shows the state text for every
    * unit rather than only the focused type.
    */
   public static byte viewMode = 0;
   public boolean flagged;
   public String label;
   public SpriteSheet portraitSprite;
   private static Sprite statusIcon = new Sprite(6060000);
   public byte rankFlag;
   /**
    * Result slot for stepPosition; it is overwritten on every successful step, so callers read it
    * right after a true result.
    */
   public static int clampedX;
   public static int clampedY;

   public MapUnit(int x, int y, byte direction, int resourceId, int spriteVariant, int typeId, String name) {
      super(x, y, direction, resourceId);
      this.label = "";
      this.titleColor = GameConstants.colorPalette[6];
      this.titleShadowColor = 0;
      this.flagged = false;
      this.typeId = typeId;
      this.name = name;
      this.loadSprite(spriteVariant, resourceId);
      // Ids whose leading digit (id / 100000) is 0, 1 or 2 carry a level in their middle digits;
      // for example 212345 gives 12345 / 100 = 123. Ids of 300000 and up are instead framed in
      // resetFrame.
      if (resourceId / 100000 < 3) {
         int level = resourceId % 100000 / 100;
         this.sprite.setLevel(level);
      }

      this.items = new Vector(3);
      this.textColor = GameConstants.colorPalette[0];
      this.shadowColor = 0;
      this.kind = 64;
   }

   public final void updateEffects(BattleUnit unit) {
      int flags;
      // 33556480 is bits 2048 and 33554432 together, so either one loads the effect sprites.
      if (((flags = this.getFlags()) & 33556480) != 0) {
         String spriteKey = "";
         byte[] frames = new byte[2];
         // When both bits are set, 2048 wins and the 33554432 branch is skipped.
         if ((flags & 2048) != 0) {
            spriteKey = "2160000";
            frames[0] = 0;
            frames[1] = 1;
         } else if ((flags & 33554432) != 0) {
            spriteKey = GameConstants.markerSpriteId;
            frames[0] = 23;
            frames[1] = 8;
         }

         MapUnit target;
         (target = unit == null ? this : unit).overlaySprite = SpriteSheet.load(spriteKey, GameConstants.networkPaths[3], 0);
         target.sideSprite = SpriteSheet.load(spriteKey, GameConstants.networkPaths[3], 0);

         // Frames are set only when both loads succeed; otherwise the sprites stay as loaded.
         if (target.overlaySprite != null && target.sideSprite != null) {
            target.overlaySprite.setFrame(frames[0], 0);
            target.sideSprite.setFrame(frames[1], 0);
         }
      } else if ((flags & 16384) != 0) {
         ChatPanel.getInstance();
         ChatPanel.clearEffectSprites(this);
      }

   }

   /**
    * paint draws flagIcon and cursorSprite without null checks, so this must run before any unit
    * with flag bits 16777216, 131088 or 4096 is painted.
    */
   public static void loadIcons() {
      cursorSprite = SpriteSheet.load(GameConstants.markerSpriteId, GameConstants.networkPaths[3], 0);
      cursorSprite.setFrame(3, 0);
      flagIcon = SpriteSheet.load("2010000", GameConstants.networkPaths[3], 0);
      flagIcon.setFrame(20, 0);
      new Sprite(5961515, 0);
      Pet.starIcon = new Sprite(5981515, 0);
   }

   public void paint(Graphics graphics) {
      int screenX = TileMap.getInstance().toScreenX(this.pixelX);
      // The tile's elevation lifts the unit; labelY then sits 45 pixels plus one font height
      // higher, so with a 12-pixel font it is baseY - 57.
      int baseY = TileMap.getInstance().toScreenY(this.pixelY) - TileMap.getInstance().getTileElevation(this.mapX, this.mapY);
      int labelY = baseY - 45 - GameConstants.defaultFont.getHeight();
      int flags = this.getFlags();
      if (this.canRenderDetails()) {
         super.paintSprite(graphics, screenX, baseY);
         if (this.portraitSprite != null && (this.kind == 1 || this.kind == 64)) {
            this.portraitSprite.advance();
            int offsetY;
            int offsetX;
            // Sideways directions, or a set rankFlag, place the portrait beside the unit: 65
            // pixels left when facing is 1, else 5 right, 25 down. Directions 0 and 2 centre it 30
            // left, 5 down only for direction 2.
            if (this.direction != 0 && this.direction != 2 || this.rankFlag != 0) {
               offsetX = this.facing == 1 ? -65 : 5;
               offsetY = 25;
            } else {
               offsetY = this.direction == 0 ? 0 : 5;
               offsetX = -30;
            }

            this.portraitSprite.drawFrame(screenX + offsetX, baseY + offsetY, graphics);
         }
      }

      // Shifts the alliance tag right when the flag icon is shown
      int tagShift = 0;
      if ((flags & 16777216) != 0) {
         tagShift = 15;
         flagIcon.drawFrame(screenX + 15, labelY + 30, graphics);
      }

      // Height taken by text drawn above the name
      int iconLift = 0;
      // Everything below, effects included, is skipped when list mode bit 1 hides units of other
      // types than the focused one.
      if (this.isVisible()) {
         // Bit 8192 passes true to paintName and skips the tag, rank, state, label and count
         // drawing.
         if ((flags & 8192) != 0) {
            super.paintName(graphics, screenX, labelY, true);
         } else {
            super.paintName(graphics, screenX, labelY, false);
            this.drawAllianceTag(graphics, screenX + tagShift + 8, labelY + GameConstants.defaultFont.getHeight() - 4);
            int rankX = screenX + GameConstants.defaultFont.stringWidth(this.name) / 2 + 2;
            int rank;
            // Ranks 0 and 1 show no title, nor do ranks past the end of the table.
            if ((rank = this.getRank()) > 1 && rank < GameConstants.rankTitles.length) {
               graphics.drawString(GameConstants.rankTitles[rank], rankX, labelY, 0);
            }

            // True for the player's partner, or for a unit sharing the player's type id while the
            // player has a partner.
            if ((this.getTypeId() == GameState.player.getPartnerId() || GameState.player.getPartnerId() > 0 && GameState.player.getTypeId() == this.getTypeId()) && statusIcon != null) {
               statusIcon.drawAt(graphics, screenX - (statusIcon.getWidth() >> 1), labelY - GameConstants.defaultFont.getHeight(), 0);
               iconLift = GameConstants.defaultFont.getHeight();
            }

            // In view mode 1 the label is drawn first; only if it is empty does the state text get
            // a chance, and drawLabel is then tried again.
            if (viewMode != 1 || !this.drawLabel(graphics, screenX, labelY)) {
               boolean drewState = false;
               byte state;
               // The state text is left out for the same units that get the status icon.
               if ((state = this.getState()) != 0 && this.getTypeId() != GameState.player.getPartnerId() && (GameState.player.getPartnerId() <= 0 || GameState.player.getTypeId() != this.getTypeId())) {
                  StringBuffer buffer = Utils.appendString((StringBuffer)null, "[");
                  boolean showState = true;
                  // Kind 1 always shows item 38; other units show item 24 only in view mode 2 or
                  // when sharing the focused unit's type id. For state 2 the suffix is
                  // guildRanks[10].
                  if (this.kind == 1) {
                     Utils.appendString(buffer, this.getItemText(38));
                  } else if (viewMode == 2 || focused != null && focused.getTypeId() == this.typeId) {
                     Utils.appendString(buffer, this.getItemText(24));
                  } else {
                     showState = false;
                  }

                  if (showState) {
                     Utils.appendString(buffer, "]");
                     String text = Utils.appendString(buffer, GameConstants.guildRanks[state + 8]).toString();
                     int textX = screenX - GameConstants.defaultFont.stringWidth(text) / 2;
                     int textY = labelY - GameConstants.defaultFont.getHeight();
                     // drawText is given its own colour, so the previous graphics colour is saved
                     // and put back after it.
                     int color = graphics.getColor();
                     Utils.drawText(graphics, text, textX, textY, GameConstants.defaultFont, this.titleColor);
                     graphics.setColor(color);
                     drewState = true;
                  }
               }

               // Either text line occupies the row above the name, so indicators are lifted by one
               // font height.
               if (drewState || this.drawLabel(graphics, screenX, labelY)) {
                  iconLift = GameConstants.defaultFont.getHeight();
               }
            } else {
               iconLift = GameConstants.defaultFont.getHeight();
            }

            if (this.isMarked(this)) {
               // With a 60-pixel name this puts countX 40 pixels left of the centre.
               int countX = screenX - GameConstants.defaultFont.stringWidth(this.name) + GameConstants.defaultFont.stringWidth(this.name) / 3;
               String countText = "";
               // Only the player's own unit shows the "members/5" count; other marked units get
               // the icon alone, placed right at countX since countText stays empty.
               if (this.typeId == GameState.player.typeId) {
                  StringBuffer buffer;
                  Utils.appendString(buffer = Utils.appendLong((StringBuffer)null, GameState.teamMembers.size()), "/");
                  Utils.appendLong(buffer, 5L);
                  countText = buffer.toString();
                  Utils.drawText(graphics, countText, countX - GameConstants.defaultFont.stringWidth(countText), labelY, GameConstants.defaultFont, this.textColor);
               }

               countIcon.drawAt(graphics, countX - GameConstants.defaultFont.stringWidth(countText) - countIcon.getWidth(), labelY, 0);
            }
         }

         // 131088 is bits 131072 and 16; the three indicators are exclusive, checked in this
         // order.
         if ((flags & 131088) != 0) {
            cursorSprite.drawFrame(screenX, labelY - iconLift, graphics);
            cursorSprite.advance();
         } else if ((flags & 4096) != 0) {
            // Copies a 30 by 13 region from row 13 of the splash image, anchored horizontally
            // centred at its top edge (17).
            graphics.drawRegion(WorldCanvas.splashImage, 0, 13, 30, 13, 0, screenX, labelY - GameConstants.defaultFont.getHeight(), 17);
         } else if ((flags & 33556480) != 0 && (this.getTypeId() != GameState.player.getPartnerId() || GameState.player.getPartnerId() <= 0) && this.sideSprite != null) {
            this.sideSprite.drawFrame(screenX, labelY - iconLift, graphics);
            this.sideSprite.advance();
         }

         // Only bit 33554432 without 2048 draws the overlay, 55 pixels below the label line.
         if ((flags & 33554432) != 0 && (flags & 2048) == 0 && this.overlaySprite != null) {
            this.overlaySprite.drawFrame(screenX, labelY + 55, graphics);
            this.overlaySprite.advance();
         }

         this.paintEffects(graphics, screenX, baseY);
      }

   }

   protected boolean isVisible() {
      // List mode bit 1 hides all units except those whose type id matches the focused unit.
      if ((WorldCanvas.listMode & 1) != 0 && (focused == null || focused.getTypeId() != this.typeId)) {
         return false;
      } else {
         return true;
      }
   }

   protected boolean canRenderDetails() {
      // Details show in list modes 0 and 1, and in mode 4 only while enabledFlag is set.
      if (WorldCanvas.listMode == 4 && WorldCanvas.enabledFlag || WorldCanvas.listMode < 2) {
         return true;
      } else {
         return false;
      }
   }

   protected void drawAllianceTag(Graphics graphics, int x, int y) {
      // Bit 64 suppresses the tag; bit 1 is checked before bit 2, so a unit with both gets only
      // the first tag in title colour.
      if ((this.stateFlags & 64) == 0) {
         if ((this.stateFlags & 1) != 0) {
            Utils.drawText(graphics, "盟", x, y, GameConstants.defaultFont, this.titleColor);
         } else if ((this.stateFlags & 2) != 0) {
            Utils.drawText(graphics, "敌", x, y, GameConstants.defaultFont, GameConstants.colorPalette[2]);
         }
      }

   }

   protected boolean isMarked(MapUnit unit) {
      return (unit.getFlags() & 64) != 0;
   }

   protected void onAfterPaint() {
   }

   public int getTypeId() {
      return this.getItemValue(0);
   }

   public String getName() {
      return this.getItemText(18);
   }

   public short getRange() {
      return this.getFrameValue(17);
   }

   public String getLabel() {
      // Caches the text in label, which drawLabel reads; until this runs the label is empty and
      // nothing is drawn.
      this.label = this.getItemText(28);
      return this.label;
   }

   public byte getState() {
      return this.getFrameType(22);
   }

   public int getLevel() {
      return this.getItemValue(1);
   }

   public int getRank() {
      return this.getFrameType(26);
   }

   public int getFlags() {
      return this.getItemValue(2);
   }

   public int getTeamId() {
      return this.getItemValue(24);
   }

   public final void setNameColor(int textColor, int shadowColor) {
      this.textColor = textColor;
      this.shadowColor = shadowColor;
   }

   public final void setTitleColor(int titleColor, int titleShadowColor) {
      this.titleColor = titleColor;
      this.titleShadowColor = titleShadowColor;
   }

   public byte getSize() {
      return this.getFrameType(29);
   }

   public final boolean tryStep(byte newDirection, boolean mainStep, int x, int y) {
      // On a main step, a direction change always restarts the attack frame; otherwise only an idle
      // unit is turned.
      if (this.direction != newDirection && mainStep || this.isIdle(0)) {
         this.direction = newDirection;
         this.playAttackFrame();
      }

      return super.tryStep(newDirection, mainStep, x, y);
   }

   private boolean drawLabel(Graphics graphics, int x, int y) {
      // Returns false, drawing nothing, for the player's partner or for a unit sharing the
      // player's type id while a partner exists.
      if (this.getTypeId() != GameState.player.getPartnerId() && (GameState.player.getPartnerId() <= 0 || GameState.player.getTypeId() != this.getTypeId())) {
         if (this.label.equals("")) {
            return false;
         } else {
            // Centres the label horizontally one font height above y.
            x -= GameConstants.defaultFont.stringWidth(this.label) / 2;
            y -= GameConstants.defaultFont.getHeight();
            Utils.drawText(graphics, this.label, x, y, GameConstants.defaultFont, this.titleColor);
            return true;
         }
      } else {
         return false;
      }
   }

   public void setPositionClamped(int x, int y, int key, int step) {
      if (findFreeStep(x, y, key, step)) {
         // The byte casts keep only the low 8 bits, so coordinates above 127 wrap to negative
         // values.
         this.gridX = (byte)clampedX;
         this.gridY = (byte)clampedY;
      } else {
         this.gridX = (byte)x;
         this.gridY = (byte)y;
      }

   }

   public final void setAltPosition(int x, int y, int key, int step) {
      if (findFreeStep(x, y, key, step)) {
         // Fills lastMapX and lastMapY instead of the grid fields, using the same search and
         // fallback.
         this.lastMapX = (byte)clampedX;
         this.lastMapY = (byte)clampedY;
      } else {
         this.lastMapX = (byte)x;
         this.lastMapY = (byte)y;
      }

   }

   public final void setPositionWithLimit(int x, int y, int key) {
      // Uses a fixed step of 3, searching only steps that increase x; with (5, 5) it tries (8, 5),
      // (8, 8), then (8, 2).
      if (tryStepSimple(x, y, 3)) {
         this.gridX = (byte)clampedX;
         this.gridY = (byte)clampedY;
      } else {
         this.gridX = (byte)x;
         this.gridY = (byte)y;
      }

   }

   public void moveTo(int x, int y) {
      super.moveTo(x, y);
      Pet pet;
      // A locked pet keeps its place and does not follow the unit.
      if ((pet = this.attachedPet) != null && !pet.getLocked()) {
         // The pet is placed at the unit's new map tile and direction, with the unit passed as
         // owner.
         pet.placeAt(this.mapX, this.mapY, this.direction, this);
      }

   }

   public final void resetFrame() {
      super.resetFrame();
      // Skipped while items is unset; resource levels of 300000 and up get their frame from
      // lookupCode for the mapped direction.
      if (this.items != null && this.getLevel() / 100000 > 2) {
         this.setFrame(GameManager.lookupCode(this.getLevel(), 1, mapDirection(this.direction), this.sprite.names, 0));
      }

   }

   // Moves (x, y) one step for the given key and stores it in clampedX/clampedY if the tile is free
   private static boolean stepPosition(int x, int y, int key, int step) {
      // Key codes 5 and 4 move diagonally along both axes, 2 and 3 along the cross diagonal, and
      // 10000 to 10003 along one axis. A key matching none leaves the tile unmoved.
      if (key == GameConstants.keyCodes[5]) {
         y += step;
         x += step;
      } else if (key == GameConstants.keyCodes[4]) {
         y -= step;
         x -= step;
      } else if (key == GameConstants.keyCodes[2]) {
         x -= step;
         y += step;
      } else if (key == GameConstants.keyCodes[3]) {
         x += step;
         y -= step;
      } else if (key == 10001) {
         y += step;
      } else if (key == 10000) {
         x -= step;
      } else if (key == 10002) {
         y -= step;
      } else if (key == 10003) {
         x += step;
      }

      if (!TileMap.getInstance().isBlocked(x, y)) {
         clampedX = x;
         clampedY = y;
         return true;
      } else {
         return false;
      }
   }

   public static boolean findFreeStep(int x, int y, int key, int step) {
      // Candidate step keys, tried in order
      short[] candidates = new short[4];
      // Keys 0, 2, 3 and 1 act as aliases for key codes 5, 4, 2 and 3. Each list starts with the
      // opposite direction, then two neighbours; any other key returns false without touching
      // clampedX or clampedY.
      if (key != GameConstants.keyCodes[5] && key != 0) {
         if (key != GameConstants.keyCodes[4] && key != 2) {
            if (key != GameConstants.keyCodes[2] && key != 3) {
               if (key != GameConstants.keyCodes[3] && key != 1) {
                  if (key == 10001) {
                     candidates[0] = 10002;
                     candidates[1] = GameConstants.keyCodes[4];
                     candidates[2] = GameConstants.keyCodes[3];
                  } else if (key == 10000) {
                     candidates[0] = 10003;
                     candidates[1] = GameConstants.keyCodes[5];
                     candidates[2] = GameConstants.keyCodes[3];
                  } else if (key == 10002) {
                     candidates[0] = 10001;
                     candidates[1] = GameConstants.keyCodes[5];
                     candidates[2] = GameConstants.keyCodes[2];
                  } else {
                     if (key != 10003) {
                        return false;
                     }

                     candidates[0] = 10000;
                     candidates[1] = GameConstants.keyCodes[4];
                     candidates[2] = GameConstants.keyCodes[2];
                  }
               } else {
                  candidates[0] = GameConstants.keyCodes[2];
                  candidates[1] = GameConstants.keyCodes[5];
                  candidates[2] = GameConstants.keyCodes[4];
               }
            } else {
               candidates[0] = GameConstants.keyCodes[3];
               candidates[1] = GameConstants.keyCodes[5];
               candidates[2] = GameConstants.keyCodes[4];
            }
         } else {
            candidates[0] = GameConstants.keyCodes[5];
            candidates[1] = GameConstants.keyCodes[2];
            candidates[2] = GameConstants.keyCodes[3];
         }
      } else {
         candidates[0] = GameConstants.keyCodes[4];
         candidates[1] = GameConstants.keyCodes[2];
         candidates[2] = GameConstants.keyCodes[3];
      }

      // The final 0 normally leaves the position unmoved, so the start tile itself is the last
      // choice. For (10, 10), key 10001, step 1 the order is (10, 9), (9, 9), (11, 9), (10, 10).
      candidates[3] = 0;

      for(int i = 0; i < 4; ++i) {
         if (stepPosition(x, y, candidates[i], step)) {
            return true;
         }
      }

      return false;
   }

   public static boolean tryStepSimple(int x, int y, int step) {
      short[] candidates;
      (candidates = new short[3])[0] = 10003;
      candidates[1] = GameConstants.keyCodes[5];
      candidates[2] = GameConstants.keyCodes[3];

      for(int i = 0; i < 3; ++i) {
         if (stepPosition(x, y, candidates[i], step)) {
            return true;
         }
      }

      return false;
   }

   public static void initUnit(MapUnit unit, int x, int y, byte pendingDirection) {
      unit.moveTo(x, y);
      // Clears the grid position back to its unset value of -1 after the move.
      unit.gridY = -1;
      unit.gridX = -1;
      unit.pendingDirection = pendingDirection;
      // Runs after the move and direction are set, so the frame matches the new placement.
      unit.resetFrame();
      // A unit in display state 1 is assumed to be a Player; any other subclass in that state
      // fails the cast.
      if (unit.kind == 1) {
         ((Player)unit).setActive(true);
         // Centres the tile map on this unit once it is active.
         TileMap.getInstance().centerOn(unit);
      }

   }
}
