/*
 * Holds the shared "NA" string constant, which is implicitly public static final.
 */
package net.garrerex.almancak.extras;

public interface Constans {

	String NA = "NA";

}
