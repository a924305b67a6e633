package com.brivimex.api.view;

/**
 * The outcome of a command run on a view: the view model to show, or a status or error message.
 */
public class CommandResult {

	public String viewModel;
	public String status;
	public String error;
}
