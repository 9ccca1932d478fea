/*
 * Summarises which kinds of content a Program holds as flags on a ProgramInfo, and can also build
 * a ProgramInfo with random flags. A null Program yields a default ProgramInfo.
 */
package com.galtedex.fullcolorprogram.util;

import com.galtedex.fullcolorprogram.edit.ProgramInfo;
import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.Area;
import com.galtedex.fullcolorprogram.xml.project.Clock;
import com.galtedex.fullcolorprogram.xml.project.Humidity;
import com.galtedex.fullcolorprogram.xml.project.Image;
import com.galtedex.fullcolorprogram.xml.project.Program;
import com.galtedex.fullcolorprogram.xml.project.Temprature;
import com.galtedex.fullcolorprogram.xml.project.Text;
import com.galtedex.fullcolorprogram.xml.project.Time;
import com.galtedex.fullcolorprogram.xml.project.Video;

public class ProgramFileHelper {

	public static ProgramInfo getProgramInfo(Program p) {
		ProgramInfo info;
		if(p == null){
			info = new ProgramInfo();
		}else{
			info = new ProgramInfo();
			info.setId(p.getId());
			info.setName(p.getName());
			for(int i=0,m=p.getChildCount();i<m;i++){
				// Every child of a Program must be an Area; any other node makes this cast throw.
				Area area = (Area) p.getChildAt(i);
				for(int j=0,n=area.getChildCount();j<n;j++){
					Node item = area.getChildAt(j);
					// Flags are only ever set to true, so one matching item in any area is enough;
					// Clock, Temprature, Humidity and Time all set the other flag, and unlisted
					// node types are ignored.
					if(item instanceof Image){
						info.setHasImage(true);
					}else if(item instanceof Clock){
						info.setHasOther(true);
					}else if(item instanceof Text){
						info.setHasText(true);
					}else if(item instanceof Video){
						info.setHasVideo(true);
					}else if(item instanceof Temprature){
						info.setHasOther(true);
					}else if(item instanceof Humidity){
						info.setHasOther(true);
					}else if(item instanceof Time){
						info.setHasOther(true);
					}
				}
			}
		}
		return info;
	}
    
    public static ProgramInfo getRandomInfo(){
    	return new ProgramInfo(tossCoin(),tossCoin(),tossCoin(),tossCoin());
    }
    public static boolean tossCoin(){
    	// True when the draw is above 0.5, so each of the four flags is set independently about
    	// half the time.
    	return Math.random()>0.5;
    }
}
