/*
 * Runs tasks on one static fixed pool of ten threads shared by the whole app. submit hands work
 * straight to the pool. synchronSubmit goes through a completion service and blocks until the
 * submitted task finishes. After shutdown or shutdownNow, new submits are rejected, because the
 * pool is never recreated.
 */
package cn.teltaren.coolschool.task;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程池管理对象
 */
public class TaskExecutor {

	private static final int POOL_SIZE = 10;
	
	private static  ExecutorService     executor   = Executors.newFixedThreadPool(POOL_SIZE);
	/**
	 * Wraps the same executor and queues each task's Future as soon as that task finishes.
	 */
	private static  CompletionService   completionService   = new ExecutorCompletionService<Object>(executor);
	
	/**
	 * 添加一个任务到线程池
	 * @param  runnable
	 */
	public static Future submit(Runnable runnable){
	   return  executor.submit(runnable);
	}
	
	/**
	 * 添加一个任务到线程池
	 * @param callable
	 */
	public static Future submit(Callable callable){
		return  executor.submit(callable);
	}
	

	/**
	 * 添加一个任务到的线程池，并同步等待任务执行完成（调用者依次使用共享的 completionService）
	 * @param task
	 * @return  the future of the submitted task
	 */
	public static synchronized Future  synchronSubmit(Callable task){
		 Future result = completionService.submit(task);
		 Future done = null;
		 // Waits for at most POOL_SIZE completions. The method is synchronized, so only one caller
		 // drains the shared queue at a time.
		 for (int i = 0; i < POOL_SIZE; i++) {
			 try {
				// Blocks until some queued task finishes. An interrupt is caught and still uses up
				// one of the ten tries.
				done = completionService.take();
				try {
					if(result.equals(done)){
						// get does not block on a finished future. If the task threw, get raises
						// ExecutionException and the failed future is returned instead.
						System.out.println(done.get());
						return done;
					}
				} catch (ExecutionException e) {
					e.printStackTrace();
					return done; // the task itself failed: it is done
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		 // Reached only after ten tries with no match; this future may still be unfinished.
		 return  result;
	}
	
	/**
	 * stop thread pool
	 */
	public static void shutdown(){
		executor.shutdown();
	}

	/**
	 * stop thread pool immediately
	 * @return  running task's list
	 */
	public static List<Runnable> shutdownNow(){
		// Interrupts running tasks and returns the ones that never started.
		return executor.shutdownNow();
	}
	
}
