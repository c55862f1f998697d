/**
 * A menu node of the title and pause menus.
 * style 0 is a root menu, 1 a submenu (showMenu gives it the menu it was opened from as parent),
 * 2 a text page whose items are wrapped lines.
 */
public final class Ball {

    public String title;
    public String[] items;
    /** Selected item; on a text page, the first line shown. */
    public int selected;
    public int style;
    /** Where the back key (128) goes. */
    public Ball parent;
    /** Opened by fire/OK instead of handleMenuSelect. */
    public Ball submenu;
    /** The next page of a text page, opened by OK. */
    public Ball alternate;

    /**
     * The items array is kept as given, not copied, so setLabel writes into the caller's array.
     */
    public Ball(String title, String[] items, int style) {
        this.title = title;
        this.items = items;
        this.style = style;
    }

    /**
     * Replaces the selected item's label with the very String given: menu code compares labels
     * with ==, so no copy may be made.
     */
    public void setLabel(String label) {
        // selected must be a valid index into items, or this throws
        // ArrayIndexOutOfBoundsException.
        items[selected] = label;
    }
}
