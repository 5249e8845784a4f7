package tended.tended;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Stand-in for work-testing's WorkManagerTestInitHelper (androidx.work:work-testing is on Maven
 * Central only from 2.9.1, which needs a newer work-runtime): a WorkManagerImpl with an in-memory
 * database whose task executors run synchronously on the calling thread (the background ones one task
 * at a time), with the app's own worker factory (TendedApplication's getWorkManagerConfiguration()).
 * Workers run on one background thread, as the app's Room calls require; awaitIdle() waits for them.
 * The phone's network counts as validated, as WorkManager's CONNECTED constraint requires from API 26
 * on.
 */
public final class TestWorkManager {
  private static ThreadPoolExecutor workers;

  private TestWorkManager() {}

  public static void init(Context context) {
    final SynchronousExecutor sync = new SynchronousExecutor();
    final SerialExecutor background = new SerialExecutor(sync);
    TaskExecutor taskExecutor = new TaskExecutor() {
      @Override public void postToMainThread(Runnable r) { r.run(); }
      @Override public Executor getMainThreadExecutor() { return sync; }
      // Through the serial executor, as WorkManager's own does: its lock is then always taken before the
      // scheduler's, and a worker's end can't deadlock with an enqueue on the main thread.
      @Override public void executeOnBackgroundThread(Runnable r) { background.execute(r); }
      @Override public SerialExecutor getBackgroundExecutor() { return background; }
    };
    ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), capabilities);
    if (workers != null) workers.shutdownNow();
    workers = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
      Thread thread = new Thread(r, "test-worker");
      thread.setDaemon(true);
      return thread;
    });
    Configuration app = ((Configuration.Provider) context.getApplicationContext()).getWorkManagerConfiguration();
    Configuration configuration = new Configuration.Builder().setExecutor(workers)
        .setWorkerFactory(app.getWorkerFactory()).build();
    WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, taskExecutor, true));
  }

  /**
   * Waits until every worker enqueued so far has run, and those that they enqueued in turn. The main
   * looper keeps running meanwhile, since a worker may wait for something posted to it.
   */
  public static void awaitIdle() throws Exception {
    long end = System.currentTimeMillis() + 60_000;
    while (true) {
      Future<Boolean> empty = workers.submit(() -> workers.getQueue().isEmpty());
      while (!empty.isDone()) {
        if (System.currentTimeMillis() > end) throw new TimeoutException("workers still busy");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
      }
      if (empty.get()) return;
    }
  }
}
