/*
 * Provides a generic XML-like node: a tag name, its own text, a map of attribute values and an
 * ordered list of named child nodes. Each attribute or child is accepted only if its name is
 * registered in ATTRIBUTES or CHILD_ELEMENTS. Most accessors take a dotted path such as a.b.c:
 * they split off the first segment, resolve it with getElement, and recurse into that child with
 * the rest. A segment that getElement resolves may carry an [n] suffix that picks the n-th child
 * with that tag, counting from zero, so repeated tags stay addressable by position. Custom
 * readObject and writeObject store the tree field by field in one fixed order that both must
 * share.
 */
package com.zendatro.weathercastermini.feeds;

import android.util.Pair;

import com.zendatro.weathercastermini.util.Debug;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseDataMember implements IDataMember, Serializable {
    private static final long serialVersionUID = 5291694895422758944L;

	/** Debug logging marker **/
	public final static String TAG = BaseDataMember.class.getSimpleName();

    /**
     * mSeparator splits paths at dots, and mArray finds the first bracketed index such as [3] in a
     * segment.
     */
    public static final Pattern mSeparator = Pattern.compile("\\."), mArray = Pattern.compile("\\[\\d+\\]");
    public static Long MAX_FEED_AGE;

    public String mElementTag = "none";
    protected String mElementText = "";

    /**
     * ATTRIBUTES lists the attribute names storeAttribute accepts. CHILD_ELEMENTS maps each
     * accepted child tag to the class a stored child must be an instance of; AlmanacData, for one,
     * fills it in its constructor.
     */
    public Set<String> ATTRIBUTES = new HashSet<String>();
    public Map<String, Class<? extends IDataMember>> CHILD_ELEMENTS = new HashMap<String, Class<? extends IDataMember>>();

    protected Map<String, String> ATTRIBUTE_VALUES = new HashMap<String, String>();
    /**
     * A list rather than a map, so a tag may repeat and insertion order is kept. Index lookups
     * count matches in this order.
     */
    protected List<Pair<String, IDataMember>> ELEMENT_VALUES = new ArrayList<Pair<String, IDataMember>>();

    public static final String KEY_ELEM_TEXT = "textValue";
    public static final String KEY_ELEM_TAG = "elementTag";

    private BaseDataMember() {
        Debug.Log.d(TAG, "BaseDataMember:constructor()");
    }

    public BaseDataMember(String elementTag) {
        mElementTag = elementTag;
    }

    public Long getMaxFeedAge(){
        return null;
    }

    /**
     * Clears each child recursively before dropping it, then empties this node's values and text.
     * The schema in ATTRIBUTES and CHILD_ELEMENTS is kept, so the node can be parsed into again.
     */
    public void clearAll() {
        Iterator<Pair<String, IDataMember>> childItor = ELEMENT_VALUES.iterator();
        while (childItor.hasNext()) {
            Pair<String, IDataMember> child = childItor.next();
            IDataMember childElement = child.second;
            childElement.clearAll();
        }
        ATTRIBUTE_VALUES.clear();
        ELEMENT_VALUES.clear();
        mElementText = "";
    }

    public boolean containsAttribute(String attributeKey) {
        boolean result = false;
        if (attributeKey != null) {
            // Splitting with limit 2 gives at most the first segment and the remainder; for
            // example, a.b.c gives a and b.c. A missing intermediate node yields false.
            String pathSegments[] = mSeparator.split(attributeKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    result = currentNode.containsAttribute(pathSegments[1]);
                }
            } else {
                result = ATTRIBUTE_VALUES.containsKey(pathSegments[0]);
            }
        }
        return result;
    }

    public boolean containsElement(String elemKey) {
        boolean result = false;
        if (elemKey == null) {
            result = false;
        } else {

            String pathSegments[] = mSeparator.split(elemKey, 2);
            if (pathSegments.length > 1) {

                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    result = currentNode.containsElement(pathSegments[1]);
                }
            } else {
                // The final segment is compared with stored tags literally, without [n] handling.
                // The result says whether at least one child has that exact tag.
                Iterator<Pair<String, IDataMember>> iterator = ELEMENT_VALUES.iterator();
                while (iterator.hasNext()) {
                    Pair<String, IDataMember> element = iterator.next();
                    if (element.first.equals(elemKey)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a new list of every direct child in stored order, whatever its tag.
     */
    public List<IDataMember> getAllElements() {
        List<IDataMember> result = new ArrayList<IDataMember>();
        Iterator<Pair<String, IDataMember>> itor = ELEMENT_VALUES.iterator();
        while (itor.hasNext()) {
            Pair<String, IDataMember> element = itor.next();
            result.add(element.second);
        }
        return result;
    }

    public String getAttribute(String attributeKey) {
        String attributeValue = null;
        if (attributeKey != null) {
            String pathSegments[] = mSeparator.split(attributeKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    attributeValue = currentNode.getAttribute(pathSegments[1]);
                }
            } else {
                attributeValue = ATTRIBUTE_VALUES.get(pathSegments[0]);
            }
        }
        return attributeValue;
    }

    /**
     * Locks both this node and ELEMENT_VALUES while scanning children.
     */
    public synchronized IDataMember getElement(String elemKey) {
        IDataMember member = null;
        if (elemKey == null) {
            member = null;
        } else {

            String pathSegments[] = mSeparator.split(elemKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    member = currentNode.getElement(pathSegments[1]);
                }
            } else {
                // For key day[2], find matches [2], index becomes 2 and the tag is cut to day. The
                // loop skips two day children and returns the third, and any text after the
                // bracket is dropped. Without a bracket the index stays 0 and the first match is
                // returned. An index beyond the last match gives null.
                Matcher matcher = mArray.matcher(pathSegments[0]);
                Integer index = 0;
                if (matcher.find()) {
                    String offset = matcher.group();
                    index = Integer.valueOf(offset.substring(1, offset.length() - 1));
                    pathSegments[0] = pathSegments[0].substring(0, matcher.start());
                }

                synchronized (ELEMENT_VALUES) {
                    Iterator<Pair<String, IDataMember>> itor = ELEMENT_VALUES.iterator();
                    while (itor.hasNext()) {
                        Pair<String, IDataMember> element = itor.next();

                        if (element.first.equals(pathSegments[0])) {
                            if (index.intValue() == 0) {
                                member = element.second;
                                break;
                            }
                            index = Integer.valueOf(index.intValue() - 1);
                        }
                    }
                }
            }
        }
        return member;
    }

    /**
     * Returns null for a null key and -1 when an intermediate node is missing. Otherwise it
     * returns the number of direct children with the exact final tag, which may be 0.
     */
    public Integer getElementCount(String elemKey) {
        Integer count;
        if (elemKey == null) {
            count = null;
        } else {
            String pathSegments[] = mSeparator.split(elemKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    count = currentNode.getElementCount(pathSegments[1]);
                } else {
                    count = -1;
                }
            } else {
                Integer index = 0;
                Iterator<Pair<String, IDataMember>> itor = ELEMENT_VALUES.iterator();
                while (itor.hasNext()) {
                    Pair<String, IDataMember> element = itor.next();
                    if (element.first.equals(pathSegments[0])) {
                        index += 1;
                    }
                }
                count = index;
            }
        }
        return count;
    }

    public String getElementName() {
        return mElementTag;
    }

    //Text inside the XML elements Less the text inside child Elements
    public String getElementText() {
        return mElementText;
    }

    //Text inside the XML elements Less the text inside child Elements
    public String getElementText(String elemKey) {
        String text = null;
        if (elemKey == null) {
            text = null;
        } else {

            String pathSegments[] = mSeparator.split(elemKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    text = currentNode.getElementText(pathSegments[1]);
                }
            } else {
                // Resolves the [n] index the same way getElement does, then reads the child's text
                // field directly. The child must be a BaseDataMember, or the cast throws
                // ClassCastException.
                Matcher matcher = mArray.matcher(pathSegments[0]);
                Integer index = 0;
                if (matcher.find()) {
                    String offset = matcher.group();
                    index = Integer.valueOf(offset.substring(1, offset.length() - 1));
                    pathSegments[0] = pathSegments[0].substring(0, matcher.start());
                }

                Iterator<Pair<String, IDataMember>> itor = ELEMENT_VALUES.iterator();
                while (itor.hasNext()) {
                    Pair<String, IDataMember> element = itor.next();

                    if (element.first.equals(pathSegments[0])) {
                        if (index.intValue() == 0) {
                            BaseDataMember dataMember = (BaseDataMember) (element.second);
                            text = dataMember.mElementText;
                            break;
                        }
                        index = Integer.valueOf(index.intValue() - 1);
                    }
                }
            }
        }
        return text;
    }

    /**
     * Looks up a single tag only, without splitting dots, so a.b returns null unless it is
     * registered under that literal name.
     */
    public Class<? extends IDataMember> getElementType(String elemKey) {
        Class<? extends IDataMember> result = null;
        if (elemKey != null) {

            result = CHILD_ELEMENTS.get(elemKey);
        }
        return result;
    }

    /**
     * Returns a fresh list of all direct children with the exact final tag. A null key or a
     * missing intermediate node gives an immutable empty list instead.
     */
    public List<IDataMember> getElementsByType(String elemKey) {
        List<IDataMember> elements;
        if (elemKey == null) {
            elements = Collections.emptyList();
        } else {

            String pathSegments[] = mSeparator.split(elemKey, 2);
            if (pathSegments.length > 1) {

                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    elements = currentNode.getElementsByType(pathSegments[1]);
                } else {
                    elements = Collections.emptyList();
                }
            } else {
                elements = new ArrayList<IDataMember>();
                Iterator<Pair<String, IDataMember>> itor = ELEMENT_VALUES.iterator();
                while (itor.hasNext()) {
                    Pair<String, IDataMember> element = itor.next();

                    if (element.first.equals(pathSegments[0])) {
                        elements.add(element.second);
                    }
                }
            }
        }
        return elements;
    }

    public Class<? extends DefaultHandler> getTypeHandler() {
        return BaseDataMemberHandler.class;
    }

    /**
     * Here availability means the node holds at least one attribute or child. AlmanacData
     * overrides this with a flag set at parse time.
     */
    public boolean isAvailable() {
        return checkContainsData();
    }

    /**
     * Checks the declared schema, not the stored values, so a declared name is valid even when no
     * value has been set.
     */
    public boolean isValidAttributeKey(String attributeKey) {
        boolean result = false;
        if (attributeKey != null) {
            String pathSegments[] = mSeparator.split(attributeKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    result = currentNode.isValidAttributeKey(pathSegments[1]);
                }
            } else {

                result = ATTRIBUTES.contains(pathSegments[0]);
            }
        }
        return result;
    }

    public boolean isValidElementKey(String elemKey) {
        boolean result = false;
        if (elemKey != null) {

            String pathSegments[] = mSeparator.split(elemKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    result = currentNode.isValidElementKey(pathSegments[1]);
                }
            } else {

                result = CHILD_ELEMENTS.containsKey(pathSegments[0]);
            }
        }
        return result;
    }

    /**
     * Removes only the selected occurrence, and later children with the same tag move down one
     * index. Returns the removed child, or null if none matched.
     */
    public IDataMember removeElement(String elemKey) {
        IDataMember member = null;
        if (elemKey == null) {
            member = null;
        } else {

            String pathSegments[] = mSeparator.split(elemKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    member = currentNode.removeElement(pathSegments[1]);
                }
            } else {

                Matcher matcher = mArray.matcher(pathSegments[0]);
                Integer index = 0;
                if (matcher.find()) {
                    String offset = matcher.group();
                    index = Integer.valueOf(offset.substring(1, offset.length() - 1));
                    pathSegments[0] = pathSegments[0].substring(0, matcher.start());
                }
                Iterator<Pair<String, IDataMember>> itor = ELEMENT_VALUES.iterator();
                while (itor.hasNext()) {
                    Pair<String, IDataMember> element = itor.next();

                    if (element.first.equals(pathSegments[0])) {
                        if (index.intValue() == 0) {
                            itor.remove();
                            member = element.second;
                            break;
                        }
                        index = Integer.valueOf(index.intValue() - 1);
                    }
                }
            }
        }
        return member;
    }

    public void setElementName(String pValue){
        mElementTag = pValue;
    }

    /**
     * Names not declared in ATTRIBUTES are dropped silently. A null value removes any stored value
     * rather than storing null.
     */
    public void storeAttribute(String attributeKey, String value) {
        if (attributeKey != null) {
            String pathSegments[] = mSeparator.split(attributeKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    currentNode.storeAttribute(pathSegments[1], value);
                }
            } else {

                if (ATTRIBUTES.contains(pathSegments[0])) {

                    if (value != null) {
                        ATTRIBUTE_VALUES.put(pathSegments[0], value);
                    } else {
                        ATTRIBUTE_VALUES.remove(pathSegments[0]);
                    }
                }
            }
        }
    }

    /**
     * Appends rather than replaces, so a tag stored twice keeps both children and the second
     * becomes [1]. Undeclared tags are ignored, a null key or value does nothing, and a declared
     * tag whose value has the wrong class throws ClassCastException.
     */
    public void storeElement(String elemKey, IDataMember value) throws ClassCastException {
        if (elemKey == null || value == null) {
            // No Op
        } else {

            String pathSegments[] = mSeparator.split(elemKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    currentNode.storeElement(pathSegments[1], value);
                }
            } else {

                if (CHILD_ELEMENTS.containsKey(elemKey)) {

                    Class<? extends IDataMember> temp = CHILD_ELEMENTS.get(elemKey);
                    if (temp.isInstance(value)) {
                        ELEMENT_VALUES.add(new Pair<String, IDataMember>(elemKey, value));
                    } else {

                        throw new ClassCastException("Class Cast Exception! Cannot convert:" + value.getClass().getName() + " to expected type:" + temp.getName());
                    }
                }
            }
        }
    }

    /**
     * Sets the text of the child that getElement picks for the final segment, the first match
     * unless an [n] index is given. Does nothing if no such child exists; otherwise the child is
     * cast to BaseDataMember.
     */
    public void storeElementText(String elemKey, String value) {
        if (elemKey == null) {
            // No Op
        } else {

            String pathSegments[] = mSeparator.split(elemKey, 2);
            if (pathSegments.length > 1) {
                IDataMember currentNode = getElement(pathSegments[0]);
                if (currentNode != null) {
                    currentNode.storeElementText(pathSegments[1], value);
                }
            } else {

                BaseDataMember currentNode = (BaseDataMember) getElement(pathSegments[0]);
                if (currentNode != null) {
                    currentNode.mElementText = value;
                }
            }
        }
    }

    /**
     * Element text alone does not count as data; only attributes or children make this true.
     */
    protected boolean checkContainsData() {
        if (ATTRIBUTE_VALUES.size() == 0) {
            Debug.Log.d(TAG, "checkContainsData()... No ATTRIBUTE_VALUES");
        }
        if (ELEMENT_VALUES.size() == 0) {
            Debug.Log.d(TAG, "checkContainsData()... No ELEMENT_VALUES");
        }
        return !(ATTRIBUTE_VALUES.size() == 0 && ELEMENT_VALUES.size() == 0);
    }

    /**
     * Unlike storeAttribute, this skips the ATTRIBUTES check and guards only against null values.
     */
    protected void putAttributeNotNull(String key, String value) {
        if (value != null) {
            ATTRIBUTE_VALUES.put(key, value);
        }
    }
    /**
     * Reads fields in exactly the order writeObject writes them. Children arrive as a count
     * followed by tag/child pairs and are rebuilt into a new list in the same order. Failures are
     * logged and rethrown, so the enclosing deserialization fails.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            mElementTag = in.readUTF();
            mElementText = in.readUTF();
            ATTRIBUTES = (HashSet<String>) in.readObject();
            ATTRIBUTE_VALUES = (HashMap<String, String>) in.readObject();
            CHILD_ELEMENTS = (HashMap<String, Class<? extends IDataMember>>) in.readObject();
            ELEMENT_VALUES = new ArrayList<Pair<String, IDataMember>>();
            int count = in.readInt();
            while (count-- > 0){
                String key = in.readUTF();
                IDataMember value = (IDataMember) in.readObject();
                ELEMENT_VALUES.add(new Pair<String,IDataMember>(key,value));
            }
        } catch (IOException e) {
            Debug.Log.e(TAG, "IO Error while deserializing object!");
            throw e;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Hook that receives the elapsed nanoseconds of a feed load, which a subclass can override.
     */
    protected void sendEasyTrackerFeedLoadTime(long totalLocalOperationsNanoSeconds) {
        // Do nothing
    }

    /**
     * Each child pair is written as its tag and then its child object, not as one list object. Any
     * exception, including writeUTF rejecting a null text, is wrapped in an IOException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            out.writeUTF(mElementTag);
            out.writeUTF(mElementText);
            out.writeObject(ATTRIBUTES);
            out.writeObject(ATTRIBUTE_VALUES);
            out.writeObject(CHILD_ELEMENTS);
            int count = ELEMENT_VALUES.size();
            out.writeInt(count);
            Iterator<Pair<String, IDataMember>> itor = ELEMENT_VALUES.iterator();
            while(itor.hasNext()){
                Pair<String, IDataMember> element = itor.next();
                out.writeUTF(element.first);
                out.writeObject(element.second);
            }
        } catch (Exception e) {
            Debug.Log.d(TAG, "IO Error while serializing object!");
            e.printStackTrace();
            throw new IOException(e);
        }
    }
}
