/*
 * Walks the target's class chain, reads field and method annotations for view ids, and looks each
 * id up under the root view. Found views are stored into fields, and annotated methods are wrapped
 * in MethodClick listeners. fieldId and methodId decide which annotation gives the id, and 0 means
 * nothing to bind. An id with no view under the root is skipped, so the field keeps whatever value
 * it held.
 */
package com.mm.android.common.inject;

import android.view.View;

import com.mm.android.common.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runtime view binder. Fills the fields marked with either package's {@code BindView} or with
 * {@link ViewInject} by id, and sets the methods marked with either package's {@code OnClick} as
 * click listeners. Fields and methods of the target's class and of its superclasses are bound.
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    /** Binds the target's fields and click methods against the views under {@code root}. */
    public static void inject(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        // Subclass members are bound before superclass ones, so if both mark a method for one id,
        // the superclass method's listener replaces the subclass one.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            // Stopping at the first class whose name starts with "android." keeps the walk out of
            // framework and support-library bases such as FragmentActivity.
            if (c.getName().startsWith("android.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                int id = fieldId(field);
                if (id == 0) {
                    continue;
                }
                View view = root.findViewById(id);
                if (view == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // A view whose type does not fit the field, such as an ImageView for a
                    // TextView field, raises IllegalArgumentException here.
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot bind " + field, e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("view " + view + " does not fit " + field, e);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                int id = methodId(method);
                if (id == 0) {
                    continue;
                }
                View view = root.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(new MethodClick(target, method));
                }
            }
        }
    }

    private static int fieldId(Field field) {
        com.mm.android.common.annotation.BindView a = field.getAnnotation(com.mm.android.common.annotation.BindView.class);
        if (a != null) {
            // annotation.BindView's id wins over its value, then inject.BindView, then ViewInject;
            // @BindView(id = 5, value = 7) binds 5, and a BindView with both left at 0 is skipped.
            return a.id() != 0 ? a.id() : a.value();
        }
        BindView b = field.getAnnotation(BindView.class);
        if (b != null) {
            return b.value();
        }
        ViewInject v = field.getAnnotation(ViewInject.class);
        return v != null ? v.value() : 0;
    }

    private static int methodId(Method method) {
        com.mm.android.common.annotation.OnClick a = method.getAnnotation(com.mm.android.common.annotation.OnClick.class);
        if (a != null) {
            return a.id();
        }
        OnClick b = method.getAnnotation(OnClick.class);
        return b != null ? b.value() : 0;
    }

    /** Calls an annotated method, with the clicked view if it takes one. */
    private static final class MethodClick implements View.OnClickListener {
        private final Object target;
        private final Method method;

        MethodClick(Object target, Method method) {
            this.target = target;
            this.method = method;
            // Made accessible once here so that private handlers can be called on every click.
            method.setAccessible(true);
        }

        @Override
        public void onClick(View v) {
            try {
                if (method.getParameterTypes().length == 0) {
                    method.invoke(target);
                } else {
                    method.invoke(target, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // The handler's own runtime exception is rethrown unwrapped; a checked cause is
                // wrapped in IllegalStateException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
