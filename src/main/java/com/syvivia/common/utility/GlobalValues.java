/*
 * Holds one process-wide mutable flag that starts as false.
 */
package com.syvivia.common.utility;

public class GlobalValues {
    public static boolean AccessMenu_Check = false;
}
