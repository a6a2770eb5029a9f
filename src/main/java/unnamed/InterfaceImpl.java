/*
 * Frame callback that decodes each incoming encoded image with ImageIO and paints it into the
 * shared Visualizer.image. When recording is on, it also passes the frame to the shared recorder.
 * If no buffer or icon exists yet, or the frame size changes, it allocates a new buffer and sets
 * it as the label's icon. It then sizes and centres the label and its panel to fit the container
 * times zoomScale while keeping the aspect ratio. Exceptions are printed rather than thrown, and
 * the repaint still runs after a failed frame.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;

class InterfaceImpl implements StreamCallback {

	/**
	 * Incremented once per callback that passes the freeze check and reaches the repaint.
	 */
	int i=0;
	
	@Override
	public void interface_func(byte[] frame) {	    	  	
	    	try{    	      	
		    	// While frozen, frames are dropped before decoding, so the last image stays on
		    	// screen and nothing is recorded.
		    	if("on".equals(Visualizer.freezeStatus)){
		    		return;
		    	}
		    	
		    	try{
		    			if(frame!=null){
			    			InputStream in = new ByteArrayInputStream(frame);
			        		// If no ImageIO reader accepts the bytes, read returns null and the
			        		// next line throws, which the catch below prints.
			        		BufferedImage bImageFromConvert = ImageIO.read(in);
			        		// The buffer is rebuilt only for the first frame, a missing icon or a
			        		// size change; a steady stream reuses it without new layout.
			        		if(Visualizer.image == null || Visualizer.imgLabel.getIcon()==null || (bImageFromConvert.getWidth() != Visualizer.image.getWidth())
			            		||( bImageFromConvert.getHeight() != Visualizer.image.getHeight()) ) {
			    			  
						          Visualizer.image=null;
						          Visualizer.image = new BufferedImage(bImageFromConvert.getWidth(), bImageFromConvert.getHeight(),BufferedImage.TYPE_INT_RGB);        
						          // The icon wraps this buffer itself, so later draws into
						          // Visualizer.image appear on the next repaint without a new
						          // icon.
						          Visualizer.imgLabel.setIcon(new ImageIcon(Visualizer.image));
						          
			        			  int changeW,changeH;
			        		      int ax = 0;
			      				  int ay = 0;
			      				  changeW = 0;
			      				  changeH = 0;
			        		      if(Visualizer.imgLabel!=null&&Visualizer.imgLabel.getIcon()!=null) {
			        	    		  /** update : both the width and the height */ 
			        				    	double image_aspect, control_aspect;
			        				        int imgW;
			        				        int imgH;
			        				        
			        				        ImageIcon ic = (ImageIcon)Visualizer.imgLabel.getIcon();
			        					    
			        							imgW=ic.getImage().getWidth(null);
			        							imgH=ic.getImage().getHeight(null);
			        							image_aspect=(double)imgH/imgW;
			        							// The target box is the container size times
			        							// zoomScale; for example, an 800x600 container at
			        							// zoom 2.0 gives 1600x1200.
			        							changeW=(int)(Visualizer.mainLayeredContainer.getWidth()*Visualizer.zoomScale);
			        							changeH=(int)(Visualizer.mainLayeredContainer.getHeight()*Visualizer.zoomScale);
			        							control_aspect=(double)changeH/changeW;
			        							// Example: a 1280x720 frame (aspect 0.5625) in a
			        							// 1600x1200 box (aspect 0.75) is fitted to width.
			        							// Height becomes 900 and ay = (1200-900)/2 = 150.
			        							if(control_aspect>image_aspect){
			        								/** panel is taller, so stretch by width */
			        								ay = changeH;
			        								changeH = (int)(changeW*image_aspect);
			        								ay = (ay-changeH)/2;
			        						    }else{
			        								/** panel is wider, so stretch by height*/
			        								ax = changeW;
			        								changeW = (int)(changeH/image_aspect);
			        								ax = (ax-changeW)/2;
			        						    }
			        				      
			        				      Visualizer.imgLabel.setSize(changeW,changeH);
			        		      }
			        			  
			        			  if(Visualizer.imgLabelPanel!=null) {
			        				  Visualizer.imgLabelPanel.setSize(changeW, changeH);
			        				  Visualizer.imgLabelPanel.setLocation(ax, ay);
			        			  }
			        			  
			    				  // Validating makes the layout take the new sizes before the
			    				  // frame is drawn and repainted.
			    				  Visualizer.demo.getContentPane().validate();
			            }
		        		      
		        		      Graphics2D g = Visualizer.image.createGraphics();
		        		      // 0 copies the frame as it is. 1 mirrors left-right by drawing from
		        		      // x = imgW with negative width, 2 flips top-bottom, and 3 does both.
		        		      // Any other value draws nothing, so the previous frame stays.
		        		      if(Visualizer.imgFlipSetting==0) {
			        		      g.drawImage(bImageFromConvert, null, 0, 0);
		        		      }
		        		      else {
			        		      int imgW = bImageFromConvert.getWidth();
			    		          int imgH = bImageFromConvert.getHeight();
			        		      if(Visualizer.imgFlipSetting==1) {
			        		    	  g.drawImage(bImageFromConvert, imgW, 0, -imgW, imgH, null);
			        		      }
			        		      else if(Visualizer.imgFlipSetting==2) {
			        		    	  g.drawImage(bImageFromConvert, 0, imgH, imgW, -imgH, null);
			        		      }
			        		      else if(Visualizer.imgFlipSetting==3) {
			        		    	  g.drawImage(bImageFromConvert, imgW, imgH, -imgW, -imgH, null);
			        		      }
		        		      }
		        		          	    
		        		      g.dispose();
		        		    
		        		      g=null;
		        		      frame=null;
		        	    	      	            
		        		      bImageFromConvert.flush();
		        		      bImageFromConvert=null;
		        		  
					          if(Visualizer.videoRecording==true){
					        	  Frame prepareWriteImage;
					        	  Java2DFrameConverter conv = new Java2DFrameConverter();
					        	  // At zoom 1.0 the whole buffer is recorded. Otherwise the zoomed
					        	  // region is cut out and scaled back to full frame size, so every
					        	  // recorded frame has the buffer's size.
					        	  if(Visualizer.zoomScale==1.0f)
					        	    prepareWriteImage = conv.convert(Visualizer.image);
					        	  else {
					        		BufferedImage bi_src = Visualizer.image;
					        		// getSubimage shares pixels with its source, so cropping a
					        		// copy keeps the crop apart from the live buffer that later
					        		// frames draw into.
					        		BufferedImage bi = clone(bi_src);
					        		
					        		// The region is in the small overview window's coordinates,
					        		// not in image pixels.
					        		Rectangle cropRegion = Visualizer.zoomSmallWindow.getRegion();
					        		
					        		// Overview pixels to image pixels, divided as floats as in
					        		// doSnapShot: a 1024-pixel image on a 320-pixel window gives 3.2.
					        		float scaler = (float)bi.getWidth()/Visualizer.zoomSmallWindow.getWidth();
					        		
					        		bi = bi.getSubimage((int)(cropRegion.x*scaler), (int)(cropRegion.y*scaler), (int)(cropRegion.width*scaler), (int)(cropRegion.height*scaler));
					        		BufferedImage bi_crop_resize = new BufferedImage(bi_src.getWidth(), bi_src.getHeight(), bi_src.getType());
					        		Graphics2D g2d = bi_crop_resize.createGraphics();
					        		g2d.drawImage(bi, 0, 0, bi_src.getWidth(), bi_src.getHeight(), null);
					        		g2d.dispose();
					        	    
					        	    prepareWriteImage = conv.convert(bi_crop_resize);
					        	    
					        	    bi = null;
					        	    bi_crop_resize = null;
					        	  }
								  try {
									  // A startTime of 0 marks the first recorded frame.
									  // Timestamps are microseconds since then, so 1.5 s later
									  // gives 1,500,000.
									  if(Visualizer.startTime==0L) {
										  Visualizer.startTime=System.currentTimeMillis();
									  }
									  Visualizer.videoTS = 1000L*(System.currentTimeMillis()-Visualizer.startTime);
									  // The recorder clock is only moved forward when wall time is
									  // ahead of it, never back.
									  if(Visualizer.videoTS > Visualizer.recorder.getTimestamp()) {
										System.out.println("Lip-flap correction: "+Visualizer.videoTS+" : "+Visualizer.recorder.getTimestamp()+" -> "+(Visualizer.videoTS-Visualizer.recorder.getTimestamp()));
										Visualizer.recorder.setTimestamp(Visualizer.videoTS);
									  }
									  Visualizer.recorder.record(prepareWriteImage,avutil.AV_PIX_FMT_ARGB);
								  } catch (FrameRecorder.Exception e1) {

									e1.printStackTrace();
								  }					        		  
					          }
		            }
		    	}
		    	catch(Exception e){
		    		System.out.println(e.toString());
		    	}
		    	
		      Visualizer.demo.getContentPane().repaint();
		      
		      i++; 
	    	}catch(Exception e){
	    		System.out.println("this is callback=======exception===========================");
	    		System.out.println(e.toString());
	    	}
    }
	
	/**
	 * Copies the pixels into a new image of the same size and type by drawing them, so the copy
	 * has its own pixel storage.
	 */
	private static final BufferedImage clone(BufferedImage image) {
	    BufferedImage clone = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
	    Graphics2D g2d = clone.createGraphics();
	    g2d.drawImage(image, 0, 0, null);
	    g2d.dispose();
	    return clone;
	}
}
