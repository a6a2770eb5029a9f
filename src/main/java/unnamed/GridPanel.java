/*
 * Transparent overlay that draws guide lines over the image shown in Visualizer.imgLabel. The
 * lines are placed where that image would sit when fitted into this panel with its aspect ratio
 * kept and centred on the spare axis. The icon is read on every paint, so nothing is drawn until
 * the label has an icon. grid_type selects the pattern: 1 is a vertical centre line, 2 a
 * horizontal centre line, 3 a 3x3 grid and 4 a 4x4 grid. 0 or any other value draws nothing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

class GridPanel extends JPanel{
	
	public int grid_type;
  
  public GridPanel(){
	  this.grid_type = 0;
  }

  public void paintComponent(Graphics g) {
    
    super.paintComponent(g);
    this.setBackground(new Color(0, 0, 0,0));
    
    int changeW,changeH;
    double image_aspect, control_aspect;
    int imgW;
    int imgH;
    
    ImageIcon ic = (ImageIcon)Visualizer.imgLabel.getIcon();
    
    changeW=0;
    changeH=0;
   
    imgW=0;
    imgH=0;
    
    int x1,y1,x2,y2;
    x1 = 0;
    y1 = 0;
    x2 = 0;
    y2 = 0;
    
    if(ic!=null){
      imgW=ic.getImage().getWidth(null);
      imgH=ic.getImage().getHeight(null);
      image_aspect=(double)imgH/imgW;
      changeW=this.getWidth();
      changeH=this.getHeight();
      control_aspect=(double)changeH/changeW;
      // Example: a 640x480 image (aspect 0.75) in an 800x800 panel (aspect 1.0) is fitted to
      // width. changeH becomes 600 and y1 = (800-600)/2 = 100, so the lines span y 100 to 700.
      if(control_aspect>image_aspect){
        /** panel is taller, so stretch by width */
        y1 = changeH;
        changeH = (int)(changeW*image_aspect);
        y1 = (y1-changeH)/2;
      }else{
        /** panel is wider, so stretch by height */
        x1 = changeW;
        changeW = (int)(changeH/image_aspect);
        x1 = (x1-changeW)/2;
      }
      x2 = changeW+x1;
      y2 = changeH+y1;
      
      int imgScaledW = x2-x1;
      int imgScaledH = y2-y1;
      
      if(this.grid_type == 1) {    
    	  g.drawLine(x1+imgScaledW/2, y1, x1+imgScaledW/2, y2);
      }
      else if(this.grid_type ==2) {
    	  g.drawLine(x1, y1+imgScaledH/2, x2, y1+imgScaledH/2);
      }
      else if(this.grid_type ==3) {
    	  g.drawLine(x1+imgScaledW/3, y1, x1+imgScaledW/3, y2);
    	  g.drawLine(x1+imgScaledW*2/3, y1, x1+imgScaledW*2/3, y2);
    	  g.drawLine(x1, y1+imgScaledH/3, x2, y1+imgScaledH/3);
    	  g.drawLine(x1, y1+imgScaledH*2/3, x2, y1+imgScaledH*2/3);
      }
      else if(this.grid_type ==4) {
    	  g.drawLine(x1+imgScaledW/4, y1, x1+imgScaledW/4, y2);
    	  g.drawLine(x1+imgScaledW*2/4, y1, x1+imgScaledW*2/4, y2);
    	  g.drawLine(x1+imgScaledW*3/4, y1, x1+imgScaledW*3/4, y2);
    	  
    	  g.drawLine(x1, y1+imgScaledH/4, x2, y1+imgScaledH/4);
    	  g.drawLine(x1, y1+imgScaledH*2/4, x2, y1+imgScaledH*2/4);
    	  g.drawLine(x1, y1+imgScaledH*3/4, x2, y1+imgScaledH*3/4);
      }    
    }
  }
  
}
