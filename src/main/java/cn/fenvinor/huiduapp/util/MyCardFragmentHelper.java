/*
 * Helper routines for the card list screen, all static and sharing no state apart from two asset
 * file names. Card configs are matched against, or turned into, Card objects and then routed to
 * the simple-color or full-color detail screen through intent extras. The class also formats
 * timestamps for display, parses the device model JSON assets into DeviceTypeView lists, maps a
 * status code to a dot drawable, and persists the card configs and card files. Timestamp
 * formatting compares against local midnight built from the current date.
 */
package cn.fenvinor.huiduapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.common.DeviceSizeColor;
import cn.fenvinor.huiduapp.common.DeviceTypeView;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面辅助类
 */
public class MyCardFragmentHelper {
    /**
     * Builds an empty card model for a config: only an exact match with the SIMPLE_COLOR ordinal
     * gives a SimpleColorCard, and every other type value, including unknown ones, gives a
     * FullColorCard.
     */
    private static Card getCard(CardConfig card) {
        Card c;
        if (card.getCardType() == CardType.SIMPLE_COLOR.ordinal()) {
            c = new SimpleColorCard(card.getCardId());
        } else {
            c = new FullColorCard(card.getCardId());
        }
        return c;
    }

    /**
     * 时间智能化
     */
    public static String DateTimeShow(Context context, Date datetime) {
        Date d = new Date();
        // 计算间隔毫秒数
        long msResult = (d.getTime() - datetime.getTime());
        String strTime = "";
        // 300000 ms is five minutes, so an interval of 299999 ms gives a ratio under 1 and shows
        // the "recently" text.
        if (msResult * 1.0 / 300000 <= 1) {//间隔在五分钟之内
            strTime = context.getString(R.string.recently);
        } else {
            Date today = new Date(d.getYear(), d.getMonth(), d.getDate());// 今天零点零分零秒
            Date yesterday = new Date(d.getYear(), d.getMonth(), d.getDate() - 1);// 昨天零点零分零秒
            // Anything from midnight today onward shows its clock time, for example 09:30.
            if ((datetime.getTime() - today.getTime()) >= 0) {
                strTime = DateUtils.formatDate(datetime, "HH:mm");
            } else if ((datetime.getTime() - yesterday.getTime()) > 0) {
                strTime = context.getString(R.string.yesterday);
            } else {
                strTime = DateUtils.formatDate(datetime, "MM/dd");
            }
        }
        return strTime;
    }
    /**
     * 时间智能化2(没近期)
     */
    public static String DateTimeShow_2(Date datetime) {
        // Same rule as DateTimeShow but without the five-minute and yesterday cases: today gives
        // HH:mm and any earlier day gives MM/dd.
        Date d = new Date();
        String strTime = "";
        Date today = new Date(d.getYear(), d.getMonth(), d.getDate());  // 今天零点零分零秒
        if ( (datetime.getTime() - today.getTime() )>= 0){
            strTime = DateUtils.formatDate(datetime, "HH:mm");
        }else{
            strTime = DateUtils.formatDate(datetime, "MM/dd");
        }
        return strTime;
    }

    /**
     * 进入卡片信息界面
     */
    public static void startUSBOrVituralCard(CardConfig cardConfig, List<Card> lsCard,Activity activity) {
        boolean isExist = false;
        Card c = null;
        // Card ids are compared with equals, so the first card in the list whose id matches the
        // config is reused.
        for (Card card : lsCard) {
            if (card.getCardId().equals(cardConfig.getCardId())) {
                isExist = true;
                c = card;
                break;
            }
        }
        // A card not yet in the list is created from the config, filled from it by syncUSBCard,
        // and appended, so the caller's list grows and the next call for the same id finds it.
        if (!isExist) {
            c = getCard(cardConfig);
            c.syncUSBCard(cardConfig);
            lsCard.add(c);
        }
        // The name, type and IP passed on come from the config, while the screen chosen depends on
        // the card's own type.
        startActivity(activity,c, cardConfig.getCardName(), cardConfig.getCardType(), cardConfig.getIp());
    }

    /**
     * 跳转detail
     *
     * @param cardType 卡片类型
     * @param cardId   卡片id
     */
    public static void startDetailActivity(Activity activity,CardType cardType, String cardId, String usbIPAddress) {
        Intent intent;
        // Only FULL_COLOR picks the full-color screen; any other value, null included, opens the
        // simple-color screen. This is the reverse default of startActivity, which picks
        // simple-color only for SIMPLE_COLOR.
        if (CardType.FULL_COLOR == cardType) {
            intent = new Intent(".fullcolor.FcDetailActivity");
        } else {
            intent = new Intent(".simplecolor.DetailActivity");
        }
        intent.putExtra("uuid", cardId);
        intent.putExtra("ip", usbIPAddress);
        activity.startActivity(intent);
    }

    /**
     * 跳转绑定卡
     *
     * @param activity 当前Actvity
     * @param card     绑定的卡
     * @param name     卡的名称
     * @param type     卡的类型
     * @param ip       卡的IP
     */
    public static void startActivity(Activity activity, Card card, String name, int type, String ip) {
        Intent intent;
        if (card.getType() == CardType.SIMPLE_COLOR) {
            intent = new Intent(".simplecolor.DetailActivity");
        } else {
            intent = new Intent(".fullcolor.FcDetailActivity");
        }
        intent.putExtra("uuid", card.getCardId());
        // The card's own name wins when it is non-empty; otherwise the caller's name is sent, so a
        // card named "" still shows the name argument.
        if (card.getName() != null && card.getName().length() != 0) {
            intent.putExtra("cardName", card.getName());
        } else {
            intent.putExtra("cardName", name);
        }
        intent.putExtra("cardType", type);
        intent.putExtra("ip", ip);
        activity.startActivity(intent);
    }
    /**
     * 跳转绑定卡
     *
     * @param activity 当前Actvity
     * @param card     绑定的卡
     * @param name     卡的名称
     * @param type     卡的类型
     * @param ip       卡的IP
     */
    public static void startActivity(Activity activity, Card card, String name, int type, String ip,boolean smartSeting) {
        // Builds the same intent as the five-argument overload; the smartSeting flag does not
        // change it.
        Intent intent;
        if (card.getType() == CardType.SIMPLE_COLOR) {
            intent = new Intent(".simplecolor.DetailActivity");
        } else {
            intent = new Intent(".fullcolor.FcDetailActivity");
        }
        intent.putExtra("uuid", card.getCardId());
        if (card.getName() != null && card.getName().length() != 0) {
            intent.putExtra("cardName", card.getName());
        } else {
            intent.putExtra("cardName", name);
        }
        intent.putExtra("cardType", type);
        intent.putExtra("ip", ip);
        activity.startActivity(intent);
    }

    /**
     * Asset names read by DataList, one for each card family.
     */
    static final String singleColorJsonFile = "simple_color_models.json";
    static final String fullcolorJsonFile = "full_color_models.json";

    /**
     * 读取设备类型json文件，并转换成实体
     *
     * @param cardType 单双色
     */
    public static List<DeviceTypeView> DataList(Context context, CardType cardType) {
        List<DeviceTypeView> listItem = new ArrayList<DeviceTypeView>();
        if (CardType.SIMPLE_COLOR == cardType) {
            try {
                // Each simple-color entry needs id, name and a sizeRange array, where every range
                // holds colorModle and a max object with width and height.
                JSONArray json = new JSONArray(FileUtils.getInstance().getFromAssets(context, singleColorJsonFile));
                for (int i = 0; i < json.length(); i++) {
                    JSONArray color = ((JSONObject) json.get(i)).getJSONArray("sizeRange");
                    List<DeviceSizeColor> colorlist = new ArrayList<>();
                    for (int j = 0; j < color.length(); j++) {
                        JSONObject maxs = ((JSONObject) color.get(j)).getJSONObject("max");
                        DeviceSizeColor colr = new DeviceSizeColor(((JSONObject) color.get(j)).getInt("colorModle"), maxs.getInt("width"), maxs.getInt("height"));
                        colorlist.add(colr);
                    }
                    DeviceTypeView modle = new DeviceTypeView(((JSONObject) json.get(i)).getInt("id"), ((JSONObject) json.get(i)).getString("name"), colorlist);
                    listItem.add(modle);
                }
            } catch (Exception e) {
                // Any failure, such as a missing asset, bad JSON or a missing key, makes the
                // method return null rather than an empty or partial list, so callers must check
                // for null.
                listItem = null;
            }
        } else {
            try {
                // Each full-color entry needs id, name, a max object with width and height, and
                // top-level Swidth and Sheight values.
                JSONArray json = new JSONArray(FileUtils.getInstance().getFromAssets(context, fullcolorJsonFile));
                for (int i = 0; i < json.length(); i++) {
                    JSONObject maxs = ((JSONObject) json.get(i)).getJSONObject("max");
                    DeviceTypeView modle = new DeviceTypeView(((JSONObject) json.get(i)).getInt("id"), ((JSONObject) json.get(i)).getString("name"), maxs.getInt("width"), maxs.getInt("height"), ((JSONObject) json.get(i)).getInt("Swidth"), ((JSONObject) json.get(i)).getInt("Sheight"));
                    listItem.add(modle);
                }
            } catch (Exception e) {
                listItem = null;
            }
        }
        return listItem;
    }

    /**
     * 设置状态图片，并返回对应的图片资源id
     */
    public static int getScreenStatus(int deviceStt, ImageView imgStatus) {
        // Gray is the fallback: codes not listed below, such as 3, return gray and leave the
        // ImageView unchanged.
        int colorid = R.drawable.oval_img_device_run_state_gray;
        switch (deviceStt) {
            case 0://灰色
                colorid = R.drawable.oval_img_device_run_state_gray;
                imgStatus.setImageResource(R.drawable.oval_img_device_run_state_gray);
                break;
            case 1://正常
                imgStatus.setImageResource(R.drawable.oval_img_device_run_state_green);
                colorid = R.drawable.oval_img_device_run_state_green;
                break;
            case 2://异常
                imgStatus.setImageResource(R.drawable.oval_img_device_run_state_red);
                colorid = R.drawable.oval_img_device_run_state_red;
                break;
            case 4://未知
                imgStatus.setImageResource(R.drawable.oval_bg_yellow);
                colorid = R.drawable.oval_bg_yellow;
                break;
        }
        return colorid;
    }

    /**
     * 设备数据写到文件
     */
    public static void saveCardFiles(Context mContext, List<CardConfig> usbCards) {
        Gson gson = new Gson();
        String card = FileHelper.getCardListFilePath(mContext);
        // The card list file is written only for a non-empty list, so an empty or null list keeps
        // whatever file was there before.
        if (usbCards != null && usbCards.size() > 0) {
            String fileString = gson.toJson(usbCards);
            if (fileString != null && fileString.length() > 0) {
                FileHelper.writeData(fileString, card);
            }
        }

        // Card files are always rebuilt from the CardManager list, whether or not the config file
        // was written above.
        CardFileHelper cardHelper = new CardFileHelper();
        List<Card> cardList = CardManager.getInstance().getCardList();
        cardHelper.createCardFile(mContext, cardHelper, cardList);

    }
}
