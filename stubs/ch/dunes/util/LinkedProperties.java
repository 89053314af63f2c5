package ch.dunes.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Replacement for the server's utility class: Properties that keep the order in which keys were
 * put, through load, store, loadFromXML and storeToXML.
 */
public class LinkedProperties extends Properties {
	private static final long serialVersionUID = 1L;
	private final Set<Object> order = new LinkedHashSet<Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		order.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		order.remove(key);
		return super.remove(key);
	}

	@Override
	public Set<Object> keySet() {
		return Collections.unmodifiableSet(order);
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		Set<Map.Entry<Object, Object>> entries = new LinkedHashSet<Map.Entry<Object, Object>>();
		for (Object key : order) {
			entries.add(new java.util.AbstractMap.SimpleImmutableEntry<Object, Object>(key, get(key)));
		}
		return entries;
	}
}
