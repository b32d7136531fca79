import javax.microedition.lcdui.Font;

/**
 * The three text sizes, by index 0 (small), 1 (medium) and 2 (large).
 */
public final class Fonts {
    // The device platform code; CanvasPainter draws chars as a String on platform 4.
    public static int platform = 0;
    public static int[] baselineOffsets = new int[]{0, 0, 0};
    /**
     * Made once at class load, all in the plain system face.
     */
    private static Font[] fonts = new Font[]{
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE)};

    /**
     * Index must be 0 to 2, otherwise the array index throws.
     */
    public static Font fontAt(int index) {
        return fonts[index];
    }

    /**
     * Fonts are matched by size alone, so the default font maps to medium.
     */
    public static int indexOf(Font font) {
        int size = font.getSize();
        return size == Font.SIZE_SMALL ? 0 : size == Font.SIZE_LARGE ? 2 : 1;
    }

    public static int stringWidth(int index, String text) {
        return fonts[index].stringWidth(text);
    }

    /**
     * The full font height, used as the line step everywhere the view draws text.
     */
    public static int lineHeight(int index) {
        return fonts[index].getHeight();
    }
}
