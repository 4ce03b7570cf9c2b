/*
 * Holds the list of records a record query returns, with each Record mirroring one JSON object
 * field for field.
 */
package com.torvovik.borsamnetwork.bean;

import java.util.List;

/**
 * 检测记录
 */
public class GetRecordResult {
    /**
     * Stays null when the reply has no "records" key, because nothing in this class sets it.
     */
    private List<Record> records;

    public List<Record> getRecords() {
        return records;
    }

    public static class Record {
        private int id;

        private String file_no;

        private int test_time;

        /**
         * A plain int, like stoplight, and the record query can filter on both.
         */
        private int type;

        private String condition;

        /**
         * Read as an int from the reply; the tests only check that a value filters and parses, not
         * what each number stands for.
         */
        private int stoplight;

        public int getId() {
            return id;
        }

        public String getFile_no() {
            return file_no;
        }

        public int getTest_time() {
            return test_time;
        }

        public int getType() {
            return type;
        }

        public String getCondition() {
            return condition;
        }

        public int getStoplight() {
            return stoplight;
        }
    }
}
