package unnamed;

interface StreamCallback {

    /**
     * Called with encoded image bytes for each frame from the native stream. The native library
     * looks the method up by this name.
     */
    public void interface_func(byte[] frame);
}
