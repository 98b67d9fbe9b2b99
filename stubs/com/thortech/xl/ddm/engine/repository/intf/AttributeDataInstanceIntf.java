/*
 * Stand-in for an attribute value of an imported instance: the value the import brings.
 */
package com.thortech.xl.ddm.engine.repository.intf;

public interface AttributeDataInstanceIntf {

    Object getNewValue();
}
