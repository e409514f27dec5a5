/*
 * Connects Gson to Retrofit's converter lookup: for each body type Retrofit asks about, the
 * factory fetches a TypeAdapter from its one Gson instance and wraps both in a request or response
 * converter. Because every converter shares that Gson, its configured settings apply equally to
 * what is sent and what is read.
 */
package retrofit2.converter.gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {

    /**
     * 创建 GsonConverterFactory 实例，使用 Gson 进行 JSON 转换
     */
    public static GsonConverterFactory create(Gson gson) {
        // Rejecting null up front keeps the converter methods from failing later on a missing
        // Gson.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Gson 请求体转换器
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        // TypeToken.get keeps generic arguments, so a List<User> parameter yields an adapter for
        // users rather than for raw lists.
        TypeAdapter<?> adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);  // 实例化 Gson 请求体转换器
    }

    /**
     * Gson 响应体转换器
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                          Annotation[] annotations,
                                                          Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);  // 实例化 Gson 响应体转换器
    }
}
