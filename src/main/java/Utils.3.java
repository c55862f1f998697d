import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that latches key input, formats and wraps localized text, and stores settings and saved
 * games in a single record store.
 */
public final class Utils extends BaseCanvas implements Runnable, CommandListener
{
	public static boolean frameFlagA;
	public static boolean running;
	public static boolean busy;
	public static int currentScreen = -1;
	private static boolean initialized2 = false;
	public CalendarScreen game;
	public static Main midlet;
	public static Utils instance;
	private static Random random = new Random();
	public static boolean dirty;

	private String languageCode;

	private static Ball difficultyMenu;
	private static int savedVersion;
	private static String[] bannerImage;
	public static String[] labels;
	private static int heldKeys, pressedKeys, lastKey;

	public static void repaintCanvas() {
		instance.repaint();
		instance.serviceRepaints();
	}

	/**
	 * A press sets both a held bit and a latched pressed bit. The pressed bit stays set until
	 * consumed, even after the key is released.
	 */
	public final void keyPressed(final int keyCode) {
		synchronized (this) {
			try {
				final int mask = getKeyMask(keyCode);
				heldKeys |= mask;
				pressedKeys |= mask;
				lastKey = keyCode;
			} catch (Exception ex) {
			}
		}
	}

	public final void keyReleased(final int keyCode) {
		synchronized (this) {
			try {
				final int mask = getKeyMask(keyCode);
				heldKeys &= ~mask;
			} catch (Exception ex) {
			}
		}
	}

	private static boolean consumePressedKeys() {
		if (pressedKeys != 0) {
			pressedKeys = 0;
			return true;
		}
		return false;
	}
	public static void clearKeys() {
		lastKey = 0;
		pressedKeys = 0;
	}

	/**
	 * A match clears every latched press, not only the bits in mask.
	 */
	public static boolean consumeKeyPress(int mask) {
		if ((pressedKeys & mask) != 0) {
			pressedKeys = 0;
			return true;
		}
		return false;
	}
	public static boolean isKeyHeld(int mask) {
		if ((heldKeys & mask) != 0) {
			return true;
		}
		return false;
	}
	/**
	 * The result is 0..range-1. A range of 0 throws ArithmeticException.
	 */
	public static int nextRandomAbs(int range) {
		return Math.abs(random.nextInt() % range);
	}
	/**
	 * Can be negative, so the result spans -(range-1)..range-1.
	 */
	public static int nextRandom(int range) {
		return random.nextInt() % range;
	}

	/**
	 * Gets an application property from the JAD file or manifest.
	 * 
	 * @param name
	 *            the name of the property
	 * @return the trimmed value of the property, or null if it is not set
	 */
	private static String getAppProperty2(final String name) {
		final String prop = midlet.getAppProperty(name);

		if (prop != null) {
			return prop.trim();
		} else {
			return null;
		}
	}
	/**
	 * Each part replaces the first "%U" still left, in order. For example, "%U beat %U" with
	 * {"A","B"} gives "A beat B". Parts beyond the number of tokens change nothing.
	 */
	public static String formatText(final int textId, final String[] parts) {
		String text = new String(getText(textId));
		if (parts.length == 1) {
			text = replaceToken(text, "%U", parts[0]);
		} else {
			for (int i = 0; i < parts.length; i++) {
				text = replaceToken(text, "%U", parts[i]);
			}
		}
		return text;
	}
	/**
	 * Replaces only the first occurrence.
	 */
	private static String replaceToken(final String text, final String find, final String replace) {
		String newText = null;
		final int index = text.indexOf(find);
		if (index != -1) {
			newText = text.substring(0, index) + replace + text.substring(index + find.length());
		} else {
			newText = text;
		}
		return newText;
	}

	/**
	 * Splits text into lines no wider than maxWidth, breaking at spaces,
	 * newlines and wide characters.
	 */
	public static String[] wrapText(final String text, final int maxWidth, final int mode) {
		// Words are added one by one until the trimmed line gets too wide, and then the line falls
		// back to the previous break. A newline always ends a line.
		final Vector lines = new Vector();
		int lineStart = 0;
		final int length = text.length();
		String line = null;
		while (true) {
			int end = lineStart;
			// Searched once per line, starting at the line's first character.
			final int newline = text.indexOf('\n', end);
			while (true) {
				final int prevEnd = end;
				final String prevLine = line;
				end = nextBreak(text, end);
				if (newline > -1 && newline < end) {
					end = newline;
				}
				line = text.substring(lineStart, end).trim();
				if (getStringWidth(0, line) > maxWidth) {
					if (prevEnd == lineStart) {
						// a single word wider than the line: cut it at the longest prefix that fits
						for (int cut = line.length() - 1; cut > 0; cut--) {
							final String part = line.substring(0, cut);
							if (getStringWidth(0, part) <= maxWidth) {
								end = prevEnd + cut;
								line = part;
								break;
							}
						}
					} else {
						end = prevEnd;
						line = prevLine;
					}
				} else if (end == newline) {
					// Steps past the newline so the next line doesn't start with it.
					end++;
				} else if (end < length) {
					// The line still fits and text remains, so another word is tried.
					continue;
				}
				lines.addElement(line);
				lineStart = end;
				if (end < length) {
					break;
				}
				final String[] result = new String[lines.size()];
				lines.copyInto(result);
				return result;
			}
		}
	}

	/** Returns the position after the next word, or after a single wide character. */
	private static int nextBreak(final String text, int start) {
		if (isWideChar(text.charAt(start))) {
			return start + 1;
		}
		int space;
		// Only a space at index 0 can match, so this skips at most one leading space.
		while ((space = text.indexOf(' ', start)) == 0) {
			start++;
		}
		int end = space;
		if (end == -1) {
			end = text.length();
		} else {
			end++;
		}
		for (int i = start + 1; i < end; i++) {
			// A wide character inside the span ends the word just before it.
			if (isWideChar(text.charAt(i))) {
				return i;
			}
		}
		return end;
	}

	/** CJK and full-width characters, which may be broken between any two of them. */
	private static boolean isWideChar(final int ch) {
		// Covers U+2E80..U+ABFF, U+F900..U+FAFF and U+FF00..U+FFDF.
		if (ch >= 11904 && ch < 44032 || ch >= 63744 && ch < 64256 || ch >= 65280 && ch < 65504) {
			return true;
		}
		return false;
	}

	/**
	 * An id past the end gives a placeholder instead of throwing. labels must be loaded first.
	 */
	public static String getText(final int textId) {
		if (textId < labels.length) {
			return labels[textId];
		}
		return "No text: " + textId;
	}
	/**
	 * The resource holds an int count followed by that many UTF strings. Errors are swallowed,
	 * which can leave trailing entries null.
	 */
	private static void loadTexts(final String txtRbl) {
		try {
			DataInputStream input = null;
			InputStream stream = null;
			stream = instance.getClass().getResourceAsStream(txtRbl);
			input = new DataInputStream(stream);
			labels = new String[input.readInt()];
			for (int i = 0; i < labels.length; i++) {
				if (i % 10 == 0) {
					updateOrbit(false);
				}
				labels[i] = input.readUTF();
			}
		} catch (Exception ex) {
		}
	}
	public static boolean saveRecord(final int saveType, final CalendarScreen game) {
		final String recordName = "LMA2008";
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordName, true);
			final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			final DataOutputStream dataStream = new DataOutputStream(byteStream);
			if (saveType == 0) {
				dataStream.writeInt(savedVersion);
				dataStream.writeBoolean(initialized2);
				for (int i = 0; i < bannerImage.length; i++) {
					dataStream.writeUTF(bannerImage[i]);
				}
			} else if (saveType >= 1) {
				// The field order and sizes here must match loadRecord step for step. The reader
				// allocates fixed lengths (cardFlags 6, unitFlags 23, eventCodes and eventTexts
				// 80, cardData and cardSlots 4x32, confidence 5, cardCosts 23, cardAttr 92,
				// cardTiers 23, party 23), so the arrays written must have exactly those lengths.
				dataStream.writeLong(game.calendar.getTime().getTime());
				dataStream.writeUTF(game.clubName);
				dataStream.writeInt(game.playerId);
				dataStream.writeByte(game.brightness);
				dataStream.writeInt(game.currentDay);
				dataStream.writeInt(game.defaultRating);
				dataStream.writeByte(game.rules);
				dataStream.writeShort(game.endMinute);
				dataStream.writeShort(game.awardFlags);
				dataStream.writeShort(game.bonusFlagsA);
				dataStream.writeShort(game.bonusFlagsB);
				for (int i = 0; i < game.cardFlags.length; i++) {
					dataStream.writeByte(game.cardFlags[i]);
				}
				for (int i = 0; i < game.unitFlags.length; i++) {
					dataStream.writeInt(game.unitFlags[i]);
				}
				dataStream.writeInt(game.eventFlags);
				for (int i = 0; i < game.eventCodes.length; i++) {
					dataStream.writeInt(game.eventCodes[i]);
				}
				for (int i = 0; i < game.eventTexts.length; i++) {
					if (game.eventTexts[i] != null) {
						dataStream.writeBoolean(true);
						dataStream.writeUTF(game.eventTexts[i]);
					} else {
						dataStream.writeBoolean(false);
					}
				}
				dataStream.writeInt(game.alarmTime);
				dataStream.writeShort(game.gapWidth);
				dataStream.writeShort(game.exportCost);
				dataStream.writeShort(game.hourStep);
				dataStream.writeShort(game.importCost);
				dataStream.writeByte(game.endDay);
				dataStream.writeByte(game.difficulty2);
				dataStream.writeByte(game.fitness);
				// The length is stored in one byte and read back masked to 0..255, so at most 255
				// ids survive a save.
				dataStream.writeByte(game.cardIds.length);
				for (int i = 0; i < game.cardIds.length; i++) {
					dataStream.writeByte(game.cardIds[i]);
				}
				for (int i = 0; i < game.cardData.length; i++) {
					for (int j = 0; j < game.cardData[i].length; j++) {
						dataStream.writeByte(game.cardData[i][j]);
						dataStream.writeByte(game.cardSlots[i][j]);
					}
				}
				for (int i = 0; i < game.confidence.length; i++) {
					dataStream.writeInt(game.confidence[i]);
				}
				dataStream.writeShort(game.selectedIndex);
				dataStream.writeShort(game.posX);
				dataStream.writeShort(game.endPos);
				dataStream.writeShort(game.cellData.length);
				for (int i = 0; i < game.cellData.length; i++) {
					dataStream.writeShort(game.cellData[i]);
				}
				// loadRecord sizes cellMarks as cellData.length >> 2, so cellMarks must stay a
				// quarter of cellData; for example, 40 cells need 10 marks.
				for (int i = 0; i < game.cellMarks.length; i++) {
					dataStream.writeShort(game.cellMarks[i]);
				}
				for (int i = 0; i < 10; i++) {
					CalendarScreen.writeRecord(dataStream, game.cityFleet[i]);
				}
				for (int i = 0; i < game.baseRows.length; i++) {
					for (int j = 0; j < game.baseRows[i].length; j++) {
						dataStream.writeByte(game.baseRows[i][j]);
					}
				}
				// This count also fits in one byte, and the reader rebuilds cardLevels as
				// [count][6][8] from it.
				dataStream.writeByte(game.cardRaw.length);
				for (int i = 0; i < game.cardRaw.length; i++) {
					for (int j = 0; j < game.cardRaw[i].length; j++) {
						dataStream.writeByte(game.cardRaw[i][j]);
					}
				}
				for (int i = 0; i < game.cardLevels.length; i++) {
					for (int j = 0; j < game.cardLevels[i].length; j++) {
						for (int k = 0; k < game.cardLevels[i][j].length; k++) {
							dataStream.writeByte(game.cardLevels[i][j][k]);
						}
					}
				}
				for (int i = 0; i < game.cardStats.length; i++) {
					dataStream.writeInt(game.cardStats[i]);
					// Every fifth slot that is not -1 is followed by its name; for example, index
					// 10 carries eventNames[2]. The reader keys off the value it has just read, so
					// both sides stay in step.
					if (i % 5 == 0 && game.cardStats[i] != -1) {
						dataStream.writeUTF(game.eventNames[i / 5]);
					}
				}
				for (int i = 0; i < game.cardCosts.length; i++) {
					dataStream.writeShort(game.cardCosts[i]);
				}
				dataStream.writeByte(game.difficulty);
				for (int i = 0; i < game.cardAttr.length; i++) {
					dataStream.writeShort(game.cardAttr[i]);
				}
				for (int i = 0; i < game.cardTiers.length; i++) {
					dataStream.writeByte(game.cardTiers[i]);
				}
				for (int i = 0; i < game.party.length; i++) {
					CalendarScreen.writeRecord(dataStream, game.party[i]);
				}
				dataStream.writeLong(game.knownMask1);
				dataStream.writeLong(game.seed);
				// write() keeps only the low 8 bits of the count, so the cache can hold at most
				// 255 entries and still round-trip.
				dataStream.write(game.cache.size());
				for (final Enumeration e = game.cache.keys(); e.hasMoreElements();) {
					final String key = (String) e.nextElement();
					dataStream.writeUTF(key);
					byte[] bytes;
					// The last character of the key selects the value format: 'S' is a raw byte
					// array that the reader takes as exactly 12 bytes, and 'F' or 'L' is a UTF
					// string. For any other key only the key is stored, and the reader reads
					// nothing more for it.
					switch (key.charAt(key.length() - 1)) {
					case 'S':
						bytes = (byte[]) game.cache.get(key);
						for (int i = 0; i < bytes.length; i++) {
							dataStream.writeByte(bytes[i]);
						}
						break;
					case 'F':
					case 'L':
						dataStream.writeUTF((String) game.cache.get(key));
						break;
					}
				}
			}
			final byte[] bytes = byteStream.toByteArray();
			dataStream.close();
			byteStream.close();
			// Record ids start at 1, so slot saveType lives at id saveType+1. addRecord takes the
			// next free id, so a slot lands on its id only when the slots are first written in
			// ascending order.
			if (store.getNumRecords() <= saveType) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(saveType + 1, bytes, 0, bytes.length);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * When the store holds no record for this slot, nothing is read and the current values stay.
	 * Any exception is swallowed, so fields read before a failure stay assigned.
	 */
	private static void loadRecord(final int loadType, final CalendarScreen game) {
		final String recordName = "LMA2008";
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordName, true);
			if (store.getNumRecords() > loadType) {
				final byte[] data = store.getRecord(loadType + 1);
				final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				final DataInputStream dataStream = new DataInputStream(byteStream);
				if (loadType == 0) {
					savedVersion = dataStream.readInt();
					initialized2 = dataStream.readBoolean();
					// Reads into the existing array, so bannerImage must have the same length as
					// when it was saved.
					for (int i = 0; i < bannerImage.length; i++) {
						bannerImage[i] = dataStream.readUTF();
					}
				} else if (loadType >= 1) {
					// The date was stored as epoch milliseconds and is rebuilt in a fresh
					// Calendar.
					game.calendar = Calendar.getInstance();
					game.calendar.setTime(new Date(dataStream.readLong()));
					game.clubName = dataStream.readUTF();
					game.playerId = dataStream.readInt();
					game.brightness = dataStream.readByte();
					game.currentDay = dataStream.readInt();
					game.defaultRating = dataStream.readInt();
					game.rules = dataStream.readByte();
					game.endMinute = dataStream.readShort();
					game.awardFlags = dataStream.readShort();
					game.bonusFlagsA = dataStream.readShort();
					game.bonusFlagsB = dataStream.readShort();
					game.cardFlags = new byte[6];
					for (int i = 0; i < game.cardFlags.length; i++) {
						game.cardFlags[i] = dataStream.readByte();
					}
					game.unitFlags = new int[23];
					for (int i = 0; i < game.unitFlags.length; i++) {
						game.unitFlags[i] = dataStream.readInt();
					}
					game.eventFlags = dataStream.readInt();
					game.eventCodes = new int[80];
					for (int i = 0; i < game.eventCodes.length; i++) {
						game.eventCodes[i] = dataStream.readInt();
					}
					game.eventTexts = new String[80];
					for (int i = 0; i < game.eventTexts.length; i++) {
						if (dataStream.readBoolean()) {
							game.eventTexts[i] = dataStream.readUTF();
						}
					}
					game.alarmTime = dataStream.readInt();
					game.gapWidth = dataStream.readShort();
					game.exportCost = dataStream.readShort();
					game.hourStep = dataStream.readShort();
					game.importCost = dataStream.readShort();
					game.endDay = dataStream.readByte();
					game.difficulty2 = dataStream.readByte();
					game.fitness = dataStream.readByte();
					game.cardIds = new byte[dataStream.readByte() & 0x000000FF];
					for (int i = 0; i < game.cardIds.length; i++) {
						game.cardIds[i] = dataStream.readByte();
					}
					game.cardData = new byte[4][32];
					game.cardSlots = new byte[4][32];
					for (int i = 0; i < game.cardData.length; i++) {
						for (int j = 0; j < game.cardData[i].length; j++) {
							game.cardData[i][j] = dataStream.readByte();
							game.cardSlots[i][j] = dataStream.readByte();
						}
					}
					game.confidence = new int[5];
					for (int i = 0; i < game.confidence.length; i++) {
						game.confidence[i] = dataStream.readInt();
					}
					game.selectedIndex = dataStream.readShort();
					game.posX = dataStream.readShort();
					game.endPos = dataStream.readShort();
					game.cellData = new short[dataStream.readShort()];
					for (int i = 0; i < game.cellData.length; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						game.cellData[i] = dataStream.readShort();
					}
					game.cellMarks = new short[game.cellData.length >> 2];
					for (int i = 0; i < game.cellMarks.length; i++) {
						game.cellMarks[i] = dataStream.readShort();
					}
					for (int i = 0; i < 10; i++) {
						updateOrbit(false);
						game.cityFleet[i] = CalendarScreen.readRecord(dataStream);
					}
					game.baseRows = new byte[4][7];
					for (int i = 0; i < game.baseRows.length; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						for (int j = 0; j < game.baseRows[i].length; j++) {
							updateOrbit(false);
							game.baseRows[i][j] = dataStream.readByte();
						}
					}
					game.cardRaw = new byte[dataStream.readByte()][7];
					for (int i = 0; i < game.cardRaw.length; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						for (int j = 0; j < game.cardRaw[i].length; j++) {
							game.cardRaw[i][j] = dataStream.readByte();
						}
					}
					game.cardLevels = new byte[game.cardRaw.length][6][8];
					for (int i = 0; i < game.cardLevels.length; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						for (int j = 0; j < game.cardLevels[i].length; j++) {
							for (int k = 0; k < game.cardLevels[i][j].length; k++) {
								game.cardLevels[i][j][k] = dataStream.readByte();
							}
						}
					}
					// cardStats, eventNames and cityFleet are not reallocated here, so those
					// arrays must already exist with the lengths used when saving.
					for (int i = 0; i < game.cardStats.length; i++) {
						game.cardStats[i] = dataStream.readInt();
						if (i % 5 == 0 && game.cardStats[i] != -1) {
							game.eventNames[i / 5] = dataStream.readUTF();
						}
					}
					game.cardCosts = new short[23];
					for (int i = 0; i < game.cardCosts.length; i++) {
						game.cardCosts[i] = dataStream.readShort();
					}
					game.difficulty = dataStream.readByte();
					game.cardAttr = new short[92];
					for (int i = 0; i < game.cardAttr.length; i++) {
						game.cardAttr[i] = dataStream.readShort();
					}
					game.cardTiers = new byte[23];
					for (int i = 0; i < game.cardTiers.length; i++) {
						game.cardTiers[i] = dataStream.readByte();
					}
					game.party = new Profile[23];
					for (int i = 0; i < game.party.length; i++) {
						game.party[i] = CalendarScreen.readRecord(dataStream);
					}
					game.knownMask1 = dataStream.readLong();
					game.seed = dataStream.readLong();
					final int size = dataStream.read();
					game.cache = new Hashtable(size);
					for (int i = 0; i < size; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						final String key = dataStream.readUTF();
						Object value;
						switch (key.charAt(key.length() - 1)) {
						case 'S':
							value = new byte[12];
							for (int j = 0; j < ((byte[]) value).length; j++) {
								((byte[]) value)[j] = dataStream.readByte();
							}
							game.cache.put(key, value);
							break;
						case 'F':
						case 'L':
							game.cache.put(key, dataStream.readUTF());
							break;
						}
					}
				}
				dataStream.close();
				byteStream.close();
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}
}
