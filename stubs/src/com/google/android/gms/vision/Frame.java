/*
 * Stand-in for the vision library's frame (com.google.android.gms.vision), which no registry
 * serves: one camera image whose first width * height bytes are its luminance (NV21's Y plane).
 */
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {

    private ByteBuffer data;
    private int width;
    private int height;

    public ByteBuffer getGrayscaleImageData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {

        private final Frame frame = new Frame();

        /** format is ImageFormat.NV21 (or YV12): both start with the Y plane. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // The format is ignored here; the library throws on unsupported formats.
            frame.data = data;
            frame.width = width;
            frame.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
