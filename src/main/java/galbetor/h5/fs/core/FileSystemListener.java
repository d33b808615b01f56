/*
 * Callbacks FileSystem fires once each change has committed: onInitData only when the database was
 * just created, before onReady; onCreated once per new entry, including folders a creating
 * goFolder makes; the rest follow their matching calls.
 */
package galbetor.h5.fs.core;

import java.util.List;

import galbetor.h5.fs.impl.BFile;
import galbetor.h5.fs.impl.FileSystem;

/**
 * Changes a file system reports to its views.
 */
public interface FileSystemListener {
	public void onReady(IFileSystem fileSystem);
	public void onInitData(FileSystem fileSystem);
	public void onGoFolder(FileSystem fileSystem, IFile folder, String path);
	public void onList(FileSystem fileSystem, IFile parent, List<BFile> items);
	public void onCreated(FileSystem fileSystem, IFile parent, IFile bfile);
	public void onRename(FileSystem fileSystem, IFile file);
	public void onDeleted(FileSystem fileSystem, IFile parent, IFile file);
	public void onFileMoved(FileSystem fileSystem, IFile file, IFile newFolder);
}
