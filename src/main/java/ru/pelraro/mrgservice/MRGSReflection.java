package ru.pelraro.mrgservice;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reflection helpers: class lookup, instances made through a declared (even private) no-argument
 * constructor, and field reads.
 */
public final class MRGSReflection {
    @Nullable
    private final Object originalInstance;

    private MRGSReflection(@Nullable Object originalInstance) {
        this.originalInstance = originalInstance;
    }

    @Nullable
    public Object getOriginalInstance() {
        return originalInstance;
    }

    public static boolean isClassExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Creates an instance of the class through its declared no-argument constructor; the wrapper
     * holds null when that fails.
     */
    public static MRGSReflection createDeclaredInstance(String className) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return new MRGSReflection(constructor.newInstance());
        } catch (Exception e) {
            MRGSLog.error("MRGSReflection can not create " + className, e);
            return new MRGSReflection(null);
        }
    }

    /**
     * The value of the named field, declared in the object's class or one of its superclasses;
     * null when there is none.
     */
    @Nullable
    public static Object getField(Object object, String fieldName) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                MRGSLog.error(e);
                return null;
            }
        }
        return null;
    }
}
