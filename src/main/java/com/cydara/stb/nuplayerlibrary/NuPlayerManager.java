/*
 * Lazily creates one shared instance and caches a device identifier in it. getUniqueID tries eth0,
 * then wlan0, and writes the first non-empty hardware address as hex. The result, including the
 * serial-number fallback, is worked out once and then reused for the life of the process. Both
 * methods are synchronized, so concurrent first calls create and compute only once.
 */
package com.cydara.stb.nuplayerlibrary;

import android.os.Build;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Locale;

/**
 * Device facts of the set-top box the NuPlayer runs on.
 */
public class NuPlayerManager {
    private static NuPlayerManager instance;
    private String uniqueID;

    public static synchronized NuPlayerManager getInstance() {
        if (instance == null) {
            instance = new NuPlayerManager();
        }
        return instance;
    }

    /**
     * The box's Ethernet MAC address (Wi-Fi when there is no Ethernet) as upper-case hex digits;
     * the serial number when neither can be read.
     */
    public synchronized String getUniqueID() {
        if (uniqueID == null) {
            // The order sets the preference. wlan0 is used only when eth0 is absent, has no
            // address or throws.
            for (String name : new String[]{"eth0", "wlan0"}) {
                try {
                    NetworkInterface networkInterface = NetworkInterface.getByName(name);
                    byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
                    if (mac != null && mac.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (byte b : mac) {
                            // Writes two digits per byte with no separators, so a six-byte address
                            // gives 12 characters.
                            builder.append(String.format(Locale.US, "%02X", b));
                        }
                        uniqueID = builder.toString();
                        break;
                    }
                } catch (SocketException e) {
                    // try the next interface
                }
            }
            if (uniqueID == null) {
                uniqueID = Build.SERIAL;
            }
        }
        return uniqueID;
    }
}
