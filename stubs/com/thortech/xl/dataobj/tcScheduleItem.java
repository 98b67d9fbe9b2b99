/*
 * Stand-in for the legacy engine's data object of a process task instance: a row of table OSI
 * (key SCH_KEY) that queues task MIL_KEY on process instance ORC_KEY.
 */
package com.thortech.xl.dataobj;

public class tcScheduleItem extends tcTableRow {

    public tcScheduleItem(tcDataBase database, String schKey, String orcKey, String milKey, byte[] rowVersion,
            byte[] orcRowVersion) {
        super(database, "OSI", "SCH_KEY", schKey == null || schKey.isEmpty() ? null : schKey, "ORC_KEY", orcKey);
        values.put("MIL_KEY", Long.valueOf(milKey));
    }
}
