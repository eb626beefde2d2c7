/*
 * Caches one instance per requested class in a static concurrent map. The first request builds it
 * through the binder, runs whichever of its init, initialize and start hooks apply, in that order,
 * and only then publishes it. The get, getImpl, getOrNull and getOptionalService aliases all
 * delegate to getService and share that cache.
 */
package tv.athena.core.service.locator;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import tv.athena.core.axis.AxisBinder;
import tv.athena.core.service.IService;
import tv.athena.core.service.ServiceComponent;
import tv.athena.core.service.ServiceLifecycle;

/**
 * Finds the implementation of a service interface I through the class I$$AxisBinder, creates it
 * once, starts it and hands out that one instance; null for an interface nothing implements.
 */
public final class ServiceLocator {
    private static final String TAG = "ServiceLocator";
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        // Lock-free fast path once an instance is published.
        Object service = services.get(clazz);
        if (service != null) {
            return (T) service;
        }
        synchronized (ServiceLocator.class) {
            // Checked again under the class lock so that threads racing on a first request build
            // and start just one instance.
            service = services.get(clazz);
            if (service == null) {
                service = create(clazz);
                // A failed build is not cached, so later requests retry the lookup.
                if (service == null) {
                    return null;
                }
                if (service instanceof IService) {
                    ((IService) service).init();
                }
                if (service instanceof ServiceComponent) {
                    ((ServiceComponent) service).initialize();
                }
                if (service instanceof ServiceLifecycle) {
                    ((ServiceLifecycle) service).start();
                }
                // Stored after the hooks, so other threads never see an unstarted service; a hook
                // that throws leaves nothing cached.
                services.put(clazz, service);
            }
        }
        return (T) service;
    }

    public static <T> T get(Class<T> clazz) {
        return getService(clazz);
    }

    public static <T> T getImpl(Class<T> clazz) {
        return getService(clazz);
    }

    public static <T> T getOrNull(Class<T> clazz) {
        return getService(clazz);
    }

    public static <T> T getOptionalService(Class<T> clazz) {
        return getService(clazz);
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(Class<T> clazz) {
        try {
            // For IAuthService in tv.athena.auth.api, this loads
            // tv.athena.auth.api.IAuthService$$AxisBinder with the interface's own class loader.
            Class<?> binderClass = Class.forName(clazz.getName() + "$$AxisBinder", true, clazz.getClassLoader());
            AxisBinder<T> binder = (AxisBinder<T>) binderClass.getDeclaredConstructor().newInstance();
            return binder.buildAxisPoint(clazz);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no implementation of " + clazz.getName());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot build " + clazz.getName(), e);
        }
        return null;
    }
}
