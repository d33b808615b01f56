/*
 * Receives the entries that a listing or a removal produced, once the call completes.
 */
package galbetor.h5.fs.core;

import java.util.List;

import galbetor.h5.fs.impl.BFile;

public interface FileList {
	public void result(List<BFile> items);
}
