/*
 * Abstract loadable file, whose load reports one of four outcomes.
 */
package com.ixsano.standalone.ui.model.pos;

public abstract class FileObject {

	public static enum FILE_LOADING_RESULT {OK, USER_CANCELLED, SERVER_FAILURE, EMPTY_FILE};

	public abstract FILE_LOADING_RESULT loadObject();

}
