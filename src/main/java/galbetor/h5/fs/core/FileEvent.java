/*
 * Empty event type used as the argument of view listener callbacks.
 */
package galbetor.h5.fs.core;

public class FileEvent {
}
