package com.galvovex.cebxkit;

/**
 * File operations handed to CEBXFileWrapper.OpenOP in place of a path; no member is used.
 */
public class CEBXCBFileOP {
}
