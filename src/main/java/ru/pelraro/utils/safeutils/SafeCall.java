/*
 * Wraps one PackageManager call in a fluent chain: of binds the context, a call method runs at
 * once and stores its result or marks failure, orElse swaps in the fallback, and get returns the
 * value.
 */
package ru.pelraro.utils.safeutils;

import java.util.concurrent.Callable;

import android.content.Context;
import android.content.Intent;

/**
 * A PackageManager call that may throw: orElse gives the value that stands in when it threw, get
 * the result.
 */
public final class SafeCall<T> {

	private final Context context;
	private T value;
	private boolean failed;

	private SafeCall(Context context) {
		this.context = context;
	}

	public static <T> SafeCall<T> of(Context context) {
		return new SafeCall<>(context);
	}

	public SafeCall<T> getLaunchIntentForPackage(String packageName) {
		return call(() -> context.getPackageManager().getLaunchIntentForPackage(packageName));
	}

	public SafeCall<T> resolveActivity(Intent intent) {
		return call(() -> intent.resolveActivity(context.getPackageManager()));
	}

	public SafeCall<T> orElse(T fallback) {
		// A call that returned null has not failed, so the fallback is not applied to it.
		if (failed) {
			value = fallback;
		}
		return this;
	}

	public T get() {
		return value;
	}

	@SuppressWarnings("unchecked")
	private SafeCall<T> call(Callable<Object> call) {
		try {
			// The cast is unchecked, so T must match the call's result: Intent for
			// getLaunchIntentForPackage, ComponentName for resolveActivity.
			value = (T) call.call();
		} catch (Exception e) {
			failed = true;
		}
		return this;
	}
}
