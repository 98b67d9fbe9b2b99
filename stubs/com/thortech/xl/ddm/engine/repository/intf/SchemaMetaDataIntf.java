/*
 * Stand-in for the kind of an imported instance: the export's XML tag for it.
 */
package com.thortech.xl.ddm.engine.repository.intf;

public interface SchemaMetaDataIntf {

    String getXmlTag();
}
