/*
 * Keeps one world map as a grid of 10-pixel tiles, 64 per row, with a base layer and an overlay
 * layer both cut from one strip image, plus the selectable map points and a selected target tile.
 * loadMap gathers the points, picks a default target and loads the image. setTarget is where the
 * target changes: it moves the pixel position that the camera centres on and shows the tile's
 * label or sends a request through Messenger. walk, moveTowards and findNearest choose the next
 * target among the points, and draw and openMenu place the view and menu around it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 世界地图
 */
public final class WorldMap
{
	public int[] targetTile = null; //目标位置
	private int posX; //目标位置 (单位:像素)
	private int posY; //目标位置 (单位:像素)
	public Vector tileLabels = null; //地点标签，格式 x_y_说明
	public Vector mapPoints = null; //覆盖图点集合 如 [[0,0],[0,1]]
	public Image mapTileImage = null; //地图基础图像
	public byte[] baseTiles = null; //基础层tile索引（每行64个）
	public byte[] overlayTiles = null; //覆盖层tile索引（每行64个）
	/**
	 * The extra row and column cover a partly visible tile at the screen edge.
	 */
	private final int viewRows = MainCanvas.screenHeight / 10 + 1; //屏幕显示行数
	private final int viewCols = MainCanvas.screenWidth / 10 + 1; //屏幕显示列数
	private int cameraX; //显示地图图像起点 x 像素
	private int cameraY = 0; //显示地图图像起点 y 像素
	private byte blinkIndex = 0;

	public static WorldMap instance;

	private WorldMap()
	{
	}

	public static WorldMap getInstance()
	{
		if (instance == null)
		{
			instance = new WorldMap();
		}
		return instance;
	}

	public final void loadMap(GameScreen screen)
	{
		// Without overlay data the labels, points and image keep whatever they held before.
		if (this.overlayTiles == null)
		{
			return;
		}
		this.tileLabels = new Vector();
		this.mapPoints = new Vector();

		HudPanel.getInstance().setTipLevel(0);

		for (int i = 0; i < this.overlayTiles.length; i++)
		{
			//覆盖层标记为 8 或 59 的位置作为地图点
			if (this.overlayTiles[i] == 8 || this.overlayTiles[i] == 59)
			{
				mapPoints.addElement(new int[]{i % 64, i / 64});
			}
		}

		//无目标时选择第一个地图点
		if(this.targetTile == null && mapPoints.size() > 0)
		{
			this.moveTo(screen, (int[]) mapPoints.elementAt(0));
		}
		try
		{
			this.mapTileImage = Image.createImage(GameConstants.networkPaths[0] + "1.png");
		}
		catch (Exception e)
		{
			System.out.println("load worldMapTileImage error:" + e);
		}
	}

	/**
	 * 绘制显示区域、自己、目标位置（无目标不显示）
	 *
	 * @param g
	 */
	public final void draw(Graphics g)
	{
		if (this.isIncomplete())
		{
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		int[] camera = this.computeCamera();
		this.cameraX = camera[0];
		this.cameraY = camera[1];
		// The loop covers the flat index range from the top-left visible tile to the bottom-right
		// one, and skips indices whose column falls outside the window. Example: a camera at (400,
		// 120) starts at row 12, column 40, index 808.
		int camera_row = Math.max(this.cameraY / 10, 0); //渲染起点行号
		int camera_col = Math.max(this.cameraX / 10, 0); //渲染起点列号
		int start = camera_row * 64 + camera_col; //使用起点索引
		int end = (camera_row + viewRows) * 64 + camera_col + viewCols; //使用终点索引
		end = Math.min(end, this.baseTiles.length);
		for (int i = start; i < end; i++)
		{
			int row = i / 64;
			int col = i % 64;
			if (row < camera_row || row > camera_row + viewRows
					|| col < camera_col || col > camera_col + viewCols)
			{
				continue;
			}
			int xPos = col * 10 - this.cameraX;
			int yPos = row * 10 - this.cameraY;

			//绘制底图
			g.setClip(xPos, yPos, 10, 10);
			// Tile value v is brought into the 10x10 clip by shifting the strip left by ((v - 1) %
			// 65) * 10, so value 1 shows the first tile. An overlay value of 0 draws nothing.
			g.drawImage(
					this.mapTileImage,
					xPos - ((this.baseTiles[i] - 1) % 65) * 10,
					yPos,
					0
			);
			//绘制覆盖层
			if (this.overlayTiles[i] != 0)
			{
				g.drawImage(
						this.mapTileImage,
						xPos - ((this.overlayTiles[i] - 1) % 65) * 10,
						yPos,
						0
				);
			}
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		//显示自己图标
		HudPanel.getInstance().setTipPosition(
				this.posX - this.cameraX - (HudPanel.getInstance().tipPanel.width >> 1),
				this.posY - this.cameraY + 12,
				-16
		);
		HudPanel.getInstance().drawTip(g, 210, true);

		//显示目标位置
		this.blinkIndex = (byte) (++this.blinkIndex % GameConstants.colorPalette.length);
		g.setColor(GameConstants.colorPalette[this.blinkIndex]);
		g.setClip(posX - this.cameraX - 5, posY - this.cameraY - 5, 20, 20);
		g.drawRect(posX - this.cameraX - 2, posY - this.cameraY - 2, 14, 14);
	}

	public final void moveTowards(GameScreen gps, int x, int y)
	{
		int dx = x - (posX - this.cameraX);
		int dy = y - (posY - this.cameraY);

		// The dy == 0 test avoids dividing by zero. Otherwise integer dx / dy is nonzero only when
		// |dx| >= |dy|. Example: dx 5, dy 3 moves sideways; dx 2, dy 3 moves vertically.
		if (dy == 0 || Math.abs(dx / dy) != 0) //更倾向于左右方向
		{
			if (dx > 0) //在自己的右边
			{
				this.walk(gps, GameConstants.keyCodes[3], x, y);
			}
			else
			{
				this.walk(gps, GameConstants.keyCodes[2], x, y);
			}
		}
		else
		{
			if (dy > 0) //在自己的下面
			{
				this.walk(gps, GameConstants.keyCodes[5], x, y);
			}
			else
			{
				this.walk(gps, GameConstants.keyCodes[4], x, y);
			}
		}
	}

	/**
	 * 按 方向键 寻路移动
	 *
	 * @param gps
	 * @param keyCode
	 * @param x
	 * @param y
	 */
	public final void walk(GameScreen gps, int keyCode, int x, int y)
	{
		if (this.isIncomplete())
		{
			return;
		}
		// Trace for keyCode -3: -3 % 2 is -1, giving sign -1; (-3 + 1) / 2 is -1, giving
		// crossIndex 1 and moveIndex 0. Candidates must then lie at smaller x and are split by
		// their y distance. keyCode -4 gives sign +1 with the same indices.
		int sign = (keyCode % 2 << 1) + 1;  //把方向码 转换为 系数 (正负)
		int crossIndex = Math.abs((keyCode + 1) / 2); //把方向码 转换为 坐标元素的下标 (x,y)
		int moveIndex = (crossIndex + 1) % 2; //坐标元素的下标 (y,x)
		Vector matchTiles = new Vector();
		Vector farTiles = new Vector();
		for (int i = 0; i < this.mapPoints.size(); i++)
		{
			int[] tile = (int[]) this.mapPoints.elementAt(i);
			// Only points strictly ahead of the target on the move axis qualify. Those within 9
			// cells across are preferred, and the rest are kept as a fallback.
			if ((tile[moveIndex] - this.targetTile[moveIndex]) * sign > 0)
			{
				//将不同偏差值的地图点添加到不同的集合中
				if (10 > Math.abs(tile[crossIndex] - this.targetTile[crossIndex]))
				{
					if (!this.targetTile.equals(tile))
					{
						//地图点差值之内的地图点
						matchTiles.addElement(tile);
					}
				}
				else
				{
					//偏差值更大的地图点
					farTiles.addElement(tile);
				}
			}
		}
		// When screen coordinates are given, every map point is a candidate and distance is
		// measured to the touched cell; with both at -1, only the near points ahead count.
		Vector chosenTiles = (x != -1 || y != -1) ? this.mapPoints : matchTiles;
		int nearestTileIndex = this.findNearest(gps, chosenTiles, x, y);
		// If nothing was chosen, the far points are tried; if both sets are empty, the target
		// stays put.
		if (nearestTileIndex == -1)
		{
			this.findNearest(gps, farTiles, x, y);
		}
	}

	/**
	 * 查找匹配点
	 *
	 * @param gps
	 * @param findPoints
	 * @param x
	 * @param y
	 * @return
	 */
	private int findNearest(GameScreen gps, Vector findPoints, int x, int y)
	{
		// Starting at 999 means only points within a Manhattan distance of 999 can win.
		int nearestIndex = -1; //最近点
		int nearest = 999; //最近距离
		int diff = 999; //x,y偏差值
		for (int i = 0; i < findPoints.size(); i++)
		{
			int[] mappedTile = (int[]) findPoints.elementAt(i);
			int dx;
			int dy;
			if (x == -1 && y == -1)
			{
				dx = Math.abs(mappedTile[0] - this.targetTile[0]);
				dy = Math.abs(mappedTile[1] - this.targetTile[1]);
			}
			else
			{
				//屏幕坐标转换为网格坐标
				int[] pos = (x == -1 && y == -1) ? null : new int[]{(this.cameraX + x) / 10, (this.cameraY + y) / 10};
				dx = Math.abs(mappedTile[0] - pos[0]);
				dy = Math.abs(mappedTile[1] - pos[1]);
			}
			int d = dx + dy;
			// Manhattan distance decides. On a tie, the smaller |dx - dy| wins, and a later point
			// wins an exact tie. Example: at distance 4, offset (2,2) with difference 0 beats
			// (4,0) with difference 4.
			if (d <= nearest)
			{
				if (d == nearest)
				{
					int f = Math.abs(dx - dy);
					if (f <= diff) //距离相同时取 x,y 偏差更小的点
					{
						nearestIndex = i;
						nearest = d;
						diff = Math.abs(dx - dy);
					}
				}
				else
				{
					nearestIndex = i;
					nearest = d;
					diff = Math.abs(dx - dy);
				}
			}
		}
		// The winner becomes the new target through moveTo, so callers only test for -1.
		if (nearestIndex != -1)
		{
			this.moveTo(gps, (int[]) findPoints.elementAt(nearestIndex));
		}
		return nearestIndex;
	}


	/**
	 * 计算渲染起点图像坐标
	 *
	 * @return
	 */
	private int[] computeCamera()
	{
		// Centres the view on the target pixel and clamps it inside the map. Example: screen width
		// 240 and posX 600 give 480, which is clamped to 400. A map smaller than the screen stays
		// at 0.
		int world_map_height = 10 * (this.baseTiles.length / 64); //地图高度
		int cameraX = Math.max(this.posX - MainCanvas.screenWidth / 2, 0);
		cameraX = Math.min(cameraX, Math.max(640 - MainCanvas.screenWidth, 0)); //640为 10x64 像素
		int cameraY = Math.max(this.posY - MainCanvas.screenHeight / 2, 0);
		cameraY = Math.min(cameraY, Math.max(world_map_height - MainCanvas.screenHeight, 0));
		return new int[]{cameraX, cameraY};
	}

	/**
	 * 显示地点说明
	 *
	 * @desc 显示位于 (this.targetTile[0], this.targetTile[1]) 坐标的地点说明
	 */
	public void showTileInfo()
	{
		if (this.isIncomplete())
		{
			return;
		}
		String label = this.findLabel(this.targetTile[0], this.targetTile[1]);
		if (label != null)
		{
			// A label may hold several lines separated by '@'. If no label exists, the tip is
			// cleared and request 1608 asks about the tile's grid coordinates instead.
			String[] lines = Utils.split(label, "@");
			HudPanel.getInstance().positionTipArea(0, 0, lines);
			HudPanel.getInstance().setTipLevel(1210);
		}
		else
		{
			HudPanel.getInstance().setTipLevel(0);
			Messenger.getInstance();
			Messenger.send(
					1608,
					new ShortValue((short) 2),
					new IntArg(210001),
					new IntArg(2),
					new IntArg(targetTile[0]), //x轴上的网格序号
					new IntArg(targetTile[1])  //y轴上的网格序号
			);
		}
	}

	/**
	 * 查找位置上的标签
	 *
	 * @param x
	 * @param y
	 * @return
	 */
	private String findLabel(int x, int y)
	{
		for (int i = 0; i < this.tileLabels.size(); i++)
		{
			String label = (String) this.tileLabels.elementAt(i);
			String[] words = Utils.split(label, "_");
			try
			{
				// An entry with fewer than three fields or a non-numeric coordinate throws and is
				// passed over; the first matching entry wins.
				if (Integer.parseInt(words[0]) == x && Integer.parseInt(words[1]) == y)
				{
					return words[2];
				}
			}
			catch (Exception ex)
			{
				//ignore
			}
		}
		return null;
	}

	private void moveTo(GameScreen gps, int[] pos)
	{
		this.setTarget(gps, pos[0], pos[1]);
	}

	/**
	 * 设置目标
	 *
	 * @param tileX
	 * @param tileY
	 */
	public final void setTarget(GameScreen gps, int tileX, int tileY)
	{
		if (this.targetTile == null)
		{
			this.targetTile = new int[2];
		}
		else if (gps != null && this.targetTile[0] == tileX && this.targetTile[1] == tileY)
		{
			WorldMap.getInstance().openMenu(gps);
			return;
		}
		this.targetTile[0] = tileX;
		this.targetTile[1] = tileY;
		this.showTileInfo();
		// The tile's top-left pixel, which draw, computeCamera and moveTowards all measure from.
		this.posX = this.targetTile[0] * 10;
		this.posY = this.targetTile[1] * 10;
	}

	/**
	 * 打开菜单
	 */
	public final void openMenu(GameScreen gps)
	{
		// Recomputed so the menu sits beside the target even if draw has not run since the target
		// changed.
		int[] camera = this.computeCamera();
		this.cameraX = camera[0];
		this.cameraY = camera[1];
		GameManager.getInstance().showMenu(
				this.posX - camera[0] + 10,
				this.posY - camera[1] + 10, 1, 50, 0,
				new String[]{"寻路", "传送"}, 67108864, gps
		);
	}

	public final void sendTeleport()
	{
		GameManager.getInstance();
		// Sent with the same fields as showTileInfo's request, except that the fourth argument is
		// this menu value instead of 2.
		int teleportCost = GameManager.takeMenuValue(10);
		Messenger.getInstance();
		Messenger.send(
				1608,
				new ShortValue((short) 2),
				new IntArg(210001),
				new IntArg(teleportCost),
				new IntArg(targetTile[0]), //x轴上的网格序号
				new IntArg(targetTile[1])  //y轴上的网格序号
		);
	}

	/**
	 * 地图数据是否不完整
	 */
	private boolean isIncomplete()
	{
		// draw, walk and showTileInfo check this first, so they act only once the points, both
		// layers, the image, the labels and a target all exist.
		return this.mapPoints == null
				|| this.mapPoints.size() == 0
				|| this.baseTiles == null
				|| this.overlayTiles == null
				|| this.mapTileImage == null
				|| this.tileLabels == null
				|| this.targetTile == null;
	}
}
