/*
 * Callback interface for file-view events: item clicks, rendering, folder loads and readiness.
 */
package galbetor.h5.fs.core;

public interface FSViewEventListnener {
	public void onItemClicked(FileEvent e);
	public void onRender(FileEvent e);
	public void onLoaded(IFileSystem fs,IFile folder);
	public void onReady(IFileSystem fs);
	
}
