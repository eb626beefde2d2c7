/*
 * Annotation with no elements that can be placed on parameters and methods. Class-file retention
 * keeps it out of runtime reflection, and @Documented includes it in generated docs.
 */
package org.a.a.a;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target( {ElementType.PARAMETER, ElementType.METHOD} )
@Retention(RetentionPolicy.CLASS)
public @interface a {}
