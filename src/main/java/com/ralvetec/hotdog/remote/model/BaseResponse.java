/*
 * DownloadResponse fixes T to byte[], and HttpUrlConnection.get turns those bytes into a
 * BaseResponse<String>.
 */
package com.ralvetec.hotdog.remote.model;

/**
 * 接口响应：data为响应体，sign为响应头"sign"中的签名
 */
public class BaseResponse<T> {
    public T data;
    public String sign;
}
