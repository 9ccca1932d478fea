/*
 * Background Android service that keeps two UDP discovery loops running, one per adapter, each on
 * its own thread with its own socket. Each loop broadcasts the adapter's request about every 2
 * seconds, parses replies into DiscoveredCard objects, and either reports them to CardManager or
 * answers the card with the reply packet the adapter prepared. After every tick a message is
 * posted so CardManager.notifyChanged runs on the handler's thread. A Wi-Fi lock is held from
 * onCreate until onDestroy, which also closes both sockets to end the loops.
 */
package com.fenvinor.applibs.service.imp;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.DiscoveredCard;
import com.fenvinor.applibs.transmit.BusyTimeout;
import com.fenvinor.applibs.service.TickAdapter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class TickService extends Service {

    private WifiManager.WifiLock wifiLock;

    /**
     * Created in onStartCommand, so it binds to the main thread's looper and notifyChanged runs
     * there.
     */
    private static class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            CardManager.getInstance().notifyChanged();
        }
    }

    private static class TickRunnable implements Runnable {

        private DatagramSocket socket;
        private TickAdapter adapter;
        private DatagramPacket receivePacket;
        private boolean stopped = false;
        /**
         * Time of the last completed tick; 0 makes the first loop pass tick at once.
         */
        private long lastTickTime = 0;
        private Handler handler;
        private ConnectivityManager connectivityManager;

        public TickRunnable(Handler handler, Context context, TickAdapter adapter) throws SocketException {
            this.handler = handler;
            this.adapter = adapter;
            socket = new DatagramSocket();
            // The 2-second receive timeout doubles as the tick interval when no replies arrive.
            socket.setSoTimeout(2000);
            // One 1500-byte buffer is reused for every receive, so a parsed packet's data is only
            // valid until the next receive.
            byte data[] = new byte[1500];
            receivePacket = new DatagramPacket(data, data.length);
            connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        }

        private void sendPacket(DatagramPacket packet) {
            try {
                socket.send(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing the socket unblocks receive with an exception, after which the loop sees stopped
         * and exits.
         */
        public void stop() {
            stopped = true;
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    // With replies arriving every 500 ms, this check still ticks only once per 2
                    // seconds; when nothing arrives, the timeout branch below ticks instead.
                    if (lastTickTime + 2000 <= System.currentTimeMillis()) {
                        sendTick();
                    }
                    socket.receive(receivePacket);
                    handlePacket(receivePacket);
                } catch (SocketTimeoutException e) {
                    sendTick();
                } catch (Exception e) {

                }
            }
        }

        /**
         * A null parse result is dropped; a card not marked valid is reported and also sent its
         * reply if it has one, while a valid card is reported when already online or when it has
         * no reply, and otherwise only its reply is sent.
         */
        private void handlePacket(DatagramPacket packet) {
            DiscoveredCard card = adapter.parsePacket(packet);
            if (card != null) {
                if (!card.valid) {
                    CardManager.getInstance().onCardEvent(card);
                    if (card.packet != null) {
                        sendPacket(card.packet);
                    }
                } else {
                    Card c = CardManager.getInstance().findCard(card.cardId);
                    if ((c != null && c.isOnline()) || card.packet == null) {
                        CardManager.getInstance().onCardEvent(card);
                    } else {
                        sendPacket(card.packet);
                    }
                }
            }
        }

        private void sendTick() {
            // adapter type 0 is the simple color card
            if (BusyTimeout.isBusy() && adapter.getType() == 0) {
                Log.d("TickRunnable", "findCard:: single color socket busy now, stop tick.");
                return;
            }
            // Only the broadcast depends on Wi-Fi; the tick counters, the change message and
            // lastTickTime update either way.
            if (isWifiConnected()) {
                sendPacket(adapter.getRequestPacket());
            }
            if (adapter.getType() == 0) {
                Card.onSendSCTick();
            } else {
                Card.onSendFCTick();
            }
            this.handler.sendMessage(Message.obtain());
            lastTickTime = System.currentTimeMillis();
        }

        @SuppressLint("MissingPermission")
        private boolean isWifiConnected() {
            try {
                NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return info != null && info.isConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

    }

    private TickRunnable simpleColorTick;
    private TickRunnable fullColorTick;
    private Thread simpleColorThread;
    private Thread fullColorThread;

    @Override
    public void onCreate() {
        // The lock is acquired once per service instance and released in onDestroy.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wifiLock = wm.createWifiLock("FenvinorWifiLock");
            wifiLock.acquire();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A SocketException leaves the failing runnable null; a thread built on it then runs
        // nothing and exits at once.
        if (simpleColorTick == null || fullColorTick == null) {
            try {
                if (simpleColorTick == null) {
                    simpleColorTick = new TickRunnable(new TickHandler(), this, new SimpleColorTickAdapter());
                }
                if (fullColorTick == null) {
                    fullColorTick = new TickRunnable(new TickHandler(), this, new FullColorTickAdapter());
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        // Threads are restarted only when missing or finished, so repeated start commands do not
        // spawn duplicates; a restarted thread reuses the same runnable and socket.
        if (simpleColorThread == null || !simpleColorThread.isAlive()) {
            simpleColorThread = new Thread(simpleColorTick);
            simpleColorThread.start();
        }
        if (fullColorThread == null || !fullColorThread.isAlive()) {
            fullColorThread = new Thread(fullColorTick);
            fullColorThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (simpleColorTick != null) {
            simpleColorTick.stop();
        }
        if (fullColorTick != null) {
            fullColorTick.stop();
        }
    }
}
