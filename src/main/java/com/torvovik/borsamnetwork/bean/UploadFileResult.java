/*
 * Holds the file number the upload call returns, which a later addRecord call sends.
 */
package com.torvovik.borsamnetwork.bean;

/**
 * 上传文件结果: the file_no that addRecord takes.
 */
public class UploadFileResult {
    private String file_no;

    public String getFile_no() {
        return file_no;
    }
}
