/*
 * Reflection helpers. getFields gathers the declared fields of a class and of each superclass,
 * stopping before Object. isBasicDataType tests whether a value is a String or one of five boxed
 * number types.
 */
package com.quarivio.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectUtils {
    /**
     * 获取getClass及其父类中的字段
     *
     * @param clz 要取得的getClass对象
     * @return
     */
    public static List<Field> getFields(Class clz) {
        List<Field> fields = new ArrayList<Field>();
        if (clz != Object.class) {
            fields.addAll(Arrays.asList(clz.getDeclaredFields()));
            // The subclass's fields come first, then its ancestors' fields; private and static
            // fields are included.
            fields.addAll(getFields(clz.getSuperclass()));
        }
        return fields;
    }

    /**
     * 判断属性是否是基本类型
     *
     * @param value
     * @return
     */
    public static boolean isBasicDataType(Object value) {
        // Short, Boolean and Character give false, and so does null.
        return (value instanceof Byte
                || value instanceof Integer
                || value instanceof Long
                || value instanceof Float
                || value instanceof Double
                || value instanceof String);
    }
}
