/*
 * Declares no members, so implementing it adds no behaviour.
 */
package galbetor.h5.fs.core;

public interface FileInfo {
}
