// Stand-in for the game server's plugin manager: handlers found by their mark, called by event class.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handlers sit in one list and run in registration order, with no EventPriority or
 * ignoreCancelled.
 */
public class PluginManager {
	private final Server server;
	private final List<Object[]> handlers = new ArrayList<Object[]>();

	public PluginManager(Server server) {
		this.server = server;
	}

	/**
	 * The plugin argument is ignored. Methods are sorted by name, so one listener's handlers run
	 * in alphabetical order.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		Method[] methods = listener.getClass().getDeclaredMethods();
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		for (Method method : methods) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				method.setAccessible(true);
				handlers.add(new Object[] { listener, method });
			}
		}
	}

	/** Hands the event to every handler whose parameter is its class or a superclass of it. */
	public void callEvent(Event event) {
		for (Object[] handler : new ArrayList<Object[]>(handlers)) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[0], event);
				} catch (InvocationTargetException e) {
					server.reportError("Could not pass " + event.getClass().getSimpleName() + " to " + method.getName(), e.getCause());
				} catch (IllegalAccessException e) {
					server.reportError("Could not pass " + event.getClass().getSimpleName() + " to " + method.getName(), e);
				}
			}
		}
	}

	public void clear() {
		handlers.clear();
	}
}
