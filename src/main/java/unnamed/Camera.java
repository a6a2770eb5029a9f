/*
 * Plain holder for a camera's name and three integer ids; it prints as its name.
 */
package unnamed;

class Camera {
	public String deviceName;
    public int deviceVid;
    public int devicePid;
    public int deviceAddr;
    
    @Override
    public String toString() {
        return deviceName;
    }
}
