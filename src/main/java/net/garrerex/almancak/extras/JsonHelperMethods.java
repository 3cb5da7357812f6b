/*
 * An empty class with no members and nothing to call.
 */
package net.garrerex.almancak.extras;

public class JsonHelperMethods {
}
