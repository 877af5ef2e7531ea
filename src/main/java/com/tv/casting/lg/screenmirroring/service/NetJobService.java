package com.tv.casting.lg.screenmirroring.service;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.tv.casting.lg.screenmirroring.utils.AppLog;

@SuppressLint("SpecifyJobSchedulerIdRange")
public final class NetJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        AppLog.log("castnet12345_", "onStartJob");
        Intent intent = new Intent(getApplicationContext(), NetworkService.class);

        getApplicationContext().startService(intent);

        AppLog.scheduleJob(getApplicationContext());
        // The work is done once the service is started, so the job holds nothing after this.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the scheduler to reschedule a job stopped early.
        return true;
    }
}
