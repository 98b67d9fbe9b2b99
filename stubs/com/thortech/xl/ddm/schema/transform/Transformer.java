/*
 * Stand-in for the legacy deployment manager's export transformer: the export hands the
 * transformers it knows the export document (xl-ddm-data) to change before writing it.
 */
package com.thortech.xl.ddm.schema.transform;

import org.w3c.dom.Document;

public abstract class Transformer {

    public abstract String getTransformerType();

    public abstract String getTransformerValue();

    public abstract Document transform(Document doc) throws Exception;
}
