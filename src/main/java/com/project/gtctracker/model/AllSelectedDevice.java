package com.project.gtctracker.model;

/**
 * How many devices are selected in the all, online and offline device tabs.
 */
public class AllSelectedDevice {

    private static int sizeAll;
    private static int sizeOnline;
    private static int sizeOffline;

    /**
     * The number selected in the all-devices tab.
     */
    public static int getSizeAll() {
        return sizeAll;
    }

    /**
     * Sets the number selected in the all-devices tab.
     */
    public static void setSizeAll(int size) {
        sizeAll = size;
    }

    /**
     * The number selected in the online tab.
     */
    public static int getSizeOnline() {
        return sizeOnline;
    }

    /**
     * Sets the number selected in the online tab.
     */
    public static void setSizeOnline(int size) {
        sizeOnline = size;
    }

    /**
     * The number selected in the offline tab.
     */
    public static int getSizeOffline() {
        return sizeOffline;
    }

    /**
     * Sets the number selected in the offline tab.
     */
    public static void setSizeOffline(int size) {
        sizeOffline = size;
    }
}
