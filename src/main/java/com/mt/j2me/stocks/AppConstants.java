/*
 * Holds app-wide settings as public mutable statics (server and broadcast addresses, stream and
 * connection modes, version strings, a message counter) that any class can read or reassign.
 */
package com.mt.j2me.stocks;

public final class AppConstants {

    public static String serverAddress = "";
    public static String broadcastAddress = "";
    public static String broadcastUrl = "";
    public static int streamMode = 1;
    public static String appVersion = "0010";
    public static int connectionType = 1;
    public static String connectionSuffix = "";
  
    public static int messageCount = 0;
    public static String midletVersion = "";
}
