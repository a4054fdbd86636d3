/*
 * Answers questions about the device's current network: whether any network is up, whether it is
 * Wi-Fi or mobile, and whether its type counts as fast. A single instance holds a context set by
 * with(), and every query reads the active NetworkInfo through getNetworkInfo(), so with() has to
 * be called before any query. The is… queries catch every exception, log it and answer false, so
 * they report "not connected" rather than throw when the module was never set up.
 */
package com.velneza.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.velneza.sdk.common.AgLog;

public class Connectivity {
    /**
     * Shared by all static queries; it is null until with() runs and is replaced on each later
     * with() call.
     */
    private static Connectivity mInstance = null;
    private Context mContext;

    private Connectivity() {

    }

    /**
     * Keeps the context exactly as passed; unlike GlobalSettings, no conversion to the application
     * context is done here.
     */
    private Connectivity(Context context) {
        mContext = context;
    }

    /**
     * Fails fast with IllegalStateException instead of returning null, so a caller that skipped
     * with() gets a clear error.
     */
    public static Connectivity getInstance() {
        if (mInstance == null)
            throw new IllegalStateException("Connectivity module should be initialized using Connectivitiy.with(context) before usage");

        return mInstance;
    }

    /**
     * Unlike the is… queries, this one does not catch anything. It throws if with() was never
     * called, and it returns what the connectivity service reports, which is null when no network
     * is active.
     */
    public static NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) Connectivity.getInstance().mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        boolean connected = false;
        NetworkInfo info = null;

        // The null check is needed because an absent active network comes back as null; that case
        // and any thrown exception both leave the answer false.
        try {
            info = getNetworkInfo();

            if (info != null && info.isConnected()) {
                connected = true;
            }
        } catch (Exception e) {
            AgLog.e("Connectivity.isConnected : " + e);
        }

        return connected;
    }

    public static boolean isConnectedFast() {
        boolean fast = false;
        NetworkInfo info = null;

        try {
            info = getNetworkInfo();

            // All three must hold: an active network, a connected state and a type/subtype that
            // isConnectionFast accepts. For example, mobile with LTE gives true and mobile with
            // EDGE gives false.
            if (info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype())) {
                fast = true;
            }
        } catch (Exception e) {
            AgLog.e("Connectivity.isConnectedFast : " + e);
        }

        return fast;
    }

    public static boolean isConnectedMobile() {
        boolean mobileNetwork = false;
        NetworkInfo info = null;

        try {
            info = getNetworkInfo();

            // Only the network type is checked here; the subtype, and so the speed, plays no part.
            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                mobileNetwork = true;
            }
        } catch (Exception e) {
            AgLog.e("Connectivity.isConnectedMobile : " + e);
        }

        return mobileNetwork;
    }

    public static boolean isConnectedWifi() {
        boolean wifiCon = false;
        NetworkInfo info = null;

        try {
            info = getNetworkInfo();

            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiCon = true;
            }
        } catch (Exception e) {
            AgLog.e("Connectivity.isConnectedWifi : " + e);
        }

        return wifiCon;
    }

    /**
     * A pure lookup that needs no instance. Wi-Fi is always fast, mobile depends on the radio
     * subtype, and every other type, such as Ethernet or Bluetooth, counts as slow.
     */
    public static boolean isConnectionFast(int type, int subType) {
        boolean fast = false;

        if (type == ConnectivityManager.TYPE_WIFI) {
            fast = true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // 1xRTT, CDMA, EDGE, GPRS and iDEN are slow; EV-DO 0/A/B, HSDPA, HSUPA, HSPA, HSPA+,
            // UMTS, eHRPD and LTE are fast.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    fast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    fast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    fast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    fast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    fast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    fast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    fast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    fast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    fast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    fast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    fast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    fast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    fast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    fast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    fast = true;
                    break;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Any subtype not named above, along with UNKNOWN, falls here and counts as slow.
                default:
                    fast = false;
                    break;
            }
        } else {
            fast = false;
        }

        return fast;
    }

    /**
     * Must run before any query; calling it again swaps in a new instance that holds the new
     * context.
     */
    public static void with(Context context) {
        mInstance = new Connectivity(context);
    }
}
