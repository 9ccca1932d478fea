package com.galtedex.fullcolorprogram.model;

import android.util.Log;

import com.fenvinor.applibs.common.util.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base of the XML model tree. Children are kept in an array that grows in steps of 12, and slots
 * from mChildrenCount onward are null. status flips from START to END once this node's end tag is
 * seen; after that, parse events skip it.
 */
public abstract class Node {
	private static final String TAG = Node.class.getSimpleName();
	private static final int ARRAY_INITIAL_CAPACITY = 12;
	private static final int ARRAY_CAPACITY_INCREMENT = 12;
	private static final int STATUS_START = 1;
	private static final int STATUS_END = 2;
	private Node[] mChildren;
	private int mChildrenCount;
	/**
	 * Constructor
	 * @param tag xml 标签名称.
	 */
	public Node(String tag) {
		this.tag = tag;
		this.mChildren = new Node[ARRAY_INITIAL_CAPACITY];
		this.mChildrenCount = 0;
	}
	/**
	 * element start
	 * @param xml XML parser.
	 */
	public void elementStart(XmlPullParser xml) {
		if(tag == null){
			Log.e(TAG, "this node no tag name !!!");
			return ;
		}
		String name = xml.getName();
		// If this is our own tag and we are still open, read our own attributes. If it is a direct
		// child tag, create, link and append a child, then let it read its attributes. Otherwise,
		// forward the event to every child not yet closed.
		if(tag.equals(name) && status == STATUS_START){
			onElementStart(xml);
		}else if(isChildNode(name)){
			Node childNode = newChildNode(name);
			// When newChildNode gives null for a tag that isChildNode accepted, only this element
			// is dropped.
			if(childNode == null){
				Log.e(TAG, "create Node tag = " + name + " failed!");
				return;
			}
			childNode.parent = this;
			addInArray(childNode, -1);
			childNode.onElementStart(xml);
		} else if ((mChildren != null) && (mChildren.length > 0)) {
			for (Node child : mChildren) {
				if (child != null && child.status != STATUS_END) {
					child.elementStart(xml);
				}
			}
		}
	}
	/**
	 * element end
	 * @param xml XML parser.
	 * @return return current element .
	 */
	public Node elementEnd(XmlPullParser xml) {
		if (tag == null) {
			Log.e(TAG, "this node no tag name !!!");
			return null;
		}
		String name = xml.getName();
		// Closes the first still-open node with this tag and returns it, searching depth-first in
		// child order. Returns null when nothing matched.
		if(tag.equals(name) && status == STATUS_START){
			status = STATUS_END;
			return this;
		} else if ((mChildren != null) && (mChildren.length > 0)) {
			for (Node child : mChildren) {
				if (child != null && child.status != STATUS_END) {
					Node node = child.elementEnd(xml);
					if(node != null){
						return node;
					}
				}
			}
		}
		return null;
	}
	/**
	 * text content
	 * @param xml XML parser.
	 */
	public void text(XmlPullParser xml){
		if(tag == null){
			Log.e(TAG, "this node no tag name !!!");
			return ;
		}
		String name = xml.getName();
		if(status == STATUS_START && (tag.equals(name) || (name == null && !hasOpenChild()))){
			text = xml.getText();
		}else{
			if ((mChildren != null) && (mChildren.length > 0)) {
				for (Node child : mChildren) {
					if(child != null && child.status != STATUS_END){
						child.text(xml);
					}
				}
			}
		}
	}
	private boolean hasOpenChild() {
		for (int i = 0; i < mChildrenCount; i++) {
			if (mChildren[i].status != STATUS_END) {
				return true;
			}
		}
		return false;
	}
	/**
	 * save data to xml
	 * @param xml XML serializer.
	 * @throws IOException 
	 */
	public void save(XmlSerializer xml) throws IOException {
		// onSave runs before the children because XmlSerializer only accepts attributes before any
		// nested tag.
		xml.startTag(null, this.tag);
		onSave(xml);
		if (mChildren != null) {
			for (Node child : mChildren) {
				if (child != null) {
					child.save(xml);
				}
			}
		}
		xml.endTag(null, this.tag);
	}
	/**
	 * add the child node
	 * @param node the child will be added .
	 * @return return the child itself.
	 */
	public Node addChild(Node node) {
		// Base isChildNode always returns false, so a subclass must override it (and newChildNode)
		// to accept children.
		if (node == null || isChildNode(node.getTag()) == false) {
			throw new IllegalArgumentException("node is null or node is not "
					+ this.tag + "'s child!");
		}
		node.parent = this;
		addInArray(node, -1);
		return node;
	}
	/**
	 * remove the child node.
	 * @param node the child will be remove .
	 */
	public void removeNode(Node node) {
		if (mChildren != null) {
			for (int i = 0; i < mChildrenCount; i++) {
				if (mChildren[i] == node) {
					removeFromArray(i);
				}
			}
		}
	}
	/**
	 * called to read this node's attributes when its element starts.
	 * @param xml XML parser.
	 */
	protected void onElementStart(XmlPullParser xml){
		this.id = XmlUtils.parseString(xml, "id");
		this.name = XmlUtils.parseString(xml, "name");
	}
	/**
	 * called to write this node's attributes to xml.
	 * @param xml XML serializer
	 * @throws IOException 
	 */
	protected void onSave(XmlSerializer xml) throws IOException{
		XmlUtils.save(xml, "id", this.id);
		XmlUtils.save(xml, "name", this.name);
	}
	/**
	 * 子类重写此方法
	 * @param tag 标签名称.
	 * @return 返回node 是不是子节点.
	 */
	protected boolean isChildNode(String tag){
		return false;
	}
	/**
	 * 子类重写此方法
	 * @param tag 标签名称.
	 * @return 返回创建的node.
	 */
	protected Node newChildNode(String tag){
		return null;
	}

	/**
	 * 移动节点
	 * @param from 节点索引 	
	 * @param to 节点索引
	 */
	public void moveChild(int from, int to) {
		// Both indexes must lie in 0..count-1. Moving to the last slot still works: with 4
		// children, moveChild(0, 3) first removes (count 3), then inserts at 3, which appends.
		if (from < 0 || from >= mChildrenCount || to < 0 || to >= mChildrenCount) {
			return;
		}
		Node child = getChildAt(from);
		removeFromArray(from);
		addInArray(child, to);
		child.parent = this;
	}

	/**
	 * 在父节点中上移一层
	 */
	public void bringUp() {
		if (this.parent != null) {
			this.parent.bringUp(this);
		}
	}

	/**
	 * 将子节点向后移动一位
	 * @param node 被移动节点
	 */
	public void bringUp(Node node) {
		int from = indexOfChild(node);
		if (from < 0) {
			return;
		}
		// A higher index means later in the array, so the node is saved later.
		int to = from + 1;
		// The node is already last, so there is nothing to move.
		if (to == getChildCount()) {
			return;
		}
		removeFromArray(from);
		addInArray(node, to);
		node.parent = this;
	}

	/**
	 * 在父节点中下移一层
	 */
	public void bringDown() {
		if (this.parent != null) {
			this.parent.bringDown(this);
		}
	}

	/**
	 * 将子节点向前移动一位
	 * @param node 被移动节点
	 */
	public void bringDown(Node node) {
		int from = indexOfChild(node);
		if (from < 0) {
			return;
		}
		int to = from - 1;
		if (to == -1) {
			return;
		}
		removeFromArray(from);
		addInArray(node, to);
		node.parent = this;
	}

	/**
	 * 将节点移动到指定位置
	 * @param node 被移动节点.
	 * @param to 节点索引
	 */
	public void moveChildTo(Node node, int to) {
		int from = indexOfChild(node);
		if (from < 0) {
			return;
		}
		// to must be at most count-1, because the count drops by one after removal. A negative to
		// appends.
		removeFromArray(from);
		addInArray(node, to);
		node.parent = this;
	}

	/**
	 * 获取节点个数
	 * @return 当前节点下的子节点个数
	 */
	public int getChildCount() {
		return mChildrenCount;
	}

	/**
	 * 返回节点索引
	 * @param node 子节点
	 * @return  当前节点在数组中对应的索引
	 */
	public int indexOfChild(Node node) {
		int childNum = mChildrenCount;
		Node[] childrens = mChildren;
		for (int i = 0; i < childNum; i++) {
			if (childrens[i] == node) {
				return i;
			}
		}
		return -1;
	}

	/****************
	 * 利用索引将node增加到数组中
	 * @param node 子节点
	 * @param index 节点索引
	 */
	private void addInArray(Node node, int index) {
		final int count = mChildrenCount;
		// An index of -1 means append.
		if (index < 0) {
			index = count;
		}
		Node[] children = mChildren;
		final int size = children.length;
		if (index == count) {
			// A full array grows by ARRAY_CAPACITY_INCREMENT: 12 children in 12 slots become 13 in
			// 24.
			if (size == count) {
				mChildren = new Node[size + ARRAY_CAPACITY_INCREMENT];
				System.arraycopy(children, 0, mChildren, 0, size);
				children = mChildren;
			}
			children[mChildrenCount++] = node;
		} else if (index < count) {
			if (size == count) {
				mChildren = new Node[size + ARRAY_CAPACITY_INCREMENT];
				System.arraycopy(children, 0, mChildren, 0, index);
				// While growing, the tail is copied one slot to the right, leaving index free.
				System.arraycopy(children, index, mChildren, index + 1, count-index);
				children = mChildren;
			} else {
				System.arraycopy(children, index, children, index + 1, count
						- index);
			}
			children[index] = node;
			mChildrenCount++;
		} else {
			throw new IndexOutOfBoundsException("index=" + index + " count="+ count);
		}
	}

	/******************************
	 * 根据索引将子节点从数组中移除
	 * @param index 子节点索引
	 */
	private void removeFromArray(int index) {
		Node[] children = mChildren;
		final int count = mChildrenCount;
		// Removing the last child only clears its slot. Otherwise the tail shifts left; for
		// example, with count 5, removing index 1 moves 3 nodes.
		if (index == count - 1) {
			mChildren[--mChildrenCount] = null;
		} else if (index >= 0 && index < count) {
			System.arraycopy(children, index + 1, children, index, count
					- index - 1);
			children[--mChildrenCount] = null;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * 根据索引获取子节点
	 * @param index 子节点索引
	 * @return 返回当前节点下的某个子节点
	 */
	public Node getChildAt(int index) {
		// An out-of-range index gives null rather than throwing.
		return  index >= 0 && index < mChildrenCount ? mChildren[index] : null;
	}

	/**
	 * 查询子节点中满足特定条件的节点
	 * @param filter 过滤条件
	 * @param <T> 节点类型
	 * @return 返回满足条件的列表
	 */
	@SuppressWarnings("unchecked")
	public <T extends Node> List<T> getChildsByFilter(Filter<T> filter) {
		if(mChildren == null || filter == null){
			return null;
		}
		List<T> childsList = new ArrayList<T>();
		if(mChildrenCount > 0){
			for (Node node: mChildren) {
				if(node != null && filter.isAccept((T)node)){
					childsList.add((T)node);
				}
			}
		}
		return childsList;
	}

	/**
	 * 查询子节点中第一个满足条件的节点
	 * @param filter 过滤条件
	 * @param <T> 节点类型
	 * @return 返回满足条件的节点
	 */
	@SuppressWarnings("unchecked")
	public <T extends Node> T getChildByFilter(Filter<T> filter) {
		if(mChildren == null || filter == null){
			return null;
		}
		if(mChildrenCount > 0){
			for (Node node: mChildren) {
				if(node != null && filter.isAccept((T)node)){
					return (T)node;
				}
			}
		}
		return null;
	}

	private int status = STATUS_START;

	/**
	 * 获取标签
	 * @return 节点标签
	 */
	public String getTag() {
		return tag;
	}

	private String tag;

	/**
	 * 获取父节点
	 * @return 父节点
	 */
	public Node getParent() {
		return this.parent;
	}

	/**
	 * 移除所有节点
	 */
	public void removeAllNode() {
		int size = mChildrenCount;
		if (size <= 0) {
			return;
		}
		Node[] children = mChildren;
		// Capacity is kept, and each removed child is detached from this parent.
		mChildrenCount = 0;
		for (int i = size - 1; i >= 0; i--) {
			children[i].parent = null;
			children[i] = null;
		}
	}

	/**
	 * 节点 id
	 */
	protected String id;
	/**
	 * 节点名称
	 */
	protected String name;
	/**
	 * 节点text
	 */
	protected String text;
	/**
	 * 父节点
	 */
	protected Node parent;

	/**
	 * 获取当前节点名称
	 * @return 节点名称
	 */
	public String getName(){
		return name;
	}

	/**
	 * 设置当前节点名称
	 * @param name 节点名称
	 */
	public void setName(String name){
		this.name = name;
	}

	/**
	 * 获取当前节点id
	 * @return 节点id
	 */
	public String getId(){
		return id;
	}

	/**
	 * 设置节点id
	 */
	public void setId(String id){
		this.id = id;
	}

	/**
	 * 过滤器接口
	 */
	public interface Filter<T extends Node> {
		/**
		 * 判断是否满足相应的要求
		 * @param node 节点
		 * @return 返回是否满足
		 */
		public boolean isAccept(T node);
	}
}
