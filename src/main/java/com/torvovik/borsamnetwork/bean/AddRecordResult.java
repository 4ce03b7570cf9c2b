/*
 * Holds the id the back end gives a newly added record.
 */
package com.torvovik.borsamnetwork.bean;

/**
 * 添加记录结果: the record's id, which getRecords takes as its start id.
 */
public class AddRecordResult {
    private int id;

    public int getId() {
        return id;
    }
}
