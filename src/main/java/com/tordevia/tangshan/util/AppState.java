package com.tordevia.tangshan.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * State of the transit-card session, shared by its screens.
 */
public class AppState
{
    public static boolean DEBUG = false;
    public static String imei = "";
    public static String userId;
    public static String terminalId;
    public static String sessionId;
    public static boolean sessionDebug;
    public static boolean IS_HAS_CERT = false;
    public static boolean IS_HAS_RSAPUBKEY_FROMSERVER = false;
    /**
     * True once the session key (key) has been agreed with the server.
     */
    public static boolean isInit = false;
    public static BigInteger RSA_MODULUS;
    public static String RSA_PUBLIC;
    public static String key = "";
    public static String cityNo;
    public static String scityNo;
    /**
     * The recharge amounts the server allows.
     */
    public static List<String> LIST = new ArrayList<String>();
    /**
     * True once the start-up chain has stored the city list; the tiles need it.
     */
    public static boolean IS_CAN_ONLINEDO = false;
    public static boolean LOGIN_CANCEL_FALG = false;
}
