/*
 * WorkManager runs doWork off the main thread. It calls AppUtils.startService with the application
 * context and always reports success, so WorkManager never retries a run.
 */
package com.zy.timetoolsgp.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Background work scheduled by WorkUtils: it restarts the widget service, in case the system
 * stopped it.
 */
public class MyWorker extends Worker {

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppUtils.startService(getApplicationContext());
        return Result.success();
    }
}
