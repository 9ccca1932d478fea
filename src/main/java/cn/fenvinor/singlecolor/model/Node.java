package cn.fenvinor.singlecolor.model;

import android.util.Log;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class for a tree structure data.
 * Each node can hold some sub-nodes.
 * Each node can self-resolve/save from/to stream.
 */
public class Node<Child extends Node> implements Serializable {

    /**
     * Element name for this node. resolve only accepts an element with this same name, so renaming
     * a subclass stops files saved earlier from loading.
     */
    protected final transient String TAG;
    /**
     * transient keeps children out of the saved attributes; they are written as child elements
     * instead.
     */
    protected transient List<Child> children = new ArrayList<>();

    public Node() {
        TAG = this.getClass().getSimpleName();
    }

    /**
     * Add a child node after all the existing children of this node.
     *
     * @param child the child node
     */
    public void addChild(Child child) {
        children.add(child);
    }

    /**
     * Remove a child node
     *
     * @param child child node to remove
     */
    public void removeChild(Child child) {
        // Removes the first child equal to the argument. Nothing happens if none matches.
        children.remove(child);
    }

    /**
     * Get total child nodes of this node
     *
     * @return count of the child nodes
     */
    public int childCount() {
        return children.size();
    }

    /**
     * Get the child node of the specified index
     *
     * @param which index of the child node
     * @return child node, or null for invalid index
     */
    public Child getChild(int which) {
        if (which >= 0 && which < children.size()) {
            return children.get(which);
        }
        return null;
    }

    /**
     * Exchange 2 nodes by index.
     *
     * @param oldIndex old index
     * @param newIndex new index
     */
    public void swapChild(int oldIndex, int newIndex) {
        // Unlike getChild, out-of-range indexes throw IndexOutOfBoundsException.
        Collections.swap(children, oldIndex, newIndex);
    }

    /**
     * Find index of the specified child node
     *
     * @param child child node to find
     * @return the index of the found child node, or -1 if not found
     */
    public int indexOf(Child child) {
        return children.indexOf(child);
    }

    public void removeAllChild() {
        children.clear();
    }

    // Collects the non(private/static/transient) fields of the class and all of its superclasses
    private void addClassFields(Class _class, List<Field> fields) {
        Field[] array = _class.getDeclaredFields();
        for (Field field : array) {
            if ((field.getModifiers() & (Modifier.PRIVATE | Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                fields.add(field);
            }
        }
        // Recurses up to Object, so inherited non-private fields follow the subclass's own.
        _class = _class.getSuperclass();
        if (_class != null) {
            addClassFields(_class, fields);
        }
    }

    /**
     * Save all of non(private/static/transient) field values of this node into the xml element.
     * Fields of other types are converted to strings by the extractor.
     */
    protected void onSave(Element element) {
        // Any exception ends the loop, so fields after a failing one are not written.
        try {
            List<Field> list = new ArrayList<>();
            addClassFields(this.getClass(), list);
            Gson extractor = new Gson();
            for (Field field : list) {
                String name = field.getName();
                Class cls = field.getType();
                String val = null;
                if (cls == byte.class) {
                    val = String.valueOf(field.getByte(this));
                } else if (cls == short.class) {
                    val = String.valueOf(field.getShort(this));
                } else if (cls == int.class) {
                    val = String.valueOf(field.getInt(this));
                } else if (cls == long.class) {
                    val = String.valueOf(field.getLong(this));
                } else if (cls == float.class) {
                    val = String.valueOf(field.getFloat(this));
                } else if (cls == double.class) {
                    val = String.valueOf(field.getDouble(this));
                } else if (cls == boolean.class) {
                    val = String.valueOf(field.getBoolean(this));
                } else if (cls == String.class) {
                    val = (String) field.get(this);
                } else {
                    Object obj = field.get(this);
                    if (obj != null) {
                        val = extractor.toJson(obj, cls);
                    }
                }
                // A null field writes no attribute, and reading the file back leaves that field at
                // its default.
                if (val != null) {
                    element.setAttribute(name, val);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolve all of non(private/static/transient) field values of this node from the xml element.
     * Fields of other types are converted from strings by the extractor.
     */
    protected void onResolve(Element element) {
        // Missing attributes leave fields at their current values. A value that fails to parse,
        // such as "abc" for an int, throws and stops the loop, so later fields keep their
        // defaults. Booleans become false for anything but "true", ignoring case.
        try {
            List<Field> list = new ArrayList<>();
            addClassFields(this.getClass(), list);
            Gson extractor = new Gson();
            for (Field field : list) {
                String name = field.getName();
                Class cls = field.getType();
                String val = element.getAttribute(name);
                // getAttribute returns an empty string for a missing attribute
                if (val == null || !element.hasAttribute(name)) continue;
                if (cls == byte.class) {
                    field.setByte(this, Byte.valueOf(val));
                } else if (cls == short.class) {
                    field.setShort(this, Short.valueOf(val));
                } else if (cls == int.class) {
                    field.setInt(this, Integer.valueOf(val));
                } else if (cls == long.class) {
                    field.setLong(this, Long.valueOf(val));
                } else if (cls == float.class) {
                    field.setFloat(this, Float.valueOf(val));
                } else if (cls == double.class) {
                    field.setDouble(this, Double.valueOf(val));
                } else if (cls == boolean.class) {
                    field.setBoolean(this, Boolean.valueOf(val));
                } else if (cls == String.class) {
                    field.set(this, val);
                } else {
                    field.set(this, extractor.fromJson(val, cls));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default creates no children. Subclasses map a tag name to a new child; elements with
     * unknown tags are skipped.
     */
    protected Child createChild(String tag) {
        return null;
    }

    /**
     * Save this node and all of the child nodes as xml element object.
     *
     * @param document xml document object
     * @return element object of this node
     */
    protected Element save(Document document) {
        // Attributes are written before children, and children in list order, so resolve rebuilds
        // the same order.
        Element element = document.createElement(TAG);
        //Save self first
        onSave(element);
        //Save children nodes
        for (Child child : children) {
            Element childEle = child.save(document);
            element.appendChild(childEle);
        }
        return element;
    }

    /**
     * On a name mismatch the node is left unchanged and no error reaches the caller. Child
     * elements are appended after any existing children, in document order; text and comment nodes
     * are ignored.
     */
    protected void resolve(Element element) {
        String tag = element.getTagName();
        if (!tag.equals(TAG)) {
            Log.d(TAG, "resolve::tag not match: " + tag + ", need: " + TAG);
            return;
        }
        //Resolve self first
        onResolve(element);
        //Resolve child nodes
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); ++i) {
            org.w3c.dom.Node node = nodes.item(i);
            if (node instanceof Element) {
                Element childEle = (Element) node;
                Child child = createChild(childEle.getTagName());
                if (child != null) {
                    child.resolve(childEle);
                    addChild(child);
                } else {
                    Log.d(TAG, "resolve::child not created: " + childEle.getTagName());
                }
            }
        }
    }

    /**
     * Save this node and all of the child nodes into a xml file.
     *
     * @param filePath the xml file path
     * @return if success
     */
    public boolean serialize(String filePath) {
        // Writes or overwrites filePath as UTF-8. Returns false on any exception.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            Element element = save(document);
            document.appendChild(element);
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            FileOutputStream stream = new FileOutputStream(filePath);
            try {
                DOMSource source = new DOMSource(document);
                StreamResult result = new StreamResult(stream);
                transformer.transform(source, result);
            } finally {
                stream.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolve a xml file into a tree structure node object.
     *
     * @param cls class of the root node
     * @param xmlFile the xml file
     * @return the node object resolved from file, or null if failed
     */
    public static <T extends Node> T deserialize(Class<T> cls, String xmlFile) {
        // Returns null on any failure, including a root class without an accessible no-argument
        // constructor. A tag mismatch still returns a node, with its fields at their defaults.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Files with a DOCTYPE declaration are rejected when the parser supports this
                // feature.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Feature not supported by this parser
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            FileInputStream input = new FileInputStream(xmlFile);
            Document document;
            try {
                document = builder.parse(input);
            } finally {
                input.close();
            }
            Element element = document.getDocumentElement();
            T node = cls.newInstance();
            node.resolve(element);
            return node;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
