package com.ralvetec.hotdog.remote.model;

/**
 * 下载响应：data为下载的字节
 */
public class DownloadResponse extends BaseResponse<byte[]> {
}
