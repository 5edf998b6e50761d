// Stand-in for the evdalio core, written for this project: the kernel's one IOC container, services by name.
package evdalio.core.ioc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MKernelIOCFactory {

	private static final Container CONTAINER = new Container();

	public static Container getIocContainer() {
		return CONTAINER;
	}

	public static class Container {

		private Map<String, Object> services = new ConcurrentHashMap<String, Object>();

		/**
		 * Returns null when no service has the name.
		 */
		public Object getService(String name) {
			return services.get(name);
		}

		public void registerService(String name, Object service) {
			services.put(name, service);
		}
	}
}
