/*
 * Mutable static server settings; each URL template takes IP for %s and HttpPort for %d through
 * String.format.
 */
package com.bravimex.client;

public class Config {

    public static String IP = "192.168.1.81";
    public static String wifiname = "GuideWifi";
    public static int HttpPort = 8080;

    public static String BravimexAuthURL = "http://%s:%d/SocketWeb/BravimexAuthServlet";
    public static String AuthURL = "http://%s:%d/SocketWeb/AuthServlet";
    public static String StatisticsURL = "http://%s:%d/SocketWeb/StatisticsServlet";
}
