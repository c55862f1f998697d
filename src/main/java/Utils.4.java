import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

public final class Utils extends BaseCanvas implements Runnable, CommandListener {
    public static boolean running;
    public static boolean dirty;
    private static Display display;
    public static Main midlet;
    private static int stateIndex = -1;
    public static boolean busy;
    private static int[] colorTable;
    private static MenuNode difficultyMenu;
    private static MenuNode firstSubMenu;
    private static MenuNode gameOverNode;
    private static DataInputStream bestChoice;
    private static int[] angleTable;
    private static byte[][] byteTable;
    private static int currentPack = -1;
    private static int[] angleTable2 = null;
    private static int angleOffset = 0;
    private static byte[] arcTable;
    private static int offsetA;
    private static int offsetB;
    private static int offsetC;
    private static int offsetD;
    private static byte[][] byteGroups;
    private static byte[][] spriteData;
    private static int[] gridBuf;
    private static int[] spriteRows;
    private static byte[] dataBuffer;
    private static final int[][] colorRamps = new int[2][];
    private static byte[] rawData;
    private static byte[] getCornerPoint;
    private static short[] curveA;
    private static short[] curveB;
    private static short[] curveC;
    private static short[] shortData;
    private static byte[] frameIndices;
    private static short[] curveE;
    private static Sprite backgroundSprite;
    private static int screenWidth;
    private static int screenHeight;
    private static byte[] colorIndexes;

    /**
     * Interpolates each RGB channel linearly; any alpha byte is dropped. Example: 0xFF0000 to
     * 0x808080 at step 1 of 7 gives 0xED1212.
     */
    public static int blendColor(int from, int to, int step, int steps) {
        if (step == 0) {
            return from;
        } else if (step >= steps) {
            return to;
        } else {
            int red = from >> 16 & 255;
            int green = from >> 8 & 255;
            int blue = from & 255;
            int redDelta = (to >> 16 & 255) - red;
            int greenDelta = (to >> 8 & 255) - green;
            int blueDelta = (to & 255) - blue;
            return red + redDelta * step / steps << 16 | green + greenDelta * step / steps << 8 | blue + blueDelta * step / steps;
        }
    }

    // The high 16 bits select a pack (0 = loose ".res" file), the low 16 bits the entry.
    public static byte[] getResource(int id) {
        // -1 is the "no resource" id. Any failure, including a missing file, also yields null.
        if (id == -1) {
            return null;
        }
        int index = id & '\uffff';
        int pack = id >> 16 & '\uffff';
        try {
            if (pack == 0) {
                return readResource(index + ".res", true);
            }
            // Only one pack is held in memory, so alternating between packs reloads each time.
            if (currentPack != pack) {
                loadPack(pack);
            }
            return byteTable[index];
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readResource(String name, boolean skipHeader) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = midlet.getClass().getResourceAsStream("/" + name);
            if (skipHeader) {
                in.skip(4L);
            }

            int value;
            while ((value = in.read()) != -1) {
                out.write(value);
            }

            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Ignores the pack bits and always opens a loose ".res" file past its 4-byte header. The
     * caller must close the stream.
     */
    public static InputStream openResource(int id, boolean unused) {
        int index = id & '\uffff';

        try {
            InputStream in = midlet.getClass().getResourceAsStream("/" + index + ".res");
            in.skip(4L);
            return in;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resetting currentPack forces the next packed getResource to reload.
     */
    public static void closePack() {
        currentPack = -1;
        angleTable = null;
        byteTable = null;

        try {
            if (bestChoice != null) {
                bestChoice.close();
                bestChoice = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Pack layout: a short entry count, then per entry three ints (stored in angleTable, an
     * offset, a size), then the entry bytes back to back in table order.
     */
    private static void loadPack(int pack) {
        if (currentPack != -1) {
            closePack();
        }

        currentPack = pack;
        bestChoice = new DataInputStream(midlet.getClass().getResourceAsStream("/" + pack + ".pak"));

        try {
            short count = bestChoice.readShort();
            int[] offsets = new int[count];
            int[] sizes = new int[count];
            angleTable = new int[count];

            for (int entry = 0; entry < count; ++entry) {
                angleTable[entry] = bestChoice.readInt();
                offsets[entry] = bestChoice.readInt();
                sizes[entry] = bestChoice.readInt();
            }

            byteTable = new byte[count][];

            for (int entry = 0; entry < count; ++entry) {
                byteTable[entry] = new byte[sizes[entry]];
                bestChoice.read(byteTable[entry]);
            }

            bestChoice.close();
        } catch (Exception e) {
        }

    }

    /**
     * Angles are whole degrees. Negative input is lifted by repeated +360 before the modulo.
     * angleTable2 starts null and needs at least 360 entries before use.
     */
    public static int cosine(int angle) {
        while (angle < 0) {
            angle += 360;
        }
        return angleTable2[angle % 360];
    }

    /**
     * Reads the same table as cosine, shifted by angleOffset.
     */
    public static int sine(int angle) {
        while (angle < 0) {
            angle += 360;
        }
        return angleTable2[(angle + angleOffset) % 360];
    }

    public static int multiply(int left, int right) {
        return multiplyFixed(left, right);
    }

    // Fixed-point multiply with 6 fractional bits, split into parts to avoid overflow.
    public static int multiplyFixed(int left, int right) {
        if (left != 0 && right != 0) {
            int leftNegative = 0;
            int rightNegative = 0;
            if (left < 0) {
                leftNegative = 1;
                left = -left;
            }

            if (right < 0) {
                rightNegative = 1;
                right = -right;
            }

            int result = ((left >> 6) * (right >> 6) << 6) + (left & 63) * (right >> 6) + (left >> 6) * (right & 63)
                    + ((left & 63) * (right & 63) >> 6);
            if ((leftNegative ^ rightNegative) == 1) {
                result = -result;
            }

            return result;
        } else {
            return 0;
        }
    }

    /**
     * Same 6-bit scale: 64 / 128 gives 32 (0.5). A zero divisor returns the dividend unchanged
     * instead of throwing.
     */
    public static int divideFixed(int dividend, int divisor) {
        if (divisor == 0) {
            return dividend;
        }
        return (int) (((long) dividend << 6) / divisor);
    }

    /**
     * Newton iteration for a square root in 6-bit fixed point, so 256 (4.0) converges towards 128
     * (2.0). A zero guess relies on divideFixed returning the dividend.
     */
    private static int sqrtNewton(int value) {
        int guess = value + 64 >> 1;

        for (int step = 0; step < 14; ++step) {
            guess = guess + divideFixed(value, guess) >> 1;
        }

        return guess;
    }

    public static int sqrtFixed(int value) {
        int guess = value + 64 >> 1;

        for (int step = 0; step < 9; ++step) {
            guess = (int) (guess + (guess == 0 ? value : ((long) value << 6) / guess)) >> 1;
        }

        return guess;
    }

    /**
     * Odd function: the sign is removed, the result computed from the magnitude, then negated. The
     * argument is fixed point with 64 as 1.0, so 64 - value is 1 - x.
     */
    private static int scoreFromDistance(int value) {
        boolean negative = false;
        if (value < 0) {
            negative = true;
            value = -value;
        }

        int polynomial = multiplyFixed(multiplyFixed(multiplyFixed(offsetA, value) + offsetB, value) - offsetC, value);
        int result = 100 - multiplyFixed(sqrtNewton(64 - value), polynomial + offsetD);
        if (negative) {
            result = -result;
        }

        return result;
    }

    public static int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    /**
     * Axis cases return 0, 90, 180 or 270 directly. Otherwise each component becomes a fraction of
     * 32 of |dx| + |dy|, addressing a 32-wide table, and the quadrant adds 90 per step. Example:
     * dx -3, dy 1 gives xIndex 24, yIndex 8 and entry 776.
     */
    public static int atan2Angle(int dx, int dy) {
        boolean yPositive = true;
        boolean xPositive = true;
        if (dx == 0) {
            if (dy >= 0) {
                return 0;
            }
            return 180;
        } else if (dy == 0) {
            if (dx >= 0) {
                return 270;
            }
            return 90;
        } else {
            if (dy < 0) {
                yPositive = false;
            }

            if (dx < 0) {
                xPositive = false;
            }

            int absX = Math.abs(dx);
            int absY = Math.abs(dy);
            int sum = absX + absY;
            int xIndex = (absX << 5) / sum;
            int yIndex = (absY << 5) / sum;
            if (!xPositive && yPositive) {
                return arcTable[(xIndex << 5) + yIndex];
            } else if (!xPositive) {
                return 90 + arcTable[(yIndex << 5) + xIndex];
            } else if (!yPositive) {
                return 180 + arcTable[(xIndex << 5) + yIndex];
            } else {
                return 270 + arcTable[(yIndex << 5) + xIndex];
            }
        }
    }

    // Replaces palette colours of a PNG image (pairs of old/new RGB in the map) and rewrites the PLTE chunk CRC.
    public static byte[] recolorPng(byte[] png, int[] colorMap) {
        try {
            byte[] copy = new byte[png.length];
            System.arraycopy(png, 0, copy, 0, png.length);
            // Default assumes PLTE directly follows the 8-byte signature and the 25-byte IHDR
            // chunk; the scan below overrides it when bytes matching "PLT" are found, backing up 4
            // bytes to the chunk's length field.
            int chunkStart = 33;
            int limit = copy.length - 3;
            for (int pos = 0; pos < limit; pos++) {
                if (copy[pos] == 80 && copy[pos + 1] == 76 && copy[pos + 2] == 84) {
                    chunkStart = pos - 4;
                    break;
                }
            }

            int pos = chunkStart;
            int length = (copy[pos] & 255) << 24 | (copy[pos + 1] & 255) << 16 | (copy[pos + 2] & 255) << 8 | png[pos + 3] & 255;
            pos += 4;
            // The PNG CRC covers the chunk type and data but not the length, so the four type
            // bytes are fed in first, starting from all ones.
            int crc = -1;
            for (int n = 0; n < 4; n++) {
                crc = crc32Step(copy[pos + n], crc);
            }
            pos += 4;

            for (int entry = pos; entry < pos + length; entry += 3) {
                int color = (copy[entry] & 255) << 16 | (copy[entry + 1] & 255) << 8 | copy[entry + 2] & 255;
                int pair = 0;
                while (pair < colorMap.length >> 1) {
                    if (color != colorMap[pair << 1]) {
                        pair++;
                        continue;
                    }
                    int replacement;
                    // A negative replacement leaves that palette entry unchanged but still ends
                    // the search, so only the first matching pair applies.
                    if ((replacement = colorMap[(pair << 1) + 1]) >= 0) {
                        copy[entry] = (byte) (replacement >> 16 & 255);
                        copy[entry + 1] = (byte) (replacement >> 8 & 255);
                        copy[entry + 2] = (byte) (replacement & 255);
                    }
                    break;
                }

                crc = crc32Step(copy[entry], crc);
                crc = crc32Step(copy[entry + 1], crc);
                crc = crc32Step(copy[entry + 2], crc);
            }

            // The final complement and big-endian write after the data match the PNG chunk CRC
            // layout.
            int checksum = ~crc;
            int crcPos = chunkStart + 8 + length;
            copy[crcPos] = (byte) (checksum >> 24);
            copy[crcPos + 1] = (byte) (checksum >> 16);
            copy[crcPos + 2] = (byte) (checksum >> 8);
            copy[crcPos + 3] = (byte) checksum;
            return copy;
        } catch (Exception e) {
            return null;
        }
    }

    private static int crc32Step(byte value, int crc) {
        // Reflected CRC-32 step, one byte at a time.
        int result = crc ^ value & 255;

        for (int bit = 0; bit < 8; ++bit) {
            if ((result & 1) != 0) {
                result = result >>> 1 ^ 0xedb88320;
            } else {
                result >>>= 1;
            }
        }

        return result;
    }

    /**
     * Projects the point onto both axes in fixed point, then subtracts the origin's projection
     * onto each axis.
     */
    static void computeNormals(int[] out, int[] point, int[] axisX, int[] axisY, int[] origin) {
        int originX = -(multiplyFixed(origin[0], axisX[0]) + multiplyFixed(origin[1], axisX[1]));
        int originY = -(multiplyFixed(origin[0], axisY[0]) + multiplyFixed(origin[1], axisY[1]));
        out[0] = multiplyFixed(axisX[0], point[0]) + multiplyFixed(axisY[0], point[1]) + originX;
        out[1] = multiplyFixed(axisX[1], point[0]) + multiplyFixed(axisY[1], point[1]) + originY;
    }

    public static boolean isInCone(Vector3D origin, Vector3D facing, int tolerance, Vector3D target) {
        Vector3D direction = new Vector3D(facing);
        Vector3D toTarget;
        (toTarget = new Vector3D(target.x - origin.x, target.y - origin.y)).normalize();
        direction.normalize();
        int angle;
        // The bounds are exclusive, so an angle exactly equal to the tolerance is outside the
        // cone.
        if ((angle = 100 - scoreFromDistance(direction.dot(toTarget))) > -tolerance && angle < tolerance) {
            return true;
        }
        return false;
    }

    /**
     * Both ends are inclusive. A zero span returns min.
     */
    public static int randomInRange(int min, int max) {
        int range;
        if ((range = max - min + 1) == 0) {
            return min;
        }
        return nextRandomAbs(range) + min;
    }

    /**
     * The first argument is ignored. Dividing by 6400 in fixed point equals dividing by 100, so 0
     * to 500 gives 5.
     */
    public static int randomScaled(int unused, int from, int to) {
        return from + divideFixed(to - from, 6400);
    }

    /**
     * Input is clamped to the input range first. inMin must differ from inMax. Example: 5 in 0..10
     * maps to 50 in 0..100.
     */
    public static int mapRange(int value, int inMin, int inMax, int outMin, int outMax) {
        if (value < inMin) {
            value = inMin;
        } else if (value > inMax) {
            value = inMax;
        }

        return (value - inMin) * (outMax - outMin) / (inMax - inMin) + outMin;
    }

    private static final void readShorts(DataInputStream in, short[] values) throws IOException {
        for (int index = 0; index < values.length; ++index) {
            values[index] = in.readShort();
        }

    }

    /**
     * Reads must stay in exactly this order, since the stream is one flat record. Any exception is
     * swallowed, leaving later tables unset.
     */
    private static final void loadGameTables() {
        byte[] data = getResource(131116);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(byteStream);

        try {
            byteGroups = new byte[1][];
            spriteData = new byte[1][];
            gridBuf = new int[1];
            spriteRows = new int[1];

            for (int group = 0; group < 1; group++) {
                int count = in.read();
                byteGroups[0] = new byte[count * 3];
                int total = 0;

                for (int entry = 0; entry < count; ++entry) {
                    int frames = in.read();
                    byte kind = in.readByte();
                    // Kind 8 divides frames by 5 instead of 8. Each triple holds frames per
                    // divisor, the kind, and the entry's first frame, stored as a byte.
                    int divisor = kind;
                    if (kind == 8) {
                        divisor = kind / 2 + 1;
                    }

                    byteGroups[0][entry * 3] = (byte) (frames / divisor);
                    byteGroups[0][entry * 3 + 1] = kind;
                    byteGroups[0][entry * 3 + 2] = (byte) total;
                    total += frames;
                }

                // These two bytes are exponents, stored as powers of two.
                gridBuf[0] = 1 << in.read();
                spriteRows[0] = 1 << in.read();
                // Every frame takes six bytes.
                spriteData[0] = new byte[total * 6];
                in.readFully(spriteData[0]);
            }

            curveC = new short[32];
            readShorts(in, curveC);
            curveE = new short[10];
            readShorts(in, curveE);
            colorRamps[0] = new int[7];

            for (int step = 0; step < 7; ++step) {
                colorRamps[0][step] = blendColor(16711680, 8421504, step, 7);
            }

            colorRamps[1] = new int[7];

            for (int step = 0; step < 7; ++step) {
                colorRamps[1][step] = blendColor(65280, 8421504, step, 7);
            }

            byte[] counts = new byte[3];
            in.readFully(counts);
            int total = 3;

            for (int index = 0; index < 3; ++index) {
                total += counts[index];
            }

            int size;
            dataBuffer = new byte[size = total << 1];
            // The first six bytes hold offset/count pairs for the three sections that follow.
            byte offset = 6;

            for (int index = 0; index < 3; ++index) {
                dataBuffer[index << 1] = offset;
                dataBuffer[(index << 1) + 1] = counts[index];
                offset += counts[index] << 1;
            }

            in.readFully(dataBuffer, 6, size - 6);
            rawData = new byte[50];
            in.readFully(rawData);
            frameIndices = new byte[20];
            in.readFully(frameIndices);
            getCornerPoint = new byte[32];
            in.readFully(getCornerPoint);
            colorIndexes = new byte[8];
            in.readFully(colorIndexes);
            curveA = new short[46];
            readShorts(in, curveA);
            curveB = new short[6];
            readShorts(in, curveB);
            shortData = new short[5];
            readShorts(in, shortData);
            in.close();
        } catch (Exception e) {
        }
    }

    public static final void initialize(int spriteId, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        backgroundSprite = new Sprite(spriteId + 131112);
    }

    public static final void release() {
        backgroundSprite = null;
    }
}
