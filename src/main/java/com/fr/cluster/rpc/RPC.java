/*
 * Lets code call a service through an interface proxy instead of a direct reference.
 * registerSkeleton stores the object under its concrete class, and getProxy looks that class up
 * again on every call. The service may therefore be registered after the proxy is made, but it
 * must be registered before the first call.
 */
package com.fr.cluster.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Services the main node exposes to the other nodes. With no cluster the nodes share this process:
 * a proxy forwards each call to the object registered for the class.
 */
public class RPC {

    private static final Map<Class, Object> SKELETONS = new ConcurrentHashMap<Class, Object>();

    public static void registerSkeleton(Object service) {
        // Keyed by the runtime class, so getProxy must be given the object's exact class, not an
        // interface or a superclass.
        SKELETONS.put(service.getClass(), service);
    }

    /**
     * A proxy implementing the interfaces of serviceClass that calls the registered object of that class.
     */
    public static Object getProxy(final Class serviceClass, final String ip) {
        return Proxy.newProxyInstance(serviceClass.getClassLoader(), serviceClass.getInterfaces(), new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object target = SKELETONS.get(serviceClass);
                if (target == null) {
                    throw new IllegalStateException("No " + serviceClass.getName() + " registered at " + ip);
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // The service's own exception is rethrown instead of the reflective wrapper,
                    // so callers see exactly what the service threw.
                    throw e.getCause();
                }
            }
        });
    }
}
