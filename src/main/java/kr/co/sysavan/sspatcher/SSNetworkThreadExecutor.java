package kr.co.sysavan.sspatcher;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executor that network tasks run on, off the main thread.
 */
public class SSNetworkThreadExecutor implements Executor {
	private static final SSNetworkThreadExecutor sInst = new SSNetworkThreadExecutor();

	private final ExecutorService mPool = Executors.newCachedThreadPool();

	public static SSNetworkThreadExecutor inst() { return sInst; }

	@Override
	public void execute(Runnable command) {
		mPool.execute(command);
	}
}
