package galbetor.h5.fs.impl;

import galbetor.h5.fs.core.IFile;

/**
 * One stored entry. Only id, parent, name and file are stored; path and the counts are filled in
 * when the entry is read.
 */
public class BFile implements IFile {
	String id;
	String parent;
	String name;
	boolean file;
	String path;
	int fileCount;
	int folderCount;

	BFile(String id, String parent, String name, boolean file) {
		this.id = id;
		this.parent = parent;
		this.name = name;
		this.file = file;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public boolean isFile() {
		return file;
	}

	@Override
	public boolean isFolder() {
		return !file;
	}

	@Override
	public int getFileCount() {
		return fileCount;
	}

	@Override
	public int getFolderCount() {
		return folderCount;
	}
}
