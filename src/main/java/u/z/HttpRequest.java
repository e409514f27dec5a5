package u.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HTTP 请求
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HttpRequest {
  /** HTTP请求动作，例如："GET" "POST"等 */
  String method();

  /** HTTP请求路径，例如："users/list" */
  String path() default "";

  /** 是否有请求体 */
  boolean hasBody() default false;
}
