package u.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Replaces the path with the value of its target. */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PathParam {
  /**
   * It has no default, so the compiler rejects a PathParam written without a name.
   */
  String value(); // 指定 path 中的参数名称

  boolean encoded() default false; // 参数是否已编码，默认为 false
}
