import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class Utils extends BaseCanvas implements Runnable, CommandListener {

    public static boolean dirty;
    public static boolean running;
    public static boolean frameFlagA;
    public static int currentScreen = -1;
    public static boolean showHud = true;
    public CalendarScreen game;
    private static Display display;
    public static Utils instance;
    public static int cursorTick;
    private int stateFlags;
    public static Sprite[] icons;
    private static int currentIndex = -1;
    public static boolean busy;
    private boolean ready;
    private static Sprite currentLayer;
    private Sprite backgroundImage;
    private String languageCode;
    private Sprite cornerIcon;
    private Sprite[] buttonBar;
    private Sprite referee;
    private Ball humanControl;
    private String[] getTeamName;
    public static boolean mirrored;
    private static Sprite ballHolder;
    private static Sprite[] orbitSprites;
    private static int[] colorTable;
    private static int orbitRadius;
    private static short lastKey2;
    private static int itemHeight;
    private static Ball currentMenu;
    private static Ball startNode;
    private static Ball menuNode;
    private static Ball confirmMenu;
    private static Ball factsNode;
    private static Ball segmentB;
    private static Ball deleteNode;
    private static Ball upSellMenu;
    private static Ball difficultyMenu;
    private static Ball difficultyMenu_choose;
    private static Ball restartNode;
    private static Ball detailMenu;
    private static int visibleCount;
    private static int menuHeight;
    private static int scrollUpState;
    private static int scrollDownState;
    private static int firstVisible;
    private static int endVisible;
    private static String[] getZoneIndex;
    public static String[] labels;
    private static DataInputStream bestChoice;
    private static byte[][] byteTable;
    private static byte[] dataBuffer;
    private static short[] shortData;
    private static boolean busy2;
    public static int cursorX;
    public static int cursorY;
    public static int dragX;
    public static int dragY;
    public static int[] lineHeight = new int[4];
    private static int boxWidth;

    public final void paint(Graphics graphics) {
        // While busy, every screen but 4 is replaced by the loading animation, and the fade
        // overlay is skipped.
        if (busy && currentIndex != 4) {
            drawMainScreen(graphics, true);
            super.paint(graphics);
            return;
        }
        try {
            switch (currentIndex) {
                case 2: {
                    Graphics gfx = graphics;
                    Utils utils = this;
                    backgroundImage.draw(gfx, 120 - (utils.backgroundImage.width >> 1), 160 - (utils.backgroundImage.height >> 1));
                    utils.cornerIcon.draw(gfx, 5, 5);
                    int min = lineHeight[1];
                    // Bit 2 of cursorTick blinks the prompt: shown for 4 ticks, hidden for 4.
                    if ((cursorTick & 4) != 0) {
                        drawString(2, gfx, labels[39], 120, 320 - (min << 1), 17);
                    }
                    break;
                }
                case 4:
                    fillScreen(graphics, 0);
                    drawString(2, graphics, labels[39], 120, (320 - lineHeight[2]) >> 1, 17);
                    break;
                case 5: {
                    Graphics gfx = graphics;
                    fillScreen(graphics, 16777215);
                    if (currentLayer != null) {
                        currentLayer.draw(gfx, (240 - currentLayer.width) >> 1, (320 - currentLayer.height) >> 1);
                    }
                    drawSoftKeys(gfx, 8);
                    break;
                }
                case 10: {
                    Graphics gfx = graphics;
                    Utils utils = this;
                    if (referee != null) {
                        utils.referee.draw(gfx, 120 - (utils.referee.width >> 1), 160 - (utils.referee.height >> 1));
                        if (utils.cornerIcon != null) {
                            utils.cornerIcon.draw(gfx, 240 - utils.cornerIcon.width - 2, 2);
                        }
                    } else {
                        fillScreen(gfx, 4157311);
                    }
                    int top = (320 - menuHeight) >> 1;
                    if (currentMenu.type != 2 && currentMenu.title != null) {
                        drawBox(gfx, 120 - (boxWidth >> 1), top);
                        drawString(2, gfx, currentMenu.title, 120, top, 17);
                        top += itemHeight + 2;
                    }
                    // The up arrow shows once the selection has left the first item, and always
                    // for non-text menus with more than one item; scrollUpState picks the pressed
                    // image.
                    if (currentMenu.selectedIndex > 0 || currentMenu.items.length > 1 && currentMenu.type != 2) {
                        icons[scrollUpState > 0 ? 5 : 3].draw(gfx, (240 - icons[3].width) >> 1, top);
                    }
                    int rowY = top + (icons[3].height + 2);
                    if (currentMenu.type == 2) {
                        drawBox(gfx, 120 - (boxWidth >> 1), rowY);
                    }
                    for (int row = firstVisible; row < endVisible; row++) {
                        if (currentMenu.type != 2) {
                            int drawLabel = 1;
                            // The labels[43] entry blinks, hidden 5 ticks out of every 10, except
                            // in the language list.
                            if (currentMenu != utils.humanControl && currentMenu.items[row].equals(labels[43]) && cursorTick % 10 < 5) {
                                drawLabel = 0;
                            }
                            if (row == currentMenu.selectedIndex) {
                                int highlight = 40447;
                                Graphics gfx2 = gfx;
                                gfx.setColor(highlight);
                                gfx.fillRoundRect(120 - (boxWidth >> 1), rowY, 192, itemHeight + 1, 5, 5);
                            } else {
                                drawBox(gfx, 120 - (boxWidth >> 1), rowY);
                            }
                            if (drawLabel != 0) {
                                drawString(2, gfx, currentMenu.items[row], 120, rowY, 17);
                            }
                        } else {
                            drawString(0, gfx, currentMenu.items[row], 120, rowY, 17);
                        }
                        rowY += itemHeight + 2;
                    }
                    int length = currentMenu.items.length;
                    if (currentMenu.type == 2) {
                        // Text menus scroll one line at a time with up to seven lines on screen,
                        // so the down arrow stays until selectedIndex reaches items.length - 7,
                        // the last full page.
                        length -= 6;
                    }
                    if (currentMenu.selectedIndex < length - 1 || currentMenu.items.length > 1 && currentMenu.type != 2) {
                        icons[scrollDownState > 0 ? 4 : 2].draw(gfx, (240 - icons[2].width) >> 1, rowY);
                    }
                    int flags = 0;
                    if (currentMenu.parent != null || currentMenu == deleteNode) {
                        flags = 1;
                    }
                    if (currentMenu.alternate != null || currentMenu.type != 2 || currentMenu == detailMenu || currentMenu == factsNode || currentMenu == null) {
                        flags |= 2;
                    }
                    drawSoftKeys(gfx, flags);
                    break;
                }
                case 100:
                    game.paint(graphics);
                    if (!CalendarScreen.active) {
                        drawSoftKeys(graphics, game.mode);
                        break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        if (ready) {
            drawFade(graphics, 0, 0);
        }
        super.paint(graphics);
    }

    /**
     * All drawing assumes a 240 x 320 screen, centred at 120, 160.
     */
    private static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    private void loadMultiLang() {
        String value;
        if ((value = getAppProperty2("ms-multiLang")) != null) {
            if (value.equals("1")) {
                try {
                    String fileName = "multi.dat";
                    byte[] bytes = readResource("multi.dat", false);
                    DataInputStream stream;
                    int count;
                    // multi.dat holds an int count, then count display names, then count language
                    // file names in the same order.
                    String[] keys = new String[count = (stream = new DataInputStream(new ByteArrayInputStream(bytes))).readInt()];
                    getTeamName = new String[count];
                    for (int idx = 0; idx < count; idx++) {
                        keys[idx] = stream.readUTF();
                    }
                    for (int idx = 0; idx < count; idx++) {
                        getTeamName[idx] = stream.readUTF();
                    }
                    humanControl = new Ball(null, keys, 0);
                    showMenu(humanControl);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            // Any value other than "1" is used directly as the language file name.
            loadLanguage(value);
        } else {
            loadLanguage("lang.dat");
        }
        Utils utils = this;
        showMenu(segmentB);
    }

    private void loadLanguage(String lang) {
        // busy is set here but not cleared; the caller ends the loading screen with hideLoading.
        busy = true;
        repaintCanvas();
        loadTexts(new StringBuffer().append("/").append(lang).toString());
        try {
            BaseCanvas.platformRequest(1, labels[0]);
        } catch (Exception e) {
        }
        if (BaseCanvas.useBitmapFonts) {
            loadGlyphSet(0);
            loadGlyphSet(2);
        }
        initMenus();
        if (!lang.equals("lang.dat")) {
            // The language code is the first two characters of the file name, so the name must
            // have at least two; the default lang.dat leaves it null.
            languageCode = lang.substring(0, 2);
        } else {
            languageCode = null;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Bits 1, 4 and 16 choose one image for one bottom corner, in that priority, and bits 2 and 8
     * choose one for the other; mirrored swaps the corners.
     */
    private static void drawSoftKeys(Graphics graphics, int keys) {
        int rightX = 240 - icons[0].width - 1;
        int bottomY = 320 - icons[0].height - 1;
        if ((keys & 1) != 0) {
            icons[1].draw(graphics, mirrored ? 1 : rightX, bottomY);
        } else if ((keys & 4) != 0) {
            icons[2].draw(graphics, mirrored ? 1 : rightX, bottomY);
        } else if ((keys & 16) != 0) {
            icons[7].draw(graphics, mirrored ? 1 : rightX, bottomY);
        }
        if ((keys & 2) != 0) {
            icons[0].draw(graphics, mirrored ? rightX : 1, bottomY);
        } else if ((keys & 8) != 0) {
            icons[6].draw(graphics, mirrored ? rightX : 1, bottomY);
        }
    }

    public static void updateOrbit(boolean force) {
        if (!busy && !force) {
            return;
        }
        // The angle advances 10 degrees per call and wraps at 360, so 350 becomes 0. The three
        // points sit 0, 25 and 50 degrees apart and fill colorTable as x,y pairs, which
        // drawMainScreen reads as entries 2i and 2i+1.
        lastKey2 = (short) ((lastKey2 + 10) % 360);
        int[] colors = colorTable;
        int radius = orbitRadius;
        int sinA = sine(lastKey2);
        int radiusA = radius;
        // The >> 6 matches drawMainScreen, which treats orbitRadius >> 6 as the radius in pixels.
        colors[0] = multiplyFixed(radius, sinA) >> 6;
        int[] colors2 = colorTable;
        int radius2 = orbitRadius;
        int cosA = cosine(lastKey2);
        int radiusB = radius2;
        colors2[1] = multiplyFixed(radius2, cosA) >> 6;
        int[] colors3 = colorTable;
        int radius3 = orbitRadius;
        int sinB = sine(lastKey2 + 25);
        int radiusC = radius3;
        colors3[2] = multiplyFixed(radius3, sinB) >> 6;
        int[] colors4 = colorTable;
        int radius4 = orbitRadius;
        int cosB = cosine(lastKey2 + 25);
        int radiusD = radius4;
        colors4[3] = multiplyFixed(radius4, cosB) >> 6;
        int[] colors5 = colorTable;
        int radius5 = orbitRadius;
        int sinC = sine(lastKey2 + 50);
        int radiusE = radius5;
        colors5[4] = multiplyFixed(radius5, sinC) >> 6;
        int[] colors6 = colorTable;
        int radius6 = orbitRadius;
        int cosC = cosine(lastKey2 + 50);
        int radiusF = radius6;
        colors6[5] = multiplyFixed(radius6, cosC) >> 6;
        repaintCanvas();
    }

    public static void startLoading() {
        busy = true;
        repaintCanvas();
    }

    public static void hideLoading() {
        busy = false;
        clearKeys();
        repaintCanvas();
    }

    public static void drawMainScreen(Graphics graphics, boolean clearFirst) {
        if (clearFirst) {
            fillScreen(graphics, 4157311);
        }
        int halfW = orbitSprites[0].width >> 1;
        int halfH = orbitSprites[0].height >> 1;
        for (int i = 0; i < orbitSprites.length; i++) {
            orbitSprites[i].draw(graphics, 120 + colorTable[i << 1] - halfW, 160 + colorTable[(i << 1) + 1] - halfH);
        }
        ballHolder.draw(graphics, 120 - (ballHolder.width >> 1), 160 - (ballHolder.height >> 1));
        if (instance.game != null && instance.game.screen == 13) {
            // The time bar goes just below the orbit: centre 160, plus the pixel radius, plus one
            // sprite height and a 2 pixel gap.
            instance.game.drawTimeBar(graphics, 160 + (orbitRadius >> 6) + orbitSprites[0].height + 2);
        }
    }

    private void initMenus() {
        String[] yesNo = {labels[26], labels[27]};
        int upSell = 0;
        String value;
        if ((value = getAppProperty2("ms-upSell")) != null) {
            // Integer.valueOf throws on a non-numeric value, which is not caught here.
            upSell = Integer.valueOf(value);
        }
        if (upSell != 0) {
            String upSellUrl = getAppProperty2("ms-upSellUrl");
            // Mode 2 only opens the URL, so without one it is turned off; mode 1 shows a text
            // page, with the URL when there is one.
            if (upSell == 2 && upSellUrl == null) {
                upSell = 0;
            } else if (upSell == 1) {
                String desc;
                if (upSellUrl != null) {
                    desc = formatText(44, new String[]{upSellUrl});
                } else {
                    desc = labels[45];
                }
                upSellMenu = createMenu(labels[43], desc, null, startNode);
            }
        }
        Vector list = new Vector<>();
        // initSoundMenu runs first, so menuNode is already set when the loop tests it.
        initSoundMenu();
        for (int idx = 4; idx <= 8; idx++) {
            if (menuNode != null || idx != 6) {
                list.addElement(labels[idx]);
            }
        }
        if (upSell != 0) {
            // The labels[43] entry, when enabled, always goes at the top of the main menu.
            list.insertElementAt(labels[43], 0);
        }
        String[] entries = new String[list.size()];
        for (int idx = 0; idx < entries.length; idx++) {
            entries[idx] = (String) list.elementAt(idx);
        }
        startNode = new Ball(labels[3], entries, 0);
        difficultyMenu = new Ball(labels[4], new String[]{labels[11], labels[12]}, 1);
        String[] levels = new String[3];
        for (int idx = 0; idx < levels.length; idx++) {
            // A stored "-" marks an empty slot and is shown as labels[14].
            if (getZoneIndex[idx].equals("-")) {
                levels[idx] = labels[14];
            } else {
                levels[idx] = getZoneIndex[idx];
            }
        }
        difficultyMenu_choose = new Ball(difficultyMenu.items[0], levels, 1);
        restartNode = new Ball(difficultyMenu.items[1], levels, 1);
        confirmMenu = new Ball(labels[8], yesNo, 1);
        factsNode = createMenu(labels[25], labels[383], deleteNode, null);
        segmentB = new Ball(labels[24], yesNo, 0);
    }

    private static void initSoundMenu() {
        Object placeholder = null;
        String[] items = {labels[showHud ? 17 : 18]};
        menuNode = new Ball(labels[6], items, 1);
    }

    private void showMenu(Ball menu) {
        if (menu == null) {
            return;
        }
        // Menus other than type 0 keep the menu they were opened from as parent, unless one was
        // already set.
        if (menu.type != 0 && menu.parent == null) {
            menu.parent = currentMenu;
        }
        currentMenu = menu;
        // These menus start on their second entry, labels[27].
        if (menu == confirmMenu || currentMenu == segmentB) {
            currentMenu.selectedIndex = 1;
        }
        if (menu.type == 2) {
            itemHeight = lineHeight[0];
            Ball sizeMenu;
            // Text menus show up to 7 lines of lineHeight[0]; with 7 lines of height 14 that is 7
            // * 16 - 2 = 110 pixels, the last gap left out.
            menuHeight = (visibleCount = Math.min((sizeMenu = currentMenu).items.length, 7)) * (lineHeight[0] + 2) - 2;
            setBox(206, menuHeight + 2, 128);
        } else {
            itemHeight = lineHeight[2];
            Ball sizeMenu;
            menuHeight = (visibleCount = Math.min((sizeMenu = currentMenu).items.length, 3)) * (itemHeight + 2) - 2;
            setBox(192, itemHeight + 1, 128);
        }
        updateVisibleRange();
        if (currentIndex != 10) {
            currentIndex = 10;
            // The menu sprites load once and stay until clearMenus drops them.
            if (buttonBar == null) {
                referee = new Sprite(65540);
                if (currentMenu != segmentB && currentMenu != humanControl && cornerIcon == null) {
                    loadCornerIcon();
                }
                buttonBar = new Sprite(65539).setFrame(2);
            }
        }
    }

    private void clearMenus() {
        referee = null;
        cornerIcon = null;
        buttonBar = null;
    }

    private static void updateVisibleRange() {
        if (currentMenu.type == 2) {
            Ball menu;
            // In text menus selectedIndex is the top line shown, not a highlighted row, so the
            // window always starts there.
            endVisible = Math.min((firstVisible = currentMenu.selectedIndex) + 7, (menu = currentMenu).items.length);
            return;
        }
        Ball menu;
        // Non-text menus keep the selection centred. With 8 items and 3 visible: selected 5 gives
        // rows 4..6; selected 7 gives 6..8, which passes the end, so the window is pulled back to
        // rows 5..7.
        if ((endVisible = (firstVisible = Math.max(0, currentMenu.selectedIndex - (visibleCount >> 1))) + visibleCount) >= (menu = currentMenu).items.length) {
            Ball menu2;
            endVisible = (menu2 = currentMenu).items.length;
            firstVisible = Math.max(0, endVisible - visibleCount);
        }
    }

    private void handleMenuSelect(Ball menu, int index) {
        String label = menu.items[index];
        if (menu == startNode) {
            // Labels are compared by reference, not equals(), so this only matches when the item
            // is the very String taken from labels; menu items and setLabel arguments must keep
            // using entries of labels.
            if (label == labels[4]) {
                showMenu(difficultyMenu);
            } else if (label == labels[6]) {
                showMenu(menuNode);
            } else if (label == labels[5]) {
                showMenu(createMenu(labels[5], formatText(22, new String[]{BaseCanvas.getInfoText()}), menu, null));
            } else if (label == labels[7]) {
                String url;
                if ((url = getAppProperty2("MIDlet-Version")) == null) {
                    url = "?";
                }
                showMenu(createMenu(labels[19], formatText(20, new String[]{labels[2], url, labels[21]}), menu, null));
            } else if (label == labels[8]) {
                showMenu(confirmMenu);
            }
            // This check sits outside the chain above. With no upSellMenu it opens ms-upSellUrl
            // and ends the run; with no URL either it does nothing.
            if (label == labels[43]) {
                if (upSellMenu == null) {
                    String url;
                    if ((url = getAppProperty2("ms-upSellUrl")) != null) {
                        try {
                            BaseCanvas.platformRequest(0, url);
                        } catch (Exception e) {
                        }
                        running = false;
                        return;
                    }
                    return;
                }
                showMenu(upSellMenu);
                return;
            }
        } else if (menu == deleteNode) {
            if (label == labels[6]) {
                showMenu(menuNode);
                return;
            }
            if (label == labels[10]) {
                CalendarScreen.enabled = false;
                enterScreen(3, 8, -1);
                return;
            }
            if (label == labels[13]) {
                busy = true;
                repaintCanvas();
                saveRecord(1 + game.cardTier, game);
                // The slot is written first, then its menu name is updated, then record 0 is
                // written.
                getZoneIndex[game.cardTier] = new StringBuffer().append(CalendarScreen.abbreviate(game.clubName)).append(" - ").append(game.formatShortLabel(game.playerId)).toString();
                restartNode.items[game.cardTier] = getZoneIndex[game.cardTier];
                saveRecord(0, game);
                hideLoading();
                return;
            }
            if (label == labels[3]) {
                showMenu(factsNode);
                return;
            }
        } else {
            if (menu == factsNode) {
                // A running game's sounds and pack are closed before the menu music restarts.
                if (CalendarScreen.enabled) {
                    BaseCanvas.stopSound(1);
                    BaseCanvas.stopSound(0);
                    closePack();
                }
                BaseCanvas.playSound(3, 0);
                CalendarScreen.enabled = false;
                enterScreen(3, 33, -1);
                return;
            }
            if (menu == difficultyMenu) {
                if (label == labels[11]) {
                    showMenu(difficultyMenu_choose);
                    return;
                }
                if (label == labels[12]) {
                    showMenu(restartNode);
                    return;
                }
            } else {
                if (menu == detailMenu) {
                    enterScreen(3, 5, 0);
                    difficultyMenu.selectedIndex = 0;
                    return;
                }
                if (menu == difficultyMenu_choose) {
                    // Character 45 is '-': a saved slot reads "club - label" and an empty slot
                    // shows labels[14], so a dash means the slot already holds a save. Choosing a
                    // saved slot here opens detailMenu first; an empty one starts at once.
                    if (menu.items[menu.selectedIndex].indexOf(45) != -1) {
                        detailMenu = createMenu(menu.items[menu.selectedIndex], labels[16], menu, null);
                        showMenu(detailMenu);
                        return;
                    }
                    enterScreen(3, 5, 0);
                    difficultyMenu.selectedIndex = 0;
                    return;
                }
                if (menu == difficultyMenu_choose || menu == restartNode) {
                    // On restartNode the test is reversed: an empty slot only shows the labels[15]
                    // message, and a saved one is started with mode 1.
                    if (menu.items[menu.selectedIndex].indexOf(45) == -1) {
                        showMenu(createMenu(labels[14], labels[15], menu, null));
                        return;
                    }
                    enterScreen(3, 5, 1);
                    difficultyMenu.selectedIndex = 0;
                    return;
                }
                if (menu == menuNode) {
                    if (label == labels[17]) {
                        showHud = false;
                        menu.setLabel(labels[18]);
                        BaseCanvas.stopSound(1);
                        return;
                    }
                    if (label == labels[18]) {
                        showHud = true;
                        menu.setLabel(labels[17]);
                        // The music track depends on state: 0 with no game, 2 while the game is
                        // enabled, else 1.
                        if (game == null) {
                            BaseCanvas.playSound(3, 0);
                            return;
                        }
                        if (CalendarScreen.enabled) {
                            BaseCanvas.playSound(3, 2);
                            return;
                        }
                        BaseCanvas.playSound(3, 1);
                        return;
                    }
                } else if (menu == confirmMenu) {
                    if (label == labels[26]) {
                        running = false;
                        return;
                    }
                    if (label == labels[27]) {
                        showMenu(startNode);
                        return;
                    }
                } else {
                    if (menu == segmentB) {
                        if (label == labels[26]) {
                            showHud = true;
                        } else if (label == labels[27]) {
                            showHud = false;
                        }
                        // The sound menu is rebuilt so its single entry matches the new showHud
                        // value.
                        initSoundMenu();
                        Utils utils = this;
                        saveRecord(0, null);
                        utils.enterScreen(0, 5, -1);
                        return;
                    }
                    if (menu == humanControl) {
                        // The chosen index picks the file name at the same position as the display
                        // name.
                        loadLanguage(getTeamName[humanControl.selectedIndex]);
                        Utils utils = this;
                        getTeamName = null;
                        utils.humanControl = null;
                        Utils utils1 = this;
                        showMenu(segmentB);
                        hideLoading();
                    }
                }
            }
        }
    }

    private static Ball createMenu(String title, String text, Ball parent, Ball alternate) {
        Ball menu;
        (menu = new Ball(title, wrapText(text, 192, 0), 2)).parent = parent;
        menu.alternate = alternate;
        return menu;
    }

}
