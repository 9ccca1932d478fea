package com.videogo;

import com.videogo.openapi.EZOpenSDK;

/* Stand-in for the Ezviz (com.videogo) video SDK, which no registry serves: the members the cloud screens call only. */
public class EzvizApplication {
    private static final EZOpenSDK sdk = new EZOpenSDK();

    public static EZOpenSDK getOpenSDK() {
        return sdk;
    }
}
