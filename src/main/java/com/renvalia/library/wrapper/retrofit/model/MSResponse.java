package com.renvalia.library.wrapper.retrofit.model;

/**
 * An answer carrying its data: the response text, or the path of a downloaded file.
 */
public class MSResponse<T> extends MSBaseResponse {
    public T data;

    public MSResponse(T data) {
        this.data = data;
    }
}
