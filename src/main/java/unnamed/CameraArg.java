/*
 * Pairs one integer and one string, which the constructor sets together.
 */
package unnamed;

class CameraArg {
	public int intValue = 0;
	public String strValue = null;
	
	public CameraArg(int intV, String strV) {
		intValue = intV;
		strValue = strV;
	}
	
}
