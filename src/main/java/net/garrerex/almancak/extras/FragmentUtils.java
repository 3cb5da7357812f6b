package net.garrerex.almancak.extras;

/**
 * Holds process-wide static state only; animations stay enabled until set true.
 */
public class FragmentUtils {
    //global flag for turning fragment animations off
    public static boolean mDisableFragmentAnimations = false;
}
