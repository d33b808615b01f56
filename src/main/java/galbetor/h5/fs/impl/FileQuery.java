package galbetor.h5.fs.impl;

import galbetor.h5.fs.core.IFileSystem;
import galbetor.h5.fs.core.Result;

public class FileQuery {
	FileSystem fs;

	public FileQuery(IFileSystem fs) {
		this.fs = (FileSystem) fs;
	}

	/**
	 * Calls back with the entry of that id; an unknown id gives no call.
	 */
	public void getFileById(final String id, final Result result) {
		fs.all(false, fs.new Job() {
			@Override
			void done() {
				BFile file = get(id);
				if (file != null) {
					result.result(file);
				}
			}
		});
	}
}
