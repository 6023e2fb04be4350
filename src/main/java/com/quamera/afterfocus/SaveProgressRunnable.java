/*
 * Captures one progress value at construction and passes it to SaveImageTask.onSaveProgress each
 * time it is run.
 */
package com.quamera.afterfocus;

public final class SaveProgressRunnable implements Runnable {
    private final SaveImageTask task;
    private final int progress;

    public SaveProgressRunnable(SaveImageTask task, int progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public final void run() {
        this.task.onSaveProgress(this.progress);
    }
}
