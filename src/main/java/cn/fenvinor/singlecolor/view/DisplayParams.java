/*
 * Read-only display settings: a scale factor plus gray and color levels.
 */
package cn.fenvinor.singlecolor.view;

public interface DisplayParams {

	public float getScale();

	public int getGrayLevel();

	public int getColorLevel();
}
