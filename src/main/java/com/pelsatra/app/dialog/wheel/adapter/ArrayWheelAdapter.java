/*
 * Presents a String array to a wheel picker as a list of items that can start part-way through the
 * array. getCount, getItem, getValue and getValueIndex all shift by startNumber, so a start of 2
 * on a five-item array leaves three items, and index 0 maps to data[2] with value 2. The step
 * between values is always 1, and the end value is derived from the count rather than stored.
 */
package com.pelsatra.app.dialog.wheel.adapter;

/**
 * 字符串数组　轮播适配器 The simple Array wheel adapter
 * 
 */



public class ArrayWheelAdapter extends WheelAdapter {  
    // items  
    String[] data;  
    // default start Number  
   
      
    private int startNumber;  
      
    /** 
     * Constructor 
     *  
     * @param data the items 
     */  
    public ArrayWheelAdapter(String[] data) {  
        this.data = data;  
        startNumber=0;  
    }  
   
      
    @Override  
    public int getCount() {  
        return data.length-startNumber;  
    }  
   
    @Override  
    public String getItem(int index) {
        // The index must be below getCount(), or the array access throws.
        return data[startNumber + index];  
    }
      
         
    @Override  
    public int getValue(int index) {  
        return startNumber + index;  
    }  
      
    @Override  
    public int getStartValue() {  
        return startNumber;  
    }  
   
    @Override  
    public void setStartValue(int startNumber) {  
        // Changing the start here also changes what getCount, getItem and getValueIndex return.
        this.startNumber =   startNumber;  
    }  
   
    @Override  
    public void setEndValue(int endNumber) {  
        //no need  
    }  
   
    @Override  
    public int getEndValue() {  
        return getCount()-1;  
    }  
   
    @Override  
    public int getInterval() {  
        return 1;  
    }  
   
    @Override  
    public int getValueIndex(int value) {  
        return value-startNumber;  
    }  
   
}
