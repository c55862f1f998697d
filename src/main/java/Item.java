import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

/**
 * Builds the kit-coloured player sheets of a match (Utils.initField).
 *
 * The player sheet (2.pak entry 36) is a palette PNG drawn with three key colours that are
 * replaced by the kit: SHIRT and SHIRT_SHADE (the shirt, lit and shaded) and SHORTS. The kit
 * colour of a club is read from 4.res: per club the int after the packed tactic is the shirt
 * colour 0xRRGGBB of kit 0 (home), the next one that of kit 1 (away).
 */
public final class Item {

    private static final int SHIRT = 0xFF00FF;
    private static final int SHIRT_SHADE = 0x800080;
    private static final int SHORTS = 0x00FFFF;
    // The alternate kit (sprite set 7, units of controlType 1 on either side) has this shirt, or
    // DARK_ALTERNATE when it is close to the first club's shirt.
    private static final int ALTERNATE = 0xE0E020;
    private static final int DARK_ALTERNATE = 0x383838;
    // Shirts used when 4.res holds no colour for a club, picked by club id.
    private static final int[] FALLBACK = {0xD02020, 0x2040D0, 0xF0F0F0, 0x20A040, 0xF0C020, 0x202020, 0x80D0F0, 0xF08020};

    // Two shirt colours per club id, in 4.res order; read once.
    private static int[] kits;

    /**
     * style is the home club's league and variant a club id; shaded picks kit 0 (true) or kit 1;
     * alternate gives the kit unlike both sides' instead. mirrored flips every frame of the sheet in place,
     * for left-footed players.
     */
    public static Sprite createSprite(byte[] png, int style, int variant, boolean mirrored, boolean shaded, boolean alternate) {
        // shaded true picks kit 0 (home), false kit 1 (away).
        int shirt = kitColor(style, variant, shaded ? 0 : 1);
        int shorts;
        if (alternate) {
            // Squared RGB distance: below 12000 (a straight-line distance of about 110) the
            // alternate is too close to that shirt. For example, 0xF0F020 against 0xE0E020 gives
            // 16*16 + 16*16 = 512, so the dark shirt is used.
            shirt = distance(shirt, ALTERNATE) < 12000 ? DARK_ALTERNATE : ALTERNATE;
            // The alternate kit always has near-black shorts.
            shorts = 0x101010;
        } else {
            // Shorts are 5/16 of the shirt: 0xD02020 gives 0x410A0A.
            shorts = shade(shirt, 5);
        }
        byte[] data = png;
        // recolorPng rewrites the PLTE chunk; a sheet without one keeps its colours.
        if (hasPalette(png)) {
            // Key colours and their replacements come in pairs; the shaded shirt is 10/16 of the
            // shirt, so 0xD02020 gives 0x821414.
            byte[] recoloured = Utils.recolorPng(png, new int[]{SHIRT, shirt, SHIRT_SHADE, shade(shirt, 10), SHORTS, shorts});
            // A null result keeps the sheet's own colours.
            if (recoloured != null) {
                data = recoloured;
            }
        }
        Sprite sheet = new Sprite(data);
        if (mirrored) {
            // Transform 2 is MIDP's TRANS_MIRROR. The frame positions flip along with the pixels,
            // which mirroredSheet tells Sprite's frame cutter.
            sheet.image = Image.createImage(sheet.image, 0, 0, sheet.image.getWidth(), sheet.image.getHeight(), 2);
            sheet.mirroredSheet = true;
        }
        return sheet;
    }

    private static int kitColor(int style, int club, int kit) {
        if (kits == null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(Utils.getResource(4)));
                // The first byte is the club count; the table holds two shirts per club.
                int[] table = new int[in.read() << 1];
                for (int i = 0; i < table.length; i += 2) {
                    // For each club, a name, a byte and two ints are skipped, then the kit 0 and
                    // kit 1 shirts are read.
                    in.readUTF();
                    in.readByte();
                    in.readInt();
                    in.readInt();
                    table[i] = in.readInt();
                    table[i + 1] = in.readInt();
                }
                kits = table;
            } catch (Exception e) {
                kits = new int[0];
            }
        }
        // Negative ids, and clubs past the end of the table, use the fallback.
        if (club >= 0 && (club << 1) + kit < kits.length) {
            // The mask drops the top byte and keeps only 0xRRGGBB.
            return kits[(club << 1) + kit] & 0xFFFFFF;
        }
        // The league shifts the pick: club 3 in league 2 takes FALLBACK[5], 0x202020.
        int color = FALLBACK[((club < 0 ? -club : club) + style) % FALLBACK.length];
        // The away fallback is the home colour halved and inverted: 0xD02020 gives 0x681010, then
        // 0x97EFEF.
        return kit == 0 ? color : shade(color, 8) ^ 0xFFFFFF;
    }

    /** The colour darkened to sixteenths: 8 halves it. */
    private static int shade(int color, int sixteenths) {
        // Each channel is scaled on its own, so nothing carries into the next channel; a value of
        // 16 would keep the colour unchanged.
        return ((color >> 16 & 0xFF) * sixteenths >> 4) << 16 | ((color >> 8 & 0xFF) * sixteenths >> 4) << 8 | (color & 0xFF) * sixteenths >> 4;
    }

    private static int distance(int a, int b) {
        int red = (a >> 16 & 0xFF) - (b >> 16 & 0xFF);
        int green = (a >> 8 & 0xFF) - (b >> 8 & 0xFF);
        int blue = (a & 0xFF) - (b & 0xFF);
        return red * red + green * green + blue * blue;
    }

    /** Walks the PNG chunks: true when a PLTE chunk comes before the image data. */
    private static boolean hasPalette(byte[] png) {
        if (png == null) {
            return false;
        }
        // Skips the 8-byte PNG signature.
        int pos = 8;
        while (pos + 8 <= png.length) {
            // The chunk length, read big-endian.
            int length = (png[pos] & 0xFF) << 24 | (png[pos + 1] & 0xFF) << 16 | (png[pos + 2] & 0xFF) << 8 | png[pos + 3] & 0xFF;
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                return true;
            }
            // PNG puts PLTE before IDAT, so the walk stops at IDAT. A negative length (2^31 or
            // more) also stops it, rather than stepping backwards.
            if (png[pos + 4] == 'I' && png[pos + 5] == 'D' && png[pos + 6] == 'A' && png[pos + 7] == 'T' || length < 0) {
                return false;
            }
            // The length, type and CRC fields take 12 bytes on top of the data.
            pos += 12 + length;
        }
        return false;
    }
}
