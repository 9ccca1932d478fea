/*
 * Hands out one lazily created service object per class and caches it in a map keyed by class
 * name, so later calls return the same instance. Every getter is synchronized on the singleton, so
 * a service is created and stored under one lock. The RTSP getter also keeps its instance in a
 * field and checks the field, then the map, before creating one. The other getters go through get,
 * which builds the object by reflection.
 */
package com.fenvinor.applibs.service;

import com.fenvinor.applibs.service.imp.CardService;
import com.fenvinor.applibs.service.imp.ProgramService;
import com.fenvinor.applibs.service.imp.RtspService;
import com.fenvinor.applibs.service.imp.task.CardTask;
import com.fenvinor.applibs.service.imp.task.ProgramTask;
import com.fenvinor.applibs.service.task.ICardTask;
import com.fenvinor.applibs.service.task.IProgramTask;

import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class ServiceManager {
    private static ServiceManager instance;

    /**
     * Keys are the fully qualified names from Class.getName; values are the service instances.
     */
    private ConcurrentHashMap maps = new ConcurrentHashMap<>();
    private IRtsp rtspService;

    /**
     * The method is itself synchronized, so the inner checks already run under the class lock.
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

    public synchronized IRtsp getRtspService() {
        if (null != rtspService)
            return rtspService;
        // If another entry exists under the RtspService name, it is adopted so the field and the
        // map hold the same object.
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

    /** Old card service: one CardService for all callers. */
    public synchronized ICard GetCard() {
        // The cast runs after caching, so a wrong type throws ClassCastException on every call.
        return (ICard) get(CardService.class);
    }

    public synchronized IPrograms GetProgram() {
        return (IPrograms) get(ProgramService.class);
    }

    public synchronized ICardTask GetCardTask() {
        return (ICardTask) get(CardTask.class);
    }

    public synchronized IProgramTask GetProgramTask() {
        return (IProgramTask) get(ProgramTask.class);
    }

    /** Same caching as getRtspService: one instance per class, kept in maps under its name. */
    private Object get(Class<?> type) {
        Object service = maps.get(type.getName());
        if (service == null) {
            try {
                // Needs an accessible no-argument constructor; on failure nothing is cached, so
                // the next call retries.
                service = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            maps.put(type.getName(), service);
        }
        return service;
    }
}
