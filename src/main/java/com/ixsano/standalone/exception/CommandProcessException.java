/*
 * Gathers failures of command processes into two parallel lists, a process and its message at the
 * same index, so one exception can report several failures. Errors come from a constructor or are
 * appended after an empty construction, and the count is the size of the process list.
 */
package com.ixsano.standalone.exception;

import com.ixsano.standalone.ui.command.CommandProcess;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FeatureEnvy")
public class CommandProcessException extends Exception
{
	private static final long serialVersionUID = 6466719377482017705L;
	private final List<CommandProcess> commandProcessList = new ArrayList<CommandProcess>();

	private final List<String> errorMessagesList = new ArrayList<String>();

	public CommandProcessException()
	{
	}

	/**
	 * Appends to both lists together so index i of each describes the same failure.
	 */
	public void addErrorMessageForProcess(CommandProcess commandProcess, String errorLabel)
	{
		commandProcessList.add(commandProcess);
		errorMessagesList.add(errorLabel);
	}

	public CommandProcessException(CommandProcess commandProcess, Exception e)
	{
		commandProcessList.add(commandProcess);
		// getMessage() can be null, in which case the message list holds null at this index.
		errorMessagesList.add(e.getMessage());
	}

	public CommandProcessException(CommandProcess commandProcess, String errorMessage)
	{
		commandProcessList.add(commandProcess);
		errorMessagesList.add(errorMessage);
	}

	/**
	 * Returns the list itself, so a caller's changes alter this exception's contents.
	 */
	public List<CommandProcess> getCommandProcessList()
	{
		return commandProcessList;
	}

	public List<String> getErrorMessagesList()
	{
		return errorMessagesList;
	}

	public int getErrorCount()
	{
		return commandProcessList.size();
	}
}
