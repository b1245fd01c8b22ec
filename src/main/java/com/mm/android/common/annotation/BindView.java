package com.mm.android.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to the view with the given id ({@code id} or {@code value}), done by
 * {@link com.mm.android.common.inject.ViewInjector}. {@code key} and {@code event} are labels the
 * screens attach to a view (a settings key, an event name); the binding does not use them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int value() default 0;

    int id() default 0;

    String key() default "";

    String event() default "";
}
