/*
 * Hands any object to the client library's log, which prints its string form to the browser
 * console.
 */
package galbetor.h5.fs.core;

public class Log {
	public static void log(Object o) {
		sbaike.client.h5.client.Log.log(o);
	}
}
