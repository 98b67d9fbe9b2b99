/*
 * Answers request models and data sets from documents in the metadata store, binding XML elements
 * to value objects by reflection. On first use, load() reads every path in the folder, binds each
 * requestModel root (without its data sets) and keeps the dataSet child elements unbound, per
 * model name. getDataSet picks one of those elements and binds it on each call. bind() maps XML
 * attributes to setters and child elements to nested objects or list entries, converting text to
 * the type of the setter's parameter.
 */
package oracle.iam.request.repository;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.iam.platform.Platform;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.resources.LRB;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The request models, documents of the metadata store under /request/ (src/main/resources/
 * metadata/request/). A document's root element requestModel describes one model and its
 * dataSet elements the model's data sets, each for the entities of its entityType (and, when
 * given, entitySubType). An element stands for the value object of its type, an XML attribute or
 * child element for the property of its name (a child for each element of a list property). The
 * documents are read once.
 */
final class RequestModels {

    /** The sub type of a model's data set for the attributes common to all resources. */
    static final String COMMON = "common";

    private static final String FOLDER = "/request/";

    /**
     * Models stay null until a load finishes; load() assigns them last, so a scan that throws
     * leaves them null and the next call scans again.
     */
    private Map<String, RequestModel> models;
    private Map<String, List<Element>> dataSets;

    /**
     * Every entry point is synchronized, as they all fill or read the shared maps.
     */
    synchronized List<String> getModelNames() throws RequestServiceException {
        load();
        // Names come out in the tree map's sorted order, copied so that callers cannot change the
        // map.
        return new ArrayList<String>(models.keySet());
    }

    synchronized RequestModel getModel(String name) throws RequestServiceException {
        load();
        RequestModel model = models.get(name);
        if (model == null) {
            Serializable[] params = { name };
            throw new RequestServiceException("IAM-2050038", LRB.DEFAULT.getString("IAM-2050038", params), params);
        }
        return model;
    }

    /** The model's data set for the entity type and sub type; null when it has none. */
    synchronized RequestDataSet getDataSet(String modelName, String entityType, String entitySubType)
        throws RequestServiceException {
        // getModel throws for an unknown model, so the data-set list read next is never null.
        getModel(modelName);
        Element found = null;
        for (Element dataSet : dataSets.get(modelName)) {
            String subType = dataSet.getAttribute("entitySubType");
            // A null entity type matches any type, and the type is compared ignoring case. A set
            // without a sub type matches any sub type but "common", and a set with one matches
            // only that exact sub type. Sub-typed sets replace an earlier match, while a set
            // without a sub type only fills an empty slot, so a specific set wins. For example,
            // with sets (Resource) and (Resource, common), a query for sub type AD gets the first
            // and one for common gets the second.
            if ((entityType == null || dataSet.getAttribute("entityType").equalsIgnoreCase(entityType))
                && (subType.isEmpty() ? !COMMON.equals(entitySubType) : subType.equals(entitySubType))
                && (found == null || !subType.isEmpty())) {
                found = dataSet;
            }
        }
        // The type and sub type are the selectors of the set and are not bound as properties.
        return found == null ? null : bind(found, RequestDataSet.class, "entityType", "entitySubType");
    }

    private void load() throws RequestServiceException {
        if (models != null) {
            return;
        }
        // The tree map keeps the names sorted; a later document with the same model name replaces
        // the earlier one.
        Map<String, RequestModel> read = new TreeMap<String, RequestModel>();
        dataSets = new TreeMap<String, List<Element>>();
        for (String path : Platform.getMDSInstance().getPaths()) {
            // Paths outside the folder are skipped without being read.
            Document document = path.startsWith(FOLDER) ? Platform.getMDSInstance().getDocument(path) : null;
            if (document != null && document.getDocumentElement().getTagName().equals("requestModel")) {
                Element model = document.getDocumentElement();
                // dataSet children are left out of the model's binding and kept apart below, to be
                // bound only when asked for.
                read.put(model.getAttribute("name"), bind(model, RequestModel.class, "dataSet"));
                List<Element> sets = new ArrayList<Element>();
                for (Node child = model.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element && ((Element) child).getTagName().equals("dataSet")) {
                        sets.add((Element) child);
                    }
                }
                dataSets.put(model.getAttribute("name"), sets);
            }
        }
        models = read;
    }

    /** The value object of the element; the names ignored are no properties of it. */
    private static <T> T bind(Element element, Class<T> type, String... ignored) throws RequestServiceException {
        try {
            // The type needs an accessible no-argument constructor; otherwise the reflective
            // failure becomes the service exception below.
            T bean = type.getDeclaredConstructor().newInstance();
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.item(i).getNodeName();
                if (!List.of(ignored).contains(name)) {
                    // An XML attribute with no matching setter throws NoSuchMethodException, which
                    // aborts the whole binding.
                    Method setter = setter(type, name);
                    setter.invoke(bean, value(attributes.item(i).getNodeValue(), setter.getParameterTypes()[0]));
                }
            }
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (!(child instanceof Element) || List.of(ignored).contains(child.getNodeName())) {
                    continue;
                }
                Element part = (Element) child;
                Method getter = type.getMethod("get" + capital(part.getTagName()));
                // A list property is filled through its getter, so the getter must return an
                // existing list; each child element adds one entry, in document order.
                if (List.class.isAssignableFrom(getter.getReturnType())) {
                    Type item = ((ParameterizedType) getter.getGenericReturnType()).getActualTypeArguments()[0];
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) getter.invoke(bean);
                    // String entries take the element's text, while other entries are bound
                    // recursively as objects of the list's element type.
                    list.add(item == String.class ? part.getTextContent() : bind(part, (Class<?>) item));
                } else {
                    Method setter = setter(type, part.getTagName());
                    // A child of a property that is not a list is bound as a nested object of the
                    // setter's parameter type.
                    setter.invoke(bean, bind(part, setter.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // The message takes the tag of the element being bound and the text of the reflective
            // failure.
            Serializable[] params = { element.getTagName(), String.valueOf(e) };
            throw new RequestServiceException("IAM-2050031", LRB.DEFAULT.getString("IAM-2050031", params), params, e);
        }
    }

    private static Method setter(Class<?> type, String property) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            // Only the name and the count of parameters decide; the parameter type is then used to
            // convert the text.
            if (method.getName().equals("set" + capital(property)) && method.getParameterCount() == 1) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + ".set" + capital(property));
    }

    private static String capital(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object value(String text, Class<?> type) {
        // Boolean.valueOf gives true only for "true" in any case and false for all other text. A
        // number that does not parse throws NumberFormatException, which leaves bind unwrapped,
        // and an enum needs the exact constant name. Any other parameter type receives the text as
        // it is.
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        } else if (type == BigInteger.class) {
            return new BigInteger(text);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, text);
        }
        return text;
    }
}
