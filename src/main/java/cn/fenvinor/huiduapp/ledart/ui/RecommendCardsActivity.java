/*
 * Shows a list of recommended controller cards for a screen and, at one color level, lets the user
 * pick one and hand it back to the caller. onCreate reads the color level, screen and module
 * sizes, hub type and card list from the launching Intent's extras. It orders the list with
 * sortRecommends and binds it to a ListView through CardAdapter. CardAdapter reads the activity's
 * fields on every getView call to build each row's size text, interface icons and hub badges, so
 * those fields must be set before the list is shown. An item click returns the chosen card only
 * when the color level is 256, and every finish plays a slide-out animation.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;
import cn.fenvinor.huiduapp.ledart.ui.recommend.CardModel;
import cn.fenvinor.huiduapp.ledart.ui.recommend.GridSizer;
import cn.fenvinor.huiduapp.ledart.ui.recommend.LabelValue;

import com.fenvinor.applibs.common.util.SystemBarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own click listener, but only the back button is registered with it.
 */
public class RecommendCardsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sorted card list shared by CardAdapter and the item-click handler; positions in the ListView
     * index straight into it.
     */
    private List<CardModel> cards;
    private CardAdapter adapter;
    private ListView listView;
    /**
     * Module width from the extras; every computed maximum width is rounded down to a multiple of
     * it, so it must be non-zero.
     */
    private int modelWidth;
    /**
     * Screen height from the extras, defaulting to 0; the adapter divides by it, so rows can only
     * be built when it is non-zero.
     */
    private int screenHeight;
    /**
     * Name of the card to flag as recommended; it may be null, in which case no row shows the
     * badge.
     */
    private String cardName;
    /**
     * Color level from the extras; 0, 1, 2 and 256 are handled explicitly, and 256 switches both
     * the sorting and the width formula.
     */
    private int colorLevel;
    /**
     * Right padding in pixels between interface icons.
     */
    private int interfaceSpacing;
    /**
     * Pixel size of each hub badge frame; width and height are always equal.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Hub type string from the extras, mapped to GridSizer's hubType code for color level 2.
     */
    private String hub;
    /**
     * Module height, passed only to GridSizer.
     */
    private int modelHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recommend_cards);
        SystemBarHelper.integrationStatusBar(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        // Converts dp to pixels with rounding; for example, density 2.0 gives 5 * 2 + 0.5 = 10.5,
        // truncated to 10, and 26 * 3 + 0.5 = 78.5 gives an item size of 78 at density 3.0.
        interfaceSpacing = (int) (5  * density + 0.5);
        itemWidth = itemHeight = (int) (26 * density + 0.5);
        // Everything below, including the list adapter and the back-button listener, is set up
        // only when extras are present.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        colorLevel = extras.getInt("color_level", 0);
        // Any other level leaves the header image and type label as defined in the layout.
        switch (colorLevel) {
            case 0:
                ((ImageView) findViewById(R.id.colorLevel)).setImageResource(R.drawable.model_selection_simple);
                ((TextView) findViewById(R.id.cardType)).setText(getResources().getString(R.string.simple_color));
                break;
            case 1:
                ((ImageView) findViewById(R.id.colorLevel)).setImageResource(R.drawable.model_selection_double);
                ((TextView) findViewById(R.id.cardType)).setText(getResources().getString(R.string.double_color));
                break;
            case 2:
                ((ImageView) findViewById(R.id.colorLevel)).setImageResource(R.drawable.model_selection_three);
                ((TextView) findViewById(R.id.cardType)).setText(getResources().getString(R.string.colorful));
                break;
            case 256:
                ((ImageView) findViewById(R.id.colorLevel)).setImageResource(R.drawable.model_selection_tag);
                ((TextView) findViewById(R.id.cardType)).setText(getResources().getString(R.string.device_FullColor));
                break;
        }

        modelWidth = extras.getInt("model_width");
        modelHeight = extras.getInt("model_height");
        hub = extras.getString("hub");
        int screenWidth = extras.getInt("screen_width", 0);
        screenHeight = extras.getInt("screen_height", 0);
        ((TextView) findViewById(R.id.cardSize)).setText( screenWidth + " * " + screenHeight);
        cardName = extras.getString("recommend_card_name");
        //简单排序
        cards = sortRecommends( (List<CardModel>)extras.getSerializable("more_recommends"));
        listView = (ListView) findViewById(R.id.simpleRecommendList);
        adapter = new CardAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at any color level other than 256 do nothing.
                if(colorLevel != 256){
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The row position maps directly to the sorted list, so the card sent back is the
                // one displayed in that row.
                bundle.putSerializable("recommend", cards.get(position));
                intent.putExtras(bundle);
                // The result must be set before finish so that the caller receives result code 281
                // with the card under "recommend".
                setResult(281, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        }
    }

    /**
     * Adapter over the cards field; it also reads colorLevel, screenHeight, modelWidth,
     * modelHeight, hub and cardName, so changing those fields changes the rows the next time they
     * are drawn.
     */
    private class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Rows are recycled; the ViewHolder stored as the view's tag saves repeated
            // findViewById calls on reused views.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.simple_color_recommends_item, null);
                holder.typeText = (TextView) view.findViewById(R.id.cardType);
                holder.sizeText = (TextView) view.findViewById(R.id.proposalSize);
                holder.recommendText = (TextView) view.findViewById(R.id.txtRecommend);
                holder.interfaceLayout = (LinearLayout) view.findViewById(R.id.cardInterface);
                holder.hubLayout = (LinearLayout) view.findViewById(R.id.cardHubs);
                holder.pictureView = (ImageView) view.findViewById(R.id.cardPicture);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            CardModel recommend = (CardModel) getItem(position);
            // A card name must be non-null here; only the row whose name equals cardName shows the
            // recommended label, and the other branch hides it again on recycled rows.
            if (recommend.name.equals(cardName)){
                holder.recommendText.setVisibility(View.VISIBLE);
            }else {
                holder.recommendText.setVisibility(View.GONE);
            }
            int resId = getModelImageRes(recommend.name);
            holder.pictureView.setImageResource(resId);
            holder.typeText.setText(recommend.name);

            // Each color branch below derives its own maxWidth, and both round it down to a
            // multiple of modelWidth.
            int maxWidth = 0;
                if (colorLevel == 256) {
                    // Capacity divided by screen height gives the widest width that still fits.
                    // It is then clamped to the card's maxWidth and
                    // rounded down to a multiple of modelWidth. Example: 100000 / 32 = 3125; with
                    // maxWidth 4096 and modelWidth 64, 3125 % 64 = 53, so the result is 3072.
                    // screenHeight and modelWidth must be non-zero here.
                    int fittingWidth = recommend.pixels / screenHeight;
                    maxWidth = fittingWidth > recommend.width ? recommend.width : fittingWidth;
                    if (maxWidth % modelWidth != 0) {
                        maxWidth -= maxWidth % modelWidth;
                    }
                    // At level 256 the row shows the card's own sWidth * sHeight followed by the
                    // computed maxWidth * screenHeight.
                    holder.sizeText.setText(recommend.sWidth + " * " + recommend.sHeight + " / " + maxWidth + " * " + screenHeight);
                } else {
                    // The capacity is first divided by colorLevel + 1. For example, pixels 393216
                    // at level 1 gives 196608; over a screen height of 100 that is 1966. Against a
                    // width of 2048 the value 1966 is kept, and with modelWidth 64, 1966 % 64 =
                    // 46, so maxWidth becomes 1920.
                    int fittingWidth = recommend.pixels / (colorLevel + 1) / screenHeight;
                    maxWidth = fittingWidth > recommend.width ? recommend.width : fittingWidth;
                    if (maxWidth % modelWidth != 0) {
                        maxWidth -= maxWidth % modelWidth;
                    }
                // Default width uses the card's own height instead of the screen's; for example,
                // 393216 / 2 / 512 = 384, shown as 384 * 512.
                int w = recommend.pixels / (colorLevel + 1) / recommend.height;
                int h = recommend.height;
                // At level 2 the default w and h are replaced by the columns and rows from
                // GridSizer.
                if (colorLevel == 2){
                    GridSizer sizer = new GridSizer();
                    int lineCount = 0;
                        // Only the first hub label among 08, 50s, 50d and 75 sets lineCount, with
                        // multipliers 1, 8, 16 and 2; for example, a 50s hub with value 2 gives
                        // 16. If none match, lineCount stays 0.
                        for (LabelValue labelValue : recommend.hubs) {
                            final String label = labelValue.label;
                            if("08".equals(label)){
                                lineCount = 1 * labelValue.value;
                                break;
                            }
                            if("50s".equals(label)){
                                lineCount = 8 * labelValue.value;
                                break;
                            }
                            if("50d".equals(label)){
                                lineCount = 16 * labelValue.value;
                                break;
                            }
                            if("75".equals(label)){
                                lineCount = 2 * labelValue.value;
                                break;
                            }
                        }
                    // Maps hub "08" to 1, "75" or "other" to 2, and anything else, including null,
                    // to 0.
                    int hubType = "08".equals(hub) ? 1 : "75".equals(hub) || "other".equals(hub) ? 2 : 0;
                    GridSizer.GridDimensions gridDimensions = sizer.computeGrid(recommend.pixels, recommend.width, recommend.height, lineCount, modelWidth, modelHeight, hubType);
                    w = gridDimensions.getColumns();
                    h = gridDimensions.getRows();
                }

                // A fixed override that applies only to this exact combination of name, level,
                // screen height and computed width.
                if ("W63".equals(recommend.name) && colorLevel == 1 && screenHeight == 32 && maxWidth == 2048){
                    maxWidth = 1696;
                }
                    // Non-256 levels show w * h, then maxWidth * screenHeight.
                    holder.sizeText.setText(w + " * " + h + " / " + maxWidth + " * " + screenHeight);
            }

            // Recycled rows still hold the previous card's icons; clearing first stops them from
            // piling up.
            holder.interfaceLayout.removeAllViews();
            // Interface names other than the five listed add no icon; each added icon gets
            // interfaceSpacing of right padding.
            for (String anInterface : recommend.communications) {
                ImageView imageView = new ImageView(RecommendCardsActivity.this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setPadding(0, 0, interfaceSpacing, 0);
                if ("USB".equals(anInterface)) {
                    imageView.setImageResource(R.drawable.interface_usb);
                } else if ("NET".equals(anInterface)) {
                    imageView.setImageResource(R.drawable.interface_net);
                } else if ("COM".equals(anInterface)) {
                    imageView.setImageResource(R.drawable.interface_com);
                } else if ("GPRS".equals(anInterface)) {
                    imageView.setImageResource(R.drawable.interface_gprs3g4g);
                } else if ("Wi-Fi".equals(anInterface)) {
                    imageView.setImageResource(R.drawable.interface_wifi);
                }else {
                    imageView = null;
                }
                if(imageView != null){
                    holder.interfaceLayout.addView(imageView);
                }
            }
            // The audio icon, when supported, is always appended after the interface icons and has
            // no padding.
            if(recommend.supportAudio){
                ImageView imageView = new ImageView(RecommendCardsActivity.this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(R.drawable.interface_audio);
                holder.interfaceLayout.addView(imageView);
            }

            // Each known hub label is drawn in a fixed itemWidth by itemHeight frame with the icon
            // at the bottom center; a frame with an unknown label is built but never added.
            holder.hubLayout.removeAllViews();
                for (LabelValue labelValue : recommend.hubs) {
                    FrameLayout frameLayout = new FrameLayout(RecommendCardsActivity.this);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
                    frameLayout.setPadding(0,0,0,0);
                    frameLayout.setLayoutParams(layoutParams);
                    ImageView imageView = new ImageView(RecommendCardsActivity.this);
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    imageView.setLayoutParams(layoutParams1);
                    switch (labelValue.label) {
                        case "08":
                            imageView.setImageResource(R.drawable.hub_08);
                            break;
                        case "50d":
                            imageView.setImageResource(R.drawable.hub_50d);
                            break;
                        case "50s":
                            imageView.setImageResource(R.drawable.hub_50s);
                            break;
                        case "12":
                            imageView.setImageResource(R.drawable.hub_12);
                            break;
                        case "75":
                            imageView.setImageResource(R.drawable.hub_75);
                            break;
                        case "net":
                            imageView.setImageResource(R.drawable.hub_net);
                            break;
                        default:
                            imageView = null;
                            break;
                    }
                    if(imageView != null){
                        frameLayout.addView(imageView);
                        // A count overlay sits at the top right only for values 2 through 10, and
                        // never for 50d or 50s hubs, whose counts enter lineCount instead.
                        if (labelValue.value > 1 && labelValue.value <= 10
                                && !"50d".equals(labelValue.label) && !"50s".equals(labelValue.label)) {
                            ImageView hubNum = new ImageView(RecommendCardsActivity.this);
                            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams2.gravity = Gravity.TOP | Gravity.RIGHT;
                            hubNum.setLayoutParams(layoutParams2);
                            switch (labelValue.value) {
                                case 2:
                                    hubNum.setImageResource(R.drawable.hub_count_2);
                                    break;
                                case 3:
                                    hubNum.setImageResource(R.drawable.hub_count_3);
                                    break;
                                case 4:
                                    hubNum.setImageResource(R.drawable.hub_count_4);
                                    break;
                                case 5:
                                    hubNum.setImageResource(R.drawable.hub_count_5);
                                    break;
                                case 6:
                                    hubNum.setImageResource(R.drawable.hub_count_6);
                                    break;
                                case 7:
                                    hubNum.setImageResource(R.drawable.hub_count_7);
                                    break;
                                case 8:
                                    hubNum.setImageResource(R.drawable.hub_count_8);
                                    break;
                                case 9:
                                    hubNum.setImageResource(R.drawable.hub_count_9);
                                    break;
                                case 10:
                                    hubNum.setImageResource(R.drawable.hub_count_10);
                                    break;
                            }
                            frameLayout.addView(hubNum);
                        }
                        holder.hubLayout.addView(frameLayout);
                    }

                }
            return view;
        }
    }

    /**
     * Caches one row's child views so recycled rows can be rebound without looking them up again.
     */
    private class ViewHolder {
        public TextView typeText;
        public TextView sizeText;
        public TextView recommendText;
        public LinearLayout interfaceLayout;
        public LinearLayout hubLayout;
        public ImageView pictureView;
    }

    /**
     * Maps a card name to its picture, falling back to hd_default for unknown names. U62 and U62N
     * share one drawable, as do A601 to A603. The name must be non-null, because switching on a
     * null String throws a NullPointerException.
     */
    private int getModelImageRes(String modelName) {
        int result = R.drawable.hd_default;
        switch (modelName) {
            case "S61":
                result = R.drawable.hd_s61;
                break;
            case "S62":
                result = R.drawable.hd_s62;
                break;
            case "S63":
                result = R.drawable.hd_s63;
                break;
            case "S64":
                result = R.drawable.hd_s64;
                break;
            case "S65":
                result = R.drawable.hd_s65;
                break;
            case "S66A":
                result = R.drawable.hd_s66a;
                break;
            case "E61":
                result = R.drawable.hd_e61;
                break;
            case "E62":
                result = R.drawable.hd_e62;
                break;
            case "E62PLUS":
                result = R.drawable.hd_e62plus;
                break;
            case "E63":
                result = R.drawable.hd_e63;
                break;
            case "E64":
                result = R.drawable.hd_e64;
                break;
            case "E65":
                result = R.drawable.hd_e65;
                break;
            case "E66":
                result = R.drawable.hd_e66;
                break;
            case "E66A":
                result = R.drawable.hd_e66a;
                break;
            case "U60":
                result = R.drawable.hd_u60;
                break;
            case "U60PLUS":
                result = R.drawable.hd_u60plus;
                break;
            case "U60-75":
                result = R.drawable.hd_u60_75;
                break;
            case "U61":
                result = R.drawable.hd_u61;
                break;
            case "U62":
            case "U62N":
                result = R.drawable.hd_u62;
                break;
            case "U62PLUS":
                result = R.drawable.hd_u62plus;
                break;
            case "U63":
                result = R.drawable.hd_u63;
                break;
            case "U64":
                result = R.drawable.hd_u64;
                break;
            case "U6A":
                result = R.drawable.hd_u6a;
                break;
            case "U6B":
                result = R.drawable.hd_u6b;
                break;
            case "W60":
                result = R.drawable.hd_w60;
                break;
            case "W60-75":
                result = R.drawable.hd_w60_75;
                break;
            case "W61":
                result = R.drawable.hd_w61;
                break;
            case "W62":
                result = R.drawable.hd_w62;
                break;
            case "W63":
                result = R.drawable.hd_w63;
                break;
            case "W64":
                result = R.drawable.hd_w64;
                break;
            case "W6B":
                result = R.drawable.hd_w6b;
                break;
            case "A601":
            case "A602":
            case "A603":
                result = R.drawable.a60;
                break;
            case "A30":
                result = R.drawable.a30;
                break;
            case "A30+":
                result = R.drawable.a30plus;
                break;
            case "C10":
                result = R.drawable.c10;
                break;
            case "C15":
                result = R.drawable.c15;
                break;
            case "C35":
                result = R.drawable.c35;
                break;
            case "C10C":
                result = R.drawable.c10c;
                break;
            case "C15C":
                result = R.drawable.c15c;
                break;
            case "C30":
                result = R.drawable.c30;
                break;
            case "D10":
                result = R.drawable.d10;
                break;
            case "D15":
                result = R.drawable.d15;
                break;
            case "D20":
                result = R.drawable.d20;
                break;
            case "D30":
                result = R.drawable.d30;
                break;
            case "D35":
                result = R.drawable.d35;
                break;
            case "V10":
                result = R.drawable.v10;
                break;
            case "A3":
                result = R.drawable.a3;
                break;
            case "A6":
                result = R.drawable.a6;
                break;
            case "T901":
                result = R.drawable.t901;
                break;
            case "VP210":
                result = R.drawable.vp210;
                break;
        }
        return result;
    }

    /**
     * Overridden so that every exit, whether from the back button or from a card pick, plays the
     * same left-to-right transition; the call must follow super.finish to take effect.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }


    /**
     * Cards are grouped by the first letter of their name in the order U, S, E, W. Each group is
     * sorted by ascending pixels. Cards starting with any other letter follow the four
     * groups in their input order. Every card needs a non-null name.
     */
    private List<CardModel> sortRecommends(List<CardModel> cardList) {
        // An empty or null input yields a new empty list.
        List<CardModel> result = new ArrayList<>();
        if (cardList == null || cardList.size() <= 0) {
            return result;
        }
        // At level 256 the input list is returned as is, so its order is kept and the same list
        // object is used.
        if(colorLevel == 256){
            return cardList;
        }
        List<CardModel> us = new ArrayList<>();
        List<CardModel> ss = new ArrayList<>();
        List<CardModel> es = new ArrayList<>();
        List<CardModel> ws = new ArrayList<>();
        List<CardModel> others = new ArrayList<>();
        // Only the first character of the name is checked, and it is case-sensitive; "u60" would
        // land in others.
        for (CardModel card : cardList) {
            if(card.name.startsWith("U")){
                us.add(card);
            }
            else if(card.name.startsWith("S")){
                ss.add(card);
            }
            else if(card.name.startsWith("E")){
                es.add(card);
            }
            else if(card.name.startsWith("W")){
                ws.add(card);
            }
            else {
                others.add(card);
            }
        }
        // Collections.sort is stable, so cards with equal pixels keep their input order within a
        // group.
        if (us.size() > 0){
            Collections.sort(us, new Comparator<CardModel>() {
                @Override
                public int compare(CardModel lhs, CardModel rhs) {
                    return Integer.compare(lhs.pixels, rhs.pixels);
                }
            });
            result.addAll(us);
        }
        if (ss.size() > 0){
            Collections.sort(ss, new Comparator<CardModel>() {
                @Override
                public int compare(CardModel lhs, CardModel rhs) {
                    return Integer.compare(lhs.pixels, rhs.pixels);
                }
            });
            result.addAll(ss);
        }
        if (es.size() > 0){
            Collections.sort(es, new Comparator<CardModel>() {
                @Override
                public int compare(CardModel lhs, CardModel rhs) {
                    return Integer.compare(lhs.pixels, rhs.pixels);
                }
            });
            result.addAll(es);
        }
        if (ws.size() > 0){
            Collections.sort(ws, new Comparator<CardModel>() {
                @Override
                public int compare(CardModel lhs, CardModel rhs) {
                    return Integer.compare(lhs.pixels, rhs.pixels);
                }
            });
            result.addAll(ws);
        }
        // The others group is appended without sorting.
        result.addAll(others);
        return result;
    }
}
