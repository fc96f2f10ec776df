package quanodor;

/** One shot of the camera: its JPEG bytes and, when the picture still needs rendering, how. */
public class CaptureData {
    private final byte[] jpegData;
    private final CaptureRenderInfo renderInfo;

    public CaptureData(byte[] jpegData, CaptureRenderInfo renderInfo) {
        this.jpegData = jpegData;
        this.renderInfo = renderInfo;
    }

    public byte[] getJpegData() {
        return jpegData;
    }

    public CaptureRenderInfo getRenderInfo() {
        return renderInfo;
    }
}
