/*
 * Reads and writes request datasets held in the metadata store. getRequestDataSets queries the
 * documents that have a request-data-set element in the dataset namespace, unmarshals each one,
 * keeps those that match the entity type and operation, and stamps each kept dataset with its
 * document path. updateRequestDataSet uses that path to find the document again in the caller's
 * session and rewrites its content there; it does not save the session.
 */
package oracle.iam.request.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.RequestDataSetInternalService;
import oracle.iam.request.api.RequestDataSetService;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOName;
import oracle.mds.exception.MDSException;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;

/**
 * The request datasets are the metadata-store documents of a request-data-set element, bound to
 * RequestDataSet.
 */
public class RequestDataSetServiceImpl implements RequestDataSetService, RequestDataSetInternalService {

    @Override
    public List<RequestDataSet> getRequestDataSets(OIMType entityType, String operation) throws RequestServiceException {
        MDSInstance mds = Platform.getMDSInstance();
        Iterator<DocumentResult> found = QueryFactory.createDocumentQuery(mds,
                ConditionFactory.createElementCondition(new QueryItem(RequestDataSet.NAMESPACE, "request-data-set"))).execute();
        List<RequestDataSet> datasets = new ArrayList<RequestDataSet>();
        try {
            while (found.hasNext()) {
                MOName name = found.next().getMOName();
                // The package name followed directly by the local name; this same string reads the
                // document now and, once stored on the dataset, lets updateRequestDataSet find it
                // later.
                String path = name.getPackageName() + name.getLocalName();
                RequestDataSet dataset = (RequestDataSet) JAXBContext.newInstance(RequestDataSet.class).createUnmarshaller()
                        .unmarshal(mds.getDocument(path));
                // A null operation accepts any operation: for a User entity type and a null
                // operation, every dataset whose entity is User is kept.
                if (entityType.name().equals(dataset.getEntity()) && (operation == null || operation.equals(dataset.getOperation()))) {
                    dataset.setPath(path);
                    datasets.add(dataset);
                }
            }
        } catch (JAXBException e) {
            // A failure on any one document ends the whole lookup, and only the exception's text
            // is kept.
            throw new RequestServiceException(e.toString());
        }
        return datasets;
    }

    /** The dataset becomes its document's content in the session. */
    @Override
    public void updateRequestDataSet(RequestDataSet dataset, MDSSession session) throws RequestServiceException {
        try {
            Document doc = session.getMutableMO(session.getMetadataObject(dataset.getPath()).getReference()).getDocument();
            // The old root goes first, because a DOM document holds at most one element child and
            // marshalling into it appends the new root.
            doc.removeChild(doc.getDocumentElement());
            JAXBContext.newInstance(RequestDataSet.class).createMarshaller().marshal(dataset, doc);
        } catch (JAXBException | MDSException e) {
            throw new RequestServiceException(e.toString());
        }
    }
}
