/*
 * Tests the application object's shared state in three ways. A second application attached to the
 * same base context must read back the stored user, subjects and grades, and filter the subjects
 * for each tab. The task pool's synchronSubmit must return when its task fails, without waiting on
 * other callers. exit() must finish every registered screen, newest first, before reaching
 * System.exit.
 */
package cn.teltaren.coolschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.teltaren.coolschool.model.Subject;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.task.TaskExecutor;

/**
 * What the app object keeps for every screen: the login across a restart, the subject subsets of
 * the tabs, and exit() closing every registered screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CoolSchoolApplicationTest {

	@Test
	public void keepsLoginSubjectsAndGradesAcrossRestartAndSplitsSubjects() {
		// The user created here is what the restarted object must read back from storage.
		User user = TestSupport.newUser(1);
		CoolSchoolApplication app = CoolSchoolApplication.getInstance();

		// a new process: a fresh application object with nothing in memory, over the same storage
		CoolSchoolApplication restarted = new CoolSchoolApplication();
		// attachBaseContext is protected, so reflection gives the new object the same base context
		// and storage.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
				ClassParameter.from(Context.class, app.getBaseContext()));

		User kept = restarted.getCurrentUser();
		assertEquals(user.getSid(), kept.getSid());
		assertEquals(user.getAccount(), kept.getAccount());
		assertEquals(1, kept.getType());
		assertEquals(user.getGrade().getName(), kept.getGrade().getName());
		// Subjects are compared by name, not as objects, because the two application objects hold
		// separate lists.
		assertEquals(names(app.getSubjects()), names(restarted.getSubjects()));
		assertEquals(app.getGrades().get(0).getName(), restarted.getGrades().get(0).getName());
		assertEquals(app.getGrades().size(), restarted.getGrades().size());

		// the seed's for_question / for_video / for_exam flags
		assertEquals(Arrays.asList("数学", "语文", "英语", "物理"), names(restarted.getQuestionSubjects()));
		assertEquals(Arrays.asList("数学", "语文", "物理", "化学"), names(restarted.getVideoSubjects()));
		assertEquals(Arrays.asList("数学", "英语", "物理"), names(restarted.getExamSubjects()));
	}

	private static List<String> names(List<Subject> subjects) {
		List<String> names = new ArrayList<String>();
		for (Subject s : subjects)
			names.add(s.getName());
		return names;
	}

	/** Stops exit() after its last finish(), before System.exit ends the test JVM. */
	private static final class ExitReached extends RuntimeException {
	}

	/** The shared pool's synchronSubmit comes back once its own task is done: when it fails, and while another caller waits. */
	@Test
	public void synchronSubmitReturnsWhenItsTaskIsDone() throws Exception {
		Future<?> failed = TaskExecutor.submit(() -> TaskExecutor.synchronSubmit(() -> { throw new IllegalStateException("no"); }));
		// The outer future's value is synchronSubmit's own future, which must be done even though
		// its task threw.
		assertTrue(((Future<?>) failed.get(5, TimeUnit.SECONDS)).isDone());
		Future<?> slow = TaskExecutor.submit(() -> TaskExecutor.synchronSubmit(() -> { Thread.sleep(500); return 1; }));
		// The pause lets the slow task start first, so the fast one is submitted while the slow
		// caller is still waiting.
		Thread.sleep(200);
		Future<?> fast = TaskExecutor.submit(() -> TaskExecutor.synchronSubmit(() -> 2));
		// The fast result arrives within the timeout, which shows a caller waits only for its own
		// task.
		assertEquals(2, ((Future<?>) fast.get(5, TimeUnit.SECONDS)).get());
		assertEquals(1, ((Future<?>) slow.get(5, TimeUnit.SECONDS)).get());
	}

	@Test
	public void backTwiceOnMainExitsFinishingEveryRegisteredScreen() {
		TestSupport.newUser(1);
		CoolSchoolApplication app = CoolSchoolApplication.getInstance();
		// registered first, so exit() (newest first) finishes it last, right before System.exit
		app.addActivity(new Activity() {
			@Override
			public void finish() {
				// Throwing here stops exit() before System.exit, after every newer screen has
				// already been finished.
				throw new ExitReached();
			}
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity info = Robolectric.buildActivity(SoftwareInfoActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The stub plus the two screens make three entries in the list.
		assertEquals(3, app.getActivityList().size());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		try {
			main.dispatchKeyEvent(back);
			fail("exit() did not reach its end");
		} catch (ExitReached expected) {
		}
		// Both real screens were finished before the stub's finish threw.
		assertTrue(main.isFinishing());
		assertTrue(info.isFinishing());
	}
}
