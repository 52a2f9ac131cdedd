/*
 * Callback receiving an asynchronous lookup's result together with any exception raised.
 */
package com.cyravan.csn.async;

public interface FindCallback<Result> {
	public void onCompleted(Result result, Exception ex);
}
