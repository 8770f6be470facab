package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// =====================================================
// 容纳表格，可以设置行列值，使用复杂布局
// BEGIN Class Name:ContainerWidget
// =====================================================
public final class ContainerWidget extends Widget
{
    public int[] colWidths;
    public int[] rowHeights;
    public Widget[] cells;
    /**
     * Slot 0 is the cursor cell index, slot 1 the number of usable cells (columns times rows),
     * slot 2 an extra offset used by the frame and stored with each mark.
     */
    public int[] position;
    public byte[] cellFlags;
    /**
     * Zero means no blink cycle has started.
     */
    private long blinkStart;
    /**
     * Bit n set means cells placed later in column n are fitted to that column's width minus 4.
     */
    private int fitColumnMask;
    public boolean[] locked;
    public Vector marks;
    private byte markMode;
    public int markValue;

    public ContainerWidget(int width, int height, int flags, int unused)
    {
        // The flags and unused arguments are not used.
        super(width, height, 0);
        fitColumnMask = 0;
        marks = new Vector(5);
        position = new int[3];
        position[0] = 0;
        position[2] = 0;
        this.width = width;
        this.height = height;
        super.resetFont();
    }

// EOF Function:ContainerWidget

    public final void clearCells()
    {
        // Needs cells allocated by setSizes or resizeColumns, otherwise this throws.
        int loops = cells.length;
        // Clear all the cells
        for (int i = 0; i < loops; i++)
        {
            cells[i] = null;
            setFlag(i, 0);
        }
    }

// EOF Function:clearCells

    // 标志
    public final void setFlag(int index, int value)
    {
        // Check bounds
        if (index < cellFlags.length)
        {
            // Store new value
            cellFlags[index] = (byte)value;
        }
    }

// EOF Function:setFlag

    // 填充数组
    private void resetCells(int num)
    {
        // Both arrays are replaced together so cells and cellFlags always have the same length;
        // all content and hints are lost.
        cells = null;
        cells = new Widget[num];
        cellFlags = new byte[num];
    }

// EOF Function:resetCells

    public final void addItem(String text, int textColor, int pos)
    {
        setCell(new Label(text, textColor, 0), pos);
    }

// EOF Function:addItem

    // 设置容器值
    public final void setCell(Widget cell, int position)
    {
        // Check bounds
        if (position >= cellFlags.length)
        {
            // Outside bounds
            return;
        }
        // Valid cell?
        if (cell != null)
        {
            // The mask has one bit per column, e.g. position 7 in 3 columns is column 1, mask 2.
            int col = position%colWidths.length;
            int loops = 0;
            int mask = 1;
            for (; loops < col; loops++) mask <<= 1;
            // Fit the cell to a flagged column
            if ((fitColumnMask&mask) != 0)
            {
                cell.setSize(colWidths[col]-4, 0);
                cell.setFlag(0x4000000, false);
            }
            if ((styleFlags&1) != 0)
            {
                cell.setFlag(0x400, true);
                setFlag(0x4000000, true);
                cell.setFlag(0x1000, false);
            }
            // Pass this flag on to the cell
            if ((styleFlags&0x4000000) != 0)
            {
                cell.setFlag(0x4000000, true);
            }
            else
            {
                cell.setFlag(0x4000000, false);
            }
        }
        // Assign the actual value
        cells[position] = cell;
        // Reset the cell index
        cellFlags[position] = 0;
        // Update item size if possible
        if (cell instanceof Label == true)
        {
            if ((cell.styleFlags&0x1000) != 0)
            {
                // Stretch label to its column width
                cell.width = colWidths[(position+getColCount())%getColCount()];
            }
        }
    }

// EOF Function:setCell

    // Return the reference to a cell
    public final Widget getCell(int position)
    {
        // No bounds check; an index outside the cell array throws.
        return cells[position];
    }

// EOF Function:getCell

    // Resize columns
    public final void resizeColumns(int cellCount)
    {
        // Needs at least one row, since every new row copies the first row's height.
        int prevCols = colWidths.length;
        int rowHeight = rowHeights[0];
        // Round up to a whole row
        if ((cellCount%prevCols) > 0)
        {
            // Adding a whole row before dividing rounds up, e.g. 7 cells in 3 columns give 10/3 =
            // 3 rows and 9 cells; all cells and hints are then cleared.
            cellCount += prevCols;
        }
        // Allocate new row height
        int[] newHeights = new int[cellCount/prevCols];
        // Set new height
        height = newHeights.length*rowHeight;
        // Give every row the height of the first row
        for (int loops = 0, loopEnd = newHeights.length; loops < loopEnd; loops++)
        {
            newHeights[loops] = rowHeight;
        }
        // Assign new array
        rowHeights = newHeights;
        // Reset value
        position[1] = newHeights.length*prevCols;
        // Clear all items and flags
        resetCells(position[1]);
    }

// EOF Function:resizeColumns

    public final void resetFont()
    {
        super.resetFont();
    }

// EOF Function:resetFont

    public final void setSelected(boolean visible)
    {
        super.setSelected(visible);
    }

// EOF Function:setSelected

    // PARAMETERS: key:int
    public final void onInput(int key, int action, int pointerX, int pointerY)
    {
        // LEFT sets this only on a move, and its loop exits only on one, so both horizontal keys
        // always raise the moved event.
        boolean ret = false;
        // Was LEFT pressed?
        if (key == GameConstants.keyCodes[2] && (styleFlags&0x20000) == 0 && (styleFlags&4) == 0)
        {
            // Decrement cursor
            for (int decAmount = 1; true; decAmount++)
            {
                boolean free = true;
                // Steps back past locked cells; reaching or passing cell 0 without finding a free
                // cell wraps to the end.
                int pos = position[0] - decAmount;
                // Outside boundaries?
                if (pos < 0)
                {
                    free = false;
                    pos = 0;
                }
                // Any locked items?
                if (locked != null)
                {
                    if (pos >= 0 && locked[pos] == true)
                    {
                        free = false;
                    }
                }
                // Check for overflow
                if (pos > 0 && free == false)
                {
                    continue;
                }
                if (pos >= 0 && free == true)
                {
                    // Accepted
                    position[0] -= decAmount;
                    ret = true;
                    break;
                }
                // Wrap around to the end; the loop step brings the amount back to 1
                decAmount = 0;
                // Setting the cursor to the count, one past the last cell, makes the next pass try
                // the last cell, e.g. 9 cells and cursor 0 end on cell 8.
                position[0] = position[1];
            }
        }
        // Was RIGHT pressed?
        else if (key == GameConstants.keyCodes[3] && (styleFlags&0x20000) == 0 && (styleFlags&4) == 0)
        {
            // Increment cursor
            for (int incAmount = 1; true; incAmount++)
            {
                boolean free = true;
                // Steps forward past locked cells; without a locked array only the cell count
                // bounds the move.
                int pos = position[0] + incAmount;
                // Outside boundaries?
                if (locked != null && pos >= locked.length)
                {
                    free = false;
                    pos = locked.length;
                }
                // Any locked items?
                if (locked != null && pos < locked.length)
                {
                    if (locked[pos] == true)
                    {
                        free = false;
                    }
                }
                // Check for overflow
                if (free == false && pos < position[1])
                {
                    continue;
                }
                if (free == true && pos == position[1] - 1)
                {
                    // Accepted
                    position[0] = position[1] - 1;
                    break;
                }
                if (free == true && pos < position[1] - 1)
                {
                    // Accepted
                    position[0] += incAmount;
                    break;
                }
                // Wrap around to the start; the loop step brings the amount back to 0
                incAmount = -1;
                // With the amount back at 0 the next pass tests cell 0 itself, e.g. 9 cells and
                // cursor 8 end on cell 0.
                position[0] = 0;
            }
            ret = true;
        }
        // Was UP pressed?
        else if (key == GameConstants.keyCodes[4])
        {
            // Each row holds colWidths.length cells, so one row up or down changes the index by
            // the column count.
            if ((position[0] - colWidths.length) >= 0)
            {
                // Any locked items?
                if (locked != null && locked[position[0]-colWidths.length] == true)
                {
                    // A locked cell above keeps the cursor where it is, yet the moved event still
                    // fires.
                    ret = true;
                }
                // Go up
                else
                {
                    position[0] -= colWidths.length;
                    ret = true;
                }
            }
            // Roll
            else if ((styleFlags&2) != 0)
            {
                // Jumps to the same column in the last row, e.g. 3 columns, 4 rows and cursor 1
                // give 10.
                position[0] += colWidths.length*(rowHeights.length-1);
                ret = true;
            }
        }
        // Was DOWN pressed?
        else if (key == GameConstants.keyCodes[5])
        {
            if ((position[0] + colWidths.length) < position[1])
            {
                if (locked != null && locked[position[0]+colWidths.length] == true)
                {
                    ret = true;
                }
                // Go down
                else
                {
                    position[0] += colWidths.length;
                    ret = true;
                }
            }
            // Roll
            else if ((styleFlags&2) != 0)
            {
                // Jumps to the same column in the first row.
                position[0] -= colWidths.length*(rowHeights.length-1);
                ret = true;
            }
        }
        if (ret == true)
        {
            // Dispatch widget moved event
            if (listener != null)
            {
                listener.onCommand(6, this);
            }
        }
        else if (action == GameConstants.keyCodes[1] || action == GameConstants.keyCodes[6])
        {
            // Validate cursor position
            if (pointerX != 0 && pointerY != 0)
            {
                // Dispatch the item activated event
                if (listener != null)
                {
                    listener.onCommand(5, this);
                }
            }
        }
    }

// EOF Function:onInput

    // PARAMETERS: showCursor:bool
    public final void paint(Graphics g, boolean showCursor)
    {
        if (colWidths == null || rowHeights == null)
        {
            return;
        }
        // Offset buffer index
        int offset = getPackedOffset(this.id);
        // Skip if the widget is outside the visible area
        if (isOutOfBounds(y-offset, height) == true)
        {
            return;
        }
        // Highlight the row of the cursor
        if ((styleFlags&0x10) != 0)
        {
            int rowY = 0;
            int row = position[0];
            row /= colWidths.length;
            rowY = cellY(position[0],false);
            Utils.drawBevelBox(g, x, rowY,
                width, rowHeights[row], GameConstants.themeButton, GameConstants.themeButton, GameConstants.themeButton);
        }
        // Draw a frame around the widget
        if ((styleFlags&0x200) != 0)
        {
            // The frame reaches 3 pixels beyond each side and also upward by position[2].
            Utils.drawInsetPanel(g, x - 3, (y - offset) - position[2] - 3, width + 6, height + position[2] + 6, 2, GameConstants.themeButton);
        }
        // If selected, outline widget 
        if (this.isSelected() == true)
        {
            if ((styleFlags&0x10000) != 0)
            {
                int relY = this.y - getPackedOffset(this.id);
                Utils.drawInsetPanel(g, this.x, relY, width, this.height, 0, 0xFFFFFF);
            }
            // Draw rectangle
            if ((styleFlags&4) != 0)
            {
                Utils.drawBevelBox(g, x, cellY(position[0], false),
                    width, rowHeights[position[0]/colWidths.length], GameConstants.themeHint, 0xFFFFFF, 0xFFFFFF);
            }
            if ((styleFlags&8) != 0)
            {
                Utils.drawBevelBox(g, cellX(position[0], false), cellY(position[0], false),
                    colWidths[position[0]%colWidths.length],
                    rowHeights[position[0]/colWidths.length], GameConstants.themeHint, 0xFFFFFF, 0xFFFFFF);
            }
            // Highlight selected cell
            if ((styleFlags&1) != 0)
            {
                Utils.drawRoundedBox(g, cellX(position[0], false), cellY(
                    position[0], false), colWidths[position[0]%colWidths.length],
                    rowHeights[position[0]/colWidths.length] - 2, GameConstants.themeTitle, GameConstants.themeSelect, GameConstants.themeHint);
            }
            // Highlight selected row
            if ((styleFlags&0x10) != 0)
            {
                Utils.drawBevelBox(g, x, cellY(position[0], false), width,
                    rowHeights[position[0]/colWidths.length], GameConstants.themeHint, 0, 0xFFFFFF);
            }
        }
        // Paint all items
        if (cells != null)
        {
            // Number of items
            int number = cells.length;
            int columns = colWidths.length;
            // Prevent overflow
            if (number > position[1])
            {
                // Cells past the usable count are never painted even if the array is longer.
                number = position[1];
            }
            // Paint all items
            for (int i = 0; i < number; i++)
            {
                int column = i%columns;
                int row = i/columns;
                Widget cell = cells[i];
                int y = cellY(i,false);
                int x = cellX(i,false);
                // Taken before centering so the hint number lines up with the column's right edge,
                // not the content's.
                int nx = x - 5;
                int ny = y;
                if (cell != null)
                {
                    // Fullfill width?
                    if ((0x400&styleFlags) != 0)
                    {
                        // Update cell size
                        cell.width = colWidths[column];
                    }
                    // Center horizontal component within cell
                    if (cell.width < colWidths[column])
                    {
                        // Centering uses half the spare space, e.g. a 30 pixel cell in a 40 pixel
                        // column shifts right by 5.
                        x += ((colWidths[column] - cell.width)>>1);
                    }
                    // Center vertical component
                    if (cell.height < rowHeights[row])
                    {
                        y += ((rowHeights[row] - cell.height)>>1);
                    }
                    // Positions are kept in the cell as short, so they must stay in short range.
                    cell.x = (short)x;
                    cell.y = (short)y;
                    if (y > MainCanvas.screenHeight)
                    {
                        // Cells are painted in index order and later rows lie lower, so painting
                        // stops here; hints of the remaining cells are not drawn either.
                        break;
                    }
                    else if ((y + cell.height) < 0)
                    {
                        // Skipping here also skips the hint number of a cell above the screen.
                        continue;
                    }
                    // Selected item?
                    if (this.isSelected() == true)
                    {
                        // Yes, is this a selected item?
                        if (i == position[0])
                        {
                            // Yes, set selected 
                            activeId = 1;
                        }
                        else
                        {
                            // Nope
                            activeId = -1;
                        }
                    }
                    // Nope
                    else
                    {
                        activeId = -1;
                    }
                    // Kind 2 cells are cast to Label below, so cells of that kind must be
                    // Labels.
                    boolean selectedHint = false;
                    boolean cursorHint = false;
                    // Does cell contain an item list?
                    if (cell.getKind() == 2)
                    {
                        // First cell of the cursor row whose text is wider than its column?
                        selectedHint = position[0] == i/columns*columns &&
                            GameConstants.defaultFont.stringWidth(((Label)cell).getText()) > colWidths[column] ? true : false;
                        // The hint needs the cursor on the first cell of this cell's row, e.g.
                        // with 3 columns cell 5 needs cursor 3.
                        if (selectedHint == true && this.isSelected() == true)
                        {
                            // Set active and draw it with a cursor
                            activeId = 1;
                            cursorHint = true;
                        }
                        // Set inactive
                        else if (this.isSelected() == false)
                        {
                            // Nope
                            activeId = -1;
                        }
                    }
                    // Draw item
                    cell.paint(g, cursorHint);
                }
                // Draw hint at right corner
                if (cellFlags[i] > 0)
                {
                    // Move 5 more pixels to the left for dual
                    // numbers
                    if (cellFlags[i] >= 10)
                    {
                        nx = nx - 5;
                    }
                    // Draw the right hint
                    Utils.drawNumber(g, nx + colWidths[column],
                        ny + rowHeights[row], cellFlags[i]);
                }
            }
        }
        // Draw grid?
        if ((styleFlags&0x100) == 0 && (styleFlags&1) == 0)
        {
            // The full grid is skipped for style 0x100 and for the cell highlight style 1.
            this.drawGrid(g, this.x, this.y - offset, this.width,
                this.height, colWidths.length, rowHeights.length, GameConstants.themeButton);
        }
        if ((styleFlags&0x10) != 0 || (styleFlags&0x10000) != 0)
        {
            // Zero counts draw only the top and left borders, in color 0.
            drawGrid(g, x, y - offset, width, height, 0, 0, 0);
        }
        // Add a mark?
        if (markMode == 1)
        {
            // Marks are applied once per setMarkKind call, since markMode becomes 3 after either
            // branch.
            boolean valid = true;
            int[] item = new int[4];
            // Do not mark the same item twice
            for (int i = 0; i < marks.size(); i++)
            {
                // Check value
                if (((int[])marks.elementAt(i))[0] == this.position[0]
                    && ((int[])marks.elementAt(i))[1] == this.position[1]
                    && ((int[])marks.elementAt(i))[2] == this.position[2]
                    && ((int[])marks.elementAt(i))[3] == this.markValue)
                {
                    // Already marked
                    valid = false;
                }
            }
            // Can now mark item
            if (valid == true)
            {
                // Store cursor position
                for (int i = 0; i < 3; i++)
                {
                    // A mark stores cursor, cell count, position[2] and markValue; all four must
                    // match for a duplicate or a removal.
                    item[i] = this.position[i];
                }
                // Store type
                item[3] = this.markValue;
                // Add item
                this.marks.addElement(item);
            }
            // Done
            markMode = 3;
        }
        // Unmark item
        else if (markMode == 0)
        {
            // The add branch never stores duplicates, so at most one entry matches here and
            // skipping the element after a removal loses nothing.
            for (int i = 0; i < marks.size(); i++)
            {
                // Check value
                if (((int[])marks.elementAt(i))[0] == this.position[0]
                    && ((int[])marks.elementAt(i))[1] == this.position[1]
                    && ((int[])marks.elementAt(i))[2] == this.position[2]
                    && ((int[])marks.elementAt(i))[3] == this.markValue)
                {
                    // Remove item, it is marked
                    this.marks.removeElementAt(i);
                }
            }
            // Done
            markMode = 3;
        }
        // Blink the marked cells
        if (Dispatcher.items.size() > 0)
        {
            // Only marks whose kind equals the current markValue are drawn; the others stay
            // stored.
            for (int i = 0; i < marks.size(); i++)
            {
                // Check item
                if (((int[])this.marks.elementAt(i))[3] == this.markValue)
                {
                    // Start blinking
                    if (blinkStart == 0)
                    {
                        // Reset blink
                        blinkStart = System.currentTimeMillis();
                    }
                    // Toggle the state of the cursor
                    if (System.currentTimeMillis() - blinkStart < 250)
                    {
                        // The blink cycle is 500 ms: green for the first 250, white for the next
                        // 250, then restarted.
                        g.setColor(0x57FF00);
                    }
                    else if ((System.currentTimeMillis() - blinkStart < 500) && ((System.currentTimeMillis() - blinkStart) > 250))
                    {
                        g.setColor(255, 255, 255);
                    }
                    // Reset
                    else
                    {
                        blinkStart = System.currentTimeMillis();
                    }
                    int col = ((int[])marks.elementAt(i))[0]%colWidths.length;
                    int row = ((int[])marks.elementAt(i))[0]/colWidths.length;
                    int y = cellY(((int[])marks.elementAt(i))[0],false);
                    int x = cellX(((int[])marks.elementAt(i))[0],false);
                    // Paint marker
                    g.drawRect(x, y, colWidths[col], rowHeights[row]);
                }
            }
        }
        // Reset array
        else
        {
            // With no login items every mark is dropped on each paint.
            marks.removeAllElements();
        }
        // Paint selection cursor if selected
        if ((styleFlags&4) != 0 || (styleFlags&8) != 0 ||
            (styleFlags&0x1000) != 0 || (styleFlags&1) != 0)
        {
            // These styles draw their own highlight, or none, so the blinking box is skipped.
            return;
        }
        // Is selected item outside boundaries?
        if (position[0] < 0 || this.isSelected() == false)
        {
            return;
        }
        int border = 0;
        int col = position[0]%colWidths.length;
        int row = position[0]/colWidths.length;
        int selColY = cellY(position[0],false);
        int selColX = this.cellX(position[0],false);
        // Toggle the state of the cursor
        if (System.currentTimeMillis() - blinkStart < 250)
        {
            // Shares blinkStart with the mark blinking, so both cycles run in step.
            g.setColor(255, 0, 0);
        }
        else if (System.currentTimeMillis() - blinkStart > 500)
        {
            // Reset
            blinkStart = System.currentTimeMillis();
        }
        else if ((System.currentTimeMillis() - blinkStart < 500) && ((System.currentTimeMillis() - blinkStart) > 250))
        {
            g.setColor(255, 255, 255);
        }
        // Should the selection box be drawn around item instead
        if ((styleFlags&0x800) != 0)
        {
            // Yes, around image
            border = 1;
            // Needs a non-null cell under the cursor.
            int w = (cells[position[0]].width + border*2);
            // The box is centered in the cell and one pixel larger each side, e.g. a 20 pixel cell
            // in a 40 pixel column gives a 24 pixel box at offset 8.
            int h = (cells[position[0]].height + border*2);
            // Print selection
            g.drawRect(selColX + ((colWidths[col]-w)>>1) - 1,
                selColY + ((rowHeights[row]-h)>>1) - 1, w + 2, h + 2);
            return;
        }
        // Print selection
        g.drawRect(selColX, selColY,
            colWidths[col], rowHeights[row]);
    }

// EOF Function:paint

    private void drawGrid(Graphics g, int x, int y, int width, int height, int colCount, int rowCount, int color)
    {
        int ypos = y;
        int xpos = x;
        g.setColor(color);
        // Paint top and left borders
        g.drawLine(x, y, x+width, y);
        g.drawLine(x, y, x, y+height);
        // Paint all rows
        for (int i = 0; i < rowCount; i++)
        {
            // Each line is drawn at the bottom of its row; the top edge comes from the border
            // above.
            g.drawLine(x, ypos + rowHeights[i], x+width,
                ypos + rowHeights[i]);
            ypos += rowHeights[i];
        }
        // Paint all columns
        for (int i = 0; i < colCount; i++)
        {
            g.drawLine(xpos + colWidths[i], y, xpos + colWidths[i], y+height);
            xpos += colWidths[i];
        }
    }

// EOF Function:drawGrid

    public final void setMarkKind(byte mode, int kind)
    {
        markMode = mode;
        markValue = kind;
    }

// EOF Function:setMarkKind

    // Updates a column size
    // PARAMETERS: column:int
    // PARAMETERS: width:int
    public final void setColWidth(int column, int width)
    {
        // Set width
        if (column < colWidths.length && width >= 0)
        {
            // A negative column is not checked and throws; an invalid width is ignored but the
            // total is still recomputed.
            colWidths[column] = width;
        }
        // Update width
        this.width = 0;
        // Add all widths
        for (int i = 0; i < colWidths.length; i++)
        {
            // The sum replaces any explicit width given to setSizes.
            this.width += colWidths[i];
        }
    }

// EOF Function:setColWidth

    public final void setRowHeight(int row, int height)
    {
        // Set height
        if (row < rowHeights.length && height >= 0)
        {
            rowHeights[row] = height;
        }
        // Update height
        this.height = 0;
        // Add all heights
        for (int i = 0; i < rowHeights.length; i++)
        {
            this.height += rowHeights[i];
        }
    }

// EOF Function:setRowHeight

    public final int cellY(int index, boolean toCenter)
    {
        // The packed offset is subtracted so rows are placed in screen terms, matching paint.
        int h = this.y - getPackedOffset(this.id);
        int row = index;
        // E.g. with 3 columns and row heights 20 and 30, index 4 is in row 1 and starts 20 below
        // the top; centered it is 35.
        row /= colWidths.length;
        // Check range
        if (row < (colWidths.length*rowHeights.length))
        {
            // Sum all heights up to current row
            for (int i = 0; i < row; i++)
            {
                h += rowHeights[i];
            }
        }
        // Return middle
        if (toCenter == true)
        {
            // Needs the row inside rowHeights, otherwise this throws.
            h += rowHeights[row]/2;
        }
        return h;
    }

// EOF Function:cellY

    public final int cellX(int index, boolean toCenter)
    {
        int h = this.x;
        int column = index;
        // E.g. index 4 in 3 columns is column 1.
        column %= colWidths.length;
        // Check range
        if (column < (colWidths.length*rowHeights.length))
        {
            // Sum all widths up to current item
            for (int i = 0; i < column; i++)
            {
                h += colWidths[i];
            }
        }
        // Return middle
        if (toCenter == true)
        {
            h += colWidths[column]/2;
        }
        return h;
    }

// EOF Function:cellX

    public final int getCursor()
    {
        // Return active cell
        return position[0];
    }

// EOF Function:getCursor

    public final int getRowCount()
    {
        return rowHeights.length;
    }

// EOF Function:getRowCount

    // PARAMETERS: index:int
    public final void setCursor(int index)
    {
        // Set active cell
        position[0] = index;
    }

// EOF Function:setCursor

    public final void clearState()
    {
        // Move to the first cell
        position[0] = 0;
    }

// EOF Function:clearState

    public final int getCount()
    {
        // Columns times rows, set by setSizes or resizeColumns.
        return position[1];
    }

// EOF Function:getCount

    public final int getColCount()
    {
        return colWidths.length;
    }

// EOF Function:getColCount

    // PARAMETERS: index:int
    public final int getColWidth(int index)
    {
        if (index >= 0 && index < colWidths.length)
        {
            return colWidths[index];
        }
        // Item is outside boundaries
        return 0;
    }

// EOF Function:getColWidth

    public final int getRowHeight(int index)
    {
        if (index >= 0 && index < rowHeights.length)
        {
            return rowHeights[index];
        }
        // Item is outside boundaries
        return 0;
    }

// EOF Function:getRowHeight

    public final void setSizes(int[] columns, int[] rows, int[] dimensions)
    {
        // Update column data
        if (columns != null)
        {
            // The given arrays are stored, not copied, so later changes by the caller show here.
            this.colWidths = columns;
        }
        // Update row height
        if (rows != null)
        {
            rowHeights = rows;
        }
        // Update dimensions
        if (dimensions == null)
        {
            // Get width by adding all columns
            this.width = 0;
            // Add all widths
            for (int i = 0; i < colWidths.length; i++)
            {
                this.width += colWidths[i];
            }
            // Get height by adding all rows
            this.height = 0;
            // Add all heights
            for (int i = 0; i < rowHeights.length; i++)
            {
                this.height += rowHeights[i];
            }
        }
        // Use  given dimensions
        else
        {
            this.width = dimensions[0];
            this.height = dimensions[1];
        }
        // Every cell and hint is cleared; the cursor keeps its value and may now lie past the end.
        position[1] = colWidths.length*rowHeights.length;
        // Clear all items, and flags
        resetCells(position[1]);
    }

// EOF Function:setSizes

    // Loads Widget
    public static Widget load(int id, byte type, DataInputStream data)
        throws IOException
    {
        // The 10 by 10 size is replaced by setSizes below.
        ContainerWidget C = new ContainerWidget(10, 10, 0, -1);
        Widget.loadFrom(C, id, type, data);
        // Allocate columns
        int cols = data.readByte();
        int[] cSizes = new int[cols];
        int[] headings = null;
        int[] rSizes = null;
        int[] dimensions = new int[2];
        int w = 0, h = 0;
        // Get column sizes
        for (int i = 0; i < cols; i++)
        {
            cSizes[i] = Utils.unsignedByte(data.readShort());
            w += cSizes[i];
        }
        dimensions[0] = w;
        // Allocate rows
        int rows = data.readByte();
        rSizes = new int[rows];
        // Get row sizes
        for (int i = 0; i < rows; i++)
        {
            rSizes[i] = Utils.unsignedByte(data.readByte());
            h += rSizes[i];
        }
        dimensions[1] = h;
        cols = data.readByte();
        if (cols > 0)
        {
            headings = new int[cols];
        }
        // Read the trailing values (not used)
        for (int i = 0; i < cols; i++)
        {
            // These bytes are read only to keep the stream positioned for what follows.
            headings[i] = data.readByte();
        }
        C.setSizes(cSizes, rSizes, dimensions);
        // Reset font
        C.resetFont();
        return C;
    }

// EOF Function:load

    public final void addStyle(int columnMask, boolean set)
    {
        // set is ignored and bits are only ever added; cells already placed keep their size.
        fitColumnMask |= columnMask;
    }

// EOF Function:addStyle

    public static ItemList createCaption(ContainerWidget c, int row, int cellIndex, String caption, int captionWidth, int captionLines)
    {
        // Create caption
        ItemList captionList = new ItemList(captionWidth, 20, 100, 0, 0);
        captionList.addParts(caption);
        captionList.setSize(0, captionList.totalHeight);
        // Increase height for this row
        c.setRowHeight(row, (captionList.height + 10));
        // Place caption in its cell
        c.setCell(captionList, cellIndex);
        return captionList;
    }

// EOF Function:createCaption
}

// EOF ContainerWidget
// =====================================================
