/*
 * Set whose elements are the keys of a ConcurrentHashMap, each mapped to true, so single-element
 * reads and writes may run from several threads.
 */
package cn.dorsalin.common.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashSet<E> implements Set<E>{

	private ConcurrentHashMap<E, Boolean> concurrentHashMap = new ConcurrentHashMap<E, Boolean>();

	@Override
	public int size() {
		return concurrentHashMap.size();
	}

	@Override
	public boolean isEmpty() {
		return concurrentHashMap.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		// ConcurrentHashMap rejects null keys, so contains(null) and add(null) throw
		// NullPointerException.
		if (concurrentHashMap.get(o) != null) {
			return true;
		}
		return false;
	}

	@Override
	public Iterator<E> iterator() {
		// The key-set iterator is weakly consistent: it does not throw on concurrent changes, and
		// its remove deletes the element from the map.
		return concurrentHashMap.keySet().iterator();
	}

	@Override
	public Object[] toArray() {
		return concurrentHashMap.keySet().toArray();
	}

	@SuppressWarnings("hiding")
	@Override
	public <T> T[] toArray(T[] a) {
		return concurrentHashMap.keySet().toArray(a);
	}

	@Override
	public boolean add(E e) {
		// putIfAbsent makes the check and the insert one atomic step; a duplicate returns false
		// and leaves the set unchanged.
		if (concurrentHashMap.putIfAbsent(e, true) == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean remove(Object o) {
		return concurrentHashMap.remove(o) != null;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return concurrentHashMap.keySet().containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		throw new RuntimeException("暂未实现该方法");
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new RuntimeException("暂未实现该方法");
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new RuntimeException("暂未实现该方法");
	}

	@Override
	public void clear() {
		concurrentHashMap.clear();
	}
}
