/*
 * Stand-in for the share SDK (com.umeng.socialize): own code written from the app's callers.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    /**
     * The service of that descriptor: the same one each time.
     */
    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new UMSocialService();
            services.put(descriptor, service);
        }
        return service;
    }
}
