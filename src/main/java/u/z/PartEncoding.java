/*
 * Parameter annotation holding only an encoding string, with the same default as the encoding
 * member of Part but no name.
 */
package u.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented // 能被 javadoc 文档化
@Target(ElementType.PARAMETER) // 该注解对方法的参数生效
@Retention(RetentionPolicy.RUNTIME) // 注解保留到运行时，可通过反射获取
public @interface PartEncoding {
    String encoding() default "binary"; // 参数的编码方式，默认 binary
}
