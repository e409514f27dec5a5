/*
 * Runtime-visible marker for method parameters whose one flag defaults to false, so a bare
 * @Encoded without encoded = true reads as false.
 */
package u.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数是否已经被编码
 */
@Documented // 该注解能被 Javadoc 工具文档化
@Target(ElementType.PARAMETER)  // 该注解标注在方法参数前面
@Retention(RetentionPolicy.RUNTIME) // 保留到虚拟机运行时，可以通过反射获取该注解
public @interface Encoded {
  boolean encoded() default false;
}
