/*
 * Shows one folder of a file system as a list view with a toolbar, a breadcrumb path bar and a
 * button for each entry. The constructors build the DOM first, attach fsEventListener and then
 * reach onLoad, which goes to the default folder. When a database name is given, a new FileSystem
 * is made and onLoad waits for its onReady. Navigation does not draw anything itself: the file
 * system's onGoFolder, onCreated and onDeleted events call updateFolder, which redraws through
 * renderList. Clicks, the context menu and the create and rename prompts go to the file system,
 * whose events then refresh the view.
 */
package galbetor.h5.fs.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.Window;

import java.util.List;

import sbaike.client.h5.client.Action;
import sbaike.client.h5.client.ElUtils;
import sbaike.client.h5.client.Log;

import galbetor.h5.fs.core.FSViewEventListnener;
import galbetor.h5.fs.core.FileInfo;
import galbetor.h5.fs.core.FileList;
import galbetor.h5.fs.core.FileSystemListener;
import galbetor.h5.fs.core.IFSView;
import galbetor.h5.fs.core.IFile;
import galbetor.h5.fs.core.IFileSystem;
import galbetor.h5.fs.core.Result;
import galbetor.h5.fs.impl.BFile;
import galbetor.h5.fs.impl.FileSystem;

public class IndexedFSView implements IFSView {
	Element element;
	FSViewEventListnener eventListener;
	protected String defaultFolder = "/";
	String dbName = "xzfs";

	IFileSystem fs;
	/**
	 * Attached by every constructor. A rename edits the label found by fs_id_ plus the file id,
	 * while other changes redraw the whole list.
	 */
	FileSystemListener fsEventListener = new FileSystemListener() {

		@Override
		public void onRename(FileSystem fileSystem, IFile file) {
			Element el=Document.get().getElementById("fs_id_"+file.getId());
			if(el!=null) {
				el.setInnerText(renderFileName(file));
			}
		}
		
		@Override
		public void onReady(IFileSystem fileSystem) {
		}

		@Override
		public void onGoFolder(FileSystem fileSystem, IFile folder, String path) {
			updateFolder(folder, null);
			Log.log("go folder " + folder.getName());
		}

		@Override
		public void onList(FileSystem fileSystem, IFile parent,
				List<BFile> items) {

		}

		@Override
		public void onDeleted(FileSystem fileSystem, IFile parent, IFile file) {
			updateFolder(parent, null);
		}

		@Override
		public void onCreated(FileSystem fileSystem, IFile parent, IFile bfile) {
			updateFolder(parent, null);
		}

		@Override
		public void onInitData(FileSystem fileSystem) {
		
		}

		@Override
		public void onFileMoved(FileSystem fileSystem, IFile file, IFile newFolder) {
		}
	};

	public IndexedFSView(Element parent) {
		this(parent, "/");
	}

	public IndexedFSView(Element parent, String folder) {
		this(parent, folder, "xzfs");
	}

	public IFileSystem getFs() {
		return fs;
	}

	/**
	 * Wraps a supplied file system; onLoad calls fs.goFolder straight away rather than waiting for
	 * an onReady callback.
	 */
	public IndexedFSView(Element parent, IFileSystem ixfs, String folder) {
		fs = ixfs;
		this.defaultFolder = folder;
		onInitViewCreate(parent);
		ixfs.addEventListener(fsEventListener);
		if (eventListener != null) {
			eventListener.onReady(fs);
		}
		onLoad();
	}

	/**
	 * Same as the constructor above, but leaves defaultFolder at "/".
	 */
	public IndexedFSView(Element parent, IFileSystem ixfs) {
		fs = ixfs;
		ixfs.addEventListener(fsEventListener);
		onInitViewCreate(parent);
		if (eventListener != null) {
			eventListener.onReady(fs);
		}
		onLoad();
	}

	public void setEventListener(FSViewEventListnener eventListener) {
		this.eventListener = eventListener;
	}

	public FSViewEventListnener getEventListener() {
		return eventListener;
	}

	/**
	 * Opens a new FileSystem named dbname. Its onReady override tells the view listener and then
	 * calls onLoad, so the first listing waits until the database is ready.
	 */
	public IndexedFSView(Element parent, String folder, String dbname) {
		this.defaultFolder = folder;
		this.dbName = dbname;
		element = DOM.createDiv();
		onInitViewCreate(parent);
		fs = new FileSystem(this.dbName) {
			protected void onReady() {
				if (IndexedFSView.this.eventListener != null) {
					IndexedFSView.this.eventListener.onReady(IndexedFSView.this.fs);
				}
				IndexedFSView.this.onLoad();
			}
		};
		fs.addEventListener(fsEventListener);
	}

	/**
	 * Creates the outer div, toolbar and body. pathEl and listEl exist only after onCreateViews
	 * runs here, so renderList must not run before this.
	 */
	private void onInitViewCreate(Element parent) {
		element = DOM.createDiv();
		element.addClassName("fs-listview");
		parent.appendChild(element);
		bodyEl = ElUtils.bind(element);
		bodyEl.addClass("fs-widget");
		toolbarEl = bodyEl.createDiv().addClass("fs-toolbar");
		viewBodyEl = bodyEl.createDiv().addClass("fs-body-view");
		onCreateViews(viewBodyEl);

		onInitToolbar(toolbarEl);
	}

	protected void onCreateViews(ElUtils viewBodyEl) {
		pathEl = viewBodyEl.createDiv().addClass("fs-paths");
		listEl = viewBodyEl.createDiv().addClass("fs-filesview");
	}

	protected void onInitToolbar(ElUtils toolbar) {
		toolbar.createButton("新建文件夹").addClass("fa fa-folder").attr("title", "新建文件夹")
				.click(createFolderAction);
		toolbar.createButton("新建文件").addClass("fa fa-file").attr("title",
				"新建文件夹").click(createFileAction);
	}

	ElUtils listEl;
	ElUtils bodyEl;
	ElUtils pathEl;
	ElUtils toolbarEl;
	ElUtils viewBodyEl;

	/**
	 * Only forwards the found folder to result; the list is redrawn through the onGoFolder event.
	 */
	@Override
	public void goFolder(String path, final Result result) {
		Log.log("go " + path);
		fs.goFolder(path, true, new Result() {
			@Override
			public void result(IFile parent) {
				result.result(parent);
			}
		});
	}

	/**
	 * Ignores both arguments and draws the file system's current folder; result is not called.
	 */
	@Override
	public void updateFolder(final IFile folder, Result result) {
		renderList(fs.getCurrentFolder());
	}

	/**
	 * Shared by entry buttons, which carry a file property, and breadcrumb buttons, which carry
	 * only a path attribute and are navigated to.
	 */
	Action itemClickAction = new Action() {

		@Override
		public void execute(Element el, Event event) {
			BFile file = (BFile) el.getPropertyObject("file");
			if (file != null) {
				onFileItemClick(file, event);
			} else {
				goFolder(el.getAttribute("path"), new Result() {
					@Override
					public void result(IFile parent) {

					}
				});
			}
		}
	};

	protected void onFileItemClick(BFile file, Event event) {
		if (file.isFile()) {
			onFileClick(file);
		} else {
			// Builds the child path from the current path, e.g. /docs and img give /docs/img.
			goFolder(fs.getCurrentPath() + "/" + file.getName(), new Result() {
				@Override
				public void result(IFile parent) {

				}
			});
		}
	}

	protected void onFileClick(BFile file) {

	}

	protected Action createFolderAction = new Action() {
		@Override
		public void execute(Element el, Event event) {
			onFolderCreate();
		}
	};

	protected Action createFileAction = new Action() {

		@Override
		public void execute(Element el, Event event) {
			onCreateFile();
		}
	};

	@Override
	public void renderList() {
		renderList(fs.getCurrentFolder());
	}

	@Override
	public void renderList(IFile folder) {
		Log.log("renderlist " + folder.getPath());
		pathEl.clear();
		// Builds the breadcrumb. /docs/img splits into "", docs and img, and the empty part is
		// skipped, which gives home (/), docs (/docs) and img (/docs/img) with "/" labels between
		// them.
		String paths[] = folder.getPath() != null ? folder.getPath().split("/")
				: new String[0];
		StringBuffer pathBuffer = new StringBuffer();
		pathEl.createButton("").addClass("fa fa-home").click(itemClickAction)
				.attr("path", "/");
		for (String name : paths) {
			if (name.length() > 0) {
				pathBuffer.append("/").append(name);
				pathEl.createLabel("/");
				pathEl.createButton(name).addClass("fa fa-folder")
						.click(itemClickAction)
						.attr("path", pathBuffer.toString());
			}
		}
		// The list is cleared only when the async result arrives, so the old entries stay on
		// screen until then.
		fs.list(folder, new FileList() {
			@Override
			public void result(List<BFile> items) {
				listEl.clear();
				onRenderList(items, listEl);
			}
		});
	}

	protected void onCreateFile() {
		// Window.prompt returns null on cancel, which, like an empty name, creates nothing.
		String name = Window.prompt("输入文件名称", "新建文件名");
		if (name != null && name.length() > 0) {
			fs.createFile(fs.getCurrentFolder(), safeFileName(name),
					new Result() {
						@Override
						public void result(IFile parent) {
							renderList();
						}
					});
		}
	}

	/**
	 * Replaces every slash so that a name cannot add a path level, e.g. a/b becomes a_b.
	 */
	protected String safeFileName(String name) {
		return name.replace("/", "_");
	}
	protected String safeFolderName(String name) {
		return name.replace("/", "_");
	}

	protected void onFolderCreate() {
		String name = Window.prompt("输入文件夹名称", "新建文件夹");
		if (name != null && name.length() > 0) {
			fs.createFolder(fs.getCurrentFolder(), safeFolderName(name),
					new Result() {
						@Override
						public void result(IFile parent) {
							renderList();
						}
					});
		}
	}

	/**
	 * Folders are drawn before files, and the append button always ends the list, even when there
	 * are no items.
	 */
	protected void onRenderList(List<BFile> items, ElUtils list) {
		for (BFile item : items) {
			if (!item.isFile())
				renderFileItem(item);
		}
		for (BFile item : items) {
			if (item.isFile())
				renderFileItem(item);
		}
		createAppendButton(listEl);
	}

	protected void renderFileItem(final BFile item) {
		final ElUtils itemEl = listEl.createButton("").addClass("fs-item");
		onFileIconCreate(itemEl, item);
		// The fs_id_ label id is what the rename listener looks up.
		itemEl.createLabel(renderFileName(item)).attr("id","fs_id_"+item.getId()).addClass("fs-name");
		itemEl.toElement().setPropertyObject("file", item);
		// Only contextmenu and click are sunk, so the else branch below handles the context menu
		// and cancels the browser's own.
		DOM.sinkBitlessEvent(itemEl.toElement(), "contextmenu");
		DOM.sinkBitlessEvent(itemEl.toElement(), "click");
		DOM.setEventListener(itemEl.toElement(), new EventListener() {
			@Override
			public void onBrowserEvent(Event event) {
				if (event.getTypeInt() == Event.ONCLICK) {
					itemClickAction.execute(itemEl.toElement(), event);
				} else {
					onPopupMenu(event, item);
					event.preventDefault();
				}
			}
		});
	}

	protected String renderFileName(IFile item) {
		return item.getName();
	}

	protected void onFileIconCreate(ElUtils itemEl, BFile item) {
		itemEl.createEl("div").addClass(
				"fa fa-" + (item.isFile() ? "file" : "folder"));
	}

	protected void onPopupMenu(Event event, final BFile item) {
		PopupMenu pm = new PopupMenu(event);
		onFilePopupMenu(pm, item, event);
		pm.show();
	}

	protected void onFilePopupMenu(PopupMenu pm, final BFile item, Event event) {
		pm.addMenuItem("重命名", new Action() {
			@Override
			public void execute(Element el, Event event) {
				String name= Window.prompt("输入新名称", item.getName());
				if(name!=null && name.length()>0) {
					// The callback is empty; the label changes when the file system fires
					// onRename.
					fs.renameFile(item, item.isFile()?safeFileName(name):safeFolderName(name), new Result() {
						@Override
						public void result(IFile parent) {
							
						}
					});
				}
			}
		});
		pm.addMenuItem("删 除", new Action() {
			@Override
			public void execute(Element el, Event event) {
				if (Window.confirm("该操作不可撤销，确定继续吗？")) {
					// The list is refreshed by the onDeleted event, not by this callback.
					fs.removeFile(item, new FileList() {
						@Override
						public void result(List<BFile> items) {

						}
					});
				}
			}
		}).className = "fa fa-delete";
	}

	/**
	 * Appended by onRenderList after the entries; its popup gets its create items from
	 * onCreatePopupMenu.
	 */
	protected void createAppendButton(ElUtils list) {
		final ElUtils itemEl = listEl.createButton("")
				.addClass("fs-item fs-append").click(new Action() {
					@Override
					public void execute(Element el, Event event) {
						PopupMenu pm = new PopupMenu(event);
						onCreatePopupMenu(pm, event);
						pm.show();
					}
				});
		itemEl.createEl("div").addClass("fa fa-plus");
		itemEl.createLabel("新建").addClass("fs-name");
	}

	protected void onCreatePopupMenu(PopupMenu pm, Event event) {
		pm.addMenuItem("新建文件夹", createFolderAction).className = "fa fa-folder";
		pm.addMenuItem("新建文件", createFileAction).className = "fa fa-file";
	}

	protected String renderIcon(BFile item) {
		return "icons/folder-item.svg";
	}

	@Override
	public void addEventListener(FSViewEventListnener listener) {

	}

	@Override
	public void getFile(String path, FileInfo result) {

	}

	@Override
	public void onLoad() {
		goFolder(defaultFolder, new Result() {
			@Override
			public void result(IFile parent) {

			}
		});
	}

	@Override
	public void onUnload() {

	}

	public ElUtils getListEl() {
		return listEl;
	}

	public ElUtils getBodyEl() {
		return bodyEl;
	}

	public ElUtils getViewBodyEl() {
		return viewBodyEl;
	}

	public ElUtils getToolbarEl() {
		return toolbarEl;
	}

	public ElUtils getPathEl() {
		return pathEl;
	}
	protected void onInitFSData() {
		
	}
}
