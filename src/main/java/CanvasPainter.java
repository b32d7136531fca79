/*
 * Wraps an MIDP Graphics so callers draw in coordinates shifted by offsetX/offsetY, with each
 * offset-aware method adding the offsets before delegating. Color, stroke and font can be saved
 * and restored as one group, and the clip rectangle as another, so temporary changes can be
 * undone. Text output looks up the current font's index in Fonts and moves the y coordinate down
 * by that font's baseline offset, always anchoring top-left. Composite helpers build bevelled
 * frames, stacked color bars and corner-less borders out of these primitives.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CanvasPainter {
    public Graphics graphics;
    /**
     * Each saved value has a single slot, so a second saveState or saveClip before the matching
     * restore overwrites the first and the outer values are lost.
     */
    private int savedColor = 0;
    private int savedStrokeStyle = 0;
    private int savedClipX = 0;
    private int savedClipY = 0;
    private int savedClipWidth = 0;
    private int savedClipHeight = 0;
    private Font savedFont = Font.getDefaultFont();
    /**
     * Added to every x/y passed through clipRect, drawLine, fillRect, drawRect, drawImage and the
     * text methods; saved clip values and raw graphics calls bypass them.
     */
    public int offsetY = 0;
    public int offsetX = 0;

    public CanvasPainter(Graphics g) {
        this.graphics = g;
    }

    /**
     * Offsets are zeroed because they were chosen for the previous target.
     */
    public final void setGraphics(Graphics g) {
        this.graphics = g;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public final void saveState() {
        this.savedColor = this.graphics.getColor();
        this.savedStrokeStyle = this.graphics.getStrokeStyle();
        this.savedFont = this.graphics.getFont();
    }

    public final void restoreState() {
        this.graphics.setColor(this.savedColor);
        this.graphics.setStrokeStyle(this.savedStrokeStyle);
        this.graphics.setFont(this.savedFont);
    }

    /**
     * The getClip values are already device coordinates, which is why restoreClip passes them back
     * without adding the offsets.
     */
    public final void saveClip() {
        this.savedClipX = this.graphics.getClipX();
        this.savedClipY = this.graphics.getClipY();
        this.savedClipWidth = this.graphics.getClipWidth();
        this.savedClipHeight = this.graphics.getClipHeight();
    }

    public final void restoreClip() {
        this.graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public final void setColor(int color) {
        this.graphics.setColor(color);
    }

    public final void setStrokeStyle(int style) {
        this.graphics.setStrokeStyle(style);
    }

    public final void setFont(Font font) {
        this.graphics.setFont(font);
    }

    public final void setFontSize(int size) {
        this.setFont(Fonts.fontAt(size));
    }

    /**
     * Graphics.setClip replaces the clip rather than intersecting it, so an enclosing clip is not
     * kept; only x and y are shifted.
     */
    public final void clipRect(int x, int y, int width, int height) {
        this.graphics.setClip(x + this.offsetX, y + this.offsetY, width, height);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1 + this.offsetX, y1 + this.offsetY, x2 + this.offsetX, y2 + this.offsetY);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x + this.offsetX, y + this.offsetY, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        this.graphics.drawRect(x + this.offsetX, y + this.offsetY, width, height);
    }

    /**
     * Text is anchored top-left, moved down by the per-font baseline offset; on
     * platform 4 the chars are drawn as a String instead.
     */
    public final void drawChars(char[] chars, int offset, int length, int x, int y, int mode) {
        // The font index selects the baseline shift, so the current font must be one that Fonts
        // can index.
        int fontIndex = Fonts.indexOf(this.graphics.getFont());
        if (Fonts.platform == 4) {
            this.graphics.drawString(new String(chars, offset, length), x + this.offsetX, y + this.offsetY + Fonts.baselineOffsets[fontIndex], Graphics.TOP | Graphics.LEFT);
        } else {
            this.graphics.drawChars(chars, offset, length, x + this.offsetX, y + this.offsetY + Fonts.baselineOffsets[fontIndex], Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawText(String text, int x, int y, int mode) {
        int fontIndex = Fonts.indexOf(this.graphics.getFont());
        this.graphics.drawString(text, x + this.offsetX, y + this.offsetY + Fonts.baselineOffsets[fontIndex], Graphics.TOP | Graphics.LEFT);
    }

    public final void drawAlignedText(String text, int x, int y, int w, int h, int hAlign, int vAlign) {
        this.drawAlignedTextClipped(text, x, y, w, h, hAlign, vAlign, true);
    }

    /**
     * With clip true, the box and text go through the offsets; with false, they use raw device
     * coordinates.
     */
    public final void drawAlignedTextClipped(String text, int x, int y, int w, int h, int hAlign, int vAlign, boolean clip) {
        this.drawAlignedTextImpl(text, x, y, w, h, hAlign, vAlign, clip, 0);
    }

    /**
     * flags 0 makes this call save the clip, clip to the box, and restore it at the end; any other
     * value leaves the clip to the caller.
     */
    public final void drawAlignedTextImpl(String text, int x, int y, int w, int h, int hAlign, int vAlign, boolean clip, int flags) {
        if (flags == 0) {
            this.saveClip();
            if (clip) {
                // The clip box starts 2 pixels above y and is 2 pixels taller, so glyph parts
                // above the top edge stay visible.
                this.clipRect(x, y - 2, w, h + 2);
            } else {
                this.graphics.setClip(x, y - 2, w, h + 2);
            }
        }
        int fontIndex = Fonts.indexOf(this.graphics.getFont());
        int textWidth = Fonts.stringWidth(fontIndex, text);
        int textHeight = Fonts.lineHeight(fontIndex);
        // Text that cannot fit is forced to alignment 1 horizontally (dx stays 0) and 3
        // vertically.
        if (textWidth >= w) {
            hAlign = 1;
        }
        if (textHeight >= h) {
            vAlign = 3;
        }
        int dx = 0;
        // Centering example: w=100, textWidth=40 gives dx=(100-40)>>1=30; right alignment (3)
        // gives dx=60.
        if (hAlign == 2) {
            dx = w - textWidth >> 1;
        }
        if (hAlign == 3) {
            dx = w - textWidth;
        }
        // A negative dx is dropped, so text is never moved left of x.
        x += dx > 0 ? dx : 0;
        int dy = 0;
        int diff;
        if ((diff = h - textHeight) >= 0) {
            if (vAlign == 2) {
                dy = diff >> 1;
                // Centering never yields 0: h=20, textHeight=19 gives diff=1, 1>>1=0, which is
                // bumped to 1.
                if (dy == 0) {
                    dy = 1;
                }
            }
            if (vAlign == 3) {
                dy = h - textHeight;
            }
        } else {
            // Text taller than the box is raised by half the overflow: h=16, textHeight=20 gives
            // diff=4 and dy=-2; an overflow of 1 becomes 2, giving dy=-1.
            diff = -diff;
            if (diff >> 1 == 0) {
                ++diff;
            }
            dy = -(diff >> 1);
        }
        y += dy;
        if (clip) {
            this.drawText(text, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // This path skips the offsets, so the baseline shift is added here by hand.
            this.graphics.drawString(text, x, y + Fonts.baselineOffsets[fontIndex], Graphics.TOP | Graphics.LEFT);
        }
        if (flags == 0) {
            this.restoreClip();
        }
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image, x + this.offsetX, y + this.offsetY, anchor);
    }

    /**
     * inner must hold at least outer.length entries; ring i is inset by i pixels.
     */
    public final void drawFrame(int x, int y, int width, int height, int[] outer, int[] inner, boolean round) {
        int count = outer.length;
        int color = this.graphics.getColor();
        int right = x + width - 1;
        int bottom = y + height - 1;
        // Top and left edges take outer[i], and bottom and right edges take inner[i].
        for (int i = 0; i < count; ++i) {
            this.setColor(outer[i]);
            this.drawLine(x + i, y + i, right - i, y + i);
            this.drawLine(x + i, y + i, x + i, bottom - i);
            this.setColor(inner[i]);
            this.drawLine(x + 1 + i, bottom - i, right - i, bottom - i);
            this.drawLine(right - i, y + 1 + i, right - i, bottom - i);
            // The top-right and bottom-left corner pixels, where the two colors meet, are painted
            // again in outer[i].
            this.setColor(outer[i]);
            this.drawLine(right - i, y + i, right - i, y + i);
            this.drawLine(x + i, bottom - i, x + i, bottom - i);
        }
        this.setColor(color);
    }

    public final void drawBars(int[] colors, int x, int y, int width, int height, boolean direct) {
        int originalColor = this.graphics.getColor();
        // An empty colors array makes this division throw ArithmeticException.
        int barHeight = height / colors.length;
        int remainder = height % colors.length;
        int currentY = y;
        for (int i = 0; i < colors.length; ++i) {
            // The first bar takes the leftover rows: height 10 with 3 colors gives bars of 4, 3
            // and 3.
            int thisBarHeight = barHeight + (i == 0 ? remainder : 0);
            this.setColor(colors[i]);
            // direct selects offset-shifted coordinates; otherwise the rectangle is drawn in
            // device coordinates.
            if (direct) {
                this.fillRect(x, currentY, width, thisBarHeight);
            } else {
                this.graphics.fillRect(x, currentY, width, thisBarHeight);
            }
            currentY += thisBarHeight;
        }
        this.setColor(originalColor);
    }

    public final void drawBorder(int x, int y, int width, int height, boolean direct) {
        // Each edge stops one pixel short of the ends, so the four corner pixels stay undrawn and
        // the box looks rounded.
        this.drawLine(x + 1, y, x + width - 2, y);
        this.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
        this.drawLine(x, y + 1, x, y + height - 2);
        this.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
    }

    public final void drawOutline(int x, int y, int width, int height) {
        this.drawBorder(x, y, width, height, true);
    }
}
