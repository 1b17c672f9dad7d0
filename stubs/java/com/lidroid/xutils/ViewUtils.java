// Stands in for xUtils 2 (com.lidroid.xutils, not served by any registry): ViewUtils, view injection only.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Fills the fields marked with @ViewInject with the views of their ids, walking the handler's
 * class and its superclasses (the Android framework's own classes are not walked).
 */
public class ViewUtils {

	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	/** Injects an activity's fields from its content view. */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Injects the handler's fields (a fragment, a view holder ...) from the given view. */
	public static void inject(Object handler, View view) {
		// Only @ViewInject fields are filled here, whereas xUtils 2's ViewUtils also injects
		// resources and binds event-annotated methods such as @OnClick handlers.
		for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View found = view.findViewById(viewInject.value());
				if (found == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, found);
				} catch (Exception e) {
					Log.e(TAG, "cannot inject " + cls.getName() + "." + field.getName() + " with "
							+ found.getClass().getName(), e);
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> cls) {
		String name = cls.getName();
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
	}
}
