/*
 * Draws with CanvasPainter onto mutable images, which start white, and reads pixels back to check
 * offsets, text alignment and bar splits; Phone starts the emulator first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class CanvasPainterTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Masks off the alpha byte so pixels compare as plain 0xRRGGBB values.
     */
    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    // the first column from the left that holds a pixel that is not white
    private static int firstInkedColumn(Image image) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (rgb(image, x, y) != 0xffffff) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void offsetIsAddedToEveryCoordinate() {
        Image image = Image.createImage(20, 20);
        CanvasPainter painter = new CanvasPainter(image.getGraphics());
        // Offset (5,7) moves the 2x2 fill to x 5..6, y 7..8 and the line to row 12, x 5..8, so the
        // unshifted spots (0,0) and (3,5) must stay white.
        painter.setOffset(5, 7);
        painter.setColor(0xff0000);
        painter.fillRect(0, 0, 2, 2);
        painter.drawLine(0, 5, 3, 5);
        assertEquals(0xff0000, rgb(image, 5, 7));
        assertEquals(0xff0000, rgb(image, 8, 12));
        assertEquals(0xffffff, rgb(image, 0, 0));
        assertEquals(0xffffff, rgb(image, 3, 5));
    }

    @Test
    public void alignedTextIsCentredOrLeftWhenTooWide() {
        Image image = Image.createImage(200, 30);
        CanvasPainter painter = new CanvasPainter(image.getGraphics());
        painter.setColor(0);
        painter.drawAlignedText("II", 0, 2, 200, 24, 2, 2);
        // Centred start of the medium font, index 1, in the 200-pixel box; ink may begin a little
        // after it because glyphs can have blank side bearings.
        int dx = (200 - Fonts.stringWidth(1, "II")) / 2;
        int inked = firstInkedColumn(image);
        assertTrue(inked >= dx && inked < dx + Fonts.stringWidth(1, "II"));

        image = Image.createImage(200, 30);
        painter.setGraphics(image.getGraphics());
        painter.setColor(0);
        // Twenty W's overflow the 30-pixel box, so the text should start at its left edge, x 50,
        // with up to 3 blank columns before the first ink.
        painter.drawAlignedText("WWWWWWWWWWWWWWWWWWWW", 50, 2, 30, 24, 2, 2);
        inked = firstInkedColumn(image);
        assertTrue(inked >= 50 && inked < 53);
    }

    @Test
    public void barsGiveTheRemainderToTheFirst() {
        Image image = Image.createImage(5, 10);
        CanvasPainter painter = new CanvasPainter(image.getGraphics());
        // Ten rows over three bars is 3 each with 1 over, and the extra row goes to the first: 4
        // red, then 3 green and 3 blue down column 2.
        painter.drawBars(new int[]{0xff0000, 0x00ff00, 0x0000ff}, 0, 0, 5, 10, true);
        int[] expected = {0xff0000, 0xff0000, 0xff0000, 0xff0000, 0x00ff00, 0x00ff00, 0x00ff00, 0x0000ff, 0x0000ff, 0x0000ff};
        for (int y = 0; y < 10; y++) {
            assertEquals(expected[y], rgb(image, 2, y));
        }
    }
}
