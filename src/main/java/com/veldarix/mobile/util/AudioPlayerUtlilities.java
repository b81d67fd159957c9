package com.veldarix.mobile.util;

public class AudioPlayerUtlilities {

     static AudioPlayerUtlilities audioPlayerUtils;
    static String TAG = AudioPlayerUtlilities.class.getCanonicalName();

    private AudioPlayerUtlilities(){

    }

    /**
     * The instance is created on the first call, and later calls return that same instance.
     */
    public static AudioPlayerUtlilities getInstance(){

        try{

            if(audioPlayerUtils==null){
                audioPlayerUtils = new AudioPlayerUtlilities();
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in getInstance :: "+e);
        }

        return audioPlayerUtils;
    }



    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    public String milliSecondsToTimer(long milliseconds){
        // The result is an empty string if the conversion throws. Hours appear only when non-zero
        // and minutes are not padded, so 3725000 ms gives "1:2:05" and 65000 ms gives "1:05".
        String finalTimerString = "";
        String secondsString = "";

        try{

            // Convert total duration into time
            int hours = (int)( milliseconds / (1000*60*60));
            int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
            int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
            // Add hours if there
            if(hours > 0){
                finalTimerString = hours + ":";
            }

            // Prepending 0 to seconds if it is one digit
            if(seconds < 10){
                secondsString = "0" + seconds;
            }else{
                secondsString = "" + seconds;}

            finalTimerString = finalTimerString + minutes + ":" + secondsString;

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in milliSecondsToTimer :: "+e);
        }

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        // Both values are cut to whole seconds before dividing, so 1999 ms counts as 1 s. For
        // example, 30000 of 120000 ms gives 25.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds / totalSeconds) * 100);

        // return percentage
        return percentage.intValue();
    }

    /**
     *  Function to change progress to timer
     *  @param progress
     *  @param totalDuration
     * */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;

        // The total is cut to whole seconds first. Progress 25 of 125500 ms uses 125 s, gives 31 s
        // and returns 31000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
