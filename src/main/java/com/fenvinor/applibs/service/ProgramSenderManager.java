/*
 * Lazy process-wide holder that hands out one shared ProgramSender, which is always an
 * RtspProgramSender created on first request.
 */
package com.fenvinor.applibs.service;

import com.fenvinor.applibs.service.imp.RtspProgramSender;

import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class ProgramSenderManager {

    private static ProgramSenderManager instance;

    private ConcurrentHashMap cache = new ConcurrentHashMap();

    private ProgramSender sender;

    /**
     * Both the method lock and the class lock guard creation, so concurrent first calls get the
     * same instance.
     */
    public static synchronized ProgramSenderManager getInstance() {
        if (instance == null) {
            synchronized (ProgramSenderManager.class) {
                if (instance == null) {
                    instance = new ProgramSenderManager();
                }
            }
        }
        return instance;
    }

    /**
     * The first call creates the sender and records it in cache under the RtspProgramSender class
     * name; later calls return the field directly.
     */
    public synchronized ProgramSender getSender() {
        if (sender != null) {
            return sender;
        }
        String key = RtspProgramSender.class.getName();
        if (cache.containsKey(key)) {
            sender = (ProgramSender) cache.get(key);
        } else {
            if (sender == null) {
                sender = new RtspProgramSender();
            }
            cache.put(key, sender);
        }
        return sender;
    }
}
