package cn.fenvinor.huiduapp.fullcolor.program.b;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base for a full-screen page that shows one item of a list. Subclasses add their view to
 * container in show and remove it in hide.
 */
public abstract class ProgramPage {
    protected ViewGroup container;
    protected Context context;
    protected ProgramCallback callback;

    public ProgramPage(Context context, ViewGroup container){
        this.container = container;
        this.context = context;
    }

    public void setCallback(ProgramCallback callback){
        this.callback=callback;
    }

    abstract public void show(List<MediaItem> items, int position);

    abstract public void hide();

    abstract public void pause();

    abstract  public void release();

}
