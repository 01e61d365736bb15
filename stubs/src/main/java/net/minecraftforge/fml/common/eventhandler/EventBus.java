/*
 * Stand-in for Forge 1.8.9's EventBus, not the real one.
 */
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private final List<Object> targets = new ArrayList<Object>();
    private final List<Method> methods = new ArrayList<Method>();

    /** Registers each public @SubscribeEvent method of the target that takes one event. */
    public void register(final Object target) {
        for (final Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1) {
                targets.add(target);
                methods.add(method);
            }
        }
    }

    /** Calls every handler whose parameter type the event is, and answers whether it was canceled. */
    public boolean post(final Event event) {
        for (int i = 0; i < methods.size(); i++) {
            if (methods.get(i).getParameterTypes()[0].isInstance(event)) {
                try {
                    methods.get(i).invoke(targets.get(i), event);
                } catch (final InvocationTargetException exception) {
                    throw new RuntimeException(exception.getCause());
                } catch (final IllegalAccessException exception) {
                    throw new RuntimeException(exception);
                }
            }
        }
        return event.isCanceled();
    }
}
