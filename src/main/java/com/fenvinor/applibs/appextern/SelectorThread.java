/*
 * Runs one background thread that owns an NIO Selector and serves reads for every registered
 * DeviceConnection. register queues a handler and channel pair in a pending state. Each loop pass
 * first calls updateRegistrations, which asks pending handlers to connect and registers their
 * channel for OP_READ once connect leaves the status at success. The thread then waits up to one
 * second in select and calls readData on the handler of each readable channel. The registrations
 * list is shared between callers and the thread and guarded by the instance's monitor.
 */
package com.fenvinor.applibs.appextern;

import com.fenvinor.applibs.appextern.DeviceConnection.ConnectionStatus;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.List;

public class SelectorThread extends Thread {
    private enum ChannelState {
        kConnecting,
        kDisconnecting
    };

    private class Registration {
        public DeviceConnection handler = null;
        public SocketChannel channel = null;

        /**
         * Entries start in kDisconnecting and move to kConnecting once their channel is registered
         * with the selector; after that updateRegistrations leaves them alone.
         */
        public ChannelState state = ChannelState.kDisconnecting;
    }

    private static volatile SelectorThread instance = null;
    private List<Registration> registrations;
    private Selector selector;
    private boolean stopped;

    /**
     * Double-checked locking on the volatile field: the first caller builds the instance and
     * starts its thread, and later callers get the same running thread.
     */
    public static SelectorThread getInstance()
    {
        if (instance == null) {
            synchronized (SelectorThread.class) {
                if (instance == null) {
                    instance = new SelectorThread();
                    instance.start();
                }
            }
        }
        return instance;
    }

    /**
     * Null arguments are ignored. Duplicates are not checked, so each call adds a new pending
     * entry, picked up on the thread's next pass.
     */
    public synchronized void register(DeviceConnection handler, SocketChannel channel) {
        if (handler == null || channel == null) {
            return;
        }

        Registration reg = new Registration();
        reg.handler = handler;
        reg.channel = channel;

        registrations.add(reg);
    }

    /**
     * Matches by reference on both handler and channel and removes at most the first such entry.
     */
    public void unregister(DeviceConnection handler, SocketChannel channel) {
        synchronized (this) {
            final int nCount = registrations.size();
            for (int i = 0; i < nCount; ++i) {
                Registration reg = registrations.get(i);

                if (reg.handler == handler && reg.channel == channel) {
                    registrations.remove(i);

                    break;
                }
            }
        }
    }

    @Override
    public void run()
    {
        // If Selector.open failed in the constructor, selector is null and the thread ends at
        // once.
        if (selector == null) {
            return;
        }

        while (!stopped) {
            try {
                updateRegistrations();

                // With no keys there is nothing to select on, so it sleeps a second and loops back
                // to look for new registrations.
                if (selector.keys().isEmpty()) {
                    sleep(1000);
                    continue;
                }
                // The one-second timeout makes pending registrations get a connect attempt about
                // once a second even while no data arrives.
                int selectCount = selector.select(1000);
                if (selectCount == 0) {
                    continue;
                }

                for (SelectionKey key : selector.selectedKeys()) {
                    if (key == null) {
                        continue;
                    }

                    SocketChannel channel = (SocketChannel)key.channel();
                    DeviceConnection handler = findHandler(channel);
                    // A ready channel with no entry (for example one already unregistered) is
                    // skipped without reading.
                    if (handler == null) {
                        removeByChannel(channel);
                        continue;
                    }

                    if (key.isReadable()) {
                        handler.readData();
                    }
                }

                // The selector never removes handled keys from its selected set, so without this
                // clear the same keys would be reported again on the next pass.
                selector.selectedKeys().clear();
            } catch (final Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Runs on the selector thread with the lock held, so a slow connect blocks register and
     * unregister callers until it returns. A handler whose connect does not reach success stays
     * pending and is retried on the next pass. Null entries are removed, with the index and count
     * stepped back so none is skipped.
     */
    private void updateRegistrations() throws ClosedChannelException {
        synchronized (this) {
            int nCount = registrations.size();
            for (int i = 0; i < nCount; ++i) {
                Registration reg = registrations.get(i);

                if (reg == null) {
                    registrations.remove(i);
                    --i;
                    --nCount;
                    continue;
                }

                if (reg.state == ChannelState.kDisconnecting) {
                    if (reg.handler != null) {
                        reg.handler.connect();
                        if (reg.handler.getStatus() == ConnectionStatus.success) {
                            reg.channel.register(selector, SelectionKey.OP_READ);
                            reg.state = ChannelState.kConnecting;
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search by channel reference; returns null when no entry holds that channel.
     */
    private DeviceConnection findHandler(SocketChannel channel) {
        synchronized (this) {
            if (channel == null) {
                return null;
            }

            Registration reg = null;

            int handlerCount = registrations.size();
            for (int i = 0; i < handlerCount; ++i) {
                reg = registrations.get(i);

                if (reg.channel == channel) {
                    break;
                } else {
                    reg = null;
                }
            }

            if (reg == null) {
                return null;
            }

            return reg.handler;
        }
    }

    private void removeByChannel(SocketChannel channel) {
        synchronized (this) {
            int nCount = registrations.size();
            for (int i = 0; i < nCount; ++i) {
                Registration reg = registrations.get(i);

                if (reg.channel == channel) {
                    registrations.remove(i);

                    break;
                }
            }
        }
    }

    /**
     * A failed Selector.open is only printed, leaving selector null, which run checks before
     * looping.
     */
    private SelectorThread()
    {
        try {
            selector = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
        }

        stopped = false;

        registrations = new LinkedList<Registration>();
    }
}
