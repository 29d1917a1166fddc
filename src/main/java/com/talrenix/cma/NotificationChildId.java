/*
 * Holds a static child id and a login flag that starts false.
 */
package com.talrenix.cma;

public class NotificationChildId {
    static String childId;
    static Boolean logined= false;

}
