/*
 * Marks a page class with its content view's resource type and name, kept at run time so
 * reflection can read it.
 */
package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The page's content view, as a resource type and name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentViewInject {
	String defType();

	String name();
}
