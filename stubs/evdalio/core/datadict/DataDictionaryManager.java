// Stand-in for the evdalio core, written for this project: builds each class's metadata once.
package evdalio.core.datadict;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import evdalio.core.datadict.meta.DataEntityMeta;

public class DataDictionaryManager {

	private Map<Class<?>, DataEntityMeta> metas = new ConcurrentHashMap<Class<?>, DataEntityMeta>();

	public DataEntityMeta getEntityMetaByClazz(Class<?> clazz) {
		return metas.computeIfAbsent(clazz, DataEntityMeta::new);
	}
}
