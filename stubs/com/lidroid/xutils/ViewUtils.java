// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.IntFunction;

/**
 * Fills @ViewInject fields (also those of superclasses, up to the android.* ones) with the views of
 * their ids and sets @OnClick / @OnItemClick methods as the listeners of the views of theirs.
 */
public class ViewUtils {

	/** Sets the layout of @ContentView, then injects from the activity's views. */
	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity::findViewById);
	}

	/** Injects the handler (a fragment or holder) from the views under root. */
	public static void inject(Object handler, View root) {
		inject(handler, root::findViewById);
	}

	private static void inject(final Object handler, IntFunction<View> finder) {
		try {
			for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
					&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					View view = inject == null ? null : finder.apply(inject.value());
					if (field.getType().isInstance(view)) { // a view of another type is skipped
						field.setAccessible(true);
						field.set(handler, view);
					}
				}
				for (final Method method : c.getDeclaredMethods()) {
					method.setAccessible(true);
					OnClick onClick = method.getAnnotation(OnClick.class);
					for (int id : onClick == null ? new int[0] : onClick.value()) {
						View view = finder.apply(id);
						if (view != null) {
							view.setOnClickListener(v -> call(method, handler, v));
						}
					}
					OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
					for (int id : onItemClick == null ? new int[0] : onItemClick.value()) {
						View view = finder.apply(id);
						if (view != null) {
							((AdapterView<?>) view).setOnItemClickListener(
									(parent, v, position, rowId) -> call(method, handler, parent, v, position, rowId));
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void call(Method method, Object handler, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
