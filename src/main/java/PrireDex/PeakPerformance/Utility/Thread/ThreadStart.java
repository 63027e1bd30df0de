package PrireDex.PeakPerformance.Utility.Thread;

import java.lang.reflect.InvocationTargetException;

/**
 * Runs the target's public no-argument method of the given name, so that one object can give
 * several thread loops.
 */
public class ThreadStart implements Runnable {
	private final Object target;
	private final String methodName;

	public ThreadStart(Object p_target, String p_methodName) {
		target = p_target;
		methodName = p_methodName;
	}

	public void run() {
		try {
			target.getClass().getMethod(methodName).invoke(target);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
