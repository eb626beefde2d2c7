/*
 * Reads a named field from an object by reflection, even if the field is private. getDeclaredField
 * searches only the object's own class, not its superclasses. A missing field or any other failure
 * is logged and yields null.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

import android.util.Log;

import java.lang.reflect.Field;

public final class ReflectionHelper {
    public static Object getFieldValue(Object instance, String fieldName) {
        Class instanceClass = instance.getClass();
        Object result = null;

        try {
            Field field = instanceClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            result = field.get(instance);
        } catch (NoSuchFieldException e) {
            Log.e("ReflectionHelper", "Empty Catch on getFieldValue", e);
        } catch (Exception e) {
            Log.e("ReflectionHelper", "Empty Catch on getFieldValue", e);
        }

        return result;
    }
}
