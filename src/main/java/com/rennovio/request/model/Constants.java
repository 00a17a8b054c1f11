/*
 * Holds two static, non-final string keys used across the app.
 */
package com.rennovio.request.model;

public class Constants {

    public static String INTENT_SERVICE_REQUEST = "service_request";
    public static String INTENT_SERVICE_REQUEST_LIST = "service_requests";

}
