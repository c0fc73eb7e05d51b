/*
 * Carries a form's current row number and total row count, with getters that return them
 * unchanged.
 */
package com.peldalix.priority.network.data;

public class FormRowChangedCallbackObject extends CallbackBaseObject {
    public int currentRow;
    public int totalRows;

    public int getCurrentRow() {
        return currentRow;
    }

    public int getTotalRows() {
        return totalRows;
    }
}
