// Stand-in for the evdalio core, written for this project: bean helpers over java.beans.
package evdalio.core.utilities;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ClassUtilities {

	/**
	 * Returns the class itself, or the entity class that a generated proxy class extends.
	 */
	public static Class getCanonicalClazz(Class clazz) {
		return clazz.getName().contains("$$") ? clazz.getSuperclass() : clazz;
	}

	/**
	 * Returns the getter ("read") or the setter ("write") of a property.
	 */
	public static Method getAccessor(Class clazz, String property, String mode) throws IntrospectionException {
		for (PropertyDescriptor descriptor : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
			if (descriptor.getName().equals(property)) {
				return "read".equals(mode) ? descriptor.getReadMethod() : descriptor.getWriteMethod();
			}
		}
		throw new IntrospectionException("No property " + property + " in " + clazz.getName());
	}

	public static Object getPropertyValue(Object bean, String property) {
		try {
			return getAccessor(bean.getClass(), property, "read").invoke(bean);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void setPropertyValue(Object bean, String property, Object value) {
		try {
			getAccessor(bean.getClass(), property, "write").invoke(bean, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String[] getPropertyNames(Class clazz) {
		List<String> names = new ArrayList<String>();
		try {
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors()) {
				names.add(descriptor.getName());
			}
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(e);
		}
		return names.toArray(new String[names.size()]);
	}

	public static Class getPropertyType(Class clazz, String property) {
		try {
			return getAccessor(clazz, property, "read").getReturnType();
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Class getPropertyType(Object bean, String property) {
		return getPropertyType(bean.getClass(), property);
	}

	/**
	 * Returns the type argument of the property's List type, e.g. Comment for List&lt;Comment&gt;.
	 */
	public static Class<?> getCollectionComponentType(Class clazz, String property) {
		try {
			ParameterizedType type = (ParameterizedType) getAccessor(clazz, property, "read").getGenericReturnType();
			return (Class<?>) type.getActualTypeArguments()[0];
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Whether values of the type are copied as a whole: primitives, wrappers, strings, numbers, dates
	 * and enums.
	 */
	public static boolean isPrimitive(Class type) {
		return type.isPrimitive() || type.isEnum() || type == String.class || type == Boolean.class
				|| type == Character.class || Number.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type);
	}

	public static boolean isRelationClass(Class type, Class base) {
		return base.isAssignableFrom(type);
	}
}
