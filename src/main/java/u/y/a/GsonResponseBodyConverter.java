package u.y.a;

import com.google.gson.JsonIOException;

import java.io.IOException;

import k.d.e.e;
import k.d.e.q_2;

import q.h0;

import u.h;

public final class GsonResponseBodyConverter<T> implements h<h0, T> {
    public final e gson;
    public final q_2<T> adapter;

    public GsonResponseBodyConverter(e gson, q_2<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * 将响应体的 JSON 内容通过 Gson 转化为泛型对象
     */
    @Override
    public T a(h0 value) throws IOException {
        k.d.e.v.a_2 jsonReader = gson.p(value.a());
        try {
            T result = adapter.b(jsonReader);
            // 检查 Json 内容是否被完全消费
            if (jsonReader.W() != k.d.e.v.b.END_DOCUMENT) {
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
