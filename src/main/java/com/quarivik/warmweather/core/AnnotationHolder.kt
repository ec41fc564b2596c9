/*
 * Declares one read-only property exposing a list of java.lang.annotation.Annotation objects.
 */
package com.quarivik.warmweather.core

import java.lang.annotation.Annotation

interface AnnotationHolder {
    val annotations: List<Annotation>
}
