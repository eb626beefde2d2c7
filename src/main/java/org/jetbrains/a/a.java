/*
 * Annotation with no elements that is allowed only on methods. It is recorded in class files but
 * is not visible through reflection at runtime.
 */
package org.jetbrains.a;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface a {}
