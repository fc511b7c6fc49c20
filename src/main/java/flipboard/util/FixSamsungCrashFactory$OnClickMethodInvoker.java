/*
 * Click listener that, on every click, looks up a public method with the stored name taking one
 * View on the clicked view's context class and invokes it with the view, logging any failure as a
 * warning.
 */
package flipboard.util;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Calls the method named by a layout's onClick attribute on the view's context.
 */
class FixSamsungCrashFactory$OnClickMethodInvoker implements View.OnClickListener {
	final FixSamsungCrashFactory factory;
	final String onClick;

	FixSamsungCrashFactory$OnClickMethodInvoker(FixSamsungCrashFactory factory, String onClick) {
		this.factory = factory;
		this.onClick = onClick;
	}

	@Override
	public void onClick(View v) {
		Method method = null;
		try {
			method = v.getContext().getClass().getMethod(onClick, new Class[] { View.class });
			method.invoke(v.getContext(), new Object[] { v });
		} catch (Exception e) {
			Log.mainLog.warn(e);
		}
	}

}
