// Stand-in for the sbaike h5 client library, which no registry serves: only the members this project calls.
package sbaike.client.h5.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Event;

public interface Action {
	public void execute(Element el, Event event);
}
