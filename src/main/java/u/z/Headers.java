/*
 * Method annotation carrying a single header string that defaults to empty; its value is one
 * String, not an array.
 */
package u.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求头
 */
@Documented
@Target(ElementType.METHOD)  // 该注解对方法生效
@Retention(RetentionPolicy.RUNTIME) // 注解会被保留到运行时, 可通过反射获取
public @interface Headers {
  String value() default "";  // 要添加的 Header
}
