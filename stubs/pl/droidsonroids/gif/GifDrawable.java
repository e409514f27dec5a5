// Stand-in for android-gif-drawable's GifDrawable: its native decoder doesn't load on the JVM; shows the image's first frame, decoded with BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(byte[] bytes) throws IOException {
        super(Resources.getSystem(), firstFrame(bytes));
    }

    private static Bitmap firstFrame(byte[] bytes) throws IOException {
        if (bytes == null) throw new NullPointerException("Source is null");
        // BitmapFactory also decodes PNG or JPEG bytes, which the library's GIF decoder rejects.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) throw new IOException("Not a decodable image (" + bytes.length + " bytes)");
        return bitmap;
    }
}
