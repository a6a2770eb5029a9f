/*
 * Loads the HelloJni native library once, when the class is first initialised. It declares native
 * entry points to list cameras, read their resolutions, attach and remove frame callbacks, and
 * send control commands.
 */
package unnamed;

import com.nativeutils.NativeUtils;

public class HelloJni {
	
	static{
	  try
	  {
	        System.loadLibrary("HelloJni");
	  }
	  catch (UnsatisfiedLinkError e) 
	  {
	        try 
	        {
	            // fall back to the library bundled inside the jar
	            NativeUtils.loadLibraryFromJar( "/libHelloJni.so" );
	        } catch (Exception e1) 
	        {
	            // A failure is only printed, so the class still initialises and its native calls
	            // then throw UnsatisfiedLinkError.
	            e1.printStackTrace();
	        }
	  }
	  
  }
	
  public native void displayHelloJni();
  
  public native void somethingInitFunction();

  public static native Camera[] getCameraList();
  public static native Resolution[] getResolutions(Camera cam);
  public static native void addStreamCallbackRef(Camera cam, Resolution rz, StreamCallback callback);
  public static native void removeStreamCallbackRef(Camera cam, StreamCallback callback);
  
  public static native void ctrlCamera(Camera cam, String cmd, Object value);
}
