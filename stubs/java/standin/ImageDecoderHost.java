// The host's part of Android's ImageDecoder for an image read from a file descriptor (ImageView.setImageURI with a
// file or content URI): Robolectric's image decoder (legacy graphics) leaves that native call out, so the image's bytes
// are read from the descriptor and decoded as Robolectric decodes a byte array. Registered in
// src/test/resources/robolectric.properties; with native graphics (the start's picture) Robolectric's native decoder serves.
package standin;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

@Implements(value = ImageDecoder.class, minSdk = 28, shadowPicker = ImageDecoderHost.Picker.class)
public class ImageDecoderHost extends ShadowImageDecoder {
    /** This shadow with legacy graphics, Robolectric's native one with native graphics. */
    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() { super(ImageDecoderHost.class, ShadowNativeImageDecoder.class); }
    }

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
        // The caller owns the descriptor: it is read from its current offset and left open.
        FileInputStream in = new FileInputStream(fd);
        byte[] bytes = length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
        return nCreate(bytes, 0, bytes.length, preferAnimation, src);
    }
}
