package app.worker;

import androidx.work.impl.workers.ConstraintTrackingWorker;

public class WorkerRunnable implements Runnable {
    public final d.g.c.a.a.a_2 completer;
    public final ConstraintTrackingWorker worker;
    public WorkerRunnable(ConstraintTrackingWorker worker, d.g.c.a.a.a_2 completer) {
        this.worker = worker;
        this.completer = completer;
    }

    @Override
    public void run() {
        // The flag test and the call it selects both run while holding worker.i_2, so the flag
        // cannot change between the check and the action.
        synchronized (worker.i_2) {
            if (worker.j) {
                worker.b();
            } else {
                worker.k.m(completer);
            }
        }
    }
}
