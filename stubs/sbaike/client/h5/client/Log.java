// Stand-in for the sbaike h5 client library, which no registry serves: only the members this project calls.
package sbaike.client.h5.client;

public class Log {
	public static void log(Object o) {
		console(String.valueOf(o));
	}

	private static native void console(String text)/*-{
		$wnd.console.log(text);
	}-*/;
}
