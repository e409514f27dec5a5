package u.y.a;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import k.d.e.e;
import k.d.e.q_2;

import q.a0;
import q.f0;

import r.f;

import u.h;

public final class GsonRequestBodyConverter<T> implements h<T, f0> {
    public static final a0 MEDIA_TYPE = a0.e("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public final e gson;
    public final q_2<T> adapter;

    public GsonRequestBodyConverter(e gson, q_2<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * 将请求体的内容序列化为 JSON
     */
    @Override
    public f0 a(T value) throws IOException {
        f buffer = new f();
        // Must stay UTF_8 to match the charset declared in MEDIA_TYPE, or the header would
        // misdescribe the bytes.
        OutputStreamWriter writer = new OutputStreamWriter(buffer.U(), UTF_8); // 请求体的内容以 UTF_8 编码格式写到缓存中
        k.d.e.v.c jsonWriter = gson.q(writer);
        adapter.d(jsonWriter, value);
        // This close comes before buffer.l0() so text still held by the OutputStreamWriter reaches
        // buffer.
        jsonWriter.close();   // 关闭 Json 写入
        return f0.create(MEDIA_TYPE, buffer.l0());  // 以该 MediaType 构建请求体
    }
}
