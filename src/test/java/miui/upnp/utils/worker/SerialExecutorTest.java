/*
 * Drives a serial WorkExecutor with one recording worker per job class and puts four jobs, one of
 * them of a class with no worker. It then stops the executor and puts a fifth job. The test checks
 * that the jobs ran in put order on a single thread other than the test thread, and that this
 * thread also runs both destroys and then ends. The put after stop is expected to return without
 * throwing.
 */
package miui.upnp.utils.worker;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerialExecutorTest {

    private static class JobA extends Job {
        final int n;

        JobA(int n) {
            this.n = n;
        }
    }

    private static class JobB extends JobA {
        JobB(int n) {
            super(n);
        }
    }

    private static class RecordingWorker extends Worker {
        final String name;
        final List<String> log;
        final Set<Thread> threads;

        RecordingWorker(String name, List<String> log, Set<Thread> threads) {
            super(null);
            this.name = name;
            this.log = log;
            this.threads = threads;
        }

        @Override
        public void initialize() {
            log.add(name + ".initialize");
        }

        @Override
        public void destroy() {
            log.add(name + ".destroy");
            // Destroy records its thread too, so a set of size one shows it ran on the same thread
            // as the jobs.
            threads.add(Thread.currentThread());
        }

        @Override
        public void execute(Job job) {
            try {
                // Job 1 sleeps 50 ms so that, if jobs could overtake each other, b:2 would be
                // logged before a:1.
                Thread.sleep(((JobA) job).n == 1 ? 50 : 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            log.add(name + ":" + ((JobA) job).n);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void runsJobsInOrderOnOneThreadUntilStop() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
        WorkExecutor executor = WorkExecutorFactory.create(WorkExecutor.Type.SERIAL);
        executor.addWorker(JobA.class, new RecordingWorker("a", log, threads));
        executor.addWorker(JobB.class, new RecordingWorker("b", log, threads));
        executor.start();

        executor.put(new JobA(1));
        executor.put(new JobB(2));
        executor.put(new Job() {
        });
        executor.put(new JobA(3));
        executor.stop();
        executor.put(new JobA(4));

        // Polls for up to 100 × 20 ms, two seconds in all, until the seven expected entries
        // appear; the assertions below report any shortfall.
        for (int i = 0; i < 100 && log.size() < 7; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, threads.size());
        Thread thread = threads.iterator().next();
        // The thread is expected to end within two seconds once the executor has stopped.
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertNotSame(Thread.currentThread(), thread);

        assertTrue(log.subList(0, 2).containsAll(Arrays.asList("a.initialize", "b.initialize")));
        // The job without a worker is dropped, and the job put after stop never runs.
        assertEquals(Arrays.asList("a:1", "b:2", "a:3"), log.subList(2, 5));
        assertTrue(log.subList(5, 7).containsAll(Arrays.asList("a.destroy", "b.destroy")));
        // Seven entries: two initialize, three jobs and two destroy; a logged a:4 would make
        // eight.
        assertEquals(7, log.size());
    }
}
