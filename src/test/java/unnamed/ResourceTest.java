package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The jar's made resources, read by the game's own readers. */
@RunWith(Phone.class)
public class ResourceTest {
    @Test
    public void settingsFilesGiveTheServerAddressAndClientValues() throws Exception {
        Phone.waitFor(109);
        // connect_b.o holds five numbers in their 1- and 2-byte forms: 127.0.0.1:8080.
        assertEquals("127.0.0.1:8080", GameManager.readServerAddress("socket://", false));
        assertEquals("socket://127.0.0.1:8080", GameManager.readServerAddress("socket://", true));
        // client.o: a string item, then numbers; the third is the tap debounce.
        assertEquals("client", GameManager.readClientConfig());
        assertEquals(300, GameConstants.tapDebounce);
    }

    @Test
    public void aLayoutGivesTheScreenItsWidgetsAtTheirPlaces() throws Exception {
        GameScreen menu = Phone.waitFor(109);
        Widget rows = menu.getWidget(109002);
        assertTrue(rows instanceof ContainerWidget);
        // The start menu's grid has three columns: the entry text sits in the middle one.
        assertEquals(3, ((ContainerWidget) rows).colWidths.length);
        // The grid has the focus: the arrow keys move its cursor.
        assertEquals(109002, menu.getCurrentId());
        // A screen the code loads on demand comes from its own layout file.
        GameScreen tip = ScreenManager.getInstance().showScreen(61);
        assertEquals(61000, tip.getId());
        assertTrue(tip.getWidget(61001) instanceof ItemList);
        ScreenManager.getInstance().finishScreen(61);
        assertEquals(109, ScreenManager.getInstance().getTopScreenId());
    }

    @Test
    public void aMapImageStoredPast32KBLoadsInItsColours() throws Exception {
        Phone.waitFor(109);
        // A 1x1 image whose one palette entry is red (RGB565 0xF800), packed as the map's data
        // chunk holds it: size, bit depth, no transparent entry, the CRCs of PLTE, tRNS and IHDR,
        // palette and data sizes, then the palette, the image data and its CRC.
        Deflater deflater = new Deflater();
        // Two zero bytes are the PNG filter byte of the one row and the one pixel's palette index
        // 0.
        deflater.setInput(new byte[2]);
        deflater.finish();
        // 64 bytes hold the deflated two bytes easily; copyOf trims the array to the length
        // actually written.
        byte[] idat = new byte[64];
        idat = java.util.Arrays.copyOf(idat, deflater.deflate(idat));
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(packed);
        // Width 1 and height 1, one short each.
        out.writeInt(0x00010001);
        out.writeShort(0x08FF);
        // The PLTE CRC covers the 8-bit RGB (FF 00 00) that the RGB565 red 0xF800 stands for.
        out.writeInt(crc("PLTE", new byte[] {-1, 0, 0}));
        // No transparent entry, so no tRNS CRC.
        out.writeInt(0);
        // PNG IHDR: 1 × 1, bit depth 8, colour type 3 (palette), default compression, filter and
        // interlace.
        out.writeInt(crc("IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, 3, 0, 0, 0}));
        // The palette is one RGB565 entry of 2 bytes.
        out.writeShort(2);
        out.writeShort(2 + idat.length + 4);
        out.writeShort(0xF800);
        out.write(idat);
        out.writeInt(crc("IDAT", idat));
        // Its index entry: id 5123456, pack 0, offset 40000.
        TileMap.headerData = new byte[] {0, 0x4E, 0x2D, (byte) 0x80, 0, (byte) 0x9C, 0x40};
        TileMap.imageData = new byte[40000 + packed.size()];
        System.arraycopy(packed.toByteArray(), 0, TileMap.imageData, 40000, packed.size());
        Image image = Sprite.loadImage(5123456, true);
        // These are statics, so they are cleared before other tests can see them.
        TileMap.headerData = TileMap.imageData = null;
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The alpha byte is masked off; only the RGB is checked.
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }

    private static int crc(String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        // A PNG chunk's CRC covers the type bytes first, then the data.
        crc.update(type.getBytes("ISO-8859-1"));
        crc.update(data);
        // CRC32 fits in the low 32 bits, which is how a PNG chunk stores it.
        return (int) crc.getValue();
    }
}
