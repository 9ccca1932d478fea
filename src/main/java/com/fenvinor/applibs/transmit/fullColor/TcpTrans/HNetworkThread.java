/*
 * Runs one shared background thread that serves the TCP clients' sockets through a single NIO
 * selector. Clients register a client-and-socket pair. On each pass the thread connects pending
 * clients and registers their sockets for reads, then waits up to a second and hands each readable
 * socket to its client's DisposeReadSignal. The session list is shared between caller threads and
 * this thread and is guarded by the instance lock through synchronized methods.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HNetworkThread extends Thread {
    /**
     * Milliseconds; used both as the idle sleep and as the select wait, so a newly queued session
     * is picked up within about a second.
     */
    private static final int SELECT_TIME_OUT = 1000;

    private static volatile HNetworkThread instance_ = null;

    // 单例模式
    public static HNetworkThread GetInstance() {
        if (instance_ == null) {
            synchronized (HNetworkThread.class) {
                if (instance_ == null) {
                    instance_ = new HNetworkThread();
                    instance_.start();
                }
            }
        }
        return instance_;
    }

    // 多路复用选择器
    private Selector selector_;
    // 是否退出线程
    private boolean quitFlag_;

    // 注册多路复用的Tcp通信客户端的SOCKET
    public synchronized void RegisterSelect(HTcpClient client, SocketChannel sc) {
        if (client == null || sc == null) {
            return ;
        }
        HListenSession session = new HListenSession();
        session.client_ = client;
        session.clientSocket_ = sc;
        listens_.add(session);
    }

    // 取消多路复用的Tcp通信客户端的SOCKET
    public synchronized void UnregisterSelect(HTcpClient client, SocketChannel sc) {
        int size = listens_.size();
        for (int i = 0; i < size; i++) {
            HListenSession session = listens_.get(i);
            if (session.client_ == client && session.clientSocket_ == sc) {
                listens_.remove(i);
                break;
            }
        }
    }

    @Override
    public void run() {
        // If Selector.open failed in the constructor, run returns at once and queued sessions are
        // not served.
        if (selector_ == null) {
            return ;
        }

        while (!quitFlag_) {
            try {
                // 先检查需要注册的列表
                DisposeListenList();

                // With no registered keys there is nothing to select on, so the loop sleeps and
                // retries, which also paces connection retries.
                if (selector_.keys().isEmpty() == true) {
                    Thread.sleep(SELECT_TIME_OUT);
                    continue;
                }

                int selectCount = selector_.select(SELECT_TIME_OUT);
                if (selectCount != 0) {
                    Set<SelectionKey> selectedKeys = selector_.selectedKeys();

                    for (SelectionKey sk : selectedKeys) {
                        if (sk == null) {
                            continue;
                        }
                        SocketChannel sc = (SocketChannel)sk.channel();
                        HTcpClient client = FindTcpClient(sc);
                        // 该避免错误的SOCKET一直占用CPU资源，直接移除
                        if (client == null) {
                            RemoveSession(sc);
                            continue;
                        }

                        try {
                            if (sk.isReadable()) {
                                client.DisposeReadSignal();
                            }
                        } catch (CancelledKeyException e) {
                            continue;
                        }
                    }
                    // Selected keys must be cleared by hand, or the same keys would be reported
                    // again after the next select.
                    selector_.selectedKeys().clear();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    private enum HConnectStatus {
        kConnecting ,       // 正常连接中
        kDisconnecting      // 断开连接
    }


    private class HListenSession {
        public HTcpClient client_;
        public SocketChannel clientSocket_;
        public HConnectStatus status_;

        public HListenSession() {
            client_ = null;
            clientSocket_ = null;
            status_ = HConnectStatus.kDisconnecting;
        }
    }

    // 需要注册的列表
    private List<HListenSession> listens_;

    /**
     * A session whose Connect fails stays kDisconnecting and is retried on every pass. Connect
     * runs while the instance lock is held, so RegisterSelect and UnregisterSelect callers wait
     * until it returns.
     */
    private synchronized void DisposeListenList() throws IOException, InterruptedException {
        int size = listens_.size();
        for (int i = 0; i < size; i++) {
            HListenSession session = listens_.get(i);
            if (session == null) {
                listens_.remove(i);
                i--;
                size--;
                continue;
            }

            // 需要连接的客户端
            if (session.status_ == HConnectStatus.kDisconnecting && session.client_ != null) {
                session.client_.Connect();
                if (session.client_.GetErrorCode() == HTcpClient.HErrorCode.success) {
                    session.clientSocket_.register(selector_, SelectionKey.OP_READ);
                    session.status_ = HConnectStatus.kConnecting;
                }
            }
        }
    }

    /**
     * Compares sockets by reference and returns the client of the first matching session, or null
     * when none holds that socket.
     */
    private synchronized HTcpClient FindTcpClient(SocketChannel sc) {
        if (sc == null) {
            return null;
        }

        HListenSession session = null;
        HTcpClient client = null;
        int listenCount = listens_.size();
        for (int i = 0; i < listenCount; i++) {
            HListenSession session1 = listens_.get(i);
            if (session1.clientSocket_ == sc) {
                session = session1;
                break;
            }
            session = null;
        }

        if (session != null) {
            client = session.client_;
        }
        return client;
    }

    private synchronized void RemoveSession(SocketChannel sc) {
        int listenCount = listens_.size();
        for (int i = 0; i < listenCount; i++) {
            HListenSession session = listens_.get(i);
            if (session.clientSocket_ == sc) {
                listens_.remove(i);
                break;
            }
        }
    }

    /**
     * Private, so GetInstance is the only way to create the thread; a failed Selector.open leaves
     * selector_ null, which run checks before looping.
     */
    private HNetworkThread() {
        try {
            selector_ = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
        quitFlag_ = false;
        listens_ = new LinkedList<>();
    }
}
