package com.galtedex.fullcolorprogram.view.widget;

/**文本固定显示接口.*/
public interface IFixedTextSetting {
    
    /**获取显示的文本.*/
    public String getFixedText();
    
    /**设置要显示的文本.*/
    public void setFixedText(String text);
    
    /**文本是否在前景.*/
    public boolean isFixedTextFront();
    
    /**设置文本在前景还是背景.*/
    public void setFixedTextFront(boolean front);
    
    /**获取文本的颜色.*/
    public int getFixedTextColor();
    
    /**设置文本的颜色.*/
    public void setFixedTextColor(int color);
    
    /**获取文本的大小.*/
    public int getFixedTextSize();
    
    /**设置文本的大小.*/
    public void setFixedTextSize(int type);
    
    /**固定文本是否显示.*/
    public boolean isShowFixedText();
    
    /**设置固定文本是否显示.*/
    public void setShowFixedText(boolean show);
    
    /**是否可以交换区域.*/
    public boolean canSwapArea();
}
