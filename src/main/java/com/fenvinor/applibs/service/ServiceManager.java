package com.fenvinor.applibs.service;

import com.fenvinor.applibs.service.imp.RtspService;

import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class ServiceManager {
    private static ServiceManager instance;

    private ConcurrentHashMap maps = new ConcurrentHashMap<>();
    private IRtsp rtspService;

    /**
     * The method is synchronized, so only one thread at a time can reach the creation check and a
     * single instance is shared.
     */
    static public synchronized ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the RtspService lazily, caches it in the field and in maps under its class name, and
     * returns that same instance on every later call.
     */
    public synchronized IRtsp getRtspService() {
        if (null != rtspService)
            return rtspService;
        if (maps.containsKey(RtspService.class.getName())) {
            rtspService = (IRtsp) maps.get(RtspService.class.getName());
        } else {
            if (rtspService == null) {
                rtspService = new RtspService();
            }
            maps.put(RtspService.class.getName(), rtspService);
        }
        return rtspService;
    }
}
