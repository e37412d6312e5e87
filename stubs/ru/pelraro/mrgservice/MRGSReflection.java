// Stand-in for the core SDK's MRGSReflection (the core SDK can't be had here): finds a class by name
// and creates it through its declared no-argument constructor.
package ru.pelraro.mrgservice;

import java.lang.reflect.Constructor;

public class MRGSReflection {
    private final Object originalInstance;

    private MRGSReflection(Object originalInstance) {
        this.originalInstance = originalInstance;
    }

    public static boolean isClassExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static MRGSReflection createDeclaredInstance(String className) throws ReflectiveOperationException {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return new MRGSReflection(constructor.newInstance());
    }

    public Object getOriginalInstance() {
        return originalInstance;
    }
}
