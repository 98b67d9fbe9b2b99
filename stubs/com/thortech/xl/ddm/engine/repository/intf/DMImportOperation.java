/*
 * Stand-in for the legacy deployment manager's import hook: called before and after an import
 * with the imported instances (and, after the import, the document that came with them).
 */
package com.thortech.xl.ddm.engine.repository.intf;

import java.util.List;

import org.w3c.dom.Document;

public interface DMImportOperation {

    void preImport(SchemaInstanceIntf instance, ICache cache);

    void postImport(SchemaInstanceIntf instance, ICache cache);

    void postImport(List<SchemaInstanceIntf> instances, ICache cache, Document document);
}
