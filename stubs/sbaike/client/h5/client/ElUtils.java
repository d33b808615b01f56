// Stand-in for the sbaike h5 client library, which no registry serves: only the members this project calls.
package sbaike.client.h5.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;

/**
 * Wraps one element. The create methods append a new child and return it wrapped; the others
 * return this, so calls chain.
 */
public class ElUtils {
	final Element el;

	ElUtils(Element el) {
		this.el = el;
	}

	public static ElUtils bind(Element el) {
		return new ElUtils(el);
	}

	public ElUtils createEl(String tag) {
		Element child = Document.get().createElement(tag);
		el.appendChild(child);
		return bind(child);
	}

	private ElUtils createEl(String tag, String text) {
		ElUtils child = createEl(tag);
		child.el.setInnerText(text);
		return child;
	}

	public ElUtils createDiv() {
		return createEl("div");
	}

	public ElUtils createDiv(String text) {
		return createEl("div", text);
	}

	public ElUtils createButton(String text) {
		return createEl("button", text);
	}

	public ElUtils createLabel(String text) {
		return createEl("label", text);
	}

	public ElUtils createSpan(String text) {
		return createEl("span", text);
	}

	public ElUtils addClass(String className) {
		el.addClassName(className);
		return this;
	}

	public ElUtils attr(String name, String value) {
		el.setAttribute(name, value);
		return this;
	}

	public ElUtils click(final Action action) {
		DOM.sinkBitlessEvent(el, "click");
		DOM.setEventListener(el, new EventListener() {
			@Override
			public void onBrowserEvent(Event event) {
				action.execute(el, event);
			}
		});
		return this;
	}

	public ElUtils clear() {
		el.removeAllChildren();
		return this;
	}

	public Style style() {
		return el.getStyle();
	}

	public Element toElement() {
		return el;
	}

	public void remove() {
		el.removeFromParent();
	}
}
