import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps text into lines and pages that fit the given width and height, and draws it with colors
 * switched by '%cN%' tokens. Line breaks come from '%n%' tokens, page breaks from '%p%' tokens,
 * and from the width.
 */
public final class TextLayout {

	/** The text. */
	private String text;

	/** The length of the full text. */
	private int length;

	/** The width of the layout area. */
	private int width;

	/** The height of the layout area. */
	private int height;

	/** The text drawn. */
	private String segment;

	/** The font. */
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	/**
	 * The maximum number of lines that can be displayed.
	 */
	private int linesPerView;

	/**
	 * The width of the area used when calculating line breaks.
	 */
	private int wrapWidth;

	/** The number of pages. */
	private int pageCount;

	/** The total number of lines. */
	private int lineCount;

	/** The starting line index for each page. */
	private int[] pageStarts;

	/**
	 * The start (and exclusive end) character index of each line. This is a
	 * pair of integers, the start and end + 1 index for each line.
	 */
	private int[] lineBounds;

	/** The character offset of the first line drawn after new text was set. */
	private int scrollY;

	/** -2 after new text was set, -1 once scrollY has been updated. */
	private int scrollPending;

	/** The colors accessed using '%c' tokens. */
	private int[] args;

	/** The total number of styles. */
	private int styleCount;

	/**
	 * The index of the current style, used during rendering.
	 */
	private int styleIndex;

	/** The color of each style, or -1 for the default color. */
	private int[] styleColors;

	/**
	 * The character offset in the text at which each style in #styleColors#
	 * starts.
	 */
	private int[] styleOffsets;

	/** The default color. */
	private int defaultColor;

	/** X-offset, used during rendering. */
	private int drawX;

	/** Segment start, used during rendering. */
	private int lineStart;

	/** Line end, used during rendering. */
	private int lineEnd;

	/** Segment length, used during rendering. */
	private int segmentLength;

	public TextLayout() {
		setSize(24, 22);
		defaultColor = 0xFFFFFF;
	}

	private void relayout() {
		// This leaves 2 pixels on each side; paint draws each line at drawX = 2.
		wrapWidth = width - 4;
		// Each line takes the font height plus a 2 pixel gap, and the last line needs no gap, so 2
		// is added to the height. For example, height 22 and font height 10 give 24 / 12 = 2
		// lines.
		linesPerView = (height + 2) / (font.getHeight() + 2);
		if (text != null) {
			wrap();
		}
	}

	public final void setText(String text) {
		this.text = null;
		// With no substitution table this returns the text unchanged, so '%kN%' tokens stay in the
		// text.
		this.text = substitute(text, null);

		StringBuffer textBuffer = new StringBuffer(this.text);

		// Style 0 always starts at offset 0 with the default marker 0xFFFFFFFF. Unused slots have
		// offset -1, so backward searches in paint stop at style 0.
		styleCount = 1;
		styleColors = new int[5];
		styleOffsets = new int[5];
		for (int i = 4; i >= 0; i--) {
			if (i == 0) {
				styleColors[i] = 0xFFFFFFFF;
				styleOffsets[i] = 0;
			} else {
				styleColors[i] = 0xFFFFFFFF;
				styleOffsets[i] = -1;
			}
		}
		styleIndex = 0;

		if (args != null) {
			// Search for style tokens '%cN%'
			int start = this.text.indexOf("%c");
			while (start >= 0) {
				// Move the end to the next '%'
				int end = this.text.indexOf("%", start + 1);
				if (end < 0) {
					break;
				}

				if (end == start + 2) {
					// An empty index switches back to the default color
					addStyle(0xFFFFFFFF, start);
					// Removing the token shifts the following text left, so start already points
					// at the next character. Recorded offsets refer to the text after the tokens
					// are removed.
					textBuffer.delete(start, end + 1);

					this.text = null;
					this.text = textBuffer.toString();
				} else {
					try {
						int n = Integer.parseInt(this.text.substring(start + 2,
								end));

						if (n < args.length) {
							// Arguments are colors
							addStyle(args[n], start);

							textBuffer.delete(start, end + 1);

							this.text = null;
							this.text = textBuffer.toString();
						} else { // Invalid style index
							// Unknown indexes stay in the text, and the search resumes after the
							// token's closing '%'.
							start = end + 1;
						}
					} catch (NumberFormatException nfe) {
						start = end + 1; // Invalid style index
					}
				}

				if (start < this.text.length()) {
					start = this.text.indexOf("%c", start);
				} else {
					start = -1;
				}
			}
		}

		length = this.text.length();

		wrap();
		scrollPending = -2;
		scrollY = 0;
	}

	public final void setDefaultColor(int color) {
		defaultColor = color;
	}

	public final void setArgs(int[] args) {
		this.args = null;
		this.args = args;
	}

	private static String substitute(String src, String[] subs) {
		if ((src == null) || (subs == null)) {
			return src;
		}

		StringBuffer buff = new StringBuffer(src);

		// Search for instances of '%kN%'
		int start = src.indexOf("%k");
		while (start >= 0) {
			// Move the end to the next '%'
			int end = src.indexOf("%", start + 1);
			if (end < 0) {
				break;
			}

			try {
				int n = Integer.parseInt(src.substring(start + 2, end));

				if (n < subs.length) {
					buff.delete(start, end + 1);
					buff.insert(start, subs[n]);

					src = null;
					src = buff.toString();
				} else { // Invalid substitution index
					start = end + 1;
				}
			} catch (NumberFormatException nfe) {
				start = end + 1; // Invalid substitution index
			}

			if (start < src.length()) {
				start = src.indexOf("%k", start);
			} else {
				start = -1;
			}
		}

		return src;
	}

	private void addStyle(int color, int offset) {
		// A color equal to the previous style adds no new style, so offsets stay strictly
		// ascending.
		if (styleCount > 0 && styleColors[styleCount - 1] == color) {
			return;
		}

		// The arrays grow by 5 when full. New color slots hold the default marker and new offset
		// slots hold -1.
		if (styleCount == styleColors.length) {
			int[] tempColors = styleColors;
			styleColors = new int[tempColors.length + 5];
			for (int i = styleColors.length - 1; i >= 0; i--) {
				if (i >= tempColors.length) {
					styleColors[i] = 0xFFFFFFFF;
				} else {
					styleColors[i] = tempColors[i];
				}
			}

			int[] tempOffsets = styleOffsets;
			styleOffsets = new int[tempOffsets.length + 5];
			for (int i = styleOffsets.length - 1; i >= 0; i--) {
				if (i >= tempOffsets.length) {
					styleOffsets[i] = -1;
				} else {
					styleOffsets[i] = tempOffsets[i];
				}
			}
		}

		styleColors[styleCount] = color;
		styleOffsets[styleCount++] = offset;
	}

	private void wrap() {
		int lineStart = 0;
		int lineEnd = 0;
		int segLen = 0;

		// Offset of next line/page break, set when reached
		int nextBreakOffset = text.indexOf("%n%");
		int nextPageOffset = text.indexOf("%p%");
		int nextBreakType;

		// An approximation of the number of characters per line, using the
		// width of the first character
		int trialCharsPerLine = wrapWidth
				/ font.charWidth(length > 0 ? text.charAt(lineStart) : ' ');

		pageStarts = null;
		lineBounds = null;
		// There is at most one line per character, plus one. pageStarts also needs room for the
		// final end marker.
		pageStarts = new int[length + 2];
		lineBounds = new int[(length + 1) << 1];
		pageCount = 0;
		lineCount = 0;
		pageStarts[pageCount] = lineCount;
		lineBounds[lineCount] = lineStart;

		int nextFinalOffset;
		// nextBreakType is 0 when the nearer token is '%n%', 1 when it is '%p%', and -1 when
		// neither is left.
		if ((nextPageOffset >= 0) || (nextBreakOffset >= 0)) {
			if ((nextPageOffset < 0)
					|| ((nextPageOffset > nextBreakOffset) && (nextBreakOffset >= 0))) {
				nextFinalOffset = nextBreakOffset;
				nextBreakType = 0;
			} else {
				nextFinalOffset = nextPageOffset;
				nextBreakType = 1;
			}
		} else {
			nextFinalOffset = -1;
			nextBreakType = -1;
		}

		// Loop over the characters, calculating line breaks
		while (lineEnd < length) {
			// Set or reset lineEnd
			lineEnd = Math.min(lineStart + trialCharsPerLine, length);

			int lineWidth = font.stringWidth(text.substring(lineStart, lineEnd));

			// If lineWidth is less than wrap width, lineEnd may be too short.
			if (lineWidth <= wrapWidth) {
				// Add characters while the line still fits
				if ((lineEnd < length) && (lineWidth < wrapWidth)) {
					do {
						lineWidth = font.stringWidth(text.substring(lineStart,
								lineEnd + 1));
						if (lineWidth >= wrapWidth) {
							break;
						}
						lineEnd++;
					} while (lineEnd != length);
					// Fix up trialCharsPerLine
					trialCharsPerLine = lineEnd - lineStart;
				}
			} else { // lineWidth is > wrapWidth
				// Step back until the line fits
				while (lineWidth > wrapWidth) {
					lineEnd--;
					lineWidth = font.stringWidth(text.substring(lineStart,
							lineEnd));
				}
				trialCharsPerLine = lineEnd - lineStart;
			}
			// a line holds at least one character, however narrow the layout
			if (lineEnd == lineStart && lineEnd < length) {
				lineEnd++;
			}

			// Check if we have passed our next line/page break
			if ((nextFinalOffset > -1) && (lineEnd >= nextFinalOffset)) {
				lineEnd = nextFinalOffset;

				if (lineEnd == lineStart) {
					lineWidth = 0;
				} else if (lineEnd > lineStart) {
					lineWidth = font.stringWidth(text.substring(lineStart,
							lineEnd));
				}

				if (lineWidth <= wrapWidth) {
					lineBounds[(lineCount << 1)] = lineStart;
					lineBounds[(lineCount << 1) + 1] = lineEnd;

					// Skip the three characters of the break token
					lineStart = lineEnd + 3;

					// A '%p%' token starts a new page with the line after this one. Otherwise a
					// new page starts only when the current page already holds linesPerView lines.
					if ((nextBreakType == 1)
							|| (lineCount - pageStarts[pageCount] >= linesPerView)) {
						pageStarts[++pageCount] = nextBreakType == 1 ? lineCount + 1 : lineCount;
					}

					lineCount++;

					if (nextBreakType == 0) {
						nextBreakOffset = text.indexOf("%n%", lineStart);
					} else {
						nextPageOffset = text.indexOf("%p%", lineStart);
					}

					if ((nextPageOffset >= 0) || (nextBreakOffset >= 0)) {
						if ((nextPageOffset < 0)
								|| ((nextPageOffset > nextBreakOffset) && (nextBreakOffset > 0))) {
							nextFinalOffset = nextBreakOffset;
							nextBreakType = 0;
						} else {
							nextFinalOffset = nextPageOffset;
							nextBreakType = 1;
						}
					} else {
						nextFinalOffset = -1;
						nextBreakType = -1;
					}
				}
			}

			if ((lineEnd > lineStart) && (lineEnd <= length)) {
				// Move the break so that words, numbers and paired
				// characters are not split.
				int oldLineEnd = lineEnd;

				if (lineEnd < length) {
					char letter = text.charAt(lineEnd);
					letter = Character.toLowerCase(letter);

					// Don't start a line with closing punctuation
					while ((lineEnd > lineStart)
							&& (".,)]}:;'\"!?\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
									.indexOf(new StringBuffer(
											String.valueOf(letter)).toString()) >= 0)) {
						lineEnd--;
						letter = Character.toLowerCase(text.charAt(lineEnd));
					}

					// Don't wrap inside a word
					if (letter >= 'a' && letter <= 'z') {
						if (lineEnd > lineStart) {
							letter = text.charAt(lineEnd - 1);
							letter = Character.toLowerCase(letter);
							while (letter >= 'a' && letter <= 'z') {
								lineEnd--;
								if (lineEnd <= lineStart) {
									lineEnd = oldLineEnd;
									break;
								}
								letter = text.charAt(lineEnd - 1);
								letter = Character.toLowerCase(letter);
							}
						} else {
							lineEnd = oldLineEnd;
						}
					} else if (letter >= '0' && letter <= '9') {
						// don't wrap on half of a number!
						if (lineEnd > lineStart) {
							letter = text.charAt(lineEnd - 1);
							while (letter >= '0' && letter <= '9') {
								lineEnd--;
								if (lineEnd <= lineStart) {
									lineEnd = oldLineEnd;
									break;
								}
								letter = text.charAt(lineEnd - 1);
							}
						} else {
							lineEnd = oldLineEnd;
						}
					}
				}

				// Don't wrap on paired characters
				if (lineEnd > lineStart) {
					char letter = text.charAt(lineEnd - 1);
					while ((lineEnd > lineStart)
							&& ("([{'\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
									.indexOf(new StringBuffer(
											String.valueOf(letter)).toString()) >= 0)) {
						lineEnd--;
						if (lineEnd <= lineStart) {
							break;
						}
						letter = text.charAt(lineEnd - 1);
					}
				}

				// If backing up used the whole line, the break goes back to the measured width.
				if (lineEnd == lineStart) {
					lineEnd = oldLineEnd;
				} else {
					// Skip a single leading space

					char firstletter = text.charAt(lineStart);
					char nextletter;
					// Only a single leading space is dropped; two or more spaces are kept.
					if (firstletter == ' ' && lineStart < length - 1
							&& (nextletter = text.charAt(lineStart + 1)) != ' ') {
						lineStart++;
					}
				}

				lineBounds[(lineCount << 1)] = lineStart;
				lineBounds[(lineCount << 1) + 1] = lineEnd;
				lineStart = lineEnd;

				if (lineCount - pageStarts[pageCount] >= linesPerView) {
					pageStarts[++pageCount] = lineCount;
				}

				lineCount++;
			}
		}

		// The arrays are trimmed to their used length. The last entry in pageStarts is lineCount,
		// so page p covers the lines from pageStarts[p] up to pageStarts[p + 1].
		int[] newStarts = new int[lineCount << 1];
		System.arraycopy(lineBounds, 0, newStarts, 0, newStarts.length);
		lineBounds = newStarts;

		pageStarts[++pageCount] = lineCount;
		int[] newPages = new int[pageCount + 1];
		System.arraycopy(pageStarts, 0, newPages, 0, newPages.length);
		pageStarts = newPages;
	}

	public final void setFont(Font font) {
		if (this.font == font) {
			return;
		}
		this.font = font;
		relayout();
	}

	public final void setSize(int width, int height) {
		// All fields start at 0, so the constructor's first call always lays out. Before any text
		// is set, no wrapping is done.
		if ((this.width == width) && (this.height == height)) {
			return;
		}
		this.width = width;
		this.height = height;
		relayout();
	}

	/**
	 * Draws the lines that intersect the clip area, with the first line at
	 * the given position.
	 */
	public final void paint(Graphics g, int x, int y) {
		g.setFont(font);

		// Calculate line range that way indexes aren't assigned values
		// that make them go out of range (which would cause exception)
		int startLine = Math.max(0, (g.getClipY() - y + 2)
				/ (font.getHeight() + 2));

		if (startLine >= lineCount) {
			return;
		}

		// The end index is exclusive and rounded up. With clip bottom - y = 30 and font height 10,
		// endLine is 41 / 12 = 3.
		int endLine = Math.min(lineCount, (g.getClipY() + g.getClipHeight() - y
				+ font.getHeight() + 1)
				/ (font.getHeight() + 2));

		if (endLine < 0) {
			return;
		}

		// Scroll position was modified/initialized
		if (-1 != scrollPending) {
			scrollY = lineBounds[(startLine << 1)];
			scrollPending = -1;
		}

		// Starting point for style search
		styleIndex = styleCount - 1;

		// Find the style in effect at the start of the first visible line
		while ((styleIndex >= 0)
				&& (styleOffsets[styleIndex] > lineBounds[(startLine << 1)])) {
			styleIndex--;
		}

		int lastColor;

		/*
		 * Last color rendered
		 */
		if (styleColors[styleIndex] != 0xFFFFFFFF) {
			lastColor = styleColors[styleIndex];
		} else {
			lastColor = defaultColor;
		}

		g.setColor(lastColor);

		for (int i = startLine; i < endLine; i++) {
			// Character boundaries of the line
			lineStart = lineBounds[(i << 1)];
			lineEnd = lineBounds[(i << 1) + 1];

			if (lineStart >= lineEnd) {
				continue;
			}

			// Left padding of the line
			drawX = 2;

			// If the next style starts at or before lineStart, it takes over. This advances by at
			// most one style.
			if (styleIndex + 1 < styleCount
					&& styleOffsets[styleIndex + 1] - 1 < lineStart) {
				styleIndex++;
			}

			// The segment stops where the next style begins, when that is inside this line.
			if (styleIndex + 1 < styleCount
					&& styleOffsets[styleIndex + 1] < lineEnd) {
				segmentLength = styleOffsets[styleIndex + 1] - lineStart;
			} else {
				segmentLength = lineEnd - lineStart;
			}

			for (;;) {
				if (styleColors[styleIndex] != 0xFFFFFFFF) {
					if (lastColor != styleColors[styleIndex]) {
						lastColor = styleColors[styleIndex];
						g.setColor(lastColor);
					}
				} else {
					if (lastColor != defaultColor) {
						lastColor = defaultColor;
						g.setColor(lastColor);
					}
				}

				segment = text.substring(lineStart, lineStart + segmentLength);
				g.drawString(segment, x + drawX,
						y + (i * (font.getHeight() + 2)), Graphics.TOP
								| Graphics.LEFT);

				// The loop stops once the drawn segment reaches the end of the line.
				if ((lineEnd - lineStart) - segmentLength <= 0) {
					break;
				}

				drawX += font.stringWidth(segment);
				lineStart += segmentLength;

				if (styleIndex + 1 < styleCount
						&& styleOffsets[styleIndex + 1] - 1 < lineStart) {
					styleIndex++;
				}

				if (styleIndex + 1 < styleCount
						&& styleOffsets[styleIndex + 1] < lineEnd) {
					segmentLength = styleOffsets[styleIndex + 1] - lineStart;
				} else {
					segmentLength = lineEnd - lineStart;
				}
			}
		}
	}

	public final int getTextHeight() {
		// The last line has no trailing gap. For example, 3 lines at font height 10 give 36 - 2 =
		// 34.
		return (lineCount * (font.getHeight() + 2)) - 2;
	}

}
