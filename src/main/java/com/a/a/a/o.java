package com.a.a.a;

import com.a.a.r;
import com.a.a.w;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future that blocks until a result arrives through a(T) or a failure through a(w), whichever
 * comes first.
 */
public final class o<T> implements r.a, r.b<T>, Future<T> {

	private boolean a_5 = false;
	private T a_4;
	private w a_3;
	private com.a.a.n<?> a;

	private o() {
	}

	private static <E> o<E> a() {
		return new o<E>();
	}

	private void a(com.a.a.n<?> request) {
		this.a = request;
	}

	@Override
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		// Returns false when no request is attached or the result, error or cancellation has
		// already happened.
		if (a == null || isDone())
			return false;

		a.a_9();
		return true;
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		try {
			return a((Long) null);
		} catch (TimeoutException e) {
			// A null timeout waits without limit, so a timeout here is treated as an assertion
			// failure.
			throw new AssertionError(e);
		}
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// Converted to milliseconds, e.g. 2 SECONDS becomes 2000.
		return a(TimeUnit.MILLISECONDS.convert(timeout, unit));
	}

	// Waits for a response or an error; a null timeout waits without limit.
	private synchronized T a(Long msTimeout) throws InterruptedException, ExecutionException, TimeoutException {
		// An error is checked before the result, so an error takes precedence.
		if (a_3 != null)
			throw new ExecutionException(a_3);

		if (a_5)
			return a_4;
		if (msTimeout == null) {
			wait(0);
		} else if (msTimeout > 0) {
			wait(msTimeout);
		}

		if (a_3 != null)
			throw new ExecutionException(a_3);
		if (!a_5)
			throw new TimeoutException();
		return a_4;
	}

	@Override
	public boolean isCancelled() {
		return a == null ? false : a.a_10();
	}

	@Override
	public synchronized boolean isDone() {
		return a_5 || a_3 != null || isCancelled();
	}

	@Override
	public synchronized void a(T response) {
		// A separate flag is needed because a null response is still a valid completed result.
		a_5 = true;
		a_4 = response;
		// Wakes every thread blocked in get.
		notifyAll();
	}

	@Override
	public synchronized void a(w error) {
		this.a_3 = error;
		notifyAll();
	}

}
