/*
 * Extends IParamsSync with the network IP address and port.
 */
package com.fenvinor.applibs.service;

public interface IParamsSyncByNet extends IParamsSync{

    String getIPAddress();

    int getPort();
}
