// Stand-in for the evdalio core, written for this project: objects kept in memory under checkpoints.
package evdalio.core.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheManager {

	private Map<String, Map<Object, Object>> checkpoints = new HashMap<String, Map<Object, Object>>();

	public boolean existCheckpoint(String checkpoint) {
		return checkpoints.containsKey(checkpoint);
	}

	/**
	 * Returns the stored object equal to the given one, or null.
	 */
	public Object get(Object key, String checkpoint) {
		Map<Object, Object> objects = checkpoints.get(checkpoint);
		return objects == null ? null : objects.get(key);
	}

	public void put(Object object, String checkpoint) {
		checkpoints.computeIfAbsent(checkpoint, name -> new HashMap<Object, Object>()).put(object, object);
	}
}
