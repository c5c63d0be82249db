package com.renvalia.library.wrapper.retrofit.model;

/**
 * Base of the answers handed to the callbacks.
 */
public class MSBaseResponse {
}
