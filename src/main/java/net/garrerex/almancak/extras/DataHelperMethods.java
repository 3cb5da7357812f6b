/*
 * Supplies the drawer menu list through the static FrontMenu, branching on
 * HelperMethods.isAppPaid.
 */
package net.garrerex.almancak.extras;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.DrawerMenu;

public class DataHelperMethods {

	private VolleySingleton volleySingleton;
	private RequestQueue requestQueue;

	private static ArrayList<DrawerMenu> menuList = new ArrayList<DrawerMenu>();

	/* Front Menu (Drawer Menu) */

	public static ArrayList<DrawerMenu> FrontMenu() {

		// A new list is assigned on every call, so a list handed out earlier is not changed by
		// later calls.
		menuList = new ArrayList<DrawerMenu>();
		if (HelperMethods.isAppPaid()) {
		}

		return menuList;

	}

}
