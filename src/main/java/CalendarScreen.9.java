import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that lays out a text panel, lists, a chart and a month calendar on a 240 pixel wide
 * display, driven by the markup string, with keyed scrolling and a scroll thumb.
 */
public final class CalendarScreen {

	private Utils util;

	private int previousState = -1;

	public int mode;

	public static byte[][] tileData = null;

	private int phase;

	private String title = "";

	private String subtitle = "";

	private boolean active;

	private boolean paused;

	private int x;

	private int y;

	private static byte[] dataBuffer;

	private int layoutOffset = 88;

	private Sprite arrowSprite;

	private Sprite markSprite;

	private int borderWidth;

	private int borderHeight;

	public byte cardTier;

	/**
	 * Read in width/height pairs: entries 8 and 9, for example, size the calendar.
	 */
	private static int[] layoutSizes = { 180, 106, 192, 160, 120, 160, 200, 106, 210, 212, 160, 212, 180, 240, 180,
			212, 180, 90, 96, 160, 120, 160, 160, 64, 192, 256, 192, 192 };

	private String markup;

	private int layoutTop;

	private int[] rowWidths;

	private int rowSpacing;

	private boolean busy = false;

	private int lineHeight = Utils.lineHeight[0] + 1;

	private int textPanelWidth;

	private int textPanelHeight;

	private String[] textLines = null;

	private boolean scrolling;

	private int textWidth;

	private int marqueeOffset;

	private int marqueeStep;

	private int marqueeDelay;

	private int keyRepeatDelay;

	private int panelWidth;

	private int panelHeight;

	private String[] listItems;

	private String[] headers;

	private int firstVisible;

	private boolean wrapAround;

	private int visibleRows;

	private int selectedIndex;

	private int headerIndex;

	private int scrollPos;

	private int scrollThumbSize;

	private int scrollTrackLength;

	private int scrollSteps;

	private int scrollTarget;

	private int rowHeight;

	private byte pendingAction;

	private int dotSize;

	private int iconHeight;

	private Sprite iconSprite;

	private int[][] chartPoints;

	private static int[] chartColors = { 2236962, 2271778, 11149858, 2237098, 11184674, 11149994 };

	private Calendar calendar = null;

	private byte[] dayFlags;

	private byte[] dayNumbers;

	private int optionWidth;

	private int optionHeight;

	private int entryWidth;

	private int entryHeight;

	private static int[] dayColors = { 10079606, 15646024, 14117735, 11265408, 15064452, 8045029, 15969374,
			14079702 };

	private int statsWidth;

	private int statsHeight;

	public static boolean previewHidden;

	private int previewWidth;

	private int previewHeight;

	private int infoWidth;

	private int infoHeight;

	private int detailWidth;

	private int detailHeight;

	/**
	 * Draws the screen layout described by the markup string: rows start with 'r',
	 * each 'c' counts a cell, and the other letters select the widget drawn in a cell.
	 */
	private void drawLayout(Graphics graphics, int originX, int originY) {
		// Nothing is drawn while busy is set.
		if (busy) {
			return;
		}
		// A row is the text between one 'r' and the next 'r' or the end of the markup. row indexes
		// rowWidths, so rowWidths needs one entry per row.
		int rowStart = markup.indexOf('r');
		int rowEnd;
		if ((rowEnd = markup.indexOf('r', rowStart + 1)) < 0) {
			rowEnd = markup.length();
		}
		int rowY = layoutTop;
		int row = 0;
		while (true) {
			String rowMarkup = markup.substring(rowStart + 1, rowEnd);
			int cellCount = 0;
			for (int pos = rowMarkup.indexOf('c'); pos > -1; pos = rowMarkup.indexOf('c', pos + 1)) {
				cellCount++;
			}
			char[] codes = rowMarkup.toCharArray();
			// Rows are centred on 240 pixels: a row 180 wide starts at x 30.
			int cellX = 120 - (rowWidths[row] >> 1);
			int rowHeightMax = 0;
			// cellHeight is not reset for letters that draw nothing. Only the row maximum is used,
			// so a repeated value is harmless.
			int cellHeight = 0;
			for (int k = 0; k < codes.length; k++) {
				char code = codes[k];
				int cellWidth = 0;
				switch (code) {
				case 'A': {
					cellWidth = textPanelWidth;
					cellHeight = textPanelHeight;
					int panelY = rowY;
					int panelW = textPanelWidth;
					int panelH = textPanelHeight;
					int innerW = panelW - (borderWidth << 1) - arrowSprite.width;
					int innerH = panelH - (borderHeight << 1);
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipWidth = graphics.getClipWidth();
					int clipHeight = graphics.getClipHeight();
					if (mode != 6) {
						if (headers != null) {
							drawFrame(graphics, cellX, panelY, panelW, panelH, headers[headerIndex], true,
									headers.length > 1, -1, scrollTrackLength, scrollPos, scrollThumbSize);
							// The header strip takes lineHeight[2] + 3 pixels. initTextPanel and
							// initList reserve the same amount, so change all of them together.
							panelY += Utils.lineHeight[2] + 3;
							innerH -= Utils.lineHeight[2] + 3;
						} else {
							drawFrame(graphics, cellX, panelY, panelW, panelH, null, true, false, -1,
									scrollTrackLength, scrollPos, scrollThumbSize);
						}
					} else {
						drawPlainFrame(graphics, cellX, panelY, panelW, true);
					}
					int innerX = cellX + borderWidth;
					int innerY = panelY + borderHeight;
					Utils.setColor(graphics, 6187112);
					graphics.drawRect(innerX, innerY + 1, innerW, innerH - 2);
					// Clip to the inside of the box so lines that are partly scrolled out are cut
					// at its edge. The saved clip is restored after the cell.
					graphics.clipRect(innerX, innerY + 2, innerW, innerH - 3);
					// offset of the first line while the scroll animation is running
					int lineY = -1;
					if (scrollTarget != scrollPos) {
						lineY = Utils.fixedDiv(scrollTarget - scrollPos, scrollThumbSize) * rowHeight >> 6;
					}
					int first = firstVisible;
					// A positive offset would leave a blank strip at the top, so start one line
					// earlier and one row higher.
					if (lineY > 0) {
						first--;
						lineY -= rowHeight;
					}
					for (int line = first; line < textLines.length; line++) {
						Utils.drawText(0, graphics, textLines[line], innerX + 2, innerY + lineY + 1, 20);
						if ((lineY += lineHeight) > panelH) {
							break;
						}
						Utils.setColor(graphics, 6187112);
						graphics.drawLine(innerX + 1, innerY + lineY + 1, innerX + innerW, innerY + lineY + 1);
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					break;
				}
				case 'B':
				case 'T':
				case 'Y':
				case 'Z':
					cellWidth = panelWidth;
					cellHeight = panelHeight;
					drawList(graphics, cellX, rowY);
					break;
				case 'C':
					cellWidth = layoutSizes[4];
					cellHeight = layoutSizes[5];
					drawSummary(graphics, cellX, rowY);
					break;
				case 'D': {
					cellWidth = layoutSizes[6];
					cellHeight = layoutSizes[7];
					int chartW = layoutSizes[6];
					int chartH = layoutSizes[7];
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipWidth = graphics.getClipWidth();
					int clipHeight = graphics.getClipHeight();
					drawFrame(graphics, cellX, rowY, chartW, chartH, null, false, false, -1, -1, -1, -1);
					int plotX = cellX + borderWidth;
					int plotY = rowY + borderHeight;
					int plotW = chartW - (borderWidth << 1);
					int plotH = chartH - (borderHeight << 1);
					graphics.clipRect(plotX, plotY, plotW, plotH);
					Utils.setColor(graphics, 16511964);
					graphics.fillRect(plotX, plotY, plotW, plotH);
					Utils.setColor(graphics, 14012091);
					// plotW and plotH must be at least 8, or the step is zero and the loop never
					// ends.
					int gridStepX = plotW / 8;
					for (int gridX = 0; gridX < plotW; gridX += gridStepX) {
						graphics.drawLine(plotX + gridX, plotY, plotX + gridX, plotY + plotH);
					}
					int gridStepY = plotH / 8;
					for (int gridY = 0; gridY < plotH; gridY += gridStepY) {
						graphics.drawLine(plotX, plotY + plotH - gridY, plotX + plotW, plotY + plotH - gridY);
					}
					// A y of -1 in the first pair of the first series means no data, and a message
					// is drawn instead.
					if (chartPoints[0][1] == -1) {
						Utils.drawText(3, graphics, Utils.labels[331], plotX + (plotW >> 1), plotY + (plotH >> 1), 3);
					} else {
						// chartColors has six entries, one per series.
						for (int series = 0; series < chartPoints.length; series++) {
							int prevX = -1;
							int prevY = -1;
							Utils.setColor(graphics, chartColors[series]);
							// points are stored as x/y pairs, a negative y ends the series
							for (int point = 0; point < chartPoints[series].length >> 1
									&& chartPoints[series][(point << 1) + 1] >= 0; point++) {
								// x is divided by 448 and y by 8000 to fit the plot. Screen y is
								// flipped below because the plot grows upwards.
								int valueX = chartPoints[series][point << 1] << 6;
								int valueY = chartPoints[series][(point << 1) + 1] << 6;
								int screenX = Utils.fixedDiv(valueX, 448) * plotW >> 6;
								int screenY = Utils.fixedDiv(valueY, 8000) * plotH >> 6;
								// The first point of a series draws a zero-length line to itself.
								if (prevX == -1) {
									prevX = screenX;
									prevY = screenY;
								}
								graphics.drawLine(plotX + prevX, plotY + (plotH - prevY), plotX + screenX,
										plotY + (plotH - screenY));
								prevX = screenX;
								prevY = screenY;
							}
						}
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					break;
				}
				case 'E': {
					cellWidth = layoutSizes[8];
					cellHeight = layoutSizes[9];
					int calX = cellX;
					int calY = rowY;
					int calW = layoutSizes[8];
					int calH = layoutSizes[9];
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipWidth = graphics.getClipWidth();
					int clipHeight = graphics.getClipHeight();
					drawFrame(graphics, calX, calY, calW, calH,
							new StringBuffer().append(Utils.labels[96 + calendar.get(Calendar.MONTH)]).append(" ")
									.append(calendar.get(Calendar.YEAR)).toString(),
							false, true, -1, scrollTrackLength, scrollPos, scrollThumbSize);
					graphics.clipRect(calX, calY, calW, calH);
					int headerH = Utils.lineHeight[2] + 1;
					int gridH = calH - (Utils.lineHeight[2] + (borderHeight << 1));
					int gridY = calY + (Utils.lineHeight[2] + borderHeight);
					calX += 2;
					calW -= 4;
					// Seven columns, with the leftover width split to both sides: calW 206 gives
					// colW 29 and a grid 203 wide offset by 1.
					int colW = calW / 7;
					int gridX = calX + (calW % colW >> 1);
					int gridW = calW - calW % colW;
					Utils.setColor(graphics, 9617341);
					graphics.fillRect(gridX, gridY, gridW, gridH);
					Utils.setColor(graphics, 6187112);
					graphics.drawRect(gridX, gridY, gridW, gridH);
					Utils.setColor(graphics, 4620933);
					for (int day = 0; day < 7; day++) {
						if (day != 0) {
							graphics.drawLine(gridX + day * colW, gridY + 1, gridX + day * colW, gridY + gridH - 1);
						}
						Utils.drawText(0, graphics, Utils.labels[day + 89], gridX + day * colW + (colW >> 1), gridY,
								17);
					}
					int cellsH = gridH - headerH;
					int cellsTop = gridY + headerH;
					// Six week rows. The leftover height goes above the first row.
					int weekH = cellsH / 6;
					int cellsY = cellsTop + cellsH % weekH;
					int cellsUsedH = cellsH - cellsH % weekH;
					// Stop before the bottom boundary, which the outer rectangle already draws.
					for (int lineY = 0; lineY < cellsUsedH - 1; lineY += weekH) {
						graphics.drawLine(gridX + 1, cellsY + lineY, gridX + gridW - 1, cellsY + lineY);
					}
					for (int week = 0; week < 6; week++) {
						for (int day = 0; day < 7; day++) {
							int font = 0;
							// dayFlags and dayNumbers hold 42 entries, six weeks of seven days.
							// Fill priority is 0x80, then 0x20 with font 3, then 2. Bits 2, 4 and
							// 0x40 add a mark, a dot and an icon on top.
							if ((dayFlags[week * 7 + day] & 0x80) != 0) {
								Utils.setColor(graphics, 5809323);
								graphics.fillRect(gridX + day * colW + 1, cellsY + week * weekH + 1, colW - 1,
										weekH - 1);
							} else if ((dayFlags[week * 7 + day] & 0x20) != 0) {
								Utils.setColor(graphics, 3754312);
								graphics.fillRect(gridX + day * colW + 1, cellsY + week * weekH + 1, colW - 1,
										weekH - 1);
								font = 3;
							} else if ((dayFlags[week * 7 + day] & 2) != 0) {
								Utils.setColor(graphics, 6202496);
								graphics.fillRect(gridX + day * colW + 1, cellsY + week * weekH + 1, colW - 1,
										weekH - 1);
							}
							if ((dayFlags[week * 7 + day] & 2) != 0) {
								markSprite.draw(graphics, gridX + day * colW + colW - markSprite.width,
										cellsY + week * weekH + weekH - markSprite.height);
							}
							if ((dayFlags[week * 7 + day] & 4) != 0) {
								Utils.setColor(graphics, 328965);
								graphics.fillArc(gridX + day * colW + 1, cellsY + week * weekH + 1, dotSize, dotSize,
										0, 360);
								Utils.setColor(graphics, dayColors[0]);
								graphics.fillArc(gridX + day * colW + 2, cellsY + week * weekH + 2, dotSize - 2,
										dotSize - 2, 0, 360);
							}
							if ((dayFlags[week * 7 + day] & 0x40) != 0) {
								iconSprite.draw(graphics, gridX + day * colW + 1,
										cellsY + week * weekH + weekH - iconHeight - 1);
							}
							Utils.drawText(font, graphics,
									new StringBuffer().append(dayNumbers[week * 7 + day]).append("").toString(),
									gridX + day * colW + colW - 1, cellsY + week * weekH, 24);
						}
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					break;
				}
				case 'F':
					cellWidth = layoutSizes[10];
					cellHeight = layoutSizes[11];
					drawList(graphics, cellX, rowY);
					break;
				case 'G':
				case 'P':
					cellWidth = optionWidth;
					cellHeight = optionHeight;
					drawChoice(graphics, cellX, rowY);
					break;
				case 'H':
				case 'I':
					cellWidth = entryWidth;
					cellHeight = entryHeight;
					drawEntry(graphics, cellX, rowY);
					break;
				case 'J':
					cellWidth = panelWidth;
					cellHeight = panelHeight;
					drawList(graphics, cellX, rowY);
					break;
				case 'K':
					cellWidth = layoutSizes[20];
					cellHeight = layoutSizes[21];
					drawChoice(graphics, cellX, rowY);
					break;
				case 'L':
					cellWidth = layoutSizes[22];
					cellHeight = layoutSizes[23];
					drawLegend(graphics);
					break;
				case 'M':
					cellWidth = statsWidth;
					cellHeight = statsHeight;
					drawStats(graphics, cellX, rowY);
					break;
				case 'N': {
					cellWidth = previewWidth;
					cellHeight = previewHeight;
					int frameW = previewWidth;
					int frameH = previewHeight;
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipWidth = graphics.getClipWidth();
					int clipHeight = graphics.getClipHeight();
					drawFrame(graphics, cellX, rowY, frameW, frameH, null, false, false, -1, scrollTrackLength,
							scrollPos, scrollThumbSize);
					int innerX = cellX + borderWidth;
					int innerW = frameW - (borderWidth << 1);
					int innerY = rowY + borderHeight;
					int innerH = frameH - (borderHeight << 1);
					Utils.setColor(graphics, 6187112);
					graphics.drawRect(innerX, innerY, innerW, innerH);
					graphics.clipRect(innerX, innerY, innerW, innerH);
					if (!previewHidden) {
						Utils.drawPreview(graphics, innerX, innerY);
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					break;
				}
				case 'O':
					cellWidth = infoWidth;
					cellHeight = infoHeight;
					drawInfo(graphics, cellX, rowY);
					break;
				case 'Q':
					cellWidth = detailWidth;
					cellHeight = detailHeight;
					drawDetail(graphics, cellX, rowY);
					break;
				default:
					break;
				}
				if (cellHeight > rowHeightMax) {
					rowHeightMax = cellHeight;
				}
				cellX += cellWidth;
				// spread the cells evenly over the screen width
				if (cellWidth != 0 && cellCount > 1) {
					// Gaps are counted from the 'c' markers, and only letters that set a width get
					// one: 240 - 180 with two cells adds 20 after each widget.
					cellX += (240 - rowWidths[row]) / (cellCount + 1);
				}
			}
			rowY += rowHeightMax + rowSpacing;
			if (rowEnd == markup.length()) {
				return;
			}
			row++;
			rowStart = rowEnd;
			if ((rowEnd = markup.indexOf('r', rowStart + 1)) < 0) {
				rowEnd = markup.length();
			}
		}
	}

	private void updateTextScroll() {
		boolean moved = false;
		if (Utils.consumeKeyPress(2)) {
			if (selectedIndex < textLines.length - 1) {
				selectedIndex++;
				if (selectedIndex >= firstVisible + visibleRows) {
					firstVisible++;
					moved = true;
				}
			}
		} else if (Utils.consumeKeyPress(1) && selectedIndex > visibleRows - 1) {
			selectedIndex--;
			if (firstVisible != 0 && selectedIndex - visibleRows < firstVisible) {
				firstVisible--;
				moved = true;
			}
		}
		if (moved) {
			updateTextScrollTarget(false);
		}
		if (scrollPos != scrollTarget) {
			int step;
			// Halve the remaining distance each call and jump the rest once it is under 64, one
			// pixel in these 1/64 units, so the thumb lands exactly on the target: from 0 to 1000
			// it runs 500, 750, 875, 1000.
			if (Math.abs(step = scrollTarget - scrollPos >> 1) < 64) {
				step = scrollTarget - scrollPos;
			}
			scrollPos += step;
		}
		if (headers != null) {
			updateHeader(textPanelWidth);
		}
	}

	private void initTextPanel(String text, String[] headers, int height) {
		firstVisible = 0;
		textPanelWidth = layoutSizes[0];
		textPanelHeight = height;
		this.headers = headers;
		headerIndex = 0;
		if (this.headers != null) {
			prepareHeader(this.headers[headerIndex], textPanelWidth);
		}
		// The stored width becomes the text area, less the borders and the arrow sprite plus one.
		// Wrapping leaves seven more pixels on each side.
		textPanelWidth -= borderWidth << 1;
		textPanelWidth -= arrowSprite.width + 1;
		textLines = Utils.wrapText(text, textPanelWidth - 7 - 7, 0);
		int availableHeight = textPanelHeight - (borderHeight << 1);
		if (this.headers != null) {
			availableHeight -= Utils.lineHeight[2] + 3;
		}
		if (textLines.length * lineHeight > availableHeight) {
			visibleRows = availableHeight / lineHeight;
		} else {
			visibleRows = textLines.length;
		}
		// The panel shrinks to whole visible lines, so short text gets a short panel.
		textPanelHeight = visibleRows * lineHeight + 1 + (borderHeight << 1);
		scrollTrackLength = textPanelHeight - (borderHeight << 1);
		if (this.headers != null) {
			textPanelHeight += Utils.lineHeight[2] + 3;
		}
		selectedIndex = 0;
		// scrollSteps counts the positions firstVisible can take: 12 lines with 5 visible allow 0
		// to 7, so 8 steps.
		scrollSteps = textLines.length - visibleRows;
		scrollSteps++;
		// The thumb is in 1/64 pixels: a track of 80 with 8 steps gives 640, ten pixels.
		scrollThumbSize = (scrollTrackLength << 6) / (scrollSteps == 0 ? 1 : scrollSteps);
		scrollTarget = 0;
		// Here selectedIndex tracks the bottom visible line, not a selection, so each key press
		// scrolls exactly one line.
		selectedIndex = visibleRows - 1;
		scrollPos = 0;
		updateTextScrollTarget(true);
	}

	private void updateTextScrollTarget(boolean snap) {
		// On the last page, pin the thumb to the end of the track so rounding in the division
		// leaves no gap below it.
		if (firstVisible == scrollSteps - 1) {
			scrollTarget = (scrollTrackLength << 6) - scrollThumbSize;
		} else {
			scrollTarget = Utils.fixedMul(Utils.fixedDiv(firstVisible << 6, scrollSteps << 6),
					scrollTrackLength << 6);
		}
		if (snap) {
			scrollPos = scrollTarget;
		}
	}

	private void updateList() {
		boolean moved = false;
		int previous = selectedIndex;
		// A held key repeats every third call: the delay is set to 3 and the decrement below runs
		// in the same call. Down is checked first and its delay blocks up, so down wins when both
		// are held.
		if (Utils.isKeyHeld(2) && keyRepeatDelay == 0 && selectedIndex < listItems.length - 1) {
			selectedIndex++;
			if (selectedIndex - firstVisible >= visibleRows) {
				firstVisible++;
				moved = true;
			}
			keyRepeatDelay = 3;
		}
		if (Utils.isKeyHeld(1) && keyRepeatDelay == 0 && selectedIndex > 0) {
			selectedIndex--;
			if (firstVisible > 0 && selectedIndex < firstVisible) {
				firstVisible--;
				moved = true;
			}
			keyRepeatDelay = 3;
		}
		if (keyRepeatDelay > 0) {
			keyRepeatDelay--;
		}
		if (moved) {
			updateListScrollTarget(false);
		}
		if (scrollPos != scrollTarget) {
			int step;
			// Same easing as the text panel: halve the gap, and snap once it is under one pixel
			// (64).
			if (Math.abs(step = scrollTarget - scrollPos >> 1) < 64) {
				step = scrollTarget - scrollPos;
			}
			scrollPos += step;
		}
		int maxTextWidth = panelWidth - 2 - arrowSprite.width - (borderWidth << 1);
		if (headers != null) {
			updateHeader(panelWidth);
		}
		// A new selection restarts the marquee and returns, so the offset does not move in the
		// same call.
		if (previous != selectedIndex) {
			textWidth = Utils.stringWidth(0, listItems[selectedIndex]);
			if (textWidth > maxTextWidth) {
				// Three extra pixels of scroll range past the end of the text.
				textWidth += 3;
				scrolling = true;
				marqueeDelay = 25;
				marqueeOffset = 0;
				marqueeStep = -1;
				return;
			}
			scrolling = false;
			marqueeDelay = 0;
			marqueeOffset = 0;
			marqueeStep = 0;
			return;
		}
		// scroll a too long selected item back and forth, pausing at both ends
		if (scrolling) {
			if (marqueeDelay == 0) {
				marqueeOffset += marqueeStep;
				// The offset moves one pixel at a time, so these equality tests cannot step past
				// either end. marqueeDelay 1 makes that one pixel every second call. Text 133 wide
				// in a 100 slot scrolls from 0 to -33 and back, pausing 25 calls at each end.
				if (marqueeOffset != 0 && -marqueeOffset != textWidth - maxTextWidth) {
					marqueeDelay = 1;
					return;
				}
				marqueeStep = -marqueeStep;
				marqueeDelay = 25;
				return;
			}
			marqueeDelay--;
		}
	}

	/**
	 * Sizes the list panel and its scroll thumb, and scrolls so the preselected item is visible.
	 */
	private void initList(String[] headers, String[] items, int width, int height, int headerIndex,
			boolean wrapAround, int selected) {
		this.headers = headers;
		this.listItems = items;
		this.wrapAround = wrapAround;
		panelWidth = width;
		this.panelHeight = height;
		pendingAction = -1;
		rowHeight = Utils.lineHeight[0] + 1;
		this.headerIndex = headerIndex;
		firstVisible = 0;
		int availableHeight = this.panelHeight;
		if (this.headers != null) {
			availableHeight -= Utils.lineHeight[2] + 3;
			prepareHeader(this.headers[this.headerIndex], panelWidth);
		}
		int innerHeight = availableHeight - (borderHeight << 1);
		int contentHeight;
		int trackHeight;
		if ((contentHeight = this.listItems.length * rowHeight + 1) > innerHeight) {
			visibleRows = innerHeight / rowHeight;
			// Overflowing items cut the panel down to whole rows plus one pixel, so no partial row
			// shows.
			trackHeight = this.panelHeight = visibleRows * rowHeight + 1;
			this.panelHeight += borderHeight << 1;
			if (this.headers != null) {
				this.panelHeight += Utils.lineHeight[2] + 3;
			}
		} else {
			trackHeight = contentHeight;
			this.panelHeight = contentHeight + (borderHeight << 1)
					+ (this.headers != null ? Utils.lineHeight[2] + 3 : 0);
			visibleRows = this.listItems.length;
		}
		scrollSteps = this.listItems.length - visibleRows;
		scrollSteps++;
		// Keeps the thumb division below from dividing by zero.
		if (scrollSteps <= 0) {
			scrollSteps = 1;
		}
		scrollTrackLength = trackHeight - borderHeight;
		scrollThumbSize = (scrollTrackLength << 6) / scrollSteps;
		scrollPos = 0;
		this.selectedIndex = selected;
		// Put a preselected item on the bottom row: item 7 with 5 visible rows gives firstVisible
		// 3.
		if (this.selectedIndex > visibleRows - 1) {
			firstVisible = this.selectedIndex - (visibleRows - 1);
		}
		updateListScrollTarget(true);
		keyRepeatDelay = 0;
		scrolling = false;
		marqueeDelay = 0;
		marqueeOffset = 0;
		marqueeStep = 0;
	}

	/**
	 * Drops the list data and resets the scroll state.
	 */
	private void clearList() {
		headers = null;
		listItems = null;
		scrollPos = 0;
		headerIndex = 0;
		firstVisible = 0;
		pendingAction = -1;
	}

	private void updateListScrollTarget(boolean snap) {
		// On the last page, pin the thumb to the end of the track so rounding leaves no gap below
		// it.
		if (firstVisible == scrollSteps - 1) {
			scrollTarget = (scrollTrackLength << 6) - scrollThumbSize;
		} else {
			scrollTarget = Utils.fixedMul(Utils.fixedDiv(firstVisible << 6, scrollSteps << 6),
					scrollTrackLength << 6);
		}
		if (snap) {
			scrollPos = scrollTarget;
		}
	}
}
