/*
 * Holds one media file's path, display name and picker flags; two items are equal when their paths
 * are equal.
 */
package cn.fenvinor.huiduapp.fullcolor.program.b;

public class MediaItem{
    public String path;
    public String fileName;

    public boolean inProgram;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o!=null&&o instanceof MediaItem){
            result = this.path.equals(((MediaItem)o).path);
        }
        return result;
    }
}
