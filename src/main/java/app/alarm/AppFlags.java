/*
 * Process-wide static flags and a launch counter, starting false and zero.
 */
package app.alarm;

public class AppFlags
{
	
	public static boolean enabled;
	public static long launchCount;
	public static boolean dialogShowing;
	
}
