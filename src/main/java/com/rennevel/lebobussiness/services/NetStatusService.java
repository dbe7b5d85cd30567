/*
 * Polls the device's network state every 10 seconds on a background HandlerThread. Each poll
 * records in static fields whether a network is connected, whether Wi-Fi is connected and the
 * current IP address. onCreate starts the thread and its NetStatusHandler, and onStart posts
 * message 0. Every run of message 0 reschedules itself, so polling continues until onDestroy quits
 * the looper. The handler's work and the teardown hold the same lock, so the handler is never
 * cleared in the middle of a poll.
 */
package com.rennevel.lebobussiness.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetStatusService extends Service {

    private static boolean connectable = false;
    private static boolean wifiConnected;
    private static boolean connectivityChecked = false;
    private static String ipAddress;
    /**
     * 10 * 1000 = 10,000 ms between polls.
     */
    private final long pollIntervalMs = 1000 * 10;
    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetworkInfo;
    private NetStatusHandler handler;
    private HandlerThread handlerThread;


    private String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * Returns the first non-loopback address of any interface, IPv4 or IPv6, in the order the
     * system lists them; returns null when none is found or the interfaces can't be read.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("NetStatusService", "NetStatusService started!");
        handlerThread = new HandlerThread("NetStatusThread");
        handlerThread.start();
        // 处理器实例，运行在HandlerThread中。
        handler = new NetStatusHandler(handlerThread.getLooper());

        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NetStatusService", "onDestroy AlarmGetService");
        // A string literal is interned, so this locks the same object as handleMessage; teardown
        // waits for a running poll to finish.
        synchronized ("lock") {
            // Drop pending polls before quitting the looper so no delayed message 0 stays queued.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            handlerThread.getLooper().quit();
            handlerThread = null;
        }
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Starts polling; from here the message reschedules itself.
        handler.sendEmptyMessage(0);

    }

    private class NetStatusHandler extends Handler {

        public NetStatusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized ("lock") {
                super.handleMessage(msg);
                synchronized (msg) {
                    switch (msg.what) {
                        case 0:
                            if (connectivityManager == null) {// ConnectivityManager未获取时重新获取，仍失败则延时后再尝试
                                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (connectivityManager == null) {
                                    sendEmptyMessageDelayed(0, pollIntervalMs);
                                }
                                break;
                            }
                            //获取当前网络状态
                            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo == null) {// 无可用网络
                                connectable = false;// 网络不可用
                                wifiConnected = false;// wifi不可用
                                sendEmptyMessageDelayed(0, pollIntervalMs);
                            } else {// 判断是否为wifi连接
                                // connectable reflects the active network of any type, while
                                // wifiConnected checks the Wi-Fi network separately.
                                connectable = activeNetworkInfo.isConnected();
                                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                // When no Wi-Fi network info exists, ipAddress keeps its previous
                                // value.
                                if (wifiNetworkInfo == null) {
                                    wifiConnected = false;
                                } else {
                                    wifiConnected = wifiNetworkInfo.isConnected();
                                    if (wifiNetworkInfo.isConnected()) {// wifi可用
                                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                        // getIpAddress returns the Wi-Fi IPv4 address packed into
                                        // an int, which intToIp turns into dotted text.
                                        ipAddress = intToIp(wifiInfo.getIpAddress());

                                    } else {
                                        // Wi-Fi info is present but not connected, so the address
                                        // is taken from the interface scan instead.
                                        ipAddress = getLocalIpAddress();
                                    }
                                }

                                Log.d("NetStatusService", "bConnectable = " + connectable);
                                // Reschedule so the poll repeats every pollIntervalMs.
                                sendEmptyMessageDelayed(0, pollIntervalMs);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }


    }

}
