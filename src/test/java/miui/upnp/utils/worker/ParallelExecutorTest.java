/*
 * Drives a parallel WorkExecutor with one recording worker per job class and checks a shared log.
 * The log must show both workers initialized before any job runs, and jobs running on separate
 * pool threads. A job whose exact class has no worker must be dropped, a put after stop must throw
 * RejectedExecutionException, and both workers must be destroyed last. Latches keep jobs 1 and 2
 * on their threads until job 4 has run, so the later jobs must pass through the one remaining
 * thread.
 */
package miui.upnp.utils.worker;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParallelExecutorTest {
    /**
     * Synchronized because several pool threads append to it at the same time.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counted down by jobs 1 and 2; reaching zero proves both started while neither could finish.
     */
    private final CountDownLatch blocked = new CountDownLatch(2);
    /**
     * Opened only after job 4 has run; if that takes over 5 seconds, execute logs "timeout" and
     * the final size check sees 9 entries instead of 8.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch last = new CountDownLatch(1);

    private static class JobA extends Job {
        final int n;

        JobA(int n) {
            this.n = n;
        }
    }

    /**
     * Registered with worker b, so job 2 is expected in the log as b:2 rather than a:2.
     */
    private static class JobB extends JobA {
        JobB(int n) {
            super(n);
        }
    }

    private class RecordingWorker extends Worker {
        final String name;

        RecordingWorker(String name) {
            super(null);
            this.name = name;
        }

        @Override
        public void initialize() {
            log.add(name + ".initialize");
        }

        @Override
        public void destroy() {
            log.add(name + ".destroy");
        }

        @Override
        public void execute(Job job) {
            int n = ((JobA) job).n;
            log.add(name + ":" + n);
            try {
                // Jobs 1 and 2 hold their pool threads until both have started.
                if (n < 3) {
                    blocked.countDown();
                    if (!release.await(5, TimeUnit.SECONDS)) {
                        log.add("timeout");
                    }
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (n == 4) {
                last.countDown();
            }
        }
    }

    @Test
    public void runsJobsOnPoolThreadsByTheirWorkerUntilStop() throws Exception {
        WorkExecutor executor = WorkExecutorFactory.create(WorkExecutor.Type.PARALLEL);
        executor.addWorker(JobA.class, new RecordingWorker("a"));
        executor.addWorker(JobB.class, new RecordingWorker("b"));
        executor.start();

        executor.put(new JobA(1));
        executor.put(new JobB(2));
        assertTrue("jobs 1 and 2 run at once", blocked.await(2, TimeUnit.SECONDS));
        // Only the third pool thread is free: it takes the queued jobs in order, so the job of a
        // subclass without its own worker is dropped before job 4 runs.
        executor.put(new JobA(3));
        executor.put(new JobA(5) {
        });
        executor.put(new JobA(4));
        assertTrue(last.await(2, TimeUnit.SECONDS));
        release.countDown();
        executor.stop();
        try {
            executor.put(new JobA(6));
            fail("put after stop");
        } catch (RejectedExecutionException expected) {
        }

        assertTrue(log.subList(0, 2).containsAll(Arrays.asList("a.initialize", "b.initialize")));
        // Jobs 1 and 2 run concurrently, so only membership in entries 2 to 5 is checked, not
        // their order.
        assertTrue(log.subList(2, 6).containsAll(Arrays.asList("a:1", "b:2", "a:3", "a:4")));
        assertTrue(log.subList(6, 8).containsAll(Arrays.asList("a.destroy", "b.destroy")));
        // Eight entries: two initialize, the four jobs and two destroy; a logged a:5 or timeout
        // would make it fail.
        assertEquals(8, log.size());
    }
}
