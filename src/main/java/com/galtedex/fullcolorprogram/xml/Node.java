/*
 * Builds a tree of XML element nodes from pull-parser events and writes it back out with a
 * serializer. A caller feeds each start, text and end event to the root through elementStart, text
 * and elementEnd. A node takes an event for its own tag while it is still open; otherwise it
 * creates a child if the subclass allows that tag, or it passes the event to children that are not
 * yet closed. Children sit in an array that grows in steps of 12, and this same array sets the
 * order used by save and by the bring-up, bring-down and move methods.
 */
package com.galtedex.fullcolorprogram.xml;

import android.util.Log;

import com.fenvinor.applibs.common.util.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class Node {
    private static final String TAG = Node.class.getSimpleName();
    
    /**
     * The children array starts with 12 slots and grows by 12 each time it is full, so a 13th
     * child makes it 24 slots long.
     */
    private static final int ARRAY_INITIAL_CAPACITY = 12;
    private static final int ARRAY_CAPACITY_INCREMENT = 12;
    
    /**
     * A node is open (STATUS_START) from construction until its own end tag arrives, then closed
     * (STATUS_END); closed nodes are skipped by all event routing.
     */
    private static final int STATUS_START = 1;
    private static final int STATUS_END = 2;
    
    protected String name;
    protected String id;
    protected Node parent;
    protected String text;
    
    private String tag;
    /**
     * Only elementEnd changes this value, and nothing sets it back, so a node is parsed once.
     */
    private int status = STATUS_START;
   
    /**
     * Slots 0 to mChildrenCount-1 hold the children in order and later slots are null, which is
     * why loops over the whole array check each entry for null.
     */
    private Node[] mChildren;
    private int mChildrenCount;
    
    public Node(String tag) {
        this.tag = tag;
        mChildren = new Node[ARRAY_INITIAL_CAPACITY];
        mChildrenCount = 0;
    }

    /**
     * Routes a start event: a matching tag on this open node reads its attributes; an allowed
     * child tag creates, attaches and parses a new child; any other tag goes to the open children.
     */
    public void elementStart(XmlPullParser parser) {
        if(this.tag == null) {
            Log.e(TAG, "this node no tag name !!!");
            return;
        }
        
        String currentTag = parser.getName();
        if(tag.equals(currentTag) && status == STATUS_START) {//it is myself
            onElementStart(parser);
        }else {
            // The new child is appended and stays open, so later events for its nested elements
            // and its end tag reach it through the fallback branch.
            if(isChildNode(currentTag)) {
                Node childNode = newChildNode(currentTag);
                if(childNode == null) {
                    Log.e(TAG, "create Node tag = " + currentTag + " failed!");
                    return;
                }
                
                childNode.parent = this;
                addInArray(childNode, -1);
                
                //parse begin
                childNode.onElementStart(parser);
            }else {
                // Each open child gets the event and decides for itself, so the element lands in
                // whichever open subtree accepts its tag.
                if(mChildren != null && mChildren.length > 0) {
                    for(Node childNode : mChildren) {
                        if(childNode != null && childNode.status != STATUS_END) {
                            childNode.elementStart(parser);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the node that this end event closed, or null if no node in this subtree matched.
     */
    public Node elementEnd(XmlPullParser parser) {
        if(this.tag == null) {
            Log.e(TAG, "this node no tag name !!!");
            return null;
        }
        Node endNode = null;
        String currentTag = parser.getName();
        // Closing this node also stops all later events from being routed into it by its parent.
        if(tag.equals(currentTag) && status == STATUS_START) {
           status = STATUS_END;
           endNode = this;
        }else {
            if(mChildren != null && mChildren.length > 0) {
                // Children are tried in array order and the search stops at the first one that
                // reports a closed node.
                for(Node childNode :  mChildren) {
                    if(childNode != null && childNode.status != STATUS_END) {
                        endNode = childNode.elementEnd(parser);
                    }
                    
                    if(endNode != null) {
                        break;
                    }
                }
            }
        }
        
        return endNode;
    }

    public void text(XmlPullParser parser) {
        if(tag == null) {
            Log.e(TAG, "this node no tag name !!!");
            return;
        }
        
        String currentTag = parser.getName();
        // A text event has no name, so the text goes to the innermost open node. Otherwise the
        // event is passed down to open children.
        if(status == STATUS_START && (tag.equals(currentTag) || (currentTag == null && !hasOpenChild()))) {//it is myself
            // Any earlier text on this node is replaced, so only the last text event kept for it
            // remains.
            text = parser.getText();
        }else {
            if(mChildren != null && mChildren.length > 0) {
                for(Node childNode : mChildren) {
                    if(childNode != null && childNode.status != STATUS_END) {
                        childNode.text(parser);
                    }
                }
            }
        }
    }

    /**
     * Checks only live slots; text routing uses it so that nameless text goes to the deepest open
     * node and not to its ancestors.
     */
    private boolean hasOpenChild() {
        for(int i = 0; i < mChildrenCount; i++) {
            if(mChildren[i].status != STATUS_END) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes the start tag, this node's attributes through onSave, every child in array order,
     * then the end tag, so the whole subtree is written in the same order as the array.
     */
    public void save(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, tag);
        onSave(serializer);
        if(mChildren != null) {
            for(Node child : mChildren) {
                if(child != null) {
                    child.save(serializer);
                }
            }
        }
        serializer.endTag(null, tag);
    }
    
    /**Add a child Node.*/
    public Node addChild(Node node) throws IllegalArgumentException {
        // Only tags approved by isChildNode can be added; the node gets this node as parent, goes
        // to the end of the list and is returned.
        if(node == null || !isChildNode(node.getTag())) {
            throw new IllegalArgumentException("node is null or node is not " + tag + "'s child!");
        }
        
        node.parent = this;
        addInArray(node, -1);
        return node;
    }
    
    /**
     * The base node accepts no child tags; a subclass overrides this together with newChildNode to
     * build a tree.
     */
    protected boolean isChildNode(String tag) {
        return false;
    }
    
    /**
     * A null result makes elementStart log an error and drop that element.
     */
    protected Node newChildNode(String tag) {
        return null;
    }
    
    /**
     * Reads the id and name attributes; subclasses call super to keep them.
     */
    protected void onElementStart(XmlPullParser  parser) {
        id = XmlUtils.parseString(parser, "id");
        name = XmlUtils.parseString(parser, "name");
    }
    
    protected void onSave(XmlSerializer serializer) throws IOException {
        XmlUtils.save(serializer, "id", id);
        XmlUtils.save(serializer, "name", name);
    }
    
    /**
     * Matches by reference, not by equals.
     */
    public void removeNode(Node node) {
        if(mChildren != null) {
            for(int i = 0; i < mChildrenCount; i++) {
                if(mChildren[i] == node) {
                    removeFromArray(i);
                }
            }
        }
    }
    
    /**
     * Does nothing when this node has no parent.
     */
    public void bringUp() {
        if(parent != null) {
            parent.bringUp(this);
        }
    }
    
    /**
     * Moves the child one slot toward the end; the last child or a node that is not a child stays
     * put, e.g. [A,B,C] with A gives pos 0, removal leaves [B,C], insert at 1 gives [B,A,C].
     */
    public void bringUp(Node node) {
        int pos = indexOfChild(node);
        if(pos >= 0 && pos + 1 != getChildCount()) {
            removeFromArray(pos);
            addInArray(node, pos+1);
            node.parent = this;
        }
    }
    
    public void bringDown() {
        if(parent != null) {
            parent.bringDown(this);
        }
    }
    
    /**
     * The pos - 1 != -1 check keeps the first child in place; e.g. [A,B,C] with C gives pos 2,
     * removal leaves [A,B], insert at 1 gives [A,C,B].
     */
    public void bringDown(Node node) {
        int pos = indexOfChild(node);
        if(pos >= 0 && pos - 1 != -1) {
            removeFromArray(pos);
            addInArray(node, pos - 1);
            node.parent = this;
        }
    }
    
    /**
     * The index is applied after removal, so it counts among the remaining children: [A,B,C]
     * moving A to 2 gives [B,C,A]; a negative index appends, and an index above the remaining
     * count throws IndexOutOfBoundsException.
     */
    public void moveChildTo(Node node, int index) {
        int pos = indexOfChild(node);
        if(pos >= 0) {
            removeFromArray(pos);
            addInArray(node, index);
            node.parent = this;
        }
    }
    
    public int getChildCount() {
        return mChildrenCount;
    }
    
    /**
     * Compares by reference over the live slots only, returning -1 when absent.
     */
    public int indexOfChild(Node node) {
        final int count = mChildrenCount;
        final Node[] children = mChildren;
        
        for(int i = 0; i < count; i++) {
            if(children[i] == node) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * A negative index means append at the tail.
     */
    private void addInArray(Node child, int index) {
        if(index < 0) {
            index = mChildrenCount;
        }
        
        Node[] list = mChildren;
        final int count = mChildrenCount;
        final int size = list.length;
        if(index == count) {//add at tail
            // When full, the array is copied into one that is 12 slots larger before the child is
            // stored.
            if(size == count) {
                mChildren = new Node[size + ARRAY_CAPACITY_INCREMENT];
                System.arraycopy(list, 0, mChildren, 0, size);
                list = mChildren;
            }
            
            list[mChildrenCount++] = child;
        }else if(index < count){
            // When full, the copy into the larger array leaves a gap at index; otherwise the
            // children from index onward are shifted right by one in place.
            if(size == count) {
                mChildren = new Node[size + ARRAY_CAPACITY_INCREMENT];
                
                System.arraycopy(list, 0, mChildren, 0, index);
                System.arraycopy(list, index, mChildren, index+1, count - index);
                list = mChildren;
            }else {
                System.arraycopy(list, index, list, index+1, count - index);
            }
            
           list[index] = child;
           mChildrenCount++;
        }else {
            // An index past the tail would leave a null hole inside the live slots, so it throws
            // instead.
            throw new IndexOutOfBoundsException("index=" + index + " count=" + count);
        }
    }
    
    /**
     * Shifts later children left by one and nulls the freed last slot, so slots past the count
     * stay null; an index outside 0 to count-1 throws.
     */
    private void removeFromArray(int index) {
        final Node[] list = mChildren;
        final int count = mChildrenCount;

        if(index == count - 1) {
            list[--mChildrenCount] = null;
        }else if(index >= 0 && index < count) {
            System.arraycopy(list, index + 1, list, index, count - index - 1);
            list[--mChildrenCount] = null;
        }else {
            throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Returns null, not an exception, for an index outside the live slots.
     */
    public Node getChildAt(int index) {
        if(index >= 0 && index < mChildrenCount) {
            return mChildren[index];
        }else{
            return null;
        }
    }
    
    /**
     * Returns null when the filter is null and an empty list when there are no children; the cast
     * is unchecked, so the filter is handed every non-null child whatever its real class.
     */
    @SuppressWarnings("unchecked")
    public <T  extends Node> List<T> getChildsByFilter(Filter<T> filter) {
        List<T> list = null;
        if(mChildren != null && filter != null) {
            list = new  ArrayList<T>();
            if(mChildrenCount > 0) {
                for(Node child : mChildren) {
                    if(child != null && filter.isAccept((T)child)) {
                        list.add((T) child);
                    }
                }
            }
        }
        
        return list;
    }
    
    @SuppressWarnings("unchecked")
    public <T  extends Node> T getChildByFilter(Filter<T> filter) {
        T node = null;
        if(mChildren != null && filter != null) {
            if(mChildrenCount > 0) {
                for(Node child : mChildren) {
                    node = (T) child;
                    if(node != null && filter.isAccept(node)) {
                        break;
                    }
                    node = null;
                }
            }
        }
        
        return node;
    }
    
    public String getTag() {
        return tag;
    }
    
    public Node getParent() {
        return parent;
    }
    
    /**
     * Clears each child's parent link and empties its slot; the array keeps its current capacity.
     */
    public void removeAllNode() {
        final int count = mChildrenCount;
        if(count > 0) {
            final Node[] list = mChildren;
            mChildrenCount = 0;
            for(int i = count - 1; i >= 0; i--) {
                Node child = list[i];
                child.parent = null;
                list[i] = null;
            }
        }
    }
    
    public interface Filter<T extends Node> {
        boolean isAccept(T node);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
