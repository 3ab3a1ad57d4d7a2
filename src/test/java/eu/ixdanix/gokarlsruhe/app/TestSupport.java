package eu.ixdanix.gokarlsruhe.app;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/** Each test runs as a fresh install: the app's process-wide singletons start empty. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void freshProcess() throws Exception {
        clear(eu.ixdanix.gokarlsruhe.app.db.DBHelper.class, "instance");
        clear(eu.ixdanix.gokarlsruhe.app.common.SharedData.class, "instance");
        clear(eu.ixdanix.gokarlsruhe.app.net.ServiceManager.class, "services");
        clear(eu.ixdanix.gokarlsruhe.app.net.ServiceManager.class, "idToken");
        clear(EventBus.class, "defaultInstance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
