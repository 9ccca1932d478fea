/*
 * Collects the cards known to CardManager that pass a DeviceListFilter, turns each into a
 * CardConfig and sorts them with CardConfigComparator. handleTask runs through HandlerAsyncTask,
 * which posts the returned Result to the Handler. The refresh type from setRefreshType is copied
 * into the Result, so the receiver knows which refresh it answers. If the Context has been
 * collected, the Result is still sent, with a null config list.
 */
package cn.fenvinor.huiduapp.ledart.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;

import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardConfigComparator;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 过滤满足条件的设备，并排序。
 */
public class LoadDeviceListTask extends HandlerAsyncTask<DeviceListFilter, LoadDeviceListTask.Result> {
    private static final String TAG = "LoadDeviceListTask";

    private WeakReference<Context> mContextWeakReference;
    private int mRefreshType;

    public LoadDeviceListTask(Context context, Handler handler, int msgCode) {
        super(handler, msgCode);
        mContextWeakReference = new WeakReference<>(context);
    }

    public void setRefreshType(int refreshType){
        mRefreshType = refreshType;
    }

    @Override
    protected Result handleTask(DeviceListFilter element) {
        Log.d(TAG, "doInBackground::");
        Result result = new Result();
        result.mRefreshType = mRefreshType;
        Context ctx = mContextWeakReference.get();
        if (null != ctx) {
            CardManager manager = CardManager.getInstance();
            List<Card> cardList = manager.getCardList();
            // The loop walks a copy rather than the list returned by getCardList.
            ArrayList<Card> changeCardList = new ArrayList<>(cardList.size());
            changeCardList.addAll(cardList);
            ArrayList<CardConfig> data = new ArrayList<>();
            for (int i = 0; i < changeCardList.size(); i++) {
                Card card = changeCardList.get(i);
                // Cards without a model are skipped. matchDevice relies on this, because its WiFi
                // check calls getModel() without a null check.
                if (null != card.getModel()) {
                    Log.d(TAG, "doInBackground::" + card.getModel().getName());
                    // 如果设备符合条件被选中
                    if (matchDevice(card, element)) {
                        addConfig(data, card);
                    }
                }
            }
            CardConfigComparator comparator = new CardConfigComparator();
            Collections.sort(data, comparator);
            result.mCardConfigs = data;
        }
        return result;
    }

    /**
     * 是否选中设备,与过滤条件相匹配。
     */
    private static boolean matchDevice(Card card, DeviceListFilter element) {
        // deviceType 2 rejects single-colour cards and 1 rejects full-colour cards, while any
        // other value, such as 0, accepts both. For example, type 1 with the online flag set keeps
        // only online cards that are not full-colour.
        boolean matchDeviceType = false;
        int deviceType = element.getDeviceType();
        if (2 == deviceType && card.getType() == CardType.SIMPLE_COLOR) {
            // 不满足条件
        } else if (1 == deviceType && card.getType() == CardType.FULL_COLOR) {
            // 不满足条件
        } else {
            matchDeviceType = true;
        }
        // 每项过滤条件开启时，设备必须满足该项
        return matchDeviceType
                && (!element.isOnline() || card.isOnline())
                && (!element.isSupportVideo() || card.isSupportVideo())
                && (!element.isSupportThrow() || card.isSupportThrow())
                && (!element.isSupportWiFi() || card.getModel().isSupportWiFi())
                && (!element.isSupportRemoteCtrl() || !"0.0.0.0".equals(card.getNetParams().getIpAddress()));
    }

    /**
     * 按比较器排序后，全彩设备在前，单色设备在后
     */
    private static void sortDeviceList(List<CardConfig> data) {
        CardConfigComparator comparator = new CardConfigComparator();
        Collections.sort(data, comparator);
        // 在先列出全彩设备，再列出单色设备
        ArrayList<CardConfig> full = new ArrayList<>();
        ArrayList<CardConfig> sim = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CardConfig card = data.get(i);
            if (card.getCardType() == CardType.FULL_COLOR.ordinal()) {
                full.add(card);
            } else {
                sim.add(card);
            }
        }
        data.clear();
        data.addAll(full);
        data.addAll(sim);
    }

    /**
     * CardHelper.createCardConfig does the conversion, and each matched card adds exactly one
     * entry.
     */
    private static void addConfig(List<CardConfig> data, Card c) {
        CardConfig config = CardHelper.createCardConfig(c);
        data.add(config);
    }

    /**
     * LoadDeviceListTask的结果。
     */
    public static class Result {
        /**
         * Copied from mRefreshType at the start of handleTask. mCardConfigs stays null when the
         * Context was gone.
         */
        public int mRefreshType;
        public List<CardConfig> mCardConfigs;
    }
}
