/*
 * Renders a file system as an expandable tree of nested ul/li elements and keeps it in step with
 * file system events. After setFs registers the listener, goFolder adds a root node. renderItem
 * builds each node's caret button, name button and empty child list, and openFolder expands a node
 * by listing its children into that list through listNodes. DOM ids tie the parts together:
 * fs_tree_folderid_ plus an id finds a folder's child list, and fs_treeid_ plus an id finds its
 * name label for renames. Create and delete events re-open the parent folder. Clicks, double
 * clicks, drags and context menus on names go to overridable hooks.
 */
package galbetor.h5.fs.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;

import java.util.List;

import sbaike.client.h5.client.Action;
import sbaike.client.h5.client.ElUtils;

import galbetor.h5.fs.core.FileList;
import galbetor.h5.fs.core.FileSystemListener;
import galbetor.h5.fs.core.IFile;
import galbetor.h5.fs.core.IFileSystem;
import galbetor.h5.fs.core.Log;
import galbetor.h5.fs.core.Result;
import galbetor.h5.fs.impl.BFile;
import galbetor.h5.fs.impl.FileQuery;
import galbetor.h5.fs.impl.FileSystem;

public class IndexedFSTreeView {
	ElUtils bodyEl;
	ElUtils listEl;
	IFileSystem fs;
	/**
	 * Registered by setFs. A rename updates the label text in place, while a create or delete
	 * reloads the parent folder's children through updateFolder(IFile).
	 */
	FileSystemListener eventListener=new FileSystemListener() {

		@Override
		public void onRename(FileSystem fileSystem, IFile file) {
			// Looks up the label that renderItem gave the id fs_treeid_ plus the file id; a file
			// that has not been drawn yet has no label and is skipped.
			Element el=Document.get().getElementById("fs_treeid_"+file.getId());
			if(el!=null) {
				el.setInnerText(renderFileName(file));
			}
		}
		
		@Override
		public void onReady(IFileSystem fileSystem) {
		}

		@Override
		public void onGoFolder(FileSystem fileSystem, IFile folder, String path) {
		}

		@Override
		public void onList(FileSystem fileSystem, IFile parent, List<BFile> items) {
		}

		@Override
		public void onDeleted(FileSystem fileSystem, IFile parent, IFile file) {
			updateFolder(parent);
		}

		@Override
		public void onCreated(FileSystem fileSystem, IFile parent, IFile bfile) {
			updateFolder(parent);
		}

		@Override
		public void onInitData(FileSystem fileSystem) {
			onInitFSData();
		}

		@Override
		public void onFileMoved(FileSystem fileSystem, IFile file, IFile newFolder) {
		}
	};
	protected void onInitFSData() {
	
	}
	
	/**
	 * Reloading goes through openFolder, so a change also expands the parent node and marks it
	 * open.
	 */
	protected void updateFolder(IFile parent) {
		openFolder(parent);
	}
	public IFileSystem getFs() {
		return fs;
	}
	/**
	 * An empty result clears the list, so a removed last child leaves the tree too.
	 */
	protected void updateFolder(ElUtils ul, IFile parent) {
		fs.list(parent, new FileList() {
			
			@Override
			public void result(List<BFile> items) {
				if(items.size()>0) {
					listNodes(ul,items);
				} else {
					ul.clear();
				}
			}
		});
	}
	// Expands or collapses a folder node; the first click loads its children.
	private Action nodeHandlerClick=new Action() {
		
		@Override
		public void execute(Element el, Event event) {
			BFile file=(BFile) el.getPropertyObject("file");
			Log.log(file);
			// childEl is set only by openFolder, so its absence means the children were never
			// loaded; a click on a file's caret then does nothing.
			if(el.getPropertyObject("childEl")==null) {
				if(! file.isFile()) {
					openFolder(file);
				}
			} else {
				ElUtils ul=(ElUtils) el.getPropertyObject("childEl");
				// Once children are loaded, clicks only hide or show the list and swap the caret
				// classes, without asking the file system again.
				if("open".equals(el.getAttribute("status"))) {
					el.setAttribute("status", "close");
					ul.style().setDisplay(Style.Display.NONE);
					el.addClassName("fa-caret-right");
					el.removeClassName("fa-caret-down");
				} else {
					ul.style().setDisplay(Style.Display.BLOCK);
					el.setAttribute("status", "open");
					el.addClassName("fa-caret-down");
					el.removeClassName("fa-caret-right");
				}
			}
		}
	};
	public IndexedFSTreeView(Element parent) {
		super();
		bodyEl=ElUtils.bind(parent).createDiv();
		bodyEl.addClass("fs-treeview");
		toolbarEl=bodyEl.createDiv().addClass("fs-toolbar");
		initToolbar(toolbarEl);
		// The root list carries path "/" and an id built from "/"; goFolder appends root nodes
		// here.
		listEl=bodyEl.createEl("ul").attr("id","fs_tree_folderid_"+"/").attr("path", "/");
	}
	/**
	 * The folder must already be drawn by renderItem, since its child ul is found by id and the
	 * caret button is taken as the first child of that ul's parent li. Storing the ul as childEl
	 * makes later caret clicks toggle instead of load.
	 */
	public void openFolder(IFile file) {

		Element ule=Document.get().getElementById("fs_tree_folderid_"+file.getId());
		ElUtils ul=ElUtils.bind(ule);
		Element el=ule.getParentElement().getFirstChildElement();
		ul.attr("id","fs_tree_folderid_"+file.getId());
		el.setPropertyObject("childEl", ul);
		el.setAttribute("status", "open");
		el.addClassName("fa-caret-down");
		el.removeClassName("fa-caret-right");
		// Always lists again, so a repeated open refreshes the children rather than reusing them.
		updateFolder(ul, file); 
	}
	
	protected void initToolbar(ElUtils toolbar) {
		
	}
	ElUtils toolbarEl;
	
	/**
	 * A single click on a folder name only asks the file system to go to that path; the tree
	 * itself is not changed here.
	 */
	protected void onNodeFileClick(IFile file, Event event) {
		if(!file.isFile()) {
			Log.log("++ "+file.getPath());
			fs.goFolder(file.getPath() , new Result() {
				
				@Override
				public void result(IFile parent) {
					Log.log("go");
					
				}
			});
		}
	}
	
	/**
	 * Must be called before goFolder or any folder is opened, since fs is used without a check.
	 */
	public void setFs(IFileSystem fs) {
		this.fs = fs;
		fs.addEventListener(eventListener);
	}

	/**
	 * Each call appends another root node under listEl, renders the target folder there and opens
	 * it before handing the folder to the caller's result.
	 */
	public void goFolder(final String path,  final Result result) {
		fs.goFolder(path, true, new Result() {
			
			@Override
			public void result(IFile parent) {
				ElUtils rootEl=listEl.createEl("li").attr("path", parent.getPath());
				renderItem(parent,rootEl);
				openFolder(parent);
				result.result(parent);
			}
		});
	}
	protected void listNodes(ElUtils parent, List<BFile> items) {
		parent.clear();
		// The li that holds this ul carries the folder path, so each child gets that path plus "/"
		// and its name, e.g. /docs and a.txt give /docs/a.txt.
		String folder=parent.toElement().getParentElement().getAttribute("path");
		// Folders first, then files.
		for(int i=0;i<items.size();i++) {
			BFile item=items.get(i);
			if(!item.isFile()) {
			ElUtils itemEl=parent.createEl("li").addClass("fs-tree-node");
			itemEl.attr("title", folder+"/"+item.getName());
			itemEl.attr("path", folder+"/"+item.getName());
			renderItem(item,itemEl);
			}
		}
		for(int i=0;i<items.size();i++) {
			BFile item=items.get(i);
			if(item.isFile()) {
			ElUtils itemEl=parent.createEl("li").addClass("fs-tree-node");
			itemEl.attr("title", folder+"/"+item.getName());
			itemEl.attr("path", folder+"/"+item.getName());
			renderItem(item,itemEl);
			}
		}
	}
	protected void renderItem(final IFile item,final ElUtils itemEl) {
		// Gives the li the id fs_tree_id_ plus the file id and builds, in order, the caret button,
		// the draggable name button and an empty ul that openFolder fills later.
		itemEl.attr("id", "fs_tree_id_"+item.getId());
		ElUtils handler=itemEl.createButton("").addClass("fs-hander fa "+(item.isFile()? "fs-file" :"fs-folder")).click(nodeHandlerClick);
		handler.toElement().setPropertyObject("file", item);
		// The caret shows only for folders the file system reports as holding files or folders.
		if((!item.isFile()) && (item.getFileCount()>0 || item.getFolderCount()>0)) {
			handler.addClass("fa-caret-right");
		}
		ElUtils nameEl=itemEl.createButton("").addClass("fs-node");
		nameEl.attr("draggable", "true");
		nameEl.attr("path",item.getPath());
		nameEl.attr("fileId",item.getId());
		// The events are sunk by name so that the single listener below sees drag events as well
		// as clicks.
		DOM.sinkBitlessEvent(nameEl.toElement(), "contextmenu");
		DOM.sinkBitlessEvent(nameEl.toElement(), "click");
		DOM.sinkBitlessEvent(nameEl.toElement(), "dblclick");
		DOM.sinkBitlessEvent(nameEl.toElement(), "dragover");
		DOM.sinkBitlessEvent(nameEl.toElement(), "drop");
		DOM.sinkBitlessEvent(nameEl.toElement(), "dragstart");
		DOM.setEventListener(nameEl.toElement(), new EventListener() {
			
			@Override
			public void onBrowserEvent(Event event) {
				if(event.getType().equals("dragstart")) {
					// The dragged file's id travels in the Text slot and is read back by the drop
					// branch.
					event.getDataTransfer().setData("Text", item.getId());
				} else if(event.getType().equals("drop")) {
					String id=event.getDataTransfer().getData("Text");
					if(!item.isFile())
					doDragFile(item, id);
				} 
				else if(event.getType().equals("dragover")) {
					
				} else {
				// Only contextmenu reaches the last branch, since no other event is sunk;
				// preventDefault keeps the browser's own menu from showing.
				if(event.getTypeInt()==Event.ONDBLCLICK) {
					onNodeFileDoubleClick(item, event);
				} else if(event.getTypeInt()==Event.ONCLICK) {
				onNodeFileClick(item, event);
				}  else {
					IndexedFSTreeView.this.onPopupMenu(event, item);
					event.preventDefault();
				}}
			}
		});
		nameEl.toElement().setPropertyObject("file", item);
		nameEl.createSpan("").addClass("fa fs-icon "+renderFileIcon(item));
		nameEl.createLabel(renderFileName(item)).attr("id","fs_treeid_"+item.getId());
		itemEl.createEl("ul").attr("id", "fs_tree_folderid_"+item.getId());
	}
	/**
	 * Looks up the dragged file by its id, then moves it into the drop target; nothing happens if
	 * the target is not a folder.
	 */
	protected void doDragFile(final IFile folder,final String id) {
		Log.log("drag "+folder.getName()+" = "+id);
		if(folder.isFolder()) {
			FileQuery q=new FileQuery(getFs());
			q.getFileById(id, new Result() {
				
				@Override
				public void result(IFile file) {
					getFs().moveToFile(file, folder, new Result() {
						
						@Override
						public void result(IFile parent) {
							Log.log(" move sucess");
							
						}
					});
					
				}
			});
		
		}
	}
	protected void onNodeFileDoubleClick(IFile item, Event event) {
		if(!item.isFile()) {
			openFolder(item);
		}
	}
	protected void onPopupMenu(Event event, IFile item) {
		
	}
	protected String renderFileIcon(IFile item) {
		return  item.isFile() ? "fa-file" : "fa-folder";
	}
	/**
	 * Also used by the rename listener, so an override changes both the first render and later
	 * renames.
	 */
	protected String renderFileName(IFile item) {
		return item.getName();
	}
}
