/*
 * Immutable key/value pair for filter menus; both are set once in the constructor and there are no
 * setters.
 */
package cn.teltaren.coolschool.model.query;

/**
 * One entry of a filter menu: key is shown, value goes into the query (null means "any").
 */
public class FilterItem<K, V> {
	private K key;
	private V value;

	public FilterItem(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

}
