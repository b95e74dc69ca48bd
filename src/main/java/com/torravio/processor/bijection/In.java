package com.torravio.processor.bijection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field of a command that the processor fills before it runs: without a name, the request
 * itself; with a name, the value of the request's field of that name; with an alias too, the value
 * of that field in the record (number record) of the request's table of that alias.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface In {

	/**
	 * When empty, the field gets the request itself, and alias and record are not used.
	 */
	String name() default "";

	String alias() default "";

	/**
	 * Read only with an alias.
	 */
	int record() default 0;
}
