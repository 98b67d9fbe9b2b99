/*
 * Stand-in for an instance that the legacy deployment manager imports: its kind (metadata), subtype
 * and display value, its attribute values and its child instances.
 */
package com.thortech.xl.ddm.engine.repository.intf;

import java.util.List;
import java.util.Map;

public interface SchemaInstanceIntf {

    SchemaMetaDataIntf getMetaData();

    String getSubType();

    String getDisplayValue();

    Map<String, AttributeDataInstanceIntf> getAttributeValueMap();

    List<SchemaInstanceIntf> getChildrenList();
}
