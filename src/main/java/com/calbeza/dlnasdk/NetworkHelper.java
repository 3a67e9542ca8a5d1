/*
 * Finds this device's IPv4 address on its Wi-Fi interface and resolves HTTP redirects.
 * getLocalIpAddress returns the first non-loopback IPv4 address of the interface picked by
 * findActiveInterface, which matches each interface address against WifiManager's IP using
 * bytesToInt. The result is cached in a static field, and activeInterface is kept as a public side
 * result. followRedirectsUpTo follows Location headers for a bounded number of hops.
 * DLNAController.getContext() must be set before the first lookup.
 */
package com.calbeza.dlnasdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkHelper
{
  
  /**
   * Set by each uncached getLocalIpAddress call; null when no interface matched.
   */
  public static NetworkInterface activeInterface;
    
  private static String cachedAddress = null;
  private static Integer lastAddressCode = -1000;

  /**
   * Return current device IP address
   */
  public static String getLocalIpAddress() {
    try {
      // Once an address is found, every later call returns it without looking at the interfaces
      // again.
      if(!TextUtils.isEmpty(cachedAddress))
        return cachedAddress;
      activeInterface = findActiveInterface();
      if (activeInterface != null) {
        ArrayList<InetAddress> inetAddresses = Collections.list(activeInterface.getInetAddresses());
        for (InetAddress inetAddress : inetAddresses) {
          // Upper-casing only changes hex letters, so IPv4 text is unchanged.
          String address = inetAddress.getHostAddress().toUpperCase();
          if (!inetAddress.isLoopbackAddress() && org.apache.http.conn.util.InetAddressUtils.isIPv4Address(address)) {
            cachedAddress = address;
            return address;
          }
        }
      }
      
    } catch (Exception ex) {
      // Any exception, including one from a null context, gives null and leaves the cache empty,
      // so the next call retries.
      return null;
    }
    return null;
  }

  private static NetworkInterface findActiveInterface() {
    NetworkInterface activeInterface = null;
    Enumeration<NetworkInterface> networkInterfaces;

    WifiManager wifiManager = (WifiManager) DLNAController.getContext().getSystemService(Context.WIFI_SERVICE);

    try {
      networkInterfaces = NetworkInterface.getNetworkInterfaces();
    } catch (SocketException ex) {
      return null;
    }
    
    int wifiIpInt = wifiManager.getConnectionInfo().getIpAddress();
    int networkOrderWifiIpInt = Integer.reverseBytes(wifiIpInt);

    while (networkInterfaces.hasMoreElements()) {
      activeInterface = networkInterfaces.nextElement();
      Enumeration<InetAddress> inetAddresses = activeInterface.getInetAddresses();
      
      
      
      while (inetAddresses.hasMoreElements()) {
        InetAddress inetAddress = inetAddresses.nextElement();        
        
        // A 16-byte IPv6 address is compared on its first four bytes only; arrays shorter than
        // four bytes give -1.
        int intInetAddr = bytesToInt(inetAddress.getAddress(), 0);
        
        if(intInetAddr == wifiIpInt || intInetAddr == networkOrderWifiIpInt) {
          return activeInterface;
        }
        
      }
    }

    // Reached when no address matched either form, for example when Wi-Fi has no address.
    return null;
  }

  static int bytesToInt(byte[] bytes, int offset)
  {
    if(bytes == null || (bytes.length - offset) < 4)
      return -1;

    // Builds a big-endian int; & 0xFF stops sign extension of negative bytes. Sums past
    // Integer.MAX_VALUE wrap negative (192.x gives a negative int), which is harmless because only
    // bit equality is checked.
    int b1 = (bytes[offset] & 0xFF) << 24;
    int b2 = (bytes[offset + 1] & 0xFF) << 16;
    int b3 = (bytes[offset + 2] & 0xFF) << 8;
    int b4 = (bytes[offset + 3] & 0xFF);
    return b1 + b2 + b3 + b4;
  }


  /* HTTP/HTTPS redirect resolution */

  public static final int FOLLOW_REDIRECT_NUMBER = 5;

  /**
   * Allows at most five redirect responses.
   */
  public static String followRedirects(String uri) {
    return followRedirectsUpTo(uri, FOLLOW_REDIRECT_NUMBER);
  }

  public static String followRedirectsUpTo(String uri, int maxHops) {
    if (uri == null) {
      return null;
    }

    try {
      // Paths starting with "/" are local and returned unchanged without any request.
      if (!uri.startsWith("/")) {
        HttpURLConnection con = (HttpURLConnection) (new URL(uri).openConnection());
        // Automatic following is off, so each 3xx response is seen here and counted against
        // maxHops.
        con.setInstanceFollowRedirects(false);

        switch (con.getResponseCode()) {
          case HttpURLConnection.HTTP_MOVED_PERM:
          case HttpURLConnection.HTTP_MOVED_TEMP:
          case HttpURLConnection.HTTP_SEE_OTHER:
          case 307:
            final String location = con.getHeaderField("Location");
            // maxHops counts requests. With 1 the Location is returned without fetching it; with 2
            // that Location is fetched once more. A 3xx without a Location header gives null,
            // which recursion also returns as null.
            return (maxHops <= 1) ? location : followRedirectsUpTo(location, maxHops - 1);

          default:
            // Every other status, errors included, returns the URI of this hop.
            return uri;
        }
      }
    } catch (Exception e) {
      // on failure the original address is kept
    }
    return uri;
  }
}
