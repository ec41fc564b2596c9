/*
 * Runtime-retained annotation for types that carries a route string and a singleton flag
 * defaulting to false, so it can be read by reflection.
 */
package com.quarivik.warmweather.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Registered {
    String route();

    boolean isSingleton() default false;
}
