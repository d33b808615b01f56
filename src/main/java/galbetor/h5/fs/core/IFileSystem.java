package galbetor.h5.fs.core;

/**
 * Every call is asynchronous: results come back through a Result or FileList, and changes are
 * also sent to the listeners.
 */
public interface IFileSystem {
	public void addEventListener(FileSystemListener listener);
	public void goFolder(String path, Result result);
	public void goFolder(String path, boolean create, Result result);
	public IFile getCurrentFolder();
	public String getCurrentPath();
	public void list(IFile folder, FileList result);
	public void createFolder(IFile parent, String name, Result result);
	public void createFile(IFile parent, String name, Result result);
	public void mkdirs(IFile parent, String[] names, Result result);
	public void mkfiles(IFile parent, String[] names, Result result);
	public void renameFile(IFile file, String name, Result result);
	public void removeFile(IFile file, FileList result);
	public void moveToFile(IFile file, IFile folder, Result result);
}
