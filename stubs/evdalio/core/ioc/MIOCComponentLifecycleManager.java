// Stand-in for the evdalio core, written for this project: a component the kernel starts and stops.
package evdalio.core.ioc;

public interface MIOCComponentLifecycleManager {

	void initComponent();

	void destroy();
}
