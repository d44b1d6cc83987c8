/*
 * Schedules background work for MyWorker through WorkManager, either once after a delay in seconds
 * or repeatedly with an interval and flex window in minutes, passing the given input data.
 */
package com.zy.timetoolsgp.util;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class WorkUtils {

    public static void addOneTimeWork(Data inputData, int delaySeconds) {
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .setInputData(inputData).build();

        WorkManager.getInstance().enqueue(myWorkRequest);
    }

    public static void addRepeatWork(Data inputData, int repeatInterval, int flex) {
        LogUtil.d("addRepeatWork：" + repeatInterval+" | " + flex);
        // The flex window is the closing part of each interval in which a run may start, so an
        // interval of 60 with a flex of 15 lets each run happen in the last 15 minutes of the
        // hour.
        PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(MyWorker.class, repeatInterval, TimeUnit.MINUTES, flex, TimeUnit.MINUTES)
                .setInputData(inputData).build();
        WorkManager.getInstance().enqueue(myWorkRequest);
    }
}
