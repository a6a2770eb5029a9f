/*
 * Orders resolutions by pixel count, largest first, and equal areas compare as 0. For example,
 * 1280x720 sorts before 640x480.
 */
package unnamed;

import java.util.Comparator;

class MyComparator implements Comparator<Resolution>
{
	@Override
	public int compare(Resolution o1, Resolution o2) 
	{
		/** 
		 * descending order: larger resolutions come first
		 * */
		if(o1.frame_width*o1.frame_height>o2.frame_width*o2.frame_height) {
			return -1;
		}
		else if(o1.frame_width*o1.frame_height<o2.frame_width*o2.frame_height) {
			return 1;
		}
		else {
			return 0;
		}
    }
}
