/*
 * Base for response parsers; each subclass handles the given string itself.
 */
package com.galvovex.apabi.r2kphone.parser;

public abstract class ResponseParser {

	public abstract void parse(String strxml);

}
