package com.google.android.gms.internal.measurement;

import playcore.ServiceConnector;

import review.InAppReviewClient;

import tasks.CompletionListener;
import tasks.ResultTask;
import tasks.TaskSource;

/**
 * Stand-in for two Play review parts: the review manager around a client (o), and the listener
 * that drops a finished request from its connector's pending tasks.
 */
public final class I1_2 implements CompletionListener.Callback {
    public final Object o;
    public final int mode;
    public final TaskSource source;

    public I1_2(InAppReviewClient client) {
        this.o = client;
        this.mode = 0;
        this.source = null;
    }

    public I1_2(ServiceConnector connector, int mode, TaskSource source) {
        this.o = connector;
        this.mode = mode;
        this.source = source;
    }

    @Override
    public void onComplete(ResultTask task) {
        ServiceConnector connector = (ServiceConnector) this.o;
        synchronized (connector.lock) {
            connector.pendingTasks.remove(this.source);
        }
    }
}
