package net.garrerex.almancak.pojo;

/**
 * Menu ogesi: baslik ve ikon kaynagi.
 * 
 */
public class DrawerMenu {
    /**
     * Text shown for the menu item.
     */
    public String title;
    /**
     * Drawable resource id for the icon; stays 0 if never set.
     */
    public int iconId;
}
