import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Utils extends BaseCanvas implements Runnable, CommandListener {
	public static boolean running = false;
	public static boolean dirty = false;
	public static boolean paused;
	private static Display display;
	public static int cursorTick = 0;
	private boolean newDialog;
	private int soundToToggle;

	private static Ball activeBall;
	public static String[] labels;
	private static int lastKey;
	private static int[] rotationTable = null;
	public static boolean error;

	private static final short[] tmpS = new short[3];

	private static final Sprite[][] framePointerList = new Sprite[11][];
	private static byte[] frames;
	private static short[] tmpF;
	private static boolean lastPressIsEnter;
	public static int elapsedTime = 0;
	public static Unit focusUnit;
	static Unit focusUnit2;
	private static boolean flag2;
	private static int[] landscapeD;
	private static int[] landscapePG;
	private static int[] landscapeC1;
	private static Vec2[][] focusUnits = {
		{
			null,
			null
		},
		{
			null,
			null
		},
		{
			null,
			null
		}
	};

	/**
	 * Returns the fixed point screen position of a unit in its formation.
	 */
	public static Vec2 getUnitPosition(final Unit unit, final boolean useSubregistered) {
		final Vec2 pos = new Vec2();

		//substitutes are given the center spot
		if (unit.slot == -1) {
			Game.setCenterSpot(pos);
			return pos;
		}
		// Slot 0 is pinned to the left or right clamp edge depending on side, and is never scaled.
		if (unit.slot == 0) {
			pos.x = unit.game.side == 1 ? 1280 : 43136;
			pos.y = 12000;
			return pos;
		}

		if (useSubregistered) {
			if (unit.spot == unit.game.get2ndUnit(0)) {
				pos.x = 100;
				pos.y = 79;
			} else if (unit.spot == unit.game.get2ndUnit(1)) {
				pos.x = 100;
				pos.y = 86;
			} else {
				// Subregistered entries start after Har.tiles.length*20 entries and use 16 per
				// role, with x 8 entries after y.
				final int k = Har.tiles.length * 20 + (unit.game.role << 4) + (unit.slot - 1);
				pos.y = landscapeC1[k];
				pos.x = landscapeC1[k + 8];
			}
		} else {
			// Each role row holds 10 y values followed by 10 x values.
			final int k = unit.game.role * 20 + (unit.slot - 1);
			pos.y = landscapeC1[k];
			pos.x = landscapeC1[k + 10];
		}

		if (unit.game.side == 1) // mirror x about 100
			pos.x = 200 - pos.x;
		scaleAndClamp(pos);
		return pos;
	}

	/**
	 * Returns the fixed point screen position of a unit at the given depth.
	 */
	public static Vec2 getUnitPositionAt(final Unit unit, int depth, final boolean shouldBeMirroredForOpponent) {
		if (unit.slot == -1) {
			System.out.println("ASSERT: Subsitutes don't move into regions");
			return null;
		}
		final Vec2 pos = new Vec2();
		// Depth runs 0..11, so the far side reads the same table with rows reversed.
		if (unit.game.side == 1)
			depth = 11 - depth;
		// row of the depth, column of the slot, block of the role
		final int j = depth * 20 + (unit.slot - 1) + unit.game.role * 240;

		if (shouldBeMirroredForOpponent) {
			pos.x = landscapeD[j + 10];
			pos.y = landscapeD[j];
		} else {
			pos.x = landscapePG[j + 10];
			pos.y = landscapePG[j];
		}
		// The far side mirrors both axes: x about 100 and y about 82.5 of the 200 by 165 field.
		if (unit.game.side == 1) {
			pos.x = 200 - pos.x;
			pos.y = 165 - pos.y;
		}
		scaleAndClamp(pos);
		// This shift is added after scaleAndClamp, so it can push x past the clamp limits. A value
		// of 5 adds nothing, and each step away from 5 moves x by 7/64 of a pixel.
		if (shouldBeMirroredForOpponent)
			pos.x = pos.x + (unit.game.strength - 5) * 7;
		else
			pos.x += (unit.game.tactic - 5) * 7;
		return pos;
	}

	static void scaleAndClamp(final Vec2 pos) {
		// Formation coordinates are 0..200 wide and 0..165 high. They are stretched to 654 by 335,
		// shifted by a 20 pixel margin, then turned into 1/64 fixed point. Example: x=100 gives
		// 100*654/200=327, plus 20 is 347, and 347<<6 is 22208.
		pos.x = pos.x * 654 / 200;
		
		pos.y = pos.y * 335 / 165;
		pos.x += 20;
		pos.y += 20;
		pos.x <<= 6;
		pos.y <<= 6;
		// The limits are the margin edges in fixed point: 20<<6=1280, (654+20)<<6=43136 and
		// (335+20)<<6=22720.
		if (pos.x < 1280)
			pos.x = 1280;
		else if (pos.x > 43136)
			pos.x = 43136;
		if (pos.y < 1280)
			pos.y = 1280;
		else if (pos.y > 22720)
			pos.y = 22720;
	}

	static void setAnchors(final int index, final Vec2 first, final Vec2 second) {
		focusUnits[index][0] = new Vec2(first);
		focusUnits[index][1] = new Vec2(second);
	}

	public static int slotWidthA, slotWidthB, slotHeightA, slotOffsetA, slotOffsetB, slotOffsetC, slotOffsetD, cursorX, cursorY, dragX;
	private static int dropDelay;
	private static boolean cycleMode = true;
	private static final int[] digitKeyCodes = { Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_POUND };
	public static char[] textBuffer;
	private static int textLength, cursorPos, charIndex, cycleTimer, lastCycleIndex;
	private static String charSet;

	private static Sprite[][] glyphCache = new Sprite[4][];
	private static char[][] glyphChars = new char[4][];
	private static int[] glyphSpacing = new int[4];
	private static int[] spaceWidth = new int[4];
	public static int[] lineHeight = new int[4];
	private static int[] glyphDescent = new int[4];

	private static int[] imageData;
	private static int imageWidth, imageHeight, imageStride, fadeStep, fadeSteps, fadeColor;
	private static boolean fadeReverse;
	private static DirectGraphics g2D;

	/**
	 * Computes the UI dimensions.
	 */
	public static void initLayout() {
		slotHeightA = scale(128, 320);
		cursorX = scale(512, 640);
		slotWidthA = scale(192, 640);
		slotWidthB = scale(192, 640);
		slotOffsetA = scale(1280, 640);
		slotOffsetB = scale(2176, 640);
		slotOffsetC = scale(1280, 640);
		slotOffsetD = scale(2240, 640);
		cursorY = scale(1792, 1024);
		dragX = scale(1664, 1024);
		dropDelay = scale(192, 256);
	}

	static int getElapsedTimeAfter(final int i1) {
		return elapsedTime + i1;
	}

	/**
	 * True once the duration i2 has passed since time i1.
	 */
	static boolean expired(final int i1, final int i2) {
		if (elapsedTime >= i1 + i2)
			return true;
		return false;
	}

	public static void setText(final String text) {

		// The buffer always has 12 characters, padded with spaces. The cursor is capped at 11, the
		// last cell.
		textBuffer = new char[12];
		if (text != null) {
			String validText = text.trim();
			if (validText.length() >= 12)
				validText = validText.substring(0, 12);
			for (int i = 0; i < validText.length(); i++)
				Utils.textBuffer[i] = validText.charAt(i);
			for (int i = validText.length(); i < Utils.textBuffer.length; i++)
				Utils.textBuffer[i] = ' ';
			Utils.textLength = validText.length();
			Utils.cursorPos = Math.min(Utils.textLength, 11);
		} else {
			Utils.textLength = 0;
			Utils.cursorPos = 0;
		}
		if (cycleMode) {
			lastCycleIndex = 0;
			cycleTimer = 0;
			charIndex = 0;
		} else {
			charSet = new String();
			// Labels 29..37 line up with digitKeyCodes, so key i uses labels[i+29].
			for (int i = 29; i <= 37; i++) //character sets of the keys 2-9 and #
				charSet += labels[i];
			syncCharIndex();
		}
		clearKeys();
	}

	public static void clearText() {
		textBuffer = null;
		// -1 marks that no text entry is active.
		textLength = cursorPos = -1;
		if (cycleMode) {
			lastCycleIndex = cycleTimer = charIndex = -1;
		} else {
			charSet = null;
			charIndex = -1;
		}
	}

	/**
	 * Returns a string when enter is pressed.
	 */
	public static String updateInput() {
		int i;
		//confirm the text
		if (textBuffer[0] != ' ' && consumeKeyPress(64)) {
			String l = new String(textBuffer).trim();
			if (!cycleMode)
				charSet = null;
			textBuffer = null;
			return l;
		}
		if (cycleMode) {
			//advance the cursor
			if ((cycleTimer -= 60) < 0) {
				if (cursorPos < textLength && cursorPos < 11)
					Utils.cursorPos++;
				cycleTimer = 0;
			}
			if (lastKey != 0) { //if pressed
				// A # is refused as the first character.
				if (Utils.lastKey == Canvas.KEY_POUND && Utils.cursorPos == 0)
					Utils.lastKey = 0; //no # at start
				else
					for (i = digitKeyCodes.length; i-- != 0;)
						if (Utils.lastKey == digitKeyCodes[i]) {
							// Pressing a different key, or the same key after the timer has run
							// out, starts a new character. Pressing the same key in time cycles
							// through that key's characters.
							if (Utils.cycleTimer <= 0 || i != Utils.lastCycleIndex) {
								Utils.charIndex = 0;
								if (Utils.cursorPos < Utils.textLength && Utils.cursorPos < 11)
									Utils.cursorPos++;
								if (Utils.textLength < 11)
									Utils.textLength++;
							} else {
								if (++Utils.charIndex >= labels[i + 29].length())
									Utils.charIndex = 0;
							}
							final char newChar = labels[i + 29].charAt(Utils.charIndex);
							Utils.textBuffer[Utils.cursorPos] = newChar;
							// The first letter of the text and each letter after a space are
							// capitalised.
							if (Utils.cursorPos == 0 || Utils.textBuffer[Utils.cursorPos - 1] == ' ')
								Utils.textBuffer[Utils.cursorPos] = Character.toUpperCase(Utils.textBuffer[Utils.cursorPos]);
							Utils.lastCycleIndex = i;
							Utils.cycleTimer = 1000;
							break;
						}
				Utils.lastKey = 0;
			}
		} else {
			boolean changed = false;
			if (consumeKeyPress(1)) {
				if (--charIndex < 0)
					charIndex = charSet.length()-1;
				changed = true;
			} else if (consumeKeyPress(2)) {
				if (charIndex == -1 || ++charIndex >= charSet.length())
					charIndex = 0;
				changed = true;
			} else if (consumeKeyPress(8) && textBuffer[cursorPos] != 0 && cursorPos < 11) {
				cursorPos++;
				textLength++;
				charIndex = 0;
				changed = true;
			}
			if (changed)
				textBuffer[cursorPos] = charSet.charAt(charIndex);
		}

		if (consumeKeyPress(128) && cursorPos >= 0) { //backspace/delete
			textBuffer[cursorPos] = ' ';
			if (cursorPos > 0)
				cursorPos--;
			if (textLength > 0)
				textLength--;
			if (!cycleMode)
				syncCharIndex();
		}
		return null;
	}

	/**
	 * The string is scanned from the end, so the last matching occurrence wins. If the character
	 * is not found, the index stays -1.
	 */
	private static void syncCharIndex() {
		charIndex = -1;
		final char c = textBuffer[cursorPos];
		int i = charSet.length();
		while (i-- != 0) {
			if (charSet.charAt(i) == c) {
				charIndex = i;
				break;
			}
		}
	}

	public static void drawTextField(final Graphics g, int x, int y) {
		if (Utils.textBuffer == null)
			return;
		final String text = new String(Utils.textBuffer);
		// The cursor underline starts at the width of the text before it.
		final int cursorXOffset = getStringWidth(0, text.substring(0, Utils.cursorPos));
		g.setColor(0xffffff);
		Utils.drawString(0, g, text, x, y, 20);
		// The cursor shows on 3 out of every 8 ticks.
		if ((Utils.cursorTick & 7) < 3) { //blink

			g.setColor(0xffffff);
			g.fillRect(x + cursorXOffset, y + lineHeight[0], spaceWidth[0], 2);

		}
	}

	public static void loadGlyphSet(final int set) {
		if (!BaseCanvas.glyphsEnabled || BaseCanvas.fontKinds[set] != 0)
			return;
		if (glyphCache[set] != null)
			return;
		try {
			final int resource = BaseCanvas.fontKeys[set << 1];
			final int overrideColor = BaseCanvas.fontKeys[(set << 1) + 1];
			// When another set already loaded the same resource and colour, its sprites and
			// characters are shared. Only the per-set metrics are read again below.
			for (int i = 0; i < 4; i++) { //try to find identical font
				if (glyphCache[i] != null && resource == BaseCanvas.fontKeys[i << 1] && overrideColor == BaseCanvas.fontKeys[(i << 1) + 1]) {
					glyphCache[set] = glyphCache[i];
					glyphChars[set] = glyphChars[i];
					break;
				}
			}
			// The resource table holds pairs per font resource: the atlas at the even index and
			// the metrics stream at the odd index.
			final byte[] d3 = getResource(BaseCanvas.resourceIndexes[(resource << 1) + 1]);
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(d3));
			glyphSpacing[set] = in.readByte();
			spaceWidth[set] = in.readByte();
			lineHeight[set] = in.readByte();
			final byte descent = in.readByte();
			glyphDescent[set] = lineHeight[set] - descent;
			// The stream holds the glyph count as an unsigned byte, then the characters as UTF,
			// then one width byte per glyph, then an x,y short pair per glyph.
			final int count = in.read();
			Sprite atlas;
			final String text = in.readUTF();
			if (glyphChars[set] == null)
				glyphChars[set] = text.toCharArray();
			if (glyphCache[set] == null) {
				final byte[] d1 = new byte[count];
				final short[] d2 = new short[count << 1];
				for (int j = 0; j < count; j++)
					d1[j] = in.readByte(); //glyph widths
				for (int j = 0; j < (count << 1); j++)
					d2[j] = in.readShort(); //glyph positions in the atlas
				final byte[] atlasd = getResource(BaseCanvas.resourceIndexes[resource << 1]);
				// An override colour of -1 keeps the atlas colours, and 0 selects the fixed
				// palette below.
				if (overrideColor == -1)
					atlas = new Sprite(atlasd);
				else {
					int[] overrideColors = null;
					switch (overrideColor) {
						case 0:
							overrideColors = new int[] { 0xfcfafc, 0x000000, 0xbcbabc, 0x676767 };
							break;
						default:
							break;
					}
					atlas = new Sprite(Utils.recolorPng(atlasd, overrideColors));
				}
				final Sprite[] glyphs = new Sprite[count];
				for (int j = 0; j < glyphs.length; j++) {
					final byte drawWidth = d1[j]; //fetch char widths
					final short index = d2[j << 1];
					final short index2 = d2[(j << 1) + 1];
					glyphs[j] = new Sprite(atlas, index, index2, drawWidth, lineHeight[set]);
				}
				glyphCache[set] = glyphs;
			}
			in.close();
		} catch (Exception exc) {
			// the glyph set stays unloaded
		}

	}

	public static void unloadGlyphSet(final int font) {
		if (!BaseCanvas.glyphsEnabled)
			return;
		glyphCache[font] = null;
		glyphChars[font] = null;
	}

	/**
	 * Gets the glyph index of a character, and if not present it searches for a capital replacement.
	 */
	private static int findGlyphOrUpper(final int set, char c) {
		int idx = -1;
		if (BaseCanvas.glyphsEnabled && (idx = searchGlyph(set, c)) == -1) {
			char first;
			if ((first = Character.toUpperCase(c)) != 191) //Dont convert ¿ to upper
				c = first;
			idx = searchGlyph(set, c);
		}
		return idx;
	}

	private static int searchGlyph(final int set, final char charToSearch) {
		if (BaseCanvas.glyphsEnabled)
			for (int i = 0; i < glyphChars[set].length; i++)
				if (charToSearch == glyphChars[set][i])
					return i;
		return -1;
	}

	public static int getCharWidth(final int set, final char c) {
		if (BaseCanvas.fontKinds[set] == -1)
			return Font.getDefaultFont().charWidth(c);
		if (!BaseCanvas.glyphsEnabled || BaseCanvas.fontKinds[set] != 0) {
			final Font f = BaseCanvas.fonts[BaseCanvas.fontSettings[set << 1]];
			return f.charWidth(c);
		}
		int b;
		if ((b = findGlyphOrUpper(set, c)) != -1)
			return glyphCache[set][b].width + glyphSpacing[set];
		// Characters with no glyph, including spaces in the string case, take half a space width.
		return spaceWidth[set] >> 1;
	}

	/**
	 * Returns the width of a string in pixels.
	 */
	public static int getStringWidth(final int set, final String s) {
		if (BaseCanvas.fontKinds[set] == -1)
			return Font.getDefaultFont().stringWidth(s);
		if (!BaseCanvas.glyphsEnabled || BaseCanvas.fontKinds[set] != 0) {
			final Font f = BaseCanvas.fonts[BaseCanvas.fontSettings[set << 1]];
			return f.stringWidth(s);
		}
		int b, c, stringLength, l = 0;
		final char[] strChars = s.toCharArray();
		for (stringLength = strChars.length, c = 0; c < stringLength; c++)
			if (strChars[c] != ' ' && (b = findGlyphOrUpper(set, strChars[c])) != -1)
				l += glyphCache[set][b].width + glyphSpacing[set];
			else
				l += spaceWidth[set] >> 1;
		// The spacing after the last glyph is taken back off. Example: widths 5 and 6 with spacing
		// 1 give 6+7-1=12.
		return l - glyphSpacing[set];
	}

	public static void drawString(final int fontIdx, final Graphics g, final String string, int drawOriginX, int drawOriginY,
			final int anchor) {
		if (BaseCanvas.fontKinds[fontIdx] == -1)
			return;
		int b, stringLength;
		char hash;
		if (BaseCanvas.glyphsEnabled && BaseCanvas.fontKinds[fontIdx] == 0) {

			if (Utils.glyphCache[fontIdx] == null)
				return;
			stringLength = string.length();
			final char[] strChars = string.toCharArray();
			// These are the MIDP Graphics anchor bits: HCENTER=1, RIGHT=8, BOTTOM=32, BASELINE=64
			// and VCENTER=2.
			if ((anchor & 1) > 0)
				drawOriginX -= getStringWidth(fontIdx, string) >> 1;
			else if ((anchor & 8) > 0)
				drawOriginX -= getStringWidth(fontIdx, string);

			if ((anchor & 32) > 0)
				drawOriginY -= lineHeight[fontIdx];
			if ((anchor & 64) > 0)
				drawOriginY -= glyphDescent[fontIdx];
			else if ((anchor & 2) > 0)
				drawOriginY -= lineHeight[fontIdx] >> 1;

			for (int i = 0; i < stringLength; i++)
				if ((hash = strChars[i]) == ' ')
					drawOriginX += spaceWidth[fontIdx] >> 1;
				else if ((b = findGlyphOrUpper(fontIdx, hash)) == -1) {
					g.setColor(0xffffff);
					g.fillRect(drawOriginX + 1, drawOriginY + 1, (spaceWidth[fontIdx] >> 1) - 1, lineHeight[fontIdx] - 1);
					drawOriginX += spaceWidth[fontIdx] >> 1;
				} else {
					final Sprite glyphAtlas = glyphCache[fontIdx][b];
					glyphAtlas.draw(g, drawOriginX, drawOriginY);
					drawOriginX += glyphAtlas.width + glyphSpacing[fontIdx];
				}
		} else {
			final int resource = BaseCanvas.fontSettings[fontIdx << 1];
			final Font f2 = BaseCanvas.fonts[resource];
			if ((anchor & 1) > 0)
				drawOriginX -= f2.stringWidth(string) >> 1;
			else if ((anchor & 8) > 0)
				drawOriginX -= f2.stringWidth(string);

			if ((anchor & 32) > 0)
				drawOriginY -= lineHeight[fontIdx];
			if ((anchor & 64) > 0)
				drawOriginY -= glyphDescent[fontIdx];
			else if ((anchor & 2) > 0)
				drawOriginY -= lineHeight[fontIdx] >> 1;

			if ((b = BaseCanvas.fontSettings[(fontIdx << 1) + 1]) != -1)
				g.setColor(b);
			g.setFont(f2);
			// System fonts are always drawn TOP|LEFT, and the baseline table offset stands in for
			// the BASELINE and BOTTOM handling.
			g.drawString(string, drawOriginX, drawOriginY + BaseCanvas.fontBaselines[(resource << 1) + 1], 20);

		}
	}

	private static void initFade(final int r, final int g, final int b, final int steps, final boolean reverse) {
		imageWidth = 240;
		imageHeight = 320;
		// The fade colour is black, starting opaque for a forward fade and transparent for a
		// reverse one.
		fadeColor = (reverse ? 0 : 255) << 24;
		fadeSteps = steps;
		fadeStep = 0;
		fadeReverse = reverse;
	}

	public static void captureImage(final Sprite image, final int maxSize, final boolean reverse) {
		imageWidth = image.width;
		imageHeight = image.height;
		imageData = new int[imageWidth * imageHeight];
		image.image.getRGB(imageData, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		imageStride = imageWidth;
		fadeSteps = 25;
		fadeStep = 0;
		fadeReverse = false;

	}

	public static void clearImage() {
		imageData = null;
		imageWidth = imageHeight = imageStride = 0;
		fadeColor = -1;
	}

	/**
	 * Fades run from fadeStep 0 to fadeSteps and return true on the call where fadeStep equals
	 * fadeSteps, so there are fadeSteps+1 calls in all. The alpha step uses integer division: with
	 * 25 steps it is 255/25=10, so alpha runs from 250 down to 0, or from 0 up to 250 in reverse,
	 * and never reaches 255.
	 */
	public static boolean stepFade() {
		int alpha;
		// A reverse fade skips step 0, so nothing is drawn or recoloured before the first visible
		// step.
		if (Utils.fadeStep != 0 || !Utils.fadeReverse) {
			alpha = 255 / Utils.fadeSteps * (Utils.fadeReverse ? Utils.fadeStep : Utils.fadeSteps - Utils.fadeStep);
			Utils.fadeColor = (alpha << 24) | (Utils.fadeColor & 0xffffff);
			if (Utils.imageData != null) {
				// Only the alpha byte of each captured pixel is replaced, so the colours survive
				// repeated steps.
				for (int i = Utils.imageData.length - 1; i >= 0; i--) {
					final int rgb = Utils.imageData[i] & 0xffffff;
					Utils.imageData[i] = rgb | (alpha << 24);
				}
			}
		}
		if (Utils.fadeStep++ == Utils.fadeSteps)
			return true;
		return false;
	}

	public static void drawFade(final Graphics g, final int color, final int y) {
		if (Utils.fadeStep != 0 || !Utils.fadeReverse) {
			if (Utils.imageData != null) {
				g.setClip(0, 0, 240, 320);
				// The final true argument makes drawRGB blend using the per-pixel alpha written by
				// stepFade.
				g.drawRGB(imageData, 0, imageStride, 0, y, Utils.imageWidth, Utils.imageHeight, true);
			} else {
				Utils.g2D = DirectUtils.getDirectGraphics(g);

				// setARGBColor lets fillRect blend with what is already on screen, which a plain
				// setColor cannot do.
				g2D.setARGBColor(Utils.fadeColor);
				g.fillRect(0, y, Utils.imageWidth, Utils.imageHeight);
			}
		}
	}

	/**
	 * Darkens the screen.
	 */
	public static void drawOverlay(final Graphics g, final int x, final int y, final int w, final int h, final int a) {
		g.setClip(0, 0, 240, 320);
		g2D = DirectUtils.getDirectGraphics(g);

		g2D.setARGBColor(0x88000000);

		g.fillRect(0, 0, 240, 320);
	}

	public static final void setDrawColor(final Graphics g, final int color) {
		g.setColor(color);
	}

	private static int boxWidth, boxHeight, boxAlpha;

	public static final void setBox(final int w, final int h, final int alpha) {
		boxWidth = w;
		boxHeight = h;
		boxAlpha = alpha;
	}

	public static final void drawBox(final Graphics g, final int x, final int y) {
		g2D = DirectUtils.getDirectGraphics(g);
		// Only the low 8 bits of boxAlpha survive the shift. The box colour is always black.
		g2D.setARGBColor(boxAlpha << 24);
		g.fillRoundRect(x, y, boxWidth, boxHeight, 5, 5);
	}

	/**
	 * The two triangles share edge 2-3, so points 1 and 4 must be opposite corners.
	 */
	private static void fillQuad(final Graphics g, final int x1, final int y1, final int x2, final int y2, final int x3,
			final int y3, final int x4, final int y4) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
		g.fillTriangle(x2, y2, x3, y3, x4, y4);
	}
}
