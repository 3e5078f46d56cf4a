package com.ixsano.standalone.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton registry of {@link ClosingOperation}s.
 */
public class ClosingOperations {

	private static ClosingOperations instance;
	/**
	 * Static and shared by every caller. Duplicates are kept and run once per registration.
	 */
	private static List<ClosingOperation> closingOperations = new ArrayList<ClosingOperation>();
	
	// Prohibit access to constructor
	private ClosingOperations() {}
	
	/**
	 * Synchronized Singleton implementation.
	 * 
	 * @return the unique instance.
	 */
	public static synchronized ClosingOperations getInstance() {
		if (instance == null) {
			synchronized (ClosingOperations.class) {
				instance = new ClosingOperations();
			}
		}
		return instance;
	}
	
	/**
	 * Launch the registered {@link ClosingOperation}.
	 */
	public void launchClosingOperations() {
		// An exception from one operation skips the rest and reaches the caller.
		for (ClosingOperation operation : closingOperations) {
			operation.onApplicationClosing();
		}
	}
	
	public void registerClosingOperation(ClosingOperation closingOperation) {
		closingOperations.add(closingOperation);
	}
	
}
