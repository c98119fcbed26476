/*
 * Reports whether the device has an active network that is both available and connected, as given
 * by ConnectivityManager, and keeps the answer in the connected field of the shared instance.
 */
package app.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
    public static NetworkChecker instance = new NetworkChecker();
    public boolean connected = false;
    public ConnectivityManager connectivityManager;
    public boolean isOnline(Context context) {
        // If the lookup throws, the exception is logged and the previous connected value is
        // returned unchanged.
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }
        } catch(Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }
}
