/*
 * A one-method callback that receives a result of type T.
 */
package com.velvenia.sdo.utils;

public interface CallbackListener<T> {
	void callback(T result);
}
