/*
 * Unchecked exception for message-channel errors, with constructors taking a message, a cause, or
 * both, each passed straight to RuntimeException.
 */
package com.selmetix.messagechannel.processor;

public class MessageChannelException extends RuntimeException {

	private static final long serialVersionUID = -2912559384646531479L;

	public MessageChannelException(String message) {
		super(message);
	}

	public MessageChannelException(Throwable cause) {
		super(cause);
	}

	public MessageChannelException(String message, Throwable cause) {
		super(message, cause);
	}

}
