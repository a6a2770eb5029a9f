/*
 * Each run shows Visualizer.videoRecordTotalSec as HH:MM:SS and then adds one second to it.
 */
package unnamed;

import java.util.TimerTask;

class VideoTimerDisplay extends TimerTask{
    @Override
    public void run() {
        int totalSec = Visualizer.videoRecordTotalSec;
        int sec = 0;
        int minite = 0;
        int hour = 0;
        // For example 3725 gives 5 seconds and 62 minutes, which are split into 1 hour and 2
        // minutes and shown as 01:02:05.
        sec = totalSec%60;
        minite = totalSec/60;
        if(minite >= 60){
            hour = minite/60;
            minite = minite%60;
        }
        String timeStr = String.format("%02d:%02d:%02d", hour,minite,sec);
        Visualizer.videoTime.setVisible(true);
        Visualizer.videoTime.setText(timeStr);
        Visualizer.videoRecordTotalSec++;
    }
}
