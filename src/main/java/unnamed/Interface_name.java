package unnamed;

interface Interface_name {

    /**
     * Called with encoded image bytes for each frame from the native stream.
     */
    public void interface_func(byte[] frame);
}
