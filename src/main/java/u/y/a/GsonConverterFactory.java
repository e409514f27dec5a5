package u.y.a;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import k.d.e.e;
import k.d.e.q_2;

import q.f0;
import q.h0;

import u.h;
import u.t_2;

public final class GsonConverterFactory extends h.a_2 {

    /**
     * 创建 GsonConverterFactory 实例，使用 Gson 进行 JSON 转换
     */
    public static GsonConverterFactory create(e gson) {
        // Null is rejected here so a missing gson fails at setup; the public constructor below
        // does no such check.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    public final e gson;

    public GsonConverterFactory(e gson) {
        this.gson = gson;
    }

    /**
     * Gson 请求体转换器
     */
    @Override
    public h<?, f0> c(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          t_2 retrofit) {
        q_2<?> adapter = gson.l(k.d.e.u.a_2.b(type));
        return new GsonRequestBodyConverter<>(gson, adapter);  // 实例化 Gson 请求体转换器
    }

    /**
     * Gson 响应体转换器
     */
    @Override
    public h<h0, ?> d(Type type,
                                                          Annotation[] annotations,
                                                          t_2 retrofit) {
        q_2<?> adapter = gson.l(k.d.e.u.a_2.b(type));
        return new GsonResponseBodyConverter<>(gson, adapter);  // 实例化 Gson 响应体转换器
    }
}
