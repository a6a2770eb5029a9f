/*
 * Controls a network camera found through mDNS: the service record supplies the host address and
 * properties such as resolution lists, value ranges and the stream path, while settings are
 * changed and status is read through HTTP GET requests to the camera. Every request goes through
 * sendCmd, which adds Basic authentication from the stored user and password. Requests to
 * private.fcgi also update loginStatus, and a failed one opens the login panel. Reads go to
 * public.fcgi, whose key_status reply is a semicolon-separated list of hex fields that ctrlCamera
 * masks into single values. deviceInfo must be set before any method that builds a URL or reads a
 * property.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import javax.jmdns.ServiceInfo;

class NetCamera extends Camera{
	boolean loginStatus = false;	//set by sendCmd after a private.fcgi request succeeds or fails
	/**
	 * Default credentials used for the Basic Authorization header until setUser or setPassword
	 * replaces them.
	 */
	String loginID = "admin";
	String loginPwd = "admin";
    /**
     * Service record of the discovered camera; getIP and every property lookup dereference it, so
     * it has to be assigned before use.
     */
    public ServiceInfo deviceInfo;
    
    public void setUser(String user){
    	loginID = user;
    }
    public void setPassword(String pwd){
    	loginPwd = pwd;
    }
    
    private String getIP(){
    	return deviceInfo.getHostAddress();
    }

    /**
     * Sends one GET request to the full URL in cmd and returns the whole response body with line
     * breaks removed, since each readLine result is appended without a separator; on any exception
     * the stack trace is printed and an empty string is returned instead.
     */
    private String sendCmd(String cmd){
        HttpURLConnection httpConnection = null;
        try {
			URL endpoint = new URL(cmd);
	        httpConnection = (HttpURLConnection) endpoint.openConnection();
	        // Credentials are joined as user:password and Base64-encoded into the Basic scheme,
	        // with getBytes using the platform default charset.
	        String userCredentials = new StringBuilder(String.valueOf(loginID)).append(":").append(loginPwd).toString();
	        String basicAuth = new StringBuilder("Basic ").append(new String(Base64.getEncoder().encode(userCredentials.getBytes()))).toString();
	        httpConnection.setRequestProperty ("Authorization", basicAuth);
	        httpConnection.setRequestMethod("GET");
            // getInputStream performs the request; an error status or a connection failure throws
            // here and lands in the catch block.
            InputStream in = httpConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String output;
            StringBuilder sb = new StringBuilder();
            while ((output = br.readLine()) != null) {
            	sb.append(output);
            }
	        httpConnection.disconnect();
	        // Only private.fcgi requests track login state, so a successful public query leaves
	        // loginStatus unchanged.
	        if(cmd.contains("private.fcgi") && !loginStatus){
	        	loginStatus = true;
    		}
            return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The connection is disconnected here too, because the exception skipped the
			// disconnect on the success path.
			if(httpConnection != null) httpConnection.disconnect();
			// A failed private request clears loginStatus and shows the login panel; a failed
			// public request only returns the empty string.
			if(cmd.contains("private.fcgi")){
	        	loginStatus = false;
	        	if(loginStatus == false){
	        		//need to login to cam, show the password panel
	        		Visualizer.netCameraLoginPanel.setVisible(true);
	        	}
    		}
            return "";
		}
    }
    
    /**
     * Prints the camera address and triggers a single focus action through the private interface.
     */
    public void startFocus(){
    	System.out.println(getIP());
    	String cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"do_focus\":1}").toString();
    	sendCmd(cmd);
    }
    
    /**
     * Parses the comma-separated WIDTHxHEIGHT list from the service properties, e.g.
     * "1920x1080,1280x720" gives two entries, 1920x1080 and 1280x720; frame_fps stays 0, and an
     * entry without an x or with non-numeric parts throws.
     */
    public Resolution[] getResolutions(){
    	String resStr = deviceInfo.getPropertyString("h264_resolution_list");
    	String[] singleRes = resStr.split(",");
    	Resolution[] returnList = new Resolution[singleRes.length];
        for (int kk = 0; kk < returnList.length; kk++) {
        	String[] widthHeight = singleRes[kk].split("x");
            returnList[kk] = new Resolution();
            returnList[kk].frame_width = Integer.parseInt(widthHeight[0]);
        	returnList[kk].frame_height = Integer.parseInt(widthHeight[1]);
        }
    	return returnList;
    }
    
    //below function is group of api used internally so params will not be check too much for correctness
    public void ctrlCamera(String funcName, CameraArg camArg){
    	if(funcName == "setLed"){
    		String cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"led\":").append(camArg.intValue).append("}").toString();
    		sendCmd(cmd);
    	}else if(funcName == "getLed"){
    		// key_status comes back as one string of semicolon-separated hex fields; field 2 is
    		// parsed whole as the LED value.
    		String cmd = new StringBuilder("http://").append(getIP()).append("/public.fcgi?{%22key_status%22:1}").toString();
        	String result = sendCmd(cmd);
        	JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        	String statusStr = jsonObject.get("key_status").getAsString();
        	String[] statusArray = statusStr.split(";");
        	int ledStatus = Integer.parseInt(statusArray[2],16);
        	camArg.intValue = ledStatus;
    	}else if(funcName == "getZoomBtn"){
    		String result = "";
    		// When logged in, a key_lock request is sent first; its response is discarded because
    		// result is overwritten by the status query below.
    		if(loginStatus == true){
    			String cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{%22key_lock%22:2}").toString();
    			result = sendCmd(cmd);
    		}
    		String cmd = new StringBuilder("http://").append(getIP()).append("/public.fcgi?{%22key_status%22:1}").toString();
    		result = sendCmd(cmd);
    		JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
    		String statusStr = jsonObject.get("key_status").getAsString();
        	String[] statusArray = statusStr.split(";");
        	// Field 0 is tested bit by bit: bit 1 gives 1, otherwise bit 5 gives 2, and neither
        	// gives 0; with "22" (0x22) both bits are set and the result is 1 because bit 1 is
        	// checked first.
        	int btnStatus = Integer.parseInt(statusArray[0],16);
        	camArg.intValue = 0;
        	if((btnStatus&0x0002)>>1 == 1){
        		camArg.intValue = 1;
        	}else if((btnStatus&0x0020)>>5 == 1){
        		camArg.intValue = 2;
        	}
    	}else if(funcName == "setExposure"){
    		String cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"ev\":").append(camArg.intValue).append("}").toString();
    		sendCmd(cmd);
    	}else if(funcName == "setEVLock"){
    		String cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"ev_lock\":").append(camArg.intValue).append("}").toString();
    		sendCmd(cmd);
    	}else if(funcName == "setWB"){
    		// Automatic white balance is switched off before the manual value is sent, so two
    		// requests go out in that order.
    		String cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"wb_auto\":0}").toString();
    		sendCmd(cmd);
    		cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"wb\":").append(camArg.intValue).append("}").toString();
    		sendCmd(cmd);
    	}else if(funcName == "setWBLock"){
    		String cmd;
    		// intValue 1 maps to wb_auto 0; any other value turns automatic white balance back on.
    		if(camArg.intValue == 1){
    			cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"wb_auto\":0}").toString();
    		}else{
    			cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"wb_auto\":1}").toString();
    		}
    		sendCmd(cmd);
    	}else if(funcName == "setFocus"){
    		// Automatic focus is switched off before the manual focus value is sent, again as two
    		// requests in order.
    		String cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"focus_auto\":0}").toString();
    		sendCmd(cmd);
    		cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"focus\":").append(camArg.intValue).append("}").toString();
    		sendCmd(cmd);
    	}else if(funcName == "setFocusLock"){
    		String cmd;
    		// As in setWBLock, 1 disables automatic focus and any other value enables it.
    		if(camArg.intValue == 1){
    			cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"focus_auto\":0}").toString();
    		}else{
    			cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"focus_auto\":1}").toString();
    		}
    		sendCmd(cmd);
    	}else if(funcName == "getExposure"){ 	//query ev min/max/def/cur one by one, selected by camArg.strValue
    		// min and max come from the semicolon-separated ev_range property without contacting
    		// the camera, e.g. "0;14" gives 0 and 14; an unmatched strValue leaves intValue
    		// unchanged.
    		if(camArg.strValue == "min"){
    			String val = deviceInfo.getPropertyString("ev_range");
    			String[] vals = val.split(";");
    			camArg.intValue = Integer.parseInt(vals[0]);
    		}else if(camArg.strValue == "max"){
    			String val = deviceInfo.getPropertyString("ev_range");
    			String[] vals = val.split(";");
    			camArg.intValue = Integer.parseInt(vals[1]);
    		}else if(camArg.strValue == "def"){
    			//default exposure is always 7
    			camArg.intValue = 7;
    		}else if(camArg.strValue == "cur"){
    			String cmd = new StringBuilder("http://").append(getIP()).append("/public.fcgi?{%22key_status%22:1}").toString();
    	    	String result = sendCmd(cmd);
    	    	JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
    	    	String statusStr = jsonObject.get("key_status").getAsString();
    	    	String[] statusArray = statusStr.split(";");
    	    	// Field 3 is parsed as hex and only its low four bits are kept, e.g. "17" (0x17)
    	    	// gives 7.
    	    	int ev_status = Integer.parseInt(statusArray[3],16);
    	    	int ev_cur = ev_status&0x000F;
    	    	camArg.intValue = ev_cur;
    		}
    	}else if(funcName == "getWB"){
    		if(camArg.strValue == "min"){
    			String val = deviceInfo.getPropertyString("wb_range");
    			String[] vals = val.split(";");
    			camArg.intValue = Integer.parseInt(vals[0]);
    		}else if(camArg.strValue == "max"){
    			String val = deviceInfo.getPropertyString("wb_range");
    			String[] vals = val.split(";");
    			camArg.intValue = Integer.parseInt(vals[1]);
    		}else if(camArg.strValue == "def"){
    			//default white balance is always 3000
    			camArg.intValue = 3000;
    		}else if(camArg.strValue == "cur"){
    			String cmd = new StringBuilder("http://").append(getIP()).append("/public.fcgi?{%22key_status%22:1}").toString();
    	    	String result = sendCmd(cmd);
    	    	JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
    	    	String statusStr = jsonObject.get("key_status").getAsString();
    	    	String[] statusArray = statusStr.split(";");
    	    	// Field 6 keeps its low 15 bits, e.g. "8BB8" gives 0x0BB8, which is 3000.
    	    	int wb_status = Integer.parseInt(statusArray[6],16);
    	    	int wb_cur = wb_status&0x7FFF;
    	    	camArg.intValue = wb_cur;
    		}
    	}else if(funcName == "getFocusRange" || funcName == "getFocus"){
    		if(camArg.strValue == "min"){
    			String val = deviceInfo.getPropertyString("focus_range");
    			String[] vals = val.split(";");
    			camArg.intValue = Integer.parseInt(vals[0]);
    		}else if(camArg.strValue == "max"){
    			String val = deviceInfo.getPropertyString("focus_range");
    			String[] vals = val.split(";");
    			camArg.intValue = Integer.parseInt(vals[1]);
    		}else if(camArg.strValue == "def"){
    			//default focus is always 150
    			camArg.intValue = 150;
    		}else if(camArg.strValue == "cur"){
    			String cmd = new StringBuilder("http://").append(getIP()).append("/public.fcgi?{%22key_status%22:1}").toString();
    	    	String result = sendCmd(cmd);
    	    	JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
    	    	String statusStr = jsonObject.get("key_status").getAsString();
    	    	String[] statusArray = statusStr.split(";");
    	    	// Field 1 packs several focus values; the low 11 bits are the current focus, e.g.
    	    	// "A096" gives 0x096, which is 150.
    	    	int focus_status = Integer.parseInt(statusArray[1],16);
    	    	int focus_cur = focus_status&0x07FF;
    	    	camArg.intValue = focus_cur;
    		}
    	}else if(funcName == "getFrequency"){
    		String cmd = new StringBuilder("http://").append(getIP()).append("/public.fcgi?{%22key_status%22:1}").toString();
        	String result = sendCmd(cmd);
        	JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        	String statusStr = jsonObject.get("key_status").getAsString();
        	String[] statusArray = statusStr.split(";");
        	int key_status = Integer.parseInt(statusArray[0],16);
        	// Bit 6 of field 0 selects the reported value: set gives 2, clear gives 1.
        	int frequency_status = (key_status&0x0040)>>6;
        	if(frequency_status == 1){
        		camArg.intValue = 2;
        	}else{
        		camArg.intValue = 1;
        	}
    	}else if(funcName == "getFocusLock"){
    		String cmd = new StringBuilder("http://").append(getIP()).append("/public.fcgi?{%22key_status%22:1}").toString();
        	String result = sendCmd(cmd);
        	JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        	String statusStr = jsonObject.get("key_status").getAsString();
        	String[] statusArray = statusStr.split(";");
        	int focus_status = Integer.parseInt(statusArray[1],16);
        	// Bit 15 of field 1 is read as focus_auto and the reported lock is its inverse, e.g.
        	// "A096" has bit 15 set, so the lock is 0.
        	int focus_auto = (focus_status&0x8000)>>15;
        	int focus_lock = 0;
        	if(focus_auto == 1){
        		focus_lock = 0;
        	}else{
        		focus_lock = 1;
        	}
        	camArg.intValue = focus_lock;
    	}else if(funcName == "getFocusStatus"){
    		String cmd = new StringBuilder("http://").append(getIP()).append("/public.fcgi?{%22key_status%22:1}").toString();
        	String result = sendCmd(cmd);
        	JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        	String statusStr = jsonObject.get("key_status").getAsString();
        	String[] statusArray = statusStr.split(";");
        	int focus_status = Integer.parseInt(statusArray[1],16);
        	// Bit 13 of field 1 is returned as 0 or 1; for "A096" it is set, giving 1.
        	int focusing_status = (focus_status&0x2000)>>13;
        	camArg.intValue = focusing_status;
    	}else if(funcName == "getFocusType"){
    		String cmd = new StringBuilder("http://").append(getIP()).append("/public.fcgi?{%22key_status%22:1}").toString();
        	String result = sendCmd(cmd);
        	JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        	String statusStr = jsonObject.get("key_status").getAsString();
        	String[] statusArray = statusStr.split(";");
        	int focus_status = Integer.parseInt(statusArray[1],16);
        	// Bit 14 of field 1 is returned as 0 or 1; for "A096" it is clear, giving 0.
        	int focus_type = (focus_status&0x4000)>>14;
        	camArg.intValue = focus_type;
    	}else if(funcName == "setFocusType"){
    		String cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"focus_continue\":").append(camArg.intValue).append("}").toString();
    		sendCmd(cmd);
    	}
    	
    }
    
    /**
     * Only widths 1920, 1600, 1280 and 1024 map to codec indexes 1 to 4, and height and fps are
     * ignored; any other width leaves cmd empty, so no request is sent.
     */
    public void setResolution(Resolution res){
    	String cmd = "";
    	if(res.frame_width == 1920){
    		cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"codec\":1}").toString();
    	}else if(res.frame_width == 1600){
    		cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"codec\":2}").toString();
    	}else if(res.frame_width == 1280){
    		cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"codec\":3}").toString();
    	}else if(res.frame_width == 1024){
    		cmd = new StringBuilder("http://").append(getIP()).append("/private.fcgi?{\"codec\":4}").toString();
    	}
    	if(cmd != ""){
    		sendCmd(cmd);
    	}
    }
    
    public String getStreamUrl(){
    	String resStr = deviceInfo.getPropertyString("h264_path");
    	return new StringBuilder("rtsp://").append(getIP()).append(resStr).toString();
    }
    
    @Override
    public String toString(){	//this will be used for jcombobox show item
	    return deviceName;
    }
};
