/*
 * Receives the single entry an asynchronous file-system call ends with.
 */
package galbetor.h5.fs.core;

public interface Result {
	public void result(IFile file);
}
