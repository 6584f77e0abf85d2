/*
 * Immutable wrapper around the data member of a reply, which can be null.
 */
package com.renribex.ftsp.entity.dto;

/**
 * ftspServer的应答数据
 */
public class ResultDto<T> {
    private final T data;

    public ResultDto(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
