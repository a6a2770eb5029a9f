/*
 * Periodically syncs the camera combo box with the locally attached cameras returned by
 * Visualizer.helloJni, leaving NetCamera entries alone. Newly reported cameras are appended, and
 * local entries that are no longer reported are removed, after which the current frame is cleared
 * and the window repainted. Two cameras match only when deviceAddr, deviceName, deviceVid and
 * devicePid all agree.
 */
package unnamed;

import java.awt.Graphics2D;
import java.util.TimerTask;

class RefreshCameraList extends TimerTask{
    @Override
    public void run() {
        System.out.println("+++refreshCameraList+++");
        //@only refresh local cameras, ignore net cameras
        Camera[] cam = Visualizer.helloJni.getCameraList();
        for(int i=0; i<cam.length; i++){
            boolean inList = false;
            //a camera without name stops this refresh
            if(cam[i].deviceName == null) return;
            for(int jj=0; jj < Visualizer.cameraList.getItemCount(); jj++){
            	if(!(Visualizer.cameraList.getItemAt(jj) instanceof NetCamera)){
	                if(Visualizer.cameraList.getItemAt(jj).deviceAddr == cam[i].deviceAddr 
	                    && Visualizer.cameraList.getItemAt(jj).deviceName.equals(cam[i].deviceName)
	                    && Visualizer.cameraList.getItemAt(jj).deviceVid == cam[i].deviceVid
	                    && Visualizer.cameraList.getItemAt(jj).devicePid == cam[i].devicePid){
	                    inList = true;
	                    break;
	                }
            	}
            }
            if(!inList){
                System.out.println(new StringBuilder("add new camera to list,  ").append(cam[i].deviceName).toString());
                Visualizer.cameraList.addItem(cam[i]); 
            }
        }
        //@delete any camera not already in the jni newest camera resource list
        for(int jj=Visualizer.cameraList.getItemCount() - 1; jj >= 0; jj--){
        	// The loop runs from the last index down so that removeItemAt does not shift entries
        	// not yet visited.
        	if(!(Visualizer.cameraList.getItemAt(jj) instanceof NetCamera)){
	            boolean inNewList = false;
	            for(int mm = 0; mm < cam.length; mm++){
	                if(Visualizer.cameraList.getItemAt(jj).deviceAddr == cam[mm].deviceAddr 
	                    && Visualizer.cameraList.getItemAt(jj).deviceName.equals(cam[mm].deviceName)
	                    && Visualizer.cameraList.getItemAt(jj).deviceVid == cam[mm].deviceVid
	                    && Visualizer.cameraList.getItemAt(jj).devicePid == cam[mm].devicePid){
	                    inNewList = true;
	                    break;
	                }
	            }
	            if(!inNewList){
	                // Removing an entry also drops any held frame: the image is cleared, its
	                // graphics released and the field set to null before the content pane
	                // repaints.
	                Visualizer.cameraList.removeItemAt(jj);
	                //when camera removed, image can get nothing, so last picture should be erase
	                if(Visualizer.image != null){
	                    Graphics2D g = Visualizer.image.createGraphics();
	                    g.clearRect(0, 0, Visualizer.image.getWidth(), Visualizer.image.getHeight());
	                    g.dispose();
	                    Visualizer.image = null;
	                }
	                Visualizer.demo.getContentPane().repaint();
	            }
        	}
        }
    }
}
