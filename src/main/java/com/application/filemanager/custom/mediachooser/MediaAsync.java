package com.application.filemanager.custom.mediachooser;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Base of the thumbnail loaders. They run on THREAD_POOL_EXECUTOR, so several rows load at once
 * instead of one after another as AsyncTask's default executor would.
 */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
