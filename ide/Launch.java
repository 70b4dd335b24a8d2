/*
 * Runs the framework in this JVM, then exits the process with the application's result.
 */
import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the framework with the given arguments and ends the JVM with the application's exit
 * code (23 asks start.sh to start again). EclipseStarter.main would keep the JVM running after
 * the workbench closes.
 */
public class Launch {
	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, null);
		// A result that is not an Integer, null included, falls back on the eclipse.exitcode
		// property.
		System.exit(result instanceof Integer ? (Integer) result
				: Integer.parseInt(System.getProperty("eclipse.exitcode", "13"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
