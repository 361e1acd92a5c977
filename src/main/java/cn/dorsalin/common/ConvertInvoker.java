/*
 * Callback that takes a domain object of type T and returns a T.
 */
package cn.dorsalin.common;

public interface ConvertInvoker<T> {

	public T invoke(T domain);

}
