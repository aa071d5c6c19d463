/*
 * A checked wrapper that keeps the original failure as its cause.
 */
package com.minemex.threehundredpluseffects;

/**
 * Any failure of ConnectionUtil.getData.
 */
public class CustomException extends Exception {

	public CustomException(Throwable cause) {
		super(cause);
	}
}
