/*
 * GWT entry point that puts file-system views into the page elements widget-1, widget-2 and
 * widget-3. The first view opens the root folder. If the root is empty, it creates three folders,
 * then three files, and then initialises. The second and third views each build a FileSystem named
 * test-3. When it is ready, each creates a view on it. The second first waits for goFolder on /A/B
 * to return before creating its view.
 */
package galbetor.h5.fs.test.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;

import sbaike.client.h5.client.Log;

import galbetor.h5.fs.client.IndexedFSTreeView;
import galbetor.h5.fs.client.IndexedFSView;
import galbetor.h5.fs.core.IFile;
import galbetor.h5.fs.core.IFileSystem;
import galbetor.h5.fs.core.Result;
import galbetor.h5.fs.impl.FileSystem;

public class IndexedFSTest implements EntryPoint {
	IndexedFSView view;
	public void onModuleLoad() {
		view=new IndexedFSView(RootPanel.get("widget-1").getElement()){
			@Override
			public void onLoad() {
				
				getFs().goFolder("/",new Result(){
					@Override
					public void result(final IFile folder) {
						Log.log(folder);
						// seed an empty root with sample folders and files
						if(folder.getFileCount()==0 && folder.getFolderCount()==0){
							getFs().mkdirs(folder, new String[]{"folder1","folder2","folder3"}, new Result(){
								@Override
								public void result(IFile parent) {
									getFs().mkfiles(folder, new String[]{"file1","file2","file3"}, new Result(){
										@Override
										public void result(IFile parent) {
											onInitFSData();
										}});
								}});
						}else{
							onInitFSData();
							
						}
						
					}});
			}
			@Override
			protected void onInitFSData(){
				// The base onLoad runs only here, after the root data is ready, because this
				// class's onLoad override replaces it.
				super.onLoad();
				IndexedFSTreeView st=new IndexedFSTreeView(RootPanel.get("widget-1").getElement());
				st.setFs(getFs());
				st.goFolder("/",new Result(){
					@Override
					public void result(IFile res) {
					}});
			}
		};
	
		new FileSystem("test-3"){
			@Override
			protected void onReady(){
				final IFileSystem fsx=this;
				this.goFolder("/A/B", true, new Result(){
					@Override
					public void result(IFile f) {
						new IndexedFSView(RootPanel.get("widget-2").getElement(),fsx,"/A/B");
						
					}});
				
			}
		};	
		
		new FileSystem("test-3"){
			@Override
			protected void onReady(){
				new IndexedFSView(RootPanel.get("widget-3").getElement(),this);
			}
		};
	}
}
