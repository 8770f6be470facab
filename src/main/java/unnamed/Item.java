/*
 * Holds one item's map position, counts and many descriptive fields, and supplies static helpers
 * that sort numeric item ids into decimal ranges. isInRange maps a type number to a signed range.
 * isValidForType compares ids as unsigned 32-bit values through toUnsigned, so ids above
 * 2147483647 can be written directly. resolveInfo uses isInRange and further unsigned ranges to
 * pick an image id and frame index for a Sprite, and falls back to another image when
 * Sprite.getImage cannot supply one. containsDigit is a standalone digit test.
 */
package unnamed;

public final class Item {
    public int mapX;
    public int mapY;
    public short subZone;
    public int sequence;
    public short flagsShort;
    public short state;
    public byte kind;
    /**
     * isFlagged reads bit 0x80 of this field; no other bit is interpreted in this class.
     */
    public short attributes;
    public short extra;
    public short count;
    public byte level;
    public String label;
    public byte reserved;
    public byte scale;
    public int limit;
    public byte mode;
    public int rank;
    public int score;
    public int hits;
    public int misses;
    public int total;
    public String code;
    public byte variant;
    public int price;
    public int crystalPrice;
    public int currencyType;
    public int source;
    public int bundleSize;
    public int durability;
    public int maxDurability;
    public int flagged;
    public int grade;
    public int typeCode;
    public int targetType;
    public int skillType;

    /**
     * Besides position, this sets label to empty, scale to -1 and limit to 9. Count is narrowed
     * to a short, so values outside -32768..32767 wrap.
     */
    public Item(int x, int y, int count) {
        this.label = "";
        this.scale = -1;
        this.limit = 9;
        this.mode = 0;
        this.hits = 0;
        this.misses = 0;
        this.mapX = x;
        this.mapY = y;
        this.count = (short)count;
    }

    public final boolean isFlagged() {
        // Only bit 0x80 counts, so attributes 0x0085 gives true and 0x007F gives false; the
        // negative short -128 (0xFF80) also gives true.
        return (this.attributes & 0x80) != 0;
    }

    /**
     * Accepts only types 1, 2 and 3; any other type returns false. Each id is compared unsigned,
     * so the negative int -1985949882 counts as 2309017414 and falls into type 1's first range.
     */
    public static boolean isValidForType(byte type, int id) {
        switch (type) {
            case 1: {
                // Two ranges with a gap, so ids 2309207415 through 2309217413 are rejected for
                // type 1.
                if (toUnsigned(id) >= 2309017414L && toUnsigned(id) <= 2309207414L || toUnsigned(id) >= 2309217414L && toUnsigned(id) <= 2309417414L) {
                    return true;
                }
                // Breaking out of a case that did not match leads to the final return false.
                break;
            }
            case 2: {
                if (toUnsigned(id) >= 2303000000L && toUnsigned(id) <= 2305999999L || toUnsigned(id) >= 2345500000L && toUnsigned(id) <= 2345599999L) {
                    return true;
                }
                break;
            }
            case 3: {
                return toUnsigned(id) >= 2600000000L && toUnsigned(id) <= 2699999999L;
            }
        }
        return false;
    }

    // Reads the int as an unsigned 32-bit value.
    public static long toUnsigned(int n) {
        // Adding 2^32 to a negative value gives the same bit pattern read unsigned: -1 becomes
        // 4294967295 and -2147483648 becomes 2147483648, while non-negative values are unchanged.
        long result = n;
        if (n < 0) {
            result += 4294967296L;
        }
        return result;
    }

    /**
     * Widening the int to a long keeps its sign, so ranges above 2147483647 are written as
     * negative bounds; type 23's lower bound -1994967296 equals 2300000000 read unsigned. Types
     * with no case, such as 14, 18 or 22, return false. Ranges overlap: type 16 contains all of
     * 17, type 11 contains 31, 32, 33 and 60, types 12 and 13 contain 37 to 39 and 34 to 36, and
     * type 20 contains 53, 59 and 66, so one id can satisfy several types.
     */
    public static boolean isInRange(int itemType, int itemId) {
        long value = itemId;
        switch (itemType) {
            case 0: {
                // Type 0 starts at 100000, so smaller ids match no numbered type here; types 100
                // and 110 still accept them from 32768 up.
                return value >= 100000L && value <= 99999999L;
            }
            case 1: {
                return value >= 100000000L && value <= 199999999L;
            }
            case 2: {
                return value >= 200000000L && value <= 299999999L;
            }
            case 3: {
                return value >= 300000000L && value <= 399999999L;
            }
            case 4: {
                return value >= 400000000L && value <= 499999999L;
            }
            case 5: {
                return value >= 500000000L && value <= 599999999L;
            }
            case 6: {
                return value >= 600000000L && value <= 699999999L;
            }
            case 7: {
                return value >= 700000000L && value <= 799999999L;
            }
            case 8: {
                return value >= 800000000L && value <= 899999999L;
            }
            case 9: {
                return value >= 900000000L && value <= 999999999L;
            }
            case 10: {
                return value >= 1000000000L && value <= 1099999999L;
            }
            case 11: {
                return value >= 1110000000L && value <= 1199999999L;
            }
            case 12: {
                return value >= 1210000000L && value <= 1239999999L;
            }
            case 13: {
                return value >= 1310000000L && value <= 1399999999L;
            }
            case 15: {
                return value >= 1500000000L && value <= 1599999999L;
            }
            case 16: {
                return value >= 1600000000L && value <= 1789999999L;
            }
            case 17: {
                return value >= 1700000000L && value <= 1789999999L;
            }
            case 20: {
                return value >= 2000000000L && value <= 2099999999L;
            }
            case 21: {
                // Case 21 goes through toUnsigned. toUnsigned(-2094967297) is 2199999999, so the
                // accepted span is 2100000000 through 2199999999 read unsigned. It matches
                // positive ints from 2100000000 and negative ints up to -2094967297.
                return toUnsigned((int)value) >= 2100000000L && toUnsigned((int)value) <= toUnsigned(-2094967297);
            }
            case 23: {
                // -1994967296 through -1894967297 is 2300000000 through 2399999999 read unsigned.
                return value >= -1994967296L && value <= -1894967297L;
            }
            case 24: {
                // Read unsigned this is 2400000000 through 2499999999.
                return value >= -1894967296L && value <= -1794967297L;
            }
            case 25: {
                return value >= 1810000000L && value <= 1819999999L;
            }
            case 26: {
                return value >= 1820000000L && value <= 1829999999L;
            }
            case 31: {
                return value >= 1110000000L && value <= 1119999999L;
            }
            case 32: {
                return value >= 1120000000L && value <= 1129999999L;
            }
            case 33: {
                return value >= 1130000000L && value <= 1139999999L;
            }
            case 34: {
                return value >= 1310000000L && value <= 1319999999L;
            }
            case 35: {
                return value >= 1320000000L && value <= 1329999999L;
            }
            case 36: {
                return value >= 1330000000L && value <= 1339999999L;
            }
            case 37: {
                return value >= 1210000000L && value <= 1219999999L;
            }
            case 38: {
                return value >= 1220000000L && value <= 1229999999L;
            }
            case 39: {
                return value >= 1230000000L && value <= 1239999999L;
            }
            case 40: {
                return value >= -1979967296L && value <= -1974967297L;
            }
            case 41: {
                return value >= -1952857296L && value <= -1952767297L;
            }
            case 42: {
                return value >= -1952757296L && value <= -1952667297L;
            }
            case 48: {
                // Read unsigned this is 3000000000 through 3999999999.
                return value >= -1294967296L && value <= -294967297L;
            }
            case 50: {
                return value >= -1974967296L && value <= -1964977296L;
            }
            case 51: {
                return value >= -1942157296L && value <= -1942097297L;
            }
            case 52: {
                return value >= -1951757296L && value <= -1951747297L;
            }
            case 53: {
                return value >= 2000000000L && value <= 2009999999L;
            }
            case 54: {
                return value >= -1951857296L && value <= -1951847297L;
            }
            case 55: {
                return value >= -1951847296L && value <= -1951837297L;
            }
            case 56: {
                return value >= -1951747296L && value <= -1951737297L;
            }
            case 57: {
                return value >= -1939967296L && value <= -1939467297L;
            }
            case 58: {
                return value >= -1939467296L && value <= -1938967297L;
            }
            case 59: {
                return value >= 2020000000L && value <= 2029999999L;
            }
            case 60: {
                return value >= 1140000000L && value <= 1149999999L;
            }
            case 61: {
                return value >= -1937967296L && value <= -1937867297L;
            }
            case 62: {
                return value >= -1937867296L && value <= -1937767297L;
            }
            case 63: {
                return value >= -1962867296L && value <= -1962777296L;
            }
            case 64: {
                return value >= 1900000000L && value <= 1999999999L;
            }
            case 65: {
                return value >= -1694967296L && value <= -1594967297L;
            }
            case 66: {
                return value >= 2030000000L && value <= 2039990000L;
            }
            case 67: {
                return value >= -1594967296L && value <= -1494967297L;
            }
            case 68: {
                return value >= -1493967296L && value <= -1482967296L;
            }
            case 69: {
                return value >= -1884955196L && value <= -1876504788L;
            }
            case 100:
            case 110: {
                // Types 100 and 110 share one range, 32768 through 1999999999, which spans many of
                // the numbered types above.
                return value >= 32768L && value <= 1999999999L;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Tests id against type ranges in a fixed order, and the first matching branch wins where
     * ranges overlap. The default is image 5151616 with frame uid % 100. Example: uid 2000000057
     * matches none of the isInRange checks and lands in the 2000000000 branch, giving frame 0 of
     * 5151616.
     */
    public static Sprite resolveInfo(int id) {
        long uid = toUnsigned(id);
        int frameIndex = (int)(uid % 100L);
        int imageId = 5151616;
        // Checked first: ids of types 16, 17, 31 or 34 use image 5131616 with the tens digit as
        // the frame, so 1600000042 gives frame 4.
        if (isInRange(16, id) || isInRange(17, id) || isInRange(31, id) || isInRange(34, id)) {
            frameIndex = (int)(uid % 100L / 10L);
            imageId = 5131616;
        } else if (isInRange(1, id)) {
            imageId = 5141616;
            frameIndex = 0;
        } else if (isInRange(0, id)) {
            imageId = 5141616;
            frameIndex = 1;
        } else if (isInRange(2, id) || isInRange(32, id) || isInRange(35, id)) {
            imageId = 5141616;
            frameIndex = 2;
        } else if (isInRange(7, id)) {
            imageId = 5141616;
            frameIndex = 3;
        } else if (isInRange(3, id)) {
            imageId = 5141616;
            frameIndex = 4;
        } else if (isInRange(8, id) || isInRange(33, id) || isInRange(36, id)) {
            imageId = 5141616;
            frameIndex = 5;
        } else if (isInRange(5, id)) {
            imageId = 5141616;
            frameIndex = 6;
        } else if (isInRange(4, id)) {
            imageId = 5141616;
            frameIndex = 7;
        } else if (isInRange(9, id)) {
            imageId = 5141616;
            frameIndex = 8;
        } else if (isInRange(15, id)) {
            imageId = 5141616;
            frameIndex = 9;
        } else if (isInRange(6, id)) {
            imageId = 5141616;
            frameIndex = 10;
        } else if (isInRange(10, id)) {
            imageId = 5141616;
            frameIndex = 11;
        } else if (2000000000L <= uid && uid <= 2009999999L) {
            frameIndex = 0;
        } else if (2010000000L >= uid && uid >= 2010000000L) {
            frameIndex = 1;
        } else if (2100000000L <= uid && uid <= 2199999999L) {
            frameIndex = 2;
        } else if (2303000000L <= uid && uid <= 2304999999L) {
            frameIndex = 3;
        } else if (2309000000L <= uid && uid <= 2309999999L) {
            frameIndex = 4;
        } else if (2315000000L <= uid && uid <= 2315999999L) {
            frameIndex = 4;
        } else if (2320000000L <= uid && uid <= 2329999999L) {
            frameIndex = 5;
        } else if (2330000000L <= uid && uid <= 2330099999L || 2330300000L <= uid && uid <= 2330399999L) {
            frameIndex = 6;
        } else if (2331000000L <= uid && uid <= 2331999999L) {
            frameIndex = 4;
        } else if (2330000000L <= uid && uid <= 2339999999L) {
            frameIndex = 6;
        } else if (2340100000L <= uid && uid <= 2340299999L) {
            frameIndex = 0;
        } else if (2342000000L <= uid && uid <= 2343999999L) {
            frameIndex = 4;
        } else if (2344000000L <= uid && uid <= 2344999999L) {
            frameIndex = 0;
        } else if (2340000000L <= uid && uid <= 2349999999L) {
            frameIndex = 6;
        } else if (2350000000L <= uid && uid <= 2359999999L) {
            frameIndex = 5;
        } else if (2410000000L <= uid && uid <= 2419999999L) {
            frameIndex = 7;
        } else if (2420000000L <= uid && uid <= 2429999999L) {
            frameIndex = 8;
        } else if (2430000000L <= uid && uid <= 2439999999L) {
            frameIndex = 9;
        } else if (2440000000L <= uid && uid <= 2449999999L) {
            frameIndex = 10;
        } else if (2450000000L <= uid && uid <= 2459999999L) {
            frameIndex = 11;
        } else {
            // Ids matching no branch use frame 2 of 5151616 when above 10000. Smaller ids build
            // their own image id from their digits: uid 1234 gives 5000000 + 12 * 10000 + 1616 =
            // 5121616, with frame 1234 % 100 = 34.
            if (uid > 10000L) {
                frameIndex = 2;
            } else {
                imageId = 5000000 + (int)(uid % 10000L / 100L) * 10000 + 1616;
            }
        }
        // getImage also loads and caches the image when it can, so this check has that side
        // effect. When it returns null, image 5741616 frame 7 is used with no further check.
        if (Sprite.getImage(imageId) == null) {
            imageId = 5741616;
            frameIndex = 7;
        }
        // The two-argument Sprite constructor sets type 2, so frameIndex is stored as offsetX and
        // drawAt draws it as the frame.
        return new Sprite(imageId, frameIndex);
    }

    /**
     * Scans decimal digits from the least significant, at most 8 of them. A last digit of 9
     * returns true whatever digit is asked for, and a 0 digit ends the scan with false, so digits
     * past a zero are never seen. containsDigit(1234, 3) reads 4 then 3 and returns true;
     * containsDigit(105, 1) reads 5 then 0 and returns false; containsDigit(12, 5) reads 2, 1,
     * then 0 and returns false.
     */
    public static boolean containsDigit(int number, int digit) {
        if (number % 10 == 9) {
            return true;
        }
        for (int t = 0; t < 8; ++t) {
            int d = number % 10;
            number /= 10;
            if (d == 0) {
                return false;
            }
            if (d == digit) {
                return true;
            }
        }
        return false;
    }
}
