/*
 * Turns an HTTP response body into a T. A JsonReader over the body's character stream feeds the
 * supplied TypeAdapter, the reader must then be at end of document, and the body is closed whether
 * reading succeeds or fails.
 */
package retrofit2.converter.gson;

import com.google.gson.JsonIOException;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * 将响应体的 JSON 内容通过 Gson 转化为泛型对象
     */
    @Override
    public T convert(ResponseBody value) throws IOException {
        com.google.gson.stream.JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            T result = adapter.read(jsonReader);
            // 检查 Json 内容是否被完全消费
            if (jsonReader.peek() != com.google.gson.stream.JsonToken.END_DOCUMENT) {
                // Trailing content after the first value, such as a second object, fails here
                // instead of being silently ignored.
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // The body is closed on every path, including parse failures and the
            // not-fully-consumed error.
            value.close();
        }
    }

}
