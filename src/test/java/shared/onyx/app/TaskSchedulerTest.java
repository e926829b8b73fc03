package shared.onyx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.os.Looper;
import fendelor.apps.navBrowser.AppTestRunner;

@RunWith(AppTestRunner.class)
public class TaskSchedulerTest {

	/** Runs the main looper until the list holds n entries (10 s at most). */
	private static void await(List<?> list, int n) throws InterruptedException {
		for (int i = 0; i < 500 && list.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(n, list.size());
	}

	@Test
	public void workRunsOnAPoolThreadAndTheSecondPartOnTheMainLooper() throws Exception {
		final Thread main = Thread.currentThread();
		final Vector<Object> seen = new Vector<Object>();
		TaskScheduler.start(new BackgroundTask() {
			public void onPrepare() {
				seen.add(Thread.currentThread());
			}

			public void doWork() throws Exception {
				seen.add(Thread.currentThread());
				throw new java.io.IOException("kein Netz");
			}

			public void onDone() {
				seen.add(Thread.currentThread());
				seen.add(error);
			}
		});
		await(seen, 4);
		assertSame(main, seen.get(0));
		assertNotSame(main, seen.get(1));
		assertSame(main, seen.get(2));
		assertEquals("kein Netz", ((Throwable) seen.get(3)).getMessage());

		// a task that completes itself: its second part waits for complete()
		final Vector<Object> done = new Vector<Object>();
		final BackgroundTask[] self = new BackgroundTask[1];
		TaskScheduler.execute(self[0] = new BackgroundTask(true) {
			public void execute() {
				done.add("work");
			}

			public void onFinished() {
				done.add(error == null ? "finished" : error);
			}
		});
		await(done, 1);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, done.size());
		self[0].complete();
		await(done, 2);
		assertEquals("finished", done.get(1));
	}

	@Test
	public void aHeldQueueRunsNothingUntilReleasedThenByPriority() throws Exception {
		final Vector<String> order = new Vector<String>();
		final CountDownLatch all = new CountDownLatch(3);
		TaskQueue queue = new TaskQueue(1);
		String[] names = { "niedrig", "vorne", "normal" };
		SchedulerPriorities[] priorities = { SchedulerPriorities.LOW, SchedulerPriorities.FOREGROUND, SchedulerPriorities.DEFAULT };
		for (int i = 0; i < 3; i++) {
			final String name = names[i];
			queue.post(new Runnable() {
				public void run() {
					order.add(name);
					all.countDown();
				}
			}, priorities[i]);
		}
		Thread.sleep(100);
		assertTrue(order.isEmpty());
		queue.release();
		assertTrue(all.await(5, TimeUnit.SECONDS));
		assertEquals("[vorne, normal, niedrig]", order.toString());

		// delayed work runs after its delay, not before
		final CountDownLatch later = new CountDownLatch(1);
		TaskScheduler.schedule(new Runnable() {
			public void run() {
				later.countDown();
			}
		}, SchedulerPriorities.DEFAULT, 300);
		assertFalse(later.await(100, TimeUnit.MILLISECONDS));
		assertTrue(later.await(5, TimeUnit.SECONDS));
	}
}
