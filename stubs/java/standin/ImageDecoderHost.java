// The host's part of Android's ImageDecoder for an image read from a file descriptor (ImageView.setImageURI with a
// file or content URI): Robolectric's image decoder (legacy graphics) leaves that native call out, so the image's bytes
// are read from the descriptor and decoded as Robolectric decodes a byte array. Registered in
// src/test/resources/robolectric.properties.
package standin;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

@Implements(value = ImageDecoder.class, minSdk = 28)
public class ImageDecoderHost extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
        // The caller owns the descriptor: it is read from its current offset and left open.
        FileInputStream in = new FileInputStream(fd);
        byte[] bytes = length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
        return nCreate(bytes, 0, bytes.length, preferAnimation, src);
    }
}
