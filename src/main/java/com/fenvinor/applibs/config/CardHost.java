package com.fenvinor.applibs.config;

/**
 * Where the fixed addresses the code names go: the discovery broadcast (255.255.255.255) and the
 * reachability probes (8.8.8.8, 114.114.114.114). The system property fenvinor.card.host, when
 * set, replaces them (runs and tests point it at this machine); otherwise the address is kept.
 */
public class CardHost {

    public static String resolve(String address) {
        return System.getProperty("fenvinor.card.host", address);
    }
}
