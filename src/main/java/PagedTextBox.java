/*
 * A screen-positioned text box that word-wraps its text into lines and draws an optional
 * background, header, footers and image. It shows the lines that fit in its text area and pages
 * through them on a key press. configure or configureSimple must run before setText or draw,
 * because it sets the static font that wrapText measures with. The first draw after configure or
 * setText computes pageCount; later draws derive currentPage from scrollOffset and advance it on
 * key 128. font and linesPerPage are static, so every instance shares the values last set by
 * configure and draw.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedTextBox
{
  private int width = 0;
  private int height = 0;
  private int anchor;
  private String title;
  private int titleColor;
  private Image icon;
  private String rightFooter;
  private String leftFooter;
  private int footerColor;
  private Image image;
  private String text;
  private String[] lines;
  private int textColor;
  public static Font font;
  private Image background;
  private int originX;
  private int originY;
  private int defaultLayout = 3;
  private int alignment;
  /**
   * Number of pages advanced per key press in draw.
   */
  private int scrollStep = 1;
  /**
   * A non-positive pixel shift applied to every line; -currentPage*linesPerPage*fontHeight selects
   * a page.
   */
  private int scrollOffset;
  private int marginTop;
  private int marginBottom;
  private int currentPage;
  private int pageCount;
  private static String[] fallbackLines;
  /**
   * Set by each draw and read by setCurrentPage, so it reflects whichever box was drawn last.
   */
  private static int linesPerPage;
  private boolean busy = false;
  private boolean scrolled = false;
  private boolean visible = true;
  private static int[] colorPalette = { 16711680, 65280, 255, 11114769, 16711680, 65280, 255, 11114769, 16711680, 65280, 255,
      11114769 };
  /**
   * When non-null, draw uses it as the top-left corner instead of the anchor grid.
   */
  private int[] originOverride;

  public static PagedTextBox create() {
    return new PagedTextBox();
  }

  public final void configure(int anchor, Image icon, int spare, Image image, String title, int titleColor, int alignment, String text, int textColor, String rightFooter, String leftFooter, int footerColor, Image background, Font textFont, int width, int height)
  {
    // Everything is reset first so an earlier origin override, margins or paging do not carry
    // over, then the arguments are applied.
    this.originX = 0;
    this.originY = 0;
    this.anchor = 0;
    this.title = null;
    this.icon = null;
    this.titleColor = 0;
    font = null;
    this.width = 0;
    this.height = 0;
    this.text = null;
    this.lines = null;
    this.textColor = 0;
    this.rightFooter = null;
    this.leftFooter = null;
    this.footerColor = 0;
    this.image = null;
    this.background = null;
    this.alignment = 0;
    this.scrollOffset = 0;
    this.pageCount = 0;
    this.currentPage = 0;
    this.marginBottom = 0;
    this.marginTop = 0;
    this.defaultLayout = 3;
    this.scrollStep = 1;
    fallbackLines = null;
    colorPalette = null;
    this.originOverride = null;
    this.busy = false;
    this.scrolled = false; this.visible = true;

    this.anchor = anchor;

    this.title = title;
    this.icon = icon;
    this.titleColor = titleColor;
    // The font must be set, and non-null, before wrapText runs, since wrapping measures with it.
    // The width of "ta" is kept free as a margin.
    font = textFont;
    this.width = width;
    this.height = height;

    this.text = null;
    this.text = text;
    this.lines = null;
    this.lines = wrapText(this.text, this.width - font.stringWidth("ta"));

    this.textColor = textColor;

    this.rightFooter = rightFooter;
    this.leftFooter = leftFooter;
    this.footerColor = footerColor;
    this.image = image;
    this.background = background;
    this.alignment = alignment;
    this.scrollOffset = 0;
    this.pageCount = 0;
    this.currentPage = 0;
    this.marginBottom = 0;

    this.busy = false;
    this.scrolled = false; this.visible = true;
  }

  public final void configureSimple(int spare, Font font, int spare2, String text, int textColor, String rightFooter, String leftFooter, int footerColor)
  {
    // A full-screen 240x320 box centred on the grid (anchor 4), with vertically centred lines
    // (alignment 2) and no title, icon, image or background.
    configure(4, null, 0, null, null, 0, 2, text, textColor, rightFooter, leftFooter, footerColor, null, font, 240, 320);
  }

  // Splits text into lines that fit maxWidth; '|' forces a line break.
  public static final String[] wrapText(String text, int maxWidth)
  {
    // Null text gives null. Any other text, even empty, gives at least one line, because the last
    // line is always appended.
    if (text == null) return null;
    int length = text.length();
    int lineWidth = 0;
    StringBuffer line = new StringBuffer();
    Vector vlines = new Vector();
    for (int k = 0; k < length; k++) {
      // A '|' can push an empty line, so "a||b" yields a, an empty line, and b.
      if (text.charAt(k) == '|') {
        System.out.println(line.toString());
        vlines.addElement(line.toString());
        line.delete(0, line.length());

        lineWidth = 0;
      } else if (text.charAt(k) == ' ') {
        lineWidth += font.stringWidth(" ");
        line.append(text.charAt(k));
      } else {
        int wordLength = 1;

        char ch = text.charAt(k);
        int wordWidth = font.charWidth(ch);

        // measure the rest of the word up to the next space or line break
        if (k + 1 < length) {
          char next = text.charAt(k + 1);
          while ((next != ' ') && (next != '|')) {
            wordWidth += font.charWidth(next);
            wordLength++;
            if (k + wordLength >= length)
              break;
            next = text.charAt(k + wordLength);
          }
        }

        // Worked case with 6 px letters, a 3 px space and maxWidth 50: "aaaa bbbbbb" puts "aaaa "
        // at 27 px. Adding "bbbbbb" at 36 px would make 63, so it starts a new line.
        if (wordWidth > maxWidth) {
          // the word alone is wider than the box: break it character by character
          for (int c = 0; c < wordLength; c++) {
            ch = text.charAt(k++);

            if (lineWidth + font.charWidth(ch) > maxWidth) {
              System.out.println(line.toString());
              vlines.addElement(line.toString());
              line.delete(0, line.length());

              lineWidth = font.charWidth(ch);
              line.append(ch);
            } else {
              lineWidth += font.charWidth(ch);
              line.append(ch);
            }
          }
          // k advanced once per character above, so this undoes the extra step and the outer
          // loop's increment lands just after the word.
          k--;
        }
        else if (lineWidth + wordWidth > maxWidth) {
          vlines.addElement(line.toString());
          line.delete(0, line.length());
          lineWidth = wordWidth;
          for (int c = 0; c < wordLength; c++)
            line.append(text.charAt(k + c));
          // Jumps k to the word's last character; the loop increment then moves past it.
          k = k + wordLength - 1;
        } else {
          for (int c = 0; c < wordLength; c++) {
            line.append(text.charAt(k + c));
          }
          k = k + wordLength - 1;
          lineWidth += wordWidth;
        }
      }
    }

    vlines.addElement(line.toString());

    String[] strlines = new String[vlines.size()];
    for (int i = 0; i < vlines.size(); i++) {
      strlines[i] = ((String)vlines.elementAt(i));
    }
    return strlines;
  }

  public final void draw(Graphics g, int spare)
  {
    int step = 0;
    // step records how far drawing got. Any exception is caught and logged with it, so a failed
    // draw leaves the frame partly drawn without propagating.
    try {
      if (this.width != 0)
      {
        int[] origin;
        if (this.originOverride != null) {
          origin = this.originOverride;
        } else {
          int x = 0; int y = 0;

          // anchor 0..8 places the box on a 3x3 grid of the 240x320 screen
          switch (this.anchor) {
          case 0:
            y = 1;
            x = 0;
            break;
          case 1:
            y = 320 - this.height;
            x = 0;
            y >>= 1;
            break;
          case 2:
            y = 320 - this.height;
            x = 0;
            break;
          case 3:
            x = 240 - this.width;
            y = 0;
            x >>= 1;
            break;
          // Centred: a 200x100 box gets x (240-200)/2 = 20 and y (320-100)/2 = 110.
          case 4:
            x = 240 - this.width;
            y = 320 - this.height;
            x >>= 1;
            y >>= 1;
            break;
          case 5:
            x = 240 - this.width;
            y = 320 - this.height;
            x >>= 1;
            break;
          case 6:
            x = 240 - this.width;
            y = 0;
            break;
          case 7:
            x = 240 - this.width;
            y = 320 - this.height;
            y >>= 1;
            break;
          case 8:
            x = 240 - this.width;
            y = 320 - this.height;
            break;
          }

          origin = new int[] { x, y };
        }

        this.originX = origin[0];
        this.originY = origin[1];

        int bottom = this.originY + this.height;
        int right = this.originX + this.width;
        int headerHeight = 0;

        g.setClip(this.originX, this.originY, this.width, this.height);
        g.setFont(font);

        if (this.background != null) {
          g.drawImage(this.background, this.originX, this.originY, 0);
        }

        if (this.icon != null) {
          g.drawImage(this.icon, this.originX + (this.width - this.icon.getWidth() >> 1), this.originY + 5, 0);

          headerHeight = this.icon.getHeight();
        }

        if (this.title != null) {
          g.setColor(this.titleColor);
          g.drawString(this.title, this.originX + (this.width - font.stringWidth(this.title) >> 1), this.originY + 5, 0);

          // If both an icon and a title exist, the title's font height replaces the icon height as
          // the header size.
          headerHeight = font.getHeight();
        }
        step = 1;

        int footerHeight = 0;
        if ((this.leftFooter != null) || (this.rightFooter != null)) {
          g.setColor(this.footerColor);

          // Footer text sits at the bottom edge: the left one is inset 1 px, and the right one is
          // right-aligned 1 px from the edge.
          footerHeight = g.getFont().getHeight();

          if (this.leftFooter != null) {
            g.getFont().stringWidth(this.leftFooter);
            g.drawString(this.leftFooter, this.originX + 1, bottom - footerHeight, 0);
          }

          if (this.rightFooter != null) {
            int footerWidth = g.getFont().stringWidth(this.rightFooter);
            g.drawString(this.rightFooter, right - 1 - footerWidth, bottom - footerHeight, 0);
          }
        }
        step = 2;

        if (this.image != null) {
          // The frame height replaces the footer text height, moving the bottom of the text area
          // up.
          int imageWidth = this.image.getWidth();
          int imageHeight = this.image.getHeight();
          int frameWidth;
          // the image is a two-frame strip; one frame fills the footer row
          if (imageWidth > imageHeight) {
            frameWidth = imageWidth >> 1;
            footerHeight = imageHeight;
          } else {
            frameWidth = imageWidth;
            footerHeight = imageHeight >> 1;
          }
          GameUtil.drawImageClipped(g, this.image, right - 1 - frameWidth, bottom - footerHeight, -frameWidth, 0, frameWidth, footerHeight);
        }
        step = 3;

        if (this.lines != null) {
          int textTop;
          // textTop is relative to originY, while textBottom is an absolute y. With no header,
          // text starts 5 px plus marginTop down.
          if (headerHeight == 0) {
            textTop = 5 + this.marginTop;
          } else {
            textTop = headerHeight + 10 + this.marginTop;
          }

          int textBottom;
          if (footerHeight == 0) {
            textBottom = bottom - 5 - this.marginBottom;
          } else {
            textBottom = bottom - footerHeight - this.marginBottom;
          }

          step = 30;

          g.setClip(this.originX, this.originY + textTop - 1, this.width, this.height - footerHeight - this.marginBottom - textTop - 5);

          int nTextHeight = 0;
          int linesHeight = 0;

          int firstLineY;
          switch (this.alignment) {
          default:
            firstLineY = this.originY + textTop;
            break;
          case 2:
            // Alignment 2 centres the block vertically: height 320, no footer, textTop 5 and 3
            // lines of a 20 px font give nTextHeight 313, linesHeight 60 and a first line at
            // originY + 129.
            nTextHeight = this.height - footerHeight - textTop - 2;
            linesHeight = this.lines.length * font.getHeight();
            firstLineY = this.originY + textTop - 2 + (nTextHeight - linesHeight >> 1);
          }

          step = 31;

          for (int lineIndex = 0; lineIndex < this.lines.length; lineIndex++) {
            step = 311;

            int lineY = firstLineY + lineIndex * font.getHeight() + this.scrollOffset;

            // Only lines fully inside textTop..textBottom are drawn, so a partly scrolled line is
            // skipped rather than cut.
            if ((lineY >= this.originY + textTop) && (lineY + font.getHeight() <= textBottom))
            {
              step = 3111;

              int xOffset = 0;

              // Alignment 0 indents 8 px from the left; any other value centres each line
              // horizontally.
              if (this.alignment == 0)
                xOffset = this.originX + 8;
              else {
                xOffset = (this.width - font.stringWidth(this.lines[lineIndex]) >> 1) + this.originX;
              }

              step = 31111;

              g.setColor(this.textColor);
              g.drawString(this.lines[lineIndex], xOffset, lineY, 0);
              step = 311111;
            }
          }
          step = 32;

          // Counts the lines that fit between textTop and textBottom: a 320 px box with no header,
          // footer or margins gives (320 - 5 - 5) / 20 = 15 for a 20 px font.
          linesPerPage = (this.height - (bottom - textBottom) - textTop) / font.getHeight();

          step = 35;
          // pageCount 0 means not yet computed, so this branch runs on the first draw after
          // configure or setText, and that frame skips key handling. 31 lines at 15 per page give
          // 3 pages, while 0 or 1 line gives 1.
          if (this.pageCount == 0) {
            step = 41;
            int lineCount = this.lines.length;
            step = 42;
            if (this.lines.length <= 1) {
              this.pageCount = 1;
              step = 43;
            }
            else if (lineCount % linesPerPage != 0) {
              this.pageCount = (lineCount / linesPerPage + 1);
              step = 44;
            } else {
              this.pageCount = (lineCount / linesPerPage);
              step = 45;
            }

            step = 36;
          } else {
            step = 51;
            if (linesPerPage != 0) {
              // Page from scroll position: offset -300 with 15 lines of 20 px is page 1.
              this.currentPage = (Math.abs(this.scrollOffset) / (linesPerPage * font.getHeight()));
            } else {
              this.currentPage = 0;
            }

            step = 38;

            // Key 128, while visible and with GameCanvas.currentState not 5, advances scrollStep
            // pages, clamped to the last. It then scrolls so that page's first line takes the
            // first line's position, and does nothing on the last page.
            if ((GameCanvas.isKeyPressed(128)) &&
              (this.visible) &&
              (GameCanvas.currentState != 5)) {
              if (this.currentPage < this.pageCount - 1) {
                this.currentPage += this.scrollStep;
                if (this.currentPage >= this.pageCount - 1)
                  this.currentPage = (this.pageCount - 1);
                this.scrollOffset = (-this.currentPage * linesPerPage * font.getHeight());
              }
            }
          }
          step = 36;
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("debug==" + step + " " + e);
    }
  }

  public final void setOrigin(int x, int y) {
    // Stays in force until configure clears it, overriding the anchor.
    this.originOverride = new int[2];
    this.originOverride[0] = x;
    this.originOverride[1] = y;
  }

  public final void setMargins(int top, int bottom) {
    // Moves the text area's top down and its bottom up; both also change linesPerPage on the next
    // draw.
    this.marginTop = top;
    this.marginBottom = bottom;
  }

  public final void setText(String text) {
    this.text = text;
    // Re-wraps with the current width and static font, and resets paging so the next draw
    // recomputes pageCount.
    this.lines = wrapText(this.text, this.width - font.stringWidth("ta"));

    this.pageCount = 0;
    this.currentPage = 0;
    this.scrollOffset = 0;
  }

  public final int getPageCount() {
    return this.pageCount;
  }

  public final int getCurrentPage() {
    return this.currentPage;
  }

  // Returns the y of the first line containing text, or -1.
  public final int findLineY(String text)
  {
    // Mirrors draw's vertical layout but counts only the title as header and only the footer
    // strings as footer, and it uses originY from the last draw. The returned y includes
    // scrollOffset, so it may lie outside the visible area.
    int footerHeight = 0;
    int headerHeight = 0;
    if ((this.leftFooter != null) || (this.rightFooter != null)) {
      footerHeight = font.getHeight();
    }
    if (this.title != null) {
      headerHeight = font.getHeight();
    }
    int textTop = 0;
    if (headerHeight == 0)
      textTop += 5 + this.marginTop;
    else {
      textTop += headerHeight + 10 + this.marginTop;
    }

    int nTextHeight = 0;
    int linesHeight = 0;

    int firstLineY = 0;
    switch (this.alignment) {
    default:
      firstLineY = this.originY + textTop;
      break;
    case 2:
      nTextHeight = this.height - footerHeight - textTop - 2;
      linesHeight = this.lines.length * font.getHeight();
      firstLineY = this.originY + textTop - 2 + (nTextHeight - linesHeight >> 1);
    }

    for (int lineIndex = 0; lineIndex < this.lines.length; lineIndex++) {
      int lineY = firstLineY + lineIndex * font.getHeight() + this.scrollOffset;

      // Substring match within one line, so text split across a wrapped line break is not found.
      if (this.lines[lineIndex].indexOf(text) != -1)
        return lineY;
    }
    return -1;
  }

  public final void setCurrentPage(int currentPage) {
    // There is no range check here. scrollOffset uses the static linesPerPage from the last draw:
    // page 2 with 15 lines of 20 px gives -600.
    this.currentPage = currentPage;

    this.scrollOffset = (-this.currentPage * linesPerPage * font.getHeight());
  }

  public final void setLeftFooter(String leftFooter) {
    this.leftFooter = leftFooter;
  }
}
