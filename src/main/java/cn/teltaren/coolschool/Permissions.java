/*
 * Groups permission name strings by feature; Location holds one location service permission name.
 */
package cn.teltaren.coolschool;

/**
 * 权限描述
 */
public final class Permissions {

    public static final class Location {

        public static final String LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

    }
}
