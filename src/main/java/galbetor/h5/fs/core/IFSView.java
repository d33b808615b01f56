/*
 * Contract for a file-system view: lifecycle hooks, list rendering, folder navigation with Result
 * callbacks, file lookup and listener registration.
 */
package galbetor.h5.fs.core;

public interface IFSView {
	public void onLoad();
	public void onUnload();
	public void renderList();
	public void updateFolder(final IFile folder,final Result result);
	public void renderList(IFile file);
	public void addEventListener(FSViewEventListnener listener);
	public void goFolder(String path,final Result result);
	public void getFile(String path,FileInfo fi);
}
