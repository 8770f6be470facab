/*
 * Loads a sprite sheet by resource path from a fixed network path, sets it to the requested start
 * frame with the playing bit on, and adds every successfully loaded sheet to a shared list.
 */
package unnamed;

import java.util.Vector;

public final class ImageStore
{
    public Vector items = null;

    public ImageStore()
    {
        this.items = new Vector();
    }

    public final SpriteSheet loadItem(String resourcePath, int startFrame)
    {
        SpriteSheet result = SpriteSheet.load(resourcePath,
                                              GameConstants.networkPaths[3], 0);
        if (this.items != null && result != null)
        {
            result.setFrame(startFrame, 0);
            result.setFlag(1, true);
            this.items.addElement(result);
        }
        return result;
    }
}
