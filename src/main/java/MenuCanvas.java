/*
 * Full-screen-off canvas that lists every menu action with the key bound to it, and lets the user
 * rebind keys. Bindings live in the static menuItems array, which is shared by all instances and
 * by the static lookups that translate raw keys into action codes. Pressing a key that another row
 * already uses swaps the two rows' bindings. OK saves through KeyMapStore and makes the browser
 * reload its key map, HELP resets to defaults and saves, and CANCEL reloads from KeyMapStore and
 * returns to the host view. Key, pointer and page scrolling move selectedIndex, and clampScroll
 * then keeps the selected row visible.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas implements CommandListener {
    private Display display;
    private BrowserView host;
    private int selectedIndex = 0;
    /**
     * Pixel scroll position; clampScroll only ever sets it to selectedIndex*rowHeight, so it stays
     * a multiple of rowHeight.
     */
    private int scrollOffset = 0;
    private int fontIndex = 0;
    private int rowHeight = 0;
    /**
     * Set by a '#' press so that the next key is stored in the prefixed encoding; prefixTime lets
     * the flag expire.
     */
    private boolean prefixPending = false;
    private long prefixTime;

    // forces the shared string table to be initialized first
    static {
        WebClient.texts[12].charAt(0);
    }

    /**
     * Each entry is Object[]{label, short[]{itemCode, boundKey}}; boundKey is a positive key code,
     * -key-1000 for a '#'-prefixed key, or -1111 when unbound.
     */
    public static Object[] menuItems = null;
    private boolean dragging = false;
    private int pointerStartY = 0;
    private int width;
    private int height;
    /**
     * Pairs of {itemCode, action}; lookupKeyChars matches the second value and uses the first to
     * find the menu row.
     */
    private static short[][] keyCodeMap = new short[][]{{48, 1}, {-1001, 2}, {-1003, 4}, {-1006, 5}, {42, 14}, {57, 11}, {55, 12}, {-1005, 13}, {-1004, 22}, {-1007, 24}, {-1009, 30}, {-1015, 33}, {-1008, 44}, {-1017, 45}, {-1013, -100}, {49, 102}, {51, 21}};

    public MenuCanvas(Display display, BrowserView host) {
        this.display = display;
        this.host = host;
        // The default table is built only once per run, and KeyMapStore.load follows right after
        // it.
        if (menuItems == null) {
            MenuCanvas.initMenuItems();
            KeyMapStore.load();
        }
        this.fontIndex = this.host.fontIndex;
        // One extra pixel separates the rows.
        this.rowHeight = Fonts.lineHeight(this.fontIndex) + 1;
        this.setFullScreenMode(false);
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.addCommand(new Command(WebClient.commandLabels[2], Command.OK, 1));
        this.addCommand(new Command(WebClient.messages[0], Command.HELP, 1));

        this.addCommand(new Command(WebClient.commandLabels[7], Command.CANCEL, 2));

        this.setCommandListener(this);
    }

    /**
     * Each call replaces menuItems with a fresh array of defaults, so any bindings held in memory
     * are discarded.
     */
    public static void initMenuItems() {
        Vector<Object[]> itemsSrc = new Vector<Object[]>();
        itemsSrc.addElement(new Object[]{"返回主页", new short[]{48, 48}});
        itemsSrc.addElement(new Object[]{"右键菜单", new short[]{49, 49}});
        itemsSrc.addElement(new Object[]{"向上移动", new short[]{50, 50}});
        itemsSrc.addElement(new Object[]{"多窗口切换", new short[]{51, 51}});
        itemsSrc.addElement(new Object[]{"上翻页/左移动", new short[]{52, 52}});
        itemsSrc.addElement(new Object[]{"确认", new short[]{53, 53}});
        itemsSrc.addElement(new Object[]{"下翻页/右移动", new short[]{54, 54}});
        itemsSrc.addElement(new Object[]{"后退", new short[]{55, 55}});
        itemsSrc.addElement(new Object[]{"向下移动", new short[]{56, 56}});
        itemsSrc.addElement(new Object[]{"前进", new short[]{57, 57}});
        itemsSrc.addElement(new Object[]{"刷新", new short[]{42, 42}});
        itemsSrc.addElement(new Object[]{"自输网址", new short[]{-1001, -1048}});
        itemsSrc.addElement(new Object[]{"窗口-新建后台", new short[]{-1002, -1049}});
        itemsSrc.addElement(new Object[]{"书签", new short[]{-1003, -1050}});
        itemsSrc.addElement(new Object[]{"窗口-上一个", new short[]{-1004, -1051}});
        itemsSrc.addElement(new Object[]{"加入书签", new short[]{-1005, -1052}});
        itemsSrc.addElement(new Object[]{"搜索", new short[]{-1006, -1053}});
        itemsSrc.addElement(new Object[]{"窗口-关闭当前", new short[]{-1007, -1054}});
        itemsSrc.addElement(new Object[]{"文件浏览", new short[]{-1008, -1055}});
        itemsSrc.addElement(new Object[]{"复制", new short[]{-1009, -1056}});
        itemsSrc.addElement(new Object[]{"页首/页尾", new short[]{-1010, -1057}});
        itemsSrc.addElement(new Object[]{"无图/标准", new short[]{-1011, -1042}});
        itemsSrc.addElement(new Object[]{"切换全屏", new short[]{-1012, -1035}});
        itemsSrc.addElement(new Object[]{"基本设置", new short[]{-1013, -1111}});
        itemsSrc.addElement(new Object[]{"弹出菜单", new short[]{-1014, -1111}});
        itemsSrc.addElement(new Object[]{"页面属性", new short[]{-1015, -1111}});
        itemsSrc.addElement(new Object[]{"清除记录", new short[]{-1016, -1111}});
        itemsSrc.addElement(new Object[]{"下载管理", new short[]{-1017, -1111}});
        itemsSrc.addElement(new Object[]{"主题切换", new short[]{-1018, -1111}});
        // This row appears only on devices that support landscape, so the item count and the
        // indices of the rows after it depend on the device.
        if (BrowserView.supportsLandscape()) {
            itemsSrc.addElement(new Object[]{"横屏切换", new short[]{-1019, -1111}});
        }
        itemsSrc.addElement(new Object[]{"保存图片", new short[]{-1020, -1111}});
        itemsSrc.addElement(new Object[]{"点击预读链接", new short[]{-1021, -1111}});

        menuItems = new Object[itemsSrc.size()];
        itemsSrc.copyInto(menuItems);
        itemsSrc.removeAllElements();
    }

    /**
     * Saving comes before the reload so that the browser reads the new bindings; nothing happens
     * while the table is empty.
     */
    private static void flushMenu() {
        if (menuItems != null && menuItems.length > 0) {
            KeyMapStore.save();
            WebClient.browser.reloadKeyMap();
        }
    }

    public static void resetMenu() {
        MenuCanvas.initMenuItems();
        MenuCanvas.flushMenu();
    }

    /**
     * Returns the boundKey of a row, or -1111 (the unbound marker) for an index out of range or an
     * empty table.
     */
    private static short getItemValue(int index) {
        if (menuItems != null && menuItems.length > 0) {
            if ((index >= 0) && (index <= menuItems.length - 1)) {
                return ((short[]) ((Object[]) menuItems[index])[1])[1];
            } else {
                return -1111;
            }
        } else {
            return -1111;
        }
    }

    private static void setItemValue(short value, int index) {
        if (menuItems == null || menuItems.length <= 0) {
            return;
        }

        if ((index >= 0) && (index <= menuItems.length - 1)) {
            ((short[]) ((Object[]) menuItems[index])[1])[1] = value;
        }
    }

    /**
     * Negative codes become '#' plus the key char: -1048 gives -(-1048+1000)=48, so {'#',
     * (char)48}; -1111 gives null.
     */
    private static char[] toChars(short code) {
        if (code == -1111) {
            return null;
        }

        char[] chars = null;
        if (code > 0) {
            chars = new char[]{(char) code};
        } else {
            chars = new char[]{'#', (char) (-(code + 1000))};
        }

        return chars;
    }

    /**
     * Finds the first row whose bound key equals code and returns its label, or null if no row
     * matches.
     */
    public static String labelForCode(short code) {
        if (menuItems != null && menuItems.length > 0) {
            boolean found = false;
            int index = 0;
            while (index < menuItems.length) {
                if (code == ((short[]) ((Object[]) menuItems[index])[1])[1]) {
                    found = true;
                    break;
                }
                ++index;
            }
            if (found) {
                return (String) ((Object[]) menuItems[index])[0];
            }
            return null;
        }

        return null;
    }

    /**
     * A raw key is first put into the stored encoding, e.g. a prefixed key 48 becomes
     * -48-1000=-1048; the matching row's itemCode is returned, or -9999 when no row is bound to
     * it.
     */
    public static short findCode(int key, boolean prefixed) {
        short code = prefixed ? (short) (-key - 1000) : (short) key;
        int index = 0;
        boolean found = false;
        while (menuItems != null && index < menuItems.length) {
            if (MenuCanvas.getItemValue(index) == code) {
                found = true;
                break;
            }
            ++index;
        }
        if (found) {
            return MenuCanvas.getItemCode(index);
        }
        return -9999;
    }

    /**
     * -9999 marks the no-match case, unlike the -1111 used for unbound values.
     */
    private static short getItemCode(int index) {
        if (menuItems != null && menuItems.length > 0) {
            if (index >= 0 && index <= menuItems.length - 1) {
                return ((short[]) ((Object[]) menuItems[index])[1])[0];
            }
            return -9999;
        }

        return -9999;
    }

    /**
     * Two lookups are done: action to itemCode through keyCodeMap, then itemCode to row; null
     * comes back if either lookup fails or the row is unbound.
     */
    public static char[] lookupKeyChars(short action) {
        boolean mapped = false;
        short itemCode = 0;
        int mapIndex = 0;
        while (mapIndex < keyCodeMap.length) {
            if (action == keyCodeMap[mapIndex][1]) {
                mapped = true;
                itemCode = keyCodeMap[mapIndex][0];
                break;
            }
            ++mapIndex;
        }
        if (!mapped) {
            return null;
        }
        int index = 0;
        boolean found = false;
        while (index < menuItems.length) {
            if (MenuCanvas.getItemCode(index) == itemCode) {
                found = true;
                break;
            }
            ++index;
        }
        if (found) {
            return MenuCanvas.toChars(MenuCanvas.getItemValue(index));
        }
        return null;
    }

    protected final void paint(Graphics graphics) {
        if (menuItems == null) {
            return;
        }

        graphics.setColor(0xeef4f8);
        graphics.fillRect(0, 0, this.width, this.height);

        // Rows below the visible area are skipped; rows above it are still drawn at negative y and
        // clipped by the canvas.
        for (int i = 0; i < menuItems.length; i++) {
            int y = i * this.rowHeight;
            if (y - 1 < this.scrollOffset + this.getHeight()) {
                int x = 0;
                y -= this.scrollOffset;
                int w = this.width;
                int h = this.rowHeight + 1;
                boolean isSelected = false;
                if (i == this.selectedIndex) {
                    isSelected = true;
                    graphics.setColor(0x2f63d8);
                    // The highlight reaches one pixel above the row and is two pixels taller than
                    // the row height.
                    graphics.fillRect(x, y - 1, w, h + 1);
                }
                short code = ((short[]) ((Object[]) menuItems[i])[1])[1];
                char[] keyChars = toChars(code);
                String label = (String) ((Object[]) menuItems[i])[0];
                x += 2;
                y++;
                // The key area is as wide as a fixed three-character sample in the current font,
                // so that label columns line up across rows.
                int keyAreaWidth = Fonts.stringWidth(this.fontIndex, "国国国");
                // An unbound row still draws one key cap, with a placeholder character.
                int drawCount = keyChars != null ? keyChars.length : 1;
                for (int j = 0; j < drawCount; j++) {
                    graphics.setColor(0x2a303f);
                    // One cap takes the whole area minus 3 pixels, and two caps split it: for an
                    // area of 42 each cap is (42-2)/2-1=19 wide.
                    int keyWidth = drawCount < 2 ? keyAreaWidth - 3 : (keyAreaWidth - 2) / 2 - 1;
                    graphics.fillRect(x, y + 1, keyWidth, h - 5);
                    // Two overlapping rectangles, each inset on one axis, give the cap cut
                    // corners.
                    graphics.fillRect(x + 1, y, keyWidth - 2, h - 3);
                    graphics.setColor(0xffffff);
                    graphics.setFont(Fonts.fontAt(this.fontIndex));
                    if (keyChars == null) {
                        graphics.drawString("空", x + keyWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString(new String(keyChars, j, 1), x + keyWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                    }
                    x += keyWidth + 1;
                }
                // Labels start at a fixed column after the key area, whatever the number of caps.
                x = keyAreaWidth + 5;
                if (!isSelected) {
                    graphics.setColor(0x2a303f);
                } else {
                    graphics.setColor(0xffffff);
                }
                graphics.drawString(" " + label, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            MenuCanvas.flushMenu();
            this.host.showMessage(WebClient.messages[3], this.host);
        } else if (command.getCommandType() == Command.HELP) {
            MenuCanvas.initMenuItems();
            MenuCanvas.flushMenu();
            this.repaint();
        } else if (command.getCommandType() == Command.CANCEL) {
            KeyMapStore.load();
            this.display.setCurrent(this.host);
        }
    }

    protected final void keyPressed(int keyCode) {
        // The '#' prefix expires 50000 ms after it was armed.
        if (System.currentTimeMillis() - this.prefixTime > 50000) {
            this.prefixPending = false;
        }
        
        // '#' arms the prefix for the next key
        if (!this.prefixPending && keyCode == Canvas.KEY_POUND) {
            this.prefixPending = true;
            this.prefixTime = System.currentTimeMillis();
            return;
        }

        // The prefix is used up by this key whatever the key turns out to be; a second '#' counts
        // as a prefixed '#'.
        boolean prefixed = this.prefixPending;
        this.prefixPending = false;
        
        int action = keyCode;
        // Only non-positive codes are turned into game actions; positive codes are compared as
        // they are against the direction constants.
        if (keyCode <= 0) {
            action = this.getGameAction(keyCode);
        }
        
        if (action == Canvas.DOWN) {
            this.moveSelection(1);
        } else if (action == Canvas.UP) {
            this.moveSelection(-1);
        } else if (action == Canvas.LEFT) {
            this.scrollPage(-1);
        } else if (action == Canvas.RIGHT) {
            this.scrollPage(1);
        } else if (keyCode > 0) {
            int code = keyCode;
            if (prefixed) {
                // Example: '#' then '#' gives 35, and -35-1000=-1035, the value the fullscreen row
                // has by default.
                code = -code - 1000;
            }
            
            int index = 0;
            boolean found = false;
            while (index < menuItems.length) {
                if (MenuCanvas.getItemValue(index) == code) {
                    found = true;
                    break;
                }
                ++index;
            }
            // Swapping keeps each key on at most one row; a key that no row uses changes nothing.
            if (found && index != this.selectedIndex) {
                int current = this.selectedIndex;
                int other = index;
                if (other >= 0 && other <= menuItems.length - 1 && current >= 0 && current <= menuItems.length - 1 && other != current) {
                    short value = MenuCanvas.getItemValue(other);
                    MenuCanvas.setItemValue(MenuCanvas.getItemValue(current), other);
                    MenuCanvas.setItemValue(value, current);
                }
            }
        }
        this.clampScroll();

        this.repaint();
    }

    /**
     * Example: rowHeight 20, height 100, scrollOffset 0, selected 5: 5*20+20=120>100, so
     * scrollOffset becomes 100 and the row sits at the top.
     */
    private void clampScroll() {
        if (this.selectedIndex * this.rowHeight < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex * this.rowHeight;
        }
        if (this.selectedIndex * this.rowHeight + this.rowHeight > this.getHeight() + this.scrollOffset) {
            this.scrollOffset = this.selectedIndex * this.rowHeight;
        }
    }

    protected final void pointerPressed(int x, int y) {
        this.pointerStartY = y;
    }

    protected final void pointerDragged(int x, int y) {
        this.dragging = true;
    }

    protected final void pointerReleased(int x, int y) {
        int delta = y - this.pointerStartY;
        // A drag of more than 15 pixels pages the list instead of selecting; dragging down
        // (positive delta) pages forward.
        if (this.dragging && Math.abs(delta) > 15) {
            if (delta > 1) {
                this.scrollPage(1);
            } else {
                this.scrollPage(-1);
            }
        } else {
            // Example: scrollOffset 40, rowHeight 20, tap at y=55 gives 2+2=4; this relies on
            // scrollOffset being a multiple of rowHeight.
            int index = this.scrollOffset / this.rowHeight + y / this.rowHeight;
            if (index > menuItems.length - 1) {
                return;
            }
            this.selectedIndex = index;
            if (this.selectedIndex < 0) {
                this.selectedIndex = menuItems.length - 1;
            }
            this.clampScroll();
            this.repaint();
        }
        this.dragging = false;
    }

    /**
     * Selection wraps at both ends: up from 0 goes to the last row, and down from the last row
     * goes to 0.
     */
    private void moveSelection(int step) {
        if (step == -1) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = menuItems.length - 1;
            }
        } else if (step == 1) {
            ++this.selectedIndex;
            if (this.selectedIndex > menuItems.length - 1) {
                this.selectedIndex = 0;
            }
        }
    }

    private void scrollPage(int dir) {
        if (dir != -1 && dir != 1) {
            return;
        }

        int topRow = this.scrollOffset / this.rowHeight;
        int pageSize = this.getHeight() / this.rowHeight;
        // The jump is counted from the top visible row, not from the current selection.
        this.selectedIndex = dir == -1 ? topRow - pageSize : topRow + pageSize;
        
        if (this.selectedIndex < 0) {
            // Going before the start lands on the first row of the last page, using integer
            // division: 31 rows, rowHeight 20, height 200 gives 620/200=3, 3*200=600, 600/20=30.
            this.selectedIndex = menuItems.length * this.rowHeight / this.getHeight() * this.getHeight() / this.rowHeight;
        } else if (this.selectedIndex > menuItems.length - 1) {
            // Going past the end wraps to the first row.
            this.selectedIndex = 0;
        }
        this.clampScroll();
        this.repaint();
    }
}
