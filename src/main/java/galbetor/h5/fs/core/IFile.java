package galbetor.h5.fs.core;

/**
 * An entry of the file system: a file or a folder. A folder also reports how many files and
 * folders it holds directly.
 */
public interface IFile {
	public String getId();
	public String getName();
	public String getPath();
	public boolean isFile();
	public boolean isFolder();
	public int getFileCount();
	public int getFolderCount();
}
