// Stand-in for the platform's DispatchServiceHelper: calls the method of the service class registered for
// cloud/app/service in dispatch.properties (this library's services) or dispatch-standins.properties (stand-ins of
// other modules' services) on the class path.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.config.Settings;
import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String key = cloud + "/" + app + "/" + service;
        String className = Settings.read("dispatch.properties").getProperty(key, Settings.read("dispatch-standins.properties").getProperty(key));
        if (className == null) {
            throw new KDBizException("No service registered as " + key);
        }
        try {
            Class<?> type = Class.forName(className.trim());
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(type.getDeclaredConstructor().newInstance(), args);
                }
            }
            throw new KDBizException("Service " + className + " has no method " + method);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("Cannot call " + className + "." + method + ": " + e.getMessage());
        }
    }
}
