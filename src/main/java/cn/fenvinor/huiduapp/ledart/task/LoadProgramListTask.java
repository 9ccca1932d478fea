/*
 * Reads every saved program through ProgramListHelper, copies each into a ProgramInfo and keeps
 * those whose card type matches the requested one. The request string selects the type, and
 * HandlerAsyncTask posts the Result to the Handler.
 */
package cn.fenvinor.huiduapp.ledart.task;

import android.content.Context;
import android.os.Handler;

import cn.fenvinor.huiduapp.ledart.entity.model.ProgramInfo;

import com.fenvinor.applibs.common.util.ProgramListHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理所有节目列表
 *
 */
public class LoadProgramListTask extends HandlerAsyncTask<String, LoadProgramListTask.Result> {
    private WeakReference<Context> mContextWeakReference;

    public LoadProgramListTask(Context context, Handler handler, int msgCode) {
        super(handler, msgCode);
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    protected Result handleTask(String element) {
        Result result = new Result();

        // 2表示全部
        int cardType = 0;
        // Only the exact strings "0" and "1" pick a single type. Any other string, null included,
        // gives 2, which keeps every program. For example, "1" keeps only programs whose getType()
        // is 1.
        if("0".equals(element))
            cardType = 0;
        else if("1".equals(element))
            cardType = 1;
        else
            cardType = 2;

        Context ctx = mContextWeakReference.get();
        if(ctx != null){
            ProgramListHelper programListHelper = new ProgramListHelper(ctx);
            //返回所有节目
            List<ProgramListHelper.ProgramConfig> configList = programListHelper.getProgramList();
            // If the Context was collected, or the program list is null or empty, mProgramInfos
            // stays null rather than becoming an empty list.
            if(configList != null && configList.size() != 0){
                List<ProgramInfo> programInfos = new ArrayList<>();
                ProgramListHelper.ProgramConfig programConfig = null;
                ProgramInfo programInfo = null;
                for(int i = 0; i < configList.size(); i++){
                    programConfig = configList.get(i);
                    programInfo = new ProgramInfo();
                    // Every field is copied before the filter below, because the type test reads
                    // the card type back from the new ProgramInfo.
                    programInfo.setCardType(programConfig.getType());
                    programInfo.setProgramId(programConfig.getProgramId());
                    programInfo.setProgramName(programConfig.getProgramName());
                    programInfo.setWidth(programConfig.getScreenWidth());
                    programInfo.setHeight(programConfig.getScreenHeight());
                    programInfo.setColorLevel(programConfig.getColorLevel());
                    programInfo.setGrayLevel(programConfig.getGrayLevel());
                    programInfo.setUpdateTime(programConfig.getUpdateTime());
                    programInfo.setCardModel(programConfig.getCardModel());

                    // 如果cardType是全部,或者等于节目类型
                    if(cardType == 2 || cardType == programInfo.getCardType()){
                        programInfos.add(programInfo);
                    }
                }
                // This list can still be empty when programs exist but none match the requested
                // type.
                result.mProgramInfos = programInfos;
            }
        }
        return result;
    }

    public static class Result {
        public List<ProgramInfo> mProgramInfos;
    }
}
