/*
 * Keeps ints in a growable array with a separate size count, supporting append, prepend, indexed
 * read and removal; capacity doubles when a write would exceed it.
 */
package com.ixlara.book.utils;

public class IntArrayList {
	
	public IntArrayList() {
		this(10);
	}
	public IntArrayList(int initSize) {
		data = new int[initSize];
	}
	
	private int size;
	
	private int[] data;
	
	private void ensureCapacity(int size) {
		int len = data.length;
		if(size > len) {
			int[] old = data;
			data = new int[len*2];
			System.arraycopy(old, 0, data, 0, this.size);
		}
	}
	
	private void ensureFrontCapacity(int size) {
		int len=data.length;
		if(size>len) {
			int[] old=data;
			data=new int[len*2];
			// Growth copies the old elements to index 1 of the new array, leaving slot 0 for the
			// prepended value; without growth, the in-place copy shifts elements up one, which
			// System.arraycopy handles despite the overlap.
			System.arraycopy(old, 0, data, 1, this.size);
		}else {
			System.arraycopy(data, 0, data, 1, this.size);//从0到size的元素移动到1到size+1；
		}
	}
	
	public int last() {
		if(size>0)
			return data[size-1];
		else
			throw new IndexOutOfBoundsException("数组为空");		
	}
	
	public void add(int i) {
		ensureCapacity(size+1);
		data[size++]=i;
	}
	public int getSize() {
		return size;
	}
	public void addFirst(int i) {
		ensureFrontCapacity(size+1);
		++size;
		data[0]=i;
	}
	public int get(int index) {
		if(index>=0&&index<size) {
			return data[index];
		}else {
			throw new IndexOutOfBoundsException("超出最大或最小索引值，无法取得数据");
		}
	}
	public void clear() {
		// Only the count is reset; the backing array keeps its capacity and its old values.
		size=0;
	}
	public void removeAt(int index) {
		if(index>=0&&index<size) {
			System.arraycopy(data, index+1, data, index, size-index-1);
			size--;
		}else {
			throw new IndexOutOfBoundsException("超出最大或最小索引值，无法删除数据");
		}	
	}
	
	
}
