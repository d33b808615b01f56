package galbetor.h5.fs.impl;

import com.google.gwt.core.client.Duration;
import com.google.gwt.core.client.JavaScriptObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galbetor.h5.fs.core.FileList;
import galbetor.h5.fs.core.FileSystemListener;
import galbetor.h5.fs.core.IFile;
import galbetor.h5.fs.core.IFileSystem;
import galbetor.h5.fs.core.Result;

/**
 * A file system kept in the IndexedDB database of the given name, in one store of entries
 * {id, parent, name, file}. The root folder has the id "/". Paths are not stored: they are made
 * from the parent's path and the name whenever entries are read.
 */
public class FileSystem implements IFileSystem {
	static final String ROOT = "/";
	static double lastId;
	JavaScriptObject db;
	List<FileSystemListener> listeners = new ArrayList<FileSystemListener>();
	IFile currentFolder;
	String currentPath;

	/**
	 * Opens the database asynchronously, so listeners added right after this still hear
	 * onInitData and onReady.
	 */
	public FileSystem(String dbName) {
		open(dbName);
	}

	private native void open(String dbName)/*-{
		var self = this;
		var created = false;
		var req = $wnd.indexedDB.open(dbName, 1);
		req.onupgradeneeded = function() {
			req.result.createObjectStore("files", {keyPath: "id"}).put({id: "/", parent: null, name: "", file: false});
			created = true;
		};
		req.onsuccess = $entry(function() {
			self.@galbetor.h5.fs.impl.FileSystem::opened(*)(req.result, created);
		});
	}-*/;

	private void opened(JavaScriptObject db, boolean created) {
		this.db = db;
		if (created) {
			for (FileSystemListener l : listeners) {
				l.onInitData(this);
			}
		}
		onReady();
		for (FileSystemListener l : listeners) {
			l.onReady(this);
		}
	}

	protected void onReady() {
	}

	/**
	 * Reads every entry in one transaction into job.files, then calls job.run(), which may write
	 * through the same transaction, and job.done() once it has committed.
	 */
	native void all(boolean write, Job job)/*-{
		var tx = this.@galbetor.h5.fs.impl.FileSystem::db.transaction("files", write ? "readwrite" : "readonly");
		var store = tx.objectStore("files");
		store.getAll().onsuccess = $entry(function(e) {
			var rows = e.target.result;
			for (var i = 0; i < rows.length; i++) {
				job.@galbetor.h5.fs.impl.FileSystem.Job::read(*)(rows[i].id, rows[i].parent, rows[i].name, rows[i].file);
			}
			job.@galbetor.h5.fs.impl.FileSystem.Job::store = store;
			job.@galbetor.h5.fs.impl.FileSystem.Job::run()();
		});
		tx.oncomplete = $entry(function() {
			job.@galbetor.h5.fs.impl.FileSystem.Job::done()();
		});
	}-*/;

	static native void put(JavaScriptObject store, String id, String parent, String name, boolean file)/*-{
		store.put({id: id, parent: parent, name: name, file: file});
	}-*/;

	static native void delete(JavaScriptObject store, String id)/*-{
		store["delete"](id);
	}-*/;

	/**
	 * Ids grow with time, so entries are read back in the order they were made.
	 */
	static String newId() {
		lastId = Math.max(lastId + 1, Duration.currentTimeMillis());
		return Long.toString((long) lastId, 36) + Long.toString((long) (Math.random() * 46656), 36);
	}

	abstract class Job {
		JavaScriptObject store;
		Map<String, BFile> files = new LinkedHashMap<String, BFile>();
		List<BFile> made = new ArrayList<BFile>();

		void read(String id, String parent, String name, boolean file) {
			files.put(id, new BFile(id, parent, name, file));
		}

		void run() {
		}

		/**
		 * Reports each entry that add() made.
		 */
		void done() {
			for (BFile f : made) {
				for (FileSystemListener l : listeners) {
					l.onCreated(FileSystem.this, get(f.parent), get(f.id));
				}
			}
		}

		/**
		 * The entry with its path and the counts of its own files and folders filled in.
		 */
		BFile get(String id) {
			BFile f = files.get(id);
			if (f != null) {
				f.fileCount = f.folderCount = 0;
				for (BFile c : files.values()) {
					if (id.equals(c.parent)) {
						if (c.file) {
							f.fileCount++;
						} else {
							f.folderCount++;
						}
					}
				}
				f.path = path(f);
			}
			return f;
		}

		String path(BFile f) {
			BFile p = f.parent == null ? null : files.get(f.parent);
			return p == null ? ROOT : (p.id.equals(ROOT) ? "" : path(p)) + "/" + f.name;
		}

		List<BFile> children(String id) {
			List<BFile> items = new ArrayList<BFile>();
			for (BFile c : files.values()) {
				if (id.equals(c.parent)) {
					items.add(get(c.id));
				}
			}
			return items;
		}

		BFile child(BFile folder, String name) {
			for (BFile c : files.values()) {
				if (folder.id.equals(c.parent) && c.name.equals(name)) {
					return c;
				}
			}
			return null;
		}

		/**
		 * Makes the entry unless folder already holds one of that name, which is returned instead.
		 */
		BFile add(BFile folder, String name, boolean file) {
			BFile f = child(folder, name);
			if (f == null) {
				f = new BFile(newId(), folder.id, name, file);
				files.put(f.id, f);
				put(store, f.id, f.parent, f.name, f.file);
				made.add(f);
			}
			return f;
		}
	}

	@Override
	public void addEventListener(FileSystemListener listener) {
		listeners.add(listener);
	}

	@Override
	public void goFolder(String path, Result result) {
		goFolder(path, false, result);
	}

	/**
	 * Walks from the root by name, skipping empty segments; with create, missing folders are made.
	 * A path that is not there without create gives no call.
	 */
	@Override
	public void goFolder(final String path, final boolean create, final Result result) {
		all(create, new Job() {
			BFile folder;

			@Override
			void run() {
				folder = files.get(ROOT);
				for (String name : path.split("/")) {
					if (folder != null && name.length() > 0) {
						folder = create ? add(folder, name, false) : child(folder, name);
					}
				}
			}

			@Override
			void done() {
				super.done();
				if (folder != null) {
					currentFolder = get(folder.id);
					currentPath = currentFolder.getPath();
					for (FileSystemListener l : listeners) {
						l.onGoFolder(FileSystem.this, currentFolder, currentPath);
					}
					result.result(currentFolder);
				}
			}
		});
	}

	@Override
	public IFile getCurrentFolder() {
		return currentFolder;
	}

	@Override
	public String getCurrentPath() {
		return currentPath;
	}

	@Override
	public void list(final IFile folder, final FileList result) {
		all(false, new Job() {
			@Override
			void done() {
				List<BFile> items = children(folder.getId());
				for (FileSystemListener l : listeners) {
					l.onList(FileSystem.this, folder, items);
				}
				result.result(items);
			}
		});
	}

	@Override
	public void createFolder(IFile parent, String name, Result result) {
		mkdirs(parent, new String[] { name }, result);
	}

	@Override
	public void createFile(IFile parent, String name, Result result) {
		mkfiles(parent, new String[] { name }, result);
	}

	@Override
	public void mkdirs(IFile parent, String[] names, Result result) {
		make(parent, names, false, result);
	}

	@Override
	public void mkfiles(IFile parent, String[] names, Result result) {
		make(parent, names, true, result);
	}

	/**
	 * Calls back with the parent once all entries exist.
	 */
	private void make(final IFile parent, final String[] names, final boolean file, final Result result) {
		all(true, new Job() {
			@Override
			void run() {
				for (String name : names) {
					add(files.get(parent.getId()), name, file);
				}
			}

			@Override
			void done() {
				super.done();
				result.result(get(parent.getId()));
			}
		});
	}

	/**
	 * A name that another entry of the same folder holds is not taken.
	 */
	@Override
	public void renameFile(final IFile file, final String name, final Result result) {
		all(true, new Job() {
			boolean renamed;

			@Override
			void run() {
				BFile f = files.get(file.getId());
				if (child(files.get(f.parent), name) == null) {
					put(store, f.id, f.parent, name, f.file);
					renamed = true;
				}
			}

			@Override
			void done() {
				if (renamed) {
					((BFile) file).name = name;
					for (FileSystemListener l : listeners) {
						l.onRename(FileSystem.this, file);
					}
					result.result(file);
				}
			}
		});
	}

	/**
	 * Removes the entry and everything below it; calls back with all removed entries.
	 */
	@Override
	public void removeFile(final IFile file, final FileList result) {
		all(true, new Job() {
			BFile f;
			List<BFile> removed = new ArrayList<BFile>();

			@Override
			void run() {
				f = files.get(file.getId());
				remove(f);
			}

			void remove(BFile entry) {
				for (BFile c : children(entry.id)) {
					remove(c);
				}
				files.remove(entry.id);
				delete(store, entry.id);
				removed.add(entry);
			}

			@Override
			void done() {
				for (FileSystemListener l : listeners) {
					l.onDeleted(FileSystem.this, get(f.parent), f);
				}
				result.result(removed);
			}
		});
	}

	/**
	 * Folder becomes the parent of file, unless folder is file itself or lies below it, or already
	 * holds an entry of that name.
	 */
	@Override
	public void moveToFile(final IFile file, final IFile folder, final Result result) {
		all(true, new Job() {
			BFile moved;

			@Override
			void run() {
				BFile f = files.get(file.getId());
				for (BFile p = files.get(folder.getId()); p != null; p = files.get(p.parent)) {
					if (p == f) {
						return;
					}
				}
				if (child(files.get(folder.getId()), f.name) == null) {
					f.parent = folder.getId();
					put(store, f.id, f.parent, f.name, f.file);
					moved = f;
				}
			}

			@Override
			void done() {
				if (moved != null) {
					for (FileSystemListener l : listeners) {
						l.onFileMoved(FileSystem.this, get(moved.id), get(moved.parent));
					}
					result.result(get(moved.id));
				}
			}
		});
	}
}
