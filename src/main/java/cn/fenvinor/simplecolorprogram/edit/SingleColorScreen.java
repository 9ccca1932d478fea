/*
 * Top-level serializable record for one screen. It holds the screen size, the editing scale, the
 * levels, a title, a version string and the ordered list of programs.
 */
package cn.fenvinor.simplecolorprogram.edit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *单色屏
 */
public class SingleColorScreen implements Serializable {

	public int grayLevel;
	public int colorLevel;

	public String title;

	public int editProgramID;
	/**当前编辑的所处的实际屏和实际编辑屏的尺寸的缩放of x and y*/
	public float scale;
	public String version = "1.0.0.1";

	public int screenWidth;
	public int screenHeight;

	/**
	 * 节目段的所有节目
	 */
    public List<Program> programs = new ArrayList<Program>();
}
