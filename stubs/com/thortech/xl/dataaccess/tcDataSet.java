/*
 * Stand-in for the legacy engine's data-access data set, the base of the data objects' data set:
 * values of the current row by column.
 */
package com.thortech.xl.dataaccess;

public abstract class tcDataSet {

    public abstract String getString(String column) throws tcDataSetException;

    public abstract byte[] getByteArray(String column) throws tcDataSetException;
}
