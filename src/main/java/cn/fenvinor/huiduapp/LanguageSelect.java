/*
 * Shows 21 language rows and applies the one the user confirms to the app's resources. onCreate
 * builds the rows with ListViewData and works out which row to highlight, from the "lock"
 * preferences or else from the current resource language. It then wires the row clicks and the
 * action group. A row click only moves the shared select_item field and redraws; nothing is
 * applied until the action group reports a non-zero position. Applying a row sets the resource
 * locale, updates LanguageModel's flag and country, stores the choice in preferences and returns
 * to MainActivity through show_change.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.view.ButtonGroup;

import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.model.simplecolor.LanguageModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageSelect extends AppCompatActivity {
    /**
     * Single-choice list whose row index doubles as the language position used by the restore and
     * apply code.
     */
    private ListView language_list;
    /**
     * Rows built by ListViewData, each a map holding only an "ItemText" label; the adapter keeps a
     * reference to this same list.
     */
    private ArrayList<HashMap<String, Object>> language_adapter_data;
    private BaseAdapter arrayAdapter;
    /**
     * Position 0–20 that is highlighted and later applied. onCreate and the row click listener
     * write it, and the adapter's getView reads it to pick each row's colors.
     */
    private int select_item = 0;
    /**
     * Set once in onCreate to the restored position; row clicks do not change it.
     */
    private int chose_item;
    /**
     * Language code of the last row applied in this instance, stored under "country" and passed to
     * LanguageModel. It stays null until one of positions 0–20 is applied, and the final else
     * branch leaves it unchanged.
     */
    private String country_side;
    /**
     * Holds this activity so the anonymous listeners can call finish on it.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);
        mActivity = this;
        SystemBarHelper.integrationStatusBar(this);
        language_list = (ListView) findViewById(R.id.LanguageList);
        // Row order here fixes the numbers used by the restore switch and the apply chain below.
        language_adapter_data = ListViewData();
        arrayAdapter = new ListViewAdapter(this, language_adapter_data);
        // Single-choice mode lets setItemChecked further down mark exactly one row in the list's
        // own checked state.
        language_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        language_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        language_list.setAdapter(arrayAdapter);
        // Language code of the current resource configuration, not the stored "country" value;
        // only the fallback switch below reads it.
        String country = getResources().getConfiguration().locale.getLanguage();
        // "select" holds the last applied position as a decimal string. "country" holds a language
        // code. "item" holds "ram" plus the position, or bare "ram" from the fallback branch.
        SharedPreferences read=getSharedPreferences("lock",0);//设置为私有
		 // Only tested for being non-empty; its contents never choose a row.
		 String value=read.getString("country","");
         String  item=read.getString("item","");
         String sel=read.getString("select","");
         // A stored position wins: "0" through "20" map to the same index, e.g. "7" gives 7, the
         // "fa" row. Any other non-empty text matches no branch and leaves select_item at its
         // initial 0.
         if(sel!="") {
            if (sel.equals("0")) {
                select_item = 0;
            } else if (sel.equals("1")) {
                select_item = 1;
            } else if (sel.equals("2")) {
                select_item = 2;
            } else if (sel.equals("3")) {
                select_item = 3;
            } else if (sel.equals("4")) {
                select_item = 4;
            }else if (sel.equals("5")) {
                select_item = 5;
            }else if (sel.equals("6")) {
                select_item = 6;
            }else if (sel.equals("7")) {
                select_item = 7;
            }else if (sel.equals("8")) {
                select_item = 8;
            }else if (sel.equals("9")) {
                select_item = 9;
            }else if (sel.equals("10")) {
                select_item = 10;
            }else if (sel.equals("11")) {
                select_item = 11;
            }else if (sel.equals("12")) {
                select_item = 12;
            }else if (sel.equals("13")) {
                select_item = 13;
            }else if (sel.equals("14")) {
                select_item = 14;
            }else if (sel.equals("15")) {
                select_item = 15;
            }else if (sel.equals("16")) {
                select_item = 16;
            }else if (sel.equals("17")) {
                select_item = 17;
            }else if (sel.equals("18")) {
                select_item = 18;
            }else if (sel.equals("19")) {
                select_item = 19;
            }else if (sel.equals("20")) {
                select_item = 20;
            }
        }else if(value!=""&&!item.equals("ram")){
             switch (country) {
                 case "zh":
                     select_item = 1;
                     break;
                 case "en":
                     select_item = 3;
                     break;
                 case "tw":
                     select_item = 2;
                     break;
                 case "tr":
                     select_item = 4;
                     break;
                 case "de":
                     select_item = 5;
                     break;
                 case "es":
                     select_item = 6;
                     break;
                 case "fa":
                     select_item = 7;
                     break;
                 case "ja":
                     select_item = 8;
                     break;
                 case "ko":
                     select_item = 9;
                     break;
                 case "ru":
                     select_item = 10;
                     break;
                 case "pl":
                     select_item = 11;
                     break;
                 case "el":
                     select_item = 12;
                     break;
                 case "fr":
                     select_item = 13;
                     break;
                 case "ms":
                     select_item = 14;
                     break;
                 case "pt":
                     select_item = 15;
                     break;
                 case "sr":
                     select_item = 16;
                     break;
                 case "th":
                     select_item = 17;
                     break;
                 case "vi":
                     select_item = 18;
                     break;
                 case "it":
                     select_item = 19;
                     break;
                 case "hi":
                     select_item = 20;
                     break;

                 // Language codes not in the list fall back to the system row 0.
                 default:
                     select_item = 0;
                     break;
             }
         }else{
             // Neither a stored position nor a usable stored country, or an item of bare "ram",
             // shows the system row.
             select_item = 0;
         }
        // Snapshot of the restored position taken before any click can change select_item.
        chose_item = select_item;
        // Marks the list's checked state only; the visible blue text and check image come from the
        // adapter comparing against select_item.
        language_list.setItemChecked(select_item, true);
        language_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position,
                                    long id) {
                // A click just records the position. Nothing is applied or stored until the action
                // group fires.
                select_item = position;
                // Makes the list call getView again, so the highlight moves to the new
                // select_item.
                arrayAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without touching preferences or the locale.
                mActivity.finish();
            }
        });
        ((ButtonGroup) findViewById(R.id.base_action_group)).setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged(int position) {
                // One editor collects every write in this callback and is committed once at the
                // end, after whichever branch ran.
                SharedPreferences.Editor editor = getSharedPreferences("lock", 0).edit();
                // Position 0 finishes without applying a language, but execution still reaches the
                // lines after this branch, which pass the current country_side to LanguageModel
                // and commit it under "country".
                if (position == 0) {
                    mActivity.finish();
                } else {
                    // Position 0 is handled here and the chain below continues with else, so the
                    // final else is reached only by a position outside 0–20. The net result for
                    // the system option is flag 1 and item "ram0".
                    if (select_item == 0) {
                        // The system row takes the JVM default locale, and country_side becomes
                        // its language code, e.g. "de" on a German default.
                        Locale locale = Locale.getDefault();
                        switchLanguage(locale);
                        country_side = locale.getLanguage();

                        // Each apply branch sets the flag to position plus one, e.g. row 5 ("de")
                        // sets 6; the system row and the final else both set 1.
                        LanguageModel.setFlag(1);
                        // show_change finishes the activity and starts MainActivity, but finish
                        // only schedules the close. The writes and commit after it in this
                        // callback still run.
                        show_change();
                        // Item is "ram" plus the position, e.g. "ram5"; onCreate's fallback treats
                        // only bare "ram" differently.
                        editor.putString("item", "ram0");
                    }
                    else if (select_item == 1) {

                        switchLanguage(Locale.SIMPLIFIED_CHINESE);
                        country_side = "zh";
                        LanguageModel.setFlag(2);
                        show_change();
                        editor.putString("item", "ram1");
                    } else if (select_item == 2) {
                        // "tw" is used directly as the language code, so the restore switch in
                        // onCreate matches it back to row 2.
                        Locale tw = new Locale("tw");
                        switchLanguage(tw);
                        country_side = "tw";
                        LanguageModel.setFlag(3);
                        show_change();
                        editor.putString("item", "ram2");
                    } else if (select_item == 3) {

                        // Locale.US has language "en", which the restore switch maps back to row
                        // 3.
                        switchLanguage(Locale.US);
                        country_side = "en";
                        LanguageModel.setFlag(4);
                        show_change();
                        editor.putString("item", "ram3");
                    } else if (select_item == 4) {

                        Locale tr = new Locale("tr");
                        switchLanguage(tr);
                        country_side = "tr";
                        LanguageModel.setFlag(5);
                        show_change();
                        editor.putString("item", "ram4");
                    } else if (select_item == 5) {

                        Locale de = new Locale("de");
                        switchLanguage(de);

                        country_side = "de";
                        LanguageModel.setFlag(6);
                        show_change();
                        editor.putString("item", "ram5");
                    } else if (select_item == 6) {

                        Locale es = new Locale("es");
                        switchLanguage(es);
                        country_side = "es";
                        LanguageModel.setFlag(7);
                        show_change();
                        editor.putString("item", "ram6");
                    } else if (select_item == 7) {

                        Locale fa = new Locale("fa");
                        switchLanguage(fa);
                        country_side = "fa";
                        LanguageModel.setFlag(8);
                        show_change();
                        editor.putString("item", "ram7");
                    } else if (select_item == 8) {

                        // Locale.JAPAN has language "ja", matching the restore case for row 8.
                        switchLanguage(Locale.JAPAN);
                        country_side = "ja";
                        LanguageModel.setFlag(9);
                        show_change();
                        editor.putString("item", "ram8");
                    } else if (select_item == 9) {

                        // Locale.KOREAN has language "ko", matching the restore case for row 9.
                        switchLanguage(Locale.KOREAN);
                        country_side = "ko";
                        LanguageModel.setFlag(10);
                        show_change();
                        editor.putString("item", "ram9");
                    } else if (select_item == 10) {

                        // The local named tr here holds the "ru" locale for row 10.
                        Locale tr = new Locale("ru");
                        switchLanguage(tr);
                        country_side = "ru";
                        LanguageModel.setFlag(11);
                        show_change();
                        editor.putString("item", "ram10");
                    } else if (select_item == 11) {

                        Locale pl = new Locale("pl");
                        switchLanguage(pl);
                        country_side = "pl";
                        LanguageModel.setFlag(12);
                        show_change();
                        editor.putString("item", "ram11");
                    } else if (select_item == 12) {

                        Locale el = new Locale("el");
                        switchLanguage(el);
                        country_side = "el";
                        LanguageModel.setFlag(13);
                        show_change();
                        editor.putString("item", "ram12");
                    } else if (select_item == 13) {

                        Locale fr = new Locale("fr");
                        switchLanguage(fr);
                        country_side = "fr";
                        LanguageModel.setFlag(14);
                        show_change();
                        editor.putString("item", "ram13");
                    } else if (select_item == 14) {

                        Locale ms = new Locale("ms");
                        switchLanguage(ms);
                        country_side = "ms";
                        LanguageModel.setFlag(15);
                        show_change();
                        editor.putString("item", "ram14");
                    } else if (select_item == 15) {

                        Locale pt = new Locale("pt");
                        switchLanguage(pt);
                        country_side = "pt";
                        LanguageModel.setFlag(16);
                        show_change();
                        editor.putString("item", "ram15");
                    } else if (select_item == 16) {

                        Locale sr = new Locale("sr");
                        switchLanguage(sr);
                        country_side = "sr";
                        LanguageModel.setFlag(17);
                        show_change();
                        editor.putString("item", "ram16");
                    } else if (select_item == 17) {

                        Locale th = new Locale("th");
                        switchLanguage(th);
                        country_side = "th";
                        LanguageModel.setFlag(18);
                        show_change();
                        editor.putString("item", "ram17");
                    } else if (select_item == 18) {

                        Locale vi = new Locale("vi");
                        switchLanguage(vi);
                        country_side = "vi";
                        LanguageModel.setFlag(19);
                        show_change();
                        editor.putString("item", "ram18");
                    } else if (select_item == 19) {

                        Locale it = new Locale("it");
                        switchLanguage(it);
                        country_side = "it";
                        LanguageModel.setFlag(20);
                        show_change();
                        editor.putString("item", "ram19");
                    } else if (select_item == 20) {

                        Locale hi = new Locale("hi");
                        switchLanguage(hi);
                        country_side = "hi";
                        LanguageModel.setFlag(21);
                        show_change();
                        editor.putString("item", "ram20");
                    } else {
                        // Reached only when select_item is outside 0–20. It picks simplified
                        // Chinese for a "zh" default and US English for anything else, and leaves
                        // country_side as it was.
                        String local_country = Locale.getDefault().getLanguage();
                        switch (local_country) {
                            case "zh":
                                switchLanguage(Locale.SIMPLIFIED_CHINESE);
                                break;
                            case "en":
                                switchLanguage(Locale.US);
                                break;
                            default:
                                switchLanguage(Locale.US);
                        }
                        LanguageModel.setFlag(1);
                        show_change();
                        editor.putString("item", "ram");
                    }
                    // Stored as decimal text, e.g. 12 becomes "12", which onCreate's if-chain
                    // turns back into position 12.
                    editor.putString("select", String.valueOf(select_item));
                }
                LanguageModel.setCountry(country_side);
                editor.putString("country", country_side);
                // commit writes the "item", "select" and "country" values to storage synchronously
                // before the callback returns.
                editor.commit();
            }
        });
    }

    //创建数据
    public ArrayList<HashMap<String, Object>> ListViewData() {
        // Indices 0–20 of this list are shared by the restore switch, the apply chain and the
        // stored "select" value. Inserting or reordering a row shifts the meaning of all three.
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();


        HashMap<String, Object> map_auto = new HashMap<String, Object>();
        // Row 0 takes its label from a string resource, so it follows the current locale; every
        // other label is fixed text.
        map_auto.put("ItemText", getString(R.string.clock_timezone_system));
        listItem.add(map_auto);

        HashMap<String, Object> map_zh = new HashMap<String, Object>();
        map_zh.put("ItemText", "中文简体");
        listItem.add(map_zh);

        HashMap<String, Object> map_tw = new HashMap<String, Object>();
        map_tw.put("ItemText", "中文繁體");
        listItem.add(map_tw);

        HashMap<String, Object> map_en = new HashMap<String, Object>();
        map_en.put("ItemText", "English");
        listItem.add(map_en);

        HashMap<String, Object> map_tr = new HashMap<String, Object>();
        map_tr.put("ItemText", "Türk");
        listItem.add(map_tr);

        HashMap<String, Object> map_de = new HashMap<String, Object>();
        map_de.put("ItemText", "Deutsch");
        listItem.add(map_de);

        HashMap<String, Object> map_es = new HashMap<String, Object>();
        map_es.put("ItemText", "español");
        listItem.add(map_es);

        HashMap<String, Object> map_fa = new HashMap<String, Object>();
        map_fa.put("ItemText", "فارسی");
        listItem.add(map_fa);

        HashMap<String, Object> map_jp = new HashMap<String, Object>();
        map_jp.put("ItemText", "日本語");
        listItem.add(map_jp);


        HashMap<String, Object> map_kr = new HashMap<String, Object>();
        map_kr.put("ItemText", "한국어");
        listItem.add(map_kr);

        HashMap<String, Object> map_ru = new HashMap<String, Object>();
        map_ru.put("ItemText", "русский");
        listItem.add(map_ru);

        HashMap<String, Object> map_pl = new HashMap<String, Object>();
        map_pl.put("ItemText", "polski");
        listItem.add(map_pl);

        HashMap<String, Object> map_gr = new HashMap<String, Object>();
        map_gr.put("ItemText", "Ελλάδα");
        listItem.add(map_gr);

        HashMap<String, Object> map_fr = new HashMap<String, Object>();
        map_fr.put("ItemText", "France");
        listItem.add(map_fr);


        HashMap<String, Object> map_ml = new HashMap<String, Object>();
        map_ml.put("ItemText", "Malaysia");
        listItem.add(map_ml);

        HashMap<String, Object> map_pt = new HashMap<String, Object>();
        map_pt.put("ItemText", "Portugal");
        listItem.add(map_pt);

        HashMap<String, Object> map_sr = new HashMap<String, Object>();
        map_sr.put("ItemText", "Србија");
        listItem.add(map_sr);

        HashMap<String, Object> map_tg = new HashMap<String, Object>();
        map_tg.put("ItemText", "ประเทศไทย");
        listItem.add(map_tg);

        HashMap<String, Object> map_yn = new HashMap<String, Object>();
        map_yn.put("ItemText", "Việt Nam");
        listItem.add(map_yn);

        HashMap<String, Object> map_it = new HashMap<String, Object>();
        map_it.put("ItemText", "Italia");
        listItem.add(map_it);

        HashMap<String, Object> map_hi = new HashMap<String, Object>();
        map_hi.put("ItemText", "Hindi");
        listItem.add(map_hi);


        // Returns 21 rows, positions 0 to 20.
        return listItem;
    }

    //创建自定义适配器
    public class ListViewAdapter extends BaseAdapter {
        /**
         * These fields hold only the most recently built row; each getView call overwrites them,
         * so they carry no per-row state.
         */
        Context _context;
        private ArrayList<HashMap<String, Object>> _arrays;
        LayoutInflater mInflater;
        LinearLayout linearlayout;

        TextView language_text;


        ImageView language_img;

        /**
         * Keeps the caller's list itself, so the adapter and the activity read the same rows.
         */
        public ListViewAdapter(Context conte, ArrayList<HashMap<String, Object>> data) {
            mInflater = LayoutInflater.from(conte);
            _arrays = data;
            _context = conte;
        }

        @Override
        public int getCount() {
            // Row count equals the number of maps built by ListViewData, 21 here.
            return _arrays.size();
        }

        @Override
        public Object getItem(int index) {
            return _arrays.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The row id is simply its position.
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and convertView is never reused, so no
            // recycled row can keep an old highlight.
            linearlayout = (LinearLayout) mInflater.inflate(R.layout.list_view, null);

            language_text = (TextView) linearlayout.findViewById(R.id.language_text);
            language_img = (ImageView) linearlayout.findViewById(R.id.language_check_item);
            // Reads the "ItemText" key set in ListViewData; a map without that key would make get
            // return null and toString throw.
            String result = ((Map<String, Object>) _arrays.get(position)).get("ItemText").toString();
            language_text.setText(result);
            // Colors are opaque ARGB values: the selected row gets 0xFF0099FF and the selected
            // image, and every other row gets 0xFF333333 and the unselected image.
            if (position == select_item) {
                language_text.setTextColor(0xFF0099FF);
                language_img.setImageResource(R.drawable.item_selected);
            } else {
                language_text.setTextColor(0xFF333333);
                language_img.setImageResource(R.drawable.item_unselect);
            }

            // Returns the newly inflated row.
            return linearlayout;

        }
    }

    //切换语言
    public void switchLanguage(Locale locale) {
        // Changes the locale on the Configuration object held by these Resources and pushes it
        // back with the current display metrics. Text that views have already set stays as it is
        // until they set it again.
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);


    }

    //点击按钮后跳转首页提示修改成功
    public void show_change() {
        // Shown with this activity's context before it finishes, using the "success" string
        // resource.
        Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
        // Calls the overridden finish, so the exit animation is requested here too; execution
        // continues to start MainActivity.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        //确保不会产生多个 MainActivity 实例
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starts MainActivity with the clear-top flag set just above.
        startActivity(intent);
    }

    //返回选择的国家代码
    public String getCountry_side() {
        // Null until one of positions 0–20 has been applied in this instance.
        return country_side;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session start, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics session end, paired with the onResume call above.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same enter and exit animation pair that finish uses, requested after the default back
        // handling.
        overridePendingTransition(R.anim.null_anim, R.anim.exit_from_top);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish call, including those from the back button, position 0 and show_change,
        // closes with the same exit animation.
        overridePendingTransition(R.anim.null_anim, R.anim.exit_from_top);
    }
}
