/*
 * Runtime parameter annotation pairing a part name with an encoding string; both members have
 * defaults, so it may be written bare as @Part.
 */
package u.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求的一部分，可指定名称与编码方式
 */
@Documented // 能被 javadoc 文档化
@Target(ElementType.PARAMETER) // 该注解对方法的参数生效
@Retention(RetentionPolicy.RUNTIME) // 注解保留到运行时，可通过反射获取
public @interface Part {
    String value() default ""; // 	该部分的名称标识
    String encoding() default "binary"; // 	编码方式，默认 binary
}
