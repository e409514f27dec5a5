/*
 * Turns an outgoing value into a JSON RequestBody: the adapter chosen by the factory writes the
 * value through a Gson-configured JsonWriter into an in-memory okio Buffer, and the buffered bytes
 * become a body labelled as UTF-8 JSON.
 */
package retrofit2.converter.gson;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * 将请求体的内容序列化为 JSON
     */
    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8); // 请求体的内容以 UTF_8 编码格式写到缓存中
        // newJsonWriter applies the Gson instance's settings, such as serializing nulls or pretty
        // printing, which a bare JsonWriter would ignore.
        com.google.gson.stream.JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // This close comes before buffer.readByteString() so text still held by the OutputStreamWriter reaches
        // buffer.
        jsonWriter.close();   // 关闭 Json 写入
        // The whole body is held in memory before sending, so its size equals the length of the
        // serialized JSON.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());  // 以该 MediaType 构建请求体
    }
}
