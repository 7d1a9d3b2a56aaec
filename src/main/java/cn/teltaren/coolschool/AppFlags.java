/*
 * Holds an app-wide constant flag; DEBUG_ENABLED is fixed at true.
 */
package cn.teltaren.coolschool;

/**
 * 应用程序标志位
 */
public final class AppFlags {

    public static final boolean DEBUG_ENABLED = true;

}
