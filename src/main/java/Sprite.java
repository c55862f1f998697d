import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, or one frame (a region) of an image. All drawing of images goes through here.
 * width and height are the frame's size in pixels; image is the whole backing image, so
 * image.getRGB only reads the frame when the sprite covers the whole image.
 */
public final class Sprite {

    public short width;
    public short height;
    public Image image;
    /** The transform draw(g, x, y) applies: MIDP TRANS_* codes, 2 = mirrored. */
    public int variant;
    /** Per-part anchor set by the pitch loader (Graphics anchor bits); nothing reads it here. */
    public int anchor;
    // Top-left corner of the frame inside image.
    private int left;
    private int top;
    // Set by Item.createSprite on a kit sheet whose image was mirrored as a whole: frames cut
    // from it are taken at the mirrored place, so each frame shows its own picture mirrored.
    boolean mirroredSheet;

    /**
     * Loads a packed resource: id >> 16 is the pack, id & 0xffff the entry (Utils.getResource).
     */
    public Sprite(int id) {
        // For example, id 0x20024 is pack 2, entry 36.
        this(Utils.getResource(id));
    }

    /**
     * Decodes PNG bytes. Missing or broken data gives a 1x1 transparent image, so a missing
     * picture leaves a hole on the screen instead of stopping the game.
     */
    public Sprite(byte[] png) {
        Image img = null;
        if (png != null) {
            try {
                // A broken PNG makes createImage throw; the exception is swallowed so the
                // placeholder below is used.
                img = Image.createImage(png, 0, png.length);
            } catch (Exception e) {
            }
        }
        if (img == null) {
            // A new int array holds 0, and with alpha processed that is one fully transparent
            // pixel.
            img = Image.createRGBImage(new int[1], 1, 1, true);
        }
        image = img;
        width = (short) img.getWidth();
        height = (short) img.getHeight();
    }

    /**
     * A w x h frame at (x, y) of src, sharing src's image. Coordinates are relative to src.
     */
    public Sprite(Sprite src, int x, int y, int w, int h) {
        image = src.image;
        // Frames cut from a mirrored frame inherit the flag, so nested cuts stay mirrored.
        mirroredSheet = src.mirroredSheet;
        // On a mirrored sheet, x counts from the right edge of src: with src at left 0 and width
        // 96, a 32-wide frame at x 0 starts at 64.
        left = mirroredSheet ? src.left + src.width - x - w : src.left + x;
        top = src.top + y;
        width = (short) w;
        height = (short) h;
    }

    /**
     * Cuts the sprite into n frames of equal width, left to right (a horizontal strip): the
     * loading orbit (3 frames) and the soft-key and arrow icons (9 frames).
     */
    public Sprite[] split(int n) {
        Sprite[] frames = new Sprite[n];
        // Leftover columns are dropped: width 100 in 3 frames gives 33 each, with the last pixel
        // unused. Frames are at least 1 wide when n exceeds the width.
        int w = width / n;
        if (w < 1) {
            w = 1;
        }
        for (int i = 0; i < n; i++) {
            frames[i] = new Sprite(this, i * w, 0, w, height);
        }
        return frames;
    }

    /**
     * Cuts the sprite into frames of w x h pixels, row by row from the top left (the pitch
     * tiles are 48 x 13).
     */
    public Sprite[] split(int w, int h) {
        // Partial tiles at the right and bottom are dropped. A sheet smaller than one tile still
        // gives one frame, which draw clips to the image.
        int cols = width / w;
        int rows = height / h;
        if (cols < 1) {
            cols = 1;
        }
        if (rows < 1) {
            rows = 1;
        }
        Sprite[] frames = new Sprite[cols * rows];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                frames[row * cols + col] = new Sprite(this, col * w, row * h, w, h);
            }
        }
        return frames;
    }

    /**
     * Draws the frame with its top-left corner at (x, y), with the sprite's own variant.
     */
    public void draw(Graphics g, int x, int y) {
        // Anchor 20 is TOP | LEFT.
        draw(g, x, y, variant, 20);
    }

    /**
     * Graphics.drawRegion semantics: transform is a TRANS_* code (0 none, 2 mirror...) and anchor
     * uses the Graphics bits (20 TOP|LEFT, 33 BOTTOM|HCENTER, 3 VCENTER|HCENTER...). The region
     * is clipped to the image, so a frame table larger than its placeholder image still draws.
     */
    public void draw(Graphics g, int x, int y, int transform, int anchor) {
        int w = width;
        int h = height;
        int imageW = image.getWidth();
        int imageH = image.getHeight();
        // A frame that starts outside the image draws nothing.
        if (left < 0 || top < 0) {
            return;
        }
        // The region is clipped because drawRegion throws IllegalArgumentException for a region
        // outside the image.
        if (left + w > imageW) {
            w = imageW - left;
        }
        if (top + h > imageH) {
            h = imageH - top;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        // A whole, untransformed image takes the plain drawImage path.
        if (transform == 0 && left == 0 && top == 0 && w == imageW && h == imageH) {
            g.drawImage(image, x, y, anchor);
        } else {
            g.drawRegion(image, left, top, w, h, transform, x, y, anchor);
        }
    }
}
