/*
 * Shows a popup menu at the position of a given event. Callers add items, each with an action, and
 * then call show(). show() adds a mask div and a menu div to the page body. Clicking the mask
 * removes both divs. Clicking an item removes both divs and then runs that item's action.
 */
package galbetor.h5.fs.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;
import java.util.List;

import sbaike.client.h5.client.Action;
import sbaike.client.h5.client.ElUtils;

public class PopupMenu {
	public static class Item{
		public String icon;
		public String text;
		public String className;
		public Action action;
	}
	List<Item> items=new ArrayList<Item>();
	Event event;
	public PopupMenu(Event event){
		this.event=event;
	}
	public Item addMenuItem(String text,Action action){
		Item it=new Item();
		it.text=text;
		it.action=action;
		items.add(it);
		return it;
	}
	public void show(){
		ElUtils body=ElUtils.bind(RootPanel.getBodyElement()); 
		
		ElUtils maskEl=body.createDiv().addClass("fs-popupmeu-mask");
		final ElUtils popEl=body.createDiv().addClass("fs-popupmenu");
		maskEl.click(new Action(){
			@Override
			public void execute(Element el, Event act) {
				maskEl.remove();
				popEl.remove();
			}});
		for(final Item it: items){
			// Items with no className get fs-noclass, so each item always has a class after
			// "fs-item fs-menuitem fa".
			popEl.createDiv(it.text).addClass("fs-item fs-menuitem fa " +(it.className==null?"fs-noclass":it.className)).click(new Action(){
				@Override
				public void execute(Element el, Event e) {
					maskEl.remove();
					popEl.remove();
					it.action.execute(el, e);
					
				}});
		}
		// Uses the event's client pixel coordinates, so a click at (120,80) gives
		// left:120px;top:80px.
		popEl.attr("style","left:"+event.getClientX()+"px;top:"+event.getClientY()+"px");
	}
}
