/*
 * Method annotation kept at runtime carrying one string, which is empty when the annotation is
 * written without a value.
 */
package u.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Endpoint {
  String value() default "";
}
