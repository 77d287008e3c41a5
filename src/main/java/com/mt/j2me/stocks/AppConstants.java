package com.mt.j2me.stocks;

/**
 * Process-wide mutable settings; every field is static and writable from any class.
 */
public final class AppConstants {

    public static String userName = "";
    public static String clientId = "";
    public static String sessionKey = "";
    public static int pollInterval = 1;
    public static String appVersion = "0010";
    public static int refreshRate = 1;
    public static String serverUrl = "";
  
    public static int errorCode = 0;
    public static String lastMessage = "";
}
