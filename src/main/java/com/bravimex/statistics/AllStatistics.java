/*
 * Holds process-wide statistics in static fields. These are one guide and one tourist behaviour
 * object, each created with all-null arguments when the class loads, plus string counters and a
 * Long total.
 */
package com.bravimex.statistics;

import com.taltabex.bean.GuideBehavior;
import com.taltabex.bean.TouristBehavior;

public class AllStatistics {

    private static AllStatistics instance;

    private AllStatistics() {}

    /**
     * Creates the instance on the first call and returns that same instance afterwards. Every
     * other member is static and can be reached without it.
     */
    public static AllStatistics getInstance() {
        if (instance == null) {
            instance = new AllStatistics();
        }
        return instance;
    }

    private static GuideBehavior guideBehavior = new GuideBehavior(null, null, null, null, null);
    private static TouristBehavior touristBehavior = new TouristBehavior(null, null, null);

    public static GuideBehavior getGuideBehavior() {
        return guideBehavior;
    }

    public static TouristBehavior getTouristBehavior() {
        return touristBehavior;
    }

    public static String sendPic_times;
    public static String sendText_times;
    public static String join_room_min;
    public static String out_room_min;

    /**
     * Stays null until some caller assigns it.
     */
    public static Long sum;
}
